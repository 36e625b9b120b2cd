/*
 * Drives the registration screen for sign-up without an invite code, and offers QQ, WeChat and
 * Weibo login shortcuts. Every text edit and every tap on the agreement toggle re-checks whether
 * the register button is enabled. A register click validates the fields, sends the phone, image
 * code, sId and device id through the view model, and on success opens verification with
 * everything that was entered. The image-code LiveData supplies the sId that both registration and
 * verification reuse. Third-party logins each obtain a token or code and then run one
 * NoInviteCodeLoginTask at a time, and the outcome arrives as EventBus login and connection events
 * while the fragment is between onResume and onStop.
 */
package com.fenvilin.letalk.ui.fragment.setting;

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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.async.login.NoInviteCodeLoginTask;
import com.fenvilin.letalk.imservice.event.ConnectState;
import com.fenvilin.letalk.imservice.event.LoginEvent;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.manager.MsgSocketManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.ui.activity.MainActivity;
import com.fenvilin.letalk.ui.activity.base.ActivityTracker;
import com.fenvilin.letalk.ui.activity.login.RegisterActivity;
import com.fenvilin.letalk.ui.activity.login.VerificationActivity;
import com.fenvilin.letalk.ui.activity.setting.PswResetActivity;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.viewmodel.NoInviteCodeResiterViewModel;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.letalk.ui.widget.ContainsEmojiEditText;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.view.LoadingDialog;
import com.fenvilin.libs.view.ToastUtils;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterNoInviteCodeFragment extends BaseFragment implements View.OnClickListener, ClearEditText.OnTextChangeListener {

    private LoadingDialog loadingDialog;
    private NoInviteCodeResiterViewModel viewModel;
    private ImageView  codeImage;
    /**
     * Set only by a successful image-code load and empty until then; it is sent unchanged in both
     * the registration map and the verification intent.
     */
    private String sId = "";
    /**
     * Source of truth for the agreement toggle: each tap on the checkbox frame flips this flag and
     * then copies it into the checkbox.
     */
    private boolean agreed =false;
    /**
     * Stays null when the fragment is attached to any activity other than RegisterActivity;
     * showLoading and hideLoading check for that.
     */
    private RegisterActivity hostActivity;
    private Button registerBtn;
    /**
     * Holds at most one running login: every login path cancels a running task before it creates a
     * new one, and onDestroy cancels it too.
     */
    private NoInviteCodeLoginTask loginTask;
    private ClearEditText phoneEdit;
    private ContainsEmojiEditText nameEdit;
    private ClearEditText passwordEdit;
    private ClearEditText validateCodeEdit;
    private InputMethodManager inputMethodManager;
    private  CheckBox agreeCheckBox;
    /**
     * Set when wxLoginReceiver is registered; each unregister path runs only while the flag is set
     * and clears it first.
     */
    private boolean wxReceiverRegistered;
    private ImageView pwdRuleView;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A non-RegisterActivity host leaves hostActivity null, so the login tasks and the
        // activity-tracker comparisons receive null.
        if (context instanceof  RegisterActivity){
            this.hostActivity=(RegisterActivity)context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(this.getString(R.string.register));
        // initViews must run first, because the image-code observer writes into codeImage.
        initViews(view);
        initViewModel();
    }

    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(NoInviteCodeResiterViewModel.class);
        LiveData<Pair<String, Bitmap>> qrCode = viewModel.loadQrCode();
        // Clears observers left by an earlier view of this fragment, so one result is not handled
        // by several observers.
        qrCode.removeObservers(this);
        qrCode.observe(this, new Observer<Pair<String, Bitmap>>() {
            @Override
            public void onChanged(@Nullable Pair<String, Bitmap> result) {
                // Results that arrive after the fragment is detached are dropped, since
                // getResources and getActivity need an attached fragment.
                if (!isAdded()) {
                    return;
                }
                if (result == null) {
                    return;
                }
                // An empty first element means there is nothing to show, so the current image is
                // kept.
                if (TextUtils.isEmpty(result.first)) {
                    return;
                }
                // A non-empty first element with no bitmap is treated as an error message: the
                // error drawable replaces the image and the text is toasted; sId keeps its old
                // value.
                if (!TextUtils.isEmpty(result.first) && result.second == null) {
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.code_err);
                    codeImage.setImageBitmap(bmp);
                    ToastUtils.makeText(getActivity(), result.first, Toast.LENGTH_SHORT).show();
                    return;
                }

                // With a bitmap present, the first element is the session id that ties the typed
                // image code to this image, so it is stored for registration.
                if (result.second != null) {
                    sId = result.first;
                    codeImage.setImageBitmap(result.second);
                    return;
                }
            }
        });
    }

    private void initViews(View view) {
        // Kept so onRegisterClick can hide the soft keyboard from the register button's window.
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        nameEdit = (ContainsEmojiEditText) view.findViewById(R.id.Et_name);
        nameEdit.requestFocus();
        nameEdit.setOnTextChanged(this);
        phoneEdit = (ClearEditText) view.findViewById(R.id.Et_phone);
        phoneEdit.setOnTextChanged(this);
        passwordEdit = (ClearEditText) view.findViewById(R.id.Et_password);
        passwordEdit.setOnTextChanged(this);
        validateCodeEdit = (ClearEditText) view.findViewById(R.id.Et_validate);
        validateCodeEdit.setOnTextChanged(this);
        registerBtn = (Button) view.findViewById(R.id.btn_register);
        // The button starts disabled; updateRegisterButton enables it once every field and the
        // agreement satisfy its checks.
        registerBtn.setEnabled(false);
        registerBtn.setOnClickListener(this);
        pwdRuleView = (ImageView) view.findViewById(R.id.iv_password_rule);
        pwdRuleView.setOnClickListener(this);
        agreeCheckBox = (CheckBox) view.findViewById(R.id.cb_agree);
        FrameLayout cbLayout = (FrameLayout) view.findViewById(R.id.cb_agree_fr);
        cbLayout.setOnClickListener(this);
        view.findViewById(R.id.iv_wx_login).setOnClickListener(this);
        view.findViewById(R.id.iv_qq_login).setOnClickListener(this);
        view.findViewById(R.id.iv_wb_login).setOnClickListener(this);
        // Every click target in the layout is routed to onClick, which dispatches on the view id.
        view.findViewById(R.id.iv_invite_code).setOnClickListener(this);

        TextView protocolTextView = (TextView) view.findViewById(R.id.tv_protocol);
        ChatUiHelper.setAgreementLinks(this.getActivity(), protocolTextView);
        codeImage = (ImageView) view.findViewById(R.id.Iv_code);
        // Tapping the image requests a new image code; the observer from initViewModel then
        // updates the image and sId.
        codeImage.setOnClickListener(this);
        TextView telTv=(TextView)view.findViewById(R.id.tv_callservice);
        telTv.setOnClickListener(this);
    }

    @Override
    public void onTextChanged(View view) {
        // The name, phone and image-code fields only refresh the button state; the password field
        // is also normalised first.
        switch (view.getId()) {
            case R.id.Et_name:
                if (isAdded()) {
                    updateRegisterButton();
                }
                break;
            case R.id.Et_phone:
                if (isAdded()) {
                    updateRegisterButton();
                }
                break;
            case R.id.Et_password:
                if (isAdded()) {
                    String input = passwordEdit.getText().toString();
                    // Removes every whitespace and Unicode space character from the password; for
                    // example "ab c" becomes "abc".
                    String val = stripWhitespace(input.toString());
                    // The field is rewritten only when something was removed, and the cursor is
                    // moved to the end so typing continues after the last character.
                    if (!input.equals(val)) {
                        passwordEdit.setText(val);
                        passwordEdit.setSelection(val.length());
                    }
                    updateRegisterButton();
                }
                break;
            case R.id.Et_validate:
                if (isAdded()) {
                    updateRegisterButton();
                }
                break;
        }
    }

    private String stripWhitespace(String str) {
        // Matches any regex whitespace or Unicode space-separator character anywhere in the
        // string, not only at the ends; the pattern is compiled again on each call.
        Pattern pattern = Pattern.compile("[\\s\\p{Zs}]");
        Matcher matcher = pattern.matcher(str);
        return matcher.replaceAll("").trim();
    }

    private void submitIfValid() {
        // The checks short-circuit in order, so only the first failing check shows its message.
        if (checkNameValid() &&
                checkPhoneValid() &&
                checkPasswordValid() &&
                checkCodeValid()) {
            registerAccount();
        }
    }

    public void registerAccount() {
        // Only the phone, image code, sId and device id are sent here; the name and password reach
        // the next step through goToVerification.
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phoneEdit.getText().toString().trim());
        map.put("imgCode", validateCodeEdit.getText().toString().trim());
        map.put("sId", sId);
        map.put("deviceId", StringUtils.getDeviceId(TinkerManager.getApplication()));

        // The observer is attached only on the first call; later calls rely on the observer
        // already attached to getRegisterResult, so a result is not handled twice.
        if (viewModel.getRegisterResult().hasObservers()) {
            viewModel.register(map);
        } else {
            viewModel.register(map)
                    .observe(this, new Observer<Pair<Boolean, String>>() {
                        @Override
                        public void onChanged(@Nullable Pair<Boolean, String> result) {
                            if (!isAdded()) {
                                return;
                            }
                            if (result == null) {
                                return;
                            }
                            // A false flag means registration failed and the second element is the
                            // message to show; a true flag moves on to verification.
                            if (!result.first) {
                                ToastUtils.makeText(getActivity(), result.second, Toast.LENGTH_SHORT).show();
                            } else {
                                goToVerification();
                            }
                        }
                    });
        }
    }



    private void goToVerification() {
        Intent intent = new Intent(getActivity(), VerificationActivity.class);
        // Request code 1000 is matched in onActivityResult to decide whether this screen finishes.
        intent.putExtra("KEY", 1);
        intent.putExtra("PHONE_NUM", phoneEdit.getText().toString().trim());
        intent.putExtra("EXTRA_CODE", validateCodeEdit.getText().toString().trim());
        intent.putExtra("EXTRA_NAME", nameEdit.getText().toString().trim());
        intent.putExtra("EXTRA_SID", sId);
        intent.putExtra("ROLE", 100);
        // The password travels as trimmed plain text; the server call above did not include it.
        intent.putExtra("EXTRA_PSD", passwordEdit.getText().toString().trim());
        startActivityForResult(intent, 1000);
    }

    private boolean checkNameValid() {
        // A name needs at least two non-whitespace-padded characters; the button check only
        // requires it to be non-blank, so a one-character name is caught here.
        if (nameEdit.getText().toString().trim().length() < 2) {
            ToastUtils.makeText(getActivity(), R.string.teacher_name_length_error, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean checkPhoneValid() {
        if (!isPhoneValid(phoneEdit.getText().toString().trim())) {
            ToastUtils.makeText(getActivity(), R.string.please_input_phone_nub_error, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean checkPasswordValid() {
        // The length is checked on the trimmed text, and StringUtils.isValidPassword must also
        // accept it.
        if (passwordEdit.getText().toString().trim().length() < 8 || !StringUtils.isValidPassword(passwordEdit.getText().toString().trim())) {
            ToastUtils.makeText(getActivity(), R.string.please_input_psw_nub_error, Toast.LENGTH_SHORT).show();
            return false;
        }
        // A password that passes the format check but counts as weak shows the rule dialog instead
        // of a toast and stops the submission.
        if (StringUtils.isWeakPassword(passwordEdit.getText().toString().trim())) {
            ChatUiHelper.showPasswordRuleDialog(getActivity());
            return false;
        }
        return true;
    }

    private boolean checkCodeValid() {
        // Exactly four characters are required, and no message is shown; updateRegisterButton uses
        // the same check to keep the button disabled.
        if (validateCodeEdit.getText().toString().trim().length() != 4) {
            return false;
        }
        return true;
    }

    private boolean isPhoneValid(String phone) {
        return StringUtils.isMobileNumber(phone);
    }

    private void updateRegisterButton() {
        if (!isAdded()) {
            return;
        }
        // The raw and trimmed emptiness checks together reject blank names and phones such as "
        // ". The password only needs eight trimmed characters at this stage; its format is checked
        // on submit.
        if (TextUtils.isEmpty(nameEdit.getText().toString()) ||
                TextUtils.isEmpty(nameEdit.getText().toString().trim()) ||
                TextUtils.isEmpty(phoneEdit.getText().toString()) ||
                TextUtils.isEmpty(phoneEdit.getText().toString().trim()) ||
                passwordEdit.getText().toString().trim().length() < 8 ||
                !checkCodeValid() ||
                !agreeCheckBox.isChecked()) {
            registerBtn.setEnabled(false);
            registerBtn.setBackgroundResource(R.drawable.bg_register_yes);
        } else {
            registerBtn.setEnabled(true);
            registerBtn.setBackgroundResource(R.drawable.bg_register_no);
            // The white text colour is set only on the enabled branch, so after disabling the
            // button keeps the last colour it had.
            registerBtn.setTextColor(getResources().getColor(R.color.color_ffffffff));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_callservice:
                ChatUiHelper.showServiceDialog(getActivity());
                break;
            case R.id.iv_password_rule:
                ChatUiHelper.showPasswordRuleDialog(getActivity());
                break;
            case R.id.iv_invite_code:
                openInviteCodeFragment();
                break;
            case R.id.Iv_code:
                viewModel.loadQrCode();
                break;
            case R.id.cb_agree_fr:
                // The flag is flipped from its own value rather than read from the checkbox, so
                // the two stay in step only while every change goes through this frame.
                agreed =!agreed;
                agreeCheckBox.setChecked(agreed);
                updateRegisterButton();
                break;
            case R.id.btn_register:
                // The tag holds the time of the last processed click, which onRegisterClick writes
                // after submitting.
                Object lastClickTime = v.getTag();
                if (lastClickTime == null) {
                    onRegisterClick(v);
                } else if (lastClickTime instanceof Long) {
                    long time = System.currentTimeMillis();
                    // Clicks within 200 ms of the last processed one are ignored; for example,
                    // with the tag at 1000, a click at 1150 is skipped and a click at 1250 submits
                    // again.
                    if (time - ((Long) lastClickTime) > 200) {
                        onRegisterClick(v);
                    }
                }
                break;
            case R.id.iv_qq_login:
                loginWithQq();
                break;
            case R.id.iv_wx_login:
                loginWithWeChat();
                break;
            case R.id.iv_wb_login:
                loginWithWeibo();
                break;
        }
    }

    private void loginWithQq() {
        // A new Tencent instance is created on every tap; scope "all" is requested and results go
        // to a fresh QqLoginListener.
        Tencent tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", TinkerManager.getApplication());
        tencentApi.login(this, "all", new QqLoginListener());
    }

    public class QqLoginListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            // Assumes the SDK delivers a JSONObject; without an access_token key the JSONException
            // is only printed and no login starts.
            JSONObject jsonObject = (JSONObject) o;
            try {
                String token = jsonObject.getString("access_token");
                RegisterNoInviteCodeFragment.this.loginWithQqToken(token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Errors and cancellations are ignored; no loading dialog has been shown yet at this
         * point, so nothing needs dismissing.
         */
        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onCancel() {

        }
    }

    public void loginWithQqToken(String token) {
        // An empty token starts nothing; otherwise the dialog is shown before the task, and a
        // login event later hides it.
        if (!TextUtils.isEmpty(token)) {
            showLoading(1);
            if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
                loginTask.cancel(true);
            }
            loginTask = new NoInviteCodeLoginTask(hostActivity, this);
            loginTask.prepare();
            // The first pair names the login kind and the second carries the token; the second
            // element is null because only the re-login in loginByType passes a password hash.
            loginTask.execute(new Pair("QQ_LOGIN", null), new Pair(token, null));
        }
    }

    private void loginWithWeChat() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenvilin.letalk.wx_login_notify");
        // The receiver is registered before the install check, so it stays registered when WeChat
        // is missing until a result arrives or onDestroy runs.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(wxLoginReceiver, filter);
        wxReceiverRegistered = true;
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
        if (!api.isWXAppInstalled()) {
            ToastUtils.makeText(getActivity(), getActivity().getText(R.string.login_not_install_wx_prompt), Toast.LENGTH_SHORT).show();

        } else {
            api.registerApp("YOUR_WECHAT_APP_ID");
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The state value is sent with the auth request and returned by WeChat with the
            // response.
            req.state = "letalk";
            api.sendReq(req);
        }
    }

    private BroadcastReceiver wxLoginReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // The action is checked again so that only the WeChat login notification reaches the
            // result handler.
            if ("com.fenvilin.letalk.wx_login_notify".equals(intent.getAction())) {
                RegisterNoInviteCodeFragment.this.onWeChatLoginResult(intent);
            }
        }
    };

    private void onWeChatLoginResult(Intent intent) {
        if (!isAdded()) {
            return;
        }
        // The receiver is removed on the first result, so one WeChat authorisation leads to at
        // most one login.
        if (wxReceiverRegistered) {
            wxReceiverRegistered = false;
            LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(wxLoginReceiver);
        }

        Bundle extras = intent.getExtras();
        // The authorisation code arrives under the "DATA" extra; without it the receiver is
        // removed and no login starts.
        if (extras != null && extras.containsKey("DATA")) {
            final String tempCode = extras.getString("DATA");
            showLoading(1);
            if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
                loginTask.cancel(true);
            }
            loginTask = new NoInviteCodeLoginTask(hostActivity, this);
            loginTask.prepare();
            loginTask.execute(new Pair("WX_LOGIN", null), new Pair(tempCode, null));
        }
    }

    private void loginWithWeibo() {
        // The SsoHandler is kept on the host activity rather than in this fragment, so it lives as
        // long as that activity.
        hostActivity.ssoHandler = new SsoHandler(getActivity());
        hostActivity.ssoHandler.authorize(new WeiboLoginListener());
    }

    class WeiboLoginListener implements WbAuthListener {

        @Override
        public void onSuccess(Oauth2AccessToken o) {
            // Cancellation and failure callbacks below do nothing; only success continues to
            // login.
            RegisterNoInviteCodeFragment.this.loginWithWeiboToken(o);
        }

        @Override
        public void cancel() {

        }

        @Override
        public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {

        }
    }

    public void loginWithWeiboToken(Oauth2AccessToken token) {
        // The access token string is what the login task receives; an empty token starts no login.
        String code = token.getToken();
        if (!TextUtils.isEmpty(code)) {
            showLoading(1);
            if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
                loginTask.cancel(true);
            }
            loginTask = new NoInviteCodeLoginTask(hostActivity, this);
            loginTask.prepare();
            loginTask.execute(new Pair("WB_LOGIN", null), new Pair(code, null));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guard matters because registering the same subscriber twice with EventBus throws;
        // events are received only between onResume and onStop.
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

    public void onEventMainThread(LoginEvent event) {
        // Login events are broadcast app-wide, so they are handled only while the host activity is
        // the one ActivityTracker reports as current.
        if (!ActivityTracker.getCurrent().equals(hostActivity)) {
            return;
        }
        switch (event) {
            case LOGIN_OK:
            case LOCAL_LOGIN_SUCCESS:
                onLoginSucceeded();
                // hideLoading does not read its argument, so both calls dismiss the same single
                // dialog.
                hideLoading(1);
                hideLoading(2);
                break;
            case LOGIN_AUTH_FAILED:
            case LOGIN_INNER_FAILED:
            case LOGIN_BREAK:
                // Auth, inner and break failures share one path: show the mapped or
                // server-supplied message, then hide the dialog.
                showLoginError(event);
                hideLoading(1);
                hideLoading(2);
                break;
        }
    }

    public void onEventMainThread(ConnectState event) {
        if (!ActivityTracker.getCurrent().equals(hostActivity)) {
            return;
        }
        // Only the two message-server failures are handled here; other connection states are
        // ignored.
        switch (event) {
            case REQ_MSG_SERVER_ADDRS_FAILED:
            case CONNECT_MSG_SERVER_FAILED:
                showServerError(event);
                hideLoading(1);
                hideLoading(2);
                break;
        }
    }

    public void onLoginSucceeded() {
        // A third-party login type of 1 sends the user to PswResetActivity with the current
        // session details and request code 2; the session is then cleared, and onActivityResult
        // logs in again with the returned values.
        if (IMLoginManager.getInstance().getThirdLoginType() == 1) {
            Intent intent = new Intent(hostActivity, PswResetActivity.class);
            intent.putExtra("Role", IMLoginManager.getInstance().getLastLoginTime());
            intent.putExtra("UserId", IMLoginManager.getInstance().getPeerId());
            intent.putExtra("Token", IMLoginManager.getInstance().getToken());
            intent.putExtra("type", 5);
            intent.putExtra("loginType", IMLoginManager.getInstance().getLoginType());
            intent.putExtra("thirdToken", IMLoginManager.getInstance().getThirdPartyId());
            intent.putExtra("UserEntity", IMLoginManager.getInstance().getLoginInfo());
            startActivityForResult(intent, 2);
            // Runs right after starting the reset screen, so this app session is logged out while
            // the user sets a password.
            clearLoginSession();
        } else {
            startActivity(new Intent(hostActivity, MainActivity.class));
            // Any other login type goes straight to the main screen and closes the registration
            // activity.
            hostActivity.finish();
        }
    }

    private void clearLoginSession() {
        IMLoginManager.getInstance().setKickedOut(false);
        // The kicked-out flag is reset before logout, and the message socket is told it is
        // disconnected.
        IMLoginManager.getInstance().logout();
        MsgSocketManager.getInstance().onMsgServerDisconnected();
    }

    public void showLoginError(LoginEvent event) {
        // Starts from the message mapped to the event and is replaced by the login service's own
        // error text when that text is non-empty.
        String errorMsg = getString(ChatUiHelper.getLoginErrorMessageRes(event));
        IMLoginManager loginMgr = IMProxy.getInstance().getLoginService();
        if (loginMgr != null && !TextUtils.isEmpty(loginMgr.getErrorMessage())) {
            errorMsg = loginMgr.getErrorMessage();
        }
        ToastUtils.makeText(hostActivity, errorMsg, Toast.LENGTH_SHORT).show();

        // A blocked login clears the flag, opens the login screen and closes the current activity.
        if (IMLoginManager.getInstance().isLoginBlocked()) {
            IMLoginManager.getInstance().setLoginBlocked(false);
            if (getActivity() != null) {
                ChatUiHelper.goToLogin(getActivity());
                getActivity().finish();
            }
        }
    }

    public void showServerError(ConnectState event) {
        String errorMsg = getString(ChatUiHelper.getConnectErrorMessageRes(event));
        ToastUtils.makeText(hostActivity, errorMsg, Toast.LENGTH_SHORT).show();
    }

    private void openInviteCodeFragment() {
        // The keyboard is hidden before the invite-code fragment replaces this one; back
        // navigation returns here through the back stack.
        hideKeyboard(getActivity().getWindow().getDecorView());
        RegisterInviteCodeFragment fragment = new RegisterInviteCodeFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void onRegisterClick(View v) {
        // The keyboard is hidden before validation, so toasts and dialogs are not covered by it.
        inputMethodManager.hideSoftInputFromWindow(registerBtn.getWindowToken(), 0); //强制隐藏键盘
        submitIfValid();
        // The timestamp is written after submitIfValid whether or not validation passed, so the
        // 200 ms window restarts on every processed click.
        v.setTag(System.currentTimeMillis());
    }

    public void showLoading(int type) {
        if (isAdded()&&hostActivity!=null){
            // Any previous dialog is dismissed first, so only one loading dialog is showing at a
            // time.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            loadingDialog = new LoadingDialog(hostActivity);
            loadingDialog.show();
        }
    }

    /**
     * 隐藏等待中
     */
    public void hideLoading(int type) {
        if (isAdded()&&hostActivity!=null){
            // Dismisses whichever dialog showLoading created last; the type argument is not used.
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            // A missing "register_end" extra counts as true, so verification returning OK without
            // it also closes this activity.
            boolean end = data.getBooleanExtra("register_end", true);
            if (end) {
                getActivity().finish();
            }
        } else if (requestCode == 11101 && resultCode == Activity.RESULT_OK) {
            // Request code 11101 with OK is handed to the Tencent SDK, which reports to a new
            // QqLoginListener and so continues to loginWithQqToken.
            Tencent.handleResultData(data, new QqLoginListener());
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // Results from the password reset screen (request code 2) carry the login type,
            // third-party token and password hash used for the second login.
            int type = data.getIntExtra("loginType", 0);
            String thirdToken = data.getStringExtra("thirdToken");
            String pwdMd5 = data.getStringExtra("pwdMd5");
            loginByType(type, thirdToken, pwdMd5);
        }
    }

    private void loginByType(final int type, String tempCode, String pwdMd5) {
        showLoading(1);
        // A running task is cancelled before the type is checked, so even an unknown type stops
        // the previous login.
        if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
            loginTask.cancel(true);
        }
        String tag = "";
        // Types 1, 2 and 3 map to the QQ, WeChat and Weibo task tags; for example, type 2 with
        // token t runs the task with ("WX_LOGIN", null) and (t, pwdMd5).
        if (type == 1) {
            tag = "QQ_LOGIN";
        } else if (type == 2) {
            tag = "WX_LOGIN";
        } else if (type == 3) {
            tag = "WB_LOGIN";
        } else {
            // Any other type hides the dialog that was just shown and starts no task.
            hideLoading(1);
            return;
        }
        loginTask = new NoInviteCodeLoginTask(hostActivity, this);
        loginTask.prepare();
        loginTask.execute(new Pair(tag, null), new Pair(tempCode, pwdMd5));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a login still in progress so it does not report back to a destroyed fragment.
        if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
            loginTask.cancel(true);
        }
        // Removes the WeChat receiver if no result ever arrived, for example when WeChat was not
        // installed or the user backed out.
        if (wxReceiverRegistered) {
            wxReceiverRegistered = false;
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(wxLoginReceiver);
        }
    }

}
