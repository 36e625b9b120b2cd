/*
 * Drives a grid of group members followed by up to two action cells, one to add members and one to
 * remove them. Members are held as pairs of a membership record and a contact, and either side may
 * be null. setGroupData, setContact, addMembers and removeMember change both the list and the
 * showPlusTag/showMinusTag flags, and getCount adds one cell for each flag that is set. getView
 * maps positions below the member count to members. The next position becomes add, or remove when
 * remove is the only action, and the one after that becomes remove. setGroupData reads the values
 * stored by setRoleState, so setRoleState must be called first for the role rules to apply.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavel.log.watcher.Debugger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.libs.utils.DensityUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 群成员管理适配器
 */
public class GroupManageAdapter extends BaseAdapter {

    private Context context;
    /**
     * first holds the group membership (peer id, role) and second the contact (peer id, avatar,
     * sex). setContact stores pairs whose first is null.
     */
    private List<Pair<GroupMemberEntity, ContactEntity>> members;

    /**
     * Each of these two flags adds one action cell after the members in getCount and getView.
     */
    private boolean showMinusTag = false;
    private boolean showPlusTag = false;
    /**
     * Only mode 2 makes addMembers merge new members; in other modes that call just refreshes.
     */
    private int mode;
    private int avatarSize;
    private OnMemberActionListener listener;
    private LayoutInflater inflater;
    /**
     * 群主的PeerId
     */
    private long ownerPeerId = -1;
    /**
     * 管理员角色的值
     */
    private int adminRole;
    /**
     * Only compared with zero in setGroupData, together with adminRole.
     */
    private int groupFlag;
    /**
     * Starts as the 999999 colour, is switched to 666666 by setContact, and is applied to every
     * member title.
     */
    private int textColor;
    /**
     * Used by setGroupData so that the creator can keep the remove cell under the admin and size
     * rules.
     */
    private boolean allowEdit;

