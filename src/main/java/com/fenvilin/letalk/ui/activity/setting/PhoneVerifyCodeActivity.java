/*
 * Collects a four-digit SMS code for the phone number passed in the intent and sends it to the
 * server, in one of two flows chosen by the fromType extra. In the bind flow
 * ("action_from_bind_phone_act") only the resend countdown starts on open, and confirming calls
 * comfirmBindPhone with the user id. Otherwise an identity-check code is requested on open, and
 * confirming calls the identity check. Every request goes through HttpManager2 with this activity
 * as callback, and onResult tells the outcomes apart by tag key. A verified code turns off
 * auto-login, shows a loading dialog and triggers checkLoginParams, after which LoginEvent values
 * from EventBus either move on to the main screen or report the error.
 */
package com.fenvilin.letalk.ui.activity.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.imservice.event.ClosePasswordResetEvent;
import com.fenvilin.letalk.imservice.event.LoginEvent;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.manager.MsgSocketManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.media.ResendCodeTimer;
import com.fenvilin.letalk.ui.activity.MainActivity;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.activity.login.LoginActivity;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.StatisticsUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.graphics.BitmapTint;
import com.fenvilin.libs.view.LoadingDialog;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class PhoneVerifyCodeActivity extends BaseActivity implements HttpManager2.ResultCallback {

    private static final String TAG = "PhoneVerifyCodeActivity";

    private TextView pointText;
    private ClearEditText codeInput;
    private Button confirmButton;
    private String phone;
    private String sessionId;
    /**
     * The session id and image code come from the caller, and only the bind-flow code request
     * sends them.
     */
    private String imageCode;
    /**
     * Trimmed copy of the code input, refreshed on every text change and sent by both confirm
     * requests.
     */
    private String verifyCode;
    private ResendCodeTimer countDownHelper;
    /**
     * Selects the flow. Any value other than action_from_bind_phone_act, including none, takes the
     * identity-check path, and "action_authentication_from_dialog" also turns back and the menu
     * item into a logout.
     */
    private String fromType;
    /**
     * Stays 0 unless the UserId extra is present. It is used only by verifyBindPhone.
     */
    private long userId;

    private FrameLayout progressLayout;

    private LoadingDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_verify_code;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debugger.d(TAG, "create");
        // The guard prevents a second registration. LoginEvent delivery depends on this
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setupToolbar();
        setToolbarTitle(getString(R.string.bind_input_phone_code), false);
        // initViews must run before readIntentExtras, which writes pointText, uses the timer and
        // may start a request.
        initViews();
        readIntentExtras();
    }

    private void initViews() {
        pointText = (TextView) findViewById(R.id.text_point);
        codeInput = (ClearEditText) findViewById(R.id.input_code);
        Button getPhoneCodeButton = (Button) findViewById(R.id.btn_get_phone_code);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        progressLayout = (FrameLayout) findViewById(R.id.fl_progress);
        progressLayout.setVisibility(View.GONE);

        confirmButton.setEnabled(false);
        // The countdown runs 60 s in 1 s ticks on the get-code button.
        countDownHelper = new ResendCodeTimer(this, 60 * 1000L, 1000L, getPhoneCodeButton);

        codeInput.setOnTextChanged(new ClearEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(View v) {
                // isCodeValid measures the untrimmed text, so "1234 " (five characters) keeps
                // confirm disabled even though verifyCode becomes "1234".
                verifyCode = codeInput.getText().toString().trim();
                if (isCodeValid()) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
        getPhoneCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPhoneCode();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
            }
        });
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        if (intent.hasExtra("phone")) {
            phone = intent.getStringExtra("phone");
        }
        if (intent.hasExtra("sid")) {
            sessionId = intent.getStringExtra("sid");
        }
        if (intent.hasExtra("imageCode")) {
            imageCode = intent.getStringExtra("imageCode");
        }
        if (intent.hasExtra("fromType")) {
            fromType = intent.getStringExtra("fromType");
        }
        if (intent.hasExtra("UserId")) {
            userId = intent.getLongExtra("UserId", -1L);
        }
        // The phone must be exactly 11 characters. Otherwise the screen closes and the steps
        // below are skipped.
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            finish();
            return;
        }
        // The bind flow shows the masked number highlighted between two string halves and leaves
        // the text unchanged if masking returns empty. Other flows format the masked number into a
        // single string.
        if ("action_from_bind_phone_act".equals(fromType)) {
            String secureMobile = StringUtils.maskPhoneForBind(phone);
            if (!TextUtils.isEmpty(secureMobile)) {
                StringUtils.setHighlightText(pointText, getString(R.string.verification_code_point_half)
                        , secureMobile, getString(R.string.verification_code_point_last_half), "#fe533a");
            }
        } else {
            String secureMobile = StringUtils.maskPhoneForBind(phone);
            pointText.setText(String.format(getString(R.string.bind_input_phone_code_point), secureMobile));
        }

        // The bind flow only starts the countdown here and sends no request. Other flows request
        // an identity code at once, and onResult starts the countdown when that request succeeds.
        if ("action_from_bind_phone_act".equals(fromType)) {
            countDownHelper.start();
        } else {
            requestIdentityPhoneCode();
        }
        showKeyBoard(codeInput);
    }

    private void requestPhoneCode() {
        Debugger.d(TAG, "click get phone code");
        if ("action_from_bind_phone_act".equals(fromType)) {
            requestBindPhoneCode();
        } else {
            requestIdentityPhoneCode();
        }
    }

    private void onConfirmClick() {
        Debugger.d(TAG, "click next,from type:" + fromType);
        hideKeyboard(confirmButton);
        if ("action_from_bind_phone_act".equals(fromType)) {
            verifyBindPhone();
        } else {
            checkIdentityCode();
        }
    }

    private boolean isCodeValid() {
        return codeInput.getText().toString().length() == 4;
    }

    private void requestBindPhoneCode() {
        if (!checkNetwork()) {
            return;
        }

        Debugger.d(TAG, "start get bind phone code");
        // The progress overlay is hidden again in onResult or onResultError.
        progressLayout.setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<>();
        // Sends type 2 with the phone, session id and image code. Tag key 4101 marks a code-send
        // request, so on success onResult restarts the countdown.
        params.put("type", 2);
        params.put("phone", phone);
        params.put("sid", sessionId);
        params.put("imgCode", imageCode);
        HttpManager2.KeyedItem tag = new HttpManager2.KeyedItem(4101L, null);
        try {
            // An UnsupportedEncodingException while building the request is only logged.
            HttpManager2.getInstance().requestParsed("https://api.service.example/api/w/invoke.htm",
                    "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy", "tutor",
                    "user_security_verify_sendPhoneValidateCode", JsonParser.toJson(params), tag, this);
        } catch (UnsupportedEncodingException e) {
            Debugger.e(TAG, "getPhoneCode e:" + e.getMessage());
        }
    }

    private void requestIdentityPhoneCode() {
        if (!checkNetwork()) {
            return;
        }
        Debugger.d(TAG, "start get authentication phone code and deviceId " + StringUtils.getDeviceId(this));
        progressLayout.setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        // Sends the phone with this device's id. It uses the same 4101 tag key as the bind-flow
        // code request, so both share the countdown branch in onResult.
        params.put("deviceId", StringUtils.getDeviceId(this));
        HttpManager2.KeyedItem tag = new HttpManager2.KeyedItem(4101L, null);
        try {
            HttpManager2.getInstance().requestParsed("https://api.service.example/api/w/invoke.htm",
                    "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy", "tutor",
                    "user_security_verify_sendPhoneIdentityCheck", JsonParser.toJson(params), tag, this);
        } catch (UnsupportedEncodingException e) {
            Debugger.e(TAG, "getAuthenticationPhoneCode e:" + e.getMessage());
        }
    }


    private void checkIdentityCode() {
        if (!checkNetwork()) {
            return;
        }
        Debugger.d(TAG, "start checkAuthentication");
        progressLayout.setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", verifyCode);
        // Tag key 4120 marks the identity confirmation, which onResult treats as success.
        HttpManager2.KeyedItem tag = new HttpManager2.KeyedItem(4120L, null);
        try {
            HttpManager2.getInstance().requestParsed("https://api.service.example/api/w/invoke.htm",
                    "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy", "tutor",
                    "user_security_verify_checkIdentityMobileCode", JsonParser.toJson(params), tag, this);
        } catch (UnsupportedEncodingException e) {
            Debugger.e(TAG, "checkAuthentication e:" + e.getMessage());
        }
    }

    private void verifyBindPhone() {
        if (!checkNetwork()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("authCode", verifyCode);
        params.put("phone", phone);
        // Tag key 4118 marks the bind confirmation. Unlike the other requests, this one shows no
        // progress overlay.
        HttpManager2.KeyedItem tag = new HttpManager2.KeyedItem(4118L, null);
        try {
            HttpManager2.getInstance().requestParsed("https://api.service.example/api/w/invoke.htm",
                    "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy",
                    "user", "comfirmBindPhone", JsonParser.toJson(params), tag, this);
        } catch (UnsupportedEncodingException e) {
            Debugger.e(TAG, "verifyBindPhone e:" + e.getMessage());
        }
    }

    @Override
    public void onResult(HttpManager2.KeyedItem tag, ApiResponse response) {
        Debugger.d(TAG, "req interface success tag:" + tag.key);
        progressLayout.setVisibility(View.GONE);
        // Keys 4120 and 4118 are the two confirm requests. Any other key, here the 4101 of either
        // code request, means a code was sent and restarts the countdown.
        if (4120L == tag.key ||
                4118L == tag.key) {
            // 验证成功
            //设置成功开关关闭自动登录
            IMLoginManager.getInstance().setAutoLogin(false);
            onVerifySuccess();
        } else {
            countDownHelper.start();
        }
    }

    @Override
    public void onResultError(HttpManager2.KeyedItem tag, String e) {
        Debugger.d(TAG, "req interface fail e:" + e);
        progressLayout.setVisibility(View.GONE);
        // Shows the server's message, or the network hint when the message is empty.
        ToastUtils.makeText(this, TextUtils.isEmpty(e) ? getString(R.string.network_check) : e, Toast.LENGTH_SHORT).show();
    }

    private void onVerifySuccess() {
        showLoadingDialog();
        // The outcome arrives later as a LoginEvent handled in onEventMainThread.
        IMLoginManager.getInstance().checkLoginParams();
    }

    protected void initBackIcon() {
        // Replaces the toolbar navigation icon with a tinted back arrow. It is only called for the
        // dialog-launched flow.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        StateListDrawable drawable = new StateListDrawable();
        Bitmap bitmap = BitmapTint.tintResource(this, R.drawable.ic_back, -1);
        BitmapDrawable d = new BitmapDrawable(this.getResources(), bitmap);
        drawable.addState(new int[]{}, d);
        toolbar.setNavigationIcon(drawable);
        if (null != getSupportActionBar()) {
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //初始化menu
        if ("action_authentication_from_dialog".equals(fromType)) {
            // Only the dialog-launched flow gets the tinted back icon and a confirm menu item
            // retitled as log out. onOptionsItemSelected handles that item.
            initBackIcon();
            getMenuInflater().inflate(R.menu.menu_confirm, menu);
            MenuItem item = menu.findItem(R.id.menu_confirm);
            if (item != null) {
                item.setTitle(getString(R.string.common_login_out));
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        // Home only closes the screen. The menu item reports usage time, clears login and socket
        // state and opens the login screen.
        if (menu.getItemId() == android.R.id.home) {
            finish();
        } else if (menu.getItemId() == R.id.menu_confirm) {
            //退出登录
            StatisticsUtils.reportUseTime(this, SystemClock.elapsedRealtime());
            clearLoginState();
            navigateToLogin();
        }
        return super.onOptionsItemSelected(menu);
    }

    /**
     * 切换到登陆
     */
    private void navigateToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing LoginActivity forward and closes the
        // activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("login_not_auto", false);
        startActivity(intent);
        finish();
    }

    public void onEventMainThread(LoginEvent event) {
        // Events arriving after the activity began finishing are ignored. Three success values go
        // to the main screen, three failure values report the error, and any other value does
        // nothing.
        if (isFinishing()) {
            return;
        }
        switch (event) {
            case LOGIN_OK:
            case LOCAL_LOGIN_SUCCESS:
            case LOCAL_LOGIN_MSG_SERVICE:
                dismissLoadingDialog();
                navigateToMain();
                break;
            case LOGIN_BREAK:
            case LOGIN_AUTH_FAILED:
            case LOGIN_INNER_FAILED:
                dismissLoadingDialog();
                onLoginError(event);
                break;
        }
    }

    public void navigateToMain() {
        // First posts an event to close the password-reset screen. Then a password login (type 0)
        // whose password fails isValidPassword, or a non-zero login type with third login type 1,
        // posts LOGIN_NEED_SET_PASSWORD instead of opening MainActivity. The screen finishes in
        // both cases.
        EventBus.getDefault().post(ClosePasswordResetEvent.CLOSE_ACT_PSWRESETACTIVITY);
        int loginType = IMLoginManager.getInstance().getLoginType();
        int thirdLoginType = IMLoginManager.getInstance().getThirdLoginType();
        //提示设置密码
        if ((loginType == 0 && !StringUtils.isValidPassword(IMLoginManager.getInstance().getPassword())) ||
                (loginType != 0 && thirdLoginType == 1)) {
            EventBus.getDefault().post(LoginEvent.LOGIN_NEED_SET_PASSWORD);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }

        finish();
    }

    private void clearLoginState() {
        IMLoginManager.getInstance().setKickedOut(false);
        IMLoginManager.getInstance().logout();
        MsgSocketManager.getInstance().disconnect();
    }

    /**
     * 登录失败的提示
     */
    public void onLoginError(LoginEvent event) {
        // Starts from a message resource chosen for the event and prefers the login service's
        // error message when it is non-empty.
        String errorTip = getString(ChatUiHelper.getLoginErrorMessageRes(event));

        IMLoginManager service = IMProxy.getInstance().getLoginService();
        if (service != null && !TextUtils.isEmpty(service.getErrorMessage())) {
            errorTip = service.getErrorMessage();
        }
        ToastUtils.makeText(this, errorTip, Toast.LENGTH_SHORT).show();

        // When login is blocked, the flag is reset, the user is sent to login and this screen
        // closes.
        if (IMLoginManager.getInstance().isLoginBlocked()) {
            //恢复登录状态
            IMLoginManager.getInstance().setLoginBlocked(false);
            ChatUiHelper.goToLogin(this);
            finish();
        }
    }

    public void showLoadingDialog() {
        // A new dialog is created on each call.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        // Dismissal is skipped once the activity is finishing.
        if (loadingDialog != null && !isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    private Boolean checkNetwork() {
        // When offline, shows a toast and returns false, and each request method then returns
        // early.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.makeText(this, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (countDownHelper != null) {
            // Cancelling stops the countdown from updating the button after the screen is gone.
            countDownHelper.cancel();
        }
        Debugger.d(TAG, "destroy");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed. The dialog-launched flow then logs out and opens the
        // login screen, and other flows call finish.
        if ("action_authentication_from_dialog".equals(fromType)) {
            //退出登录
            StatisticsUtils.reportUseTime(this, SystemClock.elapsedRealtime());
            clearLoginState();
            navigateToLogin();
        } else {
            finish();
        }
    }
}
