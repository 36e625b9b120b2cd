/*
 * Shows a RecyclerView list of SelectedUser entries, each with a name, an avatar and a role label,
 * and reports taps by position to an OnBackNodeClickListener. setItems replaces the backing list
 * and refreshes the view. onCreateViewHolder and onBindViewHolder hand off to inflateHolder and
 * bindItem, which fill a BackNodeViewHolder. A caller can map the reported position back to a user
 * with getItem.
 */
package com.fenvilin.letalk.ui.adapter.forms;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.oa.form.SelectedUser;
import com.fenvilin.letalk.utils.FrescoUtils;

import java.util.ArrayList;
import java.util.List;

public class BackNodeAdapter extends RecyclerView.Adapter {
    /**
     * The adapter's own list; setItems copies entries into it rather than keeping the caller's
     * list.
     */
    private List<SelectedUser> items = new ArrayList<>();
    private Context context;
    private OnBackNodeClickListener listener;

    public BackNodeAdapter(Context context, OnBackNodeClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<SelectedUser> mItems) {
        // A null or empty list is ignored, so the previous rows stay on screen; this method cannot
        // empty the list.
        if (mItems == null || mItems.size() == 0) return;
        items.clear();
        items.addAll(mItems);
        notifyDataSetChanged();
    }

    public SelectedUser getItem(int position) {
        // An out-of-range position, such as a stale one from a click, yields null instead of
        // throwing.
        if (position < 0 || position >= items.size())
            return null;
        return items.get(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @NonNull
    public BackNodeViewHolder inflateHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_form_back_node_layout, parent, false);
        return new BackNodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((BackNodeViewHolder) holder, position);
    }

    public void bindItem(@NonNull BackNodeViewHolder holder, final int position) {
        SelectedUser backUser = items.get(position);
        if (backUser == null)
            return;
        holder.nameView.setText(backUser.getTrueName());
        FrescoUtils.setAvatarImage(context, holder.image, backUser.getUserIcon(), null);
        String identity;
        // An end time of exactly 0 selects the form_send_user label; any other value selects
        // form_approval_user.
        if (backUser.getEndTime() == 0) {
            identity = context.getString(R.string.form_send_user);
        } else {
            identity = context.getString(R.string.form_approval_user);
        }
        holder.identityView.setText(identity);
        // A new listener is set on each bind and captures the position as it was bound, so the
        // reported index is the one from this row's last bind.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onNodeClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class BackNodeViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView image;
        private TextView nameView;
        private TextView identityView;
        private RelativeLayout layout;

        private BackNodeViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.back_node_img);
            nameView = itemView.findViewById(R.id.back_node_name);
            identityView = itemView.findViewById(R.id.back_node_identity);
            layout = itemView.findViewById(R.id.node_back_layout);
        }
    }

    public interface OnBackNodeClickListener {
        void onNodeClick(int position);
    }
}
