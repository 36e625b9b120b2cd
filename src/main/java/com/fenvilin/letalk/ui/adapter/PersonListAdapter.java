/*
 * Shows contacts in a RecyclerView with section headers and, depending on the mode, either a
 * friend tag or a selection checkbox. setItems makes one list serve as both the full data and the
 * displayed list. filter and restoreAllItems swap displayList between that full list and a
 * keyword-filtered list. A row click goes through toggleSelection: in mode 2 it flips membership
 * in selectedItems and requests a payload-1 rebind that touches only the checkbox, and in other
 * modes it forwards the contact to the listener. Fixed and locked peer ids block selection in both
 * toggleSelection and selectAll.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.libs.utils.DensityUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 人的展示
 */

public class PersonListAdapter extends RecyclerView.Adapter<PersonListAdapter.ItemHolder> {
    /**
     * 当前显示的列表
     */
    public List<ContactEntity> displayList = new ArrayList<>();
    /**
     * Receives selection changes in mode 2 and item clicks in the other modes; it may be null, and
     * every call site checks for that first.
     */
    private SelectionListener listener;
    /**
     * 包含全部数据 供搜索过滤使用
     */
    private List<ContactEntity> allList = new ArrayList<>();
    /**
     * Peer ids shown as already chosen, with a disabled checkbox; toggleSelection ignores them and
     * selectAll skips them. setFixedPeerIds stores the caller's set itself.
     */
    private LinkedHashSet<Long> fixedPeerIds = new LinkedHashSet<>();

    /**
     * Filled only while binding in mode 2 when limitType is 100 and checkable is false; no shown
     * code removes ids, so a locked peer stays unselectable through toggleSelection and selectAll.
     */
    private LinkedHashSet<Long> lockedPeerIds = new LinkedHashSet<>();
    /**
     * Chosen contacts in insertion order; membership depends on ContactEntity equality, and
     * entries are not tied to displayList positions, so they survive filtering.
     */
    private LinkedHashSet<ContactEntity> selectedItems = new LinkedHashSet<>();
    private Context context;
    /**
     * 1 shows the number and the friend tag, 2 shows the checkbox and enables selection; any other
     * value shows neither.
     */
    private int listMode = 0;
    private boolean checkable = true;
    private LayoutInflater inflater;
    private long limitType;
    private int avatarSize;

    public PersonListAdapter(Context context, int listMode) {
        this.context = context;
        this.listMode = listMode;
        this.inflater = LayoutInflater.from(context);
        // Avatar size in pixels, computed once so each bind requests an image resized to it, e.g.
        // 144 px at density 3.
        this.avatarSize = DensityUtils.dpToPx(context, 48);
    }

    /**
     * Both values matter only in mode 2: limitType 100 with checkable false disables every
     * checkbox that isn't fixed, locks that peer and makes selectAll add nothing. Rows already
     * bound are not refreshed here.
     */
    public void setCheckable(boolean checkable, long limitType) {
        this.checkable = checkable;
        this.limitType = limitType;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        bindItemView(holder, position);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position, List<Object> payloads) {
        // RecyclerView passes an empty payload list for a full rebind, which updateViewHolder
        // routes to bindItemView.
        updateViewHolder(holder, position, payloads);
    }

