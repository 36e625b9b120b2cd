/*
 * Feeds a ListView with one row per group and routes taps on those rows. setGroups copies the
 * given groups into the adapter's own list and asks for a redraw. getView then reads each
 * GroupEntity, shortens long names, loads a resized avatar, shows the member count and picks a
 * type badge. The adapter is also the item-click listener: the mode fixed at construction decides
 * whether a tap goes to the callback or opens the group's chat directly.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.libs.utils.DensityUtils;

import java.util.LinkedList;

public class GroupChatListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    //模式1：点击回调 onGroupSelected
    public static final int SELECT_USER_MODE = 1;

    //模式2：点击回调 onGroupChosen
    public static final int SELECT_GROUP_MANAGE_SINGLECHOICE = 2;

    /**
     * Created once in the constructor and afterwards only cleared and refilled, so setGroups
     * copies the caller's entries instead of keeping the caller's list.
     */
    private LinkedList<GroupEntity> groups;
    private Context context;

    /**
     * Fixed by the constructor; 1 and 2 send clicks to the listener, and any other value makes a
     * tap open the group's chat.
     */
    private int mode;
    private OnGroupClickListener listener;

    public GroupChatListAdapter(Context context, int mode, OnGroupClickListener l) {
        this.context = context;
        this.mode = mode;
        this.listener = l;
        this.groups = new LinkedList<>();
    }

    /**
     * Replaces the whole content rather than appending, then notifies the ListView so it
     * re-queries getCount and getView.
     */
    public void setGroups(LinkedList<GroupEntity> groups) {
        if (this.groups != null) {
            this.groups.clear();
            this.groups.addAll(groups);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        // The position must lie in 0..size-1; LinkedList.get walks the nodes, so each lookup costs
        // time that grows with the list length.
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not stay with a group once setGroups reorders or
        // replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewHolder viewHolder;
        final GroupEntity group = (GroupEntity) getItem(position);
        if(group == null){
            return null;
        }
        // Views are inflated and looked up only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            viewHolder = new ListViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_group_chat_list, parent, false);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_group_chat_name);
            viewHolder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.dv_group_chat_avatar);
            viewHolder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_group_chat_type);
            viewHolder.countText = (TextView) convertView.findViewById(R.id.tv_group_chat_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ListViewHolder) convertView.getTag();
        }

        // Names of at most 10 characters, including empty or null ones, are shown as they are;
        // longer names keep their first 10 characters plus "...", so a 14-character name is shown
        // as 13 characters.
        if (TextUtils.isEmpty(group.getMainName()) || group.getMainName().length() <= 10){
            viewHolder.name.setText(group.getMainName());
        }else if (group.getMainName().length() > 10){
            viewHolder.name.setText(group.getMainName().substring(0, 10) + "...");
        }
        viewHolder.avatar.setVisibility(View.VISIBLE);

        // Stays null when the group has no avatar, so the recycled view gets null instead of the
        // URL of the group it showed before.
        String groupAvatar = null;
        if(!TextUtils.isEmpty(group.getAvatar())) {
            // The avatar URL is sized for 48dp converted to this device's pixels.
            int windowSize = DensityUtils.dp2px(context, 48.0F);
            groupAvatar = ChatUiHelper.getResizedAvatarUrl(windowSize, group.getAvatar());
        }
        viewHolder.avatar.setImageURI(groupAvatar);

        // group_member_count is a format string that receives the number of entries in the group's
        // member list.
        viewHolder.countText.setText(String.format(context.getString(R.string.group_member_count), group.getMemberList().size()));

        // 设置群类型标识
        if (group.getGroupOrgId() != 0 && group.getGroupDptId() == 0) {
            // Badge order: an org id with no department id gets the org tag, an org id with a
            // department id gets the department tag, and with no org id an auto-group type of 1 or
            // 2 gets the class tag. For example, org 5 with department 0 shows the org tag.
            viewHolder.typeIcon.setVisibility(View.VISIBLE);
            viewHolder.typeIcon.setBackgroundResource(R.drawable.ic_group_org_tag);
        } else if (group.getGroupOrgId() != 0 && group.getGroupDptId() != 0) {
            viewHolder.typeIcon.setVisibility(View.VISIBLE);
            viewHolder.typeIcon.setBackgroundResource(R.drawable.ic_group_dpt_tag);
        } else if(group.getAutoGroupType() == 1 || group.getAutoGroupType() == 2){
            viewHolder.typeIcon.setVisibility(View.VISIBLE);
            viewHolder.typeIcon.setBackgroundResource(R.drawable.ic_group_class_tag);
        } else{
            // Hiding the badge explicitly stops a recycled row from keeping the previous group's
            // badge.
            viewHolder.typeIcon.setVisibility(View.GONE);
        }
        return convertView;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both callback modes do nothing when no listener was given; only the default branch works
        // without one.
        if (mode == SELECT_USER_MODE) {
            if (listener != null) {
                listener.onGroupSelected(groups.get(position));
            }
        } else if(mode== SELECT_GROUP_MANAGE_SINGLECHOICE){
            if(listener != null){
                listener.onGroupChosen(groups.get(position));
            }
        }else {
            GroupEntity group = groups.get(position);
            ChatUiHelper.openChatBySessionKey(context, group.getSessionKey());
        }
    }
    /**
     * Caches the four views of a row so findViewById runs only when the row is inflated.
     */
    public static class ListViewHolder {
        TextView name;
        SimpleDraweeView avatar;
        ImageView typeIcon;
        TextView countText;
    }
    /**
     * Each click calls at most one of these methods, chosen by the adapter's mode.
     */
    public interface OnGroupClickListener {
        void onGroupSelected(GroupEntity group);
        void onGroupChosen(GroupEntity group);

    }
}
