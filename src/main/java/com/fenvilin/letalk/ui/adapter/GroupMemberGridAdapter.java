/*
 * Shows a group's members in a grid, where the last cell can become an add button. setMembers
 * copies the members, records the group id and invalidates the grid. getView looks up each
 * member's contact through IMContactManager to build the title and avatar. For the last position,
 * the group is fetched from GroupManager. When the logged-in user created that group, the cell
 * shows the add icon and opens the add screen, and the last member in the list is not drawn.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.IMContactManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.libs.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员展示GridView的适配器
 */
public class GroupMemberGridAdapter extends BaseAdapter {

    /**
     * Owned by the adapter: setMembers clears it and copies the new entries in.
     */
    private List<GroupMemberEntity> members;

    /**
     * Used to look up the group for the owner check and to open the add screen.
     */
    private long groupId;
    private Context context;

    private int avatarSize;

    public GroupMemberGridAdapter(Context context) {
        this.members = new ArrayList<>();
        this.context = context;
        avatarSize = DensityUtils.dp2px(context, 48.0F);
    }

    /**
     * Uses notifyDataSetInvalidated, so the grid treats the previous data as no longer valid
     * rather than merely changed.
     */
    public void setMembers(List<GroupMemberEntity> newMembers, long groupId) {

        this.groupId = groupId;
        members.clear();
        members.addAll(newMembers);
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        // Always equal to the list size, which is 0 for an empty list.
        return members.size() > 0 ? members.size() : 0;
    }

    @Override
    public Object getItem(int pos) {
        // No item objects or ids are exposed; every id is 0.
        return null;
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberViewHolder memberViewHolder;

        if (convertView == null) {
            memberViewHolder = new MemberViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.tt_group_manage_grid_item, null);
            memberViewHolder.avatar = (SimpleDraweeView) convertView
                    .findViewById(R.id.grid_item_image);
            memberViewHolder.titleText = (TextView) convertView
                    .findViewById(R.id.group_manager_user_title);
            convertView.setTag(memberViewHolder);
        } else {
            memberViewHolder = (MemberViewHolder) convertView.getTag();
        }
        // Reset on every bind so that only the owner's add cell stays clickable. A listener left
        // on a recycled view then cannot fire from a member cell.
        memberViewHolder.avatar.setClickable(false);
        if (position == members.size() - 1) {

            // The group is fetched again each time the last cell is bound. A missing group makes
            // the last cell a normal member.
            GroupEntity groupEntity = GroupManager.getInstance().getGroup(groupId);
            if (groupEntity != null && groupEntity.getCreatorId() == IMLoginManager.getInstance().getPeerId()) {// 我是群主
                memberViewHolder.avatar.setClickable(true);
                bindMember(memberViewHolder, null, R.drawable.group_add_selector, "", null);
                memberViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        ChatUiHelper.openGroupAddManager(context, groupId);
                    }
                });
                return convertView;
            }
        }

        GroupMemberEntity member = members.get(position);
        // The contact may be null. In that case the URL is built from an empty string and
        // bindMember shows the resource returned by getSexAvatarRes.
        ContactEntity contactEntity = IMContactManager.getInstance().getCachedOrDbUser(member.getPeerId());
        String title = UserNameUtils.getGroupDisplayName(member, contactEntity);
        String avatarUrl = ChatUiHelper.getResizedAvatarUrl(avatarSize,contactEntity == null ? "" : contactEntity.getAvatar());
        bindMember(memberViewHolder, avatarUrl, UserNameUtils.getSexAvatarRes(contactEntity),
                title, contactEntity);
        return convertView;
    }

    /**
     * With a contact, the avatar loads through FrescoUtils using the contact's sex and resId is
     * ignored. Without one, the drawable resId is shown directly.
     */
    private synchronized void bindMember(MemberViewHolder memberViewHolder, String avatarUrl,
                                         int resId, String title, ContactEntity contactEntity) {
        if (memberViewHolder == null)
            return;
        if (contactEntity != null) {
            Integer sex = contactEntity.getSex();
            FrescoUtils.setAvatarImage(context, memberViewHolder.avatar, avatarUrl, sex);
        } else {
            memberViewHolder.avatar.setImageResource(resId);
        }

        memberViewHolder.titleText.setText(title);
    }

    /**
     * Caches the avatar and title views of a grid cell, so they are looked up only when the cell
     * is inflated.
     */
    private class MemberViewHolder {
        private SimpleDraweeView avatar;
        private TextView titleText;
    }
}
