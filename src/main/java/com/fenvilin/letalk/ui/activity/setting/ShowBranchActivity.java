/*
 * Lets the user drill down a tree of departments and pick one, then returns the chosen name and id
 * to the caller. The whole tree arrives once as a flat list in the "codeInfo" extra and is kept in
 * selectedItems; each level is rebuilt by filtering that list on getPId. A list click on an item
 * with children swaps in those children and pushes the parent id onto parentIdHistory, while back
 * pops one level. Picking a leaf, or ticking an item's checkbox, opens a confirm dialog from the
 * shared branchDialog, and confirming sets RESULT_OK with "NAME" and "id" and finishes.
 */
package com.fenvilin.letalk.ui.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.DatabindingContainerBinding;
import com.fenvilin.letalk.http.entity.contact.InvitationCodeInfoNoStu;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.fragment.login.CheckInformationNoStuFragment;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.animation.DialogAnimation;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ShowBranchActivity extends BaseDataBindingActivity<DatabindingContainerBinding> {

    /**
     * Created in initBranchList and kept for the whole activity; the click handler and
     * onBackPressed both call setItems on it and then notifyDataSetChanged.
     */
    private BranchAdapter branchAdapter;
    private ListView branchListView;
    /**
     * Read from the "branch" extra, 0 when absent; the confirm handlers test it against 2.
     */
    private int branchType;
    /**
     * One builder shared by every confirm dialog; it is reconfigured on each use, so initDialog
     * must have run before the first click.
     */
    private DialogBuilder branchDialog;
    /**
     * 保存进入过的各级父项id
     **/
    private List<Integer> parentIdHistory = new LinkedList<>();
    /**
     * 当前显示的item
     **/
    private List<InvitationCodeInfoNoStu> currentItems = new ArrayList<>();
    /**
     * 子类信息
     **/
    private List<InvitationCodeInfoNoStu> childItems = new ArrayList<>();
    //记录所有项数据
    private List<InvitationCodeInfoNoStu> selectedItems = new ArrayList<>();


    @Override
    protected void onDataLoaded(Bundle args) {
        
    }

    @Override
    protected void onDataError(Bundle args) {
        
    }

    /**
     * Returning false means the screen is built directly in onCreate from the intent extras, not
     * from a background load.
     */
    @Override
    protected boolean isAsyncLoad() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_show_branch;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is missing, selectedItems stays empty, so the root level and the list are
        // empty.
        ArrayList<InvitationCodeInfoNoStu> codeInfoNoStus = getIntent().getParcelableArrayListExtra("codeInfo");
        if(codeInfoNoStus != null){
            selectedItems.addAll(codeInfoNoStus);
        }
        branchType = getIntent().getIntExtra("branch",0);
        // Order matters: initBranchList needs selectedItems filled, and the click handlers it
        // installs use branchDialog from initDialog.
        initToolbar();
        initBranchList();
        initDialog();
    }
    private void initDialog() {
        branchDialog = new DialogBuilder(this, R.style.LeTalk_Dialog);
    }
    private void initToolbar() {
        setupToolbar();
        setToolbarTitle(getString(R.string.department_choose),false);
    }

    /**
     * 加载selectedItems中的数据，将其传入BranchAdapter，并展示
     */
    private void initBranchList() {
        branchListView = (ListView) findViewById(R.id.lv_branch);
        //加载数据项，并保存父项id到parentIdHistory
        currentItems = loadChildren(0);
        parentIdHistory.add(0);

        branchAdapter = new BranchAdapter(currentItems);
        branchListView.setAdapter(branchAdapter);

        branchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // loadChildren uses getKeyId of the clicked item, and the same lookup in getView
                // decides whether the arrow is shown, so the arrow predicts which branch runs
                // here.
                if(currentItems != null && !currentItems.isEmpty()) {
                    //重新加载数据
                    childItems = loadChildren(currentItems.get(position).getKeyId());
                    // A leaf has no entries in selectedItems whose parent id equals its key id, so
                    // it is marked and confirmed rather than opened.
                    if (childItems.size() == 0) {
                        //没有下级时选中该项并弹出确认框
                        branchAdapter.markSelected(position, currentItems);
                        showConfirmDialog(position);

                    } else {
                        //刷新当前列表
                        currentItems = childItems;
                        branchAdapter.setItems(currentItems);
                        branchAdapter.notifyDataSetChanged();
                        //保存其项id
                        parentIdHistory.add(currentItems.get(0).getPId());
                    }
                }
            }
        });
    }


    private void showConfirmDialog(final int position) {
        DialogBuilder okDialog = branchDialog
                .withTitle(null)
                .withTitleColor(R.color.color_ff333333)
                .withDividerColor("#00000000")
                .withMessage(getString(R.string.confirm_attend) +  currentItems.get(position).getName() + "吗？")
                .withMessageColor(R.color.color_ff5a5a5a)
                .withDialogColor("#FFFFFF")
                .withCancelable(true)
                .withDuration(100)
                .withEffect(DialogAnimation.Fadein)
                .withCancelText(getString(R.string.tt_cancel))
                .withConfirmText(getString(R.string.tt_ok))
                .setCancelClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        branchDialog.dismiss();
                    }
                })
                .setConfirmClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // isDestroyed exists only from API 17, hence the version test; a click
                        // that lands after the activity started finishing does nothing.
                        if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
                            return;
                        }
                        // Gives up quietly if the current level was emptied after the dialog
                        // opened.
                        if(currentItems == null || currentItems.isEmpty() || position > currentItems.size()){
                            return;
                        }
                        // Both branches put the same "NAME" and "id" extras with RESULT_OK, so the
                        // caller receives the same result whatever branchType is.
                        if (branchType == 2) {
                            Intent intent = new Intent();
                            intent.putExtra("NAME", currentItems.get(position).getName());
                            intent.putExtra("id", currentItems.get(position).getId());
                            setResult(Activity.RESULT_OK, intent);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("NAME", currentItems.get(position).getName());
                            intent.putExtra("id", currentItems.get(position).getId());
                            setResult(Activity.RESULT_OK, intent);
                        }
                        finish();
                        branchDialog.dismiss();
                    }
                });
        // Same guard as in the confirm handler, checked again so the dialog is not shown for an
        // activity that is already going away.
        if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
            return;
        }
        okDialog.show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The toolbar's home button goes through onBackPressed, so it climbs one level exactly
            // as the hardware back key does.
            case android.R.id.home:
                handled = true;
                onBackPressed();
        }
        // Passes unhandled items to the base class; true only for the home button.
        return handled || super.onOptionsItemSelected(item);
    }


    //递归遍历存在下级的各项
    public void selectBranch(int parentId1) {
        // Walks the subtree under parentId1 depth first: for each direct child that itself has
        // children in selectedItems, it recurses with that child's getId. An id that appears as
        // its own parent would keep recursing until the stack runs out.
        boolean isChecked = hasSelectedChildren(parentId1);
        if (isChecked) {
            List<InvitationCodeInfoNoStu> codeInfoNoStus = getSelectedChildren(parentId1);
            for (int i = 0; i < codeInfoNoStus.size(); i++) {
                //存在下一级再递归
                if (hasSelectedChildren(codeInfoNoStus.get(i).getId())) {
                    selectBranch(codeInfoNoStus.get(i).getId());
                }
            }

        }
    }

    //selectedItems中存在父类id
    public boolean hasSelectedChildren(int parentId1) {
        // Scans the whole list with no early exit; true as soon as any entry has this parent id,
        // false on an empty list.
        boolean hasChild = false;
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getPId() == parentId1) {
                hasChild = true;
            }
        }
        return hasChild;
    }

    /**
     * 根据父类id，获取所有下级
     *
     * @param parentId1
     */
    public List<InvitationCodeInfoNoStu> getSelectedChildren(int parentId1) {
        // Same filter as loadChildren and getChildrenOf but without any recursion; the result is a
        // new list, while its elements are the entries shared with selectedItems.
        List<InvitationCodeInfoNoStu> childItems = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getPId() == parentId1) {
                childItems.add(selectedItems.get(i));
            }
        }
        return childItems;
    }

    //后退响应
    @Override
    public void onBackPressed() {
        // With only the root id left ([0]) there is no level above, so the activity closes as
        // usual.
        if (parentIdHistory.size() < 2) {
            super.onBackPressed();
        } else {
            // The second-to-last entry is the parent of the level on screen; with [0, 5, 9] it
            // takes 5, shows the children of 5 and leaves [0, 5].
            int parentId = parentIdHistory.get(parentIdHistory.size() - 2);
            currentItems = getChildrenOf(parentId);
            //移除当前层级
            parentIdHistory.remove(parentIdHistory.size() - 1);
            branchAdapter.setItems(currentItems);
            branchAdapter.notifyDataSetChanged();
        }


    }

    /**
     * 加载selectedItems中父项为指定id的项
     *
     * @param parentId
     * @return
     */
    public List<InvitationCodeInfoNoStu> loadChildren(int parentId) {
        // Keeps the entries whose parent id matches in their order in selectedItems, so list order
        // follows the order of the intent extra.
        List<InvitationCodeInfoNoStu> childItems = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getPId() == parentId) {
                childItems.add(selectedItems.get(i));
            }
        }
        for (int i = 0; i < childItems.size(); i++) {
            // Each child's subtree is also walked through selectBranch, so every call, including
            // the one per row in getView, scans selectedItems again for every level below.
            selectBranch(childItems.get(i).getId());

        }
        return childItems;
    }

    /**
     * Plain filter on getPId, used when going back; no subtree walk is done.
     */
    public List<InvitationCodeInfoNoStu> getChildrenOf(int parentId) {
        List<InvitationCodeInfoNoStu> childList = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getPId() == parentId) {
                childList.add(selectedItems.get(i));
            }
        }
        return childList;
    }

    /**
     * Shows one level of the tree; items is the same list object as currentItems, so checked flags
     * set here are on the shared entries in selectedItems and survive moving between levels.
     */
    private class BranchAdapter extends BaseAdapter {
        /**
         * One holder field for the whole adapter, reassigned on every getView call; the checkbox
         * listeners read this field when they run.
         */
        private BranchViewHolder holder = null;
        private LayoutInflater inflater = LayoutInflater.from(ShowBranchActivity.this);
        private List<InvitationCodeInfoNoStu> items;

        BranchAdapter(List<InvitationCodeInfoNoStu> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row positions double as ids; the list has no stable ids of its own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new view is inflated and its child views cached in the tag only
            // the first time, later calls reuse the cached holder.
            if (convertView == null) {
                holder = new BranchViewHolder();
                convertView = inflater.inflate(R.layout.item_branch, null);
                holder.choiceView = (ImageView) convertView.findViewById(R.id.scb_Choice);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_branch);
                holder.nextView = (ImageView) convertView.findViewById(R.id.iv_next);
                convertView.setTag(holder);
            } else {
                holder = (BranchViewHolder) convertView.getTag();
            }
            // The entry is stored in the checkbox tag so the listener toggles the entry on the row
            // it belongs to, not one captured when the row was first created.
            holder.choiceView.setTag(items.get(position));
            holder.choiceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InvitationCodeInfoNoStu choiceBranchData = (InvitationCodeInfoNoStu) view.getTag();
                    choiceBranchData.checked = !(choiceBranchData.checked);
                    // Ticking keeps only this entry checked on the level and asks for
                    // confirmation; cancelling clears every tick on the level again.
                    if (choiceBranchData.checked) {
                        holder.choiceView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_checkbox_selected));
                        selectItem(choiceBranchData);
                        branchDialog.withTitle(null)
                                .withTitleColor(R.color.color_ff333333)
                                .withDividerColor("#00000000")
                                .withMessage(getString(R.string.confirm_attend) +  choiceBranchData.getName() + "吗？")
                                .withMessageColor(R.color.color_ff5a5a5a)
                                .withDialogColor("#FFFFFF")
                                .withCancelable(true)
                                .withDuration(100)
                                .withEffect(DialogAnimation.Fadein)
                                .withCancelText(getString(R.string.tt_cancel))
                                .withConfirmText(getString(R.string.tt_ok))
                                .setCancelClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        clearSelection();
                                        branchDialog.dismiss();
                                    }
                                })
                                .setConfirmClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Both branches set RESULT_OK with the entry at this row's
                                        // position; the non-2 branch also sets a target class on
                                        // the intent.
                                        if (branchType == 2) {
                                            Intent intent = new Intent();
                                            intent.putExtra("NAME", items.get(position).getName());
                                            intent.putExtra("id", items.get(position).getId());
                                            setResult(Activity.RESULT_OK, intent);
                                        } else {
                                            Intent intent = new Intent();
                                            intent.setClass(ShowBranchActivity.this, CheckInformationNoStuFragment.class);
                                            intent.putExtra("NAME", items.get(position).getName());
                                            intent.putExtra("id", items.get(position).getId());
                                            setResult(Activity.RESULT_OK, intent);
                                        }
                                        finish();
                                        branchDialog.dismiss();

                                    }
                                })
                                .show();


                    } else {
                        // Unticking clears all entries on the current level, not just this one.
                        clearSelection();
                        holder.choiceView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_checkbox_unselected));
                    }
                }
            });
            // The arrow is shown only when the entry has children keyed by getKeyId, the same test
            // the list click uses to drill down.
            List<InvitationCodeInfoNoStu> nextlevel = loadChildren(items.get(position).getKeyId());
           if (nextlevel.size() == 0) {
                holder.nextView.setVisibility(View.GONE);
            } else {
                holder.nextView.setVisibility(View.VISIBLE);
            }

            // The drawable is set from the entry's flag every time because a recycled view may
            // still show the state of another entry.
            if (items.get(position).checked) {
                holder.choiceView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_checkbox_selected));
            } else {
                holder.choiceView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_checkbox_unselected));
            }
            holder.nameView.setText(items.get(position).getName());
            return convertView;
        }

        /**
         * Marks the entry at position and unchecks every other entry with a different id, so at
         * most one entry per id is checked on the list.
         */
        private void markSelected(int position, List<InvitationCodeInfoNoStu> data) {
            InvitationCodeInfoNoStu item = data.get(position);
            item.checked = true;
            for (InvitationCodeInfoNoStu choiceObj : data) {
                if (choiceObj.id != item.id) {
                    choiceObj.checked = false;
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Unlike markSelected, this leaves the given item's own flag as it is; the checkbox
         * listener has already flipped it to true.
         */
        private void selectItem(InvitationCodeInfoNoStu item) {
            if (items != null) {
                for (InvitationCodeInfoNoStu choiceObj : items) {
                    // Entries are compared by id, so an entry sharing the item's id keeps its
                    // state.
                    if (item.id != choiceObj.id) {
                        choiceObj.checked = false;
                    }
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Clears every entry on the current level and redraws the list.
         */
        private void clearSelection() {
            for (InvitationCodeInfoNoStu choiceObj : items) {
                choiceObj.checked = false;
            }
            notifyDataSetChanged();
        }

        /**
         * Only swaps the reference; callers must call notifyDataSetChanged afterwards for the list
         * to redraw.
         */
        private void setItems(List<InvitationCodeInfoNoStu> items) {
            this.items = items;
        }


        /**
         * Caches the three child views of one row so getView need not look them up again on reuse.
         */
        private class BranchViewHolder {
            ImageView choiceView;
            TextView nameView;
            ImageView nextView;
        }

    }

}
