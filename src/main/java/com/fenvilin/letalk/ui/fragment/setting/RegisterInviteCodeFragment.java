/*
 * Registers an account from an invitation code plus an image captcha, then opens a registration
 * screen chosen by the invitation type. A view model supplies the captcha as a pair of session id
 * and bitmap, and the id is sent along with the code and the typed captcha. The register button is
 * enabled only when the code is non-blank, the captcha has exactly four characters and the
 * agreement box is ticked. That state is recomputed on each text change and each checkbox tap.
 * When the started registration activity returns RESULT_OK for request 1001, this screen finishes
 * too.
 */
package com.fenvilin.letalk.ui.fragment.setting;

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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.contact.RegisterInvitationInfo;
import com.fenvilin.letalk.http.response.RegisterInvitationResponse;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.media.UrlJumpProtocol;
import com.fenvilin.letalk.ui.activity.login.RegisterNoStuActivity;
import com.fenvilin.letalk.ui.activity.login.RegisterStudentActivity;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.viewmodel.InviteCodeResiterViewModel;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.libs.view.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：基于邀请码的注册页面
 */
public class RegisterInviteCodeFragment extends BaseFragment implements View.OnClickListener,
        ClearEditText.OnTextChangeListener {

    /**
     * Stays empty until a captcha with an image arrives, so a submission before then sends an
     * empty sId.
     */
    private String sessionId = "";

    private ClearEditText inviteCodeEdit;
    private ClearEditText captchaEdit;
    private ImageView captchaImage;
    private Button registerButton;
    private InputMethodManager inputMethodManager;
    private TextView aboutText;
    private TextView callServiceText;
    private InviteCodeResiterViewModel viewModel;
    private CheckBox agreeCheckBox;
    /**
     * Holds the agreement state separately from the box. The wrapping frame, not the checkbox,
     * receives taps, and each tap flips this flag and pushes it to the box.
     */
    private boolean agreed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Adjust-pan shifts the window rather than resizing it, which keeps the focused field
        // visible above the keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return inflater.inflate(R.layout.fragment_register_with_code, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.register_invitation_code_registration));
        initViews(view);
        observeCaptcha();
    }

    private void initViews(View view) {
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inviteCodeEdit = (ClearEditText) view.findViewById(R.id.cet_invitation_code);
        inviteCodeEdit.setOnTextChanged(this);
        captchaEdit = (ClearEditText) view.findViewById(R.id.Et_validate);
        captchaEdit.setOnTextChanged(this);
        captchaImage = (ImageView) view.findViewById(R.id.Iv_code);
        captchaImage.setOnClickListener(this);
        agreeCheckBox = (CheckBox) view.findViewById(R.id.cb_agree);
        FrameLayout agreeView = (FrameLayout) view.findViewById(R.id.cb_agree_fr);
        agreeView.setOnClickListener(this);

        aboutText = (TextView) view.findViewById(R.id.Tv_about);
        ChatUiHelper.setAgreementLinks(getActivity(), aboutText);

        callServiceText = (TextView) view.findViewById(R.id.tv_callservice);
        callServiceText.setOnClickListener(this);
        registerButton = (Button) view.findViewById(R.id.btn_register);
        // Starts disabled because both fields start empty and the agreement starts unticked.
        registerButton.setEnabled(false);
        registerButton.setOnClickListener(this);
    }

    /**
     * 观察验证码的更新
     */
    private void observeCaptcha() {
        viewModel = ViewModelProviders.of(this).get(InviteCodeResiterViewModel.class);
        // The observer is tied to this fragment's lifecycle. A null pair or an empty first element
        // is ignored. A pair with text but no bitmap counts as a failure: the text is shown as a
        // message, an error image replaces the captcha, and sessionId keeps its previous value.
        viewModel.loadQrCode().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object captcha) {
                showCaptcha((Pair<String, Bitmap>) captcha);
            }

            /**
             * 显示服务器返回的验证码
             */
            private void showCaptcha(@Nullable Pair<String, Bitmap> captcha) {
                if (!isAdded()) {
                    return;
                }
                if (captcha == null || TextUtils.isEmpty(captcha.first)) {
                    return;
                }
                if (!TextUtils.isEmpty(captcha.first) && captcha.second == null) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.code_err);
                    captchaImage.setImageBitmap(bitmap);
                    ToastUtils.makeText(getActivity(), captcha.first,
                            Toast.LENGTH_SHORT).show();
                } else if (captcha.second != null) {
                    sessionId = captcha.first;
                    captchaImage.setImageBitmap(captcha.second);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                registerButton.setEnabled(false);
                // Disabling the button for 400 ms absorbs repeated taps. Afterwards it is
                // re-enabled whatever the outcome, independent of updateRegisterButton.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        registerButton.setEnabled(true);
                    }
                }, (long) 400);
                inputMethodManager.hideSoftInputFromWindow(registerButton.getWindowToken(), 0);
                attemptRegister();
                break;
            case R.id.Iv_code:
                //请求验证码
                viewModel.loadQrCode();
                break;
            case R.id.Tv_about:
                /* 用户协议 */
                UrlJumpProtocol urlJumpProtocol = new UrlJumpProtocol(
                        "http://static.edu-platform.example/pages/mobile/accept/index.html");
                urlJumpProtocol.jumpTo(getActivity());
                break;
            case R.id.tv_callservice:
                ChatUiHelper.showServiceDialog(getActivity());
                break;
            case R.id.cb_agree_fr:
                agreed = !agreed;
                agreeCheckBox.setChecked(agreed);
                updateRegisterButton();
                break;
            default:
                break;
        }
    }

    @Override
    public void onTextChanged(View v) {
        switch (v.getId()) {
            case R.id.cet_invitation_code:
            case R.id.Et_validate:
                updateRegisterButton();
                break;

            default:
                break;
        }
    }

    /**
     * 根据邀请码激活账号
     */
    private void attemptRegister() {
        // An empty code shows a toast before stopping. A captcha whose trimmed length is not four
        // stops the submission with no message; for example, "ab1" does nothing.
        if (!isInviteCodeValid()) {
            return;
        }
        if (!isCaptchaValid()) {
            return;
        }
        submitRegister();
    }

    /**
     * 提交注册接口
     */
    private void submitRegister() {
        // All three values are trimmed except sId, which is sent as stored from the last captcha
        // that had an image.
        Map<String, Object> params = new HashMap<>();
        params.put("invitationCode", inviteCodeEdit.getText().toString().trim());
        params.put("imgCode", captchaEdit.getText().toString().trim());
        params.put("sId", sessionId);

        //先判断监听是否存在，不存在则添加监听，防止重复监听
        if (viewModel.getRegisterResult().hasObservers()) {
            viewModel.register(params);
        } else {
            // The handler ignores a response that arrives after the fragment is detached, and also
            // a null response. On failure it shows the server message. On success it proceeds only
            // if invitation info is present.
            viewModel.register(params).observe(this, new Observer<RegisterInvitationResponse>() {
                @Override
                public void onChanged(@Nullable RegisterInvitationResponse registerInvitationResponse) {
                    handleRegisterResult(registerInvitationResponse);
                }

                /**
                 * 处理接口响应结果
                 */
                private void handleRegisterResult(@Nullable RegisterInvitationResponse registerInvitationResponse) {
                    if (!isAdded()) {
                        return;
                    }
                    if (registerInvitationResponse == null) {
                        return;
                    }
                    if (!registerInvitationResponse.success) {
                        ToastUtils.makeText(getActivity(), registerInvitationResponse.message, Toast.LENGTH_SHORT).show();
                    } else {
                        if (registerInvitationResponse.registerInvitationInfo == null) {
                            return;
                        }
                        IMLoginManager.getInstance().setAutoLogin(false);//关闭自动登录
                        RegisterInvitationInfo info = registerInvitationResponse.registerInvitationInfo;
                        navigateNext(info);
                    }
                }
            });
        }
    }

    /**
     * 根据invitationType跳转到不同的页面
     */
    private void navigateNext(RegisterInvitationInfo info) {
        // Only types 1 and 2 lead anywhere; any other type leaves the user on this screen with no
        // message. Both routes pass the info and the trimmed code, and both use request 1001 so
        // that onActivityResult can close this screen afterwards.
        if (info.invitationType == 1) {
            Intent intent = new Intent(getActivity(), RegisterNoStuActivity.class);
            intent.putExtra("DATA", info);
            intent.putExtra("invitationCode", inviteCodeEdit.getText().toString().trim());
            startActivityForResult(intent, 1001);
        } else if (info.invitationType == 2) {
            Intent intent = new Intent(getActivity(), RegisterStudentActivity.class);
            intent.putExtra("DATA", info);
            intent.putExtra("invitationCode", inviteCodeEdit.getText().toString().trim());
            startActivityForResult(intent, 1001);
        }
    }

    /**
     * 验证输入的注册邀请码，邀请码不能为空
     */
    private boolean isInviteCodeValid() {
        if (inviteCodeEdit.getText().toString().trim().length() < 1) {
            ToastUtils.makeText(getActivity(), getString(R.string.register_invitation_code_too_long_remind),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Requires exactly four characters after trimming. For example, "ab12" passes, while "ab1" and
     * "ab123" fail.
     */
    private boolean isCaptchaValid() {
        return captchaEdit.getText().toString().trim().length() == 4;
    }

    /**
     * 显示不同的注册按钮
     */
    private void updateRegisterButton() {
        // A code made only of spaces counts as empty, and the text colour is changed only on the
        // enabling path.
        if (TextUtils.isEmpty(inviteCodeEdit.getText().toString()) ||
                TextUtils.isEmpty(inviteCodeEdit.getText().toString().trim()) || !isCaptchaValid() ||
                !agreeCheckBox.isChecked()) {
            registerButton.setEnabled(false);
            registerButton.setBackgroundResource(R.drawable.bg_register_yes);
        } else {
            registerButton.setEnabled(true);
            registerButton.setBackgroundResource(R.drawable.bg_register_no);
            registerButton.setTextColor(getResources().getColor(R.color.color_ffffffff));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Because the screen finishes only on RESULT_OK for request 1001, a cancelled registration
        // returns the user here with the code still filled in.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            getActivity().finish();
        }
    }
}
