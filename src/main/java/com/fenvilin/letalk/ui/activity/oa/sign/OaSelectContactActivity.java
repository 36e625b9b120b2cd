/*
 * Lets the user walk down an organization's department tree and pick one department or person,
 * returned to the caller as result code 2 with a bundle under "KEY_SELECT_DPT_OR_USER_BUNDLE". The
 * horizontal list holds the path of opened departments (departAdapter), and the vertical list
 * holds the current department's entries (userAdapter). Each navigation step calls
 * loadDepartments, which starts a query in OaSignRepository. The answer arrives later as an
 * OaDepartmentEvent on the main thread, which refills the entries and, on success only, appends
 * pendingDepart to the path. When a choice is made the path is stored in the repository, and the
 * next launch reopens it.
 */
package com.fenvilin.letalk.ui.activity.oa.sign;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.chat.OaSignRepository;
import com.fenvilin.letalk.http.entity.oa.DepartInfo;
import com.fenvilin.letalk.http.entity.oa.DepartmentSimple;
import com.fenvilin.letalk.http.entity.oa.OAUnSignInfo;
import com.fenvilin.letalk.http.entity.oa.OrgUserInfo;
import com.fenvilin.letalk.http.rsp.attendance.OAUnSignListResponse;
import com.fenvilin.letalk.imservice.event.OaDepartmentEvent;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.adapter.oasign.DepartSelectAdapter;
import com.fenvilin.letalk.ui.adapter.oasign.DepartAdapter;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * description：存放部门和点击切换记录的目录
 */
