/*
 * Drives the department and user picker list. setData flattens an OAUnSignListResponse into one
 * list of departments, users and two marker strings, and bindItem renders each entry by its view
 * type. Rows look different for type 0 (multi-select icons and a "next" button) and type 1 (a
 * drill-in arrow), and a ChoiceEntity with choiceType 3 switches on department-choosing mode. A
 * tap either goes to ItemActionListener or updates OrgSelectionManager under selectId. After such
 * an update the list is rebuilt with setData(applyState(selectId, dataSet)), so the manager holds
 * the selection state and the adapter only mirrors it.
 */
package com.fenvilin.letalk.ui.activity.org.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavel.cordova.plugin.letalk.entity.ChoiceEntity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.oa.DepartInfo;
import com.fenvilin.letalk.http.entity.oa.OAUnSignInfo;
import com.fenvilin.letalk.http.rsp.attendance.OAUnSignListResponse;
import com.fenvilin.letalk.ui.activity.org.manager.OrgInfoManager;
import com.fenvilin.letalk.ui.activity.org.manager.OrgSelectionManager;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.utils.UserNameUtils;

import java.util.ArrayList;
import java.util.List;

public class DepartAdapter extends RecyclerView.Adapter {

    /**
     * Marker entry for the select-all header row; getItemViewType maps it to view type 2.
     */
    private final static String DEFAULT_SELECT = "DEFAULT_SELECT";
    /**
     * Marker entry for the spacer between departments and users; getItemViewType maps it to view
     * type -1.
     */
    private final static String DEFAULT_LINE = "DEFAULT_LINE";

    private Context context;

    /**
     * Flat display list in row order: an optional header marker, the departments, an optional
     * spacer marker, then the users.
     */
    private List<Object> items = new ArrayList<>();
    private List<DepartInfo> departments = new ArrayList<>();
    private List<OAUnSignInfo> unSignInfos = new ArrayList<>();
    // 是否包含头
    private boolean hasDefault;

    private ItemActionListener listener;
    // 显示模式
    private int type;

    /**
     * Key passed to every OrgSelectionManager call from this adapter; it is 0 until setSelectId is
     * called.
     */
    private int selectId;

    /**
     * When false, the select-all header and department rows become unclickable, while user rows
     * stay clickable.
     */
    private boolean selectable;

    /**
     * Last response given to setData, kept so tap handlers can pass it to applyState and rebuild
     * the list.
     */
    private OAUnSignListResponse dataSet;
    private ChoiceEntity choice;

    /**
     * Leaves choice null, so every choiceType 3 check in this adapter is false.
     */
    public DepartAdapter(Context context, int type, boolean selectable) {
        this.context = context;
        this.type = type;
        this.selectable = selectable;
    }

    public DepartAdapter(Context context, int type, boolean selectable,ChoiceEntity entity){
        this.context = context;
        this.type = type;
        this.selectable = selectable;
        this.choice = entity;
    }

    public void setSelectId(int selectId) {
        this.selectId = selectId;
    }

