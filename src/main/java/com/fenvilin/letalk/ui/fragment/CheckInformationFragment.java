/*
 * Shows, for confirmation, the class name and class code stored on the RegisterStudentActivity
 * host during student registration. Confirming replaces the container with a RegisterStuFragment
 * and adds it to the back stack. The agreement line gets a colored range and opens a page through
 * SchemeHandler, and the service line opens a dialog that places a call through CallHelper.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.scheme.SchemeHandler;
import com.fenvilin.letalk.ui.activity.RegisterStudentActivity;
import com.fenvilin.letalk.ui.helper.CallHelper;
import com.fenvilin.libs.view.EffectDialog;
import com.fenvilin.libs.view.effect.EffectType;

/**
 * 学生端注册的确认信息界面
 */
public class CheckInformationFragment extends BaseFragment {

    /**
     * Set only when the host is a RegisterStudentActivity; initViews reads its className and
     * classCode without a null check, so that host is required.
     */
    private RegisterStudentActivity registerActivity;
    private TextView schoolText,branchText;
    /**
     * Built once in the constructor, so every confirm tap within one instance commits the same
     * RegisterStuFragment object.
     */
    private Fragment nextFragment ;

    private EffectDialog serviceDialog;

    private Button confirmButton;

    public CheckInformationFragment(){
        nextFragment = new RegisterStuFragment();
    }



    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checkinfo_stu,container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initAdditional();
    }

    /**
     * Empty hook, called after initViews.
     */
    private void initAdditional() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RegisterStudentActivity) {
            registerActivity = (RegisterStudentActivity) context;
        }
    }

    private void initViews(View view) {
        setTitle("信息确认");
        schoolText = (TextView) view.findViewById(R.id.tv_school);
        branchText = (TextView) view.findViewById(R.id.tv_branch);
        // The school field shows className and the branch field shows classCode.
        schoolText.setText(registerActivity.className);
        branchText.setText(registerActivity.classCode);
        confirmButton = (Button) view.findViewById(R.id.btn_yes);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextFragment();
            }
        });

        TextView agreementText = (TextView) view.findViewById(R.id.tv_protocol);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(agreementText.getText().toString());
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.btn_press_color));

        // Characters 6 up to 20 (end exclusive) are colored; setSpan throws
        // IndexOutOfBoundsException if the layout text is shorter than 20 characters.
        spannableStringBuilder.setSpan(foregroundColorSpan , 6 , 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(spannableStringBuilder);
        // The listener is on the whole text view, so a tap anywhere on it opens the page, not only
        // on the colored range.
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //展示协议界面

                SchemeHandler intent = new SchemeHandler("lthtml://app.example?data={\"url\":\"http://static.example/pages/mobile/accept/index.html\"}");
                intent.handle(getActivity());
            }
        });

        TextView callServiceText = (TextView) view.findViewById(R.id.tv_callservice);
        callServiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showServiceDialog();
            }
        });

        // Created once per view; showServiceDialog reconfigures this same instance on each tap.
        serviceDialog = new EffectDialog(getActivity(),R.style.LeTalk_Dialog);

    }

    /**
     * 展示拨打服务电话对话框
     */
    private void showServiceDialog() {

        EffectDialog dialog = serviceDialog.withTitle(getResources().getString(R.string.letalk_lx_kefu))
                .withTitleColor(R.color.color_ff333333)
                .withDividerColor("#11000000")
                .withMessageRes(R.string.letalk_call_service_message)
                .withMessageColor(R.color.color_ff5a5a5a)
                .withDialogColor("#FFFFFF")
                .isCancelableOnTouchOutside(true)
                .withDuration(300)
                .withEffect(EffectType.Fadein)
                .withButton1Text(getString(R.string.tt_cancel))
                .withButton2Text(getString(R.string.tt_ok))
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        serviceDialog.dismiss();
                    }
                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap can arrive after detach; getContext needs an attached fragment to
                        // place the call.
                        if (isAdded()) {
                            CallHelper.callService(getContext());
                            serviceDialog.dismiss();
                        }
                    }
                });
        // The dialog is shown only while the fragment is attached to its activity.
        if (isAdded()) {
            dialog.show();
        }
    }

    private void showNextFragment(){
        // Because the transaction is added to the back stack, pressing back from
        // RegisterStuFragment returns to this confirmation screen.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container,nextFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

}