public class OaSelectContactActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_oa_select_contact_layout;
    }

    /**
     * selectListView shows the path of departments horizontally, and departListView shows the
     * current department's entries vertically.
     */
    private RecyclerView selectListView, departListView;
    private DepartSelectAdapter departAdapter;//选中后显示 部门集合
    private DepartAdapter userAdapter;//数据显示
    private LeTalkEmptyView emptyView;
    private OrgUserInfo selectInfo;//当前选中部门工作单元数据
    /**
     * Holds the department whose next arrow was tapped until its query succeeds. It is cleared on
     * failure or when there is no network, so the path only grows for departments that actually
     * loaded.
     */
    private DepartInfo pendingDepart;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before any query is started lets the OaDepartmentEvent for that query reach
        // onEventMainThread.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setupToolbar();
        setToolbarTitle(getString(R.string.oa_select_contact), false);
        initViews();
        selectInfo = OaSignRepository.getInstance().getOaUserInfo();
        // Without user info from the repository there is nothing to browse, so the screen closes.
        if (selectInfo == null) {
            finish();
        } else {
            setupAdapters();
            // The deepest department on the path is reopened; for example, a saved path [A, B, C]
            // loads C. An empty path falls back to the user's own department id.
            List<DepartInfo> selectedDepts = departAdapter.getDeparts();
            if (selectedDepts.size() > 0) {
                loadDepartments(selectedDepts.get(selectedDepts.size() - 1).getDptId());
            } else {
                loadDepartments((int) (selectInfo.getDptId()));
            }
        }
    }

    /**
     * Binds both adapters and their click handlers, then seeds the path either from the saved one
     * or from the user's own department.
     */
    private void setupAdapters() {
        if (departAdapter == null) {
            departAdapter = new DepartSelectAdapter(this);
        }
        departAdapter.setListener(new DepartSelectAdapter.DepartClickListener() {
            @Override
            public void onDepartClick(int position) {
                DepartInfo info = departAdapter.getDepart(position);
                if (info != null) {
                    // With a single entry on the path, tapping it picks that department and
                    // returns it. Otherwise the path is trimmed after the tapped entry and that
                    // department is reloaded.
                    if (departAdapter.getItemCount() == 1) {
                        List<DepartInfo> selectedDepts = departAdapter.getDeparts();
                        //最终选中了部门
                        if (selectedDepts.size() > 0) {
                            // Saving the path lets the next launch reopen at the same depth.
                            OaSignRepository.getInstance().setSelectedDepts(selectedDepts);
                        }
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("KEY_SELECT_DPT_OR_USER", info);
                        intent.putExtra("KEY_SELECT_DPT_OR_USER_BUNDLE", bundle);
                        // The caller reads result code 2 and the bundle stored under
                        // "KEY_SELECT_DPT_OR_USER_BUNDLE".
                        setResult(2, intent);
                        finish();
                    } else {
                        showDialog(1);
                        departAdapter.removeDepartsAfter(position);
                        loadDepartments(info.getDptId());
                    }
                }
            }
        });
        selectListView.setAdapter(departAdapter);
        // With no saved path, the path starts with the one entry in the user's dptList whose id
        // equals the user's dptId. If none matches, the path stays empty.
        if (OaSignRepository.getInstance().getSelectedDepts().size() == 0) {
            List<DepartmentSimple> list = selectInfo.getDptList();
            if (list != null && list.size() > 0) {
                for (DepartmentSimple department : list) {
                    if (selectInfo != null && selectInfo.getDptId() == department.getDepartmentId()) {
                        DepartInfo info = new DepartInfo();
                        info.setCount(0);
                        info.setDptId(department.getDepartmentId());
                        info.setName(department.getName());
                        info.setOrgId((int) (selectInfo.getOrgId()));
                        departAdapter.addDepart(info);
                        break;
                    }
                }
            }
        } else {
            departAdapter.addDeparts(OaSignRepository.getInstance().getSelectedDepts());
        }

        if (userAdapter == null) {
            userAdapter = new DepartAdapter(this);
        }
        userAdapter.setOnDepartClickListener(new DepartAdapter.OnDepartClickListener() {
            @Override
            public void onItemClick(int position) {
                // A row click returns its item at once. The bundle holds an OAUnSignInfo or a
                // DepartInfo depending on the row, and any other item type leaves the key unset.
                List<DepartInfo> selectedDepts = departAdapter.getDeparts();
                if (selectedDepts.size() > 0) {
                    OaSignRepository.getInstance().setSelectedDepts(selectedDepts);
                }
                Object object = userAdapter.getItem(position);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                if (object instanceof OAUnSignInfo) {
                    bundle.putParcelable("KEY_SELECT_DPT_OR_USER", (OAUnSignInfo) object);
                } else if (object instanceof DepartInfo) {
                    bundle.putParcelable("KEY_SELECT_DPT_OR_USER", (DepartInfo) object);
                }
                intent.putExtra("KEY_SELECT_DPT_OR_USER_BUNDLE", bundle);
                setResult(2, intent);
                finish();
            }

            @Override
            public void onNextClick(int position) {
                // The next arrow opens a department. The row is only extended in onEventMainThread
                // on success.
                showDialog(1);
                pendingDepart = userAdapter.getDepartInfo(position);
                if (pendingDepart != null) {
                    loadDepartments(pendingDepart.getDptId());
                }
            }
        });
        departListView.setAdapter(userAdapter);
        scrollToLatest();
    }


    /**
     * 请求部门下的人员和部门
     *
     * @param dpt_id 部门id
     */
    private void loadDepartments(int dpt_id) {
        // Without a network no query is sent. The dialog is removed, any pending department is
        // dropped, and the empty view shows the no-network state if there are no rows.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            removeDialog(1);
            pendingDepart = null;
            updateEmptyView(true);
        } else {
            // Existing rows stay visible under a progress dialog, while an empty list uses the
            // empty view's loading state instead.
            if (userAdapter != null && userAdapter.getItemCount() > 0) {
                showDialog(1);
            } else {
                emptyView.showLoading();
            }
            // The result is delivered to onEventMainThread as an OaDepartmentEvent.
            OaSignRepository.getInstance().queryDptPeopleList(selectInfo.getOrgId(), dpt_id);
        }
    }

    private void scrollToLatest() {
        // Scrolls the path to its last, deepest entry.
        if (selectListView != null && departAdapter.getItemCount() > 0) {
            selectListView.smoothScrollToPosition(departAdapter.getItemCount() - 1);
        }
    }

    private void initViews() {
        selectListView = findViewById(R.id.ry_select_list);
        departListView = findViewById(R.id.ry_dpt_list);
        emptyView = findViewById(R.id.empty_view);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectListView.setLayoutManager(manager);

        LinearLayoutManager managerDpt = new LinearLayoutManager(this);
        managerDpt.setOrientation(LinearLayoutManager.VERTICAL);
        departListView.setLayoutManager(managerDpt);
    }

    /**
     * 部门人员请求结果
     */
    public void onEventMainThread(OaDepartmentEvent event) {
        if (event != null) {
            switch (event.getStatus()) {
                // On success the entries are replaced, and a pending department is appended to the
                // path only now.
                case GET_OA_DPT_SUCCESS:
                    removeDialog(1);
                    OAUnSignListResponse s = event.getPersons();
                    userAdapter.setData(s);
                    if (pendingDepart != null) {
                        departAdapter.addDepart(pendingDepart);
                        pendingDepart = null;
                        scrollToLatest();
                    }
                    updateEmptyView(false);
                    break;
                case GET_OA_DPT_FAIL:
                    // The failure text comes from the event's getDeptName when that is non-empty,
                    // and falls back to the network-unavailable string otherwise.
                    String errorMsg = TextUtils.isEmpty(event.getDeptName()) ? getString(R.string.network_unavailable) : event.getDeptName();
                    removeDialog(1);
                    pendingDepart = null;
                    updateEmptyView(true);
                    ToastUtils.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Shown only when there are no rows; isError selects the no-network art, and otherwise the
     * no-data art is used.
     */
    private void updateEmptyView(boolean isError) {
        if (userAdapter == null || userAdapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            if (isError) {
                emptyView.setEmptyInfo(R.drawable.ic_no_network, getString(R.string.network_unavailable));
            } else {
                emptyView.setEmptyInfoRes(R.drawable.ic_empty_content, R.string.empty_no_data);
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the screen without setting a result, and true is returned for
        // every item.
        if (item.getItemId() == android.R.id.home) {
            OaSelectContactActivity.this.finish();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Override
    public void onBackPressed() {
        // With one entry on the path, back closes the screen. Otherwise the parent at allCount - 2
        // is reloaded and the path trimmed after it; for example, path [A, B, C] gives a count of
        // 3 and reloads B at index 1.
        final int allCount = departAdapter.getItemCount();
        Debugger.d("OaSelectContactActivity", "onBackPressed allCount:" + allCount);
        if (allCount == 1) {
            //最外层目录
            finish();
        } else {
            DepartInfo info = departAdapter.getDepart(allCount - 2);
            if (info != null) {
                showDialog(1);
                departAdapter.removeDepartsAfter(allCount - 2);
                loadDepartments(info.getDptId());
                scrollToLatest();
                // Returning here keeps super.onBackPressed from also closing the screen.
                return;
            } else {
                finish();
            }
        }
        super.onBackPressed();
    }
}