    public GroupManageAdapter(Context context, int mode, OnMemberActionListener l) {
        this.members = new ArrayList<>();
        members.clear();
        this.context = context;
        this.mode = mode;
        this.listener = l;
        // Member avatars are requested at 48dp converted to pixels.
        avatarSize = DensityUtils.dp2px(context, 48.0F);
        textColor = this.context.getResources().getColor(R.color.color_999999);
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only stores the values and does not redraw; they take effect the next time setGroupData
     * runs.
     */
    public void setRoleState(int adminRole, int groupFlag, boolean allowEdit){
        this.adminRole = adminRole;
        this.groupFlag = groupFlag;
        this.allowEdit = allowEdit;
    }
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later clear, add and remove calls on
     * this adapter also change that list.
     */
    public void setGroupData(GroupEntity group, List<Pair<GroupMemberEntity, ContactEntity>> memberList, long ownerPerrId, boolean allowEditAdmin) {
        this.members = memberList;
        this.ownerPeerId = ownerPerrId;

        // The logged-in user counts as the real owner only when their peer id equals the group's
        // creator id.
        boolean isTrueMaster = (IMLoginManager.getInstance().getPeerId() == group.getCreatorId());

        switch (group.getGroupType()) {
            // Type 1 groups: the creator gets both action cells and everyone else gets none. Types
            // other than 1 and 2 leave the flags as they were.
            case 1:
                //只有群主可以添加减少成员
                if (IMLoginManager.getInstance().getPeerId() == group.getCreatorId()) {
                    showMinusTag = true;
                    showPlusTag = true;
                } else {
                    showMinusTag = false;
                    showPlusTag = false;
                }
                break;
            case 2:
                if (isTrueMaster) {
                    //群主具有管理群组的权限
                    showMinusTag = true;
                    showPlusTag = true;
                } else if (allowEditAdmin) {
                    showPlusTag = true;
                    showMinusTag = false;
                } else {
                    showPlusTag = false;
                    showMinusTag = false;
                }

                // These admin checks run after the first decision and overwrite it, even for the
                // creator. For example, a creator with adminRole 1 and groupFlag 0 ends up with no
                // action cells.
                if (adminRole != 0 && groupFlag == 0){
                    showMinusTag = false;
                    showPlusTag = false;
                }

                // With a nonzero groupFlag, admins get the add cell, and the remove cell is added
                // only when allowEdit is true and the user is the creator.
                if (adminRole != 0 && groupFlag != 0){
                    showMinusTag = false;
                    showPlusTag = true;
                    //当前成员是群主
                    if (allowEdit && isTrueMaster){
                        showMinusTag = true;
                    }

                }


                // Runs last, so it overrides all earlier rules. Once the group's own member list
                // has 1000 or more entries, add is hidden and remove stays only for a creator with
                // allowEdit.
                if(group.getMemberList().size() >= 1000){
                    showPlusTag = false;
                    if(allowEdit && isTrueMaster){
                        showMinusTag = true;
                    }else{
                        showMinusTag = false;
                    }
                }

                Debugger.d("setGroupData", "showPlusTag:" + showPlusTag + ";showMinusTag:" + showMinusTag + ";memberList:" + memberList.size());
                break;
        }
        notifyDataSetChanged();
    }

    /**
     * Switches the grid to a single contact. The add cell depends on the logged-in user being an
     * admin, and the remove flag is left as it was.
     */
    public void setContact(ContactEntity contact) {
        if (contact != null) {
            members.clear();
            members.add(new Pair<>(null, contact));
            showPlusTag = IMLoginManager.getInstance().isAdmin();
        }
        // The colour changes even when contact is null, so later titles use 666666 either way.
        textColor = context.getResources().getColor(R.color.color_666666);
        notifyDataSetChanged();
    }

    /**
     * The flags are kept, so getCount can still return 1 or 2 after clearing.
     */
    public void clearMembers() {
        members.clear();
        notifyDataSetChanged();
    }

    /**
     * Members plus one cell per set flag; for example, 5 members with both flags set gives 7.
     */
    @Override
    public int getCount() {

        if (members == null) {
            return 0;
        } else {
            int count = members.size();
            if (showPlusTag) {
                count++;
            }
            if (showMinusTag) {
                count++;
            }
            return count;
        }
    }

    @Override
    public Object getItem(int position) {
        // Always null; cell clicks are wired in getView instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Removes the first pair whose contact or membership peer id matches, then stops. The break
     * matters because the for-each iteration cannot continue after removing from the list. Nothing
     * here notifies the view, so the caller must refresh it.
     */
    public void removeMember(long peerId) {
        long myPeerId = IMLoginManager.getInstance().getPeerId();
        for (Pair<GroupMemberEntity, ContactEntity> member : members) {
            if (member.second != null && member.second.getPeerId() == peerId) {
                members.remove(member);
                break;
            }
            if (member.first != null && member.first.getPeerId() == peerId) {
                members.remove(member);
                break;
            }
            //如果是移除自己，那么隐藏添加和移除按钮
            if (peerId == myPeerId) {
                showMinusTag = false;
                showPlusTag = false;
            }
        }
    }

    /**
     * In mode 2, every pair, both stored and incoming, must carry a membership record, because
     * first is dereferenced to read its peer id.
     */
    public void addMembers(List<Pair<GroupMemberEntity, ContactEntity>> list) {
        long myPeerId = IMLoginManager.getInstance().getPeerId();
        if (2 == mode) {
            Set<Long> idSet = new HashSet<>();
            for (Pair<GroupMemberEntity, ContactEntity> item : members) {
                idSet.add(item.first.getPeerId());
            }

            // New peer ids are added to the set as they are seen, so duplicates inside the
            // incoming list are dropped as well. For example, stored {1,2} with incoming [2,3,3]
            // appends a single entry for 3.
            for (Pair<GroupMemberEntity, ContactEntity> groupEntity : list) {
                if (!idSet.contains(groupEntity.first.getPeerId())) {
                    members.add(groupEntity);
                }
                //添加id到set中。
                idSet.add(groupEntity.first.getPeerId());
            }

            // Afterwards, the owner or any user now present in the list gets the add cell only;
            // otherwise the flags are unchanged.
            if (ownerPeerId == myPeerId) {
                showPlusTag = true;
                showMinusTag = false;
            } else if (idSet.contains(myPeerId)) {
                showMinusTag = false;
                showPlusTag = true;
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder gridViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tt_group_manage_grid_item, null);
            gridViewHolder = new GridViewHolder();
            gridViewHolder.avatar = (SimpleDraweeView) convertView
                    .findViewById(R.id.grid_item_image);
            gridViewHolder.titleText = (TextView) convertView
                    .findViewById(R.id.group_manager_user_title);
            gridViewHolder.roleIcon = (ImageView) convertView
                    .findViewById(R.id.grid_item_image_role);
            gridViewHolder.deleteLayout = convertView
                    .findViewById(R.id.deleteLayout);
            convertView.setTag(gridViewHolder);
        } else {
            gridViewHolder = (GridViewHolder) convertView.getTag();
        }
        // Reset first so a recycled cell does not keep the delete layout or role badge of its
        // previous position.
        gridViewHolder.deleteLayout.setVisibility(View.GONE);
        gridViewHolder.roleIcon.setVisibility(View.GONE);
        if (position >= 0 && members.size() > position) {
            Pair<GroupMemberEntity, ContactEntity> pair = members.get(position);
            String title = UserNameUtils.getGroupDisplayName(pair.first, pair.second);
            // An empty URL is passed when there is no contact, and bindItem then relies on
            // FrescoUtils with the fallback sex value.
            String avatarUrl = ChatUiHelper.getResizedAvatarUrl(avatarSize,pair.second == null ? "" : pair.second.getAvatar());
            bindItem(gridViewHolder, position, avatarUrl, UserNameUtils.getSexAvatarRes(pair.second),
                    title, pair);

            gridViewHolder.titleText.setTextColor(textColor);
            // The pair is stored on the view so the click handler reads the cell's current member
            // at click time.
            gridViewHolder.avatar.setTag(pair);
            gridViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && v.getTag() != null
                            && v.getTag() instanceof Pair<?, ?>) {
                        @SuppressWarnings("unchecked")
                        Pair<GroupMemberEntity, ContactEntity> gm = (Pair<GroupMemberEntity, ContactEntity>) v.getTag();

                        // Uses the membership peer id first and falls back to the contact's; when
                        // both are missing it stays -1 and no callback fires.
                        long peerId = -1;
                        if (gm.first != null)
                            peerId = gm.first.getPeerId();
                        else if (gm.second != null) {
                            peerId = gm.second.getPeerId();
                        }
                        if (peerId != -1)
                            listener.onMemberClick(peerId);
                    }
                }
            });

