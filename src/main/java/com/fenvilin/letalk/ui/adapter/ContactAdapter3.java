/*
 * Backs the contact list screen with one adapter over a mixed list: an optional organization row,
 * its department rows, three fixed entry rows and the user's contacts. It picks a row layout per
 * item class and routes taps to the matching screen. The fixed rows are ContactEntity objects
 * marked by negative peer ids (-1, -2, -3), built once in the constructor. setItems rebuilds the
 * list from contacts and puts the fixed rows back on top, and loadOaData then inserts the
 * organization at index 0 and its departments from index 1. filter swaps the shown list for a
 * matched copy while allItems keeps the full one for resetFilter, and create-group taps on header
 * rows either open an existing group chat or call the registered OnItemActionListener.
 */
package com.fenvilin.letalk.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.meltavel.log.watcher.Debugger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.chat.OaSignRepository;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.http.entity.oa.DepartInfo;
import com.fenvilin.letalk.http.entity.oa.DepartmentDetail;
import com.fenvilin.letalk.http.entity.oa.OrgInfo;
import com.fenvilin.letalk.http.entity.oa.ParentDepartment;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.activity.contact.NewFriendActivity;
import com.fenvilin.letalk.ui.activity.group.GroupActivity;
import com.fenvilin.letalk.ui.activity.lesson.ClassContactActivity;
import com.fenvilin.letalk.ui.activity.org.OrgContactActivity;
import com.fenvilin.letalk.ui.activity.org.manager.OrgInfoManager;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.libs.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人界面的adapter
 */
public class ContactAdapter3 extends BaseAdapter implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, SectionIndexer {
    /**
     * The ordinal of each constant is the view type handed to the list, so reordering or adding
     * constants changes the ids views are recycled by; INVAILID marks positions at or past the end
     * of the current list.
     */
    private enum ViewType {
        INVAILID, USER, NEW_FRIEND,GROUP,CLASS_CONTACT,OA_TYPE_ORG, OA_TYPE_DPT
    }
    /**
     * The list the adapter currently shows: either the same object as allItems, or the list built
     * by filter while a search is active.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * The three fixed rows made in the constructor, put back at the top of every list rebuilt by
     * setItems.
     */
    private ArrayList<ContactEntity> specialEntries;
    /**
     * The full unfiltered list; the constructor and setItems assign it the same list object as
     * items, so changes made to items outside a search, such as by loadOaData, land here as well.
     */
    private List<Object> allItems;
    /**
     * Number of department rows inserted by loadOaData, or -1 when there are none. Departments
     * occupy positions 1 to deptCount, so this is also the position of the last department row;
     * for example, 3 departments sit at 1, 2 and 3, and deptCount is 3.
     */
    private int deptCount = -1;
    private Context context;
    /**
     * Pixel size of 36dp, passed to ChatUiHelper to request resized avatar images.
     */
    private int avatarSize;

    /**
     * Builds the fixed rows: peer id -1 for new friends, -2 for group chats and -3 for the class
     * address book, each titled from a string resource. getItemViewType, onItemClick and
     * getContactView test these negative ids to tell the fixed rows from real contacts.
     */
    public ContactAdapter3(Context context) {
        super();
        specialEntries = new ArrayList<>();
        this.context = context;
        ContactEntity contactEntity = new ContactEntity(0L);
        contactEntity.setRealName(context.getResources().getString(R.string.friend_new));
        contactEntity.setPeerId(-1L);
        specialEntries.add(0, contactEntity);

        ContactEntity contactGroupEntity = new ContactEntity(0L);
        contactGroupEntity.setRealName(context.getString(R.string.group_chat));
        contactGroupEntity.setPeerId(-2L);
        specialEntries.add(1, contactGroupEntity);

        ContactEntity contactSCEntity = new ContactEntity(0L);
        contactSCEntity.setRealName(context.getString(R.string.address_book_of_class));
        contactSCEntity.setPeerId(-3L);
        specialEntries.add(2, contactSCEntity);

        // At first the list holds only the fixed rows, and allItems refers to the same list, so
        // resetFilter returns to it.
        items.addAll(0, specialEntries);
        allItems = items;
        avatarSize = DensityUtils.dpToPx(context, 36);
    }

    /**
     * 取消搜索
     */
    public void resetFilter() {
        // Points items back at the full list rather than copying it, so later changes to the full
        // list show at once.
        items = allItems;
        notifyDataSetChanged();
    }

