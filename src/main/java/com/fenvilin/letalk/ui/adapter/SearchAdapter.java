/*
 * Shows keyword search results as one list of contacts followed by groups, and opens them on tap.
 * Positions below users.size() map to users and the rest map to groups. getItemViewType, getEntity
 * and getView all work out the kind and index from that split, so the lists must not change
 * between getCount and binding without a redraw. Contact rows build a label of name plus id and
 * highlight the part matching the keyword from setKeyword; group rows highlight the group name,
 * and the first group row carries a category header. Tapping a contact opens its profile, tapping
 * a group opens its chat, and a long press on a contact opens its menu.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.SessionEntity;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.libs.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private List<ContactEntity> users = new ArrayList<>();
    private List<GroupEntity> groups = new ArrayList<>();
    /**
     * Read only while contact rows are bound, so setKeyword must be followed by a redraw for new
     * highlights to show.
     */
    private String keyword;
    private Context context;
    /**
     * 36dp in pixels, computed once and passed to ChatUiHelper.getResizedAvatarUrl when contact
     * avatars load.
     */
    private int avatarSize;

    /**
     * Each constant's ordinal is the view type value returned to the list, so reordering the
     * constants changes the view types. DEPT and ILLEGAL have no rows, and getEntity rejects them.
     */
    private static enum ItemType {
        USER, GROUP,
        DEPT,
        ILLEGAL
    }

    public SearchAdapter(Context context) {
        this.context = context;
        avatarSize = DensityUtils.dpToPx(this.context, 36);
    }

    public void clearResults() {
        users.clear();
        groups.clear();
        notifyDataSetChanged();
    }

    /**
     * Does not redraw; the caller must call notifyDataSetChanged. A null or empty argument leaves
     * the adapter with its old list, now emptied. Otherwise the caller's list is kept by
     * reference, and the next setUsers or clearResults clears that list itself.
     */
    public void setUsers(List<ContactEntity> users) {
        this.users.clear();
        if (users != null && users.size() > 0) {
            this.users = users;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        SessionEntity sessionEntity = getEntity(position);
        if (sessionEntity instanceof ContactEntity) {
            ContactEntity contactEntity = (ContactEntity) sessionEntity;
            // The -1L is passed as is to ChatUiHelper.openContactInfo along with the peer id.
            ChatUiHelper.openContactInfo(context, contactEntity.getPeerId(), -1L);
        } else if (sessionEntity instanceof GroupEntity) {
            GroupEntity groupEntity = (GroupEntity) sessionEntity;
            ChatUiHelper.openChatBySessionKey(context, groupEntity.getSessionKey());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        SessionEntity sessionEntity = getEntity(position);
        if (sessionEntity instanceof ContactEntity) {
            ContactEntity contact = (ContactEntity) sessionEntity;
            ChatUiHelper.showContactLongClickMenu(contact, context);
        }
        // Returning true consumes the long press even for group rows, so a long press never also
        // fires onItemClick.
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        int userCnt = (users == null) ? 0 : users.size();
        int groupCnt = (groups == null) ? 0 : groups.size();
        if (position < userCnt)
            return ItemType.USER.ordinal();
        if (position < userCnt + groupCnt)
            return ItemType.GROUP.ordinal();
        return ItemType.DEPT.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // Four view types, one per constant, although only USER and GROUP rows occur.
        return ItemType.values().length;
    }

    @Override
    public int getCount() {
        int userCnt = (users == null) ? 0 : users.size();
        int groupCnt = (groups == null) ? 0 : groups.size();
        return userCnt + groupCnt;
    }

    @Override
    public Object getItem(int position) {
        return getEntity(position);
    }

    public SessionEntity getEntity(int position) {
        final ItemType type = ItemType.values()[getItemViewType(position)];
        switch (type) {
            case USER:
                return users.get(position);
            case GROUP:
                // Example: with 3 users, position 4 is group index 1. A negative index means the
                // type and the list sizes disagree, so it throws.
                int groupPos = position - (users == null ? 0 : users.size());
                if (groupPos < 0) {
                    throw new IllegalArgumentException("SearchAdapter#getItem#group类型判断错误");
                }
                return groups.get(groupPos);
            default:
                throw new IllegalArgumentException("SearchAdapter#getItem#不存在的类型"
                        + type.name());
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        final ItemType type = ItemType.values()[getItemViewType(position)];
        // Only USER and GROUP are handled; because getCount stops at users plus groups, other
        // types do not reach this switch.
        switch (type) {
            case USER:
                view = getUserView(position, convertView, parent);
                break;
            case GROUP:
                view = getGroupView(position, convertView, parent);
                break;
        }
        return view;
    }

    public static class UserViewHolder {
        TextView title;
        TextView categoryTitle;
        SimpleDraweeView portrait;
        View divider;
    }

    public View getUserView(int position, View v, ViewGroup parent) {
        // The list recycles a view only into a row of the same view type, so the tag cast below
        // matches the holder made for this layout.
        ContactEntity contactEntity = (ContactEntity) getEntity(position);
        if (contactEntity == null)
            return null;

        UserViewHolder viewHolder;
        if (v == null) {
            viewHolder = new UserViewHolder();
            v = LayoutInflater.from(context).inflate(
                    R.layout.tt_item_contact, parent, false);
            viewHolder.title = (TextView) v.findViewById(R.id.contact_item_title);
            viewHolder.categoryTitle = (TextView) v
                    .findViewById(R.id.contact_category_title);
            viewHolder.portrait = (SimpleDraweeView) v
                    .findViewById(R.id.contact_portrait);
            viewHolder.divider = v.findViewById(R.id.contact_divider);
            v.setTag(viewHolder);
        } else {
            viewHolder = (UserViewHolder) v.getTag();
        }
        // The label is the remark, or else the real name, followed by a space and the Le id; with
        // neither name it is the id alone. Example: remark "Tom" and id 1001 give "Tom 1001".
        StringBuffer stringBuffer = new StringBuffer("");
        if (!TextUtils.isEmpty(contactEntity.getRemark())) {
            stringBuffer.append(contactEntity.getRemark());
        } else if (!TextUtils.isEmpty(contactEntity.getRealName())) {
            stringBuffer.append(contactEntity.getRealName());
        }
        if (stringBuffer.length() > 0) {
            stringBuffer.append(" " + contactEntity.getLeId());
        } else {
            stringBuffer.append(contactEntity.getLeId());
        }
        // Must run before highlighting: it stores the matched range in the contact's search
        // element, which highlightSingleRange reads to color that part of the label.
        ChatUiHelper.matchKeywordRange(stringBuffer.toString(), keyword, contactEntity.getSearchElement());
        ChatUiHelper.highlightSingleRange(viewHolder.title, stringBuffer.toString(), contactEntity.getSearchElement());
        // Set first so a recycled row does not keep the previous contact's picture while the new
        // avatar loads.
        viewHolder.portrait.setImageResource(R.drawable.tt_default_user_portrait_corner);
        viewHolder.divider.setVisibility(View.VISIBLE);
        int size = DensityUtils.dpToPx(context, 36);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = size;
        layoutParams.height = size;
        int marginLeft = DensityUtils.dpToPx(context, 10);
        int marginRight = DensityUtils.dpToPx(context, 11);
        int marginVertical = DensityUtils.dpToPx(context, 9);
        layoutParams.setMargins(marginLeft, marginVertical, marginRight, marginVertical);
        viewHolder.portrait.setLayoutParams(layoutParams);
        // The first row hides its divider; the category title stays hidden on every contact row.
        if (position == 0) {
            viewHolder.categoryTitle.setVisibility(View.GONE);
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.categoryTitle.setVisibility(View.GONE);
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
        FrescoUtils.setAvatarImage(context, viewHolder.portrait, ChatUiHelper.getResizedAvatarUrl(avatarSize, contactEntity.getAvatar()), contactEntity.getSex());
        return v;
    }

    public static class GroupViewHolder {
        View divider;
        TextView categoryTitle;
        SimpleDraweeView portrait;
        TextView title;
    }

    public View getGroupView(int position, View v, ViewGroup parent) {
        GroupEntity group = (GroupEntity) getEntity(position);
        if (group == null)
            return null;

        GroupViewHolder viewHolder;
        if (v == null) {
            viewHolder = new GroupViewHolder();
            v = LayoutInflater.from(context).inflate(
                    R.layout.item_group_list, parent, false);
            viewHolder.title = (TextView) v.findViewById(R.id.contact_item_title);
            viewHolder.categoryTitle = (TextView) v
                    .findViewById(R.id.contact_category_title);
            viewHolder.portrait = (SimpleDraweeView) v
                    .findViewById(R.id.contact_portrait);
            viewHolder.divider = v.findViewById(R.id.contact_divider);
            v.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) v.getTag();
        }
        ChatUiHelper.highlightSingleRange(viewHolder.title, group.getMainName(), group.getSearchElement());
        viewHolder.categoryTitle.setVisibility(View.GONE);
        viewHolder.divider.setVisibility(View.VISIBLE);
        final int groupHeadPosition = users == null ? 0 : users
                .size();
        // The first group row, at the index equal to the number of users, shows the category
        // header and hides the divider above it; other group rows show only the divider.
        if (position == groupHeadPosition) {
            viewHolder.categoryTitle.setVisibility(View.VISIBLE);
            viewHolder.categoryTitle.setText(context.getString(R.string.fixed_group_or_temp_group));
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.categoryTitle.setVisibility(View.GONE);
        }
        // The group avatar goes straight to the view as a URI, without the resizing used for
        // contacts.
        viewHolder.portrait.setImageURI(group.getAvatar());
        viewHolder.portrait.setVisibility(View.VISIBLE);
        return v;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

}