            // The owner badge takes priority, and a role of 2 in the membership record shows the
            // admin badge instead. Contact-only pairs never show the admin badge.
            if (ownerPeerId > 0
                    && ((pair.first != null && ownerPeerId == pair.first
                    .getPeerId()) || (pair.second != null && ownerPeerId == pair.second
                    .getPeerId()))) {// 群主
                gridViewHolder.roleIcon.setVisibility(View.VISIBLE);
                gridViewHolder.roleIcon
                        .setImageResource(R.drawable.ic_group_owner_grid);
            } else {
                if (pair.first != null) {
                    if (pair.first.getGroupRole() == 2) {// 管理员
                        gridViewHolder.roleIcon.setVisibility(View.VISIBLE);
                        gridViewHolder.roleIcon
                                .setImageResource(R.drawable.ic_group_admin);
                    } else {
                        gridViewHolder.roleIcon.setVisibility(View.GONE);
                    }
                } else {
                    gridViewHolder.roleIcon.setVisibility(View.GONE);
                }
            }

        } else if (position == members.size()) {
            // First action cell: it shows remove only when remove is the sole action, and
            // otherwise add. For example, 3 members with only the remove flag set gives 4 cells,
            // and position 3 is remove.
            if (!showPlusTag && showMinusTag) {
                bindItem(gridViewHolder, position, null, R.drawable.group_del_selector, "", null);
                gridViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onRemoveClick();
                    }
                });
            } else {
                bindItem(gridViewHolder, position, null, R.drawable.group_add_selector, "", null);
                gridViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onAddClick();
                    }
                });
            }
        } else if (position == members.size() + 1 && showMinusTag) {
            // This second action cell exists only when both flags are set, because getCount adds a
            // position for each flag.
            bindItem(gridViewHolder, position, null, R.drawable.group_del_selector, "", null);
            gridViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onRemoveClick();
                }
            });
        }
        return convertView;
    }

    /**
     * When a member pair is given, the avatar is loaded through FrescoUtils and resId is ignored.
     * When it is not, the drawable resId is shown. Title and avatar are made visible in both
     * cases.
     */
    private synchronized void bindItem(GridViewHolder gridViewHolder, int position, String avatarUrl,
                                       int resId, String title, Pair<GroupMemberEntity, ContactEntity> pair) {
        if (gridViewHolder == null) return;
        gridViewHolder.member = pair;
        if (pair != null) {
            // 3 is the sex value used when the pair has no contact.
            Integer sex = 3;
            if (pair.second != null) {
                sex = pair.second.getSex();
            }
            FrescoUtils.setAvatarImage(context, gridViewHolder.avatar, avatarUrl, sex);
        } else {
            gridViewHolder.avatar.setImageResource(resId);
        }

        gridViewHolder.titleText.setText(title);

        gridViewHolder.avatar.setVisibility(View.VISIBLE);
        gridViewHolder.titleText.setVisibility(View.VISIBLE);
    }

    static final class GridViewHolder {
        Pair<GroupMemberEntity, ContactEntity> member;
        SimpleDraweeView avatar;
        TextView titleText;
        ImageView roleIcon;
        View deleteLayout;
    }

    /**
     * Clicks on the add and remove cells and on member avatars are reported here, with no callback
     * when no listener was set.
     */
    public interface OnMemberActionListener {
        void onRemoveClick();
        void onMemberClick(long peerId);
        void onAddClick();
    }
}
