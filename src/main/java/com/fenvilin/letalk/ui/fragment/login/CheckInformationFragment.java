/*
 * Shows the school and class the student's invitation code resolved to, read from the host
 * RegisterStudentActivity, and on confirmation swaps in the registration form.
 */
package com.fenvilin.letalk.ui.fragment.login;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.login.RegisterStudentActivity;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.fragment.setting.RegisterStuFragment;

/**
 * 学生注册: 确认邀请码对应的学校和班级, 确认后进入注册表单.
 */
public class CheckInformationFragment extends BaseFragment {

    /**
     * Set in onAttach only when the host is RegisterStudentActivity; onViewCreated reads
     * schoolName and className from it, so the host must hold them before this view is created.
     */
    private RegisterStudentActivity registerActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RegisterStudentActivity) {
            registerActivity = (RegisterStudentActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_checkinfo_stu, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // BaseFragment.setTitle puts this into the host's toolbar_title view, or makes it the
        // activity title when there is no such view.
        setTitle(getString(R.string.register_check_information));
        ((TextView) view.findViewById(R.id.tv_school)).setText(registerActivity.schoolName);
        ((TextView) view.findViewById(R.id.tv_branch)).setText(registerActivity.className);
        view.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the contents of fragment_container and adds the step to the back stack,
                // so Back returns here to the confirmation.
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, new RegisterStuFragment())
                        .addToBackStack(null)
                        .commit();
            }
        });
    }
}
