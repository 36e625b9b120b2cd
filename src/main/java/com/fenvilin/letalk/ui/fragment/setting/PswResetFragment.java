/*
 * Lets the user set a new password after verification, either changing an ordinary password or
 * setting the first password for an account signed in through a third party. When the view is
 * created, it exchanges the host activity's ticket for a key, and onResult stores that key back on
 * the activity. submitReset then validates the two fields and sends the key with the password.
 * Every request passes this fragment as its callback, and onResult tells the replies apart by the
 * numeric tag in each KeyedItem. The host PswResetActivity holds the shared state: type, ticket,
 * key, password, login type, token and account details.
 */
package com.fenvilin.letalk.ui.fragment.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.ui.activity.login.LoginActivity;
import com.fenvilin.letalk.ui.activity.setting.PswResetActivity;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.view.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class PswResetFragment extends BaseFragment implements HttpManager2.ResultCallback {

    private ClearEditText passwordEdit;
    private ClearEditText confirmPasswordEdit;
    private Button completeButton;
    private View rootView = null;
    /**
     * Set only when the fragment is attached to a PswResetActivity. The other methods dereference
     * it without a null check, so the fragment depends on being hosted there.
     */
    private PswResetActivity resetActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PswResetActivity) {
            resetActivity = (PswResetActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reset_pwd, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTitle();
        initViews();
        // requestKey runs after the title and views are set up, and its reply fills
        // resetActivity.key asynchronously. A tap on the button before that reply arrives finds
        // the key still null and only shows the network toast.
        requestKey();
    }

    private void setupTitle() {
        // type 5: setting the initial password of a third-party login
        if (resetActivity.type == 5) {
            setTitle(getString(R.string.password_setting));
        } else {
            setTitle(getString(R.string.modify_password));
        }
    }

    /**
     * The checks run in order: the trimmed password must pass StringUtils.isValidPassword, then
     * both trimmed fields must be equal. Only then is the trimmed confirmation copied to the
     * activity, which lets the final login intent carry it.
     */
    public void submitReset() {
        if (!StringUtils.isValidPassword(this.passwordEdit.getText().toString().trim())) {
            ToastUtils.makeText(getActivity(), getString(R.string.password_format_error), 1)
                    .show();
            return;
        } else if (!this.passwordEdit.getText().toString().trim()
                .equals(this.confirmPasswordEdit.getText().toString().trim())) {
            ToastUtils.makeText(getActivity(), getString(R.string.password_enter_twice_not_same), 1)
                    .show();
            return;
        } else {
            resetActivity.password = this.confirmPasswordEdit.getText().toString().trim();
            // The request goes out only once requestKey has produced a key, and type decides
            // whether the ordinary or the third-party request is sent.
            if (this.resetActivity.key != null) {
                if (this.resetActivity.type == 5) {
                    resetThirdPassword();
                } else {
                    resetPassword();
                }
            } else {
                ToastUtils.makeText(this.getActivity(), this.getString(R.string.network_check), 1).show();
            }

        }
    }

    private void initViews() {
        this.passwordEdit = (ClearEditText) this.rootView.findViewById(R.id.Cet_pwd);
        // Focus starts in the first field so that typing begins there.
        this.passwordEdit.requestFocus();
        this.confirmPasswordEdit = (ClearEditText) this.rootView.findViewById(R.id.Cet_pwd_once);
        this.completeButton = (Button) this.rootView.findViewById(R.id.btn_complete);
        this.completeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                PswResetFragment.this.hideKeyboard(PswResetFragment.this.getActivity().getWindow()
                        .getDecorView());
                PswResetFragment.this.submitReset();
            }
        });

        // Both listeners apply the same rule: the button is enabled only when each raw field is 8
        // to 20 characters long. For example, lengths 8 and 20 enable it, while 7 and 20 disable
        // it. Matching and format are checked later in submitReset. The guard skips updates once
        // the fragment is detached or the activity is finishing, or destroyed from API 17, where
        // isDestroyed exists.
        this.passwordEdit.setOnTextChanged(new ClearEditText.OnTextChangeListener() {

            @Override
            public void onTextChanged(View view) {
                if (isAdded() && !getActivity().isFinishing() &&
                        (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity()
                                .isDestroyed())) {
                    if (isPasswordValid() && isConfirmPasswordValid()) {
                        PswResetFragment.this.completeButton.setEnabled(true);
                    } else {
                        PswResetFragment.this.completeButton.setEnabled(false);
                    }
                }

            }
        });
        this.confirmPasswordEdit.setOnTextChanged(new ClearEditText.OnTextChangeListener() {

            @Override
            public void onTextChanged(View view) {
                if (isAdded() && !getActivity().isFinishing() &&
                        (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity()
                                .isDestroyed())) {
                    if (isPasswordValid() && isConfirmPasswordValid()) {
                        PswResetFragment.this.completeButton.setEnabled(true);
                    } else {
                        PswResetFragment.this.completeButton.setEnabled(false);
                    }
                }

            }
        });
    }

    /**
     * Counts the untrimmed text, so surrounding spaces count toward the 8 to 20 bound, even though
     * the requests send trimmed text.
     */
    private Boolean isPasswordValid() {
        return this.passwordEdit.getText().toString().length() >= 8
                && this.passwordEdit.getText().toString().length() <= 20;
    }

    private Boolean isConfirmPasswordValid() {
        return this.confirmPasswordEdit.getText().toString().length() >= 8
                && this.confirmPasswordEdit.getText().toString().length() <= 20;
    }

    /**
     * Ordinary reset sends the key, the password and its confirmation, tagged 4113 so that
     * onResult can tell its reply from the other two requests. A failure to encode the request is
     * only logged, and the user sees nothing.
     */
    private void resetPassword() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("key", resetActivity.key);
        map.put("password", this.passwordEdit.getText().toString().trim());
        map.put("confirm", this.confirmPasswordEdit.getText().toString().trim());
        HttpManager2.KeyedItem key = new HttpManager2.KeyedItem(4113L, null);
        try {
            HttpManager2.getInstance().requestParsed("https://api.edu-platform.example/api/w/invoke.htm",
                    "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy", "tutor",
                    "user_security_reset_password",
                    JsonParser.toJson(map), key, this);
        } catch (UnsupportedEncodingException e) {
            Debugger.e("PswResetFragment", "resetPsw e " + e.getMessage());
        }
    }

    /**
     * Third-party initial password sends only the key and the password, tagged 4119. Its reply
     * carries a password value that onResult passes on to the login screen.
     */
    private void resetThirdPassword() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("key", resetActivity.key);
        map.put("password", this.passwordEdit.getText().toString().trim());
        HttpManager2.KeyedItem key = new HttpManager2.KeyedItem(4119L, null);
        try {
            HttpManager2.getInstance().requestParsed("https://api.edu-platform.example/api/w/invoke.htm",
                    "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy", "tutor",
                    "user_security_reset_init_password",
                    JsonParser.toJson(map), key, this);
        } catch (UnsupportedEncodingException e) {
            Debugger.e("PswResetFragment",
                    "resetThirdPsw e " + e.getMessage());
        }
    }

    /**
     * Trades the ticket held by the activity for the key that both reset requests require, tagged
     * 4116.
     */
    private void requestKey() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ticket", resetActivity.ticket);
        HttpManager2.KeyedItem key = new HttpManager2.KeyedItem(4116L, null);
        try {
            HttpManager2.getInstance().requestParsed("https://api.edu-platform.example/api/w/invoke.htm",
                    "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy", "tutor",
                    "user_security_verify_getKey",
                    JsonParser.toJson(map), key, this);
        } catch (UnsupportedEncodingException e) {
            Debugger.e("PswResetFragment", "getKey e " + e.getMessage());
        }

    }

    /**
     * Replies are dropped if the fragment is detached, the activity is finishing or destroyed, or
     * the tag is null. Tag 4116 stores the returned key. Tag 4119 finishes with RESULT_OK and an
     * intent carrying the login type, third-party token and returned password.
     */
    @Override
    public void onResult(HttpManager2.KeyedItem key, ApiResponse response) {
        if (isAdded() && getActivity() != null && !getActivity().isFinishing() &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity()
                        .isDestroyed()) && key != null) {
            if (4116L == key.key) {
                JsonObject data = response.datas;
                resetActivity.key = data.get("key").getAsString();
            } else if (4119L == key.key) {
                String passwordMd5 = response.datas.get("password").getAsString();
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                loginIntent.putExtra("loginType", resetActivity.loginType);
                loginIntent.putExtra("thirdToken", resetActivity.thirdToken);
                loginIntent.putExtra("pwdMd5", passwordMd5);
                getActivity().setResult(Activity.RESULT_OK, loginIntent);
                getActivity().finish();
            } else if (100L == resetActivity.accountType
                    && resetActivity.userInfo.getStatus() == 0) {
                BindByStudent fragment = new BindByStudent();
                // addToBackStack makes Back return to this form instead of leaving the activity.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, fragment).addToBackStack(null)
                        .commit();
            } else {
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                loginIntent.putExtra("KEY_REGISTER_NAME", resetActivity.userInfo.getLeId());
                loginIntent.putExtra("KEY_REGISTER_PSD", resetActivity.password);
                loginIntent.putExtra("BACK_TYPE", "NoBack");
                getActivity().setResult(Activity.RESULT_OK, loginIntent);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onResultError(HttpManager2.KeyedItem key, String errorMsg) {
        if (isAdded() && getActivity() != null && !getActivity().isFinishing() &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity()
                        .isDestroyed())) {
            // Errors from all three requests are shown the same way, with no tag check. A null
            // message falls back to the generic network hint.
            if (errorMsg == null) {
                ToastUtils
                        .makeText(getActivity(), getString(R.string.network_check),
                                Toast.LENGTH_SHORT).show();
            } else {
                ToastUtils.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
