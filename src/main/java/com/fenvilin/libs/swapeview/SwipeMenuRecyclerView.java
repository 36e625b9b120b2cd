/*
 * Wraps whatever adapter is set in MenuAdapter, which forwards counts, view types, ids and change
 * notifications one to one and puts each inner row view inside a SwipeMenuLayout. Menus are built
 * for each view holder when it is created, from the creator set at that time. Their buttons and
 * the row's click listener read the current listeners when clicked. Binding closes any open menu,
 * then binds the inner holder.
 */
package com.fenvilin.libs.swapeview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A RecyclerView whose rows can be swiped sideways to show a menu of buttons. The menus of each
 * view type come from the {@link SwipeMenuCreator}; a click on a menu button reaches the
 * {@link SwipeMenuItemClickListener}, a click on a row the {@link SwipeItemClickListener}. The
 * adapter set is wrapped so that each row sits in a {@link SwipeMenuLayout}.
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    /**
     * Read only when a holder is created, so holders made before it is set keep empty menus.
     */
    private SwipeMenuCreator menuCreator;
    private SwipeMenuItemClickListener menuItemClickListener;
    private SwipeItemClickListener itemClickListener;

    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setSwipeItemClickListener(SwipeItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Null is passed through unwrapped; any other adapter gets a new wrapper and a new
        // observer on it.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    private static class Holder extends ViewHolder {
        /**
         * The inner adapter's own holder, whose itemView is the content of the SwipeMenuLayout
         * that this holder wraps.
         */
        final ViewHolder inner;

        Holder(SwipeMenuLayout layout, ViewHolder inner) {
            super(layout);
            this.inner = inner;
        }
    }

    @SuppressWarnings("unchecked")
    private class MenuAdapter extends Adapter<Holder> {
        private final Adapter inner;

        MenuAdapter(Adapter inner) {
            this.inner = inner;
            // Stable ids match the inner adapter's because getItemId forwards its ids.
            setHasStableIds(inner.hasStableIds());
            // Relays each inner change to this wrapper's observers so the RecyclerView sees it;
            // positions map one to one, and a move is reported as a full data change.
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start, count);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start, count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start, count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // createViewHolder runs the inner adapter's onCreateViewHolder; its view becomes the
            // swipe row's content.
            ViewHolder innerHolder = inner.createViewHolder(parent, viewType);
            final SwipeMenuLayout layout = new SwipeMenuLayout(parent.getContext(), innerHolder.itemView);
            final Holder holder = new Holder(layout, innerHolder);
            if (menuCreator != null) {
                SwipeMenu left = new SwipeMenu();
                SwipeMenu right = new SwipeMenu();
                // The creator fills both menus for this view type; an empty menu has zero width,
                // so that side cannot be swiped open.
                menuCreator.onCreateMenu(left, right, viewType);
                addButtons(layout, layout.leftMenu, left.getMenuItems(), holder);
                addButtons(layout, layout.rightMenu, right.getMenuItems(), holder);
            }
            // Replaces any click listener the inner adapter set on the row view while creating it.
            innerHolder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SwipeItemClickListener listener = itemClickListener;
                    // A click on an open row only closes it; otherwise the click is reported only
                    // while the holder still has an adapter position, so not for a row being
                    // removed.
                    if (layout.isOpen()) {
                        layout.close();
                    } else if (listener != null && holder.getAdapterPosition() != NO_POSITION) {
                        listener.onItemClick(v, holder.getAdapterPosition());
                    }
                }
            });
            return holder;
        }

        private void addButtons(final SwipeMenuLayout layout, LinearLayout menu, List<SwipeMenuItem> items,
                                final Holder holder) {
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView button = new TextView(layout.getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.text);
                button.setTextColor(item.textColor);
                // A text size of 0, the default, keeps the TextView's own size; set sizes are in
                // pixels.
                if (item.textSize > 0) {
                    button.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.textSize);
                }
                button.setBackground(item.background);
                button.setTag(item.tag);
                // The index within this menu, not the row; the row's adapter position is read at
                // click time.
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuItemClickListener != null) {
                            menuItemClickListener.onMenuItemClick(
                                    new SwipeMenuBridge(layout, index, holder.getAdapterPosition()));
                        }
                    }
                });
                // Height -1, the default, matches the menu and so the row's height.
                menu.addView(button, new LinearLayout.LayoutParams(item.width,
                        item.height == -1 ? LinearLayout.LayoutParams.MATCH_PARENT : item.height));
            }
        }

        /**
         * Closes the recycled row's menu first, so a swipe made on an earlier item does not show
         * on the new one.
         */
        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            ((SwipeMenuLayout) holder.itemView).close();
            inner.bindViewHolder(holder.inner, position);
        }
    }
}