    /**
     * 搜索
     */
    public void filter(String filter) {
        // Only ContactEntity items are tested, so organization and department rows never appear in
        // results, and the fixed rows stay only if ChatUiHelper.matchContactKeyword accepts them.
        // allItems is not touched, so resetFilter can restore it.
        List<Object> matchedList = new ArrayList<>();
        for (Object obj : allItems) {
            if (obj instanceof ContactEntity) {
                if (ChatUiHelper.matchContactKeyword(filter, (ContactEntity) obj)) {
                    matchedList.add(obj);
                }
            }
        }
        items = matchedList;
        notifyDataSetChanged();
    }


    /**
     * 当前列表数据
     */
    public List<Object> getItems() {
        // Returns the live list, not a copy; a caller that changes it changes what the adapter
        // shows.
        return items;
    }

    //===========================OA组织结构===========================================

    public void loadOaData() {
        // Reads the cached organization of the logged-in user; with nothing cached, the method
        // leaves the list and deptCount as they were.
        OrgInfo orgInfo = OaSignRepository.getInstance().getCacheOrgInfo(IMLoginManager.getInstance().getLoginId());
        if (orgInfo != null) {
            //标记机构群是否存在
            int orgId = orgInfo.getOrgId();
            // A non-null result from GroupManager's setGroupShield, called with the organization
            // id and department id 0, is taken to mean the organization group exists. That flag
            // later drives the header row text and what a tap on it does.
            boolean isExistGroup = GroupManager.getInstance().setGroupShield(orgId, 0) != null;
            orgInfo.setGroupExist(isExistGroup);

            List<DepartmentDetail> departments = orgInfo.getDptList();
            //1.兼容处理,防止可能出现进入多次且将部门数据存进
            List<OrgInfo> orgData = new ArrayList<>();
            List<DepartmentDetail> dptData = new ArrayList<>();
            // Collects the organization and department rows already in the list so they can be
            // removed first; without this, calling loadOaData twice would show the organization
            // and its departments twice.
            for (Object obj : items) {
                if (obj instanceof OrgInfo) {
                    orgData.add((OrgInfo) obj);
                } else if (obj instanceof DepartmentDetail) {
                    dptData.add((DepartmentDetail) obj);
                }
            }
            if (orgData.size() > 0) {
                items.removeAll(orgData);
            }
            if (dptData.size() > 0) {
                items.removeAll(dptData);
            }
            //2.开始将数据加进
            items.add(0, orgInfo);
            if (departments != null && departments.size() > 0) {
                //部门数据
                for (DepartmentDetail detail : departments) {
                    // Each department group is looked up by the department's organization id and
                    // its own department id, the same pair the tap handler in getHeadView uses to
                    // open that chat.
                    int deptId = (int) detail.getOrgId();
                    boolean isExistDeptGroup = GroupManager.getInstance().setGroupShield(deptId, detail.getDptId()) != null;
                    detail.setGroupExist(isExistDeptGroup);
                }
                deptCount = departments.size();
                items.addAll(1, departments);
            } else {
                // With -1, no department position can equal deptCount in getHeadView, and
                // getContactView keeps the new-friend row's divider.
                deptCount = -1;
            }
            notifyDataSetChanged();
        }
    }

    //打开机构界面
    private void openOaOrg(OrgInfo orgInfo) {
        // Resets the shared OrgInfoManager and seeds it with the organization as the tree root,
        // using the organization id as both department id and organization id. onItemClick calls
        // this just before starting OrgContactActivity, so the manager is ready before that screen
        // opens.
        OrgInfoManager orgInfoManager = OrgInfoManager.getInstance();
        //1.开始分发组织结构
        orgInfoManager.reset();
        DepartInfo rootInfo = new DepartInfo();
        rootInfo.setName(orgInfo.getOrgName());//机构名称
        rootInfo.setDptId(orgInfo.getOrgId());
        rootInfo.setOrgId(orgInfo.getOrgId());//机构id
        orgInfoManager.initOrgTree(rootInfo);
    }

    //打开部门界面
    private void openOaDept(DepartmentDetail departmentDetail) {
        // Seeds OrgInfoManager with the tapped department as root. It adds the chain of its
        // ancestor departments, ordered from top level down, built from the department's parent
        // list starting at its parent id.
        OrgInfoManager orgInfoManager = OrgInfoManager.getInstance();
        orgInfoManager.reset();
        //1.根部门信息
        DepartInfo rootInfo = new DepartInfo();
        rootInfo.setName(departmentDetail.getDptName());
        rootInfo.setDptId(departmentDetail.getDptId());
        rootInfo.setOrgId((int) departmentDetail.getOrgId());
        //2.其他部门结构
        List<ParentDepartment> allDepartInfos = departmentDetail.getParentDptList();//部门树集合
        List<DepartInfo> dptTree = buildDepartTree(allDepartInfos, departmentDetail.getParentId());//获取目标部门的dpt树
        orgInfoManager.initDepartTree(rootInfo, dptTree);
    }

