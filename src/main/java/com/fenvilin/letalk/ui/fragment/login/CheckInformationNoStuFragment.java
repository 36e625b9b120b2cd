package com.fenvilin.letalk.ui.fragment.login;

import android.app.Activity;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.chat.ApiRequests;
import com.fenvilin.letalk.http.entity.contact.InvitationCodeInfoNoStu;
import com.fenvilin.letalk.ui.activity.login.RegisterNoStuActivity;
import com.fenvilin.letalk.ui.activity.setting.ShowBranchActivity;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.libs.view.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 非学生注册: 确认邀请码的学校, 选择部门 (ShowBranchActivity) 和角色, 然后提交. 提交成功后注册页
 * 以 RESULT_OK 结束.
 */
public class CheckInformationNoStuFragment extends BaseFragment {

    private static final int REQUEST_BRANCH = 1;

    private RegisterNoStuActivity registerActivity;
    private TextView branchText;
    private TextView roleText;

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
    }

    private void chooseRole() {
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
            registerActivity.organizationCode = String.valueOf(data.getIntExtra("id", 0));
            branchText.setText(registerActivity.organizationName);
        }
    }

    private void submit() {
        if (TextUtils.isEmpty(registerActivity.organizationCode)) {
            ToastUtils.makeText(getActivity(), getString(R.string.register_choose_department), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(roleText.getText())) {
            ToastUtils.makeText(getActivity(), getString(R.string.register_choose_role), Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("invitationCode", registerActivity.invitationCode);
        params.put("roleId", Integer.toString(registerActivity.roleChoices.get(registerActivity.selectedRole).roleId));
        params.put("departmentId", registerActivity.organizationCode);
        params.put("departmentName", registerActivity.organizationName);
        ApiRequests.submitInfo(params, new MutableLiveData<Pair<Boolean, String>>())
                .observe(this, new Observer<Pair<Boolean, String>>() {
                    @Override
                    public void onChanged(@Nullable Pair<Boolean, String> result) {
                        if (result == null || !isActivityAlive()) {
                            return;
                        }
                        if (Boolean.TRUE.equals(result.first)) {
                            registerActivity.setResult(Activity.RESULT_OK);
                            registerActivity.finish();
                        } else {
                            ToastUtils.makeText(getActivity(), result.second, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
