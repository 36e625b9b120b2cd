/*
 * Lets the user walk down a tree of departments, sent flat in the intent, and confirm one node,
 * whose name and id become the activity result. Every item sits in allItems and names its parent
 * by parent id; loadChildren and getChildren build one level by filtering on that id, with 0 as
 * the root. Tapping a row with children swaps the adapter's list and pushes the parent id onto
 * historyIds. Tapping a leaf, or ticking a row's check image, makes it the only checked row and
 * opens the shared confirm dialog. Back climbs one level per press before leaving.
 */
package com.fenvilin.letalk.ui.activity;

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
import com.fenvilin.letalk.databinding.ActivityBinding;
import com.fenvilin.letalk.http.entity.InvitationCodeInfoNoStu;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.fragment.CheckInformationNoStuFragment;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.dialog.AnimationType;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ShowBranchActivity extends BaseDataBindingActivity<ActivityBinding> {
    private ListView branchList;
    /**
     * Stack of the parent ids of the levels opened so far, root 0 first; the last entry is the
     * level on screen and onBackPressed rebuilds the level of the entry before it.
     */
    private List<Integer> historyIds = new LinkedList<>();
    /**
     * The level on screen; the adapter holds the same list object, so a new level must be set both
     * here and through setItems.
     */
    private List<InvitationCodeInfoNoStu> currentItems = new ArrayList<>();
    private List<InvitationCodeInfoNoStu> childItems = new ArrayList<>();
    /**
     * Filled once in onCreate; each level is a filtered list of the same item objects, so checked
     * flags set on a level stay on those items.
     */
    private List<InvitationCodeInfoNoStu> allItems = new ArrayList<>();
    private BranchAdapter adapter;
    /**
     * One builder is reused for every confirmation and reconfigured before each show.
     */
    private DialogBuilder dialog;
    /**
     * Read from the "branch" extra with default 0; only the value 2 takes its own path when the
     * result intent is built.
     */
    private int branch;

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_show_branch;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra leaves allItems empty, so the root level and the list are empty too.
        List<InvitationCodeInfoNoStu> items = this.getIntent().getParcelableArrayListExtra("codeInfo");
        if (items != null) {
            allItems.addAll(items);
        }
        branch = getIntent().getIntExtra("branch", 0);

        // initListView must run after allItems is filled, because it builds the root level from
        // it.
        initToolbar();
        initListView();
        initDialog();
    }

    private void initDialog() {
        dialog = new DialogBuilder(this, R.style.LeTalk_Dialog);
    }

    /**
     * toolbar
     */
    private void initToolbar() {
        setupToolbar();
        setToolbarTitle(getString(R.string.department_choose), false);
    }

    /**
     * 初始化菜单列表
     */
    private void initListView() {
        branchList = (ListView) findViewById(R.id.lv_branch);
        // The root level is the items whose parent id is 0; recording 0 as the first history entry
        // lets onBackPressed see that only the root is open.
        currentItems = loadChildren(0);
        historyIds.add(0);
        adapter = new BranchAdapter(currentItems);
        branchList.setAdapter(adapter);
        branchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Children of the tapped node are the items whose parent id equals its node id; a
                // leaf is checked alone and confirmed, a node with children is opened instead.
                if (currentItems != null && !currentItems.isEmpty()) {
                    childItems = loadChildren(currentItems.get(position).getNodeId());
                    if (childItems.size() == 0) {
                        adapter.selectExclusively(position, currentItems);
                        showConfirmDialog(position);
                    } else {
                        currentItems = childItems;
                        adapter.setItems(currentItems);
                        adapter.notifyDataSetChanged();
                        // Each child's parent id equals the tapped node id, and the list is
                        // non-empty here, so the first child yields it; tapping node 5 from the
                        // root leaves historyIds as [0, 5].
                        historyIds.add(currentItems.get(0).getParentId());
                    }
                }
            }
        });
    }

    //显示确认Dialog
    private void showConfirmDialog(final int position) {
        // The message is the confirm_attend text followed by the chosen item's name, read from the
        // level on screen at the moment the dialog is built.
        DialogBuilder alterStyleEntity = dialog.withTitle((CharSequence) null).withTitleColor(R.color.color_ff333333).withDividerColor("#00000000")
                .withMessage(getString(R.string.confirm_attend)+ currentItems.get(position).getName()+ "吗？");
        DialogBuilder builder = alterStyleEntity.withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF").withCancelable(true).withDuration(300).withEffect(AnimationType.Slidetop);
        builder = builder.withCancelText(getString(R.string.tt_cancel)).withConfirmText(getString(R.string.tt_ok)).setCancelClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        }).setConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm click can arrive after the activity began finishing; isDestroyed
                // exists only from API 17, so older devices check isFinishing alone.
                if (ShowBranchActivity.this.isFinishing() || Build.VERSION.SDK_INT >= 17 && ShowBranchActivity.this.isDestroyed()) {
                    return;
                }
                if (currentItems == null || currentItems.isEmpty() || position > currentItems.size()) return;
                if (branch==2){
                    Intent data = new Intent();
                    data.putExtra("NAME", currentItems.get(position).getName());
                    data.putExtra("id", currentItems.get(position).getId());
                    setResult(RESULT_OK, data);
                }else {
                    Intent data = new Intent();
                    data.putExtra("NAME", currentItems.get(position).getName());
                    data.putExtra("id", currentItems.get(position).getId());
                    setResult(RESULT_OK, data);
                }
                // The result is set before finish so the caller receives it; the dialog is
                // dismissed last.
                ShowBranchActivity.this.finish();
                dialog.dismiss();
            }
        });
        // Same lifecycle guard as the confirm click, so the dialog is shown only while the
        // activity is alive.
        if (!isFinishing() && (Build.VERSION.SDK_INT < 17 || !isDestroyed())) {
            builder.show();
        }
    }

    /**
     * Binds one level to rows showing a check image, the name and an arrow for nodes with
     * children; the activity swaps its list with setItems and then refreshes it.
     */
    private class BranchAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater.from(ShowBranchActivity.this);
        private List<InvitationCodeInfoNoStu> items;
        /**
         * Kept as a field and reassigned on every getView call, so the check image it points to
         * belongs to the row bound last.
         */
        private ViewHolder holder = null;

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
            return position;
        }

        @Override
        public View getView(final int position, View view, final ViewGroup parent) {
            // Rows are inflated once and their views cached in a ViewHolder tag; a recycled row
            // reads the tag back instead of looking views up again.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_branch, null);
                holder.checkBox = (ImageView) view.findViewById(R.id.scb_Choice);
                holder.nameText = (TextView) view.findViewById(R.id.tv_branch);
                holder.nextArrow = (ImageView) view.findViewById(R.id.iv_next);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }


            // The check image carries its bound item as a tag, so the click toggles the item that
            // row last showed.
            holder.checkBox.setTag(items.get(position));
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InvitationCodeInfoNoStu set = (InvitationCodeInfoNoStu) v.getTag();
                    // Checking unchecks the other rows and asks for confirmation; unchecking
                    // clears every flag on the level.
                    set.checked = !set.checked;
                    if (set.checked) {
                        holder.checkBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_yes));
                        deselectOthers(set);
                        dialog.withTitle((CharSequence) null).withTitleColor(R.color.color_ff333333).withDividerColor("#00000000")
                                .withMessage(getString(R.string.confirm_attend)+ set.getName()+ "吗？").withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF")
                                .withCancelable(true).withDuration(300).withEffect(AnimationType.Slidetop)
                                .withCancelText(getString(R.string.tt_cancel)).withConfirmText(getString(R.string.tt_ok)).setCancelClick(new View.OnClickListener() {            //点击取消按钮
                            @Override
                            public void onClick(View view) {
                                // Cancelling clears every checked flag on the level.
                                clearSelection();
                                dialog.dismiss();
                            }
                        }).setConfirmClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (branch==2){
                                    Intent data = new Intent();
                                    data.putExtra("NAME", items.get(position).getName());
                                    data.putExtra("id", items.get(position).getId());
                                    setResult(RESULT_OK, data);
                                }else {
                                    // Outside branch 2 the result intent also names the fragment
                                    // class as its component; both paths carry NAME and id from
                                    // the captured position.
                                    Intent data = new Intent(ShowBranchActivity.this,CheckInformationNoStuFragment.class);
                                    data.putExtra("NAME", items.get(position).getName());
                                    data.putExtra("id", items.get(position).getId());
                                    setResult(RESULT_OK, data);
                                }
                                ShowBranchActivity.this.finish();
                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        clearSelection();
                        holder.checkBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_no));
                    }
                }
            });

            // The arrow shows only for nodes that have children; this runs loadChildren, a full
            // scan of allItems, on each bind.
            if (loadChildren(items.get(position).getNodeId()).size() == 0) {
                holder.nextArrow.setVisibility(View.GONE);
            } else {
                holder.nextArrow.setVisibility(View.VISIBLE);
            }

            // The image is set from the item's flag on every bind, so a recycled row never keeps
            // the previous item's state.
            if (items.get(position).checked) {
                holder.checkBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_yes));
            } else {
                holder.checkBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_no));
            }

            holder.nameText.setText(items.get(position).getName());

            return view;
        }

        private class ViewHolder {
            ImageView checkBox;
            TextView nameText;
            ImageView nextArrow;
        }

        /**
         * Checks the item at position and unchecks every other item whose id differs, then
         * refreshes; items sharing the chosen id keep their flag.
         */
        private void selectExclusively(int position, List<InvitationCodeInfoNoStu> items) {
            InvitationCodeInfoNoStu set = items.get(position);
            set.checked = true;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).id != set.id) {
                    items.get(i).checked = false;
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Like selectExclusively but leaves the given item's own flag as it is; a null list is
         * skipped without a refresh.
         */
        private void deselectOthers(InvitationCodeInfoNoStu set){
            if (items!=null){
                for (int i=0;i<items.size();i++){
                    if (set.id!=items.get(i).id){
                        items.get(i).checked = false;
                    }
                }
                notifyDataSetChanged();
            }

        }

        private void clearSelection() {
            for (InvitationCodeInfoNoStu info : items) {
                info.checked = false;
            }
            notifyDataSetChanged();
        }



        /**
         * Only swaps the list; the caller must call notifyDataSetChanged to redraw.
         */
        private void setItems(List<InvitationCodeInfoNoStu> items) {
            this.items = items;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        // The toolbar home button goes through onBackPressed, so it also climbs one level before
        // leaving.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            res = true;
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    /**
     * Starting from id, recurses into each child that itself has children, using hasSelectedChild
     * and getSelectedChildren; loadChildren runs it for every node of a level it builds.
     */
    public void selectChildren(int id) {
        if (hasSelectedChild(id)) {List<InvitationCodeInfoNoStu> selectedChildren = getSelectedChildren(id);
            for (int i = 0; i < selectedChildren.size(); i++) {
                if (hasSelectedChild(selectedChildren.get(i).getId())) {
                    selectChildren(selectedChildren.get(i).getId());
                }
            }
        }
    }

    /**
     * True when any item in allItems has parent id equal to id; the whole list is scanned even
     * after a match.
     */
    public boolean hasSelectedChild(int id) {
        boolean bool = false;
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i).getParentId() == id) {
                bool = true;
            }
        }
        return bool;
    }

    public List<InvitationCodeInfoNoStu> getSelectedChildren(int id) {
        List<InvitationCodeInfoNoStu> list = new ArrayList<>();
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i).getParentId() == id) {
                list.add(allItems.get(i));
            }
        }
        return list;
    }

    @Override
    public void onBackPressed() {
        // With only the root entry left, back leaves the activity; otherwise the level of the
        // second-to-last entry is rebuilt and the last entry popped, so [0, 5, 9] shows the
        // children of 5 and becomes [0, 5].
        if (historyIds.size() < 2) {
            super.onBackPressed();
        } else {
            currentItems = getChildren(historyIds.get(historyIds.size() - 2));
            historyIds.remove(historyIds.size() - 1);
            adapter.setItems(currentItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same parent-id filter as getChildren, followed by a selectChildren walk from each child
     * found; used for the root, for opened levels and for the arrow check.
     */
    public List<InvitationCodeInfoNoStu> loadChildren(int id) {
        List<InvitationCodeInfoNoStu> set = new ArrayList<>();
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i).getParentId() == id) {
                set.add(allItems.get(i));
            }
        }
        for (int i = 0; i < set.size(); i++) {
            selectChildren(set.get(i).getId());
        }
        return set;
    }

    /**
     * Plain parent-id filter with no walk, used when back rebuilds a level.
     */
    public List<InvitationCodeInfoNoStu> getChildren(int id) {
        List<InvitationCodeInfoNoStu> list = new ArrayList<>();
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i).getParentId() == id) {
                list.add(allItems.get(i));
            }
        }
        return list;
    }

    /**
     * Left empty; setup is done in onCreate.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onViewReady(Bundle savedInstanceState) {

    }
}
