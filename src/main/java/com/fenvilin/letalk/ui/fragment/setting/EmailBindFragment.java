/*
 * Runs the settings screen that binds, re-verifies, modifies or unbinds the user's email address,
 * with the mode set by the integer emailType taken from saved state and then from the arguments.
 * setupViews shapes the views for the mode, and onCreateOptionsMenu adds an edit item (mode 2) or
 * a save item (mode 3). Button and menu clicks lead either to sendVerifyEmail (modes 1 to 3) or,
 * in mode 4, to a password dialog, then a confirm dialog, then unbindEmail. The password is
 * checked against the locally stored one, or through the server in requestVerifyKey,
 * validatePassword and onPasswordVerified when the LoginPrefs login type is nonzero. Wrong local
 * entries are counted per user per day in SystemConfig under the userId plus "_PW_TIME" and
 * "_PW_NUM" keys, and the dialogs are refused once that count reaches 3.
 */
package com.fenvilin.letalk.ui.fragment.setting;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.http.response.EmptyResponse;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.manager.UserDetailManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.activity.setting.SettingActivity;
import com.fenvilin.letalk.ui.fragment.UnBindEmailFragment;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.utils.AppInfo;
import com.fenvilin.libs.utils.DensityUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.animation.DialogAnimation;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 绑定/修改邮箱Fragment，活动在 {@link SettingActivity}中
 */
public class EmailBindFragment extends BaseFragment implements View.OnClickListener {

