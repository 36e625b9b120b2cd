/*
 * Backs the list of group search results and handles taps on them. setGroups copies the results
 * into the adapter's own list and triggers a redraw. getView draws each row with its name, a
 * resized avatar, the member count and a type badge. The name is shortened when it is long, and
 * the group's search element is highlighted in the text actually shown. Taps go through
 * onItemClick, where the constructor's mode picks either one of two listener callbacks or opening
 * the group's chat.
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

/**
 * 群聊搜索列表的adapter
 */
public class GroupChatSearchAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    //模式1：点击回调 onGroupSelected
    public static final int SELECT_USER_MODE = 1;

    //模式2：点击回调 onGroupChosen
    public static final int SELECT_GROUP_MANAGE_SINGLECHOICE = 2;

    /**
     * Only ever cleared and refilled after construction; callers' lists are copied into it, never
     * stored.
     */
    private LinkedList<GroupEntity> groups;
    private Context context;
    /**
     * Set once: 1 gives onGroupSelected, 2 gives onGroupChosen, any other value opens the chat by
     * session key.
     */
    private int mode;
    private OnGroupClickListener listener;

    public GroupChatSearchAdapter(Context context, int mode, OnGroupClickListener l) {
        this.context = context;
        this.mode = mode;
        this.listener = l;
        this.groups = new LinkedList<>();
    }

    /**
     * Clears before copying, so each call shows exactly the latest results, not an accumulation of
     * earlier searches.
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
        // LinkedList.get walks the nodes to reach the position, and an index outside 0..size-1
        // throws.
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change whenever a new result set reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchViewHolder viewHolder;
        final GroupEntity group = (GroupEntity) getItem(position);
        if(group == null){
            return null;
        }
        // Only new rows inflate item_group_chat_search_list and look up their views; recycled rows
        // take the holder from the tag.
        if (convertView == null) {
            viewHolder = new SearchViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_group_chat_search_list, parent, false);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_group_chat_name);
            viewHolder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.dv_group_chat_avatar);
            viewHolder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_group_chat_type);
            viewHolder.countText = (TextView) convertView.findViewById(R.id.tv_group_chat_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SearchViewHolder) convertView.getTag();
        }

        // Short names, up to 10 characters and including empty ones, are shown whole and the
        // search element is highlighted within the full name.
        if (TextUtils.isEmpty(group.getMainName()) || group.getMainName().length() <= 10) {
            viewHolder.name.setText(group.getMainName());
            ChatUiHelper.highlightSingleRange(viewHolder.name, group.getMainName(), group.getSearchElement());
        } else if (group.getMainName().length() > 10) {
            // A longer name is cut to 10 characters plus "...", and the highlight is computed
            // against this shortened string, because that is the text in the TextView. For
            // example, a 15-character name becomes 13 characters.
            String shortName = group.getMainName().substring(0, 10) + "...";
            viewHolder.name.setText(shortName);
            ChatUiHelper.highlightSingleRange(viewHolder.name, shortName, group.getSearchElement());
        }
        viewHolder.avatar.setVisibility(View.VISIBLE);

        // Null when there is no avatar, so a recycled row is handed null rather than the previous
        // group's image URL.
        String groupAvatar = null;
        if(!TextUtils.isEmpty(group.getAvatar())) {
            // Requests an avatar sized for 48dp in device pixels.
            int windowSize = DensityUtils.dp2px(context, 48.0F);
            groupAvatar = ChatUiHelper.getResizedAvatarUrl(windowSize, group.getAvatar());
        }
        viewHolder.avatar.setImageURI(groupAvatar);
        // The count comes from the size of the group's member list, placed into the
        // group_member_count format string.
        viewHolder.countText.setText(String.format(context.getString(R.string.group_member_count), group.getMemberList().size()));

        // 设置群类型标识
        if (group.getGroupOrgId() != 0 && group.getGroupDptId() == 0) {
            // The badge is chosen in order: org id only gives the org tag, org and department ids
            // give the department tag, and otherwise auto-group type 1 or 2 gives the class tag.
            // For example, org 3 with department 7 shows the department tag.
            viewHolder.typeIcon.setVisibility(View.VISIBLE);
            viewHolder.typeIcon.setBackgroundResource(R.drawable.ic_group_org_tag);
        } else if (group.getGroupOrgId() != 0 && group.getGroupDptId() != 0) {
            viewHolder.typeIcon.setVisibility(View.VISIBLE);
            viewHolder.typeIcon.setBackgroundResource(R.drawable.ic_group_dpt_tag);
        } else if(group.getAutoGroupType() == 1 || group.getAutoGroupType() == 2 ){
            viewHolder.typeIcon.setVisibility(View.VISIBLE);
            viewHolder.typeIcon.setBackgroundResource(R.drawable.ic_group_class_tag);
        } else{
            // Setting GONE here matters for recycled rows that showed a badge before.
            viewHolder.typeIcon.setVisibility(View.GONE);
        }
        return convertView;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When the listener is null, the two callback modes silently ignore the tap.
        if (mode == SELECT_USER_MODE) {
            if (listener != null) {
                listener.onGroupSelected(groups.get(position));
            }
        } else if(mode== SELECT_GROUP_MANAGE_SINGLECHOICE){
            if(listener != null){
                listener.onGroupChosen(groups.get(position));
            }
        }else {
            // Default mode: the tapped group's session key opens its chat with no listener
            // involved.
            GroupEntity group = groups.get(position);
            ChatUiHelper.openChatBySessionKey(context, group.getSessionKey());
        }
    }
    /**
     * Holds the row's views so they are looked up once, at inflation.
     */
    public static class SearchViewHolder {
        TextView name;
        SimpleDraweeView avatar;
        ImageView typeIcon;
        TextView countText;
    }
    /**
     * Exactly one of these methods is called per tap, depending on the mode.
     */
    public interface OnGroupClickListener {
        void onGroupSelected(GroupEntity group);
        void onGroupChosen(GroupEntity group);
    }
}
