/*
 * Drives the sign-up screen that needs no invite code, and also starts QQ, WeChat and Weibo login
 * from the same screen. Text-change callbacks keep the register button enabled only while the form
 * is roughly complete, and a click runs stricter checks before the view model sends phone, captcha
 * answer and captcha session id. On success, VerificationActivity opens with the form values and
 * its result can finish the host. Each third-party flow ends in a LoginTask, whose outcome comes
 * back as IMEvent or ConnectEvent on EventBus, handled only between onResume and onStop.
 */
package com.fenvilin.letalk.ui.fragment;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.task.login.LoginTask;
import com.fenvilin.letalk.link.DeepLinkOpener;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.event.IMEvent;
import com.fenvilin.letalk.imservice.event.ConnectEvent;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.imservice.manager.ConnectionManager;
import com.fenvilin.letalk.ui.activity.MainActivity;
import com.fenvilin.letalk.ui.activity.PswResetActivity;
import com.fenvilin.letalk.ui.activity.RegisterActivity;
import com.fenvilin.letalk.ui.activity.VerificationActivity;
import com.fenvilin.letalk.ui.activity.base.ActivityStack;
import com.fenvilin.letalk.ui.helper.GroupNavigator;
import com.fenvilin.letalk.ui.viewmodel.NoInviteCodeResiterViewModel;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.letalk.ui.widget.ContainsEmojiEditText;
import com.fenvilin.letalk.utils.FileUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.LoadingDialog;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.dialog.AnimationType;
import com.tencent.bugly.beta.tinker.TinkerManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterNoInviteCodeFragment extends BaseFragment implements View.OnClickListener, ClearEditText.OnTextChangedListener {
    private ContainsEmojiEditText nameInput;
    private ClearEditText phoneInput;
    private ClearEditText passwordInput;
    private ClearEditText validateInput;
    private Button registerButton;

    /**
     * Empty until the captcha observer receives a pair that carries an image; its value is sent as
     * "sId" and passed to the verification screen.
     */
    private String captchaSessionId = "";

    private ImageView captchaImage;
    private InputMethodManager inputMethodManager;
    private DialogBuilder callServiceDialog;
    private RegisterActivity activity;
    private LoginTask loginTask;
    private LoadingDialog loadingDialog;
    private TextView protocolText;
    private TextView callServiceText;
    private NoInviteCodeResiterViewModel viewModel;
    /**
     * True while loginReceiver is registered, so the WeChat result handler and onDestroy
     * unregister it at most once.
     */
    private boolean receiverRegistered;
    /**
     * Listens on LocalBroadcastManager only, and only between loginWithWeixin and the first
     * matching broadcast or onDestroy.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.fenvilin.letalk.wx_login_notify".equals(intent.getAction())) {
                handleWeixinLoginResult(intent);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RegisterActivity) {
            activity = (RegisterActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout params are not applied against a
        // container.
        return inflater.inflate(R.layout.fragment_register, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.register));

        // Views must exist before observeCaptcha, because the observer writes into captchaImage.
        initViews(view);
        observeCaptcha();
    }

    private void observeCaptcha() {
        // Scoped to this fragment, so the same view model and its LiveData survive a view
        // recreation.
        viewModel = ViewModelProviders.of(this).get(NoInviteCodeResiterViewModel.class);
        //绑定 图片 验证码 视图
        LiveData<Pair<String, Bitmap>> captcha = viewModel.loadCaptcha();
        // Clears earlier observers from this owner first, so recreating the view does not leave
        // two observers on the same LiveData.
        captcha.removeObservers(this);
        captcha.observe(this, new Observer<Pair<String, Bitmap>>() {
            @Override
            public void onChanged(@Nullable Pair<String, Bitmap> captchaResult) {
                // The pair's first value is either the session id or an error text; an empty or
                // missing first value means nothing to show.
                if (!isAdded() || captchaResult == null || TextUtils.isEmpty(captchaResult.first))
                    return;
                // No image with a text means loading failed: a placeholder image is shown and the
                // text is toasted, while the previous captchaSessionId is kept.
                if (!TextUtils.isEmpty(captchaResult.first) && captchaResult.second == null) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.code_err);
                    captchaImage.setImageBitmap(bitmap);
                    ToastUtils.makeText(getActivity(), captchaResult.first, Toast.LENGTH_SHORT).show();
                } else if (captchaResult.second != null) {
                    // An image means success, and the first value is then the session id that must
                    // accompany the user's answer.
                    captchaSessionId = captchaResult.first;
                    captchaImage.setImageBitmap(captchaResult.second);
                }
            }
        });
    }

    private void initViews(View root) {
        // Used later to hide the keyboard before a register attempt.
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        nameInput = (ContainsEmojiEditText) root.findViewById(R.id.Et_name);
        nameInput.requestFocus();
        nameInput.setOnTextChanged(this);
        phoneInput = (ClearEditText) root.findViewById(R.id.Et_phone);
        phoneInput.setOnTextChanged(this);
        passwordInput = (ClearEditText) root.findViewById(R.id.Et_password);
        passwordInput.setOnTextChanged(this);
        validateInput = (ClearEditText) root.findViewById(R.id.Et_validate);
        validateInput.setOnTextChanged(this);

        registerButton = (Button) root.findViewById(R.id.btn_register);
        // Starts disabled; updateRegisterButton turns it on once every field passes the quick
        // checks.
        registerButton.setEnabled(false);
        registerButton.setOnClickListener(this);

        //登录
        root.findViewById(R.id.iv_wx_login).setOnClickListener(this);
        root.findViewById(R.id.iv_qq_login).setOnClickListener(this);
        root.findViewById(R.id.iv_wb_login).setOnClickListener(this);
        root.findViewById(R.id.iv_invite_code).setOnClickListener(this);

        //协议
        protocolText = (TextView) root.findViewById(R.id.tv_protocol);
        protocolText.setOnClickListener(this);
        String content = protocolText.getText().toString();
        SpannableStringBuilder spannable = new SpannableStringBuilder(content);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.btn_press_color));
        // Colours characters 6 to 19 of the protocol text; the string resource must be at least 20
        // characters long, or setSpan throws IndexOutOfBoundsException.
        spannable.setSpan(span, 6, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolText.setText(spannable);
        captchaImage = (ImageView) root.findViewById(R.id.Iv_code);
        captchaImage.setOnClickListener(this);
        // Built once and reused each time the customer-service dialog is shown.
        callServiceDialog = new DialogBuilder(getActivity(), R.style.LeTalk_Dialog);
        callServiceText = (TextView) root.findViewById(R.id.tv_callservice);
        callServiceText.setOnClickListener(this);
    }

    @Override
    public void onTextChanged(View v) {
        // Every field change re-evaluates the button; the password field is also cleaned of
        // whitespace first.
        switch (v.getId()) {
            case R.id.Et_name:
            case R.id.Et_phone:
            case R.id.Et_validate:
                if (isAdded())
                    updateRegisterButton();
                break;
            case R.id.Et_password:
                if (isAdded()) {
                    String s = passwordInput.getText().toString();
                    String str = stripWhitespace(s.toString()); // Passwords may not contain whitespace
                    // Only writes back when something was removed, and moves the cursor to the end
                    // because setText would otherwise reset it.
                    if (!s.equals(str)) {
                        passwordInput.setText(str);
                        passwordInput.setSelection(str.length());
                    }
                    updateRegisterButton();
                }
                break;
        }
    }

    private String stripWhitespace(String password) {
        // Removes all whitespace, including Unicode space separators
        Pattern whiteSpace = Pattern.compile("[\\s\\p{Zs}]");
        // The final trim also drops any remaining leading or trailing characters up to U+0020,
        // such as control characters.
        return whiteSpace.matcher(password).replaceAll("").trim();
    }

    /**
     * Validates the register form and submits it only if every field is valid.
     * If there are form errors (invalid phone, too short name, etc.), the
     * errors are presented and no request is made.
     */
    private void attemptRegister() {

        // Checks short-circuit in this order, so only the first failing field shows its toast; an
        // incomplete captcha answer fails silently.
        if (checkNameValid() && checkPhoneValid()
                && checkPasswordValid() && isValidateCodeComplete()) {

            register2();
        }
    }

    public void register2() {
        // Values are trimmed here; the password is not sent at this step and only travels to the
        // verification screen.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phoneInput.getText().toString().trim());
        params.put("picAuthCode", validateInput.getText().toString().trim());
        params.put("sId", captchaSessionId);

        //目前是LiveData 只会接收，最近一次的注册
        if (viewModel.getRegisterResult().hasObservers()) {
            viewModel.register(params);
        } else {
            viewModel.register(params).observe(this, new Observer<Pair<Boolean, String>>() {
                @Override
                public void onChanged(@Nullable Pair<Boolean, String> registerResult) {
                    if (!isAdded() || registerResult == null)
                        return;

                    // The pair is (success, message): on failure the message is toasted and the
                    // user stays on the form.
                    if (!registerResult.first) {
                        ToastUtils.makeText(getActivity(), registerResult.second, Toast.LENGTH_SHORT).show();
                    } else {
                        openVerification();
                    }
                }
            });
        }
    }

    private void openVerification() {
        Intent intent = new Intent(getActivity(), VerificationActivity.class);
        // Besides the form values, the screen receives fixed markers KEY 1 and ROLE 100, and the
        // captcha session id.
        intent.putExtra("KEY", 1);
        intent.putExtra("PHONE_NUM", phoneInput.getText().toString().trim());
        intent.putExtra("EXTRA_CODE", validateInput.getText().toString().trim());
        intent.putExtra("EXTRA_NAME", nameInput.getText().toString().trim());
        intent.putExtra("EXTRA_SID", captchaSessionId);
        intent.putExtra("ROLE", 100);
        intent.putExtra("EXTRA_PSD", passwordInput.getText().toString().trim());
        // Request code 1000 is matched in onActivityResult, which may finish the host activity.
        startActivityForResult(intent, 1000);
    }

    private boolean checkNameValid() {
        // Needs at least 2 characters after trimming, stricter than the non-blank check that
        // enables the button.
        if (nameInput.getText().toString().trim().length() < 2) {
            ToastUtils.makeText(getActivity(), R.string.teacher_name_length_error, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean checkPhoneValid() {
        String phone = phoneInput.getText().toString().trim();
        if (!isPhoneValid(phone)) {
            ToastUtils.makeText(getActivity(), R.string.please_input_phone_nub_error, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean checkPasswordValid() {
        // Length 8 is checked here and in updateRegisterButton; FileUtils.isPasswordValid adds the
        // content rule only at click time.
        if (passwordInput.getText().toString().trim().length() < 8 ||
                !FileUtils.isPasswordValid(passwordInput.getText().toString().trim())) {
            ToastUtils.makeText(getActivity(), R.string.please_input_psw_nub_error, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean isValidateCodeComplete() {
        // The captcha answer must be exactly 4 characters after trimming; for example "ab12 "
        // counts, but "ab1" and "ab123" do not.
        boolean isComplete = validateInput.getText().toString().trim().length() == 4;

        return isComplete;
    }

    private boolean isPhoneValid(String phone) {
        return FileUtils.isPhoneNumber(phone);
    }

    private void updateRegisterButton() {
        if (!isAdded())
            return;

        // The untrimmed and trimmed checks together reject both empty and whitespace-only name and
        // phone values.
        if (TextUtils.isEmpty(nameInput.getText().toString())
                || TextUtils.isEmpty(nameInput.getText().toString().trim())
                || TextUtils.isEmpty(phoneInput.getText().toString())
                || TextUtils.isEmpty(phoneInput.getText().toString().trim())
                || passwordInput.getText().toString().trim().length() < 8
                || !isValidateCodeComplete()) {
            registerButton.setEnabled(false);
            // The disabled state only swaps the background; the text colour set when enabled is
            // not reset here.
            registerButton.setBackgroundResource(R.drawable.bg_register_yes);
        } else {
            registerButton.setEnabled(true);
            registerButton.setBackgroundResource(R.drawable.bg_register_no);
            // White text is applied only on the enabled path.
            registerButton.setTextColor(getResources().getColor(R.color.color_ffffffff));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_callservice:
                showCallServiceDialog();
                break;
            case R.id.btn_register: {
                // The tag holds the time of the last handled click (set by onRegisterClicked), and
                // no tag means the first click.
                Object obj = v.getTag();
                if (obj == null) {
                    onRegisterClicked(v);
                } else if (obj instanceof Long) {
                    long lastSendCodeTime = (Long) obj;
                    // A click is handled only if more than 200 ms have passed since the previous
                    // one; for example, clicks at 1000 and 1150 ms send one request, because the
                    // gap of 150 is not above 200.
                    if (System.currentTimeMillis() - lastSendCodeTime > 200) {
                        onRegisterClicked(v);
                    }
                }
                break;
            }
            case R.id.tv_protocol:
                // Opens the page named in the deep-link JSON through DeepLinkOpener rather than a
                // browser intent.
                new DeepLinkOpener("lthtml://app.example?data={\"url\":\"http://static.example/pages/mobile/accept/index.html\"}").open(getActivity());
                break;
            case R.id.Iv_code:
                // The returned LiveData is not observed here, so the new image appears only
                // through the observer set up in observeCaptcha.
                viewModel.loadCaptcha();
                break;
            //第三方登录
            case R.id.iv_wb_login:
                loginWithWeibo();
                break;
            case R.id.iv_wx_login:
                loginWithWeixin();
                break;
            case R.id.iv_invite_code:
                openInviteCodeFragment();
                break;
            case R.id.iv_qq_login:
                loginWithQq();
                break;
        }
    }

    /**
     * qq登录
     */
    private void loginWithQq() {

        // The QQ SDK returns through onActivityResult with request code 11101, where
        // Tencent.handleResultData feeds a new QqLoginListener.
        Tencent.createInstance("YOUR_QQ_APP_ID", TinkerManager.getApplication()).login(this, "all", new QqLoginListener());
    }

    public class QqLoginListener implements IUiListener {
        /**
         * qq 授權登錄成功
         *
         * @param o
         */
        @Override
        public void onComplete(Object o) {
            // The SDK result is cast straight to a JSONObject; a missing "access_token" throws
            // JSONException, which is only printed, so no login starts.
            JSONObject object = (JSONObject) o;
            try {
                String token = object.getString("access_token");
                loginWithQqToken(token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Errors and cancellation do nothing; no loading dialog is shown before a token arrives,
         * so there is nothing to hide.
         */
        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    }

    public void loginWithQqToken(String token) {
        // An empty token starts nothing. Otherwise any running LoginTask is cancelled so only the
        // newest attempt can post events, and prepare runs before execute.
        if (!TextUtils.isEmpty(token)) {

            showLoading(1);
            if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
                loginTask.cancel(true);
            }
            loginTask = new LoginTask(activity, this);
            loginTask.prepare();
            // The first pair names the login kind and the second carries the credential; the
            // outcome arrives as IMEvent or ConnectEvent, not as a return value.
            loginTask.execute(new Pair("QQ_LOGIN", null), new Pair(token, null));
        }
    }


    /**
     * weixin登录
     */
    private void loginWithWeixin() {
        // The receiver is registered before the WeChat request is sent, so the broadcast carrying
        // the authorization code cannot arrive unheard.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenvilin.letalk.wx_login_notify");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginReceiver, filter);
        receiverRegistered = true;

        IWXAPI wxapi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID");
        // Without the WeChat app no request is sent and only a toast is shown.
        if (!wxapi.isWXAppInstalled()) {
            ToastUtils.makeText(getActivity(), getActivity().getText(R.string.login_not_install_wx_prompt), Toast.LENGTH_SHORT).show();
            return;
        }
        wxapi.registerApp("YOUR_WX_APP_ID");

        SendAuth.Req req = new SendAuth.Req();
        // Requests user-info scope; the state string goes out with the request.
        req.scope = "snsapi_userinfo";
        req.state = "letalk";
        wxapi.sendReq(req);
    }

    private void handleWeixinLoginResult(Intent intent) {
        if (!isAdded())
            return;

        // Unregisters before handling, so a second broadcast for the same action is ignored.
        if (receiverRegistered) {
            receiverRegistered = false;
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(loginReceiver);
        }

        Bundle bundle = intent.getExtras();
        // The authorization code is expected under "DATA"; without it the handler stops after
        // unregistering and no login starts.
        if (bundle != null && bundle.containsKey("DATA")) {
            String code = bundle.getString("DATA");
            showLoading(1);
            if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
                loginTask.cancel(true);
            }
            loginTask = new LoginTask(activity, RegisterNoInviteCodeFragment.this);
            loginTask.prepare();
            loginTask.execute(new Pair("WX_LOGIN", null), new Pair(code, null));
        }
    }

    //微博登录

    /**
     * weibo登录
     */
    private void loginWithWeibo() {
        // Stored on the host activity rather than in this fragment, so the handler is reachable
        // from the activity.
        activity.ssoHandler = new SsoHandler(getActivity());
        activity.ssoHandler.authorize(new WeiboAuthListener());
    }

    public void handleWeiboToken(Oauth2AccessToken token) {
        // Same pattern as the QQ path: an empty token is ignored, a running task is cancelled, and
        // a new task runs with "WB_LOGIN".
        String tokenStr = token.getToken();
        if (!TextUtils.isEmpty(tokenStr)) {
            showLoading(1);
            if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
                loginTask.cancel(true);
            }
            loginTask = new LoginTask(activity, this);
            loginTask.prepare();
            loginTask.execute(new Pair("WB_LOGIN", null), new Pair(tokenStr, null));
        }
    }

    class WeiboAuthListener implements WbAuthListener {


        @Override
        public void onSuccess(Oauth2AccessToken token) {
            handleWeiboToken(token);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registers on every resume unless already registered, and pairs with onStop, so login and
        // connection events that arrive while stopped are not delivered here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEventMainThread(IMEvent event) {
        // Reacts only while the host activity is on top of ActivityStack, so another screen
        // running its own login does not trigger this one.
        if (ActivityStack.getTopActivity().equals(activity)) {
            switch (event) {
                // Both server and local login success lead to navigation, then the loading dialog
                // is dismissed.
                case LOGIN_OK:
                case LOCAL_LOGIN_SUCCESS:
                    onLoginSuccess();
                    hideLoading(1);
                    hideLoading(2);
                    break;
                case LOGIN_AUTH_FAILED:
                case LOGIN_INNER_FAILED:
                    showLoginError(event);
                    hideLoading(1);
                    hideLoading(2);
                    break;
            }
        }
    }

    public void onEventMainThread(ConnectEvent event) {
        if (ActivityStack.getTopActivity().equals(activity)) {
            switch (event) {
                // Connection failures to the message server or its address lookup show a mapped
                // error text instead of login errors.
                case CONNECT_MSG_SERVER_FAILED:
                case REQ_MSG_SERVER_ADDRS_FAILED:
                    showConnectError(event);
                    hideLoading(1);
                    hideLoading(2);
                    break;
            }
        }
    }

    public void onLoginSuccess() {
        // A flag value of 1 means the user must set a password first; any other value goes
        // straight to MainActivity and closes the host.
        if (LoginManager.getInstance().getNeedResetPassword() == 1) {
            Intent intent = new Intent(activity, PswResetActivity.class);
            intent.putExtra("Role", LoginManager.getInstance().getRole());
            intent.putExtra("UserId", LoginManager.getInstance().getUserId());
            intent.putExtra("Token", LoginManager.getInstance().getToken());
            // Passes type 5 plus the third-party login type and token, so that the result can
            // repeat the same third-party login.
            intent.putExtra("type", 5);
            intent.putExtra("loginType", LoginManager.getInstance().getLoginType());
            intent.putExtra("thirdToken", LoginManager.getInstance().getThirdToken());
            intent.putExtra("UserEntity", LoginManager.getInstance().getUserEntity());
            startActivityForResult(intent, 2);
            // Drop the session; login is repeated once the password reset returns
            clearLoginState();
        } else {
            startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        }
    }

    private void clearLoginState() {
        LoginManager.getInstance().setLoginState(false);
        // Clears login state, resets the login manager and disconnects, so no half-open session
        // stays while the reset screen is shown.
        LoginManager.getInstance().resetLogin();
        ConnectionManager.getInstance().disconnect();
    }

    public void showLoginError(IMEvent event) {
        String res;

        // Starts from the string mapped for the event, but a non-empty message from the login
        // service replaces it.
        res = getString(GroupNavigator.getLoginErrorTip(event));
        if (!TextUtils.isEmpty(IMServiceManager.getInstance().getLoginService().getLoginErrorMessage())) {
            res = IMServiceManager.getInstance().getLoginService().getLoginErrorMessage();
        }
        ToastUtils.makeText(activity, res, Toast.LENGTH_SHORT).show();
    }

    public void showConnectError(ConnectEvent event) {
        String res;

        res = getString(GroupNavigator.getConnectErrorTip(event));
        ToastUtils.makeText(activity, res, Toast.LENGTH_SHORT).show();
    }

    //打开输入邀请码页面
    private void openInviteCodeFragment() {
        // Hides the keyboard before the switch, and the back stack entry lets Back return to this
        // form.
        hideSoftInput(getActivity().getWindow().getDecorView());
        RegisterInviteCodeFragment inviteCodeFragment = new RegisterInviteCodeFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, inviteCodeFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void onRegisterClicked(View v) {
        // The timestamp is set after attemptRegister whether or not validation passed, so even a
        // rejected tap starts the 200 ms window.
        inputMethodManager.hideSoftInputFromWindow(registerButton.getWindowToken(), 0);

        attemptRegister();

        v.setTag(System.currentTimeMillis());
    }

    private void showCallServiceDialog() {
        // The builder is the shared callServiceDialog configured again on each call; button 1 only
        // dismisses, and button 2 calls customer service if the fragment is still added.
        DialogBuilder dialogBuilder = callServiceDialog.withTitle(getResources().getString(R.string.letalk_lx_kefu)).withTitleColor(R.color.color_ff333333).withDividerColor("#11000000").withMessage(R.string.letalk_call_service_message).withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF").setCancelableOnTouchOutside(true).withDuration(300).withEffect(AnimationType.Fadein).withButton1Text(getString(R.string.tt_cancel)).withButton2Text(getString(R.string.tt_ok)).setButton1Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callServiceDialog.dismiss();
            }
        }).setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    GroupNavigator.callService(getContext());
                    callServiceDialog.dismiss();
                }
            }
        });
        if (isAdded()) {
            dialogBuilder.show();
        }
    }

    public void showLoading(int id) {
        // Any earlier dialog is dismissed before a new one is created, so only the latest one is
        // referenced by loadingDialog.
        if (isAdded() && activity != null) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.show();
        }
    }

    public void hideLoading(int id) {
        if (isAdded() && activity != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Three request codes are handled: 11101 for the QQ SDK, 1000 for verification and 2 for
        // the password reset started in onLoginSuccess.
        if (requestCode == 11101 && resultCode == Activity.RESULT_OK) {
            Tencent.handleResultData(data, new QqLoginListener());
        } else if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            // A missing "register_end" extra defaults to true, so the host is finished unless
            // verification explicitly returns false.
            if (data.getBooleanExtra("register_end", true)) {
                getActivity().finish();
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // A missing loginType becomes 0, which loginWithType treats as unknown and stops.
            int tipe = data.getIntExtra("loginType", 0);
            String token = data.getStringExtra("thirdToken");
            String pwdMd5 = data.getStringExtra("pwdMd5");
            loginWithType(tipe, token, pwdMd5);
        }
    }

    private void loginWithType(int type, String token, String pwdMd5) {
        // Shown before the type is checked, which is why the unknown-type branch must hide it
        // again.
        showLoading(1);
        if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
            loginTask.cancel(true);
        }

        String action;
        // Maps 1, 2 and 3 to QQ, WeChat and Weibo; for example type 2 sends ("WX_LOGIN", null) and
        // (token, pwdMd5).
        if (type == 1) {
            action = "QQ_LOGIN";
        } else if (type == 2) {
            action = "WX_LOGIN";
        } else if (type == 3) {
            action = "WB_LOGIN";
        } else {
            hideLoading(1);
            return;
        }
        loginTask = new LoginTask(activity, RegisterNoInviteCodeFragment.this);
        loginTask.prepare();
        // Unlike the first login, the second pair carries the password hash returned by the reset
        // screen.
        loginTask.execute(new Pair(action, null), new Pair(token, pwdMd5));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A running task is cancelled so it cannot post results to a destroyed fragment, and the
        // receiver is unregistered if the WeChat flow never delivered a broadcast.
        if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
            loginTask.cancel(true);
        }
        if (receiverRegistered) {
            receiverRegistered = false;
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginReceiver);
        }
    }
}
