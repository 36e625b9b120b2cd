/*
 * Lets the user pick a new department and role for an invitation code, then submits them. Saved
 * state and the launching intent supply the code lists, school name and invitation code. The
 * branch row opens ShowBranchActivity for a result, and the role row opens a wheel dialog whose
 * scroll callbacks write the chosen role. Each change of branch or role runs updateSubmitState,
 * which sets submitEnabled. A tap on the button sends one request, and the result or error
 * callback then either closes the screen or allows another try.
 */
package com.fenvilin.letalk.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import android.databinding.ViewDataBinding;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.entity.contact.InvitationCodeInfoNoStu;
import com.fenvilin.letalk.http.entity.contact.RoleChoice;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.activity.setting.ShowBranchActivity;
import com.fenvilin.letalk.ui.helper.CodeWheelDialog;
import com.fenvilin.letalk.ui.widget.CodeWheelView;
import com.fenvilin.letalk.ui.widget.TagCloudView;
import com.fenvilin.libs.view.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for changing the department and role tied to an invitation code. It submits through
 * HttpManager2 and reports a boolean "modify" extra back to the caller.
 */
public class ModifyNoStuInfoActivity extends BaseDataBindingActivity<ViewDataBinding>
        implements HttpManager2.ResultCallback, CodeWheelView.WheelScrollListener {
    /**
     * Department choices passed unchanged to ShowBranchActivity. It must be an ArrayList, because
     * it is cast for putParcelableArrayListExtra and for onSaveInstanceState.
     */
    private List<InvitationCodeInfoNoStu> codeInfoList = new ArrayList<>();
    /**
     * 角色选择数据
     */
    private List<RoleChoice> roleInfoList = new ArrayList<>();
    private TextView tvSchoolInfo;
    private LinearLayout llBranch;
    public TextView tvGetBranch, tvGetRole;
    private InputMethodManager inputMethodManager;
    private LinearLayout llRole;
    private Button btnYes;
    /**
     * 提交按钮是否可提交
     */
    private Boolean submitEnabled = false;
    /**
     * School name shown read-only at the top and also passed to ShowBranchActivity.
     */
    private String codeSchool;
    /**
     * Sent unchanged with each submit; nothing on this screen edits it.
     */
    private String invitationCode;
    /**
     * 科室id
     */
    private int departmentId;
    private IMService imService;
    /**
     * Peer id of the logged-in user from IMService, sent as userId. It stays 0 when the service is
     * missing, but the activity is already finishing in that case.
     */
    private long userId;
    /**
     * Role names in the same order as roleInfoList, so roleNames[i] belongs to
     * roleInfoList.get(i). It stays null when no roles were passed in.
     */
    private String[] roleNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDataLoaded(Bundle extras) {
        // Saved-state values are read first and the intent's extras after, so when both carry a
        // key the intent value wins.
        if (extras != null && extras.containsKey("codeInfo"))
            codeInfoList = extras.getParcelableArrayList("codeInfo");
        if (extras != null && extras.containsKey("roleInfo"))
            roleInfoList = extras.getParcelableArrayList("roleInfo");
        if (extras != null && extras.containsKey("codeSchool"))
            codeSchool = extras.getString("codeSchool");
        if (extras != null && extras.containsKey("invitationCode"))
            invitationCode = extras.getString("invitationCode");
        Intent getIntent = getIntent();
        if (getIntent != null && getIntent.hasExtra("codeInfo"))
            codeInfoList = getIntent().getParcelableArrayListExtra("codeInfo");
        if (getIntent != null && getIntent.hasExtra("roleInfo"))
            roleInfoList = getIntent().getParcelableArrayListExtra("roleInfo");
        if (getIntent != null && getIntent.hasExtra("codeSchool"))
            codeSchool = getIntent().getStringExtra("codeSchool");
        if (getIntent != null && getIntent.hasExtra("invitationCode"))
            invitationCode = getIntent().getStringExtra("invitationCode");
        // Views are built before the service check, so they exist even when the activity finishes
        // at once because no IMService is available.
        initToolbar();
        initModifyViews();
        imService = IMProxy.getInstance().getIMService();
        if (imService == null) {
            finish();
        } else {
            userId = imService.getUserInfoManager().getPeerId();
        }
    }

    @Override
    protected void onDataError(Bundle savedInstanceState) {
        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices check isFinishing
        // alone. Finish is skipped when the activity is already going away.
        if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed()))
            this.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_no_stu_info;
    }

    private void initToolbar() {
        setupToolbar();
        setToolbarTitle(getString(R.string.modify), false);
    }

    private void initModifyViews() {
        tvSchoolInfo = (TextView) findViewById(R.id.tv_school_info);
        llBranch = (LinearLayout) findViewById(R.id.ll_branch);
        btnYes = (Button) findViewById(R.id.btn_yes);
        tvGetBranch = (TextView) findViewById(R.id.tv_get_branch);
        tvGetRole = (TextView) findViewById(R.id.tv_get_role);
        llRole = (LinearLayout) findViewById(R.id.ll_role);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        tvSchoolInfo.setText(codeSchool);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden on every tap, even while submission is blocked.
                inputMethodManager.hideSoftInputFromWindow(btnYes.getWindowToken(), 0);
                if (submitEnabled) {
                    submitInvitationCode();
                    // Cleared right after sending so extra taps do not send a second request.
                    // onResult and onResultError set it back to true.
                    submitEnabled = false;
                }
            }
        });
        llBranch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1003 must match the check in onActivityResult, which reads the
                // chosen department's name and id back.
                Intent getBranchIntent = new Intent(ModifyNoStuInfoActivity.this, ShowBranchActivity.class);
                getBranchIntent.putExtra("branch", 2);
                getBranchIntent.putParcelableArrayListExtra("codeInfo", (ArrayList<InvitationCodeInfoNoStu>) codeInfoList);
                getBranchIntent.putExtra("codeSchool", codeSchool);
                startActivityForResult(getBranchIntent, 1003);
            }
        });
        //加载角色信息
        if (roleInfoList != null && !roleInfoList.isEmpty()) {
            roleNames = new String[roleInfoList.size()];
            for (int i = 0; i < roleInfoList.size(); i++) {
                roleNames[i] = roleInfoList.get(i).name;
            }
        }
        //角色查找源
        List<TagCloudView.Tag> roleSource = new ArrayList<>();
        if (roleNames != null) {
            for (String role : roleNames) {
                TagCloudView.Tag tagCloudItem = new TagCloudView.Tag();
                tagCloudItem.text = role;
                roleSource.add(tagCloudItem);
            }
        }
        // The tag source is stored on the row itself and read back from the clicked view. With no
        // roles it is an empty list, and that empty list is still handed to the dialog.
        llRole.setTag(roleSource);
        llRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive while the activity is finishing or destroyed are ignored, so
                // no dialog is started for an activity that is going away.
                if (isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())
                    return;
                if (v.getTag() != null && v.getTag() instanceof List<?>) {
                    List<TagCloudView.Tag> source = (List<TagCloudView.Tag>) v.getTag();
                    // The window is dimmed to 60% while the wheel is open; each wheel callback
                    // below sets alpha back to 1.
                    setWindowAlpha(0.6f);
                    CodeWheelDialog.showCodeDialog(tvGetRole, ModifyNoStuInfoActivity.this, ModifyNoStuInfoActivity.this, true, llRole, source, R.string.common_select_role);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // Home goes through onBackPressed, so the caller still receives the modify=false result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * 提交邀请码申请
     */
    private void submitInvitationCode() {
        Map<String, Object> params = new HashMap<>();
        params.put("invitationCode", invitationCode);
        // The role id is looked up in roleInfoList by the displayed role name.
        params.put("roleId", Integer.toString(getRoleId(tvGetRole.getText().toString())));
        // Department id comes from the last ShowBranchActivity result and is 0 until one arrives.
        // Submission stays blocked until a branch name is set.
        params.put("departmentId", departmentId);
        params.put("departmentName", tvGetBranch.getText().toString());
        params.put("userId", userId);
        // Task id 16386 is what onResult checks, so both must change together.
        HttpManager2.KeyedItem tag = new HttpManager2.KeyedItem(16386L, null);
        try {
            // Results come back through onResult or onResultError on this activity, carrying the
            // tag built above.
            HttpManager2.getInstance().requestParsed("https://api.service.example/api/w/invoke.htm",
                    "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy",
                    "tutor",
                    "user_apply_invitationCode",
                    JsonUtils.toJson(params), tag, this);
        } catch (UnsupportedEncodingException e) {
            //ignore
        }
    }

    /**
     * Linear search by exact name. The first matching entry wins when names repeat, and 0 is
     * returned when nothing matches. Example: with entries "A" (roleId 7) and "B" (roleId 9), "B"
     * gives 9 and an empty text gives 0.
     */
    private int getRoleId(String roleName) {
        for (RoleChoice roleChoice : roleInfoList) {
            if (roleName.equals(roleChoice.name))
                return roleChoice.roleId;
        }
        return 0;
    }

    @Override
    public void onItemScrolled(TagCloudView.Tag tagCloudItem) {
        // A settled selection fills the role text, rechecks both fields and removes the dimming.
        tvGetRole.setText(tagCloudItem.text);
        updateSubmitState();
        setWindowAlpha(1);
    }

    @Override
    public void onScrollStart() {
        // Clearing the role as soon as the wheel moves disables submission until onItemScrolled
        // supplies a new value.
        tvGetRole.setText("");
        updateSubmitState();
        setWindowAlpha(1);
    }

    @Override
    public void onScrollEnd() {
        // Only removes the dimming; the role text stays as the last callback set it.
        setWindowAlpha(1);
    }

    /**
     * 重新获取科室id时使用
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the branch request is handled. A cancelled or data-less result leaves the previous
        // department in place.
        if (requestCode == 1003) {
            if (resultCode == RESULT_OK && data != null) {
                tvGetBranch.setText(data.getStringExtra("NAME"));
                // A missing id extra yields 0.
                departmentId = data.getIntExtra("id", 0);
                updateSubmitState();
            }
        }
    }

    /**
     * 更新提交按钮状态
     */
    private void updateSubmitState() {
        // Both texts must be non-empty after trimming, so whitespace alone counts as empty; for
        // example, " " in either field disables the button. The trimmed checks already imply the
        // untrimmed isEmpty checks.
        if (!TextUtils.isEmpty(tvGetBranch.getText().toString())
                && !TextUtils.isEmpty(tvGetBranch.getText().toString().trim())
                && !TextUtils.isEmpty(tvGetRole.getText().toString())
                && !TextUtils.isEmpty(tvGetRole.getText().toString().trim())) {
            btnYes.setEnabled(true);
            submitEnabled = true;
            // The enabled state uses bg_register_no and the disabled state uses bg_register_yes.
            // The disabled branch leaves the text colour unchanged.
            btnYes.setBackgroundResource(R.drawable.bg_register_no);
            btnYes.setTextColor(getResources().getColor(R.color.color_ffffffff));
        } else {
            submitEnabled = false;
            btnYes.setEnabled(false);
            btnYes.setBackgroundResource(R.drawable.bg_register_yes);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResult(HttpManager2.KeyedItem apiTag, ApiResponse response) {
        // Only the tag's key is compared. Any other key is ignored and leaves submitEnabled false.
        long task = apiTag.key;
        if (16386L == task) {
            submitEnabled = true;
            Intent result = new Intent();
            // The caller reads modify=true to learn that the change was accepted.
            result.putExtra("modify", true);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    @Override
    public void onResultError(HttpManager2.KeyedItem apiTag, String message) {
        // Re-enabling lets the user tap again after a failure without changing the selection.
        submitEnabled = true;
        if (message == null) {
            // A null message means there is no server text, so a generic network hint is shown
            // instead.
            ToastUtils.makeText(this, getString(R.string.network_check), Toast.LENGTH_SHORT).show();
        } else {
            ToastUtils.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // RESULT_OK is sent here too, so callers must check the modify extra, not the result code,
        // to tell a cancel from a success.
        intent.putExtra("modify", false);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read in onDataLoaded. Department, role text and userId are not saved
        // here.
        outState.putParcelableArrayList("codeInfo", (ArrayList<InvitationCodeInfoNoStu>) codeInfoList);
        outState.putParcelableArrayList("roleInfo", (ArrayList<RoleChoice>) roleInfoList);
        outState.putString("codeSchool", codeSchool);
        outState.putString("invitationCode", invitationCode);
    }

    protected void setWindowAlpha(float alpha) {
        // Alpha applies to the whole window: 0.6 dims it behind the role wheel and 1 restores it.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = alpha;
        getWindow().setAttributes(layoutParams);
    }
}