    /**
     * A null result is ignored and the old rows stay. Example for type 0 with two departments and
     * three users: items become [DEFAULT_SELECT, D1, D2, DEFAULT_LINE, U1, U2, U3].
     */
    public void setData(OAUnSignListResponse result) {
        if (result != null) {
            dataSet = result;
            items.clear();
            departments.clear();
            unSignInfos.clear();
            if (result.getDptList() != null && result.getDptList().size() > 0) {
                departments.addAll(result.getDptList());
            }
            if (result.getUserList() != null && result.getUserList().size() > 0) {
                unSignInfos.addAll(result.getUserList());
            }
            // In type 1 or department-choosing mode there is no header, and the spacer is added
            // even when there are no departments, e.g. [D1, D2, DEFAULT_LINE, U1].
            if (type == 1 || (choice != null && choice.choiceType == 3)){ // 为部门的选择模式
                items.addAll(0, departments);
                items.add(DEFAULT_LINE);
            }else {
                // Header and spacer are both added only when departments and users are both
                // non-empty.
                if (result.getDptList() != null && result.getDptList().size() > 0 &&
                        result.getUserList() != null && result.getUserList().size() > 0){
                    items.add(0, DEFAULT_SELECT);
                    items.addAll(1, departments);
                    items.add(DEFAULT_LINE);
                    // hasDefault is only ever set to true here and never cleared, so it keeps its
                    // value across later setData calls.
                    hasDefault = true;
                }else if ((result.getDptList() != null && result.getDptList().size() > 0) ||
                        (result.getUserList() != null && result.getUserList().size() > 0)) {
                    // With only one of the two lists non-empty there is a header but no spacer;
                    // with both empty nothing is added and the list stays empty.
                    items.add(0, DEFAULT_SELECT);
                    items.addAll(1, departments);
                    hasDefault = true;
                }
            }
            items.addAll(unSignInfos);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // Any entry that is not a marker string, whether a department or a user, is view type 1.
        return (item instanceof String && item.equals(DEFAULT_SELECT)) ? 2 : (item instanceof String && item.equals(DEFAULT_LINE)) ? -1 : 1;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @NonNull
    public ItemViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Must match getItemViewType: -1 gives the spacer, 2 the header, and anything else a full
        // row holder.
        if (viewType == -1) {
            return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_org_view_between, parent, false), -1);
        } else if (viewType == 2) {
            return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_org_dpt_select_layout, parent, false), 2);
        } else {
            return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_org_dpt_layout, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    public void bindItem(@NonNull ItemViewHolder holder, int position) {
        Object item = items.get(position);
        if (item != null) {
            // Runs on every bind of a non-null entry, marker rows included, passing this adapter's
            // selectId to addSelectedId.
            OrgSelectionManager.getInstance().addSelectedId(selectId);
            if (item instanceof String) {
                if (item.equals(DEFAULT_SELECT)) {
                    // The header icon has three states: all selected, some selected
                    // (radio_selected marks the partial state), or none.
                    if (OrgSelectionManager.getInstance().isAllSelected(selectId)) {
                        holder.selectAllIcon.setBackgroundResource(R.drawable.multiple_selection_selected);
                    } else {
                        if (OrgSelectionManager.getInstance().hasAnySelected(selectId)) {
                            holder.selectAllIcon.setBackgroundResource(R.drawable.radio_selected);
                        } else {
                            holder.selectAllIcon.setBackgroundResource(R.drawable.multiple_selection_unselected);
                        }
                    }
                    holder.selectAllLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Any existing selection, partial or full, makes a tap clear
                            // everything; only an empty selection makes the tap select all.
                            if (OrgSelectionManager.getInstance().hasAnySelected(selectId)
                                    || OrgSelectionManager.getInstance().isAllSelected(selectId)) {
                                OrgSelectionManager.getInstance().setAllSelected(selectId, false);
                            } else {
                                OrgSelectionManager.getInstance().setAllSelected(selectId, true);
                            }
                            // Rebuilding from applyState redraws every row with the new state,
                            // rather than patching single views.
                            setData(OrgSelectionManager.getInstance().applyState(selectId, dataSet));
                        }
                    });
                    // This has to come after setOnClickListener, because that call makes the view
                    // clickable again.
                    if (selectable) {
                        holder.selectAllLayout.setClickable(true);
                        holder.selectAllIcon.setEnabled(true);
                    } else {
                        holder.selectAllLayout.setClickable(false);
                        holder.selectAllIcon.setEnabled(false);
                    }
                }
            } else {
                // Department row.
                if (item instanceof DepartInfo) { // 部门组织
                    holder.headImage.setVisibility(View.GONE);
                    // Type 0 shows the "next" button and the select icon; type 1 shows only the
                    // arrow.
                    if (type == 0) {
                        holder.nextIcon.setVisibility(View.GONE);
                        holder.nextLayout.setVisibility(View.VISIBLE);
                    } else if (type == 1) {
                        holder.nextIcon.setVisibility(View.VISIBLE);
                        holder.nextLayout.setVisibility(View.GONE);
                    }

                    int count = ((DepartInfo) item).getCount();
                    // The label shows the member count, e.g. "Sales(12)".
                    String text = StringUtils.concat(((DepartInfo) item).getName(),"(",String.valueOf(count),")");
                    // 拼接(人数)
                    holder.nameText.setText(text);
                    if (type == 0) {
                        holder.nextText.setTextColor(ContextCompat.getColor(context, R.color.color_39b881));
                        holder.nextTagIcon.setImageResource(R.drawable.ic_dpt_next_tag_normal);
                    } else if (type == 1) {
                        holder.nextIcon.setImageResource(R.drawable.icon_oa_dpt_next);
                    }
                    holder.selectIcon.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
                    // Selection codes are 0 for none, 1 for the whole department and 2 for part of
                    // it. A fully selected department disables and greys the next button in type
                    // 0, and hides the arrow and greys the name in type 1.
                    if (((DepartInfo) item).getSelected() == 0) { // 部门有多选模式存在
                        if (type == 0) {
                            holder.nextLayout.setEnabled(true);
                        } else if (type == 1) {
                            holder.nextIcon.setVisibility(View.VISIBLE);
                            holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.color_333333));
                        }
                        holder.selectIcon.setBackgroundResource(R.drawable.multiple_selection_unselected);

                    } else if (((DepartInfo) item).getSelected() == 1) {
                        holder.selectIcon.setBackgroundResource(R.drawable.multiple_selection_selected);
                        if (type == 0) {
                            holder.nextLayout.setEnabled(false);
                            holder.nextTagIcon.setImageResource(R.drawable.ic_dpt_next_tag_unable);
                            holder.nextText.setTextColor(ContextCompat.getColor(context, R.color.color_a1e6c8));
                        } else if (type == 1) {
                            holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.color_bbbbbb));
                            holder.nextIcon.setVisibility(View.GONE);
                        }
                    } else if (((DepartInfo) item).getSelected() == 2) {
                        if (type == 0) {
                            holder.nextLayout.setEnabled(true);
                        } else if (type == 1) {
                            holder.nextIcon.setVisibility(View.VISIBLE);
                            holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.color_333333));
                        }
                        holder.selectIcon.setBackgroundResource(R.drawable.radio_selected);
                    }
                    // 部门选择
                    if (choice != null && choice.choiceType == 3){
                        // Applied after the selection branches so that department-choosing mode
                        // wins: the arrow is shown, and the next button and select icon are
                        // hidden.
                        holder.nextIcon.setVisibility(View.VISIBLE);
                        holder.nextTagIcon.setVisibility(View.GONE);
                        holder.nextLayout.setVisibility(View.GONE);
                        holder.nextIcon.setImageResource(R.drawable.icon_oa_dpt_next);
                        holder.selectIcon.setVisibility(View.GONE);
                    }
                    // 分割线处理
                    if (hasDefault){
                        // With a header, departments sit at positions 1..size, so the last one is
                        // at departments.size(); with two departments the row at position 2 loses
                        // its divider.
                        if (departments.size() > 0){
                            if (position == departments.size()){
                                holder.divider.setVisibility(View.GONE);
                            }else {
                                holder.divider.setVisibility(View.VISIBLE);
                            }
                        }
                    }else {
                        // Without a header, departments start at 0, so the last one is at size -
                        // 1.
                        if (position == departments.size() - 1){
                            holder.divider.setVisibility(View.GONE);
                        }else {
                            holder.divider.setVisibility(View.VISIBLE);
                        }
                    }

                } else if (item instanceof OAUnSignInfo) {
                    holder.nextLayout.setVisibility(View.GONE);
                    holder.nextIcon.setVisibility(View.GONE);
                    holder.headImage.setVisibility(View.VISIBLE);
                    // Every user gets the default avatar from getSexAvatarRes(null); no per-user
                    // image is loaded.
                    holder.headImage.setImageResource(UserNameUtils.getSexAvatarRes(null));
                    holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.color_666666));
                    holder.nameText.setText(((OAUnSignInfo) item).getName());
                    holder.selectIcon.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
                    if (choice != null && choice.choiceType == 3){
                        holder.selectIcon.setVisibility(View.GONE);
                    }
                    // Only codes 0, 1 and 3 set an icon; any other code leaves the holder's icon
                    // as it was.
                    if (((OAUnSignInfo) item).getSelected() == 0) {
                        holder.selectIcon.setBackgroundResource(R.drawable.multiple_selection_unselected);
                    } else if (((OAUnSignInfo) item).getSelected() == 1) {
                        holder.selectIcon.setBackgroundResource(R.drawable.multiple_selection_selected);
                    } else if (((OAUnSignInfo) item).getSelected() == 3) {
                        holder.selectIcon.setBackgroundResource(R.drawable.multiple_selection_uncancel);
                    }
                    // Hides the divider on the last row of the whole list.
                    if (position == items.size() - 1){
                        holder.divider.setVisibility(View.GONE);
                    }else {
                        holder.divider.setVisibility(View.VISIBLE);
                    }

                }
                // Each handler reads items at the position captured at bind time; setData's
                // notifyDataSetChanged rebinds all rows, so these positions are renewed after
                // every rebuild.
                holder.nextIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (items.get(position) instanceof DepartInfo) {
                            if (listener != null) {
                                listener.onDepartClick(position);
                            }
                        }
                    }
                });
                holder.nextLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (items.get(position) instanceof DepartInfo) {
                            if (listener != null) {
                                listener.onDepartClick(position);
                            }
                        }
                    }
                });
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object obj = items.get(position);

                        if (obj instanceof OAUnSignInfo) {
                            if (listener != null) {
                                // Type 1 passes user taps to the listener; type 0 toggles the user
                                // in the manager.
                                if (type == 1) {
                                    listener.onUnSignClick(position);
                                } else if (type == 0) { // 多选
                                    // Code 0 selects the user (last updateSelection argument 1),
                                    // code 1 deselects it (argument 0), and code 2 returns with no
                                    // change and no rebuild. The icon set in each branch is
                                    // replaced when setData below rebinds the rows from the
                                    // applied state.
                                    if (((OAUnSignInfo) obj).getSelected() == 0) {
                                        holder.selectIcon.setBackgroundResource(R.drawable.multiple_selection_unselected);
                                        if (choice != null && choice.choiceType == 3){
                                            // In department-choosing mode, selecting a user first
                                            // clears every id returned by getSelectedIds; each
                                            // entry is cast to Integer.
                                            for (int i = 0;i < OrgSelectionManager.getInstance().getSelectedIds().size();i+= 1) {
                                                OrgSelectionManager.getInstance().setAllSelected((Integer) OrgSelectionManager.getInstance().getSelectedIds().get(i),false);
                                            }
                                        }
                                        // 没有部门传0
                                        OrgSelectionManager.getInstance().updateSelection(selectId, 0, 0, ((OAUnSignInfo) obj).getLekeUserId(), 1);
                                    } else if (((OAUnSignInfo) obj).getSelected() == 1) {
                                        holder.selectIcon.setBackgroundResource(R.drawable.multiple_selection_selected);
                                        OrgSelectionManager.getInstance().updateSelection(selectId, 0, 0, ((OAUnSignInfo) obj).getLekeUserId(), 0);
                                    } else if (((OAUnSignInfo) obj).getSelected() == 2) {
                                        return;
                                    }
                                    setData(OrgSelectionManager.getInstance().applyState(selectId, dataSet));
                                    // In department-choosing mode the listener is told after the
                                    // rebuild, so it sees the updated list.
                                    if (choice != null && choice.choiceType == 3){
                                        listener.onUnSignClick(position);
                                    }
                                }
                            }
                        } else if (obj instanceof DepartInfo) {
                            if (listener != null) {
                                // A department tap drills in for type 1 or department-choosing
                                // mode; in type 0 it toggles the department.
                                if (type == 1 || (choice != null && choice.choiceType == 3)) {
                                    listener.onDepartClick(position);
                                } else if (type == 0) {
                                    // Code 0 selects the department and adds it to
                                    // OrgInfoManager's dialog departments. Codes 1 and 2 both
                                    // clear it through removeGroup and updateSelection and take it
                                    // off that list, so tapping a partly selected department
                                    // clears it rather than completing it.
                                    if (((DepartInfo) obj).getSelected() == 0) {
                                        holder.selectIcon.setBackgroundResource(R.drawable.multiple_selection_unselected);
                                        OrgSelectionManager.getInstance().updateSelection(selectId, ((DepartInfo) obj).getDptId(), 1, null, 0);
                                        OrgInfoManager.getInstance().addDialogDepart(((DepartInfo) obj));
                                    } else if (((DepartInfo) obj).getSelected() == 1) {
                                        OrgSelectionManager.getInstance().removeGroup(((DepartInfo) obj).getDptId());
                                        OrgSelectionManager.getInstance().updateSelection(selectId, ((DepartInfo) obj).getDptId(), 0, null, 0);
                                        holder.selectIcon.setBackgroundResource(R.drawable.multiple_selection_selected);
                                        OrgInfoManager.getInstance().removeDialogDepart(((DepartInfo) obj));
                                    } else if (((DepartInfo) obj).getSelected() == 2) {
                                        OrgSelectionManager.getInstance().removeGroup(((DepartInfo) obj).getDptId());
                                        OrgSelectionManager.getInstance().updateSelection(selectId, ((DepartInfo) obj).getDptId(), 0, null, 0);
                                        holder.selectIcon.setBackgroundResource(R.drawable.multiple_selection_selected);
                                        OrgInfoManager.getInstance().removeDialogDepart(((DepartInfo) obj));
                                    }
                                    setData(OrgSelectionManager.getInstance().applyState(selectId, dataSet));
                                }
                            }

                        }
                    }
                });
                // Must follow setOnClickListener, which makes the view clickable. A row is locked
                // only when the adapter is not selectable, the row is not a user, and
                // department-choosing mode is off.
                if (!selectable && !(item instanceof OAUnSignInfo) && !(choice != null && choice.choiceType == 3)) {
                    holder.layout.setClickable(false);
                    holder.layout.setEnabled(false);
                } else {
                    holder.layout.setClickable(true);
                    holder.layout.setEnabled(true);
                }
            }
        }
    }

    /**
     * 获取具体UnSign信息
     *
     * @param position 选中的位置
     * @return
     */
    public OAUnSignInfo getUnSignInfo(int position) {
        // Returns null when the position is past the end or the entry there is not a user, such as
        // a marker string.
        if (position < items.size()) {
            Object obj = items.get(position);
            if (obj instanceof OAUnSignInfo) {
                return (OAUnSignInfo) obj;
            }
        }
        return null;
    }

    public DepartInfo getDepartInfo(int position){
        // Same lookup as getUnSignInfo, but for department entries.
        if (position < items.size()){
            Object obj = items.get(position);
            if (obj instanceof DepartInfo){
                return (DepartInfo)obj;
            }
        }
        return null;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Positions are indexes into items, which include the header and spacer markers, so
     * getUnSignInfo or getDepartInfo should be used to resolve them.
     */
    public interface ItemActionListener {
        void onUnSignClick(int index);

        void onDepartClick(int index);
    }

    /**
     * One holder class serves all view types. Header and spacer holders leave the row fields null,
     * which is why bindItem only uses row views for non-marker entries.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView selectIcon;
        private TextView nameText;
        private ImageView nextIcon;
        private RelativeLayout layout;
        private LinearLayout nextLayout;
        private RelativeLayout selectAllLayout;
        private ImageView selectAllIcon;
        private SimpleDraweeView headImage;
        private View divider;
        private ImageView nextTagIcon;
        private TextView nextText;

        /**
         * Row holder for view type 1; it looks up every row view in item_org_dpt_layout.
         */
        private ItemViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.rl_dpt_layout);

            selectIcon = view.findViewById(R.id.iv_select);

            nameText = view.findViewById(R.id.tv_dpt_name);

            nextIcon = view.findViewById(R.id.iv_next);

            headImage = view.findViewById(R.id.oa_user_head_img);

            divider = view.findViewById(R.id.line);

            nextTagIcon = view.findViewById(R.id.next_iv_tag);

            nextText = view.findViewById(R.id.tv_next);
            nextLayout = view.findViewById(R.id.next_layout);
        }

        /**
         * The header holder (type 2) keeps only the select-all layout and icon; the spacer holder
         * (type -1) keeps no references.
         */
        public ItemViewHolder(View view, int type) {
            super(view);
            if (type == -1) {
                view.findViewById(R.id.view_between);
            } else if (type == 2) {
                selectAllLayout = view.findViewById(R.id.rl_select_all);
                selectAllIcon = view.findViewById(R.id.iv_select_all);
            }
        }
    }
}