    //从目标部门id开始逐级向上查找，使用递归算法构建出部门树
    //返回的顺序为由浅层级到深层级
    private List<DepartInfo> buildDepartTree(List<ParentDepartment> departmentList, int targetId) {
        // Clears the shared departInfos buffer, creating it on first use, before
        // collectChildDeparts appends to it, so an earlier tap's chain does not carry over. The
        // chain is gathered from the start department upward, so it is copied in reverse into a
        // new list. For example, parentId 30 with entries 30→20, 20→10 and 10→0 collects [30, 20,
        // 10] and returns [10, 20, 30]; the copy also stays intact when the buffer is next
        // cleared.
        if (departInfos == null) {
            departInfos = new ArrayList<>();
        } else {
            departInfos.clear();
        }
        List<DepartInfo> dptInfos = new ArrayList<>();
        List<DepartInfo> temp = collectChildDeparts(departmentList, targetId);
        if (temp != null && temp.size() > 0) {
            for (int i = temp.size() - 1; i >= 0; i--) {
                dptInfos.add(temp.get(i));
            }
        }
        return dptInfos;
    }

    /**
     * Scratch buffer shared by buildDepartTree and collectChildDeparts; it has to exist before
     * collectChildDeparts runs, which buildDepartTree ensures.
     */
    private List<DepartInfo> departInfos;

    /**
     * Finds the entry whose id equals targetId, appends it as a DepartInfo, then recurses on that
     * entry's parent id. The buffer thus fills from the given department upward until an id has no
     * matching entry, and the shared buffer itself is returned. Null or empty input adds nothing.
     */
    private List<DepartInfo> collectChildDeparts(List<ParentDepartment> departmentList, int targetId) {
        if (departmentList != null && departmentList.size() > 0) {
            for (int i = 0; i < departmentList.size(); i++) {
                long id = departmentList.get(i).getId();
                if (id == targetId) {
                    ParentDepartment pd = departmentList.get(i);
                    DepartInfo dptInfo = new DepartInfo();
                    dptInfo.setDptId((int) pd.getId());
                    dptInfo.setName(pd.getName());//父部门名称
                    dptInfo.setOrgId((int) pd.getOrgId());
                    departInfos.add(dptInfo);
                    //递归
                    collectChildDeparts(departmentList, pd.getParentId());
                }
            }
        }
        return departInfos;
    }

