/*
 * Lets the user set a new password after verification, either as a normal reset or as an initial
 * password for a third-party login. As soon as the view exists it requests a reset key with the
 * host activity's ticket and stores it on that activity. submit validates both fields, saves the
 * new password on the activity and sends one of two reset requests carrying that key. All three
 * requests use this fragment as their callback, and onSuccess branches on the request tag code to
 * store the key, return third-party credentials, open a binding screen, or hand account and
 * password back to the caller. Ticket, reset type, key, new password and user info are shared
 * through the host activity's fields.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.google.a.o;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.ApiClient.HttpCallback;
import com.fenvilin.letalk.http.ApiClient.RequestTag;
import com.fenvilin.letalk.http.HttpResponse;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.ui.activity.LoginActivity;
import com.fenvilin.letalk.ui.activity.PswResetActivity;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.letalk.utils.FileUtils;
import com.fenvilin.libs.view.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * UI业务：修改密码
 */
public class PswResetFragment extends BaseFragment implements HttpCallback {
    private Button completeButton;
    private ClearEditText passwordEditText;
    private ClearEditText againpasswordEditText;
    /**
     * Host activity, set in onAttach only when the context is a PswResetActivity and left null
     * otherwise; updateTitle, submit, the three requests and onSuccess all read or write its
     * fields.
     */
    private PswResetActivity activity;

