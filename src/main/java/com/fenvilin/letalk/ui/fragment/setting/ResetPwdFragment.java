/*
 * Lets the user set a new password by typing it twice, then sends a reset request for the host's
 * pending account through HttpManager2. The complete button is enabled only while both fields are
 * 8 to 20 characters long. A click then checks the password format and that both entries match
 * before sending. The response comes back to onResult or onResultError and is matched by its
 * KeyedItem key. On success the fragment returns RESULT_OK with login extras to the host's caller
 * and finishes the host, which must be a FindPasswordActivity.
 */
package com.fenvilin.letalk.ui.fragment.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.ui.activity.login.FindPasswordActivity;
import com.fenvilin.letalk.ui.activity.login.LoginActivity;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.view.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 重置密码界面
 */

public class ResetPwdFragment extends BaseFragment implements View.OnClickListener, HttpManager2.ResultCallback {

    /**
     * Kept from onCreateView so that initViews can find the child views through it. initViews
     * therefore works only after onCreateView has run.
     */
    private View rootView = null;
    private ClearEditText Cet_pwd;
    private ClearEditText Cet_pwd_once;
    private Button btn_complete;
    /**
     * Set in onAttach. resetPassword and onResult use it without a null check.
     */
    private FindPasswordActivity findPasswordActivity;
    /**
     * Tags the reset request so that onResult can recognize its response. Results with any other
     * key are ignored.
     */
    private static final long KEY_RESET_PASSWORD = 4113L;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reset_pwd, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitle();
        initViews();
    }

    private void initViews() {
        Cet_pwd = (ClearEditText) rootView.findViewById(R.id.Cet_pwd);
        Cet_pwd_once = (ClearEditText) rootView.findViewById(R.id.Cet_pwd_once);
        btn_complete = (Button) rootView.findViewById(R.id.btn_complete);
        btn_complete.setOnClickListener(this);
        Cet_pwd.setOnTextChanged(new ClearEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(View editText) {
                // Both listeners use the same condition, so the button reflects both fields
                // whichever one changes. Length here counts untrimmed text. For example, seven
                // characters plus a trailing space makes 8 and passes, but the click handler trims
                // before checking.
                if (isPwdLengthValid() && isConfirmLengthValid()) {
                    btn_complete.setEnabled(true);
                } else {
                    btn_complete.setEnabled(false);
                }

            }
        });
        Cet_pwd_once.setOnTextChanged(new ClearEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(View editText) {
                if (isPwdLengthValid() && isConfirmLengthValid()) {
                    btn_complete.setEnabled(true);
                } else {
                    btn_complete.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FindPasswordActivity) {
            findPasswordActivity = (FindPasswordActivity) context;
        }
    }

    private void initTitle() {
        if (!isAdded()) {
            return;
        }
        setTitle("修改密码");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts focus back on the first password field each time the fragment resumes.
        Cet_pwd.setFocusable(true);
        Cet_pwd.requestFocus();
        Cet_pwd.setFocusableInTouchMode(true);
    }

    /***
     * 判断输入的密码长度是否为8-20个字符
     */
    private boolean isPwdLengthValid() {
        // Both bounds are inclusive and count untrimmed characters: 8 passes, 21 fails.
        return Cet_pwd.getText().toString().length() >= 8 && Cet_pwd.getText().toString().length() <= 20;
    }

    private boolean isConfirmLengthValid() {
        return Cet_pwd_once.getText().toString().length() >= 8 && Cet_pwd_once.getText().toString().length() <= 20;
    }

    private void resetPassword() {
        Map<String, Object> params = new HashMap<>();
        // The host's pending account is the key. Both passwords are sent trimmed, which matches
        // the comparison in onClick.
        params.put("key", findPasswordActivity.pendingAccount);
        params.put("password", Cet_pwd.getText().toString().trim());
        params.put("confirm", Cet_pwd_once.getText().toString().trim());
        HttpManager2.KeyedItem keyedItem = new HttpManager2.KeyedItem(KEY_RESET_PASSWORD, null);
        try {
            // The params are encoded as JSON. This fragment is passed as the callback, so the
            // response arrives in onResult or onResultError with the same KeyedItem.
            HttpManager2.getInstance().requestParsed(
                    "https://api.platform.example/api/w/invoke.htm", "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy"
                    , "tutor"
                    , "user_security_reset_password", JsonParser.toJson(params), keyedItem, this);
        } catch (UnsupportedEncodingException e) {
        }
    }

    @Override
    public void onResult(HttpManager2.KeyedItem keyedItem, ApiResponse response) {
        // Ignores responses that arrive after detachment, and any callback without a key.
        if (!isAdded() || keyedItem == null) {
            return;
        }
        if (KEY_RESET_PASSWORD == keyedItem.key) {
            ToastUtils.makeText(getActivity(), getString(R.string.password_reset_success), 0).show();
            //跳转到登录界面
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            // The login extras go back through setResult rather than startActivity, so only the
            // activity that started the host for a result receives them.
            intent.putExtra("KEY_REGISTER_NAME", findPasswordActivity.pendingToken);
            intent.putExtra("KEY_REGISTER_PSD", Cet_pwd.getText().toString().trim());
            intent.putExtra("BACK_TYPE", "NoBack");
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public void onResultError(HttpManager2.KeyedItem keyedItem, String errorMsg) {
        if (!isAdded() || keyedItem == null) {
            return;
        }

        // A null message falls back to a generic network-check toast.
        if (null == errorMsg) {
            ToastUtils.makeText(getActivity(), getString(R.string.network_check), 0).show();
        } else {
            ToastUtils.makeText(getActivity(), errorMsg, 0).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_complete:
                hideKeyboard(getActivity().getWindow().getDecorView());
                // Format is checked first, then whether the two entries match. The request is sent
                // only when both checks pass.
                if (!StringUtils.isValidPassword(Cet_pwd.getText().toString().trim())) {
                    ToastUtils.makeText(getActivity(), getString(R.string.password_format_error), 1).show();
                } else if (!Cet_pwd.getText().toString().trim()
                        .equals(Cet_pwd_once.getText().toString().trim())) {
                    ToastUtils.makeText(getActivity(), getString(R.string.password_enter_twice_not_same), 1).show();
                } else {
                    resetPassword();
                }
                break;
            default:
                break;
        }
    }
}
