/*
 * Runs the login screen for LoginActivity, reaching it only through activityRef and returning
 * early whenever that yields no activity. An account login goes through prepareAuth and a
 * system-config request; the SysConfigEvent handler then either shows the privacy-policy dialog or
 * calls validateAndLogin, which starts a ThirdPartyLoginTask. QQ, WeChat and Weibo logins start
 * the same task with their own type flag. Results come back as EventBus LoginEvent and
 * ConnectState events, which close the loading dialog and send the activity on to success, failure
 * or a follow-up screen. thirdPartyLoginTask, loadingDialog and the WeChat receiver are shared by
 * these paths, and onDestroy releases them.
 */
package com.fenvilin.letalk.ui.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.async.login.LoadAccountTask;
import com.fenvilin.letalk.async.login.ThirdPartyLoginTask;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.entity.setting.SysServiceConfigInfo;
import com.fenvilin.letalk.imservice.callback.TaskListener;
import com.fenvilin.letalk.imservice.event.ConnectState;
import com.fenvilin.letalk.imservice.event.LoginEvent;
import com.fenvilin.letalk.imservice.event.SysConfigEvent;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.manager.IMMessageManager;
import com.fenvilin.letalk.ui.activity.base.ActivityTracker;
import com.fenvilin.letalk.ui.activity.login.FindPasswordActivity;
import com.fenvilin.letalk.ui.activity.login.LoginActivity;
import com.fenvilin.letalk.ui.activity.login.RegisterActivity;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.utils.DensityUtils;
import com.fenvilin.libs.view.LoadingDialog;
import com.fenvilin.libs.view.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class LoginHandler extends ActivityHandler<LoginActivity> {

    /**
     * Startup login task built in loginFromIntent from the intent's credentials; onDestroy cancels
     * it if it is still RUNNING.
     */
    private LoadAccountTask accountLoginTask;
    /**
     * Shared by account and third-party logins. Each new login cancels it first when its status is
     * RUNNING, so an earlier request still in progress is dropped before a new one starts.
     */
    private ThirdPartyLoginTask thirdPartyLoginTask;
    /**
     * Replaced on every showLoadingDialog call, so dismissLoadingDialog can only close the most
     * recent dialog.
     */
    private LoadingDialog loadingDialog;

    /**
     * Built by createHelpPopup and reused by showHelpPopup, so the layout is inflated once per
     * build rather than on every show.
     */
    private PopupWindow popupWindow;

    /**
     * Filled from the launch intent and handed to the auto-login task; setAccount and setPassword
     * can also change these values.
     */
    private String account;
    private String password;

    /**
     * Saved by prepareAuth so that the policy-dialog callback and the SysConfigEvent handler can
     * later call validateAndLogin with the same fields. Both stay null until prepareAuth has run.
     */
    private EditText nameEditText;
    private ClearEditText passwordEditText;

    /**
     * True while wxLoginReceiver is registered for a WeChat result. handleWxLoginResult and
     * onDestroy both check it so the receiver is unregistered only while it is registered.
     */
    private boolean wxLoginPending;
    /**
     * Local-broadcast receiver for the WeChat authorisation outcome. Only the wx_login_notify
     * action reaches handleWxLoginResult.
     */
    private BroadcastReceiver wxLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.fenvilin.letalk.wx_login_notify".equals(intent.getAction())) {
                handleWxLoginResult(intent);
            }
        }
    };

    public LoginHandler(LoginActivity activity) {
        super(activity);
    }

    /**
     * Entry point when the login screen starts. It reads the credentials and the login_not_auto
     * flag from the intent, starts the auto-login task, builds the help popup and subscribes to
     * EventBus. With a null intent, account and password keep their current values and
     * loginNotAuto stays false.
     */
    public void loginFromIntent(Intent intent) {
        LoginActivity loginActivity = activityRef.get();
        if (loginActivity == null) {
            return;
        }

        boolean loginNotAuto = false;
        if (intent != null) {
            account = intent.getStringExtra("KEY_REGISTER_NAME");
            password = intent.getStringExtra("KEY_REGISTER_PSD");
            loginNotAuto = intent.getBooleanExtra("login_not_auto", false);
        }

        accountLoginTask = new LoadAccountTask(loginActivity, this, account, password, loginNotAuto);
        // prepare is called before execute here and at every other task start in this class.
        accountLoginTask.prepare();
        accountLoginTask.execute();

        createHelpPopup();

        // The isRegistered check keeps a repeated call from registering the same subscriber twice,
        // which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            Debugger.d("LoginHandler", "init, register EventBus");
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Each of the four options first dismisses the popup if it is showing, then opens its screen.
     * The phone, email and security-question options pass find-password types 1, 2 and 3; the last
     * option opens the manual-service dialog.
     */
    private void createHelpPopup() {
        LoginActivity loginActivity = activityRef.get();
        if (loginActivity == null) {
            return;
        }

        View contentView = View.inflate(loginActivity, R.layout.login_need_help, null);
        TextView phoneTxt = (TextView) contentView.findViewById(R.id.tv_phone);
        phoneTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                openFindPassword(1);
            }
        });
        TextView mailTxt = (TextView) contentView.findViewById(R.id.tv_email);
        mailTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                openFindPassword(2);
            }
        });
        TextView securityTxt = (TextView) contentView.findViewById(R.id.tv_security_question);
        securityTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                openFindPassword(3);
            }
        });
        TextView serviceTxt = (TextView) contentView.findViewById(R.id.tv_manual_service);
        serviceTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                openManualService();
            }
        });

        // Width is the screen width minus 82 dp. For example, on a 1080-px screen where 82 dp
        // comes to 246 px, the popup is 834 px wide and its height wraps its content.
        int width = DensityUtils.getScreenWidth(activityRef.get()) - DensityUtils.dip2px(activityRef.get(), 82.0F);
        // The final argument makes the popup focusable from construction, so key events go to it
        // while it is shown.
        popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A fully transparent background leaves only the inflated layout visible around the popup
        // content.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside the popup dismisses it and is consumed; every other touch
                // returns false and reaches the popup normally.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Dismissing the popup by any route restores the window alpha that showHelpPopup dimmed to
        // 0.7.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                restoreWindowAlpha();
            }
        });
        popupWindow.setAnimationStyle(R.style.LeTalk_PopupWindow_Top);
    }

    /**
     * Sets the login window's alpha back to 1. It returns quietly if the handler has no activity
     * or the activity has no window, because the popup can be dismissed late.
     */
    private void restoreWindowAlpha() {
        if (activityRef == null) {
            return;
        }

        LoginActivity loginActivity = activityRef.get();
        if (loginActivity == null) {
            return;
        }

        Window window = loginActivity.getWindow();
        if (window == null) {
            return;
        }

        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 1f;
        window.setAttributes(params);
    }

    public void openRegister(View view) {
        if (activityRef == null) {
            return;
        }

        LoginActivity loginActivity = activityRef.get();
        if (loginActivity == null) {
            return;
        }

        Intent intent = new Intent(loginActivity, RegisterActivity.class);
        loginActivity.startActivity(intent);
    }

    /**
     * loginType is sent in the FIND_PASSWORD_TYPE extra. The screen is started for a result with
     * request code 1, so the outcome is returned to LoginActivity.
     */
    public void openFindPassword(int loginType) {
        if (activityRef == null) {
            return;
        }

        LoginActivity loginActivity = activityRef.get();
        if (loginActivity == null) {
            return;
        }

        Intent intent = new Intent(activityRef.get(), FindPasswordActivity.class);
        intent.putExtra("FIND_PASSWORD_TYPE", loginType);
        loginActivity.startActivityForResult(intent, 0X01);
    }

    /**
     * When no popup exists yet, this call only builds it, and it is shown on a later call.
     * Otherwise the window is dimmed to alpha 0.7 and the popup is centred over the decor view;
     * the dismiss listener undoes the dimming.
     */
    public void showHelpPopup(View view) {
        if (activityRef == null) {
            return;
        }

        if (popupWindow == null) {
            createHelpPopup();
        } else {
            LoginActivity loginActivity = activityRef.get();
            if (loginActivity == null) {
                return;
            }

            Window window = loginActivity.getWindow();
            if (window == null) {
                return;
            }

            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = 0.7f;
            window.setAttributes(params);

            popupWindow.showAtLocation(window.getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    // 用户点击QQ登录按钮
    public void onLoginClick(View view) {
        if (activityRef == null) {
            return;
        }

        LoginActivity loginActivity = activityRef.get();
        if (loginActivity == null) {
            return;
        }

        loginActivity.loginWithQq();
    }

    // QQ登录的数据处理
    public void qqLogin(String openId) {
        if (activityRef == null) {
            return;
        }

        LoginActivity loginActivity = activityRef.get();
        if (loginActivity == null) {
            return;
        }

        // An empty or null openId ends the attempt before any loading dialog appears.
        if (TextUtils.isEmpty(openId)) {
            return;
        }

        showLoadingDialog();
        // Only a task in RUNNING state is cancelled; a task that is still pending or has finished
        // is simply replaced.
        if (thirdPartyLoginTask != null && thirdPartyLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
            thirdPartyLoginTask.cancel(true);
        }
        thirdPartyLoginTask = new ThirdPartyLoginTask(loginActivity, this);
        thirdPartyLoginTask.prepare();
        // The first pair carries the QQ_LOGIN flag and the second carries the openId with null as
        // its other value. wxLogin, weiboLogin and loginWithType build the same two-pair shape.
        thirdPartyLoginTask.execute(new Pair<>("QQ_LOGIN", null), new Pair<>(openId, null));
    }

    // 以下为微信登录逻辑
    public void wxLogin(View view) {
        if (activityRef == null) {
            return;
        }

        LoginActivity loginActivity = activityRef.get();
        if (loginActivity == null) {
            return;
        }

        // The receiver is registered before the authorisation request is sent, so the result
        // broadcast cannot arrive unheard. wxLoginPending records that the receiver must be
        // unregistered later.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenvilin.letalk.wx_login_notify");

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(loginActivity);
        lbm.registerReceiver(wxLoginReceiver, filter);
        wxLoginPending = true;

        // 微信授权
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(loginActivity, "YOUR_WX_APP_ID");
        if (!iwxapi.isWXAppInstalled()) {
            Context context = view.getContext();
            ToastUtils.makeText(context, context.getText(R.string.login_not_install_wx_prompt), Toast.LENGTH_SHORT).show();
            return;
        }
        iwxapi.registerApp("YOUR_WX_APP_ID");
        // The request asks for the snsapi_userinfo scope with state letalk. handleWxLoginResult
        // handles the broadcast that carries the outcome.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "letalk";
        iwxapi.sendReq(req);
    }

    /**
     * The receiver is unregistered before the intent is examined, so one WeChat request leads to
     * at most one handled result. A broadcast without a DATA extra ends there without starting a
     * login.
     */
    private void handleWxLoginResult(Intent intent) {
        if (activityRef == null) {
            return;
        }

        LoginActivity loginActivity = activityRef.get();
        if (loginActivity == null) {
            return;
        }

        if (wxLoginPending) {
            wxLoginPending = false;
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(loginActivity);
            lbm.unregisterReceiver(wxLoginReceiver);
        }

        if (intent == null) {
            return;
        }

        // 如果授权成功,得到用户信息
        Bundle bundle = intent.getExtras();
        if (bundle == null || !bundle.containsKey("DATA")) {
            return;
        }

        showLoadingDialog();
        // The DATA extra becomes the id sent to the task under the WX_LOGIN flag.
        String openId = bundle.getString("DATA");
        if (thirdPartyLoginTask != null && thirdPartyLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
            thirdPartyLoginTask.cancel(true);
        }
        thirdPartyLoginTask = new ThirdPartyLoginTask(loginActivity, this);
        thirdPartyLoginTask.prepare();
        thirdPartyLoginTask.execute(new Pair<>("WX_LOGIN", null), new Pair<>(openId, null));
    }

    public void onSecondaryLoginClick(View view) {
        if (activityRef == null) {
            return;
        }

        LoginActivity loginActivity = activityRef.get();
        if (loginActivity == null) {
            return;
        }

        loginActivity.loginWithWeibo();
    }

    /**
     * The access token string itself is sent as the id under WB_LOGIN. An empty token stops before
     * the loading dialog is shown.
     */
    public void weiboLogin(Oauth2AccessToken accessToken) {
        if (activityRef == null) {
            return;
        }

        LoginActivity loginActivity = activityRef.get();
        if (loginActivity == null) {
            return;
        }

        String token = accessToken.getToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }

        showLoadingDialog();
        if (thirdPartyLoginTask != null && thirdPartyLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
            thirdPartyLoginTask.cancel(true);
        }
        thirdPartyLoginTask = new ThirdPartyLoginTask(loginActivity, this);
        thirdPartyLoginTask.prepare();
        thirdPartyLoginTask.execute(new Pair<>("WB_LOGIN", null), new Pair<>(token, null));
    }

    // 人工服务
    private void openManualService() {
        // Opens the customer-service dialog from the help popup's last option, provided the
        // activity still exists.
        if (activityRef == null || activityRef.get() == null) return;
        LoginActivity loginActivity = activityRef.get();
        if (loginActivity == null) {
            return;
        }
        ChatUiHelper.showServiceDialog(loginActivity);
    }

    /**
     * Callback for the privacy-policy dialog. When the dialog finishes, it is marked as shown, so
     * the SysConfigEvent handler offers it again only for a newer policy version. Login then
     * continues with the fields saved by prepareAuth.
     */
    private TaskListener sysConfigListener = new TaskListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onFinish(boolean isAgree) {
            // 标记已经弹出对话框
            SystemConfig.SystemConfigKey key = SystemConfig.SystemConfigKey.SYS_PERMISSION_POLICY_SHOW;
            SystemConfig.getInstance().setConfigBoolean(key, true);
            validateAndLogin(nameEditText, passwordEditText);
        }
    };

    /**
     * First step of an account login. After the network check, it keeps the two fields and asks
     * IMMessageManager for the service config. The login itself starts later from the
     * SysConfigEvent handler or the policy-dialog callback, so calling validateAndLogin directly
     * skips the policy check.
     */
    public void prepareAuth(EditText accountEdit, ClearEditText pwdEdit) {
        if (activityRef == null || activityRef.get() == null) return;

        LoginActivity loginActivity = activityRef.get();
        if (loginActivity == null) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(loginActivity)) {
            ToastUtils.makeText(loginActivity, loginActivity.getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
            return;
        }

        this.nameEditText = accountEdit;
        this.passwordEditText = pwdEdit;
        // 检查隐私策略协议更新
        IMMessageManager.getInstance().getSysServiceConfig();
    }

    public void validateAndLogin(EditText accountEdit, ClearEditText pwdEdit) {
        // The fields are checked for null here because the policy paths pass nameEditText and
        // passwordEditText, which stay null until prepareAuth has set them.
        if (activityRef == null || activityRef.get() == null || accountEdit == null || pwdEdit == null) {
            return;
        }

        LoginActivity loginActivity = activityRef.get();
        if (loginActivity == null) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(loginActivity)) {
            ToastUtils.makeText(loginActivity, loginActivity.getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
            return;
        }

        loginActivity.hideKeyboard(accountEdit);
        loginActivity.hideKeyboard(pwdEdit);
        String name = accountEdit.getText().toString();
        String pwd = pwdEdit.getText().toString();

        EditText focus = null;

        // 检查用户密码
        boolean hasEmpty = false;
        // The password is checked before the name. If both are empty, both toasts appear and focus
        // ends on the account field, because the name check runs second and overwrites focus.
        if (TextUtils.isEmpty(pwd)) {
            hasEmpty = true;
            ToastUtils.makeText(loginActivity, loginActivity.getString(R.string.please_input_user_pwd), Toast.LENGTH_SHORT).show();
            focus = pwdEdit;
        }

        // 检查用户名
        if (TextUtils.isEmpty(name)) {
            hasEmpty = true;
            ToastUtils.makeText(loginActivity, loginActivity.getString(R.string.please_input_user_name), Toast.LENGTH_SHORT).show();
            focus = accountEdit;
        }

        if (hasEmpty) {
            // focus is non-null here because every branch that sets hasEmpty also sets focus.
            focus.requestFocus();
        } else {
            showLoadingDialog();
            if (thirdPartyLoginTask != null && thirdPartyLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
                thirdPartyLoginTask.cancel(true);
            }
            thirdPartyLoginTask = new ThirdPartyLoginTask(loginActivity, this);
            thirdPartyLoginTask.prepare();
            // Account login reuses ThirdPartyLoginTask with the flag defult; the second pair
            // carries the name and the password.
            thirdPartyLoginTask.execute(new Pair<>("defult", null), new Pair<>(name, pwd));
        }
    }

    /**
     * 三方登录
     *
     * @param type 登录类型: 1 QQ, 2 微信, 3 微博
     * @param openId 唯一标示
     */
    public void loginWithType(int type, String openId, String source) {
        // Maps the numeric type to the flag the task expects: 1 gives QQ_LOGIN, 2 gives WX_LOGIN
        // and 3 gives WB_LOGIN.
        if (activityRef == null || activityRef.get() == null) {
            return;
        }

        Context context = activityRef.get();
        // Cancellation happens before the type is checked. An unknown type still cancels a running
        // task, then returns with no dialog and no new task.
        if (thirdPartyLoginTask != null && thirdPartyLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
            thirdPartyLoginTask.cancel(true);
        }

        String loginTypeFlag;
        if (type == 1) {
            loginTypeFlag = "QQ_LOGIN";
        } else if (type == 2) {
            loginTypeFlag = "WX_LOGIN";
        } else if (type == 3) {
            loginTypeFlag = "WB_LOGIN";
        } else {
            return;
        }
        showLoadingDialog();
        thirdPartyLoginTask = new ThirdPartyLoginTask(context, this);
        thirdPartyLoginTask.prepare();
        // source travels as the second value next to openId, whereas qqLogin, handleWxLoginResult
        // and weiboLogin pass null in that place.
        thirdPartyLoginTask.execute(new Pair<>(loginTypeFlag, null), new Pair<>(openId, source));
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Ignored once the activity is gone. Otherwise it stores the value and calls
     * notifyPropertyChanged with 5, while setPassword uses 4.
     */
    public void setAccount(String account) {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        this.account = account;
        notifyPropertyChanged(5);
    }

    public void setPassword(String password) {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        this.password = password;
        notifyPropertyChanged(4);
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread. Every listed case except
     * LOGIN_NEED_SET_PASSWORD closes the loading dialog; that case and any unlisted event leave it
     * open.
     */
    public void onEventMainThread(LoginEvent event) {
        if (activityRef == null) return;
        LoginActivity loginActivity = activityRef.get();
        if (loginActivity == null) return;

        switch (event) {
            case LOGIN_OK:
            case LOCAL_LOGIN_SUCCESS:
                // For LOGIN_OK and LOCAL_LOGIN_SUCCESS the activity is told first and the dialog
                // is closed afterwards, whereas LOGIN_MAIN_OK closes the dialog before navigating.
                loginActivity.onLoginSuccess();
                dismissLoadingDialog();
                break;
            case LOGIN_MAIN_OK:
                dismissLoadingDialog();
                loginActivity.navigateIfLoggedIn();
                break;
            case LOGIN_MAIN_FAIL:
                dismissLoadingDialog();
                break;
            case LOGIN_AUTH_FAILED:
            case LOGIN_INNER_FAILED:
            case LOGIN_BREAK:
                loginActivity.onLoginFailure(event);
                dismissLoadingDialog();
                break;
            case LOGIN_NEED_SET_PASSWORD:
                // This case does not close the loading dialog.
                loginActivity.openResetIfNeeded();
                break;
            case LOGIN_NOT_BIND_PHONE:
                loginActivity.startPasswordReset(false);
                dismissLoadingDialog();
                break;
            case LOGIN_NOT_VERIFY_PHONE:
                // 跳转验证手机号页面
                String phone = IMLoginManager.getInstance().getUnverifiedPhone();
                // The unverified phone number from IMLoginManager is passed to the verification
                // screen together with an action string naming the login screen as its origin.
                ChatUiHelper.openPhoneVerify(phone, "action_authentication_from_login_act", loginActivity);
                dismissLoadingDialog();
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(SysConfigEvent event) {
        if (activityRef == null || activityRef.get() == null) return;
        LoginActivity loginActivity = activityRef.get();
        // Acts only while this handler's activity is the current one, so a config response that
        // arrives while another screen is in front does not start a login here.
        if (!ActivityTracker.getCurrent().equals(loginActivity)) {
            return;
        }
        switch (event.getStatus()) {
            // Success and failure take the same path, so a failed request still shows the policy
            // dialog or logs in according to the values stored locally.
            case RRQ_SYS_CONFIG_SUCCESS:
            case RRQ_SYS_CONFIG_FAIL:
                dismissLoadingDialog();
                // SystemConfig is initialised here if needed, before any of its values are read.
                if (!SystemConfig.getInstance().isInitialized()) {
                    SystemConfig.getInstance().init(loginActivity);
                }
                // 本地隐私策略版本号
                SystemConfig.SystemConfigKey key = SystemConfig.SystemConfigKey.SYS_PERMISSION_POLICY;
                int versionCode = SystemConfig.getInstance().getConfigInt(key);
                // 隐私策略对话框是否已弹出过
                SystemConfig.SystemConfigKey isShowKey = SystemConfig.SystemConfigKey.SYS_PERMISSION_POLICY_SHOW;
                boolean isShow = SystemConfig.getInstance().getConfigBoolean(isShowKey);

                Debugger.d("LoginHandler", "SysConfigEvent isShow:" + isShow + ";privacyPolicyVersion:" + versionCode);

                // 比较隐私策略版本号
                SysServiceConfigInfo configInfo = event.getConfig();
                // For example, with stored version 2 and server version 3, version 3 is saved, the
                // shown flag is cleared and the dialog appears. With a null config or a server
                // version of 2 or lower, the dialog appears only if it has never been marked
                // shown.
                if (configInfo != null && configInfo.getPrivacyPolicyVersion() > versionCode) {
                    int newVersionCode = configInfo.getPrivacyPolicyVersion();
                    SystemConfig.getInstance().setConfigInt(key, newVersionCode);
                    SystemConfig.getInstance().setConfigBoolean(isShowKey, false);
                    ChatUiHelper.showPolicyDialog(sysConfigListener, true);
                } else if (!isShow) {
                    ChatUiHelper.showPolicyDialog(sysConfigListener, true);
                } else {
                    // The policy is already shown, so login proceeds straight away.
                    validateAndLogin(nameEditText, passwordEditText);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles only the two message-server failures, and only while this activity is current; each
     * ends the attempt like a login failure and closes the loading dialog.
     */
    public void onEventMainThread(ConnectState event) {
        if (activityRef == null || activityRef.get() == null) return;
        LoginActivity loginActivity = activityRef.get();
        if (ActivityTracker.getCurrent().equals(loginActivity)) {
            switch (event) {
                case CONNECT_MSG_SERVER_FAILED:
                case REQ_MSG_SERVER_ADDRS_FAILED:
                    loginActivity.onLoginFailure(event);
                    dismissLoadingDialog();
                    break;
                default:
                    break;
            }
        }
    }

    public void showLoadingDialog() {
        if (activityRef == null) {
            return;
        }

        LoginActivity loginActivity = activityRef.get();
        if (loginActivity == null) {
            return;
        }

        // A new dialog is created on every call, including when one is already showing.
        loadingDialog = new LoadingDialog(loginActivity);
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        // Does nothing before the first showLoadingDialog call or once the activity is gone.
        if (activityRef == null || loadingDialog == null) return;
        LoginActivity loginActivity = activityRef.get();
        if (loginActivity == null) {
            return;
        }
        loadingDialog.dismiss();
    }

    /**
     * Forwards to LoginActivity.onLoginSuccess, but only while the activity still exists.
     */
    public void onLoginSuccess() {
        if (activityRef == null) {
            return;
        }

        LoginActivity loginActivity = activityRef.get();
        if (loginActivity == null) {
            return;
        }

        loginActivity.onLoginSuccess();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Undoes what loginFromIntent and wxLogin set up. It unregisters from EventBus and cancels
     * either task that is still RUNNING. It unregisters the WeChat receiver only while a result is
     * pending, because otherwise handleWxLoginResult has already done so.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
            Debugger.d("LoginHandler", "onDestory, unregister Debugger");
        }
        if (accountLoginTask != null && accountLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
            accountLoginTask.cancel(true);
        }
        if (thirdPartyLoginTask != null && thirdPartyLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
            thirdPartyLoginTask.cancel(true);
        }

        if (activityRef != null && wxLoginPending) {
            LoginActivity loginActivity = activityRef.get();
            if (loginActivity != null) {
                wxLoginPending = false;
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(loginActivity);
                lbm.unregisterReceiver(wxLoginReceiver);
            }
        }
    }

    public void refresh() {
        // Skips the notification once the activity is gone.
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        // 0 表示刷新全部绑定属性
        notifyPropertyChanged(0);
    }
}
