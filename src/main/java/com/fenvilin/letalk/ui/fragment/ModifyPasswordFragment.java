/*
 * Lets the logged-in user set a new password and sends it together with the old password supplied
 * in the fragment arguments. onCreate fetches the IM service and pops the back stack if it is
 * missing. onViewCreated sets up the views, adds the text listeners only when the service exists,
 * and reads the old password from the arguments or from saved state. The menu's complete item is
 * enabled only while both fields hold 8 to 20 characters; pressing it checks the input and the
 * network, then posts the change request. On success, the new password is written into the login
 * info and into the stored account rows matching the current account, and the fragment pops
 * itself.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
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
import com.fenvilin.letalk.datebase.dao.AccountDatabase;
import com.fenvilin.letalk.datebase.entity.AccountInfoEntity;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.ApiService;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.response.BaseResponse;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.letalk.utils.FileUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.view.ToastUtils;

import g.p;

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

public class ModifyPasswordFragment extends BaseFragment {

    /**
     * Null when the IM service is not running; initListeners runs only when it is non-null.
     */
    private IMService imService;

    private View rootView = null;

    private ClearEditText newPasswordInput;

    private ClearEditText confirmPasswordInput;

    private TextView leNumberView;

    /**
     * Overlay shown while the request runs. showProgress and hideProgress also disable and
     * re-enable both inputs.
     */
    private FrameLayout progressContainer;

    /**
     * Set in onCreateOptionsMenu and enabled or disabled by both text listeners.
     */
    private MenuItem completeItem;

    /**
     * Read from the DATA argument or from saved state. onSaveInstanceState writes it back under
     * the same key.
     */
    private String oldPassword;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imService = IMServiceManager.getInstance().getIMService();
        if (imService == null) {
            // popBackStack is asynchronous, so the view may still be created; that is why
            // onViewCreated checks imService again.
            getFragmentManager().popBackStack();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stored in rootView because initViews finds the child views through this field.
        rootView = inflater.inflate(R.layout.fragment_modify_password, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        if (imService != null) {
            initListeners();
        }

        Bundle data = getArguments();
        if (data != null) {
            if (data.containsKey("DATA")) {
                oldPassword = data.getString("DATA");
            }
        }

        // Saved state is read after the arguments, so a value restored after recreation replaces
        // the argument value.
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

        newPasswordInput = (ClearEditText) rootView.findViewById(R.id.cet_set_password);
        confirmPasswordInput = (ClearEditText) rootView.findViewById(R.id.cet_again_set_password);
        leNumberView = (TextView) rootView.findViewById(R.id.tv_le_number);
        progressContainer = (FrameLayout) rootView.findViewById(R.id.fl_progress);

        progressContainer.setVisibility(View.GONE);
    }

    private void initListeners() {
        // Puts the user's number into the formatted string. This needs non-null login info and a
        // non-null user.
        leNumberView.setText(getString(R.string.modify_password_le_num, imService.getLoginInfo().getUser().getLeNumber()));

        showSoftInput(newPasswordInput);

        newPasswordInput.setOnTextChanged(new ClearEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(View view) {
                // Both fields must pass the length rule. For example, 'abcdefgh' with 'abc' keeps
                // complete disabled, because the second field has only 3 characters.
                if (isNewPasswordValid() && isConfirmPasswordValid()) {
                    completeItem.setEnabled(true);
                } else {
                    completeItem.setEnabled(false);
                }
            }
        });

        confirmPasswordInput.setOnTextChanged(new ClearEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(View view) {
                if (isNewPasswordValid() && isConfirmPasswordValid()) {
                    completeItem.setEnabled(true);
                } else {
                    completeItem.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes all existing menu items, so only the complete item from menu_complete is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_complete, menu);
        completeItem = menu.findItem(R.id.menu_complete);
        // Stays disabled until the text listeners see two inputs of valid length.
        completeItem.setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the complete item on every path, so the item counts as handled even
        // when a check stops early.
        boolean flag = true;
        if (item.getItemId() == R.id.menu_complete) {
            String password = newPasswordInput.getText().toString();
            String confirmPassword = confirmPasswordInput.getText().toString();

            // Empty or whitespace-only input is ignored without a toast.
            if (TextUtils.isEmpty(password) || TextUtils.isEmpty(password.trim()) || TextUtils.isEmpty(confirmPassword) || TextUtils.isEmpty(confirmPassword.trim())) {
                return flag;
            }

            // The format rule is checked on the raw text, but the equality check compares trimmed
            // text, so 'password1 ' and 'password1' count as the same.
            if (FileUtils.isValidPassword(password)) {
                if (!password.trim().equals(confirmPassword.trim())) {
                    ToastUtils.makeText(getActivity(), getString(R.string.password_enter_twice_not_same), Toast.LENGTH_SHORT).show();
                    return flag;
                }
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    showProgress();
                    // The overlay goes up before the request, so the inputs stay locked until a
                    // response or a failure arrives.
                    requestModifyPassword(imService.getLoginInfo().getUserId(), oldPassword, password);
                } else {
                    ToastUtils.makeText(getActivity(), getString(R.string.network_no), Toast.LENGTH_SHORT).show();
                }
            } else {
                ToastUtils.makeText(getActivity(), getString(R.string.password_format_error), Toast.LENGTH_LONG).show();
            }
        } else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    /**
     * Builds a params map from the LoginManager session values plus fixed strings, and sends it
     * with a body built from the JSON of userId, oldPassWord and newPassWord, passed to the body
     * builder under the key data. The result arrives asynchronously through the Retrofit callback.
     */
    private void requestModifyPassword(long userId, String oldPassword, String newPassword) {
        Map<String, Object> params = new HashMap<>();
        params.put("ticket", LoginManager.getInstance().getTicket());
        params.put("_s", "user");
        params.put("_m", "modifyPassword");
        params.put("type", "w");
        params.put("device", "android");
        params.put("vercode", LoginManager.getInstance().getVerCode());

        Map<String, Object> data = new HashMap<>();
        data.put("userId", userId);
        data.put("oldPassWord", oldPassword);
        data.put("newPassWord", newPassword);

        p.a_2 builder = new p.a_2();
        String jsonData = JsonUtils.toJson(data);
        builder.a("data", jsonData);
        p body = builder.build();

        ApiClient.getInstance().retrofit.create(ApiService.class).invoke("https://api.service.example/api/w/invoke.htm", params, body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Drops the response if the fragment is detached or its activity is finishing or
                // destroyed. isDestroyed exists only from API 17, hence the version check before
                // calling it.
                if (!isAdded() || getActivity().isFinishing() || Build.VERSION.SDK_INT >= 17 && getActivity().isDestroyed()) {
                    return;
                }

                hideProgress();

                if (response.isSuccessful()) {
                    try {
                        // The body is decoded with the platform default charset and parsed as a
                        // BaseResponse. Its success flag, not the HTTP status alone, decides the
                        // outcome.
                        String result = new String(response.b().bytes(), Charset.defaultCharset());
                        BaseResponse baseResponse = JsonUtils.fromJson(result, BaseResponse.class);
                        if (baseResponse.success) {
                            ToastUtils.makeText(getActivity(), getString(R.string.modify_password_success), Toast.LENGTH_SHORT).show();
                            imService.getLoginInfo().setPassword(newPasswordInput.getText().toString().trim());

                            //替换数据库里的密码
                            List<AccountInfoEntity> accounts = AccountDatabase.getInstance().queryAll("account_info");
                            for (AccountInfoEntity entity : accounts) {
                                if (entity.accountName.equals(AccountDatabase.getInstance().getCurrentAccount().getAccountName())) {
                                    entity.password = newPasswordInput.getText().toString().trim();
                                }
                            }
                            AccountDatabase.getInstance().updateAll(accounts);
                            // The pop comes after the database update, so the previous screen sees
                            // the replaced password.
                            getActivity().getSupportFragmentManager().popBackStack();
                        } else {
                            // Shows the server's message if there is one, otherwise the generic
                            // failure string.
                            if (!TextUtils.isEmpty(baseResponse.message)) {
                                ToastUtils.makeText(getActivity(), baseResponse.message, Toast.LENGTH_SHORT).show();
                            } else {
                                ToastUtils.makeText(getActivity(), getString(R.string.modify_password_fail), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (IOException e) {
                        // Reading the body can throw IOException; it is reported as a failed
                        // change.
                        e.printStackTrace();
                        ToastUtils.makeText(getActivity(), getString(R.string.modify_password_fail), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ToastUtils.makeText(getActivity(), getString(R.string.modify_password_fail), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isAdded() || getActivity().isFinishing() || Build.VERSION.SDK_INT >= 17 && getActivity().isDestroyed()) {
                    return;
                }

                hideProgress();

                // A timeout gets its own message; every other failure shows the generic
                // server-error text.
                if (t instanceof SocketTimeoutException) {
                    //判断超时异常
                    ToastUtils.makeText(getActivity(), getString(R.string.modify_password_server_overtime), Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showProgress() {
        progressContainer.setVisibility(View.VISIBLE);
        newPasswordInput.setEnabled(false);
        confirmPasswordInput.setEnabled(false);
    }

    private void hideProgress() {
        progressContainer.setVisibility(View.GONE);
        newPasswordInput.setEnabled(true);
        confirmPasswordInput.setEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard for both fields, since either one may have focus when the screen goes
        // to the background.
        hideSoftInput(confirmPasswordInput);
        hideSoftInput(newPasswordInput);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public boolean isConfirmPasswordValid() {
        Editable text = confirmPasswordInput.getText();
        String confirmPassword = text.toString();
        // Counts characters without trimming, so spaces count toward the inclusive range of 8 to
        // 20. Exactly 8 or 20 characters pass, and 21 fail.
        return confirmPassword.length() >= 8 && confirmPassword.length() <= 20;
    }

    private boolean isNewPasswordValid() {
        Editable text = newPasswordInput.getText();
        String new_password = text.toString();
        // Same inclusive range as the confirm check, also untrimmed. A 7-character entry keeps the
        // complete item disabled.
        return new_password.length() >= 8 && new_password.length() <= 20;
    }
}
