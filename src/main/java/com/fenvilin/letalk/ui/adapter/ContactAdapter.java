/*
 * Backs a selectable contact list. setItems takes the contacts, puts action rows with negative
 * peerIds in front of them (select a group, create a group or find people, and a company row built
 * from cached org info), and keeps the result as the unfiltered list. filter narrows that list and
 * resetFilter brings it back. getView draws action rows as an icon with a title, and draws
 * contacts with an avatar, an alphabetical section header and a checkbox whose state it decides on
 * every bind. onItemClick sends action rows to the OnSelectListener and toggles selection for
 * contacts. getView and onItemClick share the peerId sets: disabledPeerIds is written only while
 * rows are bound, so a contact is blocked only after its row has been drawn.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.SessionEntity;
import com.fenvilin.letalk.chat.OaSignRepository;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.lesson.RoleSchoolInfo;
import com.fenvilin.letalk.http.entity.oa.OrgInfo;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.RoleUtils;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.libs.utils.DensityUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ContactAdapter extends
        BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SectionIndexer {

    /**
     * Used for string and drawable resources and for inflating row layouts.
     */
    private Context context;

    /**
     * Rows currently shown. After setItems it is the same list object as allItems; filter replaces
     * it with a new list.
     */
    private List<ContactEntity> items = new ArrayList<ContactEntity>();
    /**
     * Unfiltered rows, including action rows, which filter searches and resetFilter restores.
     */
    private List<ContactEntity> allItems = new ArrayList<ContactEntity>();

    // 不可以选择的peerId集合
    private LinkedHashSet<Long> lockedPeerIds = new LinkedHashSet<Long>();

    // 不可以点击
    private LinkedHashSet<Long> disabledPeerIds = new LinkedHashSet<Long>();

    // 已经选择的peerId
    private LinkedHashSet<Long> selectedPeerIds = new LinkedHashSet<Long>();

    /**
     * Avatar edge in pixels (36dp), used to request resized avatar URLs.
     */
    private int portraitSize;

    /**
     * While true, names are highlighted, section headers are hidden, and a click on a negative-id
     * row goes to the selection code instead of the listener callbacks.
     */
    private boolean filtering = false;

    private OnSelectListener listener;

    /**
     * Schools passed to setSchoolList. getView disables student-only contacts that share none of
     * these schools.
     */
    private List<RoleSchoolInfo> schoolList = new ArrayList<RoleSchoolInfo>();

    public ContactAdapter(Context context, OnSelectListener listener) {
        this.context = context;
        this.listener = listener;
        portraitSize = DensityUtils.dp2px(context, 36.0F);
    }

    public void setSchoolList(List<RoleSchoolInfo> schoolList) {
        // A null or empty list is ignored, so once set the school list can be replaced but never
        // cleared.
        if (schoolList != null && schoolList.size() != 0) {
            this.schoolList.clear();
            this.schoolList.addAll(schoolList);

            notifyDataSetChanged();
        }
    }

    /**
     * 设置列表显示item
     * @param contacts
     */
    public void setItems(List<ContactEntity> contacts) {
        if (items == null) {
            items = new ArrayList<ContactEntity>();
        }
        // When items and allItems are the same object, which they are after an earlier setItems,
        // this also empties allItems until the reassignment below.
        items.clear();

        items.addAll(contacts);


        // Action rows are marked by peerId: -1 opens group selection and -2 creates a group.
        // onItemClick and getView dispatch on these values.
        ContactEntity catalog = new ContactEntity();
        catalog.setPeerId(-1);
        catalog.setMainName(context.getResources().getString(R.string.common_select_a_group));
        ContactEntity addGroupChatNew = new ContactEntity();
        addGroupChatNew.setPeerId(-2);
        addGroupChatNew.setMainName(context.getString(R.string.address_book_class_grade_create_group));
        // With no listener or no group info, neither action row is added. For a session of type 1
        // or 2, only the -2 row is added, relabelled as find people. For any other type, -1 and
        // then -2 go in front of the contacts.
        if (listener != null && listener.getGroupInfo() != null) {
            SessionEntity groupInfo = listener.getGroupInfo();
            if (2 == groupInfo.getType() || 1 == groupInfo.getType()) {
                addGroupChatNew.setMainName(context.getString(R.string.address_book_class_grade_find_people));
                items.add(0, addGroupChatNew);// 添加到联系人列表最前方
            } else {
                items.add(0, catalog);// 添加到联系人列表最前方

                items.add(1, addGroupChatNew);
            }
        }

        // The company row goes in front of these, so a full list reads company, -1, -2, then the
        // contacts.
        addHeaderItems();

        // Keeps the same list object, not a copy, as the unfiltered source.
        allItems = items;
    }

    /**
     * 在列表最前方添加公司项
     */
    public void addHeaderItems() {
        // A row at index 0 with a non-zero orgId is treated as the earlier company row and
        // removed, so repeated calls do not stack company rows.
        if (items.size() > 0 && items.get(0).getOrgId() != 0) {
            items.remove(0);
        }

        IMLoginManager loginMgr = IMLoginManager.getInstance();
        // Org info is read from a cache keyed by the logged-in user's peerId. With nothing cached,
        // no company row is added.
        OrgInfo orgInfo = OaSignRepository.getInstance().getCacheOrgInfo(loginMgr.getPeerId());
        if (orgInfo != null) {
            //添加公司
            ContactEntity company = new ContactEntity();
            // -100 is the company marker that onItemClick and getView check for.
            company.setPeerId(-100L);
            company.setMainName(orgInfo.getOrgName());
            company.setDptId(0);
            company.setOrgId(orgInfo.getOrgId());

            items.add(0, company);// 添加到联系人列表最前方
        }
    }

    public void resetFilter() {
        filtering = false;

        // Selections survive a reset because they are stored by peerId, not by position.
        items = allItems;
        notifyDataSetChanged();
    }

    public List<ContactEntity> getItems() {
        return items;
    }

    /**
     * 通过key过滤列表，显示过滤后的结果
     *
     * @param key
     */
    public void filter(String key) {
        filtering = true;
        List<ContactEntity> items = new ArrayList<ContactEntity>();
        // Keeps the source order of allItems and collects matches into a new list, so allItems is
        // left untouched. Action rows are also tested against the key.
        for (ContactEntity cd : this.allItems) {
            boolean filterOk = ChatUiHelper.matchContactKeyword(key, cd);
            if (filterOk) {
                items.add(cd);
            }
        }

        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public Object[] getSections() {

        // No section labels are supplied; only getPositionForSection does real work.
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int section) {
        // The section is compared as a character code with the first character of each row's
        // sectionName. For example, rows starting A, A, B with section 'B' (66) return 2. Rows
        // with an empty name are counted but never match, and -1 means no match.
        if (items != null) {
            int i = 0;
            for (ContactEntity item : items) {
                if (TextUtils.isEmpty(item.getSectionName())) {
                    i++;
                    continue;
                }
                char c = item.getSectionName().charAt(0);
                if (c != section) {
                    i++;
                } else {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    /**
     * Callbacks from the adapter to its host. setItems also reads getGroupInfo to choose which
     * action rows to insert.
     */
    public interface OnSelectListener {
        public void onSelectionChanged();

        public void onSelectGroup();

        public void onCreateGroup();

        public void onOrgClick();

        public SessionEntity getGroupInfo();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactEntity contact = (ContactEntity) getItem(position);
        // Action rows dispatch to the listener only when not filtering, and they never reach the
        // checkbox code in that case.
        if (contact.getPeerId() < 0 && !filtering) {
            if (listener != null) {
                SessionEntity session = (SessionEntity) getItem(position);
                if (session.getPeerId() == -1) {
                    listener.onSelectGroup();
                } else if (session.getPeerId() == -2) {
                    listener.onCreateGroup();
                } else if (session.getPeerId() == -100L) { // 公司管理点击
                    listener.onOrgClick();
                }
            }
            return;
        }
        // The checkbox is toggled first and selectedPeerIds is then updated from its new state, so
        // the set matches what the user sees. A view without a ViewHolder tag changes nothing.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder != null) {
            // disabledPeerIds is filled by getView, so this blocks only contacts whose rows have
            // already been bound.
            if (lockedPeerIds.contains(contact.getPeerId()) ||
                    disabledPeerIds.contains(contact.getPeerId())) {
                // 不允许选中
            } else {
                viewHolder.checkBox.toggle();
                boolean isChecked = viewHolder.checkBox.isChecked();
                long pid = contact.getPeerId();
                if (isChecked) {
                    selectedPeerIds.add(pid);
                } else {
                    selectedPeerIds.remove(pid);
                }

                if (listener != null) {
                    listener.onSelectionChanged();
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long click, so nothing else handles it.
        return true;
    }

    @Override
    public int getCount() {

        if (items == null) {
            return 0;
        }

        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across filtering.
        return i;
    }


    /**
     * Caches row views. The local* views form the layout for action rows, while titleView and
     * portrait serve contacts.
     */
    static class ViewHolder {
        TextView titleView;
        TextView categoryTitle;
        SimpleDraweeView portrait;
        CheckBox checkBox;
        View contactDivider;
        View typeDivision;
        View localDivider;
        SimpleDraweeView localImg;
        RelativeLayout localLayout;
        TextView localTitle;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ContactEntity item = (ContactEntity) getItem(i);

        if (item == null) {
            convertView = null;
        } else {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.tt_item_contact, viewGroup, false);

                viewHolder.titleView = (TextView) convertView.findViewById(R.id.contact_item_title);
                viewHolder.categoryTitle = (TextView) convertView.findViewById(R.id.contact_category_title);
                viewHolder.portrait = (SimpleDraweeView) convertView.findViewById(R.id.contact_portrait);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
                viewHolder.contactDivider = convertView.findViewById(R.id.contact_divider);
                viewHolder.localDivider = convertView.findViewById(R.id.local_divider);
                viewHolder.localImg = (SimpleDraweeView) convertView.findViewById(R.id.local_img);
                viewHolder.localTitle = (TextView) convertView.findViewById(R.id.local_title);
                viewHolder.localLayout = (RelativeLayout) convertView.findViewById(R.id.local_layout);
                viewHolder.typeDivision = convertView.findViewById(R.id.type_division);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Resets visibilities changed by earlier binds, because a recycled convertView may
            // have shown a different kind of row.
            viewHolder.contactDivider.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.localLayout.setVisibility(View.GONE);
            viewHolder.typeDivision.setVisibility(View.GONE);

            String title = UserNameUtils.getDisplayName(item);
            // While filtering, the row shows only the highlighted display name; localTitle is not
            // set in this branch.
            if (filtering) {
                String content = title;
                ChatUiHelper.highlightSingleRange(viewHolder.titleView, content, item.getSearchElement());
            } else {
                // An action row at position 0 has no checkbox, dividers or header. Only the
                // company row also shows the type division line.
                if (i == 0 && item.getPeerId() < 0) {// 列表第一项
                    viewHolder.checkBox.setVisibility(View.GONE);
                    viewHolder.contactDivider.setVisibility(View.GONE);
                    viewHolder.localDivider.setVisibility(View.GONE);
                    viewHolder.categoryTitle.setVisibility(View.GONE);
                    viewHolder.localTitle.setText(item.getMainName());

                    // 公司点击分割线
                    if (item.getPeerId() == -100L) {
                        viewHolder.typeDivision.setVisibility(View.VISIBLE);
                    }
                } else if (item.getPeerId() < 0) {
                    viewHolder.checkBox.setVisibility(View.GONE);
                    viewHolder.contactDivider.setVisibility(View.GONE);
                    viewHolder.categoryTitle.setVisibility(View.GONE);

                    viewHolder.localDivider.setVisibility(View.VISIBLE);
                    viewHolder.localTitle.setText(item.getMainName());

                    // Checks whether the list is headed by a company row, so the row right below
                    // it drops its divider.
                    ContactEntity localItem = (ContactEntity) getItem(0);
                    if (i == 1 && localItem.getPeerId() == -100L) {// 公司下
                        viewHolder.localDivider.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.titleView.setText(title);
                }
            }

            // Placeholder portrait while the real avatar loads, so a recycled view never shows the
            // previous contact's picture.
            viewHolder.portrait.setImageResource(R.drawable.tt_default_user_portrait_corner);
            if (!filtering) {
                // The header test compares this row's section with the row above. At position 0 it
                // compares the row with itself, and action rows leave lastCatalog null. For
                // example, contacts with sections A, A, B get headers on the first and third only.
                String sName = item.getSectionName();// 获取当前的section
                String lastCatalog = null;
                if (item.getPeerId() > 0 && i != 0) {
                    ContactEntity itemLast = (ContactEntity) getItem(i - 1);// 获取上一个element的section
                    lastCatalog = itemLast.getSectionName();
                } else if (item.getPeerId() > 0 && i == 0) {
                    ContactEntity itemLast = (ContactEntity) getItem(i);
                    lastCatalog = itemLast.getSectionName();
                }

                if (item.getPeerId() > 0 && i == 0) {// 第一个元素
                    viewHolder.categoryTitle.setVisibility(View.VISIBLE);
                    viewHolder.categoryTitle.setText(sName);
                    viewHolder.contactDivider.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(lastCatalog) && lastCatalog.equals(sName)) {
                    viewHolder.categoryTitle.setVisibility(View.GONE);
                } else {
                    viewHolder.categoryTitle.setVisibility(View.VISIBLE);
                    viewHolder.categoryTitle.setText(sName);

                    // Showing a header also hides the contact divider for that row.
                    viewHolder.contactDivider.setVisibility(View.GONE);
                }

                if (item.getPeerId() < 0) {// 本地组分类头标为隐藏
                    viewHolder.categoryTitle.setVisibility(View.GONE);
                }
            } else {
                viewHolder.categoryTitle.setVisibility(View.GONE);
            }

            // Checked state is rebuilt from selectedPeerIds on every bind because row views are
            // recycled.
            boolean checked = selectedPeerIds.contains(item.getPeerId());
            viewHolder.checkBox.setChecked(checked);

            // Locked ids look already checked and cannot change. For others, schools come from the
            // entity or fall back to parsing schoolJson. A student-only contact sharing no school
            // with schoolList is disabled and added to disabledPeerIds; bound again once it shares
            // one (the creator's schools arrive after the list shows), it leaves the set.
            if (lockedPeerIds.contains(item.getPeerId())) {
                viewHolder.checkBox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.have_check));
                viewHolder.checkBox.setEnabled(false);
            } else {
                List<RoleSchoolInfo> schools = item.getSchools();
                if (schools == null || schools.size() == 0) {
                    if (!TextUtils.isEmpty(item.getSchoolJson())) {
                        // Parsed from JSON on every bind when the entity carries no school list.
                        schools = JsonParser.parseListFromJson(item.getSchoolJson(),
                                RoleSchoolInfo.class);
                    }
                }

                if (RoleUtils.isOnlyStudent(schools, false) &&
                        !UserNameUtils.hasCommonSchool(schoolList, schools)
                        ) {
                    viewHolder.checkBox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_unable_check));
                    viewHolder.checkBox.setEnabled(false);

                    if (!disabledPeerIds.contains(item.getPeerId())) {
                        disabledPeerIds.add(item.getPeerId());
                    }
                } else {
                    viewHolder.checkBox.setBackgroundResource(R.drawable.check_box_bg);
                    viewHolder.checkBox.setEnabled(true);
                    disabledPeerIds.remove(item.getPeerId());
                }
            }

            // Action rows use the local layout with an icon chosen by their marker id, and hide
            // the title and portrait.
            if (item.getPeerId() < 0) {
                viewHolder.titleView.setVisibility(View.GONE);
                viewHolder.portrait.setVisibility(View.GONE);
                viewHolder.localLayout.setVisibility(View.VISIBLE);
                if (item.getPeerId() == -1) {
                    viewHolder.localImg.setImageURI("res:///2130838101");
                } else if (item.getPeerId() == -2) {
                    viewHolder.localImg.setImageURI("res:///2130838104");
                } else if (item.getPeerId() == -100L) { //公司管理
                    viewHolder.localImg.setImageURI("res:///2130838063");
                }
            } else {
                viewHolder.titleView.setVisibility(View.VISIBLE);
                viewHolder.portrait.setVisibility(View.VISIBLE);
                viewHolder.localLayout.setVisibility(View.GONE);
                String avatar = ChatUiHelper.getResizedAvatarUrl(portraitSize, item.getAvatar());
                FrescoUtils.setAvatarImage(context, viewHolder.portrait, avatar, item.getSex());
            }

            // Final checkbox visibility by row kind, overriding what the branches above set.
            if (item.getPeerId() < 0) {
                viewHolder.checkBox.setVisibility(View.GONE);
            } else {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Stores the caller's set itself, so later changes to it by the caller show on the next bind
     * or click.
     */
    public void setLockedIds(LinkedHashSet<Long> lockedIds) {
        this.lockedPeerIds = lockedIds;
    }

    /**
     * 获取已选择的peerId集合
     */
    public Set<Long> getSelectedIds() {
        // Returns the live set rather than a copy, so changes made through it affect what getView
        // draws.
        return this.selectedPeerIds;
    }
}
