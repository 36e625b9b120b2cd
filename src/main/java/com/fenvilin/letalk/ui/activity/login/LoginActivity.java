/*
 * Runs the login screen. Once storage permissions are granted, it binds the ui.handler
 * LoginHandler to the layout and builds a dropdown of saved accounts under the phone field. That
 * bound handler is asked to validate and log in, and QQ and Weibo tokens are passed to it too.
 * onLoginSuccess and the onLoginFailure overloads choose what follows: the main screen, a toast,
 * or a PswResetActivity screen started after the IM session is logged out, whose result starts a
 * new login. The int loginState is shared by the text watcher, focus listener, icon click, popup
 * dismiss, adapter and delete routine, and sets what the icon beside the phone field shows and
 * does.
 */
package com.fenvilin.letalk.ui.activity.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.LoginActivityBinding;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.http.entity.setting.AccountInfoEntity;
import com.fenvilin.letalk.imservice.event.ConnectState;
import com.fenvilin.letalk.imservice.event.LoginEvent;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.manager.MsgSocketManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.activity.MainActivity;
import com.fenvilin.letalk.ui.activity.base.ActivityDialogs;
import com.fenvilin.letalk.ui.activity.base.ActivityTracker;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.activity.setting.PswResetActivity;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.helper.SoftInputHelper;
import com.fenvilin.letalk.utils.StatisticsUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.utils.AppInfo;
import com.fenvilin.libs.utils.DensityUtils;
import com.fenvilin.libs.statusbar.StatusBarUtils;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.anim.DialogAnimation;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseDataBindingActivity<LoginActivityBinding> {

    /**
     * Set true in onLoginSuccess once the current user and activity checks pass. While it is true,
     * both onLoginFailure overloads return at once, so a late failure event cannot toast over a
     * success. It goes back to false whenever a result returns from another screen.
     */
    private boolean loggingIn = false;

    /**
     * Read again from IMProxy each time navigateIfLoggedIn or onLoginSuccess runs; when it is
     * null, both methods do nothing.
     */
    private IMService imService;

    /**
     * Created in initPresenter; its keyboard-hidden callback resets the login button text.
     */
    private SoftInputHelper authPresenter;

    /**
     * Replaced by the LoginPrefs list under the key "account_info" in loadSavedAccounts and
     * refreshAccountState, so it can become null. deleteAccount edits it in place and then writes
     * it back to prefs.
     */
    private List<AccountInfoEntity> savedAccounts = new ArrayList<>();

    /**
     * True when no accounts are stored, and also when refreshAccountState finds exactly one. The
     * icon then acts as a clear button instead of a dropdown toggle.
     */
    private Boolean noSavedAccounts = false;

    /**
     * 1 means the dropdown is closed and the icon opens it; 2 means it is shown and the icon
     * closes it. Any other value, set as 3, makes the icon a cancel image that clears both fields.
     * The initial 0 is handled like 3 by the click switch.
     */
    private int loginState;

    /**
     * Built again on each loadSavedAccounts call and null before the first one, which is why
     * deleteAccount checks it.
     */
    private PopupWindow accountPopup;

    private ListView accountListView;

    /**
     * Starts true, and only the text watcher's else branch changes it, to false. The first text
     * change therefore takes that branch, and every later one takes the other.
     */
    private Boolean dropdownHidden = true;

    /**
     * A new adapter is made each time the dropdown opens, wrapping the savedAccounts list current
     * at that moment.
     */
    private AccountAdapter accountAdapter;

    /**
     * Kept so onActivityResult can pass non-QQ results to authorizeCallBack; null until
     * loginWithWeibo runs.
     */
    private SsoHandler ssoHandler;

    /**
     * Only message 2000 is handled, and it is sent from initPresenter.
     */
    @SuppressLint("HandlerLeak")
    private LoginHandler handler = new LoginHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.color_ffffff), 0,
                true);
    }

    @Override
    protected void onDataLoaded(Bundle bundle) {
        // Below Android M, storage permissions are granted at install, so loading goes ahead at
        // once. Otherwise checkStoragePermissions shows a dialog and returns false, and
        // onRequestPermissionsResult resumes loading later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkStoragePermissions()) {
            handleLoginIntent(getLaunchIntent());
        }

    }

    @Override
    protected void onDataError(Bundle bundle) {
        // Takes the same path as onDataLoaded, so the screen is built whether or not the base
        // class loaded its data.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkStoragePermissions()) {
            handleLoginIntent(getLaunchIntent());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    private void handleLoginIntent(Intent intent) {
        // initPresenter disables the login button and wires the keyboard listeners on every call,
        // including repeat calls from onNewIntent and from permission results.
        initPresenter();
        //获取LoginViewModel
        com.fenvilin.letalk.ui.handler.LoginHandler loginViewModel = binding.getHandler();
        // The first call creates and binds the handler. Later calls reuse it and refresh it so the
        // bound views show the new intent's data.
        if (loginViewModel == null) {
            loginViewModel = new com.fenvilin.letalk.ui.handler.LoginHandler(this);
            binding.setHandler(loginViewModel);
            loginViewModel.loginFromIntent(intent);
        } else {
            loginViewModel.loginFromIntent(intent);
            //刷新界面
            loginViewModel.refresh();
        }
        //加载历史版本登录的账号数据
        loadSavedAccounts();
    }

    /**
     * Opens reset type 3. When changePassword is true, the screen waits for a result on request
     * code 1 and the session is dropped.
     */
    public void startPasswordReset(boolean changePassword) {
        startPswResetActivity(3, changePassword);
    }

    private void startPswResetActivity(int type, boolean changePassword) {
        // The extras carry the session values from IMLoginManager and the password typed into the
        // bound handler, so handleLoginIntent must have bound a handler before this runs.
        Intent intent = new Intent(LoginActivity.this, PswResetActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("Role", IMLoginManager.getInstance().getLastLoginTime());
        intent.putExtra("UserId", IMLoginManager.getInstance().getPeerId());
        intent.putExtra("Token", IMLoginManager.getInstance().getToken());
        intent.putExtra("password", binding.getHandler().getPassword());
        intent.putExtra("UserEntity", IMLoginManager.getInstance().getLoginInfo());
        // Request code 1 makes onActivityResult log in again with the returned name and password.
        // clearLoginState runs after the start, so the session ends while the reset screen is
        // open.
        if (changePassword) {
            startActivityForResult(intent, 1);
            clearLoginState();
        } else {
            // Without changePassword, the reset screen is started plainly with a source extra, no
            // result comes back, and the session stays.
            intent.putExtra("fromType", "action_from_bind_phone_act");
            startActivity(intent);
        }
    }

    public void openResetIfNeeded() {
        // Makes the same choice as the first and third branches of onLoginSuccess, but reads the
        // password from IMLoginManager instead of the form field. When neither condition holds,
        // nothing happens.
        if (IMLoginManager.getInstance().getLoginType() == 0
                && !StringUtils.isValidPassword(IMLoginManager.getInstance().getPassword())) {
            //需要设置密码
            Intent intent = new Intent(LoginActivity.this, PswResetActivity.class);
            intent.putExtra("Role", IMLoginManager.getInstance().getLastLoginTime());
            intent.putExtra("UserId", IMLoginManager.getInstance().getPeerId());
            intent.putExtra("Token", IMLoginManager.getInstance().getToken());
            intent.putExtra("password", IMLoginManager.getInstance().getPassword());
            intent.putExtra("type", 1);
            intent.putExtra("UserEntity", IMLoginManager.getInstance().getLoginInfo());
            startActivityForResult(intent, 1);
            clearLoginState();
        } else if (IMLoginManager.getInstance().getThirdLoginType() == 1) {
            Intent intent = new Intent(LoginActivity.this, PswResetActivity.class);
            intent.putExtra("Role", IMLoginManager.getInstance().getLastLoginTime());
            intent.putExtra("UserId", IMLoginManager.getInstance().getPeerId());
            intent.putExtra("Token", IMLoginManager.getInstance().getToken());
            intent.putExtra("type", 5);
            intent.putExtra("loginType", IMLoginManager.getInstance().getLoginType());
            intent.putExtra("thirdToken", IMLoginManager.getInstance().getThirdPartyId());
            intent.putExtra("UserEntity", IMLoginManager.getInstance().getLoginInfo());
            startActivityForResult(intent, 2);
            clearLoginState();
        }
    }

    /**
     * Reloads the account list and icon, creates the popup, and adds the listeners on the phone
     * field, the icon and the popup.
     */
    private void loadSavedAccounts() {
        // LoginPrefs must be initialized with the application before any read; onActivityResult
        // repeats the same guard.
        if (!LoginPrefs.getInstance().isInitialized()) {
            LoginPrefs.getInstance().init(getApplication());
        }
        // For version codes up to 19, old history names are moved into the account list. Each
        // becomes an entity with an empty password, and the grown list is saved. For example,
        // names a and b add two entities and are saved together.
        if (AppInfo.getVersionCode(this) <= 19) {
            String[] hisLoginNames = LoginPrefs.getInstance().getHisLoginNames();
            if (hisLoginNames.length != 0) {
                for (int i = 0; i < hisLoginNames.length; i++) {
                    AccountInfoEntity account = new AccountInfoEntity(hisLoginNames[i], "", true);
                    savedAccounts.add(account);
                }
                LoginPrefs.getInstance().saveAccountInfoList(savedAccounts);
            }
        }
        // The list is then read again from prefs, replacing the one in memory. The result can be
        // null, hence the null check below.
        savedAccounts = LoginPrefs.getInstance().getAccountInfoList("account_info");
        if (savedAccounts != null && savedAccounts.size() != 0) {
            noSavedAccounts = false;
            loginState = 1;
            // Each drawable change is guarded by a JELLY_BEAN check, so on older versions the icon
            // keeps its previous image while its visibility still changes.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                binding.avatarImage.setImageDrawable(getResources().getDrawable(R.drawable.open_new));
            }
            binding.avatarImage.setVisibility(View.VISIBLE);
        } else {
            noSavedAccounts = true;
            // With no accounts, the icon is hidden before the first text change and shown after
            // it, once dropdownHidden has become false.
            if (dropdownHidden) {
                binding.avatarImage.setVisibility(View.GONE);
            } else {
                binding.avatarImage.setVisibility(View.VISIBLE);
            }
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.name_pop, null);
        accountListView = (ListView) popupView.findViewById(R.id.list);
        // The popup is full width with a height that wraps the list. It is shown under the phone
        // field when the icon is tapped in state 1.
        accountPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        binding.phoneEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text changes can arrive while the activity is finishing. isDestroyed only exists
                // from JELLY_BEAN_MR1, so older versions check isFinishing alone.
                if (isFinishing() == true || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
                    return;
                }
                // Every edit of the name clears the password. Code that fills both fields must set
                // the name first, as the adapter and onActivityResult do.
                binding.passwordEditText.setText("");
                // This branch runs for every change after the first.
                if (!dropdownHidden) {
                    // An empty name shows the dropdown icon (state 1) when accounts exist. Without
                    // accounts, it hides the icon and sets state 3.
                    if (TextUtils.isEmpty(binding.phoneEditText.getText().toString())) {
                        if (noSavedAccounts) {
                            loginState = 3;
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                binding.avatarImage.setImageDrawable(getResources().getDrawable(R.drawable.emotionstore_progresscancelbtn));
                            }
                            binding.avatarImage.setVisibility(View.GONE);
                        } else {
                            loginState = 1;
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                binding.avatarImage.setImageDrawable(getResources().getDrawable(R.drawable.open_new));
                            }
                            // The icon is hidden only when the field lacks focus and the list is
                            // null or empty; otherwise it is shown.
                            if (!binding.phoneEditText.hasFocus() && (savedAccounts == null || savedAccounts.size() < 1)) {
                                binding.avatarImage.setVisibility(View.GONE);
                            } else {
                                binding.avatarImage.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // A non-empty name turns the icon into the clear button, shown only while
                        // the field has focus.
                        loginState = 3;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            binding.avatarImage.setImageDrawable(getResources().getDrawable(R.drawable.emotionstore_progresscancelbtn));
                        }
                        if (binding.phoneEditText.hasFocus()) {
                            binding.avatarImage.setVisibility(View.VISIBLE);
                        } else {
                            binding.avatarImage.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // First change only. Here the visibility lines sit inside the version check,
                    // so below JELLY_BEAN the icon's visibility is left unchanged.
                    if (!noSavedAccounts) {
                        loginState = 1;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            binding.avatarImage.setImageDrawable(getResources().getDrawable(R.drawable.open_new));
                            if (!binding.phoneEditText.hasFocus() && (savedAccounts == null || savedAccounts.size() < 1)) {
                                binding.avatarImage.setVisibility(View.GONE);
                            } else {
                                binding.avatarImage.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        loginState = 3;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            binding.avatarImage.setImageDrawable(getResources().getDrawable(R.drawable.emotionstore_progresscancelbtn));
                        }
                        if (TextUtils.isEmpty(binding.phoneEditText.getText().toString())) {
                            binding.avatarImage.setVisibility(View.GONE);
                        } else {
                            if (binding.phoneEditText.hasFocus()) {
                                binding.avatarImage.setVisibility(View.VISIBLE);
                            } else {
                                binding.avatarImage.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Once false, later calls to loadSavedAccounts and refreshAccountState show
                    // the icon even when there are no accounts.
                    dropdownHidden = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // registerLayout is INVISIBLE only while the dropdown is open. Typing a name
                // brings back the register link and the login button that opening the
                // dropdown hid.
                if (!TextUtils.isEmpty(binding.phoneEditText.getText().toString())) {
                    if (binding.registerLayout.getVisibility() == View.INVISIBLE) {
                        binding.registerText.setVisibility(View.VISIBLE);
                    }
                    if (binding.loginButton.getVisibility() == View.INVISIBLE) {
                        binding.loginButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        binding.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinishing() == true || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
                    return;
                }

                // Dispatches on loginState: 1 opens the dropdown, 2 closes it, and anything else
                // clears the form.
                switch (loginState) {
                    case 1:
                        // INVISIBLE keeps the views' space so the layout does not shift, and
                        // afterTextChanged checks for exactly this value.
                        binding.registerLayout.setVisibility(View.INVISIBLE);
                        binding.loginButton.setVisibility(View.INVISIBLE);
                        loginState = 2;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            binding.avatarImage.setImageDrawable(getResources().getDrawable(R.drawable.close_new));
                        }
                        hideKeyboard(binding.phoneEditText);
                        accountListView.setDivider(null);
                        // A new adapter on every open reflects any list reloaded since, for
                        // example by refreshAccountState.
                        accountAdapter = new AccountAdapter(LoginActivity.this, savedAccounts);
                        accountListView.setAdapter(accountAdapter);
                        // The focusable popup takes key and touch focus. With outside touch
                        // enabled and a transparent background set, a tap outside dismisses it
                        // through the dismiss listener below.
                        accountPopup.setFocusable(true);
                        accountPopup.setTouchable(true);
                        accountPopup.setOutsideTouchable(true);
                        accountPopup.setBackgroundDrawable(new ColorDrawable(0));
                        accountPopup.update();
                        // Dropped under the phone field, with a 1dp offset converted to pixels.
                        accountPopup.showAsDropDown(binding.phoneEditText, 0, DensityUtils.dp2px(LoginActivity.this, 1.0f));
                        break;
                    case 2:
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            binding.avatarImage.setImageDrawable(getResources().getDrawable(R.drawable.open_new));
                        }
                        // State 1 is set before dismiss, which changes which branch the dismiss
                        // listener takes.
                        loginState = 1;
                        accountPopup.dismiss();
                        break;
                    default:
                        // Clearing the name fires the text watcher, which then picks the icon
                        // image and state again.
                        binding.phoneEditText.setText("");
                        binding.passwordEditText.setText("");
                        break;
                }
            }
        });

        accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (isFinishing() == true || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
                    return;
                }

                // Brings back the register area and login button that opening the dropdown hid.
                binding.registerLayout.setVisibility(View.VISIBLE);
                binding.loginButton.setVisibility(View.VISIBLE);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    binding.avatarImage.setImageDrawable(getResources().getDrawable(R.drawable.open_new));
                }
                // State 2 at dismissal means an outside tap, an account pick (the adapter sets 1
                // after calling dismiss), or deleteAccount. The state just returns to 1.
                if (loginState == 2) {
                    loginState = 1;
                } else {
                    // Any other state, such as after an icon tap that already set 1, starts
                    // validateAndLogin when both fields are filled. If either field is empty,
                    // nothing happens.
                    if (TextUtils.isEmpty(binding.phoneEditText.getText()) || TextUtils.isEmpty(binding.passwordEditText.getText())) {
                    } else {
                        binding.getHandler().validateAndLogin(binding.phoneEditText, binding.passwordEditText);
                    }
                }
            }
        });

        binding.phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus, a non-empty name shows the clear icon (state 3) whether or not
                // accounts exist. An empty name with accounts shows the dropdown icon, and an
                // empty name with no accounts leaves the icon as it was.
                if (hasFocus) {
                    if (noSavedAccounts) {
                        if (!TextUtils.isEmpty(binding.phoneEditText.getText().toString())) {
                            loginState = 3;
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                binding.avatarImage.setImageDrawable(getResources().getDrawable(R.drawable.emotionstore_progresscancelbtn));
                            }
                            binding.avatarImage.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (!TextUtils.isEmpty(binding.phoneEditText.getText().toString())) {
                            loginState = 3;
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                binding.avatarImage.setImageDrawable(getResources().getDrawable(R.drawable.emotionstore_progresscancelbtn));
                            }
                            binding.avatarImage.setVisibility(View.VISIBLE);
                        } else {
                            loginState = 1;
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                binding.avatarImage.setImageDrawable(getResources().getDrawable(R.drawable.open_new));
                            }
                            binding.avatarImage.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // On losing focus, the icon is hidden when there are no accounts, with
                    // loginState left as it was. With accounts, it always returns to the dropdown
                    // icon in state 1.
                    if (noSavedAccounts) {
                        binding.avatarImage.setVisibility(View.GONE);
                    } else {
                        loginState = 1;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            binding.avatarImage.setImageDrawable(getResources().getDrawable(R.drawable.open_new));
                        }
                        binding.avatarImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private boolean checkStoragePermissions() {
        // Collects only the permissions not yet granted. If both are missing the array holds two
        // entries; if only WRITE is missing it holds one.
        Set<String> requestPermissions = new HashSet<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!requestPermissions.isEmpty()) {
            String[] permissions = new String[requestPermissions.size()];
            int i = 0;
            for (String permission : requestPermissions) {
                permissions[i++] = permission;
            }
            // The dialog gets the missing permissions and request code 1, which
            // onRequestPermissionsResult matches. Returning false tells callers to wait for that
            // result.
            ChatUiHelper.showPermissionDialog(LoginActivity.this, getString(R.string.common_dialog_permission_title_sd_card), getString(R.string.common_dialog_permission_message_sd_card), this, permissions, 1);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was cancelled. Nothing is loaded then, and the
        // screen stays without a handler.
        if (grantResults.length == 0) return;
        switch (requestCode) {
            case 1:
                for (int grant : grantResults) {
                    // A single denied permission shows the dialog and skips loading. Both buttons
                    // finish the activity, and the positive one opens the app settings first.
                    if (grant != PackageManager.PERMISSION_GRANTED) {
                        final DialogBuilder dialog = new DialogBuilder(LoginActivity.this, R.style.LeTalk_Dialog);
                        dialog.setTitle(getString(R.string.common_policy_permissions))
                                .setTitleColor(R.color.color_ff333333)
                                .setMaskColor("#11000000")
                                .setMessage(getString(R.string.chat_settings_policy_remind))
                                .setMessageColor(R.color.color_ff5a5a5a)
                                .setBackgroundColor("#FFFFFF")
                                .setCanceledOnTouchOutside(false)
                                .setAnimDuration(100)
                                .setAnimation(DialogAnimation.Fadein)
                                .setNegativeText(getString(R.string.common_cancel))
                                .setPositiveText(getString(R.string.common_go_setting))
                                .setNegativeListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        LoginActivity.this.finish();
                                    }
                                })
                                .setPositiveListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ChatUiHelper.goToApplicationSettings(LoginActivity.this);
                                        dialog.dismiss();
                                        LoginActivity.this.finish();
                                    }
                                })
                                .show();
                        return;
                    }
                }
                // With every permission granted, loading continues on the same path as
                // onDataLoaded.
                handleLoginIntent(getLaunchIntent());
                break;
            default:
                break;
        }
    }

    private void initPresenter() {
        // The button starts disabled; within this class, only setInputEnabled(false) turns it back
        // on.
        binding.loginButton.setEnabled(false);
        // Posts message 2000, so the agreement links are set after the current message rather than
        // during this call.
        handler.sendEmptyMessage(2000);
        // A touch on the input area hides the keyboard. Returning false leaves the touch for the
        // child views to handle.
        binding.inputLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (binding.passwordEditText != null) {
                    hideKeyboard(binding.passwordEditText);
                }
                if (binding.phoneEditText != null) {
                    hideKeyboard(binding.passwordEditText);
                }
                return false;
            }
        });
        // SoftInputHelper reports the soft keyboard being shown and hidden to the listener set
        // below.
        authPresenter = new SoftInputHelper(this);
        authPresenter.startListening();
        authPresenter.setListener(new SoftInputHelper.OnKeyboardChangeListener() {
            @Override
            public void onKeyboardShown(int softKeybardHeight) {
                if (isFinishing() == true || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
                } else {

                }
            }

            @Override
            public void onKeyboardHidden(int oldSoftKeybardHeight) {
                // Each time the keyboard hides, the button text goes back to the sign-in/register
                // string.
                binding.loginButton.setText(getString(R.string.login_action_sign_in_register));
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent to the running activity runs handleLoginIntent again once the storage
        // permissions are granted.
        if (checkStoragePermissions()) {
            handleLoginIntent(getLaunchIntent());
        }
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        // create the dialogs according to the dialog ID given
        Dialog dialog = null;
        // Ids 1 and 2 both build the signing-in progress dialog and differ only in the boolean
        // passed to createProgressDialog. Other ids go to the superclass.
        switch (dialogId) {

            case 1:
                dialog = ActivityDialogs.createProgressDialog(this, false, R.string.login_progress_signing_in);
                break;
            case 2:
                dialog = ActivityDialogs.createProgressDialog(this, true, R.string.login_progress_signing_in);
                break;
            default:
                dialog = super.onCreateDialog(dialogId);
        }
        return dialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause for page tracking.
        MobclickAgent.onPageStart("LoginPage");
        // The handler is null until handleLoginIntent runs, for example while the permission
        // dialog is open, so the forward is skipped then.
        if (binding.getHandler() != null)
            binding.getHandler().onCreate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LoginPage");
        if (binding.getHandler() != null)
            binding.getHandler().onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwarded after super.onDestroy, and only when a handler was bound.
        if (binding.getHandler() != null)
            binding.getHandler().onDestroy();
    }

    //重设键盘输入控制 / Reset keyboard input control
    public void setInputEnabled(boolean enabled) {
        // true disables the phone field, the password field and the login button; false enables
        // all three.
        if (enabled) {
            binding.phoneEditText.setEnabled(false);
            binding.passwordEditText.setEnabled(false);
            binding.loginButton.setEnabled(false);
        } else {
            binding.phoneEditText.setEnabled(true);
            binding.passwordEditText.setEnabled(true);
            binding.loginButton.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (binding.getHandler() != null)
            binding.getHandler().onResume();

    }

    public void navigateIfLoggedIn() {
        // Opens MainActivity only when the IM service exists, a current user is known, and this
        // activity is the tracked current one.
        imService = IMProxy.getInstance().getIMService();
        if (imService != null) {
            final ContactUser currentUser = imService.getUserInfoManager().getCurrentUser();
            // Returns only when the id is -1 and the user object is null; either one being present
            // is enough to continue.
            if (imService.getUserInfoManager().getCurrentUserId() == -1 && currentUser == null) {
                return;
            }
            // ActivityTracker.getCurrent() must not be null here, since equals is called on it.
            // When another activity is on top, this only logs it.
            if (!ActivityTracker.getCurrent().equals(this)) {
                Debugger.d("LoginActivity", "current activity:" + ActivityTracker.getCurrent());
                return;
            }
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * After a password login, a password that fails isValidPassword goes to reset type 1; one
     * that passes goes to type 2 for role 100 with status 0, otherwise to MainActivity.
     * Third-party type 1 goes to type 5 with request code 2; every other login goes to
     * MainActivity.
     */
    public void onLoginSuccess() {
        // Uses the same service, user and current-activity guards as navigateIfLoggedIn.
        imService = IMProxy.getInstance().getIMService();
        if (imService != null) {
            final ContactUser currentUser = imService.getUserInfoManager().getCurrentUser();
            if (imService.getUserInfoManager().getCurrentUserId() == -1 && currentUser == null) {
                return;
            }
            if (!ActivityTracker.getCurrent().equals(this)) {
                Debugger.d("LoginActivity", "current activity:" + ActivityTracker.getCurrent());
                return;
            }
            // Set before branching, so failure events during the move to another screen are
            // ignored until onActivityResult clears the flag.
            loggingIn = true;
            Map<String, String> param = new HashMap<>();
            param.put("message", "Success");
            // Uses the same event key as the failure reports; the "message" value tells them
            // apart.
            StatisticsUtils.reportEventWithParams(this, "LoginPageOnClickLogin", param);
            if (currentUser != null) {
                MobclickAgent.onProfileSignIn("userID=" + currentUser.getPeerId());
            }
            if (IMLoginManager.getInstance().getLoginType() == 0) {
                // With an empty password field, or null login info or role, no screen is started
                // and loggingIn stays true.
                if (!TextUtils.isEmpty(binding.getHandler().getPassword())) {
                    if (!StringUtils.isValidPassword(binding.getHandler().getPassword())) {
                        Intent intent = new Intent(LoginActivity.this, PswResetActivity.class);
                        intent.putExtra("Role", IMLoginManager.getInstance().getLastLoginTime());
                        intent.putExtra("UserId", IMLoginManager.getInstance().getPeerId());
                        intent.putExtra("Token", IMLoginManager.getInstance().getToken());
                        intent.putExtra("password", binding.getHandler().getPassword());
                        intent.putExtra("type", 1);
                        intent.putExtra("UserEntity", IMLoginManager.getInstance().getLoginInfo());
                        startActivityForResult(intent, 1);
                        // The session is logged out after the reset screen starts. On its return,
                        // request code 1 logs in again with the returned values.
                        clearLoginState();
                    } else {
                        if (IMLoginManager.getInstance().getLoginInfo() != null) {
                            ContactUser user = IMLoginManager.getInstance().getLoginInfo();
                            if (user.getCurRole() != null) {
                                // Role 100 with status 0 opens reset type 2; any other role goes
                                // straight to MainActivity.
                                if (user.getCurRole().roleId == 100 && user.getStatus() == 0) {
                                    Intent intent = new Intent(LoginActivity.this, PswResetActivity.class);
                                    intent.putExtra("Role", IMLoginManager.getInstance().getLastLoginTime());
                                    intent.putExtra("UserId", IMLoginManager.getInstance().getPeerId());
                                    intent.putExtra("Token", IMLoginManager.getInstance().getToken());
                                    intent.putExtra("type", 2);
                                    intent.putExtra("password", binding.getHandler().getPassword());
                                    intent.putExtra("UserEntity", IMLoginManager.getInstance().getLoginInfo());
                                    startActivityForResult(intent, 1);
                                    clearLoginState();
                                } else {
                                    startActivity(new Intent(this, MainActivity.class));
                                    finish();
                                }
                            }
                        }
                    }
                }
            } else if (IMLoginManager.getInstance().getThirdLoginType() == 1) {
                Intent intent = new Intent(LoginActivity.this, PswResetActivity.class);
                intent.putExtra("Role", IMLoginManager.getInstance().getLastLoginTime());
                intent.putExtra("UserId", IMLoginManager.getInstance().getPeerId());
                intent.putExtra("Token", IMLoginManager.getInstance().getToken());
                intent.putExtra("type", 5);
                intent.putExtra("loginType", IMLoginManager.getInstance().getLoginType());
                intent.putExtra("thirdToken", IMLoginManager.getInstance().getThirdPartyId());
                intent.putExtra("UserEntity", IMLoginManager.getInstance().getLoginInfo());
                startActivityForResult(intent, 2);
                // The returned loginType, thirdToken and pwdMd5 are handed to loginWithType on
                // request code 2.
                clearLoginState();
            } else {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }
    }

    private void clearLoginState() {
        // Clears the kicked-out flag, logs out through IMLoginManager, and tells MsgSocketManager
        // the message server is disconnected. Callers run it right after starting
        // PswResetActivity.
        IMLoginManager.getInstance().setKickedOut(false);
        IMLoginManager.getInstance().logout();
        MsgSocketManager.getInstance().onMsgServerDisconnected();
    }

    public void onLoginFailure(LoginEvent loginEvent) {
        if (loggingIn) {
            return;
        }
        // Starts from the resource message mapped from the event. A non-empty error message from
        // the login manager replaces it.
        String errorString = getString(ChatUiHelper.getLoginErrorMessageRes(loginEvent));
        IMLoginManager manager = IMProxy.getInstance().getLoginService();
        if (manager != null && !TextUtils.isEmpty(manager.getErrorMessage())) {
            errorString = manager.getErrorMessage();
        }
        Map<String, String> param = new HashMap<>();
        param.put("message", "Failure");
        param.put("content", errorString);
        StatisticsUtils.reportEventWithParams(this, "LoginPageOnClickLogin", param);
        // Only the two fields are re-enabled so the user can retry; the login button is not
        // touched here.
        binding.phoneEditText.setEnabled(true);
        binding.passwordEditText.setEnabled(true);
        ToastUtils.makeText(this, errorString, Toast.LENGTH_SHORT).show();
    }

    public void onLoginFailure(ConnectState connectState) {
        if (loggingIn) {
            return;
        }
        // Same steps as the LoginEvent overload, but the message comes only from the connect
        // state, with no manager override.
        String errorString = getString(ChatUiHelper.getConnectErrorMessageRes(connectState));
        Map<String, String> param = new HashMap<>();
        param.put("message", "Failure");
        param.put("content", errorString);
        StatisticsUtils.reportEventWithParams(this, "LoginPageOnClickLogin", param);
        binding.phoneEditText.setEnabled(true);
        binding.passwordEditText.setEnabled(true);
        ToastUtils.makeText(this, errorString, Toast.LENGTH_SHORT).show();
    }

    public void loginWithQq() {
        // A new Tencent instance is created on each call with scope "all". The result arrives in
        // onActivityResult.
        Tencent qqSDK = Tencent.createInstance("YOUR_QQ_APP_ID", getApplication());
        qqSDK.login(LoginActivity.this, "all", new QqAuthListener());
    }

    public void loginWithWeibo() {
        // A new SsoHandler is stored on each call so onActivityResult can forward the result to
        // it.
        ssoHandler = new SsoHandler(LoginActivity.this);
        ssoHandler.authorize(new WeiboAuthListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 11101 with RESULT_OK goes to Tencent.handleResultData with a new
        // QqAuthListener.
        if (requestCode == 11101 && resultCode == RESULT_OK) {
            Tencent.handleResultData(data, new QqAuthListener());
        } else {
            // Every other result, including those from PswResetActivity, also passes through
            // authorizeCallBack once a Weibo handler exists.
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
            // setInputEnabled(false) enables both fields and the button. Clearing loggingIn lets
            // failures show toasts again.
            setInputEnabled(false);
            loggingIn = false;
            if (requestCode == 1 && resultCode == RESULT_OK) {

                if (data != null) {
                    // The name comes from KEY_REGISTER_NAME when it is non-empty, otherwise from
                    // the last saved login. The password is set afterwards, because the text
                    // watcher clears it on every name change.
                    if (data.hasExtra("KEY_REGISTER_NAME") && !TextUtils.isEmpty(data.getStringExtra("KEY_REGISTER_NAME"))) {
                        binding.phoneEditText.setText(data.getStringExtra("KEY_REGISTER_NAME"));
                    } else {
                        if (!LoginPrefs.getInstance().isInitialized()) {
                            LoginPrefs.getInstance().init(getApplication());
                        }
                        if (LoginPrefs.getInstance().getLoginInfo() != null) {
                            binding.phoneEditText.setText(LoginPrefs.getInstance().getLoginInfo().getLoginName());
                        }
                    }
                    binding.passwordEditText.setText(data.getStringExtra("KEY_REGISTER_PSD"));
                    // Clearing focus runs the focus listener's lose-focus branch.
                    // refreshAccountState then resets the icon from the stored accounts.
                    binding.phoneEditText.clearFocus();
                    binding.passwordEditText.clearFocus();
                    refreshAccountState();
                    // Unless BACK_TYPE is "back", login starts at once with the filled fields.
                    // "back" leaves the form filled for the user.
                    if (!"back".equals(data.getStringExtra("BACK_TYPE"))) {
                        if (binding.getHandler() != null)
                            binding.getHandler().validateAndLogin(binding.phoneEditText, binding.passwordEditText);
                    } else {
                        loggingIn = false;
                    }
                }

            } else if (requestCode == 2 && resultCode == RESULT_OK && binding.getHandler() != null) {
                // data is read without a check here, so the reset screen must return an Intent.
                // loginType defaults to 0, and the two strings are null when absent.
                int loginType = data.getIntExtra("loginType", 0);
                String thirdPartyId = data.getStringExtra("thirdToken");
                String thirdPartyPass = data.getStringExtra("pwdMd5");
                binding.getHandler().loginWithType(loginType, thirdPartyId, thirdPartyPass);
            }
        }
    }

    /**
     * Runs after QQ authorization returns through Tencent.handleResultData; cancel and error do
     * nothing.
     */
    public class QqAuthListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            // The response is cast to JSONObject. If access_token is missing, the JSONException is
            // printed and no login starts.
            JSONObject jsonObject = (JSONObject) o;
            try {
                String access_token = jsonObject.getString("access_token");
                com.fenvilin.letalk.ui.handler.LoginHandler loginViewModel = binding.getHandler();
                if (loginViewModel != null) {
                    loginViewModel.qqLogin(access_token);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(UiError uiError) {
        }
    }

    /**
     * Hands a successful Weibo token to the bound handler; cancel and failure do nothing.
     */
    class WeiboAuthListener implements WbAuthListener {

        @Override
        public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
            com.fenvilin.letalk.ui.handler.LoginHandler loginViewModel = binding.getHandler();
            if (loginViewModel != null) {
                loginViewModel.weiboLogin(oauth2AccessToken);
            }
        }

        @Override
        public void cancel() {

        }

        @Override
        public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {

        }
    }

    private void confirmDeleteAccount(final int index) {
        // The index is captured when the dialog is built, and the name fills the formatted
        // confirmation message.
        String accountName = savedAccounts.get(index).name;
        final DialogBuilder dialog = new DialogBuilder(this, R.style.LeTalk_Dialog);
        // A tap outside or back cancels the dialog. Delete dismisses it first and then removes the
        // entry.
        dialog.setTitle(null)
                .setMessage(String.format(getString(R.string.login_delete_account_point), accountName))
                .setMessageColor(R.color.color_ff5a5a5a)
                .setBackgroundColor("#FFFFFF")
                .setCanceledOnTouchOutside(true)
                .setAnimDuration(100)
                .setAnimation(DialogAnimation.Fadein)
                .setCancelable(true)
                .setNegativeText(getString(R.string.tt_cancel))
                .setPositiveText(getString(R.string.common_delete))
                .setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        deleteAccount(index);
                    }
                });
        dialog.show();
    }

    private void deleteAccount(int index) {
        // Returns when there are no accounts. Otherwise the index must be within the list, since
        // get and remove throw when it is not.
        if (savedAccounts == null || savedAccounts.size() == 0) {
            return;
        }
        String accountName = savedAccounts.get(index).name;
        // The adapter holds this same list object when it was built from it, so the removal shows
        // after notifyDataSetChanged. The shortened list is then saved.
        savedAccounts.remove(index);
        if (accountAdapter != null) {
            accountAdapter.notifyDataSetChanged();
        }
        LoginPrefs.getInstance().saveAccountInfoList(savedAccounts);
        LoginPrefs.LoginInfo loginInfo = LoginPrefs.getInstance().getLoginInfo();
        // When the removed name matches the last saved login, that login is wiped with empty
        // strings, -1 and null, and both fields are cleared. Otherwise the fields stay as they
        // are.
        if (loginInfo != null && accountName != null && accountName.equals(loginInfo.getLoginName())) {
            LoginPrefs.getInstance().saveLogin("", "", -1L, "",
                    "", null);
            binding.phoneEditText.setText("");
            binding.passwordEditText.setText("");
        }
        // Removing the last account closes the popup, hides the icon, and sets state 3 with
        // noSavedAccounts true. For example, deleting one of two accounts leaves the popup open
        // and the state unchanged.
        if (accountPopup != null && savedAccounts.size() == 0) {
            accountPopup.dismiss();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                binding.avatarImage.setImageDrawable(getResources().getDrawable(R.drawable.emotionstore_progresscancelbtn));
            }
            binding.avatarImage.setVisibility(View.GONE);
            loginState = 3;
            noSavedAccounts = true;
        }
    }

    /**
     * Keeps a reference to the caller's list, not a copy. Each row's id is its position.
     */
    private class AccountAdapter extends BaseAdapter {

        private List<AccountInfoEntity> accounts;

        private LayoutInflater inflater = null;

        public AccountAdapter(Context context, List<AccountInfoEntity> accountList) {
            accounts = accountList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AccountViewHolder holder;
            // Recycles row views, keeping the looked-up views in a holder stored as the view's
            // tag.
            if (convertView == null) {
                holder = new AccountViewHolder();
                convertView = inflater.inflate(R.layout.item_tag4, null);
                holder.tagView = (TextView) convertView.findViewById(R.id.tag);
                holder.deleteView = (TextView) convertView.findViewById(R.id.delete_login_account_img);
                holder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.delete_layout);
                convertView.setTag(holder);
            } else {
                holder = (AccountViewHolder) convertView.getTag();
            }
            holder.tagView.setText(accounts.get(position).name);
            // Listeners are set on every getView, because a recycled row can show a different
            // position.
            holder.tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking an account clears the password, sets the name with the cursor at its
                    // end, and then fills a remembered password so the text watcher does not wipe
                    // it. dismiss runs while state is still 2, so the dismiss listener sets 1 and
                    // skips auto-login.
                    binding.passwordEditText.setText("");
                    binding.phoneEditText.setText(accounts.get(position).name);
                    binding.phoneEditText.setSelection(accounts.get(position).name.length());
                    if (accounts.get(position).rememberPassword) {
                        binding.passwordEditText.setText(accounts.get(position).password);
                    }
                    accountPopup.dismiss();
                    loginState = 1;
                }
            });
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete area asks for confirmation before removing this position.
                    confirmDeleteAccount(position);
                }
            });
            return convertView;
        }

        private class AccountViewHolder {
            TextView tagView;
            TextView deleteView;
            RelativeLayout deleteLayout;
        }
    }

    private void refreshAccountState() {
        // Zero accounts sets noSavedAccounts, with visibility depending on dropdownHidden. Exactly
        // one also sets noSavedAccounts and shows the clear icon in state 3. Two or more show the
        // dropdown icon in state 1. For example, three saved accounts after a reset give state 1.
        savedAccounts = LoginPrefs.getInstance().getAccountInfoList("account_info");
        if (savedAccounts == null || savedAccounts.size() == 0) {
            noSavedAccounts = true;
            if (dropdownHidden) {
                binding.avatarImage.setVisibility(View.GONE);
            } else {
                binding.avatarImage.setVisibility(View.VISIBLE);
            }
        } else if (savedAccounts.size() == 1) {
            noSavedAccounts = true;
            loginState = 3;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                binding.avatarImage.setImageDrawable(getResources().getDrawable(R.drawable.emotionstore_progresscancelbtn));
            }
            binding.avatarImage.setVisibility(View.VISIBLE);
        } else {
            noSavedAccounts = false;
            loginState = 1;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                binding.avatarImage.setImageDrawable(getResources().getDrawable(R.drawable.open_new));
            }
            binding.avatarImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A Handler subclass, separate from the ui.handler LoginHandler bound to the layout. It holds
     * the activity weakly and ignores messages once the activity has been collected.
     */
    class LoginHandler extends Handler {

        private WeakReference<LoginActivity> activityRef;

        private LoginHandler(LoginActivity login) {
            activityRef = new WeakReference<>(login);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                switch (msg.what) {
                    // Message 2000 sets the agreement links on agreementText; other codes are
                    // ignored.
                    case 2000:
                        ChatUiHelper.setAgreementLinks(LoginActivity.this, binding.agreementText);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
