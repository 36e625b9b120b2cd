/*
 * Shows the current org-picker selection in a vertical list. Selected users come from
 * OrgSelectionManager and departments from OrgInfoManager. Both are packed into one
 * OAUnSignListResponse and handed to SelectAdapter. onCreate must run bindViews before setupList,
 * because setupList attaches the adapter to recyclerView. The activity is also the adapter's
 * listener, so selection changes reported through onChanged make the adapter refresh.
 */
package com.fenvilin.letalk.ui.activity.org;

import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.oa.DepartInfo;
import com.fenvilin.letalk.http.entity.oa.OAUnSignInfo;
import com.fenvilin.letalk.http.entity.oa.UserDeptInfo;
import com.fenvilin.letalk.http.rsp.attendance.OAUnSignListResponse;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.activity.org.adapter.SelectAdapter;
import com.fenvilin.letalk.ui.activity.org.manager.OrgInfoManager;
import com.fenvilin.letalk.ui.activity.org.manager.OrgSelectionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * OA 查看已选择通讯录
 */
public class SelectContactActivity extends BaseActivity implements SelectAdapter.Listener {

    private RecyclerView recyclerView;
    private SelectAdapter adapter;
    private List<UserDeptInfo> selectedList;
    private List<DepartInfo> departments;
    /**
     * Starts empty and is filled once in setupList, with one entry per selected user.
     */
    private List<OAUnSignInfo> unSignList = new ArrayList<>();
    private OAUnSignListResponse result;

    @Override
    protected int getLayoutId() {
        return R.layout.select_contact_activity;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every menu item, but only the home (up) button does anything: it closes
        // the screen.
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
        setToolbarTitle(getString(R.string.have_select_oa),false);
        bindViews();
        setupList();
    }

    /**
     * 初始化
     */
    private void setupList() {
        adapter = new SelectAdapter(this,this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        selectedList = OrgSelectionManager.getInstance().getSelection().getUsers();
        departments = OrgInfoManager.getInstance().getDialogDeparts();
        result = new OAUnSignListResponse();
        result.setDptList(departments);
        // With no selected users, the response still carries the departments plus an empty user
        // list.
        if (selectedList != null && selectedList.size()>0){
            for (UserDeptInfo userDeptInfo: selectedList){
                // Each entry is made through the Parcelable CREATOR from a newly obtained Parcel,
                // then its fields are filled from the selected user.
                OAUnSignInfo oaUnSignInfo = OAUnSignInfo.CREATOR.createFromParcel(Parcel.obtain());
                oaUnSignInfo.setName(userDeptInfo.getUserName());
                // The numeric user id is stored as text, so 1024 becomes "1024".
                oaUnSignInfo.setLekeUserId(userDeptInfo.getLekeUserId() + "");
                // The join time is narrowed to int and stored in the org id field.
                oaUnSignInfo.setOrgId((int) userDeptInfo.getJoinTime());
                unSignList.add(oaUnSignInfo);
            }
        }
        result.setUserList(unSignList);
        // Must come after the loop, since setData receives the response with the finished user
        // list.
        adapter.setData(result);
    }

    private void bindViews() {
        recyclerView = (RecyclerView)findViewById(R.id.select_dpt_list);
    }

    /**
     * 选择变化回调，刷新列表
     * @param result
     */
    @Override
    public void onChanged(List<Object> result) {
        if (adapter != null){
            adapter.refresh();
        }
    }
}