    /**
     * 未读消息提示
     */
    public void updateNewFriendUnread(long unReadCnt) {
        // Stores the count in the id field of the new-friend row (peer id -1), which
        // getContactView reads to draw the unread badge.
        if (items.size() > 0) {
            for (Object obj : items) {
                if (obj instanceof ContactEntity) {
                    // 因为在前边，强制类型转化
                    if (((ContactEntity) obj).getPeerId() == -1) {
                        ((ContactEntity) obj).setId(unReadCnt);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the contacts while keeping the fixed rows on top. items is cleared in place, so
     * organization and department rows are dropped until loadOaData runs again.
     */
    public void setItems(List<ContactEntity> entities) {
        items.clear();
        if (entities != null && !entities.isEmpty()) {
            items.addAll(entities);
        }
        items.addAll(0, specialEntries);
        allItems = items;
        notifyDataSetChanged();
    }

    @Override
    public Object[] getSections() {
        // Returns no section objects; lookups go through getPositionForSection, which takes a
        // character code.
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int section) {
        // Treats section as a character code and returns the position of the first real contact
        // whose pinyin starts with that character; for example, section 66 ('B') skips the
        // organization row, departments and fixed rows. Every skipped item, including contacts
        // with empty pinyin, advances the position so it matches adapter indices. The match is
        // case-sensitive, and -1 means no match.
        int position = 0;
        int result = -1;
        for (Object o : items) {
            if (o instanceof ContactEntity) {
                ContactEntity contactEntity = (ContactEntity) o;
                if (contactEntity.getPeerId() < 0) {
                    position++;
                } else {
                    String pinyin = contactEntity.getPinyinElement().pinyin;
                    if (!TextUtils.isEmpty(pinyin)) {
                        char firstLetter = pinyin.charAt(0);
                        if (firstLetter == section) {
                            result = position;
                            return result;
                        } else {
                            position++;
                        }
                    } else {
                        position++;
                    }
                }
            } else {
                position++;
            }

        }
        return result;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Always section 0; only the section-to-position direction does any work.
        return 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dispatches by item class. Fixed rows open the new-friend, group or class address book
        // screen by their negative peer id, and a real contact opens its profile. OA rows prepare
        // OrgInfoManager before opening OrgContactActivity, with isOrg telling the two apart. A
        // null item, for a position past the end, matches no branch and nothing happens.
        Object object = getItem(position);
        if (object instanceof ContactEntity) {
            ContactEntity contactEntity = (ContactEntity) object;
            if (contactEntity.getPeerId() < 0) {
                if (contactEntity.getPeerId() == -1) {
                    Intent intent = new Intent(context, NewFriendActivity.class);
                    context.startActivity(intent);
                } else if(contactEntity.getPeerId() == -2){
                    Intent intent = new Intent(context, GroupActivity.class);
                    intent.putExtra("LEFT_TITLE", context.getString(R.string.contact));
                    context.startActivity(intent);
                }else if(contactEntity.getPeerId() == -3){
                    Intent intent = new Intent(context, ClassContactActivity.class);
                    intent.putExtra("LEFT_TITLE",context.getString(R.string.contact));
                    intent.putExtra("CLS_AND_GRADE_TYPE",1);
                    context.startActivity(intent);
                }
            } else {
                ChatUiHelper.openContactInfo(this.context, contactEntity.getPeerId(), -1L);
            }
        } else if (object instanceof DepartmentDetail) {
            //OA部门
            DepartmentDetail departmentDetail = (DepartmentDetail) object;
            // openOaDept runs before startActivity so OrgInfoManager already holds the department
            // tree when the screen starts.
            openOaDept(departmentDetail);
            Intent intent = new Intent(context, OrgContactActivity.class);
            intent.putExtra("pageType", 1);
            intent.putExtra("isOrg", false);
            context.startActivity(intent);
        } else if (object instanceof OrgInfo) {
            //OA机构
            OrgInfo orgInfo = (OrgInfo) object;
            openOaOrg(orgInfo);
            Intent intent = new Intent(context, OrgContactActivity.class);
            intent.putExtra("pageType", 1);
            intent.putExtra("isOrg", true);
            context.startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only contacts with a positive peer id get the menu, so fixed rows and peer id 0 are
        // ignored. true is returned in every case, which consumes the long press so no normal
        // click follows it.
        Object object = getItem(position);
        if (object instanceof ContactEntity) {
            ContactEntity contactEntity = (ContactEntity) object;
            if (contactEntity.getPeerId() > 0) {
                ChatUiHelper.showContactLongClickMenu(contactEntity, context);
            }
        }

        return true;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps item class and peer id to a ViewType ordinal; positions at or past the end give
        // INVAILID, and items of any other class fall back to USER.
        if (position < items.size()) {
            Object object = items.get(position);
            if (object instanceof OrgInfo) {
                return ViewType.OA_TYPE_ORG.ordinal();
            } else if (object instanceof DepartmentDetail) {
                return ViewType.OA_TYPE_DPT.ordinal();
            } else if (object instanceof ContactEntity) {
                Long id = ((ContactEntity) object).getPeerId();
                if (id == -1) {
                    // 新朋友
                    return ViewType.NEW_FRIEND.ordinal();
                }else if(id == -2){
                    //群组
                    return ViewType.GROUP.ordinal();
                }else if(id == -3){
                    //班级通讯录
                    return ViewType.CLASS_CONTACT.ordinal();
                } else {
                    return ViewType.USER.ordinal();
                }
            } else {
                return ViewType.USER.ordinal();
            }
        } else {
            return ViewType.INVAILID.ordinal();
        }
    }

    @Override
    public int getViewTypeCount() {
        // Seven view types, one per ViewType constant, so the list keeps a separate recycle pool
        // for each.
        return ViewType.values().length;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        Object result = null;
        // Resolves the type first, so a position past the end returns null instead of throwing;
        // every in-range type returns items.get(position).
        ViewType type = ViewType.values()[getItemViewType(position)];
        switch (type) {
            case INVAILID:
                break;
            case NEW_FRIEND:
            case GROUP:
            case CLASS_CONTACT:
                result = items.get(position);
                break;
            case USER:
                if (position >= 0) {
                    result = items.get(position);
                } else {
                    throw new IllegalArgumentException("ContactAdapter#getItem#user类型判断错误!");
                }
                break;
            case OA_TYPE_DPT:
            case OA_TYPE_ORG:
                result = items.get(position);
                break;
            default:
                throw new IllegalArgumentException("ContactAdapter#getItem#不存在的类型" + type.name());
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever rows before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Contact-style rows and OA header rows use separate layouts and holders; an INVAILID
        // position matches no case and returns null.
        View view = null;
        switch (ViewType.values()[getItemViewType(position)]) {
            case NEW_FRIEND:
            case GROUP:
            case CLASS_CONTACT:
            case USER:
                view = getContactView(position, convertView, parent);
                break;
            case OA_TYPE_ORG:
            case OA_TYPE_DPT:
                view = getHeadView(position, convertView, parent);
                break;
        }
        return view;
    }

    //获取表头View
    private View getHeadView(final int position, View convertView, ViewGroup parent) {
        // One layout holds both the organization part and the department part, and each bind shows
        // one part and hides the other. The holder stored as the tag lets recycled views skip the
        // findViewById calls.
        HeadViewHolder holder;
        if (convertView == null) {
            holder = new HeadViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_list_head_item_layout, parent, false);
            //中间重叠部分
            holder.orgLayout = (RelativeLayout) convertView.findViewById(R.id.org_layout);
            holder.dptLayout = (LinearLayout) convertView.findViewById(R.id.dpt_layout);
            holder.orgNameText = (TextView) convertView.findViewById(R.id.org_text_name);
            holder.dptNameText = (TextView) convertView.findViewById(R.id.oa_dpt_name);
            holder.dptBottomLine = convertView.findViewById(R.id.line_bottom);
            holder.orgBottomLine = convertView.findViewById(R.id.org_line);
            holder.intervalLine = convertView.findViewById(R.id.interval_line);
            //一直显示的「一键建群」部分
            holder.orgCreateLayout = (LinearLayout) convertView.findViewById(R.id.create_all_group_layout);
            holder.dptCreateLayout = (LinearLayout) convertView.findViewById(R.id.create_dpt_group_layout);
            holder.orgCreateTag = (ImageView) convertView.findViewById(R.id.iv_org_create_tag);
            holder.dptCreateTag = (ImageView) convertView.findViewById(R.id.iv_dpt_create_tag);
            holder.orgCreateText = (TextView) convertView.findViewById(R.id.tv_org_create_text);
            holder.dptCreateText = (TextView) convertView.findViewById(R.id.tv_dpt_create_text);

            convertView.setTag(holder);
        } else {
            holder = (HeadViewHolder) convertView.getTag();
        }
        // Final so the click listeners below capture this bind's item; a recycled view gets fresh
        // listeners on every bind, so they always act on the row now shown.
        final Object entry = items.get(position);
        if (entry instanceof OrgInfo) {
            holder.dptLayout.setVisibility(View.GONE);
            holder.orgLayout.setVisibility(View.VISIBLE);
            holder.orgNameText.setText(((OrgInfo) entry).getOrgName());
            // An organization with no departments shows the interval line instead of its bottom
            // line, since no department row follows it.
            if (((OrgInfo) entry).getDptList() == null || ((OrgInfo) entry).getDptList().size() == 0) {
                holder.orgBottomLine.setVisibility(View.GONE);
                holder.intervalLine.setVisibility(View.VISIBLE);
            } else {
                holder.orgBottomLine.setVisibility(View.VISIBLE);
                holder.intervalLine.setVisibility(View.GONE);
            }
            // Manager flag 1: an existing group shows the all-group text and a missing one shows
            // the one-key create text, both in the selector color. Any other value: an existing
            // group shows the all-group text in the selector color, and a missing one shows the
            // all-group text greyed with the unavailable icon.
            if (((OrgInfo) entry).getManagerFlag() == 1) {
                //匹配状态
                if (((OrgInfo) entry).isGroupExist()) {
                    holder.orgCreateText.setText(context.getString(R.string.oa_all_group));
                    holder.orgCreateTag.setImageResource(R.drawable.select_to_auto_group_bg);
                } else {
                    //如果群存在就显示已创建的群，没有的话，就显示一键创建
                    holder.orgCreateText.setText(context.getString(R.string.oa_one_key_create_g));
                    holder.orgCreateTag.setImageResource(R.drawable.select_create_on_key_group_bg);
                }
                ColorStateList csl_con = ContextCompat.getColorStateList(context, R.color.select_2cd_39b);
                holder.orgCreateText.setTextColor(csl_con);
            } else {
                //不匹配状态
                if (((OrgInfo) entry).isGroupExist()) {
                    holder.orgCreateText.setText(context.getString(R.string.oa_all_group));
                    holder.orgCreateTag.setImageResource(R.drawable.select_to_auto_group_bg);
                    ColorStateList csl_con = ContextCompat.getColorStateList(context, R.color.select_2cd_39b);
                    holder.orgCreateText.setTextColor(csl_con);
                } else {
                    holder.orgCreateText.setText(context.getString(R.string.oa_all_group));
                    holder.orgCreateText.setTextColor(ContextCompat.getColor(context, R.color.color_cccccc));
                    holder.orgCreateTag.setImageResource(R.drawable.ic_uncant_user_group_tag);
                }
            }
        } else if (entry instanceof DepartmentDetail) {
            holder.dptLayout.setVisibility(View.VISIBLE);
            holder.orgLayout.setVisibility(View.GONE);
            holder.dptNameText.setText(((DepartmentDetail) entry).getDptName());
            // Only the last department row, whose position equals deptCount, ends with the
            // interval line and hides its bottom line.
            if (deptCount == position) {
                holder.dptBottomLine.setVisibility(View.INVISIBLE);
                holder.intervalLine.setVisibility(View.VISIBLE);
            } else {
                holder.intervalLine.setVisibility(View.GONE);
                holder.dptBottomLine.setVisibility(View.VISIBLE);
            }
            // Director 1 follows the same pattern as the manager flag above, but uses the
            // department group text for an existing group.
            if (((DepartmentDetail) entry).getDirector() == 1) {
                //administrator匹配状态
                if (((DepartmentDetail) entry).isGroupExist()) {
                    holder.dptCreateText.setText(context.getString(R.string.oa_pdt_group));
                    holder.dptCreateTag.setImageResource(R.drawable.select_to_auto_group_bg);
                } else {
                    //如果群存在就显示已创建的群，没有的话，就显示一键创建
                    holder.dptCreateText.setText(context.getString(R.string.oa_one_key_create_g));
                    holder.dptCreateTag.setImageResource(R.drawable.select_create_on_key_group_bg);
                }
                ColorStateList csl_con = ContextCompat.getColorStateList(context, R.color.select_2cd_39b);
                holder.dptCreateText.setTextColor(csl_con);
            } else {
                //administrator不匹配状态
                if (((DepartmentDetail) entry).isGroupExist()) {
                    //匹配状态
                    holder.dptCreateText.setText(context.getString(R.string.oa_pdt_group));
                    holder.dptCreateTag.setImageResource(R.drawable.select_to_auto_group_bg);
                    ColorStateList csl_con = ContextCompat.getColorStateList(context, R.color.select_2cd_39b);
                    holder.dptCreateText.setTextColor(csl_con);
                } else {
                    holder.dptCreateText.setText(context.getString(R.string.oa_all_group));
                    holder.dptCreateText.setTextColor(ContextCompat.getColor(context, R.color.color_cccccc));
                    holder.dptCreateTag.setImageResource(R.drawable.ic_uncant_user_group_tag);
                }
            }
        }

        // Set on every bind, but it acts only when entry is an OrgInfo. An existing group is
        // looked up again by organization id and department 0, and its chat is opened by session
        // key. A missing group goes to the listener when the manager flag is 1; otherwise it shows
        // a dialog.
        holder.orgCreateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entry instanceof OrgInfo) {
                    //机构所有群组
                    boolean isExist = ((OrgInfo) entry).isGroupExist();
                    Debugger.d("ContactAdapter", "click open all_group,isExist:" + isExist);
                    if (((OrgInfo) entry).getManagerFlag() == 1) {
                        //administrator匹配状态
                        if (isExist) {
                            //有群操作
                            GroupEntity groupEntity = GroupManager.getInstance().setGroupShield(((OrgInfo) entry).getOrgId(), 0);
                            if (groupEntity != null) {
                                String sessionKey = groupEntity.getSessionKey();
                                ChatUiHelper.openChatBySessionKey(context, sessionKey);
                            }
                        } else {
                            //管理员没有建群
                            if (itemActionListener != null) {
                                // Organization group request: a null department list and
                                // department id 0.
                                itemActionListener.onCreateGroup(((OrgInfo) entry).getOrgId(), null, ((OrgInfo) entry).getOrgName(), 0);
                            }
                        }
                    } else {
                        //不匹配状态
                        if (isExist) {
                            //有群操作
                            GroupEntity groupEntity = GroupManager.getInstance().setGroupShield(((OrgInfo) entry).getOrgId(), 0);
                            if (groupEntity != null) {
                                String sessionKey = groupEntity.getSessionKey();
                                ChatUiHelper.openChatBySessionKey(context, sessionKey);
                            }
                        } else {
                            // Casts context to Activity, so this path needs the adapter to have
                            // been built with an Activity context.
                            ChatUiHelper.showMessageDialog((Activity) context, null, context.getString(R.string.group_create_by_manager_point)
                                    , context.getString(R.string.common_me_know));
                        }

                    }
                }
            }
        });

        // Same flow as the organization listener, keyed by the department's organization id and
        // department id; it acts only when entry is a DepartmentDetail.
        holder.dptCreateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entry instanceof DepartmentDetail) {
                    //部门群组
                    boolean isExist = ((DepartmentDetail) entry).isGroupExist();
                    Debugger.d("ContactAdapter", "click open dpt_group,isExist:" + isExist);
                    if (((DepartmentDetail) entry).getDirector() == 1) {
                        //administrator匹配状态
                        if (isExist) {
                            //有群操作
                            GroupEntity groupEntity = GroupManager.getInstance().setGroupShield((int) ((DepartmentDetail) entry).getOrgId(), ((DepartmentDetail) entry).getDptId());
                            if (groupEntity != null) {
                                String sessionKey = groupEntity.getSessionKey();
                                ChatUiHelper.openChatBySessionKey(context, sessionKey);
                            }
                        } else {
                            //管理员没有建群
                            if (itemActionListener != null) {
                                // Department group request: a one-element list holding the
                                // department id, which is also passed as departId.
                                List<Integer> id = new ArrayList<>();
                                id.add(((DepartmentDetail) entry).getDptId());
                                itemActionListener.onCreateGroup(((DepartmentDetail) entry).getOrgId(), id, ((DepartmentDetail) entry).getDptName()
                                        , ((DepartmentDetail) entry).getDptId());
                            }
                        }
                    } else {
                        //不匹配状态
                        if (isExist) {
                            //有群操作
                            GroupEntity groupEntity = GroupManager.getInstance().setGroupShield((int) ((DepartmentDetail) entry).getOrgId(), ((DepartmentDetail) entry).getDptId());
                            if (groupEntity != null) {
                                String sessionKey = groupEntity.getSessionKey();
                                ChatUiHelper.openChatBySessionKey(context, sessionKey);
                            }
                        } else {

                            ChatUiHelper.showMessageDialog((Activity) context, null, context.getString(R.string.group_create_by_manager_point)
                                    , context.getString(R.string.common_me_know));
                        }

                    }
                }

            }
        });
        return convertView;
    }

    /**
     * View references for the shared header layout, kept as the row's tag.
     */
    private class HeadViewHolder {
        //中间重叠部分
        private RelativeLayout orgLayout;//机构名响应区域
        private LinearLayout dptLayout;//部门名字响应区域
        //一键创建
        private LinearLayout orgCreateLayout;//机构一键创建区域
        private LinearLayout dptCreateLayout;//部门一键创建区域
        //组织体系名字
        private TextView orgNameText;
        private TextView dptNameText;
        //分隔符
        private View dptBottomLine;//部门底边缘
        private View orgBottomLine;//机构底边缘
        private View intervalLine;//分隔线

        private ImageView orgCreateTag;
        private ImageView dptCreateTag;
        private TextView orgCreateText;
        private TextView dptCreateText;
    }

    //------------------------------联系人相关 --------------------------------------------------------------
    private View getContactView(int position, View convertView, ViewGroup parent) {
        // Returns null if the item is not a ContactEntity. Fixed rows (negative peer id) get a
        // larger, darker title, a bundled icon, a 23dp portrait and an unread badge. Real contacts
        // get a section header when their section changes, a downloaded avatar and a 36dp
        // portrait.
        View view = null;
        Object object = getItem(position);
        if (object instanceof ContactEntity) {
            ContactEntity contactEntity = (ContactEntity) object;
            if (contactEntity == null) {
                return view;
            }
            ItemViewHolder entityHandler;
            if (convertView == null) {
                entityHandler = new ItemViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.tt_item_contact, parent, false);
                entityHandler.title = (TextView) convertView.findViewById(R.id.contact_item_title);
                entityHandler.categoryTitle = (TextView) convertView.findViewById(R.id.contact_category_title);
                entityHandler.portrait = (SimpleDraweeView) convertView.findViewById(R.id.contact_portrait);
                entityHandler.divider = convertView.findViewById(R.id.contact_divider);
                entityHandler.arrow = (ImageView)convertView.findViewById(R.id.iv_arrow);
                entityHandler.unreadNotify = (TextView)convertView.findViewById(R.id.tv_unread_notify);
                convertView.setTag(entityHandler);
            } else {
                entityHandler = (ItemViewHolder) convertView.getTag();
            }
            String displayName = UserNameUtils.getDisplayName(contactEntity);
            entityHandler.title.setText(displayName);

            // The first row has no divider above it.
            if(position == 0){
                entityHandler.divider.setVisibility(View.GONE);
            }else {
                entityHandler.divider.setVisibility(View.VISIBLE);
            }
            // The header and badge are hidden first because a recycled view may still show them
            // from an earlier row.
            entityHandler.categoryTitle.setVisibility(View.GONE);
            entityHandler.unreadNotify.setVisibility(View.GONE);
            String sectionName = contactEntity.getSectionName();

            int imageW = 0, imageH = 0, marginLeft = 0, marginRight = 0,marginTop = 0,marginBottom = 0;
            if (contactEntity.getPeerId() < 0) {//开头的：新朋友，群组和班级通讯录
                entityHandler.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.sp_px_16));
                entityHandler.title.setTextColor(Color.parseColor("#333333"));
                if (contactEntity.getPeerId() == -2) {
                    //群组
                    entityHandler.portrait.setImageURI(Uri.parse("res:///" + R.drawable.publish_group));
                } else if(contactEntity.getPeerId() == -3){
                    //班级
                    entityHandler.portrait.setImageURI(Uri.parse("res:///" + R.drawable.contact_class_img));
                }else{
                    // When departments are shown, the new-friend row follows the last department
                    // row, which displays its interval line, so this row's divider is hidden.
                    if(deptCount>0){
                        //表示存在部门
                        entityHandler.divider.setVisibility(View.GONE);
                    }
                    //新朋友
                    entityHandler.portrait.setImageURI(Uri.parse("res:///" + R.drawable.mfriends_icon));
                }
                // The id field carries the unread count set by updateNewFriendUnread; counts of
                // 100 and up show as 99+, so 150 shows 99+ while 42 shows 42.
                if (contactEntity.getId() > 0) {
                    entityHandler.unreadNotify.setVisibility(View.VISIBLE);
                    if (contactEntity.getId() >= 100) {
                        entityHandler.unreadNotify.setText("99+");
                    } else {
                        entityHandler.unreadNotify.setText("" + contactEntity.getId());
                    }
                } else {
                    entityHandler.unreadNotify.setVisibility(View.GONE);
                }
                imageW = imageH = DensityUtils.dpToPx(context,23);
                marginLeft = marginRight = DensityUtils.dpToPx(context,12);
                marginTop = marginBottom = DensityUtils.dpToPx(context,14);
            } else {
                entityHandler.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.sp_px_15));
                entityHandler.title.setTextColor(Color.parseColor("#666666"));
                String preSection = "";
                // Real contacts come after the fixed rows, so the previous item is always a
                // ContactEntity here. A header shows when the previous section name is empty or
                // differs; for example, a previous A and a current B shows a B header and hides
                // the divider.
                if (position >= 1) {
                    preSection = ((ContactEntity) getItem(position - 1)).getSectionName();
                }
                if (TextUtils.isEmpty(preSection) || !preSection.equals(sectionName)) {
                    entityHandler.categoryTitle.setVisibility(View.VISIBLE);
                    entityHandler.categoryTitle.setText(sectionName);
                    entityHandler.divider.setVisibility(View.GONE);
                }
                // The avatar is requested at avatarSize, the 36dp pixel value.
                String avatarUrl = ChatUiHelper.getResizedAvatarUrl(avatarSize, contactEntity.getAvatar());
                FrescoUtils.setAvatarImage(context, entityHandler.portrait, avatarUrl, contactEntity.getSex());
                // The arrow is hidden only for real contacts; fixed rows leave it as the layout
                // defines it.
                entityHandler.arrow.setVisibility(View.GONE);
                imageW = imageH = DensityUtils.dpToPx(context,36);
                marginLeft = DensityUtils.dpToPx(context,10);
                marginRight = DensityUtils.dpToPx(context,11);
                marginTop = marginBottom = DensityUtils.dpToPx(context,9);
            }
            // Portrait size and margins are set again on every bind because a recycled view may
            // have been sized for the other row kind.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.width = imageW;
            params.height = imageH;
            params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
            entityHandler.portrait.setLayoutParams(params);
            convertView.setTag(entityHandler);
            view = convertView;
        }
        return view;
    }

    /**
     * View references for tt_item_contact rows, stored as the row's tag.
     */
    public static class ItemViewHolder {
        View divider;
        TextView categoryTitle;
        TextView title;
        SimpleDraweeView portrait;
        ImageView arrow;
        TextView unreadNotify;
    }


    /**
     * Called when a create area is tapped on a header row whose group does not exist and whose
     * manager flag or director value is 1. Organization rows pass a null list and departId 0;
     * department rows pass a list holding their one department id, plus that id.
     */
    public interface OnItemActionListener {
        void onCreateGroup(long orgId, List<Integer> departIds, String groupName, int departId);
    }

    private OnItemActionListener itemActionListener;

    /**
     * With no listener set, the create taps that would call it do nothing.
     */
    public void setOnItemActionListener(OnItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }
}
