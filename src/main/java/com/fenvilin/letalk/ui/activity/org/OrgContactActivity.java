package com.fenvilin.letalk.ui.activity.org;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.chat.OaSignRepository;
import com.fenvilin.letalk.http.entity.oa.DepartInfo;
import com.fenvilin.letalk.http.entity.oa.OAUnSignInfo;
import com.fenvilin.letalk.http.entity.oa.OrgInfo;
import com.fenvilin.letalk.imservice.event.OaDepartmentEvent;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.activity.org.adapter.DepartAdapter;
import com.fenvilin.letalk.ui.activity.org.manager.OrgInfoManager;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.view.LeTalkEmptyView;

import de.greenrobot.event.EventBus;

/**
 * 组织通讯录: walks the organisation tree that the opener put in OrgInfoManager (the org root, or
 * a department with its parents). Each level lists its sub-departments and people (queried with
 * OaSignRepository); a department goes one level deeper, back goes one level up, a person opens
 * the contact page. The path so far is shown above the list.
 */
public class OrgContactActivity extends BaseActivity implements DepartAdapter.ItemActionListener {
    private TextView pathText;
    private RecyclerView listView;
    private LeTalkEmptyView emptyView;
    private DepartAdapter adapter;
    private long orgId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_org_contact;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
        pathText = (TextView) findViewById(R.id.tv_org_path);
        listView = (RecyclerView) findViewById(R.id.org_dpt_list);
        emptyView = (LeTalkEmptyView) findViewById(R.id.empty_view);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DepartAdapter(this, 0, false);
        adapter.setListener(this);
        listView.setAdapter(adapter);

        OrgInfo orgInfo = OaSignRepository.getInstance().getCacheOrgInfo(IMLoginManager.getInstance().getPeerId());
        orgId = getIntent().getLongExtra("orgId", orgInfo != null ? orgInfo.getOrgId() : 0);
        // Openers that do not set a tree (group member pickers) start at the organisation root.
        if (OrgInfoManager.getInstance().getCurrentDepart() == null && orgInfo != null) {
            DepartInfo root = new DepartInfo();
            root.setName(orgInfo.getOrgName());
            root.setDptId(orgInfo.getOrgId());
            root.setOrgId(orgInfo.getOrgId());
            OrgInfoManager.getInstance().initOrgTree(root);
        }
        EventBus.getDefault().register(this);
        loadCurrentDepart();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (OrgInfoManager.getInstance().leaveDepart()) {
            loadCurrentDepart();
        } else {
            super.onBackPressed();
        }
    }

    private void loadCurrentDepart() {
        DepartInfo current = OrgInfoManager.getInstance().getCurrentDepart();
        if (current == null) {
            emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_data);
            return;
        }
        setToolbarTitle(current.getName(), false);
        showPath();
        if (!NetworkUtils.isNetworkAvailable(this)) {
            emptyView.showEmpty(R.drawable.ic_empty_content, R.string.network_unavailable);
            return;
        }
        emptyView.showLoading();
        // The root of an organisation carries the org id as its department id (see ContactAdapter3).
        OaSignRepository.getInstance().queryDptPeopleList(orgId, current.getDptId());
    }

    private void showPath() {
        StringBuilder path = new StringBuilder();
        for (DepartInfo depart : OrgInfoManager.getInstance().getSelectedDeparts()) {
            if (depart == null || TextUtils.isEmpty(depart.getName())) {
                continue;
            }
            if (path.length() > 0) {
                path.append(" > ");
            }
            path.append(depart.getName());
        }
        pathText.setText(path);
    }

    public void onEventMainThread(OaDepartmentEvent event) {
        switch (event.getStatus()) {
            case GET_OA_DPT_SUCCESS:
                emptyView.hide();
                adapter.setData(event.getPersons());
                if (adapter.getItemCount() == 0) {
                    emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_data);
                }
                break;
            case GET_OA_DPT_FAIL:
                emptyView.showEmpty(R.drawable.ic_empty_content, R.string.req_msg_failed);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDepartClick(int index) {
        DepartInfo depart = adapter.getDepartInfo(index);
        if (depart != null) {
            OrgInfoManager.getInstance().enterDepart(depart);
            loadCurrentDepart();
        }
    }

    @Override
    public void onUnSignClick(int index) {
        OAUnSignInfo person = adapter.getUnSignInfo(index);
        if (person != null && !TextUtils.isEmpty(person.getLekeUserId())) {
            ChatUiHelper.openContactInfo(this, Long.parseLong(person.getLekeUserId()), -1L);
        }
    }
}