    private View rootView = null;
    private TextView tipView;
    private ClearEditText emailEdit;
    private TextView emailText;
    private Button bindButton;
    private Button changeButton;
    /**
     * Single dialog builder shared by the password, confirm and result dialogs. setupViews creates
     * it in mode 4, sendVerifyEmail creates it if it is still null, and showConfirmDialog replaces
     * it with a fresh one.
     */
    private DialogBuilder dialog;
    /**
     * Current address, read from arguments or saved state. It is shown in modes 2 and 4, prefilled
     * in mode 3, and resent in mode 2.
     */
    private String email;
    private IMService imService;
    /**
     * Screen mode, as in setupViews: 1 bind, 2 bound but unverified, 3 modify, 4 manage or unbind.
     * It stays 0 when neither bundle has it, and setupViews then finishes the activity.
     */
    private int emailType;
    private FrameLayout progressBar;
    /**
     * Set only when the attached context is a SettingActivity; otherwise it stays null. It is used
     * for the title in mode 3 and for reading and writing account email and phone.
     */
    private SettingActivity settingActivity;
    /**
     * Assigned in onCreateOptionsMenu for modes 2 and 3. The mode 3 text listener toggles it, so
     * that listener depends on the menu having been created.
     */
    private MenuItem menuItem;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SettingActivity) {
            settingActivity = (SettingActivity) context;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read after saved state, so when both bundles carry EMAIL_TYPE the argument
        // value wins.
        if (savedInstanceState != null && savedInstanceState.containsKey("EMAIL_TYPE")) {
            emailType = savedInstanceState.getInt("EMAIL_TYPE");
        }
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("EMAIL_TYPE")) {
            emailType = arguments.getInt("EMAIL_TYPE");
        }


        if (savedInstanceState != null && savedInstanceState.containsKey("EMAIL")) {
            email = savedInstanceState.getString("EMAIL");
        }
        // Same order as for the type: an EMAIL argument overrides the saved one.
        if (arguments != null && arguments.containsKey("EMAIL")) {
            email = arguments.getString("EMAIL");
        }
        imService = IMProxy.getInstance().getIMService();
        // Without the IM service the fragment pops itself off the back stack. onCreate still
        // returns normally, and the rest of the lifecycle may still run.
        if (imService == null) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_bind_email, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        setupViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The type is saved only when positive, so a 0 type is not written. The email is saved
        // even when null.
        if (emailType > 0) {
            outState.putInt("EMAIL_TYPE", emailType);
        }
        outState.putString("EMAIL", email);
    }

    private void initViews() {

        bindButton = (Button) rootView.findViewById(R.id.bt_email);
        changeButton = (Button) rootView.findViewById(R.id.bt_change_email);
        tipView = (TextView) rootView.findViewById(R.id.tv_tip);
        emailEdit = (ClearEditText) rootView.findViewById(R.id.cet_email);
        emailText = (TextView) rootView.findViewById(R.id.tv_email);
        progressBar = (FrameLayout) rootView.findViewById(R.id.progress_bar);
        // The loading overlay starts hidden. showProgress and hideProgress are the only toggles
        // apart from the direct calls in the password-check requests.
        progressBar.setVisibility(View.GONE);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void setupViews() {

        bindButton.setOnClickListener(this);
        changeButton.setOnClickListener(this);
        // Each branch decides which of the edit field, the text view and the two buttons is
        // visible. Only mode 4 creates the dialog here; the other modes leave it for
        // sendVerifyEmail.
        switch (emailType) { //1绑定邮箱 2通用邮箱3修改邮箱 4操作邮箱
            case 1://绑定邮箱
                setTitle(getString(R.string.bind_email));
                tipView.setText(getString(R.string.bind_and_change_module_bind_email_tip));
                bindButton.setText(getString(R.string.bind));
                bindButton.setVisibility(View.VISIBLE);
                bindButton.setOnClickListener(this);
                changeButton.setVisibility(View.GONE);
                emailEdit.setOnTextChanged(new ClearEditText.OnTextChangeListener() {
                    @Override
                    public void onTextChanged(View v) {
                        if (TextUtils.isEmpty(emailEdit.getText())) {
                            bindButton.setEnabled(false);
                        } else {
                            if (emailEdit.getText().toString().trim().length() > 0 && isEmailFormat(emailEdit.getText().toString())) {
                                bindButton.setEnabled(true);
                            } else {
                                bindButton.setEnabled(false);
                            }
                        }
                    }
                });
                // Starts disabled because the edit field is empty in mode 1, and the listener only
                // runs after a text change.
                bindButton.setEnabled(false);
                emailText.setVisibility(View.GONE);
                emailEdit.setVisibility(View.VISIBLE);
                showKeyboard(emailEdit);
                break;
            case 2://已绑定未验证邮箱
                setTitle(getString(R.string.common_email));
                tipView.setText(getString(R.string.bind_and_change_module_email_no_verfication_tip));
                bindButton.setText(getString(R.string.bind_and_change_module_resend_email_verfication));
                emailText.setVisibility(View.VISIBLE);
                changeButton.setVisibility(View.GONE);
                // Mode 2 shows the stored address read-only; the bind button resends the
                // verification mail to it.
                emailText.setText(email);
                emailEdit.setVisibility(View.GONE);
                bindButton.setVisibility(View.VISIBLE);
                bindButton.setOnClickListener(this);
                showKeyboard(emailEdit);
                break;
            case 3://修改邮箱
                // Mode 3 sets the title through the host activity, so it needs settingActivity to
                // be non-null here.
                settingActivity.setTitle(getString(R.string.bind_and_change_module_modify_email));
                tipView.setText(getString(R.string.bind_and_change_module_modify_email_tip));
                bindButton.setVisibility(View.GONE);
                // Prefills the current address so the user edits it; the save menu item's initial
                // state is computed from this text in onCreateOptionsMenu.
                emailEdit.setText(email);
                emailEdit.setVisibility(View.VISIBLE);
                emailText.setVisibility(View.GONE);
                changeButton.setVisibility(View.GONE);
                // Same validity rule as mode 1, but it toggles the save menu item, because mode 3
                // hides the bind button.
                emailEdit.setOnTextChanged(new ClearEditText.OnTextChangeListener() {
                    @Override
                    public void onTextChanged(View v) {
                        if (TextUtils.isEmpty(emailEdit.getText())) {
                            menuItem.setEnabled(false);
                        } else {
                            if (emailEdit.getText().toString().trim().length() > 0 && isEmailFormat(emailEdit.getText().toString())) {
                                menuItem.setEnabled(true);
                            } else {
                                menuItem.setEnabled(false);
                            }
                        }
                    }
                });
                showKeyboard(emailEdit);
                break;
            case 4://操作邮箱
                setTitle(getString(R.string.setting_account_security_new));
                tipView.setText(getString(R.string.password_module_can_login_and_found_psw_by_email));
                bindButton.setText(getString(R.string.unbind_email));
                bindButton.setVisibility(View.VISIBLE);
                // Mode 4 builds the shared dialog here because the password and change dialogs
                // call methods on it without creating it.
                dialog = new DialogBuilder(getActivity(), R.style.LeTalk_Dialog);
                bindButton.setOnClickListener(this);
                emailEdit.setVisibility(View.GONE);
                emailText.setVisibility(View.VISIBLE);
                emailText.setText(email);
                break;
            default:
                // Any type outside 1 to 4, including the default 0, closes the whole host
                // activity.
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes items the activity or an earlier fragment added, so only this
        // mode's item remains.
        menu.clear();
        switch (emailType) {
            case 2:
                inflater.inflate(R.menu.menu_edit, menu);
                menuItem = menu.findItem(R.id.menu_edit);
                // In mode 2 the edit item is always enabled; it opens the mode 3 screen.
                menuItem.setEnabled(true);
                break;
            case 3:
                inflater.inflate(R.menu.menu_save, menu);
                menuItem = menu.findItem(R.id.menu_save);
                // Applies the same validity rule as the mode 3 text listener to the prefilled
                // address, so a valid current email makes save enabled at once.
                if (TextUtils.isEmpty(emailEdit.getText())) {
                    menuItem.setEnabled(false);
                } else {
                    if (emailEdit.getText().toString().trim().length() > 0 && isEmailFormat(emailEdit.getText().toString())) {
                        menuItem.setEnabled(true);
                    } else {
                        menuItem.setEnabled(false);
                    }
                }
                showKeyboard(emailEdit);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pushes a new EmailBindFragment in mode 3, carrying the displayed address and a cancel
        // label. It is added to the back stack, so back returns here.
        if (item.getItemId() == R.id.menu_edit) { // to 修改邮箱
            if (isAdded()) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
                Fragment fragment = new EmailBindFragment();
                Bundle bundle = new Bundle();
                bundle.putString("LEFT_TITLE", getResources().getString(R.string.tt_cancel));
                bundle.putString("EMAIL", emailText.getText().toString());
                bundle.putInt("EMAIL_TYPE", 3); // 3 表示修改邮箱
                fragment.setArguments(bundle);
                ft.replace(R.id.fragment_container, fragment);
                ft.addToBackStack(null);
                ft.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
                ft.commit();
            }
        } else if (item.getItemId() == R.id.menu_save) {
            // Save sends a verification mail to the typed address. The profile is updated only
            // after the server reports success, in sendVerifyEmail.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                showProgress();
                sendVerifyEmail(imService.getUserInfoManager().getUserId(), emailEdit.getText().toString()); // 点击保存邮箱
            } else {
                ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Items that are neither edit nor save go to the default handling; the two handled
            // items return true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * 判断email格式是否正确
     */
    private boolean isEmailFormat(String email) {

        if (email == null) {
            return false;
        }

        String emailPattern = "[\\w.]+@\\w+(\\.\\w+)+";

        return email.matches(emailPattern);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_email:
                // Ignores clicks once the fragment is detached or the mode is outside 1 to 4; mode
                // 3 has no case because its button is hidden.
                if (isAdded() && emailType >= 1 && emailType <= 4) {
                    switch (emailType) {
                        case 1:
                            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                                showProgress();
                                // Mode 1 binds the typed text, which the listener has already
                                // checked for format.
                                sendVerifyEmail(imService.getUserInfoManager().getUserId(), emailEdit.getText().toString()); // 绑定邮箱
                            } else {
                                ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 2: // 重新发送验证绑定邮箱
                            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                                showProgress();
                                // Mode 2 resends to the stored address rather than reading the
                                // hidden edit field.
                                sendVerifyEmail(imService.getUserInfoManager().getUserId(), email);
                            } else {
                                ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 4: // 解除邮箱绑定
                            // When the last login time equals 100, the unbind password dialog
                            // opens without the phone and email check below.
                            if (IMLoginManager.getInstance().getLastLoginTime() == 100) {
                                showUnbindPasswordDialog();
                            } else {
                                // Otherwise unbinding proceeds only when the account holds both a
                                // phone and an email. If not, a type 2 confirm dialog is shown,
                                // whose OK button only dismisses it.
                                if (!TextUtils.isEmpty(settingActivity.getAccountInfo().phone) && !TextUtils.isEmpty(settingActivity.getAccountInfo().email)) {
                                    showUnbindPasswordDialog();
                                } else {
                                    showConfirmDialog(getString(R.string.bind_not_and_must_change_bind_phone_or_unbind_email), 2);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case R.id.bt_change_email: // 更改邮箱
                // Leads to the password dialog whose success path opens UnBindEmailFragment.
                showChangePasswordDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 解除邮箱绑定
     */
    private void unbindEmail(long userId, String email) {

        // Query parameters carry the login ticket, the "_s"/"_m" pair naming the server operation,
        // and client info; the payload goes separately as a JSON form field.
        Map<String, Object> params = new HashMap<>();
        params.put("ticket", IMLoginManager.getInstance().getToken());

        params.put("_s", "user");
        params.put("_m", "bindEmail");
        params.put("type", "w");
        params.put("device", "android");
        params.put("vercode", IMLoginManager.getInstance().getVersion2());

        Map<String, Object> data = new HashMap<>();
        data.put("userId", userId);
        // Unbinding calls the bindEmail operation with an empty email string; the email argument
        // of this method is not placed in the payload.
        data.put("email", "");
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("data", JsonParser.toJson(data));
        FormBody formBody = builder.build();

        Call<ResponseBody> call = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).postBody("https://api.service.example/api/w/invoke.htm", params, formBody);
        // enqueue runs the request off the main thread; Retrofit on Android delivers these
        // callbacks on the main thread, where views may be touched.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                // Skips all UI work when the fragment is detached or the activity is finishing or
                // destroyed. isDestroyed exists only from API 17, so older versions short-circuit
                // past it.
                if (isAdded() && !getActivity().isFinishing()) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed()) {
                        hideProgress();
                        // Only mode 4 reacts, although hideProgress above has already run for any
                        // mode.
                        if (emailType == 4) {
                            if (response.isSuccessful()) {
                                EmptyResponse emptyResponse;
                                try {
                                    // Reads the whole body as bytes, decodes it with the platform
                                    // default charset and parses it. A null parse result returns
                                    // silently, with the progress overlay already hidden.
                                    emptyResponse = JsonParser.parseResult(new String(response.body().bytes(), Charset.defaultCharset()), EmptyResponse.class);
                                    if (emptyResponse == null) {
                                        return;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    ToastUtils.makeText(getActivity(), getString(R.string.unbind_email_fail), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // On success the account's email and phone on the activity are
                                // blanked, the contact is cleared and its enable flag set to 0,
                                // and the change is written to the user manager and the session
                                // database. The peer's details are then requested again, and this
                                // screen is popped.
                                if (emptyResponse.success) {
                                    ContactUser contactUser = IMProxy.getInstance().getIMService().getUserInfoManager().getContactUser();
                                    settingActivity.setEmail("");
                                    settingActivity.setPhone("");
                                    contactUser.setEmail("");
                                    contactUser.setIsEnable(0);
                                    IMProxy.getInstance().getIMService().getUserInfoManager().updateContactUser(contactUser);
                                    IMProxy.getInstance().getIMService().getDbSessionManager().setUserInfo(contactUser);
                                    UserDetailManager.getInstance().requestUserDetail(Long.valueOf(IMLoginManager.getInstance().getPeerId()));
                                    getActivity().getSupportFragmentManager().popBackStack();
                                } else {
                                    ToastUtils.makeText(getActivity(), getString(R.string.unbind_email_fail), Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                ToastUtils.makeText(getActivity(), getString(R.string.unbind_email_fail), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (isAdded() && !getActivity().isFinishing()) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed()) {
                        hideProgress();
                        if (emailType == 4) {
                            if (t instanceof java.net.SocketTimeoutException) {
                                ToastUtils.makeText(getActivity(), getString(R.string.unbind_email_fail), Toast.LENGTH_SHORT).show();
                            } else {
                                ToastUtils.makeText(getActivity(), getString(R.string.unbind_email_fail), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * 发送认证邮箱
     */
    private void sendVerifyEmail(long userId, final String email2) {

        Map<String, Object> params = new HashMap<>();
        params.put("ticket", IMLoginManager.getInstance().getToken());

        params.put("_s", "user");
        params.put("_m", "sendVerifyEmail");
        params.put("type", "w");
        params.put("device", "android");
        params.put("vercode", IMLoginManager.getInstance().getVersion2());

        Map<String, Object> data = new HashMap<>();
        data.put("userId", userId);
        // email2 is the address to verify. Modes 1 and 3 pass the typed text and mode 2 passes the
        // stored address.
        data.put("email", email2);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("data", JsonParser.toJson(data));
        FormBody formBody = builder.build();

        Call<ResponseBody> call = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).postBody("https://api.service.example/api/w/invoke.htm", params, formBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if (isAdded() && !getActivity().isFinishing()) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed()) {
                        hideProgress();
                        // Order of checks: HTTP status, then body parse, then the server success
                        // flag. Each failure ends in a toast except a null parse, which returns
                        // silently.
                        if (response.isSuccessful()) {
                            EmptyResponse emptyResponse;
                            try {
                                emptyResponse = JsonParser.parseResult(new String(response.body().bytes(), Charset.defaultCharset()), EmptyResponse.class);
                                if (emptyResponse == null) {
                                    return;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                ToastUtils.makeText(getActivity(), getString(R.string.unbind_email_fail), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (emptyResponse.success) {
                                if (emailType == 1 || emailType == 2 ||
                                        emailType == 3) { // 绑定邮箱、重新发送验证、修改邮箱成功
                                    // Needed for modes 1 to 3, since setupViews only creates the
                                    // dialog in mode 4.
                                    if (dialog == null) {
                                        dialog = new DialogBuilder(getActivity(), R.style.LeTalk_Dialog);
                                    }
                                    String emailNew = "";
                                    if (emailType == 3) {
                                        // Mode 3 reads the edit field again at response time, so
                                        // the saved address is whatever the field holds when the
                                        // reply arrives.
                                        emailNew = emailEdit.getText().toString();
                                        ContactUser contactUser = imService.getUserInfoManager().getContactUser();
                                        contactUser.setEmail(emailNew);
                                        // The enable flag is reset to 0 together with the new
                                        // address, and the contact is persisted both to the user
                                        // manager and to the session database.
                                        contactUser.setIsEnable(0);
                                        settingActivity.setEmail(emailNew);
                                        IMProxy.getInstance().getIMService().getUserInfoManager().updateContactUser(contactUser);
                                        IMProxy.getInstance().getIMService().getDbSessionManager().setUserInfo(contactUser);
                                        dialog.setTitle(null).setTitleColor(R.color.color_ff333333).setBackgroundColor("#00000000").
                                                setMessage(getString(R.string.bind_verification_has_been_sent_please_login_in_verify)).
                                                setMessageColor(R.color.color_ff5a5a5a).setButtonTextColor("#FFFFFF").setCancelable(false).setCornerRadius(100).setAnimation(DialogAnimation.Fadein).
                                                setPositiveText(getString(R.string.tt_ok)).setPositiveListener(
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (isAdded()) {
                                                            dialog.dismiss();
                                                            // Pops twice: once for this mode 3 screen and once
                                                            // for the screen beneath it. When this screen was
                                                            // opened from the mode 2 edit menu, that second pop
                                                            // removes the mode 2 screen.
                                                            getActivity().getSupportFragmentManager().popBackStack();
                                                            getActivity().getSupportFragmentManager().popBackStack();
                                                        }
                                                    }
                                                }).show();
                                    } else {
                                        // Mode 2 stores the displayed address again; mode 1 stores
                                        // the typed one.
                                        if (emailType == 2) {
                                            emailNew = emailText.getText().toString();
                                        } else {
                                            emailNew = emailEdit.getText().toString();
                                        }
                                        settingActivity.setEmail(emailNew);
                                        ContactUser contactUser = imService.getUserInfoManager().getContactUser();
                                        contactUser.setEmail(emailNew);
                                        contactUser.setIsEnable(0);
                                        IMProxy.getInstance().getIMService().getUserInfoManager().updateContactUser(contactUser);
                                        IMProxy.getInstance().getIMService().getDbSessionManager().setUserInfo(contactUser);
                                        dialog.setTitle(null).setTitleColor(R.color.color_ff333333).setBackgroundColor("#00000000").
                                                setMessage(getString(R.string.bind_verification_has_been_sent_please_login_in_verify)).
                                                setMessageColor(R.color.color_ff5a5a5a).setButtonTextColor("#FFFFFF").setCancelable(false).setCornerRadius(100).setAnimation(DialogAnimation.Fadein).
                                                setPositiveText(getString(R.string.tt_ok)).setPositiveListener(
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (isAdded()) {
                                                            dialog.dismiss();
                                                            // Modes 1 and 2 pop only this screen once the user
                                                            // confirms.
                                                            getActivity().getSupportFragmentManager().popBackStack();
                                                        }
                                                    }
                                                }).show();
                                    }
                                }
                            } else {
                                // Prefers the server's own message and falls back to the generic
                                // bind failure text when it is empty.
                                if (TextUtils.isEmpty(emptyResponse.message)) {
                                    ToastUtils.makeText(getActivity(), getString(R.string.bind_email_fail), Toast.LENGTH_SHORT).show();
                                } else {
                                    ToastUtils.makeText(getActivity(), emptyResponse.message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // Any non-2xx HTTP status gets the generic bind failure toast.
                            ToastUtils.makeText(getActivity(), getString(R.string.bind_email_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (isAdded() && !getActivity().isFinishing()) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed()) {
                        hideProgress();
                        // Timeouts get their own message; every other transport error shows the
                        // generic failure.
                        if (emailType == 1 || emailType == 2 ||
                                emailType == 3) {
                            if (t instanceof java.net.SocketTimeoutException) {
                                ToastUtils.makeText(getActivity(), getString(R.string.bind_email_overtime), Toast.LENGTH_SHORT).show();
                            } else {
                                ToastUtils.makeText(getActivity(), getString(R.string.bind_email_fail), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard when leaving, since several modes open it on the edit field.
        hideKeyboard(emailEdit);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * 输入密码的对话框
     */
    private void showChangePasswordDialog() {

        // Reads the time of the last wrong password. A stored 0 means none, and the calendar then
        // keeps the current time, so today's count is read.
        long time = SystemConfig.getInstance().getRawLong(imService.getUserInfoManager().getUserId() + "_PW_TIME");
        Calendar currentTime = SystemConfig.getInstance().getCalendar();
        if (time != 0) {
            currentTime.setTimeInMillis(time);
        }
        Calendar now = SystemConfig.getInstance().getCalendar();
        int count = 0;
        // The stored count is used only when the last failure fell on the same day of year as now;
        // otherwise it counts as 0.
        if (currentTime.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            count = SystemConfig.getInstance().getRawInt(imService.getUserInfoManager().getUserId() + "_PW_NUM");
        }
        // Three or more failures block the dialog. For example, with two wrong entries earlier
        // today the dialog still opens, and one more wrong entry raises the count to 3.
        if (count >= 3) {
            ToastUtils.makeText(getActivity(), getString(R.string.modify_password_fail_remind), Toast.LENGTH_SHORT).show();
        } else {
            // The dialog's body is the clear-edit layout at 40 dp height; the positive listener
            // finds the field by cet_content inside it.
            dialog.setTitle(getString(R.string.verification_password)).setTitleColor(R.color.color_ff333333).setBackgroundColor("#00000000").
                    setMessage(getString(R.string.bind_module_ensure_your_data_safe_change_telephone_enter_password)).
                    setMessageColor(R.color.color_ff5a5a5a).setButtonTextColor("#FFFFFF").setCancelable(true).setCornerRadius(100).setAnimation(DialogAnimation.Fadein).
                    setNegativeText(getString(R.string.tt_cancel)).setPositiveText(getString(R.string.tt_ok)).
                    setCustomView(R.layout.view_clear_edit_text, getActivity(), DensityUtils.dip2px(getActivity(), 40.0F)).setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }).setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClearEditText oldPasswordEdit = (ClearEditText) dialog.getContentView().findViewById(R.id.cet_content);
                    String inputOldPassword = oldPasswordEdit.getText().toString();
                    if (TextUtils.isEmpty(inputOldPassword)) {
                        ToastUtils.makeText(getActivity(), getString(R.string.please_input_enter_password), Toast.LENGTH_SHORT).show();
                    } else {
                        // A nonzero login type sends the check to the server (type 0 means this
                        // change flow). The dialog closes first and the progress overlay covers
                        // the request.
                        if (LoginPrefs.getInstance().getLoginType() != 0) {
                            dialog.dismiss();
                            requestVerifyKey(inputOldPassword, 0);
                        } else {
                            // A local match stamps the current time and resets the count to 0
                            // before opening UnBindEmailFragment.
                            if (inputOldPassword.equals(imService.getUserInfoManager().getPassword())) {
                                SystemConfig.getInstance().setRawLong(imService.getUserInfoManager().getUserId() + "_PW_TIME", SystemConfig.getInstance().getCalendar().getTimeInMillis());
                                SystemConfig.getInstance().setRawInt(imService.getUserInfoManager().getUserId() + "_PW_NUM", 0);
                                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
                                Fragment fragment = new UnBindEmailFragment();
                                ft.replace(R.id.fragment_container, fragment);
                                ft.addToBackStack(null);
                                ft.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
                                ft.commit();
                                dialog.dismiss();
                            } else {
                                ToastUtils.makeText(getActivity(), getString(R.string.bind_module_ensure_your_data_safe_change_telephone_enter_password), Toast.LENGTH_SHORT).show();
                                // Recomputes today's count the same way as on entry, then stores
                                // the current time and the incremented count. Reaching 3 closes
                                // the dialog; below 3 the dialog stays open for another try.
                                long time = SystemConfig.getInstance().getRawLong(imService.getUserInfoManager().getUserId() + "_PW_TIME");
                                Calendar currentTime = SystemConfig.getInstance().getCalendar();
                                if (time != 0) {
                                    currentTime.setTimeInMillis(time);
                                }
                                Calendar now = SystemConfig.getInstance().getCalendar();
                                int count = 0;
                                if (currentTime.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                                    count = SystemConfig.getInstance().getRawInt(imService.getUserInfoManager().getUserId() + "_PW_NUM");
                                }
                                SystemConfig.getInstance().setRawLong(imService.getUserInfoManager().getUserId() + "_PW_TIME", SystemConfig.getInstance().getCalendar().getTimeInMillis());
                                SystemConfig.getInstance().setRawInt(imService.getUserInfoManager().getUserId() + "_PW_NUM", ++count);
                                if (count >= 3) {
                                    ToastUtils.makeText(getActivity(), getString(R.string.modify_password_fail_remind), Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                    return;
                                }
                            }
                        }
                    }
                }
            }).show();
        }
    }

    /**
     * 输入密码的对话框
     */
    private void showUnbindPasswordDialog() {

        // Same per-day failure counter as the change dialog, shared through the same SystemConfig
        // keys, so failures in either dialog count together.
        long time = SystemConfig.getInstance().getRawLong(imService.getUserInfoManager().getUserId() + "_PW_TIME");
        Calendar currentTime = SystemConfig.getInstance().getCalendar();
        if (time != 0) {
            currentTime.setTimeInMillis(time);
        }
        Calendar now = SystemConfig.getInstance().getCalendar();
        int count = 0;
        if (currentTime.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            count = SystemConfig.getInstance().getRawInt(imService.getUserInfoManager().getUserId() + "_PW_NUM");
        }
        if (count >= 3) {
            ToastUtils.makeText(getActivity(), getString(R.string.modify_password_fail_remind), Toast.LENGTH_SHORT).show();
        } else {
            dialog.setTitle(getString(R.string.verification_password)).setTitleColor(R.color.color_ff333333).setBackgroundColor("#00000000").
                    setMessage(getString(R.string.bind_module_ensure_your_data_safe_change_telephone_enter_password)).
                    setMessageColor(R.color.color_ff5a5a5a).setButtonTextColor("#FFFFFF").setCancelable(true).setCornerRadius(100).setAnimation(DialogAnimation.Fadein).
                    setNegativeText(getString(R.string.tt_cancel)).setPositiveText(getString(R.string.tt_ok)).
                    setCustomView(R.layout.view_clear_edit_text, getActivity(), DensityUtils.dip2px(getActivity(), 40.0F)).setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }).setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClearEditText oldPasswordEdit = (ClearEditText) dialog.getContentView().findViewById(R.id.cet_content);
                    String inputOldPassword = oldPasswordEdit.getText().toString();
                    if (TextUtils.isEmpty(inputOldPassword)) {
                        ToastUtils.makeText(getActivity(), getString(R.string.please_input_enter_password), Toast.LENGTH_SHORT).show();
                    } else {
                        if (LoginPrefs.getInstance().getLoginType() != 0) {
                            dialog.dismiss();
                            // Type 1 routes server-side success to the unbind confirm dialog via
                            // onPasswordVerified.
                            requestVerifyKey(inputOldPassword, 1);
                        } else {
                            if (inputOldPassword.equals(imService.getUserInfoManager().getPassword())) {
                                dialog.dismiss();
                                try {
                                    // The current thread pauses 500 ms after the dismiss before
                                    // the confirm dialog is shown; if the wait is interrupted, no
                                    // confirm dialog appears.
                                    Thread.sleep(500);
                                    showConfirmDialog(getString(R.string.unbind_are_you_sure_email), 1);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // Local mismatch: the toast differs from the change dialog's, but
                                // the counter update below is the same.
                                ToastUtils.makeText(getActivity(), getString(R.string.password_not_correct_remind), Toast.LENGTH_SHORT).show();
                                long time = SystemConfig.getInstance().getRawLong(imService.getUserInfoManager().getUserId() + "_PW_TIME");
                                Calendar currentTime = SystemConfig.getInstance().getCalendar();
                                if (time != 0) {
                                    currentTime.setTimeInMillis(time);
                                }
                                Calendar now = SystemConfig.getInstance().getCalendar();
                                int count = 0;
                                if (currentTime.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                                    count = SystemConfig.getInstance().getRawInt(imService.getUserInfoManager().getUserId() + "_PW_NUM");
                                }
                                SystemConfig.getInstance().setRawLong(imService.getUserInfoManager().getUserId() + "_PW_TIME", SystemConfig.getInstance().getCalendar().getTimeInMillis());
                                SystemConfig.getInstance().setRawInt(imService.getUserInfoManager().getUserId() + "_PW_NUM", ++count);
                                if (count >= 3) {
                                    ToastUtils.makeText(getActivity(), getString(R.string.modify_password_fail_remind), Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                    return;
                                }
                            }
                        }
                    }
                }
            }).show();
        }
    }

    /**
     * 确认对话框
     */
    private void showConfirmDialog(String message, final int type) {
        // Replaces the shared dialog with a new instance. The listeners read the field when
        // clicked, so they act on this instance.
        dialog = new DialogBuilder(getActivity(), R.style.LeTalk_Dialog);
        dialog.setTitle(null).setTitleColor(R.color.color_ff333333).setBackgroundColor("#00000000").setMessage(message).
                setMessageColor(R.color.color_ff5a5a5a).setButtonTextColor("#FFFFFF").setCancelable(true).setCornerRadius(100).setAnimation(DialogAnimation.Fadein).
                setNegativeText(getString(R.string.tt_cancel)).setPositiveText(getString(R.string.tt_ok)).setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    // Only type 1 starts the unbind request; type 2 (the missing phone or email
                    // notice) just closes the dialog.
                    if (type == 1) {
                        if (NetworkUtils.isNetworkAvailable(getActivity())) {

                            showProgress();
                            // Progress is shown before the request and hidden in unbindEmail's
                            // callbacks when the fragment is still attached.
                            unbindEmail(imService.getUserInfoManager().getUserId(), emailText.getText().toString()); // 解绑邮箱
                        } else {
                            ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                        }
                    }
                    dialog.dismiss();
                }
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 密码验证，并获取到key来验证
     */
    private void requestVerifyKey(final String inputOldPassword, final int type) {
        // Shown directly on the overlay; validatePassword or the failure paths here hide it again.
        progressBar.setVisibility(View.VISIBLE);

        Map<String, Object> params = new HashMap<>();
        params.put("ticket", IMLoginManager.getInstance().getToken());

        params.put("_s", "tutor");
        params.put("_m", "user_security_verify_getKey");

        params.put("type", "w");
        params.put("device", "android");
        // The version code here comes from AppInfo, while the email requests use IMLoginManager's
        // getVersion2.
        params.put("vercode", AppInfo.getVersionCode(getActivity()));


        Map<String, Object> data = new HashMap<>();
        data.put("ticket", IMLoginManager.getInstance().getToken());
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("data", JsonParser.toJson(data));
        FormBody formBody = builder.build();

        // The endpoint comes from the WEB_URL config entry rather than a fixed address.
        Call<ResponseBody> call = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).postBody(SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.WEB_URL), params, formBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        ApiResponse apiResponse = JsonParser.parseResponse(response.body().string());
                        if (apiResponse != null) {
                            if (apiResponse.success) {
                                // On success the "key" field from datas is passed with the typed
                                // password to validatePassword. The return skips the hide below,
                                // because validatePassword hides the overlay itself.
                                String key = apiResponse.datas.get("key").getAsString();
                                validatePassword(key, inputOldPassword, type);
                                return;
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                    }
                }
                // Reached on a non-2xx status, a null parse, success false or an IOException; each
                // hides the overlay and shows the timeout toast.
                progressBar.setVisibility(View.GONE);
                ToastUtils.makeText(getActivity(), getString(R.string.network_timeout), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                ToastUtils.makeText(getActivity(), getString(R.string.network_timeout), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 检查密码是否正确
     */
    private void validatePassword(String key, String inputOldPassword, final int type) {

        Map<String, Object> params = new HashMap<>();
        params.put("ticket", IMLoginManager.getInstance().getToken());

        params.put("_s", "tutor");
        params.put("_m", "user_security_validate_password");

        params.put("type", "w");
        params.put("device", "android");
        params.put("vercode", AppInfo.getVersionCode(getActivity()));


        Map<String, Object> data = new HashMap<>();
        // Sends the key just obtained together with the typed password; the server's success flag
        // decides whether the password is right.
        data.put("key", key);
        data.put("password", inputOldPassword);

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("data", JsonParser.toJson(data));
        FormBody formBody = builder.build();

        Call<ResponseBody> call = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).postBody(SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.WEB_URL), params, formBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                // Hidden first so every outcome, including a non-2xx status that shows no toast,
                // clears the overlay.
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    try {
                        ApiResponse apiResponse = JsonParser.parseResponse(response.body().string());
                        if (apiResponse != null && apiResponse.success) {
                            // 密码验证通过
                            onPasswordVerified(type);
                        } else {
                            // 密码不正确
                            ToastUtils.makeText(getActivity(), getString(R.string.password_not_correct_please_enter_again), Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                ToastUtils.makeText(getActivity(), getString(R.string.network_timeout), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 密码验证正确
     */
    private void onPasswordVerified(int type) {
        // Type 0 comes from the change dialog: it resets the failure counter and opens
        // UnBindEmailFragment, as the local success path does. A server rejection does not
        // increment the counter.
        if (type == 0) {
            SystemConfig.getInstance().setRawLong(imService.getUserInfoManager().getUserId() + "_PW_TIME", SystemConfig.getInstance().getCalendar().getTimeInMillis());
            SystemConfig.getInstance().setRawInt(imService.getUserInfoManager().getUserId() + "_PW_NUM", 0);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
            Fragment fragment = new UnBindEmailFragment();
            ft.replace(R.id.fragment_container, fragment);
            ft.addToBackStack(null);
            ft.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
            ft.commit();
        } else {
            // Any other type asks the user to confirm unbinding; that dialog's OK button calls
            // unbindEmail.
            showConfirmDialog(getString(R.string.unbind_are_you_sure_email), 1);
        }

    }

}
