/*
 * Lets the logged-in user replace their password. The current password arrives in the "DATA"
 * argument, and the IM service is fetched in onCreate. The two password fields enable the complete
 * menu item while both hold 8 to 20 characters. Tapping it checks the format and the match, then
 * posts the change as a form request through Retrofit. On server success it saves the new password
 * locally, rewrites the matching saved account entries and leaves the screen.
 */
package com.fenvilin.letalk.ui.fragment.setting;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.setting.AccountInfoEntity;
import com.fenvilin.letalk.http.response.EmptyResponse;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.utils.NetworkUtils;

import com.fenvilin.libs.view.ToastUtils;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 修改密码页面
 */
public class ModifyPasswordFragment extends BaseFragment {

    private TextView leNumberView;
    private ClearEditText passwordEdit;
    private ClearEditText confirmPasswordEdit;
    private FrameLayout progressLayout;
    /**
     * Created disabled in onCreateOptionsMenu and toggled by the text listeners; selecting it
     * starts the submission.
     */
    private MenuItem completeMenuItem;
    /**
     * Current password, sent as oldPassWord; read from the "DATA" argument and kept across
     * recreation through onSaveInstanceState.
     */
    private String oldPassword;
    private TextView passwordRuleView;

    /**
     * Taken from IMProxy in onCreate; listeners and submission read the login user's id and the
     * saved password through it.
     */
    private IMService imService;

    private View rootView = null;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imService = IMProxy.getInstance().getIMService();

