package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.imservice.entity.ChatListItem;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.utils.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the chat tab: one recent session each, with avatar, name, last message, time and unread
 * count; pinned sessions are shaded. The view type is the session type, which the swipe menu reads.
 */
public class RecentSessionAdapter extends RecyclerView.Adapter<RecentSessionAdapter.SessionHolder> {
    private final Context context;
    private final List<ChatListItem> items = new ArrayList<>();

    public RecentSessionAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ChatListItem> sessions) {
        items.clear();
        if (sessions != null) {
            items.addAll(sessions);
        }
        notifyDataSetChanged();
    }

    /**
     * Null for a position that is no longer in the list.
     */
    public ChatListItem getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getSessionType();
    }

    /**
     * A group's shield state changed: its row (session type 2) is redrawn with the new state.
     */
    public void updateGroup(GroupEntity group) {
        for (int i = 0; i < items.size(); i++) {
            ChatListItem item = items.get(i);
            if (item.getSessionType() == 2 && item.getEntityId() == group.getPeerId()) {
                item.setShielded(group.getShieldStatus() == 1);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * The first row after position that has unread messages, wrapping round to the top; position
     * itself when no row has any.
     */
    public int getNextUnreadPosition(int position) {
        int count = items.size();
        for (int step = 1; step <= count; step++) {
            int index = (position + step) % count;
            if (items.get(index).getUnreadCount() > 0) {
                return index;
            }
        }
        return position;
    }

    @Override
    public SessionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SessionHolder(LayoutInflater.from(context).inflate(R.layout.item_recent_session, parent, false));
    }

    @Override
    public void onBindViewHolder(SessionHolder holder, int position) {
        ChatListItem item = items.get(position);
        if (TextUtils.isEmpty(item.getAvatarUrl())) {
            holder.avatar.setImageResource(ChatUiHelper.getDefaultPortraitRes(item.getSessionType()));
        } else {
            holder.avatar.setImageURI(item.getAvatarUrl());
        }
        holder.name.setText(item.getDisplayName());
        holder.message.setText(item.getLastMessage());
        holder.time.setText(item.getLastTime() > 0 ? TimeFormatUtils.formatListTime(item.getLastTime()) : "");
        int unread = item.getUnreadCount();
        if (unread > 0 && !item.isShielded()) {
            holder.unread.setVisibility(View.VISIBLE);
            holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
        } else {
            holder.unread.setVisibility(View.GONE);
        }
        // A muted session with unread messages shows a dot instead of the count.
        holder.shieldDot.setVisibility(unread > 0 && item.isShielded() ? View.VISIBLE : View.GONE);
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, item.isTop() ? R.color.color_f4f4f4 : R.color.white));
    }

    static class SessionHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView avatar;
        final TextView name;
        final TextView message;
        final TextView time;
        final TextView unread;
        final ImageView shieldDot;

        SessionHolder(View view) {
            super(view);
            avatar = (SimpleDraweeView) view.findViewById(R.id.session_avatar);
            name = (TextView) view.findViewById(R.id.session_name);
            message = (TextView) view.findViewById(R.id.session_message);
            time = (TextView) view.findViewById(R.id.session_time);
            unread = (TextView) view.findViewById(R.id.session_unread);
            shieldDot = (ImageView) view.findViewById(R.id.session_shield_dot);
        }
    }
}
