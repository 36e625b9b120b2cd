/*
 * Shows group members as RecyclerView rows with a two-step delete. In delete mode each row shows a
 * delete icon. Tapping the icon slides the row's content sideways to reveal a confirm button, and
 * tapping that button reports the row position to the ItemDeleteListener. At most one row is held
 * open at a time through the shared openedConfirmView and openedLayout fields. Opening another
 * row, or binding any row, slides the previously opened one back. removeItem drops an entry and
 * rebinds every row, which also closes any open confirm button.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.ImageUtils;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.libs.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class AdminDeleteAdapter extends RecyclerView.Adapter<AdminDeleteAdapter.AdminViewHolder> {

    /**
     * Each entry pairs a member's group record with its contact record. The contact half supplies
     * the id, avatar and sex, so it must not be null for a bound row.
     */
    private List<Pair<GroupMemberEntity, ContactEntity>> items = new ArrayList<>();
    private Context context;
    private boolean deleteMode;

    /**
     * Confirm button and sliding layout of the row currently revealed, kept as a pair so a later
     * tap or bind can undo exactly that row's 100 dp slide. Both stay null until the first delete
     * icon tap.
     */
    private TextView openedConfirmView;
    private LinearLayout openedLayout;
    private ItemDeleteListener listener;

    public AdminDeleteAdapter(Context context, ItemDeleteListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A null or empty list is ignored and the current rows stay. Otherwise the rows are replaced
     * by the given entries.
     */
    public void setItems(List<Pair<GroupMemberEntity, ContactEntity>> items) {
        if (items == null || items.size() == 0) {
            return;
        }

        this.items.clear();

        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Rebinding every row shows or hides the delete icons and closes any revealed confirm button.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public AdminViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_adapter_delete_group_admin, parent, false);
        return new AdminViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AdminViewHolder viewHolder, final int position) {
        Pair<GroupMemberEntity, ContactEntity> pair = items.get(position);
        if (pair != null) {
            if (deleteMode) {
                viewHolder.deleteIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.deleteIcon.setVisibility(View.GONE);
            }

            // 收起之前展开的删除确认按钮
            if (openedConfirmView != null && openedConfirmView.getVisibility() == View.VISIBLE) {
                // Scrolling by the negated 100 dp undoes the slide made on reveal. The visibility
                // check keeps later binds from scrolling the same layout back a second time.
                openedConfirmView.setVisibility(View.GONE);
                openedLayout.scrollBy(-ImageUtils.dipToPx(context, 100.0F), 0);
            }

            viewHolder.nameView.setText(UserNameUtils.getGroupDisplayName(pair.first, pair.second));
            viewHolder.numberView.setText(pair.second.getLeId());

            String avatarUrl = ChatUiHelper.getResizedAvatarUrl(DensityUtils.dipToPx(context, 48.0F), pair.second.getAvatar());
            FrescoUtils.setAvatarImage(context, viewHolder.portraitView, avatarUrl, pair.second.getSex());

            viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The previously opened row is closed first, so only one row is revealed.
                    // Tapping the icon of the row already open slides it back and out again,
                    // ending in the same state.
                    if (openedConfirmView != null && openedConfirmView.getVisibility() == View.VISIBLE) {
                        openedConfirmView.setVisibility(View.GONE);
                        openedLayout.scrollBy(-ImageUtils.dipToPx(context, 100.0F), 0);
                    }

                    viewHolder.confirmView.setVisibility(View.VISIBLE);
                    // A positive x scroll moves the content left by 100 dp so the confirm button
                    // comes into view. The collapse paths undo the same amount.
                    viewHolder.contentLayout.scrollBy(ImageUtils.dipToPx(context, 100.0F), 0);

                    openedConfirmView = viewHolder.confirmView;
                    openedLayout = viewHolder.contentLayout;
                }
            });

            viewHolder.confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Reports the position captured at bind time. Each change to the rows
                        // calls notifyDataSetChanged, so rows are rebound and this listener is
                        // re-created with the current position.
                        listener.onItemDelete(position);
                    }
                }
            });

            // The last row hides its divider. INVISIBLE keeps the divider's space, unlike GONE.
            if (position == getItemCount() - 1) {
                viewHolder.divider.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size() > 0 ? items.size() : 0;
    }

    /**
     * Returns null for any position outside the list instead of throwing.
     */
    public Pair<GroupMemberEntity, ContactEntity> getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Out-of-range positions are ignored. A full notifyDataSetChanged follows, so all rows rebind
     * and any revealed confirm button closes.
     */
    public void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    public class AdminViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView numberView;
        private SimpleDraweeView portraitView;
        private View divider;
        private ImageView deleteIcon;
        private TextView confirmView;
        private LinearLayout contentLayout;

        public AdminViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            numberView = (TextView) itemView.findViewById(R.id.tv_le_number);
            portraitView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_portrait);
            deleteIcon = (ImageView) itemView.findViewById(R.id.delete_img);
            confirmView = (TextView) itemView.findViewById(R.id.delete_admin_confirm);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.normal_layout);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    public interface ItemDeleteListener {
        public void onItemDelete(int index);
    }
}
