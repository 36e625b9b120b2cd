/*
 * Collects the remaining fields of a non-student registration and hands them on to the SMS-code
 * page. The department comes back from ShowBranchActivity through onActivityResult and the role
 * from a dialog over the host's roleChoices; both are stored on the host RegisterNoStuActivity,
 * which holds the shared registration state. submit checks that a department and a role are
 * chosen, then passes the phone, the image code and its session id to BaseInfoNoStuViewModel. The
 * view model's result status leads either to a toast or to openVerification, and its bitmap result
 * supplies the image code and sId.
 */
package com.fenvilin.letalk.ui.fragment.login;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.contact.InvitationCodeInfoNoStu;
import com.fenvilin.letalk.ui.activity.login.RegisterNoStuActivity;
import com.fenvilin.letalk.ui.activity.login.VerificationActivity;
import com.fenvilin.letalk.ui.activity.setting.ShowBranchActivity;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.viewmodel.BaseInfoNoStuViewModel;
import com.fenvilin.libs.view.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 非学生注册: 确认邀请码的学校, 选择部门 (ShowBranchActivity) 和角色, 填写姓名, 密码, 手机号和图片
 * 验证码后提交; 短信验证码发出后由 VerificationActivity 完成注册.
 */
public class CheckInformationNoStuFragment extends BaseFragment {

    /**
     * Request code for ShowBranchActivity, matched in onActivityResult.
     */
    private static final int REQUEST_BRANCH = 1;

    /**
     * Set only when attached to RegisterNoStuActivity; every step of this page reads from or
     * writes to its fields.
     */
    private RegisterNoStuActivity registerActivity;
    private TextView branchText;
    private TextView roleText;
    private EditText nameEdit;
    private EditText passwordEdit;
    private EditText phoneEdit;
    private EditText captchaEdit;
    private ImageView captchaImage;
    private BaseInfoNoStuViewModel viewModel;
    /** The session id of the image code shown. */
    private String sId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RegisterNoStuActivity) {
            registerActivity = (RegisterNoStuActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_checkinfo_nostu, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.register_check_information));
        ((TextView) view.findViewById(R.id.tv_school)).setText(registerActivity.userName);
        branchText = (TextView) view.findViewById(R.id.tv_get_branch);
        roleText = (TextView) view.findViewById(R.id.tv_get_role);
        branchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShowBranchActivity.class);
                // The host's invitation code infos are wrapped in a new ArrayList because
                // putParcelableArrayListExtra accepts only an ArrayList.
                intent.putParcelableArrayListExtra("codeInfo", new ArrayList<InvitationCodeInfoNoStu>(registerActivity.invitationCodeInfos));
                intent.putExtra("branch", 1);
                startActivityForResult(intent, REQUEST_BRANCH);
            }
        });
        roleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseRole();
            }
        });
        view.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        nameEdit = (EditText) view.findViewById(R.id.Et_name);
        passwordEdit = (EditText) view.findViewById(R.id.Et_password);
        phoneEdit = (EditText) view.findViewById(R.id.Et_phone);
        captchaEdit = (EditText) view.findViewById(R.id.Et_validate);
        captchaImage = (ImageView) view.findViewById(R.id.Iv_code);
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.getBitmapResult();
            }
        });
        // The view model is scoped to this fragment, and both observers use the fragment as
        // lifecycle owner, so updates are delivered only while it is started.
        viewModel = ViewModelProviders.of(this).get(BaseInfoNoStuViewModel.class);
        viewModel.getBitmapResult().observe(this, new Observer<Pair<String, Bitmap>>() {
            @Override
            public void onChanged(@Nullable Pair<String, Bitmap> captcha) {
                // A pair without a bitmap is ignored, which keeps the previous image and sId;
                // otherwise the session id is kept for submit and openVerification.
                if (captcha != null && captcha.second != null) {
                    sId = captcha.first;
                    captchaImage.setImageBitmap(captcha.second);
                }
            }
        });
        viewModel.getResultStatus().observe(this, new Observer<Pair<Boolean, String>>() {
            @Override
            public void onChanged(@Nullable Pair<Boolean, String> result) {
                // Results that arrive once the host is finishing or destroyed are dropped.
                if (result == null || !isActivityAlive()) {
                    return;
                }
                // Boolean.TRUE.equals treats a null flag as a failure, and the pair's second value
                // is then shown as the toast text.
                if (Boolean.TRUE.equals(result.first)) {
                    openVerification();
                } else {
                    ToastUtils.makeText(getActivity(), result.second, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void chooseRole() {
        // With no role choices the tap does nothing, so roleText stays empty and submit refuses to
        // go on.
        if (registerActivity.roleChoices == null || registerActivity.roleChoices.isEmpty()) {
            return;
        }
        String[] names = new String[registerActivity.roleChoices.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = registerActivity.roleChoices.get(i).roleName;
        }
        new AlertDialog.Builder(getActivity())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen index is stored on the host; openVerification later uses it
                        // to look up the roleId in roleChoices.
                        registerActivity.selectedRole = which;
                        roleText.setText(registerActivity.roleChoices.get(which).roleName);
                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BRANCH && resultCode == Activity.RESULT_OK && data != null) {
            registerActivity.organizationName = data.getStringExtra("NAME");
            // The department id arrives as an int extra and is kept as a string, which
            // openVerification parses back; a missing extra gives "0".
            registerActivity.organizationCode = String.valueOf(data.getIntExtra("id", 0));
            branchText.setText(registerActivity.organizationName);
        }
    }

    private void submit() {
        // An empty organizationCode means no department has come back from the picker yet.
        if (TextUtils.isEmpty(registerActivity.organizationCode)) {
            ToastUtils.makeText(getActivity(), getString(R.string.register_choose_department), Toast.LENGTH_SHORT).show();
            return;
        }
        // The role counts as chosen by the text shown, which only the role dialog sets on this
        // page.
        if (TextUtils.isEmpty(roleText.getText())) {
            ToastUtils.makeText(getActivity(), getString(R.string.register_choose_role), Toast.LENGTH_SHORT).show();
            return;
        }
        // the image code is checked and the SMS code sent to the phone
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phoneEdit.getText().toString().trim());
        params.put("imgCode", captchaEdit.getText().toString().trim());
        params.put("sId", sId);
        // Name and password are neither checked nor sent here; they travel on to the SMS-code page
        // in openVerification.
        viewModel.loadInfo(params);
    }

    /** The SMS code's page, which registers with the invitation code, the department and the role. */
    private void openVerification() {
        Intent intent = new Intent(getActivity(), VerificationActivity.class);
        intent.putExtra("KEY", 2);
        intent.putExtra("invitationCode", registerActivity.invitationCode);
        intent.putExtra("NAME", nameEdit.getText().toString().trim());
        intent.putExtra("EXTRA_PSD", passwordEdit.getText().toString().trim());
        intent.putExtra("PHONE_NUM", phoneEdit.getText().toString().trim());
        intent.putExtra("departmentName", registerActivity.organizationName);
        // organizationCode was stored with String.valueOf of an int, so parsing it here gives back
        // the picker's id.
        intent.putExtra("departmentId", Integer.parseInt(registerActivity.organizationCode));
        // selectedRole must be a valid index into roleChoices; the role check in submit depends on
        // the dialog having set both the index and the text.
        intent.putExtra("ROLE", registerActivity.roleChoices.get(registerActivity.selectedRole).roleId);
        intent.putExtra("EXTRA_CODE", captchaEdit.getText().toString().trim());
        intent.putExtra("EXTRA_SID", sId);
        startActivity(intent);
    }
}
