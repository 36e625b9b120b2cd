/*
 * Confirms a phone number with a 4-character SMS code in two modes chosen by the "fromType" extra:
 * binding a phone, or an identity check for any other value. On start it reads the phone and
 * related extras and finishes at once unless the phone has 11 characters. Bind mode only starts
 * the resend countdown, while the other mode requests a code immediately. Requests go through
 * ApiClient with numeric tags, and onSuccess uses the tag to tell "code sent" (restart the
 * countdown) from "code confirmed" (clear the authentication flag and relogin). The relogin
 * outcome arrives as an IMEvent over EventBus. In dialog mode, back and the logout menu item clear
 * the session and return to LoginActivity.
 */
package com.fenvilin.letalk.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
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
import com.fenvilin.letalk.helper.CodeCountDownTimer;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.HttpResponse;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.event.ActivityCloseEvent;
import com.fenvilin.letalk.imservice.event.IMEvent;
import com.fenvilin.letalk.imservice.manager.ConnectionManager;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.helper.GroupNavigator;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.letalk.utils.EventTracker;
import com.fenvilin.letalk.utils.FileUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.utils.BitmapUtil;
import com.fenvilin.libs.view.LoadingDialog;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class PhoneVerifyCodeActivity extends BaseActivity implements ApiClient.HttpCallback {

    private static final String TAG = "PhoneVerifyCodeActivity";
    private static final String ACTION_FROM_BIND_PHONE_ACT = "action_from_bind_phone_act";
    private static final String ACTION_FROM_DIALOG = "action_authentication_from_dialog";

    private ClearEditText codeInput;
    private Button confirmButton;
    private TextView pointText;

    private String phone;
    private String extraInfo;
    /**
     * Forwarded as "imgCode" only in the bind-mode code request.
     */
    private String imageCode;
    /**
     * Refreshed on every edit of codeInput, so the confirm requests send the latest trimmed text.
     */
    private String authCode;
    private String fromType;
    /**
     * Stays 0 when the "UserId" extra is absent; it is sent as-is by verifyBindPhone.
     */
    private long userId;
    private FrameLayout progressLayout;
    /**
     * Drives the get-code button for 60 seconds in 1-second ticks. It starts on bind-mode entry
     * and after each successful code request, and is cancelled in onDestroy.
     */
    private CodeCountDownTimer countdownTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_verify_code;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debugger.d(TAG, "create");
        // The isRegistered guard avoids registering twice, which EventBus rejects with an
        // exception.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        initToolbar();
        setToolbarTitle(getString(R.string.bind_input_phone_code),false);
        initViews();
        // Runs after initViews because it writes pointText, starts the timer and focuses
        // codeInput.
        readIntentExtras();
    }

    private void initViews() {
        pointText = (TextView)findViewById(R.id.text_point);
        codeInput = (ClearEditText)findViewById(R.id.input_code);
        Button getCodeButton = (Button)findViewById(R.id.btn_get_phone_code);
        confirmButton = (Button)findViewById(R.id.btn_confirm);
        progressLayout = (FrameLayout)findViewById(R.id.fl_progress);
        progressLayout.setVisibility(View.GONE);
        confirmButton.setEnabled(false);

        countdownTimer = new CodeCountDownTimer(this, 60000L, 1000L, getCodeButton);
        codeInput.setOnTextChanged(new ClearEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(View view) {
                // The confirm button is enabled only while isCodeValid holds.
                authCode = codeInput.getText().toString().trim();
                if(isCodeValid()){
                    confirmButton.setEnabled(true);
                }else {
                    confirmButton.setEnabled(false);
                }
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGetCodeClicked();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextClicked();
            }
        });
    }

    private void readIntentExtras(){
        Intent intent = getIntent();
        // Each extra is read only when present, so missing ones leave their fields at their
        // defaults.
        if(null != intent){
            if(intent.hasExtra("phone")){
                phone = intent.getStringExtra("phone");
            }
            if(intent.hasExtra("")){
                extraInfo = intent.getStringExtra("");
            }
            if(intent.hasExtra("imageCode")){
                imageCode = intent.getStringExtra("imageCode");
            }
            if (intent.hasExtra("fromType")){
                fromType = intent.getStringExtra("fromType");
            }
            if(intent.hasExtra("UserId")){
                userId = intent.getLongExtra("UserId",-1L);
            }
            // A null, empty or non-11-character phone ends the screen before any request; for
            // example, a 10-digit number finishes it at once.
            if(TextUtils.isEmpty(phone) || phone.length() != 11){
                finish();
                return;
            }
            // Bind mode shows the formatted phone highlighted between two message halves. Other
            // modes insert the masked phone into a format string.
            if(ACTION_FROM_BIND_PHONE_ACT.equals(fromType)){
                String pointPhone = FileUtils.formatBindPhone(phone);
                if (!TextUtils.isEmpty(pointPhone)) {
                    FileUtils.setHighlightText(pointText,
                            getString(R.string.verification_code_point_half),
                            pointPhone,
                            getString(R.string.verification_code_point_last_half),
                            "");
                }
            }else {
                String pointPhone = FileUtils.formatMaskedPhone(phone);
                pointText.setText(String.format(getString(R.string.bind_input_phone_code_point), pointPhone));
            }
            // Bind mode sends no request on entry and only starts the countdown. Other modes
            // request a code, and the countdown starts when that request succeeds.
            if(ACTION_FROM_BIND_PHONE_ACT.equals(fromType)){
                countdownTimer.start();
            }else {
                requestAuthPhoneCode();
            }

            showKeyBoard(codeInput);
        }
    }

    private void onGetCodeClicked() {
        Debugger.d(TAG, "click get phone code");
        // Resending follows the same mode split as the first request.
        if(ACTION_FROM_BIND_PHONE_ACT.equals(fromType)){
            requestBindPhoneCode();
        }else {
            requestAuthPhoneCode();
        }
    }

    private void onNextClicked() {
        Debugger.d(TAG, "click next,from type:" + fromType);
        hideKeyboard(confirmButton);
        if(ACTION_FROM_BIND_PHONE_ACT.equals(fromType)){
            verifyBindPhone();
        }else {
            checkAuthCode();
        }
    }

    /**
     * Counts untrimmed characters and requires exactly 4. For example, "1234 " has length 5 and
     * keeps confirm disabled.
     */
    private boolean isCodeValid() {
        return codeInput.getText().toString().length() == 4;
    }

    /**
     * 请求获取绑定手机验证码接口
     */
    private void requestBindPhoneCode(){
        // Without a network only a toast is shown. Otherwise a progress overlay appears until
        // onSuccess or onFail hides it.
        if(checkNetwork()){
            Debugger.d(TAG, "start get bind phone code");
            progressLayout.setVisibility(View.VISIBLE);
            Map<String,Object> params = new HashMap<>();
            params.put("type",2);
            params.put("phone",phone);
            params.put("",extraInfo);
            params.put("imgCode",imageCode);
            // Tag 4101 is shared with requestAuthPhoneCode, so onSuccess treats both alike and
            // restarts the countdown.
            final ApiClient.RequestTag tag = new ApiClient.RequestTag(4101L,null);
            try {
                ApiClient.getInstance().sendRequest("https://api.service.example/api/w/invoke.htm","","tutor","user_security_verify_sendPhoneValidateCode",JsonUtils.toJson(params),tag,this);
            } catch (UnsupportedEncodingException e){
                Debugger.e(TAG, "getPhoneCode e:" + e.getMessage());
            }
        }
    }

    /**
     * 请求获取新链接验证码的接口
     */
    private void requestAuthPhoneCode(){
        if(checkNetwork()){
            Debugger.d(TAG, "start get authentication phone code and deviceId " + FileUtils.getDeviceId(this));
            progressLayout.setVisibility(View.VISIBLE);
            Map<String,Object> params = new HashMap<>();
            params.put("phone",phone);
            params.put("deviceId",FileUtils.getDeviceId(this));
            final ApiClient.RequestTag tag = new ApiClient.RequestTag(4101L,null);
            try {
                ApiClient.getInstance().sendRequest("https://api.service.example/api/w/invoke.htm","","tutor","user_security_verify_sendPhoneIdentityCheck",JsonUtils.toJson(params),tag,this);
            } catch (UnsupportedEncodingException e){
                Debugger.e(TAG, "getAuthenticationPhoneCode e:" + e.getMessage());
            }
        }
    }

    /**
     * 验证验证码是否正确
     */
    private void checkAuthCode(){
        if(checkNetwork()){
            Debugger.d(TAG, "start checkAuthentication");
            progressLayout.setVisibility(View.VISIBLE);
            Map<String,Object> params = new HashMap<>();
            params.put("phone",phone);
            params.put("code",authCode);
            // Tag 4120 makes onSuccess treat the code as confirmed and start the relogin.
            final ApiClient.RequestTag tag = new ApiClient.RequestTag(4120L,null);
            try {
                ApiClient.getInstance().sendRequest("https://api.service.example/api/w/invoke.htm","","tutor","user_security_verify_checkIdentityMobileCode",JsonUtils.toJson(params),tag,this);
            } catch (UnsupportedEncodingException e){
                Debugger.e(TAG, "checkAuthentication e:" + e.getMessage());
            }
        }
    }

    /**
     * 校验手机号码和验证码的接口
     */
    private void verifyBindPhone(){
        // Unlike the other requests, this one shows no progress overlay. Its tag 4118 also counts
        // as a confirmation in onSuccess.
        if(checkNetwork()){
            Map<String,Object> params = new HashMap<>();
            params.put("userId",userId);
            params.put("authCode",authCode);
            params.put("phone",phone);
            final ApiClient.RequestTag tag = new ApiClient.RequestTag(4118L,null);
            try {
                ApiClient.getInstance().sendRequest("https://api.service.example/api/w/invoke.htm","","user","comfirmBindPhone",JsonUtils.toJson(params),tag,this);
            }catch (UnsupportedEncodingException e){
                Debugger.e(TAG, "verifyBindPhone e:" + e.getMessage());
            }
        }
    }

    @Override
    public void onSuccess(ApiClient.RequestTag requestTag, HttpResponse httpResponse) {
        Debugger.d(TAG, "req interface success tag:" + requestTag.id);
        progressLayout.setVisibility(View.GONE);
        // Tags 4120 and 4118 mean the code was accepted; any other tag, here 4101, means a code
        // was sent and restarts the countdown.
        if(4120L == requestTag.id || 4118L == requestTag.id){
            LoginManager.getInstance().setNeedAuthentication(false);
            onBindSuccess();
        }else {
            countdownTimer.start();
        }
    }

    @Override
    public void onFail(ApiClient.RequestTag requestTag, String e) {
        Debugger.d(TAG, "req interface fail e:" + e);
        progressLayout.setVisibility(View.GONE);
        // A server message is shown when present; an empty one falls back to the network-check
        // string.
        ToastUtils.makeText(this,
                TextUtils.isEmpty(e) ? getString(R.string.network_check) : e,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * 绑定成功处理逻辑
     */
    private void onBindSuccess(){
        // The loading dialog stays up until a login-result IMEvent hides it.
        showLoadingDialog();
        LoginManager.getInstance().relogin();
    }

    /**
     * 初始化toolbar icon样式
     */
    protected void initToolbarIcon(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        // One state with an empty state set makes the tinted bitmap apply to every state.
        StateListDrawable iconDrawable = new StateListDrawable();
        Bitmap bitmap = BitmapUtil.tintBitmap(this, R.drawable.ic_bg, ContextCompat.getColor(this, R.color.color_48bb7d));
        BitmapDrawable background = new BitmapDrawable(getResources(),bitmap);
        iconDrawable.addState(new int[]{}, background);
        toolbar.setNavigationIcon(iconDrawable);
        if(null != getSupportActionBar()){
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only dialog mode swaps the navigation icon and adds the confirm item, retitled as a
        // logout action.
        if(ACTION_FROM_DIALOG.equals(fromType)){
            initToolbarIcon();
            getMenuInflater().inflate(R.menu.menu_confirm,menu);
            MenuItem item = menu.findItem(R.id.menu_confirm);
            if(null != item){
                item.setTitle(getString(R.string.common_login_out));
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }else if(item.getItemId() == R.id.menu_confirm){
            // The logout time is stored from elapsedRealtime, which counts time since boot.
            EventTracker.saveLogoutTime(this,SystemClock.elapsedRealtime());
            clearSession();
            startLoginActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    private void startLoginActivity(){
        Intent loginIntent = new Intent(this,LoginActivity.class);
        // CLEAR_TOP removes activities above an existing LoginActivity in the task, and this
        // screen also finishes itself.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        loginIntent.putExtra("login_not_auto",false);
        startActivity(loginIntent);
        finish();
    }

//=========================================event自动监听==========================================

    public void onEventMainThread(IMEvent imEvent){
        // Events are ignored once the activity is finishing. Success and failure both hide the
        // loading dialog first.
        if(!isFinishing()){
            switch (imEvent){
                case LOGIN_OK:
                case LOCAL_LOGIN_SUCCESS:
                case LOCAL_LOGIN_MSG_SERVICE:
                    hideLoadingDialog();
                    onLoginSuccess();
                    break;
                case LOGIN_AUTH_FAILED:
                case LOGIN_INNER_FAILED:
                    hideLoadingDialog();
                    showLoginError(imEvent);
                    break;
            }
        }
    }

    public void onLoginSuccess(){
        //关闭RESET_PASSWORD的activity
        EventBus.getDefault().post(ActivityCloseEvent.CLOSE_ACT_PSWRESETACTIVITY);
        // Password setup is needed when auditStatus is 0 and the stored password fails
        // isValidPassword, or when auditStatus is non-zero and password status is 1. For example,
        // auditStatus 2 with status 1 posts LOGIN_NEED_SET_PASSWORD instead of opening
        // MainActivity. The screen finishes in either case.
        int auditStatus = LoginManager.getInstance().getAuditStatus();//判断是否是认证用户
        int status = LoginManager.getInstance().getPasswordStatus();//判断认证用户是否已经初始化密码
        if((auditStatus == 0 && !FileUtils.isValidPassword(LoginManager.getInstance().getPassword()))
                || (auditStatus != 0 && status == 1)){
            EventBus.getDefault().post(IMEvent.LOGIN_NEED_SET_PASSWORD);
        }else {
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
        }
        finish();
    }

//==================================清楚session========================================================

    private void clearSession(){
        // Auto-login is turned off first, then the user is logged out and the connection closed.
        LoginManager.getInstance().setAutoLogin(false);
        LoginManager.getInstance().logout();
        ConnectionManager.getInstance().disconnect();
    }

    public void showLoginError(IMEvent event){
        String errorTip = getString(GroupNavigator.getLoginErrorTip(event));
        // The server's error message takes precedence over the local tip for the event.
        String errorInfo = IMServiceManager.getInstance().getLoginInfo().getErrorMessage();
        String error = TextUtils.isEmpty(errorInfo)?errorTip:errorInfo;
        ToastUtils.makeText(this,error,Toast.LENGTH_SHORT).show();
    }

    private LoadingDialog loadingDialog;
    public void showLoadingDialog(){
        // Each call creates a new dialog, and hideLoadingDialog dismisses only the latest one.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    public void hideLoadingDialog(){
        if(null != loadingDialog && !isFinishing()){
            loadingDialog.dismiss();
        }
    }

    /**
     * Returns a boxed Boolean that callers unbox in their if checks.
     */
    private Boolean checkNetwork(){
        if(NetworkUtils.isNetworkAvailable(this)){
            return true;
        }else {
            ToastUtils.makeText(this,getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard mirrors the conditional registration in onCreate.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        // Cancelling stops further ticks from reaching the button after destruction.
        if(countdownTimer!=null){
            countdownTimer.cancel();
        }
        Debugger.d(TAG, "destroy");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // In dialog mode, leaving also records the logout time, clears the session and returns to
        // the login screen.
        if(ACTION_FROM_DIALOG.equals(fromType)){
            EventTracker.saveLogoutTime(this,SystemClock.elapsedRealtime());
            clearSession();
            startLoginActivity();
        }else {
            finish();
        }
    }
}
