/*
 * Lists group members as (member, contact) pairs. It keeps the full list in allItems and the shown
 * list in displayItems, which filter narrows and resetFilter restores. A click does one of three
 * things: in selectMode it returns the member to the calling activity and finishes it, in
 * multiSelect it toggles the pair in selectedItems, and otherwise it opens the member's contact
 * info. getView draws the name, number, avatar, an owner or admin tag and an other-department tag,
 * plus a checkbox in multi-select that can never select the logged-in user. The selection is
 * stored as the pairs themselves, so it survives filtering.
 */
package com.fenvilin.letalk.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.libs.utils.DensityUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupMemberAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, SectionIndexer {

    /**
     * Pairs currently shown. Either the same list as allItems or a filtered copy.
     */
    private List<Pair<GroupMemberEntity, ContactEntity>> displayItems = new ArrayList<Pair<GroupMemberEntity, ContactEntity>>();
    /**
     * Unfiltered pairs as given to setData, searched by filter.
     */
    private List<Pair<GroupMemberEntity, ContactEntity>> allItems = new ArrayList<Pair<GroupMemberEntity, ContactEntity>>();

    private boolean filtering = false;
    /**
     * Last key passed to filter; resetFilter does not clear it.
     */
    private String searchKeyword;
    /**
     * Supplies the creator id, department and org ids and group peerId used for drawing and
     * clicks. It must be non-null for getView and for setData with showCreator false.
     */
    private GroupEntity groupInfo;
    private Activity activity;

    // * 设置成选择模式
    private boolean selectMode = false;

    // * 多选模式 (前提是selectMode==false)
    private boolean multiSelect = false;

    // * 已选择的选项 (前提是multiSelect == true)
    private Set<Pair<GroupMemberEntity, ContactEntity>> selectedItems = new HashSet<Pair<GroupMemberEntity, ContactEntity>>();

    public GroupMemberAdapter(Activity activity, GroupEntity groupInfo) {
        this.activity = activity;
        this.groupInfo = groupInfo;
    }

    public void setSelectMode(boolean selectMode) {
        // Does not redraw; the flag only changes what the next click does.
        this.selectMode = selectMode;
    }

    public void setMultiSelect(boolean multiSelect) {
        // Changing the mode clears the selection and redraws, so checkboxes appear or disappear
        // straight away.
        this.multiSelect = multiSelect;
        this.selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * 刷新数据
     * @param displayItems
     */
    public void setData(List<Pair<GroupMemberEntity, ContactEntity>> displayItems, boolean showCreator) {
        // When the creator is hidden, only the first pair whose member has the creator's peerId is
        // removed, and it is removed from the caller's own list.
        if (null != displayItems&&showCreator==false) {

            long creatorId = groupInfo.getCreatorId();

            Pair<GroupMemberEntity, ContactEntity> created = null;
            for (Pair<GroupMemberEntity, ContactEntity> itemPair : displayItems) {
                GroupMemberEntity memberEntity = itemPair.first;
                if (null != memberEntity && memberEntity.getPeerId() == creatorId) {
                    created = itemPair;
                    break;
                }
            }

            //剔除创建者
            if (null != created) {
                displayItems.remove(created);
            }
        }

        // The caller's list becomes both the shown and the full list. A null list gives a count of
        // zero.
        this.displayItems = displayItems;
        this.allItems = this.displayItems;
        notifyDataSetChanged();
    }

    public void resetFilter() {
        filtering = false;
        // Restores the full list; selectedItems and searchKeyword are kept.
        this.displayItems = allItems;
        notifyDataSetChanged();
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set<Pair<GroupMemberEntity, ContactEntity>> getSelectedItems() {
        return selectedItems;
    }

    /**
     * 筛选出需要展示的群成员
     * @param key
     */
    public void filter(String key) {
        filtering = true;
        searchKeyword = key;

        // 没有数据,不用过滤
        if (allItems == null || allItems.size() == 0) {
            return;
        }

        List<Pair<GroupMemberEntity, ContactEntity>> items = new ArrayList<Pair<GroupMemberEntity, ContactEntity>>();

        for (Pair<GroupMemberEntity, ContactEntity> contactsEntityPair : allItems) {
            ContactEntity contactEntity = contactsEntityPair.second;
            GroupMemberEntity groupMemberEntity = contactsEntityPair.first;
            boolean filterOk = ChatUiHelper.matchContactKeyword(searchKeyword, contactEntity);
            // If the contact does not match on its own, the member's group remark is copied onto
            // the contact and the match is tried again. The copied remark stays on that
            // ContactEntity after the search.
            if (!filterOk && null != groupMemberEntity && !TextUtils.isEmpty(groupMemberEntity.getRemark()) && null != contactEntity) {
                contactEntity.setRemark(groupMemberEntity.getRemark());
                filterOk = ChatUiHelper.matchContactKeyword(searchKeyword, contactEntity);
            }
            if (filterOk) {
                items.add(contactsEntityPair);
            }
        }

        // A new list, so allItems is untouched and resetFilter can restore it.
        displayItems = items;
        notifyDataSetChanged();
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int section) {
        // The section is compared as a character code with the first character of each contact's
        // sectionName. For example, contacts starting A, B, B with section 'B' give 1. Pairs
        // without a contact or name are counted but never match, and -1 means no match.
        if (displayItems != null && !displayItems.isEmpty()) {
            int i = 0;
            for (Pair<GroupMemberEntity, ContactEntity> pair : displayItems) {
                ContactEntity item = pair.second;
                if (item != null && !TextUtils.isEmpty(item.getSectionName())) {
                    char c = item.getSectionName().charAt(0);
                    if (c != section) {
                        i++;
                    } else {
                        return i;
                    }
                } else {
                    i++;
                }
            }
            return -1;
        }
        return -1;

    }

    @Override
    public int getSectionForPosition(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return displayItems == null ? 0 : displayItems.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position gives null instead of throwing; getView and onItemClick treat
        // null as nothing to draw or handle.
        return displayItems == null ? null : (position < displayItems.size() ? displayItems.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.tt_item_group_member, parent, false);

            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.portrait = (SimpleDraweeView) convertView.findViewById(R.id.sdv_portrait);
            viewHolder.numberView = (TextView) convertView.findViewById(R.id.tv_number);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            viewHolder.tagView = (TextView) convertView.findViewById(R.id.tv_other_dpt_tag);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        @SuppressWarnings("unchecked")
        Pair<GroupMemberEntity, ContactEntity> pairItem = (Pair<GroupMemberEntity, ContactEntity>) getItem(position);
        if (pairItem != null) {
            GroupMemberEntity memberItem = pairItem.first;
            ContactEntity item = pairItem.second;

            if (null != memberItem && null != item) {

                // In multi-select, the logged-in user's row gets a disabled, unchecked box, and
                // every other row is checked exactly when its pair is in selectedItems.
                if (multiSelect) {
                    IMLoginManager loginMgr = IMProxy.getInstance().getLoginService();
                    // 不可选择自己
                    if (loginMgr != null && memberItem.getPeerId() == loginMgr.getPeerId()) {
                        viewHolder.checkBox.setEnabled(false);
                        viewHolder.checkBox.setChecked(false);
                    } else {
                        viewHolder.checkBox.setEnabled(true);
                        // 判断勾选状态
                        if (selectedItems.contains(pairItem)) {
                            viewHolder.checkBox.setChecked(true);
                        } else {
                            viewHolder.checkBox.setChecked(false);
                        }
                    }
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                    // In an organization group (non-zero org id), only members from another
                    // department keep a checkbox; members of the group's own department get none.
                    if (groupInfo.getGroupOrgId() != 0) {
                        if (groupInfo.getGroupDptId() != memberItem.getDptId()) {
                            viewHolder.checkBox.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.checkBox.setVisibility(View.GONE);
                        }
                    }
                } else {
                    viewHolder.checkBox.setVisibility(View.GONE);
                }

                String displayName = UserNameUtils.getGroupDisplayName(memberItem, item);

                if (filtering) {
                    ChatUiHelper.highlightSingleRange(viewHolder.nameView, displayName, item.getSearchElement());
                } else {
                    viewHolder.nameView.setText(displayName);
                }

                // Shows the contact's LeId as the number line.
                viewHolder.numberView.setText(item.getLeId());
                // Requests an avatar resized to 36dp in pixels.
                String url = ChatUiHelper.getResizedAvatarUrl(DensityUtils.dp2px(activity.getApplicationContext(), 36.0F), item.getAvatar());
                FrescoUtils.setAvatarImage(activity, viewHolder.portrait, url, item.getSex());

                bindRoleTag(viewHolder, memberItem);

                // The last row hides its divider but keeps its space (INVISIBLE, not GONE).
                if (position == getCount() - 1) {
                    viewHolder.divider.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.divider.setVisibility(View.VISIBLE);
                }

                // Members whose department differs from the group's get the other-department tag.
                if (groupInfo.getGroupDptId() != memberItem.getDptId()) {
                    viewHolder.tagView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tagView.setVisibility(View.GONE);
                }

            }
        }
        return convertView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Pair<GroupMemberEntity, ContactEntity> pairItem = (Pair<GroupMemberEntity, ContactEntity>) getItem(position);
        if (pairItem != null) {
            GroupMemberEntity groupMemberEntity = pairItem.first;
            ContactEntity contactEntity = pairItem.second;

            if (null != groupMemberEntity && null != contactEntity) {
                // selectMode is checked first, so it wins even when multiSelect is also set.
                if (selectMode) {
                    Intent data = new Intent();
                    // The result carries the member's peerId under key_peerid and the contact's
                    // real name.
                    data.putExtra("key_peerid", groupMemberEntity.getPeerId());
                    data.putExtra("realName", contactEntity.getRealName());
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                } else if (multiSelect) {
                    IMLoginManager loginMgr = IMProxy.getInstance().getLoginService();
                    // 不是自己,才可以选择
                    if (loginMgr != null && groupMemberEntity.getPeerId() != loginMgr.getPeerId()) {
                        if (selectedItems.contains(pairItem)) {
                            selectedItems.remove(pairItem);
                        } else {
                            selectedItems.add(pairItem);
                        }
                        // Redraws so every visible checkbox reflects the updated set.
                        notifyDataSetChanged();
                    }
                } else {
                    // Opens the member's contact info in the context of this group's peerId.
                    ChatUiHelper.openContactInfo(activity, groupMemberEntity.getPeerId(), groupInfo.getPeerId());
                }
            }
        }
    }

    /**
     * Cached row views for tt_item_group_member.
     */
    public static class ViewHolder {
        TextView nameView;

        TextView numberView;

        TextView tagView;

        SimpleDraweeView portrait;
        View divider;

        CheckBox checkBox;
    }

    /** 绑定群主或者管理员的角色tag */
    private void bindRoleTag(GroupMemberAdapter.ViewHolder viewHolder, GroupMemberEntity entity) {
        // The creator gets the owner tag ahead of any role, and group role 2 gets the admin tag.
        // Any other member gets a null drawable, which clears a tag left by a recycled view.
        if (entity != null) {
            Drawable drawable = null;
            if (groupInfo.getCreatorId() == entity.getPeerId()) {// 群主
                drawable = activity.getResources().getDrawable(R.drawable.ic_group_owner_tag);
            } else if (entity.getGroupRole() == 2) {// 群管理
                drawable = activity.getResources().getDrawable(R.drawable.ic_group_admin_tag);
            }
            if (drawable != null) {
                // setCompoundDrawables draws nothing unless bounds are set, so they are taken from
                // the drawable's intrinsic size.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            viewHolder.nameView.setCompoundDrawables(drawable, null, null, null);
        }
    }
}
