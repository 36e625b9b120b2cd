/*
 * Shows groups in a ListView with name, member count and avatar, and handles row clicks itself as
 * an AdapterView.OnItemClickListener. The mode passed to the constructor decides what a click
 * does. It either forwards the group to one of the two listener callbacks, or opens the group's
 * chat and finishes the hosting Activity.
 */
package com.fenvilin.letalk.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.libs.utils.DensityUtils;

import java.util.LinkedList;
import java.util.List;

public class GroupListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    public interface GroupActionListener {
        public void onPrimaryAction(GroupEntity entity);

        public void onSecondaryAction(GroupEntity entity);
    }

    /**
     * Holds the caller's list instance directly, since setGroups assigns it without copying.
     */
    private LinkedList<GroupEntity> groups;
    private Context context;
    private int mode;

    private GroupActionListener listener;

    /**
     * mode = 1: 点击时回调 onPrimaryAction
     * mode = 2: 点击时回调 onSecondaryAction
     * 其他: 打开对应的会话并关闭当前页面
     */
    public GroupListAdapter(Context context, int mode, GroupActionListener listener) {
        this.context = context;
        this.mode = mode;
        this.listener = listener;
    }

    /**
     * Empties the previous list before adopting the new one. A null argument leaves the adapter
     * with no rows.
     */
    public void setGroups(LinkedList<GroupEntity> groups) {
        if (this.groups != null) {
            this.groups.clear();
        }
        this.groups = groups;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int i) {
        // No range check, so an out-of-range index throws from the list.
        return groups.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        GroupEntity groupEntity = (GroupEntity) getItem(position);
        if (groupEntity != null) {
            GroupViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new GroupViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_group_list, parent, false);

                viewHolder.titleView = (TextView) convertView.findViewById(R.id.contact_item_title);
                viewHolder.categoryView = (TextView) convertView.findViewById(R.id.contact_category_title);
                viewHolder.portraitView = (SimpleDraweeView) convertView.findViewById(R.id.contact_portrait);
                viewHolder.divider = convertView.findViewById(R.id.contact_divider);
                // 人数信息
                viewHolder.subTitleView = (TextView) convertView.findViewById(R.id.tv_sub_title);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GroupViewHolder) convertView.getTag();
            }

            viewHolder.titleView.setText(groupEntity.getMainName());
            viewHolder.categoryView.setVisibility(View.GONE);
            // 默认显示人数
            viewHolder.subTitleView.setVisibility(View.VISIBLE);
            viewHolder.divider.setVisibility(View.VISIBLE);
            // Here the first row, not the last, hides its divider.
            if (position == 0) {
                viewHolder.divider.setVisibility(View.GONE);
            }
            viewHolder.portraitView.setVisibility(View.VISIBLE);

            List<GroupMemberEntity> members = groupEntity.getMemberList();
            // A group whose member list is null shows a count of 0.
            if (members != null) {
                viewHolder.subTitleView.setText(context.getString(R.string.common_people_number, members.size()));
            } else {
                viewHolder.subTitleView.setText(context.getString(R.string.common_people_number, 0));
            }

            String avatarUrl = null;
            // With no avatar, the URI passed on is null instead of a resized URL; otherwise the
            // URL is resized to 48 dp in pixels.
            if (!TextUtils.isEmpty(groupEntity.getAvatar())) {
                avatarUrl = ChatUiHelper.getResizedAvatarUrl(DensityUtils.dipToPx(context, 48.0F), groupEntity.getAvatar());
            }

            viewHolder.portraitView.setImageURI(avatarUrl);
            view = convertView;
        }

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In modes 1 and 2 a click does nothing when no listener is set.
        if (mode == 1) {
            if (listener != null) {
                listener.onPrimaryAction(groups.get(position));
            }
        } else if (mode == 2) {
            if (listener != null) {
                listener.onSecondaryAction(groups.get(position));
            }
        } else {
            // Any other mode opens the group's chat by session key and then finishes the host. The
            // context must be an Activity here, or the cast throws.
            GroupEntity peerEntity = groups.get(position);
            ChatUiHelper.openChatBySessionKey(context, peerEntity.getSessionKey());
            ((Activity) context).finish();
        }
    }

    public static class GroupViewHolder {
        TextView titleView;
        TextView categoryView;
        TextView subTitleView;
        SimpleDraweeView portraitView;
        View divider;
    }
}