    /**
     * Kept so initViews can look up child views after onCreateView has returned the inflated
     * layout.
     */
    private View rootView = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PswResetActivity) {
            activity = (PswResetActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root layout parameters are not resolved
        // against the container.
        rootView = inflater.inflate(R.layout.fragment_reset_pwd, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the title reads activity.resetType, the text listeners are wired before
        // any input arrives, and fetchKey starts early so the key is usually stored before the
        // user submits.
        updateTitle();
        initViews();
        fetchKey();
    }

    /**
     * 更新标题
     */
    private void updateTitle() {
        // Reset type 5 is the same value submit uses to choose resetThirdPartyPassword, so the
        // title and the request always match.
        if (activity.resetType == 5) {
            setTitleText(getString(R.string.password_setting));
        } else {
            setTitleText(getString(R.string.modify_password));
        }
    }

    /**
     * Checks run in order: password format on the trimmed text, then equality of the two trimmed
     * fields, then the key. For example "abcd1234" and "abcd1234 " count as equal after trimming.
     * The new password is written to the activity before the key check, so it is stored even when
     * nothing is sent.
     */
    public void submit() {
        if (!FileUtils.isValidPassword(passwordEditText.getText().toString().trim())) {
            ToastUtils.makeText(getActivity(), getString(R.string.password_format_error), Toast.LENGTH_LONG).show();
            return;
        }

        // 密码和确认密码一致判断
        if (!passwordEditText.getText().toString().trim().equals(againpasswordEditText.getText().toString().trim())) {
            ToastUtils.makeText(getActivity(), getString(R.string.password_enter_twice_not_same), Toast.LENGTH_LONG).show();
            return;
        }

        // 获取新密码
        activity.newPassword = againpasswordEditText.getText().toString().trim();

        // The key only arrives asynchronously through the 4116 response to fetchKey; while it is
        // still null (pending or failed) the user gets a network toast and no request is made.
        if (activity.resetKey == null) {
            ToastUtils.makeText(getActivity(), getString(R.string.network_check), Toast.LENGTH_LONG).show();
            return;
        }

        if (activity.resetType == 5) {
            resetThirdPartyPassword();
        } else {
            resetPassword();
        }
    }

    private void initViews() {
        passwordEditText = (ClearEditText) rootView.findViewById(R.id.Cet_pwd);
        passwordEditText.requestFocus();
        againpasswordEditText = (ClearEditText) rootView.findViewById(R.id.Cet_pwd_once);
        completeButton = (Button) rootView.findViewById(R.id.btn_complete);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(getActivity().getWindow().getDecorView());
                submit();
            }
        });

        // Both listeners apply the same rule: the button is enabled only when both fields are 8–20
        // characters long. Whether the two fields match is left to submit. The lifecycle guard
        // skips updates once the activity is finishing; isDestroyed only exists from API 17
        // (JELLY_BEAN_MR1), so older versions skip that part of the check.
        passwordEditText.setOnTextChanged(new ClearEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(View view) {
                if (isAdded() && !getActivity().isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed())) {
                    if (isPasswordValid() && isConfirmValid()) {
                        completeButton.setEnabled(true);
                    } else {
                        completeButton.setEnabled(false);
                    }
                }
            }
        });

        againpasswordEditText.setOnTextChanged(new ClearEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(View view) {
                if (isAdded() && !getActivity().isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed())) {
                    if (isPasswordValid() && isConfirmValid()) {
                        completeButton.setEnabled(true);
                    } else {
                        completeButton.setEnabled(false);
                    }
                }
            }
        });
    }

    /**
     * Counts the untrimmed length, while submit trims, so "1234567 " (length 8) enables the button
     * even though submit then validates only the seven-character trimmed value.
     */
    private Boolean isPasswordValid() {
        return passwordEditText.getText().toString().length() >= 8 && passwordEditText.getText().toString().length() <= 20;
    }

    private Boolean isConfirmValid() {
        return againpasswordEditText.getText().toString().length() >= 8 && againpasswordEditText.getText().toString().length() <= 20;
    }

    /**
     * 重设密码
     */
    private void resetPassword() {
        // Normal reset: sends the key, the trimmed password and its confirmation under tag 4113,
        // which onSuccess handles in its final branch.
        String serviceName = "tutor";
        String serviceMethod = "user_security_reset_password";

        Map<String, Object> params = new HashMap<>();
        params.put("key", activity.resetKey);
        params.put("password", passwordEditText.getText().toString().trim());
        params.put("confirm", againpasswordEditText.getText().toString().trim());

        RequestTag tag = new RequestTag(4113L, null);

        // The checked exception is only logged; the user sees no message and no request is sent.
        try {
            ApiClient.getInstance().invoke("https://api.service.example/api/w/invoke.htm", "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy",
                    serviceName, serviceMethod, JsonUtils.toJson(params), tag, this);
        } catch (UnsupportedEncodingException e) {
            Debugger.e("PswResetFragment", "resetPsw e " + e.getMessage());
        }
    }

    /**
     * 重设密码
     */
    private void resetThirdPartyPassword() {
        // Third-party initial password: the same key and password but no confirm field, under tag
        // 4119.
        String serviceName = "tutor";
        String serviceMethod = "user_security_reset_init_password";

        Map<String, Object> params = new HashMap<>();
        params.put("key", activity.resetKey);
        params.put("password", passwordEditText.getText().toString().trim());

        RequestTag tag = new RequestTag(4119L, null);

        try {
            ApiClient.getInstance().invoke("https://api.service.example/api/w/invoke.htm", "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy",
                    serviceName, serviceMethod, JsonUtils.toJson(params), tag, this);
        } catch (UnsupportedEncodingException e) {
            Debugger.e("PswResetFragment", "resetThirdPsw e " + e.getMessage());
        }
    }

    /**
     * 获取key
     */
    private void fetchKey() {
        // Exchanges the activity's ticket for a reset key; tag 4116 tells onSuccess to store the
        // result on the activity.
        String serviceName = "tutor";
        String serviceMethod = "user_security_verify_getKey";

        Map<String, Object> params = new HashMap<>();
        params.put("ticket", activity.ticket);

        RequestTag tag = new RequestTag(4116L, null);

        try {
            ApiClient.getInstance().invoke("https://api.service.example/api/w/invoke.htm", "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy",
                    serviceName, serviceMethod, JsonUtils.toJson(params), tag, this);
        } catch (UnsupportedEncodingException e) {
            Debugger.e("PswResetFragment", "getKey e " + e.getMessage());
        }
    }

    @Override
    public void onSuccess(RequestTag tag, HttpResponse response) {
        // Responses that arrive after the fragment is detached or the activity is finishing or
        // destroyed are dropped, so nothing is written to a dead activity.
        if (isAdded() && getActivity() != null && !getActivity().isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed())) {
            if (null == tag) {
                return;
            }
            // Stores the key that submit requires before it sends either reset request.
            if (4116L == tag.code) {
                o jsonElementList = response.data;
                activity.resetKey = jsonElementList.b("key").c();
            } else if (4119L == tag.code) {
                o jsonElementList = response.data;
                String rawPassword = jsonElementList.b("password").c();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("loginType", activity.loginType);
                intent.putExtra("thirdToken", activity.thirdToken);
                intent.putExtra("pwdMd5", rawPassword);
                getActivity().setResult(-1, intent);
                getActivity().finish();
            } else {
                // Every other tag reaches this branch, which here means only 4113 from
                // resetPassword. With source type 100 and no bindings, the container is replaced
                // by BindByStudent and put on the back stack so Back returns here; the method then
                // returns without finishing. Otherwise the account and the newPassword that submit
                // stored are returned with BACK_TYPE "NoBack".
                if (activity.sourceType == 100L && activity.userInfo.getBindCount() == 0) {
                    BindByStudent fragment = new BindByStudent();
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                    return;
                }
                // 返回数据
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("KEY_REGISTER_NAME", activity.userInfo.getAccount());
                intent.putExtra("KEY_REGISTER_PSD", activity.newPassword);
                intent.putExtra("BACK_TYPE", "NoBack");
                getActivity().setResult(-1, intent);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onFailure(RequestTag tag, String reason) {
        // A null reason falls back to the generic network message; otherwise the text given by the
        // request layer is shown as it is.
        if (isAdded() && getActivity() != null && !getActivity().isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed())) {
            if (reason == null) {
                ToastUtils.makeText(getActivity(), getString(R.string.network_check), Toast.LENGTH_SHORT).show();
            } else {
                ToastUtils.makeText(getActivity(), reason, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