        // Without an IM service there is no login user to read, so the fragment removes itself
        // from the back stack.
        if (imService == null) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initViews looks up its children through rootView rather than
        // through the view parameter.
        rootView = inflater.inflate(R.layout.fragment_modify_password, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // The listener setup reads the login user's number from imService, so it is skipped when
        // the service was missing.
        if (imService != null) {
            initListeners();
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("DATA")) {
                oldPassword = bundle.getString("DATA");
            }
        }
        // Read after the arguments, so a value restored after recreation overrides the argument
        // copy.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("DATA")) {
                oldPassword = savedInstanceState.getString("DATA");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("DATA", oldPassword);
    }

    private void initViews() {
        setTitle(getString(R.string.modify_password));

        passwordEdit = (ClearEditText) rootView.findViewById(R.id.cet_set_password);
        confirmPasswordEdit = (ClearEditText) rootView.findViewById(R.id.cet_again_set_password);
        leNumberView = (TextView) rootView.findViewById(R.id.tv_le_number);
        passwordRuleView = (TextView) rootView.findViewById(R.id.tv_password_rule);

        progressLayout = (FrameLayout) rootView.findViewById(R.id.fl_progress);
        // Stays hidden until showProgress runs at submission.
        progressLayout.setVisibility(View.GONE);

        passwordRuleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示密码格式规则
                ChatUiHelper.showPasswordRuleDialog(getActivity());
            }
        });
    }

    private void initListeners() {
        leNumberView.setText(getString(R.string.modify_password_le_num,
                imService.getUserInfoManager().getLoginUser().getLeId()));

        showKeyboard(passwordEdit);

        // Each field's listener applies the same rule to both fields. For example, 8 and 7
        // characters keep the item disabled, and 8 and 20 enable it. Format and equality are
        // checked only when the item is tapped.
        passwordEdit.setOnTextChanged(new ClearEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(View v) {
                if (isNewPasswordValid() && isConfirmPasswordValid()) {
                    completeMenuItem.setEnabled(true);
                } else {
                    completeMenuItem.setEnabled(false);
                }
            }
        });

        confirmPasswordEdit.setOnTextChanged(new ClearEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(View v) {
                if (isNewPasswordValid() && isConfirmPasswordValid()) {
                    completeMenuItem.setEnabled(true);
                } else {
                    completeMenuItem.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first replaces any items already in the menu with this screen's single complete
        // action.
        menu.clear();
        inflater.inflate(R.menu.menu_complete, menu);
        completeMenuItem = menu.findItem(R.id.menu_complete);
        // Starts disabled until both text listeners find valid lengths.
        completeMenuItem.setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_complete) {

            String password = passwordEdit.getText().toString();
            String confirmPassword = confirmPasswordEdit.getText().toString();

            // Blank or whitespace-only input is ignored with no message; returning true still
            // marks the item as handled.
            if (TextUtils.isEmpty(password) || TextUtils.isEmpty(password.trim())) {
                return true;
            }

            if (TextUtils.isEmpty(confirmPassword) || TextUtils.isEmpty(confirmPassword.trim())) {
                return true;
            }

            if (!StringUtils.isValidPassword(password)) {
                ToastUtils.makeText(getActivity(), getString(R.string.password_format_error), Toast.LENGTH_LONG).show();
                return true;
            }

            // Compared after trimming, so "abcdefgh " matches "abcdefgh". The length rule that
            // enabled the item counts those spaces.
            if (!password.trim().equals(confirmPassword.trim())) {
                ToastUtils.makeText(getActivity(), getString(R.string.password_enter_twice_not_same), Toast.LENGTH_SHORT).show();
                return true;
            }

            // Network is checked before showProgress so the fields are not locked when no request
            // is sent.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                showProgress();
                // The new password is sent untrimmed as typed, while the copies saved after
                // success are trimmed.
                modifyPassword(imService.getUserInfoManager().getLoginId(), oldPassword, password);
            } else {
                ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void modifyPassword(final long userId, String oldPassword, String newPassword) {
        // 修改密码

        Map<String, Object> params = new HashMap<>();
        // Query parameters carry the login token and version code and select the "user" service
        // and "modifyPassword" method; the payload goes separately as JSON.
        params.put("ticket", IMLoginManager.getInstance().getToken());
        params.put("_s", "user");
        params.put("_m", "modifyPassword");
        params.put("type", "w");
        params.put("device", "android");
        params.put("vercode", IMLoginManager.getInstance().getVerCode());

        Map<String, Object> data = new HashMap<>();
        data.put("userId", userId);
        data.put("oldPassWord", oldPassword);
        data.put("newPassWord", newPassword);

        FormBody.Builder builder = new FormBody.Builder();
        // The form has a single field "data" holding the JSON map of userId, oldPassWord and
        // newPassWord.
        builder.add("data", JsonParser.toJson(data));

        FormBody formBody = builder.build();

        HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).postBody("https://api.company.example/api/w/invoke.htm", params, formBody).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The callback may arrive after the user left, so UI work runs only while the
                // fragment is attached and the activity is neither finishing nor destroyed.
                // isDestroyed exists only from API 17, hence the version check.
                if (isAdded()) {

                    if (!getActivity().isFinishing()) {

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed()) {

                            hideProgress();

                            // This is HTTP-level success only; the parsed EmptyResponse's
                            // isSuccess flag decides the actual outcome.
                            if (response.isSuccessful()) {
                                EmptyResponse emptyResponse;
                                try {
                                    // The body is decoded with the platform default charset; a
                                    // read failure shows the generic failure message and stops.
                                    emptyResponse = JsonParser.parseResult(new String(response.body().bytes(), Charset.defaultCharset()), EmptyResponse.class);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    ToastUtils.makeText(getActivity(), getString(R.string.modify_password_fail), Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // On success the saved password and the stored account list are
                                // updated before the fragment pops itself.
                                if (emptyResponse.isSuccess) {
                                    ToastUtils.makeText(getActivity(), getString(R.string.modify_password_success), Toast.LENGTH_SHORT).show();

                                    // 更改保存的密码
                                    imService.getUserInfoManager().savePassword(passwordEdit.getText().toString().trim());

                                    // 更新保存的账号列表中的密码
                                    List<AccountInfoEntity> accountList = LoginPrefs.getInstance().getAccountInfoList("account_info");
                                    // Every entry whose name equals the stored login name gets the
                                    // new trimmed password; the whole list is then written back.
                                    for (AccountInfoEntity accountInfo : accountList) {
                                        if (accountInfo.name.equals(LoginPrefs.getInstance().getLoginInfo().getLoginName())) {
                                            accountInfo.password = passwordEdit.getText().toString().trim();
                                        }
                                    }
                                    LoginPrefs.getInstance().saveAccountInfoList(accountList);

                                    getActivity().getSupportFragmentManager().popBackStack();
                                } else if (TextUtils.isEmpty(emptyResponse.message)) {
                                    ToastUtils.makeText(getActivity(), getString(R.string.modify_password_fail), Toast.LENGTH_SHORT).show();
                                } else {
                                    ToastUtils.makeText(getActivity(), emptyResponse.message, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Non-2xx responses get the generic failure message without
                                // reading the body.
                                ToastUtils.makeText(getActivity(), getString(R.string.modify_password_fail), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (isAdded()) {

                    if (!getActivity().isFinishing()) {

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed()) {

                            hideProgress();

                            // A timeout gets its own message; any other transport failure shows
                            // the generic server error.
                            if (t instanceof SocketTimeoutException) {
                                ToastUtils.makeText(getActivity(), getString(R.string.modify_password_server_overtime), Toast.LENGTH_SHORT).show();
                            } else {
                                ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Both fields are disabled while the request runs; each callback path calls hideProgress to
     * restore them.
     */
    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        passwordEdit.setEnabled(false);
        confirmPasswordEdit.setEnabled(false);
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
        passwordEdit.setEnabled(true);
        confirmPasswordEdit.setEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both fields get hideKeyboard so the soft keyboard opened by showKeyboard does not stay
        // on screen after leaving.
        hideKeyboard(confirmPasswordEdit);
        hideKeyboard(passwordEdit);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Bounds are inclusive: 8 and 20 characters pass, 7 and 21 fail.
     */
    public boolean isConfirmPasswordValid() {
        String pwd = confirmPasswordEdit.getText().toString();
        return pwd.length() >= 8 && pwd.length() <= 20;
    }

    /**
     * Same inclusive 8 to 20 character rule as the confirm field, checked on the untrimmed text.
     */
    private boolean isNewPasswordValid() {
        String newPassword = passwordEdit.getText().toString();
        return newPassword.length() >= 8 && newPassword.length() <= 20;
    }
}