    public ItemHolder inflateHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(inflater.inflate(R.layout.item_class_person, parent, false));
    }

    /**
     * 如果payload包含整数1，则只更新选择状态
     */
    public void updateViewHolder(PersonListAdapter.ItemHolder holder, int position, List<Object> payloads) {
        // No payload means the whole row must be bound.
        if (payloads == null || payloads.size() < 1) {
            bindItemView(holder, position);
        } else {
            for (Object part : payloads) {
                // Payload 1 comes from toggleSelection; only the checkbox is refreshed, so the
                // avatar and texts aren't reloaded. Any other payload value leaves the row
                // unchanged.
                if (part instanceof Integer && (Integer) part == 1) {
                    ContactEntity item = displayList.get(position);
                    if (selectedItems.contains(item)) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setChecked(false);
                    }
                }
            }
        }
    }

    public void bindItemView(PersonListAdapter.ItemHolder holder, int position) {
        // A null entry skips all binding, including the click listener.
        ContactEntity item = displayList.get(position);
        if (item != null) {
            holder.nameText.setText(UserNameUtils.getDisplayName(item));
            holder.numberText.setText(item.getLeId());
            //同步头像
            FrescoUtils.setAvatarImage(context, holder.avatar, ChatUiHelper.getResizedAvatarUrl(avatarSize, item.getAvatar()), item.getSex());
            //获取section名称
            String text = item.getSectionName();
            // A row shows its section title when it is first, when the previous row's section name
            // is empty, or when its name differs from the previous one; only rows that continue a
            // section show the divider. E.g. sections A, A, B give title, divider, title.
            if (position == 0) {
                //如果是第一个item
                holder.sectionTitle.setVisibility(View.VISIBLE);
                holder.sectionTitle.setText(text);
                holder.divider.setVisibility(View.GONE);
            } else {
                //获取上一个item 的section名称
                String preText = displayList.get(position - 1).getSectionName();
                if (TextUtils.isEmpty(preText)) {
                    holder.sectionTitle.setVisibility(View.VISIBLE);
                    holder.sectionTitle.setText(text);
                    holder.divider.setVisibility(View.GONE);
                } else {
                    if (preText.equals(text)) {
                        holder.sectionTitle.setVisibility(View.GONE);
                        holder.divider.setVisibility(View.VISIBLE);
                    } else {
                        holder.sectionTitle.setVisibility(View.VISIBLE);
                        holder.sectionTitle.setText(text);
                        holder.divider.setVisibility(View.GONE);
                    }
                }
            }
            //设置是否标识朋友
            if (listMode == 1) {
                // Mode 1 only: the friend tag shows when getFriendType is 0 and is hidden for
                // every other type.
                holder.numberText.setVisibility(View.VISIBLE);
                if (item.getFriendType() == 0) {
                    holder.friendText.setVisibility(View.VISIBLE);
                } else {
                    if (item.getPeerId() == IMLoginManager.getInstance().getPeerId()) {
                        holder.friendText.setVisibility(View.GONE);
                    } else {
                        holder.friendText.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.friendText.setVisibility(View.GONE);
                holder.numberText.setVisibility(View.GONE);
            }
            //设置是否显示checkbox
            if (listMode == 2) {
                // The checked state mirrors selectedItems. Fixed peers get the have_check
                // background and a disabled box, and this takes precedence over the limit check
                // below.
                holder.checkBox.setVisibility(View.VISIBLE);
                if (selectedItems.contains(item)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                if (fixedPeerIds.contains(item.getPeerId())) {
                    holder.checkBox.setBackgroundResource(R.drawable.have_check);
                    holder.checkBox.setEnabled(false);
                } else {
                    //限制类型为100且不可勾选时，锁定该成员
                    if (this.limitType == 100L && (!checkable)) {
                        holder.checkBox.setBackgroundResource(R.drawable.ic_unable_check);
                        holder.checkBox.setEnabled(false);
                        // Recorded so that toggleSelection and selectAll also refuse this peer;
                        // the set ignores repeats, so the contains check only skips a redundant
                        // add.
                        if (!lockedPeerIds.contains(item.getPeerId())) {
                            lockedPeerIds.add(item.getPeerId());
                        }
                    } else {
                        holder.checkBox.setBackgroundResource(R.drawable.check_box_bg);
                        holder.checkBox.setEnabled(true);
                    }
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            // The tag carries the bound position, which is read back on click; a later rebind
            // refreshes it.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    // toggleSelection rechecks bounds because filter may have replaced displayList
                    // since this row was bound.
                    toggleSelection(position);
                }
            });
        }
    }

    /**
     * 进行搜索过滤，当字符串长度为0的时候恢复显示全部
     */
    public void filter(String inputStr) {
        // Null or empty input restores the full list, making displayList the same object as
        // allList again.
        if (TextUtils.isEmpty(inputStr)) {
            displayList = allList;
        } else {
            List<ContactEntity> tmpList = new ArrayList<>();
            if (allList != null) {
                //遍历查询 对比查询
                for (ContactEntity item : allList) {
                    // Matching is delegated to ChatUiHelper.matchContactKeyword, and the order of
                    // allList is kept.
                    if (ChatUiHelper.matchContactKeyword(inputStr, item))
                        tmpList.add(item);
                }
            }
            displayList = tmpList;
        }
        // A full refresh is needed because positions, section headers and click tags all change.
        notifyDataSetChanged();
    }

    public void restoreAllItems() {
        displayList = allList;
        notifyDataSetChanged();
    }

    private void toggleSelection(int position) {
        // Out-of-range positions are ignored.
        if (position >= 0 && position < displayList.size()) {
            ContactEntity item = displayList.get(position);
            if (item != null) {
                if (2 == listMode) {
                    // A fixed or locked peer leaves the selection unchanged and doesn't notify the
                    // listener.
                    if (!fixedPeerIds.contains(item.getPeerId()) && !lockedPeerIds.contains(item.getPeerId())) {
                        if (selectedItems.contains(item)) {
                            selectedItems.remove(item);
                        } else {
                            selectedItems.add(item);
                        }
                        // Payload 1 makes updateViewHolder refresh only the checkbox.
                        notifyItemChanged(position, 1);
                        if (listener != null) listener.onSelectionChanged();
                    }
                } else {
                    // Outside mode 2 a click is only forwarded; the selection is not changed.
                    if (listener != null) listener.onItemClick(item);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // displayList is null when setItems was given null.
        return displayList == null ? 0 : displayList.size();
    }

    /**
     * displayList and allList become the same list, so later filter calls search these items;
     * selectedItems and lockedPeerIds are kept.
     */
    public void setItems(List<ContactEntity> items) {
        displayList = items;
        this.allList = displayList;
        notifyDataSetChanged();
    }

    public List<ContactEntity> getDisplayList() {
        return displayList;
    }

    public LinkedHashSet<Long> getFixedPeerIds() {
        return fixedPeerIds;
    }

    public void setFixedPeerIds(LinkedHashSet<Long> fixedPeerIds) {
        this.fixedPeerIds = fixedPeerIds;
    }

    /**
     * Returns the adapter's own set; changes made to it elsewhere show only after a notify call.
     */
    public LinkedHashSet<ContactEntity> getSelectedItems() {
        return selectedItems;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void selectAll() {
        if (displayList == null || displayList.isEmpty()) {
            return;
        }
        for (ContactEntity result : displayList) {
            // Only the current displayList is scanned, so a filtered view selects just its
            // matches. The logged-in user and fixed or locked peers are skipped, and so is every
            // row when mode 2 has limitType 100 and checkable is false.
            if (result.getPeerId() != IMLoginManager.getInstance().getPeerId()
                    && !fixedPeerIds.contains(result.getPeerId())
                    && !selectedItems.contains(result)
                    && !lockedPeerIds.contains(result.getPeerId())
                    && !(listMode == 2 && limitType == 100L && !checkable)) {
                selectedItems.add(result);
            }
        }
        // Many checkboxes may change, so the whole list is refreshed; the listener is called once,
        // even when nothing was added.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }

    /**
     * Selections hidden by the current filter are kept.
     */
    public void deselectAll() {
        selectedItems.removeAll(displayList);//取消选中当前列表中的项
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }

    /**
     * Implemented by the screen that hosts the list: onSelectionChanged fires in mode 2, and
     * onItemClick fires in the other modes.
     */
    public interface SelectionListener {
        void onSelectionChanged();

        void onItemClick(ContactEntity contact);
    }

    /**
     * Looks up each row's views once when the row is inflated, so binds don't repeat findViewById.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatar;
        private TextView nameText;
        private TextView numberText;
        private TextView friendText;
        private TextView sectionTitle;
        private View divider;
        private CheckBox checkBox;

        public ItemHolder(View itemView) {
            super(itemView);
            sectionTitle = (TextView) itemView.findViewById(R.id.tv_category_title);
            divider = itemView.findViewById(R.id.contact_divider);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_portrait);
            nameText = (TextView) itemView.findViewById(R.id.tv_person_name);
            numberText = (TextView) itemView.findViewById(R.id.tv_person_num);
            friendText = (TextView) itemView.findViewById(R.id.tv_friend);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
        }
    }
}
