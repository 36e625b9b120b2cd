/*
 * Lets the logged-in user pick one of their role and school pairs and switch to it. initData
 * fetches the IM service, finishing without it, and builds the views. With a network, loadRoles
 * sends a request tagged 16388, and onRoleResult parses its list into roleChoices and binds the
 * RoleAdapter. Clicking a row that differs from the current role or school opens a confirm dialog.
 * Confirming sends a request tagged 16390; on success the new role and school are saved, an event
 * is posted and the activity finishes. onRoleError also splits on the tag code, into load failures
 * and switch failures.
 */
package com.fenvilin.letalk.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.databinding.ActivityBinding;
import com.fenvilin.letalk.datebase.config.ConfigManager;
import com.fenvilin.letalk.datebase.entity.SchoolInfo;
import com.fenvilin.letalk.datebase.entity.UserRoleEntity;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.HttpResponse;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.entity.RoleChoice;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.event.UserRoleChangeEvent;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.utils.EventTracker;
import com.fenvilin.letalk.utils.ImageLoaderUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.dialog.AnimationType;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity, select role.
 */
public class RoleSelectActivity extends BaseDataBindingActivity<ActivityBinding>
        implements AdapterView.OnItemClickListener, ApiClient.HttpCallback {

    /**
     * Looked up only when the role list response arrives, so it is null before then.
     */
    private ListView roleListView;

    /**
     * Assigned in the role list branch of onRoleResult, so showProgress and hideProgress depend on
     * the list having loaded first; switching is only reachable from a list row, which keeps that
     * order.
     */
    private FrameLayout progressLayout;

    private RoleAdapter roleAdapter;

    /**
     * Non-null once initData returns normally; a null service finishes the activity before any
     * view setup.
     */
    private IMService imService;

    /**
     * Rebuilt on every confirm; the button listeners dismiss whichever dialog is current.
     */
    private DialogBuilder switchDialog;

    private RelativeLayout noNetworkLayout;

    private TextView tipView;

    private FrameLayout loadingLayout;

    /**
     * The same list object is given to the adapter, so clearing and refilling it changes what the
     * adapter shows.
     */
    private List<RoleChoice> roleChoices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        imService = IMServiceManager.getInstance().getImService();
        if (imService == null) {
            finish();
            return;
        }

        initViews();
    }

    @Override
    protected void afterInit(Bundle savedInstanceState) {
        // isDestroyed needs API 17, so on older versions only isFinishing is checked.
        if (this.isFinishing() || (Build.VERSION.SDK_INT >= 17 && this.isDestroyed())) {
            finish();
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_role_select;
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    private void showLoadingImage() {
        ImageView view = (ImageView) findViewById(R.id.load_img);
        ImageLoaderUtils.loadImage(this, view);
    }

    private void initViews() {
        initToolbar();
        setActionBarTitle(getString(R.string.role_select), false);

        noNetworkLayout = (RelativeLayout) findViewById(R.id.rl_no_netWork);
        tipView = (TextView) findViewById(R.id.tv_tip);
        loadingLayout = (FrameLayout) findViewById(R.id.load_img_layout);
        showLoadingImage();
        // Without a network no request is sent; only the no-network layout is shown.
        if (NetworkUtils.isNetworkAvailable(this)) {
            noNetworkLayout.setVisibility(View.GONE);
            loadRoles();
        } else {
            noNetworkLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home calls the base back behaviour directly rather than any override.
                super.onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Click positions match list indexes because the adapter reads this same list.
        final RoleChoice choice = roleChoices.get(position);
        if (choice != null) {
            long currentRole = imService.getLoginUser().getRoleId();
            SchoolInfo schoolInfo = imService.getLoginUser().getDatabase().getCurrentSchool();
            // A missing current school counts as 0. For current role 3 with no school, choice 3/0
            // opens nothing, but choice 3/7 opens the dialog.
            long currentSchool = schoolInfo == null ? 0 : schoolInfo.schoolId;
            if (currentRole != choice.roleId || choice.schoolId != currentSchool) {
                showSwitchDialog(choice);
            }
        }
    }

    /**
     * show a dialog, whether switching between roles.
     */
    private void showSwitchDialog(final RoleChoice choice) {
        switchDialog = new DialogBuilder(this, R.style.LeTalk_Dialog);
        switchDialog.setTitle(R.string.role_switch).setTitleColor(R.color.color_ff333333)
                .setBackgroundColor("#11000000")
                .setMessage(getString(R.string.role_switched_by_me, choice.roleName))
                .setMessageColor(R.color.color_ff5a5a5a).setButtonColor("#FFFFFF")
                .setCanceledOnTouchOutside(true).setDuration(300)
                .setAnimationType(AnimationType.Fadein).setLeftButton(getString(R.string
                .tt_cancel)).setRightButton(getString(R.string.tt_ok))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchDialog.dismiss();
                    }
                }).setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchRole(choice);
                switchDialog.dismiss();
            }
        }).show();
    }

    private void switchRole(final RoleChoice choice) {
        // Negative role ids are ignored without feedback.
        if (choice.roleId >= 0) {
            String serverUrl = ConfigManager.getInstance().getValue(ConfigManager.ConfigKey.WEB_URL);
            String registerToken = imService.getLoginUser().getToken();

            // Without a configured web URL or a user token the activity finishes without sending a
            // request.
            if (TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(registerToken)) {
                finish();
            } else {
                showProgress();

                long userId = imService.getLoginUser().getUserId();

                // request params.
                Map<String, Object> params = new HashMap<>();
                params.put("userId", userId);
                params.put("roleId", choice.roleId);
                params.put("schoolId", choice.schoolId);

                // The choice rides on the tag, so onRoleResult knows which pair was confirmed.
                ApiClient.RequestTag tag = new ApiClient.RequestTag(16390L, null);
                tag.data = choice;
                try {
                    String body = JsonUtils.toJson(params);
                    ApiClient.getInstance().request(serverUrl, registerToken, "tutor",
                            "updateMChangeRole", body, tag, this);
                } catch (UnsupportedEncodingException e) {
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * List adapter for the role choices; it marks as selected the row whose role and school both
     * equal the login user's.
     */
    public class RoleAdapter extends BaseAdapter {

        private List<RoleChoice> roles;

        public void setRoles(List<RoleChoice> roles) {
            this.roles = roles;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Null until setRoles is called, which gives zero rows.
            return roles == null ? 0 : roles.size();
        }

        @Override
        public Object getItem(int position) {
            return roles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(RoleSelectActivity.this);
                convertView = inflater.inflate(R.layout.tt_item_role_select, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tvRoleName = (TextView) convertView.findViewById(R.id.tv_role_name);
                viewHolder.ivArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
                viewHolder.dividerView = convertView.findViewById(R.id.view_divider);
                viewHolder.tvSchool = (TextView) convertView.findViewById(R.id.tv_school);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            RoleChoice choice = roles.get(position);
            long currentRole = 0;
            long currentSchool = 0;
            // Role and school default to 0 when the user or database is missing, so only a choice
            // of 0/0 would then be selected.
            if (imService.getLoginUser() != null) {
                currentRole = imService.getLoginUser().getRoleId();
            }
            SchoolInfo schoolInfo = null;
            if (imService.getLoginUser() != null && imService.getLoginUser().getDatabase() != null) {
                schoolInfo = imService.getLoginUser().getDatabase().getCurrentSchool();
                if (null != schoolInfo) {
                    currentSchool = schoolInfo.schoolId;
                }
            }

            if (choice.roleId == currentRole && choice.schoolId == currentSchool) {
                viewHolder.tvRoleName.setSelected(true);
            } else {
                viewHolder.tvRoleName.setSelected(false);
            }
            viewHolder.tvRoleName.setText(choice.roleName);
            viewHolder.tvSchool.setText(choice.schoolName);
            viewHolder.ivArrow.setVisibility(View.GONE);
            // The first row hides its divider; every later row shows one.
            if (position == 0) {
                viewHolder.dividerView.setVisibility(View.GONE);
            } else {
                viewHolder.dividerView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        public class ViewHolder {
            TextView tvRoleName;

            ImageView ivArrow;

            View dividerView;

            TextView tvSchool;
        }
    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRoleResult(ApiClient.RequestTag tag, HttpResponse response) {
        // The loading image is hidden for every response, whatever its tag.
        hideLoading();
        // Switch succeeded: the role and school are stored before the change event is posted and
        // the activity finishes.
        if (16390L == tag.code) {
            hideProgress();
            EventTracker.track(getApplicationContext(), SystemClock.elapsedRealtime());
            imService.getLoginUser().setLastRoleChangeTime(SystemClock.elapsedRealtime());
            RoleChoice choice = (RoleChoice) tag.data;
            imService.getLoginUser().setRoleId(choice.roleId);
            UserRoleEntity userRole = new UserRoleEntity();
            userRole.roleId = choice.roleId;
            userRole.roleName = choice.roleName;
            // update role in db.
            imService.getLoginUser().getDatabase().saveUserRole(userRole);
            SchoolInfo mSchoolInfo = new SchoolInfo();
            mSchoolInfo.schoolId = choice.schoolId;
            mSchoolInfo.schoolName = choice.schoolName;
            mSchoolInfo.userId = imService.getLoginUser().getUserId();
            imService.getLoginUser().getDatabase().saveSchool(mSchoolInfo);

            // Posted only after the role and school saves have been called.
            EventBus.getDefault().post(UserRoleChangeEvent.USER_ROLE_CHANGE);

            ToastUtils.makeText(this, getString(R.string.role_modify_success), 0).show();
            finish();
        } else if (16388L == tag.code) {
            com.google.a.o reslutObject = response.data;
            com.google.a.i_2 nowRoleSchoolList;
            // Cleared before parsing, so a repeated load replaces the old rows instead of adding
            // to them.
            roleChoices.clear();
            if (reslutObject.a("nowRoleSchoolList") && reslutObject
                    .b("nowRoleSchoolList").i()) {
                nowRoleSchoolList = reslutObject.c("nowRoleSchoolList");

                for (int i = 0; i < nowRoleSchoolList.a(); i++) {
                    com.google.a.o nowRole = nowRoleSchoolList.a(i).m();
                    RoleChoice choice = new RoleChoice();
                    choice.roleId = nowRole.b("roleId").g();
                    choice.roleName = nowRole.b("roleName").c();
                    if (nowRole.a("schoolId")) {
                        // A schoolId whose text form is "null" is stored as 0; a missing schoolId
                        // leaves the RoleChoice default.
                        if ("null".equals(nowRole.b("schoolId").toString())) {
                            choice.schoolId = 0;
                        } else {
                            choice.schoolId = nowRole.b("schoolId").g();
                        }
                    }
                    if (nowRole.a("schoolName")) {
                        // A schoolName of "null" is shown as the no-school string resource.
                        if ("null".equals(nowRole.b("schoolName").toString())) {
                            choice.schoolName = getString(R.string.teacher_module_center_of_learn_no_school);
                        } else {
                            choice.schoolName = nowRole.b("schoolName").c();
                        }
                    }
                    roleChoices.add(choice);
                }
            }

            //初始化ListView
            roleListView = (ListView) findViewById(android.R.id.list);
            // The list and progress views are first assigned here, once a role list response
            // exists.
            progressLayout = (FrameLayout) findViewById(R.id.fl_progress);
            roleListView.setVisibility(View.VISIBLE);

            roleAdapter = new RoleAdapter();
            roleListView.setAdapter(roleAdapter);
            roleListView.setOnItemClickListener(this);
            roleAdapter.setRoles(roleChoices);
            // The tip is shown only when there are at least two choices to switch between.
            if (roleChoices.size() > 1) {
                tipView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRoleError(ApiClient.RequestTag tag, String errorMSG) {
        hideLoading();
        // Role list failure: an empty message is treated as a network problem and shows the
        // no-network layout.
        if (16388L == tag.code) {
            tipView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(errorMSG)) {
                noNetworkLayout.setVisibility(View.VISIBLE);
                ToastUtils.makeText(this, getString(R.string.network_check), 0).show();
            } else {
                ToastUtils.makeText(this, errorMSG, 0).show();
            }
        } else {
            // Any other tag is treated as a failed switch, so the progress overlay is hidden.
            hideProgress();
            ToastUtils.makeText(this, getString(R.string.role_modify_fail), 0).show();
        }
    }

    public void loadRoles() {
        // The loading view is shown only when no rows are displayed yet; a reload keeps the
        // current rows visible.
        if (roleAdapter == null || roleAdapter.getCount() <= 0) {
            showLoading();
        }
        Map<String, Object> params = new HashMap<>();
        long userId = imService.getLoginUser().getUserId();

        params.put("userId", userId);
        ApiClient.RequestTag tag = new ApiClient.RequestTag(16388L, null);
        try {
            String body = JsonUtils.toJson(params);
            // Unlike switchRole, this request uses a fixed endpoint and credential rather than the
            // configured URL and the user's token.
            ApiClient.getInstance().request("https://api.app.example/api/w/invoke.htm",
                    "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy",
                    "user", "nowRoleSchools_and_expectRoles", body, tag, this);
        } catch (UnsupportedEncodingException e) {
        }
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }
}
