/*
 * Binds a list of ThirdShare entries into a RecyclerView of share targets. Each row shows an icon
 * and a name and is enabled or disabled from the entry's enabled flag. A tap reads the entry back
 * from the row tag and reports its platformId to the registered ShareClickListener, but only when
 * a listener is set and the entry is enabled. setShares swaps the list without notifying, so
 * callers refresh the view themselves.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.entity.setting.ThirdShare;

import java.util.List;

public class ThirdShareAdapter extends RecyclerView.Adapter<ThirdShareAdapter.ShareViewHolder> {

    private List<ThirdShare> shares; // 数据源

    private LayoutInflater inflater;

    private ShareClickListener clickListener; // 点击监听

    public ThirdShareAdapter(Context context, List<ThirdShare> shares) {
        this.shares = shares;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public ThirdShareAdapter.ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, so the parent's layout params apply and
        // RecyclerView adds the view itself.
        return new ShareViewHolder(inflater.inflate(R.layout.item_third_share, parent, false));
    }

    @Override
    public void onBindViewHolder(ShareViewHolder holder, int position) {

        ThirdShare share = shares.get(position);

        holder.icon.setImageResource(share.titleResId);
        holder.label.setText(share.name);

        // Both branches set the state explicitly, since recycled holders keep the previous entry's
        // state.
        if (share.enabled) {
            holder.itemView.setEnabled(true);
            holder.icon.setEnabled(true);
        } else {
            holder.itemView.setEnabled(false);
            holder.icon.setEnabled(false);
        }

        // The click handler reads the entry from the tag instead of capturing position, so it acts
        // on whatever the row last bound.
        holder.itemView.setTag(share);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    ThirdShare tag = (ThirdShare) v.getTag();
                    // The enabled check repeats the one applied to the row, so the callback is
                    // guarded as well.
                    if (tag != null && tag.enabled) {
                        clickListener.onShareClick(tag.platformId);
                    }
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return shares == null ? 0 : shares.size();
    }

    public static class ShareViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon; // 第三方平台图标
        public TextView label; // 第三方平台名称

        public View itemView;

        private ShareViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.icon = (ImageView) itemView.findViewById(R.id.img);
            this.label = (TextView) itemView.findViewById(R.id.tv);
        }
    }

    public void setShares(List<ThirdShare> shares) {
        this.shares = shares;
    }

    /**
     * 点击事件回调
     */
    public interface ShareClickListener {
        void onShareClick(int platform);
    }

    public void setClickListener(ShareClickListener listener) {
        this.clickListener = listener;
    }
}
