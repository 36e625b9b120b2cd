/*
 * Registers a user by invitation code plus a four-character image captcha. Captcha images come
 * from the view model as a pair of session id and bitmap, and the id is kept for the registration
 * request. Text listeners enable the register button once both fields look complete. A successful
 * registration turns off auto-login and opens one of two registration activities chosen by
 * invitation type, and when that activity returns RESULT_OK for request 1001 this fragment
 * finishes its host activity. The same screen opens the user agreement through a deep link and
 * offers a customer-service dialog.
 */
package com.fenvilin.letalk.ui.fragment;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.link.DeepLinkOpener;
import com.fenvilin.letalk.http.entity.RegisterInvitationInfo;
import com.fenvilin.letalk.http.result.RegisterResult;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.ui.activity.RegisterNoStuActivity;
import com.fenvilin.letalk.ui.activity.RegisterStudentActivity;
import com.fenvilin.letalk.ui.helper.GroupNavigator;
import com.fenvilin.letalk.ui.viewmodel.InviteCodeResiterViewModel;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.dialog.AnimationType;

import java.util.HashMap;
import java.util.Map;

/**
 * UI：注册-邀请码注册
 */
public class RegisterInviteCodeFragment extends BaseFragment
        implements View.OnClickListener, ClearEditText.OnTextChangedListener {

    // 界面组件
    private ClearEditText invitationCodeEditText; // 邀请码
    private ClearEditText validateCodeEditText;   // 图形验证码

    private ImageView codeImg;
    private Button submitButton;

    // 业务辅助类
    private InviteCodeResiterViewModel viewModel;//邀请码注册viewmodel
    private InputMethodManager inputMethodManager;

    // 数据
    private String sessionId = "";//注册会话id

    //底部的about+callservice

    private TextView aboutText;//用户协议
    private TextView callServiceText;//联系客服

    private DialogBuilder serviceDialog;
    private View bottomView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pans the window instead of resizing it when the soft keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        View view = inflater.inflate(R.layout.fragment_register_with_code, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(getString(R.string.register_invitation_code_registration));
        // initViews must run first because the captcha observer writes into codeImg.
        initViews(view);
        observeViewModel();
    }

    private void initViews(View view) {
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        bottomView = view.findViewById(R.id.bottom);
        invitationCodeEditText = (ClearEditText) view.findViewById(R.id.cet_invitation_code);
        invitationCodeEditText.setOnTextChanged(this);//监听邀请码
        validateCodeEditText = (ClearEditText) view.findViewById(R.id.Et_validate);
        validateCodeEditText.setOnTextChanged(this);//监听验证码
        codeImg = view.findViewById(R.id.Iv_code);
        codeImg.setOnClickListener(this);
        aboutText = view.findViewById(R.id.Tv_about);
        SpannableStringBuilder aboutBuilder = new SpannableStringBuilder(aboutText.getText().toString());
        // Colours characters 6 up to (not including) 20 of the agreement text; the text must be at
        // least 20 characters long, or setSpan throws IndexOutOfBoundsException.
        aboutBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.btn_press_color)), 6, 20,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        aboutText.setText(aboutBuilder);
        aboutText.setOnClickListener(this);

        serviceDialog = new DialogBuilder(getActivity(), R.style.LeTalk_Dialog);
        callServiceText = view.findViewById(R.id.tv_callservice);
        callServiceText.setOnClickListener(this);

        submitButton = (Button) view.findViewById(R.id.btn_register);
        // Starts disabled; only updateRegisterButton enables it, once both fields pass its checks.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);
    }

    // 监听邀请码注册的vm
    private void observeViewModel() {
        viewModel = ViewModelProviders.of(this).get(InviteCodeResiterViewModel.class);
        // The pair is handled by content. An empty first value is ignored. A non-empty first value
        // with no bitmap is shown as a toast over the code_err image, and the session id is left
        // unchanged. When a bitmap is present, the first value is stored as the session id and the
        // bitmap is shown.
        viewModel.loadCode().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleCodeResult((Pair<String, Bitmap>) o);
            }

            private void handleCodeResult(@Nullable Pair<String, Bitmap> pair) {
                if (!isAdded() || pair == null) return;
                if (TextUtils.isEmpty(pair.first)) return;

                if (!TextUtils.isEmpty(pair.first) && pair.second == null) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.code_err);
                    codeImg.setImageBitmap(bitmap);
                    ToastUtils.makeText(getActivity(), pair.first, Toast.LENGTH_SHORT).show();

                } else if (pair.second != null) {
                    sessionId = pair.first;
                    codeImg.setImageBitmap(pair.second);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_callservice://咨询电话
                showCallServiceDialog();
                break;
            case R.id.btn_register:
                // Disabling the button for 400 ms blocks rapid repeat taps. It is re-enabled after
                // the delay whatever the field contents, and the keyboard is hidden before
                // validation runs.
                submitButton.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        submitButton.setEnabled(true);
                    }
                }, 400);
                inputMethodManager.hideSoftInputFromWindow(submitButton.getWindowToken(), 0);
                tryRegister();
                break;
            case R.id.Iv_code:
                // Tapping the captcha image asks the view model for a new image.
                viewModel.loadCode();
                break;
            case R.id.Tv_about:
                new DeepLinkOpener("lthtml://app.example?data={\"url\":\"http://static.service.example/pages/mobile/accept/index.html\"}").open(getActivity());
                break;
        }
    }

    @Override
    public void onTextChanged(View view) {
        // Both fields share this listener, so the invitation-code case falls through to the same
        // button update.
        switch (view.getId()) {
            case R.id.cet_invitation_code://邀请码
            case R.id.Et_validate://验证码
                updateRegisterButton();
                break;
        }
    }

    /**
     * Both checks run before the early return, so an empty invitation code always produces its
     * toast. A captcha that is not exactly four characters fails silently.
     */
    private void tryRegister() {
        boolean invitationCode = checkInvitationCode();
        boolean validCode = isImgCodeValid();
        if (!invitationCode || !validCode) return;
        register();
    }

    /**
     * 提交注册
     */
    private void register() {
        Map<String, Object> params = new HashMap<>();
        params.put("invitationCode", invitationCodeEditText.getText().toString().trim());
        params.put("imgCode", validateCodeEditText.getText().toString().trim());
        params.put("sId", sessionId);

        // An observer is attached only while the register LiveData has none, so repeated
        // submissions do not stack extra handlers that would each react to the same result.
        if (viewModel.getRegisterLiveData().hasObservers()) {
            viewModel.submitRegister(params);
        } else {
            viewModel.submitRegister(params).observe(this, new Observer() {
                @Override
                public void onChanged(@Nullable Object o) {
                    handleRegisterResult((RegisterResult) o);
                }

                private void handleRegisterResult(@Nullable RegisterResult result) {
                    // A failed result shows its message. A successful result with no info does
                    // nothing. Otherwise auto-login is switched off before navigating on.
                    if (!isAdded() || result == null) return;

                    if (!result.success) {
                        ToastUtils.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
                    } else if (result.info != null) {
                        // 设置登陆标志位
                        LoginManager.getInstance().setAutoLogin(false);
                        navigateAfterInvite(result.info);
                    }
                }
            });
        }
    }


    /**
     * 跳转到相应的注册页面
     */
    private void navigateAfterInvite(RegisterInvitationInfo info) {
        // Type 1 opens RegisterNoStuActivity and type 2 opens RegisterStudentActivity; any other
        // type does nothing. Both use request code 1001, which onActivityResult checks.
        if (info.invitationType == 1) {
            Intent intent = new Intent(getActivity(), RegisterNoStuActivity.class);
            intent.putExtra("DATA", info);
            intent.putExtra("invitationCode", invitationCodeEditText.getText().toString().trim());
            startActivityForResult(intent, 1001);
        } else if (info.invitationType == 2) {
            Intent intent = new Intent(getActivity(), RegisterStudentActivity.class);
            intent.putExtra("DATA", info);
            intent.putExtra("invitationCode", invitationCodeEditText.getText().toString().trim());
            startActivityForResult(intent, 1001);
        }
    }

    /**
     * Rejects only an empty trimmed code, so "   " shows the toast while any single visible
     * character passes.
     */
    private boolean checkInvitationCode() {
        boolean result = false;
        if (invitationCodeEditText.getText().toString().trim().length() < 1) {
            ToastUtils.makeText(getActivity(), getString(R.string.register_invitation_code_too_long_remind), Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    // 是否输入了正确的验证码
    private boolean isImgCodeValid() {
        // The trimmed captcha must be exactly four characters: " 1234 " passes, while "123" and
        // "12345" fail.
        return validateCodeEditText.getText().toString().trim().length() == 4;
    }

    /**
     * The trimmed check also rejects a code made only of spaces. The text colour is set only when
     * enabling; disabling changes just the background.
     */
    private void updateRegisterButton() {
        // 输入完整图形验证码
        if (!TextUtils.isEmpty(invitationCodeEditText.getText().toString())
                && !TextUtils.isEmpty(invitationCodeEditText.getText().toString().trim())
                && isImgCodeValid()) {
            submitButton.setEnabled(true);
            submitButton.setBackgroundResource(R.drawable.bg_register_no);
            submitButton.setTextColor(getResources().getColor(R.color.color_ffffffff));
        } else {
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.bg_register_yes);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the request 1001 closes the host activity; a cancelled
        // registration returns the user to this screen.
        if (resultCode != Activity.RESULT_OK || requestCode != 1001) return;
        getActivity().finish();
    }


    private void showCallServiceDialog() {
        // The dialog is configured on the single serviceDialog instance each time it is opened.
        // The confirm button calls GroupNavigator.navigate only while the fragment is still
        // attached, and showing is guarded the same way.
        DialogBuilder dialogBuilder = serviceDialog.setTitleText(getResources().getString(R.string.letalk_lx_kefu)).setTitleColor(R.color.color_ff333333)
                .setMaskColor("#11000000").setMessage(R.string.letalk_call_service_message)
                .setMessageColor(R.color.color_ff5a5a5a)
                .setBackgroundColor("#FFFFFF")
                .setDialogCancelable(true)
                .setDuration(300)
                .setAnimationType(AnimationType.Fadein)
                .setNegativeText(getString(R.string.tt_cancel))
                .setPositiveText(getString(R.string.tt_ok))
                .setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        serviceDialog.dismiss();
                    }
                })
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAdded()) {
                            GroupNavigator.navigate(getContext());
                            serviceDialog.dismiss();
                        }
                    }
                });

        if (isAdded()) {
            dialogBuilder.show();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }
}
