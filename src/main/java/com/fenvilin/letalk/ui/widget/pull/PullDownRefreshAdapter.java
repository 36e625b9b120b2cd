/*
 * Base RecyclerView adapter that puts a FooterItem at position zero of the subclass's data list
 * while older content loads, and leaves the real rows to the abstract methods. addFooter inserts
 * the item, finishLoading either flags it as loading or removes it, and getItemViewType maps it to
 * type 100, which onCreateViewHolder turns into a FooterViewHolder. refreshState is shared with
 * the recycler view: 100 and 500 mean a refresh is running, and -100 means idle.
 */
package com.fenvilin.letalk.ui.widget.pull;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;

import java.util.List;

public abstract class PullDownRefreshAdapter extends RecyclerView.Adapter {
    private FooterItem footerItem;
    /**
     * Starts at -100, the idle value; the recycler view reads it to decide whether a new refresh
     * may start.
     */
    private int refreshState = -100;
    /**
     * Number of rows after the top to rebind once loading ends; the recycler view passes the last
     * visible position plus two.
     */
    private int pendingCount;
    private Context context;

    public PullDownRefreshAdapter(Context context) {
        this.context = context;
    }

    public int getRefreshState() {
        return refreshState;
    }

    public void setRefreshState(int refreshState) {
        this.refreshState = refreshState;
    }

    /**
     * Does nothing when getDataList returns null. Passing 0 to refreshFooterRange always takes its
     * else branch, so the insert ends in notifyDataSetChanged.
     */
    public void addFooter(int pendingCount) {
        this.pendingCount = pendingCount;
        List<Object> list = getDataList();
        if (list != null) {
            footerItem = new FooterItem(100, false);
            list.add(0, footerItem);
            refreshFooterRange(0);
        }
    }

    /**
     * With loadingVisible the footer stays and row 0 is rebound with its loading flag set.
     * Otherwise the footer is removed from the list, and only when hasMore is true is the state
     * reset to -100 and the removal announced together with a rebind of pendingCount rows.
     */
    public void finishLoading(boolean hasMore, boolean loadingVisible) {
        if (loadingVisible) {
            if (footerItem != null) {
                footerItem.setLoading(true);
            }
            notifyItemChanged(0);
        } else {
            if (getDataList().contains(footerItem)) {
                getDataList().remove(footerItem);
            }
            if (hasMore) {
                setRefreshState(-100);
                notifyItemRemoved(0);
                notifyItemRangeChanged(0, pendingCount);
            }
        }
    }

    /**
     * With a positive type during a refresh, announces type - 1 rows inserted at the top, sets
     * state 200 and rebinds pendingCount rows from type - 1; type 5, for example, inserts 4 rows
     * and rebinds from position 4.
     */
    public void refreshFooterRange(int type) {
        if (type > 0 && (refreshState == 100 || refreshState == 500)) {
            notifyItemRangeInserted(0, type - 1);
            setRefreshState(200);
            notifyItemRangeChanged(type - 1, pendingCount);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 100 is the view type of the loading footer item
        if (getDataList().get(position) instanceof FooterItem) {
            return 100;
        }
        return getItemType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        if (payloads.isEmpty()) {
            Debugger.i("PullDownRefreshAdapter", "addItem onBindLocalViewHolder isEmpty");
            onBindViewHolder(holder, position);
        } else {
            Debugger.i("PullDownRefreshAdapter", "addItem onBindLocalViewHolder not isEmpty");
            bindViewHolderWithPayloads(holder, position, payloads);
        }
    }

    /**
     * Hook for partial binds; by default it ignores the payloads and does a full bind.
     */
    public void bindViewHolderWithPayloads(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        onBindViewHolder(holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // A subclass item type of 500 also gets the footer layout.
        if (viewType == 100 || viewType == 500) {
            View view = LayoutInflater.from(context).inflate(R.layout.pull_loading, parent, false);
            holder = new FooterViewHolder(view);
        } else {
            holder = createItemViewHolder(parent, viewType);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            // Reads the footer from index 0 rather than from position, so the footer has to sit at
            // the top of the list.
            Object object = getDataList().get(0);
            if (object != null && object instanceof FooterItem) {
                FooterItem item = (FooterItem) object;
                if (item.isLoading()) {
                    ((FooterViewHolder) holder).noMoreText.setVisibility(View.VISIBLE);
                    ((FooterViewHolder) holder).progressBar.setVisibility(View.GONE);
                } else {
                    ((FooterViewHolder) holder).noMoreText.setVisibility(View.GONE);
                    ((FooterViewHolder) holder).progressBar.setVisibility(View.GONE);
                }
            }
        } else {
            bindItemViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the subclass while getItemViewType indexes getDataList, so
        // getDataCount has to include the footer while it is in the list.
        return getDataCount();
    }

    public abstract RecyclerView.ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType);

    public abstract void bindItemViewHolder(@NonNull RecyclerView.ViewHolder holder, int position);

    public abstract int getItemType(int position);

    public abstract int getDataCount();

    public abstract List<Object> getDataList();
}
