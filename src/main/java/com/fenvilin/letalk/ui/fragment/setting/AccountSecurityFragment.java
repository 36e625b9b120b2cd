/*
 * Shows and edits the signed-in account's security settings: the login name, phone, email, the QQ,
 * WeChat and Weibo bindings, password change and account log-off. User data is read from the
 * hosting SettingActivity. After a bind or unbind succeeds, refreshContact asks UserDetailManager
 * for fresh details, and the GetUserDetail event that EventBus delivers stores the user and
 * redraws the screen through updateAccountInfo. The qqBound, wxBound and weiboBound flags decide
 * whether a tap binds or unbinds and which toast follows. A password change is gated by a per-user
 * daily failure counter in SystemConfig, and log-off posts a freeze request and then logs out.
 */
package com.fenvilin.letalk.ui.fragment.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.fenvilin.letalk.LeTalkApplication;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.http.entity.setting.AccountInfoEntity;
import com.fenvilin.letalk.http.entity.setting.Oauth;
import com.fenvilin.letalk.http.response.EmptyResponse;
import com.fenvilin.letalk.imservice.event.ResponseEvent;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.manager.MsgSocketManager;
import com.fenvilin.letalk.imservice.manager.UserDetailManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.activity.setting.SettingActivity;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.letalk.utils.ClickThrottle;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.util.AppInfo;
import com.fenvilin.libs.util.DensityUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.effect.DialogAnimation;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import okhttp3.ResponseBody;
import okhttp3.FormBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 账号与安全
 */
public class AccountSecurityFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Receives the Tencent login result, either through tencentApi.login in bindQq or through
     * Tencent.handleResultData in onActivityResult. On completion it takes the access_token and
     * submits it as bind type 1. Errors and cancels send nothing, so the screen stays unchanged.
     */
    public class QqAuthListener implements IUiListener {

        @Override public void onComplete(Object response) {
            // The cast assumes the SDK passes a JSONObject. Only a JSONException from a missing
            // access_token key is caught, and in that case no bind request is sent.
            JSONObject jsonObject = (JSONObject) response;
            try {
                String accessToken = jsonObject.getString("access_token");

                // Origin 1 is the QQ slot, both in updateAccountInfo and in postOauthRequest.
                bindOauth(1, accessToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override public void onError(UiError uiError) {
        }

        @Override public void onCancel() {
        }
    }

    /**
     * Receives the Weibo SSO result and submits the token as bind type 3. Cancel and failure send
     * nothing.
     */
    class WeiboAuthListener implements WbAuthListener {

        @Override public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
            bindOauth(3, oauth2AccessToken.getToken());
        }

        @Override public void cancel() {
        }

        @Override public void onFailure(WbConnectErrorMessage message) {
        }
    }

    /**
     * Inflated in onCreateView; initViews finds every child view through it.
     */
    private View rootView = null;

    /**
     * Set only when the host context is a SettingActivity. User details, the stored userDetail and
     * the Weibo ssoHandler are all read from or written to it, so this fragment needs that host.
     */
    private SettingActivity settingActivity;

    /**
     * Fetched from IMProxy in updateAccountInfo. The password flow reads the user id and the local
     * password through it.
     */
    private IMService imService = null;

    private TextView leNumberText, phoneText, emailText;

    private LinearLayout contentLayout, phoneLayout, emailLayout, passwordLayout, logOffLayout;

    private FrameLayout progressLayout;

    /**
     * Built once in initViews and reconfigured with the builder calls each time they are shown.
     */
    private DialogBuilder passwordDialog, unbindDialog, logOffDialog;

    /**
     * Saved accounts read from LoginPrefs under the "account_info" key. The checkbox listener
     * reads it again before each change.
     */
    private List<AccountInfoEntity> accountInfoList = new ArrayList<AccountInfoEntity>();

    /**
     * Shows the rememberPassword flag of the saved account whose name matches the current login
     * name.
     */
    private CheckBox forgetPwdCheckBox;

    private TextView qqNameText, wxNameText, weiboNameText, qqBindText, wxBindText, weiboBindText;

    /**
     * The three bound flags are reset and refilled from user.oauth by updateAccountInfo and
     * flipped after a successful request. receiverRegistered prevents a second registration of the
     * WeChat receiver and tells onDestroy whether to unregister it.
     */
    private boolean qqBound, wxBound, weiboBound, receiverRegistered;

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves settingActivity null.
        if (context instanceof SettingActivity) {
            this.settingActivity = (SettingActivity) context;
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_account_security, container, false);
        return rootView;
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because updateAccountInfo writes into the views that initViews
        // looks up.
        initViews();
        updateAccountInfo();
    }

    private void initViews() {
        setTitle(getString(R.string.setting_account_security));
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
        leNumberText = (TextView) rootView.findViewById(R.id.tv_le_number);

        phoneLayout = (LinearLayout) rootView.findViewById(R.id.ll_phone);
        emailLayout = (LinearLayout) rootView.findViewById(R.id.ll_email);
        passwordLayout = (LinearLayout) rootView.findViewById(R.id.ll_password);
        logOffLayout = (LinearLayout) rootView.findViewById(R.id.ll_log_off);

        progressLayout = (FrameLayout) rootView.findViewById(R.id.fl_progress);
        // The progress overlay stays hidden until a network request starts and is hidden again in
        // each callback.
        progressLayout.setVisibility(View.GONE);

        qqNameText = (TextView) rootView.findViewById(R.id.tv_qq_name);
        qqBindText = (TextView) rootView.findViewById(R.id.tv_qq_bind);
        wxNameText = (TextView) rootView.findViewById(R.id.tv_wx_name);
        wxBindText = (TextView) rootView.findViewById(R.id.tv_wx_bind);
        weiboNameText = (TextView) rootView.findViewById(R.id.tv_wb_name);
        weiboBindText = (TextView) rootView.findViewById(R.id.tv_wb_bind);

        phoneLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        logOffLayout.setOnClickListener(this);
        qqBindText.setOnClickListener(this);
        wxBindText.setOnClickListener(this);
        weiboBindText.setOnClickListener(this);

        phoneText = (TextView) rootView.findViewById(R.id.tv_phone);
        emailText = (TextView) rootView.findViewById(R.id.tv_email);

        passwordDialog = new DialogBuilder(getActivity(), R.style.LeTalk_Dialog);
        unbindDialog = new DialogBuilder(getActivity(), R.style.LeTalk_Dialog);
        logOffDialog = new DialogBuilder(getActivity(), R.style.LeTalk_Dialog);

        forgetPwdCheckBox = (CheckBox) rootView.findViewById(R.id.cb_forget_pwd);

        // LoginPrefs is initialised with the application context if needed, before the first read.
        if (!LoginPrefs.getInstance().isInitialized()) {
            LoginPrefs.getInstance().init(LeTalkApplication.getInstance());
        }
        accountInfoList = LoginPrefs.getInstance().getAccountInfoList("account_info");
        // The checked state is set here, before the listener is attached at the end of this
        // method, so setting it does not trigger a save. With no saved accounts the box defaults
        // to checked.
        if (accountInfoList == null || accountInfoList.isEmpty()) {
            forgetPwdCheckBox.setChecked(true);
        } else {
            // Null entries and null names are skipped. If several entries share the current login
            // name, the last one decides the checkbox.
            for (AccountInfoEntity info : accountInfoList) {
                String currentLoginName = LoginPrefs.getInstance().getLoginInfo().getLoginName();
                if (info != null && currentLoginName != null && info.name != null && info.name.equals(currentLoginName)) {
                    forgetPwdCheckBox.setChecked(info.rememberPassword);
                }
            }
        }

        // A one-element array lets the anonymous listener below assign the matched account,
        // because a local captured by an inner class must be final.
        final AccountInfoEntity[] temp = new AccountInfoEntity[1];
        forgetPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only login type 0 updates the saved accounts. For other login types a toggle
                // changes only the box itself.
                int loginType = LoginPrefs.getInstance().getLoginType();
                if (loginType == 0) {
                    accountInfoList =
                            LoginPrefs.getInstance().getAccountInfoList("account_info");
                    // A missing list becomes an empty one so that the loop and the save below
                    // still run.
                    if (accountInfoList == null) {
                        accountInfoList = new ArrayList<AccountInfoEntity>();
                    }
                    for (AccountInfoEntity accountInfo : accountInfoList) {
                        if (accountInfo.name.equals(LoginPrefs.getInstance()
                                .getLoginInfo()
                                .getLoginName())) {
                            accountInfo.rememberPassword = isChecked;
                            temp[0] = accountInfo;
                        }
                    }
                    LoginPrefs.LoginInfo loginInfo =
                            LoginPrefs.getInstance().getLoginInfo();
                    //保存之前保存的用户信息
                    if (temp[0] != null && temp[0].rememberPassword) {
                        // With remember on, the login is saved again using the stored password of
                        // the matched entry together with the current name, id, token, app version
                        // and user info.
                        LoginPrefs.getInstance()
                                .saveLogin(loginInfo.getLoginName(),
                                        temp[0].password, loginInfo.getLoginId(),
                                        loginInfo.getToken(), loginInfo.getAppVersion(),
                                        loginInfo.getUserInfo());
                    }
                    // The whole list is written back with the updated rememberPassword flag,
                    // whether the box was checked or unchecked.
                    LoginPrefs.getInstance().saveAccountInfoList(accountInfoList);
                }
            }
        });
    }

    /**
     * Fills the screen from the activity's UserDetail, registers for EventBus and rebuilds the
     * three binding rows. It runs once at view creation and again after each successful
     * GetUserDetail event for the current user.
     */
    private void updateAccountInfo() {
        imService = IMProxy.getInstance().getIMService();
        // Without an IM service the screen cannot work, so it pops itself off the back stack if it
        // is still attached and stops.
        if (imService == null) {
            if (isAdded()) {
                getFragmentManager().popBackStack();
            }
            return;
        }
        UserDetail user = settingActivity.getUserDetail();

        contentLayout.setVisibility(View.VISIBLE);
        leNumberText.setText(user.loginName);
        // An empty phone shows the "not bound" string in place of a number.
        phoneText.setText(TextUtils.isEmpty(user.phone) ? getString(R.string.password_no_bind) : user.phone);
        // Email precedence: if both addresses are empty, the "not bound" text is shown. If
        // unauthEmail is set, it is shown with the waiting-validation text in parentheses, even
        // when a verified email also exists. Otherwise the verified email is shown.
        String email = (TextUtils.isEmpty(settingActivity.getUserDetail().email) && TextUtils.isEmpty(settingActivity.getUserDetail().unauthEmail)) ?
                getString(R.string.password_no_bind)
                : (!TextUtils.isEmpty(settingActivity.getUserDetail().unauthEmail)) ?
                        settingActivity.getUserDetail().unauthEmail + "(" + getString(R.string.validation_waiting) + ")": settingActivity.getUserDetail().email;
        emailText.setText(email);

        // The method runs repeatedly and EventBus rejects a second registration of the same
        // subscriber, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // All rows are reset to unbound first, so a binding that no longer appears in user.oauth
        // disappears from the screen on refresh.
        qqNameText.setText("");
        qqBindText.setText(getActivity().getString(R.string.bind));
        wxNameText.setText("");
        wxBindText.setText(getActivity().getString(R.string.bind));
        weiboNameText.setText("");
        weiboBindText.setText(getActivity().getString(R.string.bind));
        qqBound = false;
        wxBound = false;
        weiboBound = false;
        List<Oauth> list = user.oauth;
        // With no oauth entries all three rows stay in the unbound state set above.
        if (list == null || list.isEmpty()) {
            return;
        }
        for (Oauth oauth : list) {
            // origin 1, 2 and 3 match the types passed by the QQ, WeChat and Weibo bind paths.
            // Other origins are ignored, and a repeated origin shows the last nick.
            switch (oauth.origin) {
                case 1:
                    qqNameText.setText("ID: " + oauth.nick);
                    qqBindText.setText(getActivity().getString(R.string.unbind));
                    qqBound = true;
                    break;
                case 2:
                    wxNameText.setText("ID: " + oauth.nick);
                    wxBindText.setText(getActivity().getString(R.string.unbind));
                    wxBound = true;
                    break;
                case 3:
                    weiboNameText.setText("ID: " + oauth.nick);
                    weiboBindText.setText(getActivity().getString(R.string.unbind));
                    weiboBound = true;
                    break;
                default:
                    break;
            }
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The WeChat receiver is removed only if bindWeChat registered it. The EventBus subscription
     * from updateAccountInfo is also removed.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(getActivity())
                    .unregisterReceiver(loginNotifyReceiver);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Compares an oauth type with the type the user logged in with. Login type 0 never matches.
     * For example, if the user logged in with type 2 and unbinds 2, this returns true, so the
     * unbind dialog warns and a successful unbind logs out.
     */
    private boolean isCurrentLoginType(int loginType) {
        int type = IMLoginManager.getInstance().getLoginType();
        if (type == 0) {
            return false;
        }
        return loginType == type;
    }

    private void bindQq() {
        // A new Tencent instance is created on each tap. Its result arrives in QqAuthListener, or
        // through onActivityResult for request code 11101.
        Tencent tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
        tencentApi.login(this, "all", new QqAuthListener());
    }

    private void bindWeChat() {
        // The receiver is registered on the first WeChat attempt and stays registered until
        // onDestroy, so later attempts reuse it.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fenvilin.letalk.wx_login_notify");
            LocalBroadcastManager
                    .getInstance(getActivity())
                    .registerReceiver(loginNotifyReceiver, filter);
            receiverRegistered = true;
        }
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
        // When WeChat is not installed, only a toast is shown and no auth request is sent.
        if (!iwxapi.isWXAppInstalled() && getActivity() != null) {
            ToastUtils.makeText(getActivity(), getActivity().getText(R.string.login_not_install_wx_prompt),
                    Toast.LENGTH_SHORT).show();
        } else {
            // The app is registered with the WeChat API before the request is sent.
            iwxapi.registerApp("YOUR_WECHAT_APP_ID");
            // send oauth request
            SendAuth.Req req = new SendAuth.Req();
            // Requests the user-info scope. The state string is sent along with the request.
            req.scope = "snsapi_userinfo";
            req.state = "letalk";
            iwxapi.sendReq(req);
        }
    }

    /**
     * Takes the "DATA" extra from the WeChat broadcast and submits it as bind type 2. A detached
     * fragment or a missing extra makes it do nothing.
     */
    private void handleWxLogin(Intent intent) {
        if (isAdded()) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey("DATA")) {
                String data = bundle.getString("DATA");
                bindOauth(2, data);
            }
        }
    }

    /**
     * Local broadcast receiver for the WeChat result. The action is checked again before the
     * intent is handled.
     */
    private BroadcastReceiver loginNotifyReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if ("com.fenvilin.letalk.wx_login_notify".equals(intent.getAction())) {
                handleWxLogin(intent);
            }
        }
    };

    private void bindWeibo() {
        // The SsoHandler is stored on the activity so that onActivityResult can pass the Weibo
        // auth result to authorizeCallBack.
        settingActivity.ssoHandler = new SsoHandler(getActivity());
        settingActivity.ssoHandler.authorize(new WeiboAuthListener());
    }

    /**
     * Builds the shared query parameters (ticket, service and method names, platform and app
     * version code) and a data map holding the third-party token and the origin type, then hands
     * both to postOauthRequest. It does nothing when the fragment is detached.
     */
    private void bindOauth(int type, String token) {
        if (isAdded()) {
            progressLayout.setVisibility(View.VISIBLE);
            Map<String, Object> params = new HashMap<>();
            params.put("ticket", IMLoginManager.getInstance().getToken());
            params.put("_s", "user");
            params.put("_m", "bindOauth");
            params.put("type", "w");
            params.put("device", "android");
            params.put("vercode", AppInfo.getVersionCode(getActivity()));

            Map<String, Object> data = new HashMap<>();
            data.put("token", token);
            data.put("type", type);

            postOauthRequest(type, params, data);
        }
    }

    /**
     * Same request shape as bindOauth, but the data carries the current peer id in place of a
     * token. postOauthRequest picks the bind or unbind message from the bound flags, not from the
     * method name.
     */
    private void unbindOauth(int type) {
        if (isAdded()) {
            progressLayout.setVisibility(View.VISIBLE);
            Map<String, Object> params = new HashMap<>();
            params.put("ticket", IMLoginManager.getInstance().getToken());
            params.put("_s", "user");
            params.put("_m", "unBindOauth");
            params.put("type", "w");
            params.put("device", "android");
            params.put("vercode", AppInfo.getVersionCode(getActivity()));

            Map<String, Object> data = new HashMap<>();
            data.put("userId", IMLoginManager.getInstance().getPeerId());
            data.put("type", type);

            postOauthRequest(type, params, data);
        }
    }

    /**
     * Posts a freeze request with an empty data field. On an HTTP success the user is logged out
     * and the activity finishes. On a non-success status or a failure only the progress overlay is
     * hidden and no message is shown. Unlike the other requests, vercode comes from
     * IMLoginManager.getVersion2.
     */
    private void freezeAccount() {
        if (isAdded()) {
            progressLayout.setVisibility(View.VISIBLE);
            Map<String, Object> params = new HashMap<>();
            params.put("ticket", IMLoginManager.getInstance().getToken());
            params.put("type", "w");
            params.put("_s", "tutor");
            params.put("_m", "freezeUser");
            params.put("device", "android");
            params.put("vercode", IMLoginManager.getInstance().getVersion2());

            FormBody.Builder builder = new FormBody.Builder();
            builder.add("data", "");
            FormBody formBody = builder.build();
            HttpManager2.getInstance()
                    .apiRetrofit
                    .create(HttpApi.class)
                    .postBody("https://api.example/api/w/freezeUser.htm", params, formBody)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // The UI is touched only when the fragment is attached and the
                            // activity is not finishing. Activity.isDestroyed exists only from API
                            // 17, so older versions skip that part of the check.
                            if (isAdded() && getActivity() != null && !getActivity().isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed())) {
                                progressLayout.setVisibility(View.GONE);
                                // Only the HTTP status is checked here; the response body is not
                                // parsed.
                                if (response.isSuccessful()) {
                                    logoutAndExit();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            if (isAdded() && getActivity() != null && !getActivity().isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed())) {
                                progressLayout.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    /**
     * Shared by bind and unbind. It posts the JSON data to the configured WEB_URL and reads
     * EmptyResponse.isSuccess from the body. For example, with qqBound true and type 1, a success
     * sets qqBound false, shows the unbind toast, then logs out if the user logged in with QQ, and
     * otherwise refreshes the user detail.
     */
    private void postOauthRequest(final int type, final Map<String, Object> params, final Map<String, Object> data) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("data", JsonParser.toJson(data));

        FormBody formBody = builder.build();
        HttpManager2.getInstance()
                .apiRetrofit
                .create(HttpApi.class)
                .postBody(SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.WEB_URL), params, formBody)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The overlay is hidden before the isAdded check, so it is cleared even
                        // when no toast can be shown.
                        progressLayout.setVisibility(View.GONE);
                        if (!isAdded()) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            try {
                                // The body is decoded with the platform default charset before
                                // being parsed.
                                EmptyResponse emptyResponse = JsonParser.parseResult(new String(response.body().bytes(), Charset.defaultCharset()),
                                        EmptyResponse.class);
                                if (emptyResponse.isSuccess) {
                                    // The flag is flipped here right away. When the refreshed user
                                    // detail arrives, updateAccountInfo sets the flags again from
                                    // the server's oauth list.
                                    switch (type) {
                                        case 1:
                                            if (qqBound) {
                                                qqBound = false;
                                                ToastUtils.makeText(getActivity(), getActivity().getString(R.string.unbind_QQ_success),
                                                        Toast.LENGTH_SHORT).show();
                                                if (isCurrentLoginType(type)) {
                                                    logoutAndExit();
                                                } else {
                                                    refreshContact();
                                                }
                                            } else {
                                                // Binding never logs out; it only refreshes the user
                                                // detail so the row shows the new nick.
                                                qqBound = true;
                                                ToastUtils.makeText(getActivity(), getActivity().getString(R.string.bind_QQ_success),
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                                refreshContact();
                                            }
                                            break;
                                        case 2:
                                            if (wxBound) {
                                                wxBound = false;
                                                ToastUtils.makeText(getActivity(), getActivity().getString(R.string.unbind_weChat_success),
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                                if (isCurrentLoginType(type)) {
                                                    logoutAndExit();
                                                } else {
                                                    refreshContact();
                                                }
                                            } else {
                                                wxBound = true;
                                                ToastUtils.makeText(getActivity(), getActivity().getString(R.string.bind_weChat_success),
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                                refreshContact();
                                            }
                                            break;
                                        case 3:
                                            if (weiboBound) {
                                                weiboBound = false;
                                                ToastUtils.makeText(getActivity(), getActivity().getString(R.string.unbind_microBlog_success),
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                                if (isCurrentLoginType(type)) {
                                                    logoutAndExit();
                                                } else {
                                                    refreshContact();
                                                }
                                            } else {
                                                weiboBound = true;
                                                ToastUtils.makeText(getActivity(), getActivity().getString(R.string.bind_microBlog_success),
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                                refreshContact();
                                            }
                                            break;
                                    }

                                } else {
                                    // The server's message is shown when present; otherwise the
                                    // network-timeout text is shown.
                                    String message = emptyResponse.message;
                                    if (TextUtils.isEmpty(message)) {
                                        message = getActivity().getString(R.string.network_timeout);
                                    }
                                    ToastUtils.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                ToastUtils.makeText(getActivity(), getString(R.string.network_timeout),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            ToastUtils.makeText(getActivity(), getString(R.string.network_timeout),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progressLayout.setVisibility(View.GONE);
                        if (!isAdded()) {
                            return;
                        }
                        // The flags are not changed on failure, so they still tell which action
                        // was attempted and pick the matching bind or unbind failure text.
                        switch (type) {
                            case 1:
                                if (qqBound) {
                                    ToastUtils.makeText(getActivity(), getString(R.string.unbind_QQ_fail), Toast.LENGTH_SHORT).show();
                                } else {
                                    ToastUtils.makeText(getActivity(), getString(R.string.bind_QQ_fail), Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 2:
                                if (wxBound) {
                                    ToastUtils.makeText(getActivity(), getString(R.string.unbind_weChat_fail), Toast.LENGTH_SHORT).show();
                                } else {
                                    ToastUtils.makeText(getActivity(), getString(R.string.bind_weChat_fail), Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 3:
                                if (weiboBound) {
                                    ToastUtils.makeText(getActivity(), getString(R.string.unbind_microBlog_fail), Toast.LENGTH_SHORT).show();
                                } else {
                                    ToastUtils.makeText(getActivity(), getString(R.string.bind_microBlog_fail), Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * Starts a GetUserDetail request for the current peer. The answer comes back through
     * onEventMainThread, which redraws the screen.
     */
    private void refreshContact() {
        UserDetailManager.getInstance().requestUserDetail(IMLoginManager.getInstance().getPeerId());
    }

    /**
     * The kicked-out flag is cleared before logout, then the message socket manager is told the
     * server is disconnected, and finally the hosting activity is closed.
     */
    private void logoutAndExit() {
        IMLoginManager.getInstance().setKickedOut(false);
        IMLoginManager.getInstance().logout();
        MsgSocketManager.getInstance().onMsgServerDisconnected();
        getActivity().finish();
    }

    /**
     * EventBus delivers this on the main thread. Only GetUserDetail is handled. Failure and
     * timeout events are removed from the sticky store; a success for another user is left there
     * untouched.
     */
    public void onEventMainThread(ResponseEvent event) {
        switch (event.request) {
            case GetUserDetail:
                switch (event.status) {
                    case RSP_FAILURE:
                        EventBus.getDefault().removeStickyEvent(event);
                        break;
                    case TIMEOUT:
                        EventBus.getDefault().removeStickyEvent(event);
                        break;
                    case RSP_SUCCESS:
                        UserDetail user = (UserDetail) event.data;
                        // Only a response for the logged-in peer is applied. It is stored on the
                        // activity and in LoginPrefs, the screen is redrawn, and the sticky event
                        // is then removed so that a later registration does not receive it again.
                        if (user != null && IMLoginManager.getInstance().getPeerId() == user.userId) {
                            settingActivity.userDetail = user;
                            LoginPrefs.getInstance().saveUserDetail(user);
                            updateAccountInfo();
                            EventBus.getDefault().removeStickyEvent(event);
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // ClickThrottle drops taps that come too quickly after the previous one, so one tap cannot
        // open two screens or send two requests.
        if (!ClickThrottle.isRapidClick()) {
            switch (view.getId()) {
                case R.id.ll_phone:
                    if (isAdded()) {
                        // Sets the slide animations for entering, exiting and popping back.
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(
                                R.anim.fragment_slide_left_enter,
                                R.anim.fragment_slide_left_exit,
                                R.anim.fragment_slide_right_enter,
                                R.anim.fragment_slide_right_exit);
                        Fragment fragment;
                        // With no phone the bind screen opens in mode 1; otherwise the
                        // change-phone screen opens.
                        if (TextUtils.isEmpty(settingActivity.getUserDetail().phone)) {
                            fragment = new PhoneBindOrForgetPwFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("LEFT_TITLE", getResources().getString(R.string.setting_account_security));
                            bundle.putInt("BIND_OR_FORGET_PW", 1);
                            fragment.setArguments(bundle);
                        } else {
                            fragment = new ChangePhoneFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("LEFT_TITLE", getResources().getString(R.string.setting_account_security));
                            fragment.setArguments(bundle);
                        }
                        transaction.replace(R.id.fragment_container, fragment);
                        transaction.addToBackStack(null);
                        transaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                                R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
                        transaction.commit();
                    }
                    break;
                case R.id.ll_email:
                    if (isAdded()) {
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim
                                        .fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
                        Fragment fragment;
                        UserDetail user = settingActivity.getUserDetail();
                        // 没有邮箱的绑定页面
                        if (TextUtils.isEmpty(user.email) && TextUtils.isEmpty(user.unauthEmail)) {
                            fragment = new EmailBindFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("LEFT_TITLE", getResources().getString(R.string.setting_account_security));
                            bundle.putInt("EMAIL_TYPE", 1);
                            fragment.setArguments(bundle);
                        // 待验证的解绑邮箱页面
                        } else if (!TextUtils.isEmpty(user.unauthEmail)) {
                            fragment = new EmailBindFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("LEFT_TITLE", getResources().getString(R.string.setting_account_security));
                            bundle.putInt("EMAIL_TYPE", 2);
                            bundle.putString("EMAIL", user.unauthEmail);
                            fragment.setArguments(bundle);
                        // 已通过验证的解绑邮箱页面
                        } else if (!TextUtils.isEmpty(user.email)){
                            fragment = new EmailBindFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("LEFT_TITLE", getResources().getString(R.string.setting_account_security));
                            bundle.putInt("EMAIL_TYPE", 4);
                            bundle.putString("EMAIL", user.email);
                            fragment.setArguments(bundle);
                        } else {
                            return;
                        }
                        transaction.replace(R.id.fragment_container, fragment);
                        transaction.addToBackStack(null);
                        transaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                                R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
                        transaction.commit();
                    }
                    break;
                case R.id.tv_qq_bind:
                    // The bound flags decide the action: a bound account opens the unbind
                    // confirmation, and an unbound one starts that platform's auth flow.
                    if (qqBound) {
                        showUnbindDialog(1);
                    } else {
                        bindQq();
                    }
                    break;
                case R.id.tv_wx_bind:
                    if (wxBound) {
                        showUnbindDialog(2);
                    } else {
                        bindWeChat();
                    }
                    break;
                case R.id.tv_wb_bind:
                    if (weiboBound) {
                        showUnbindDialog(3);
                    } else {
                        bindWeibo();
                    }
                    break;
                case R.id.ll_password:
                    if (isAdded()) {
                        // The per-user keys "<userId>_PW_TIME" and "<userId>_PW_NUM" hold the time
                        // of the last failure or reset and the failure count.
                        long currentTime = SystemConfig.getInstance().getRawLong(imService.getUserInfoManager().getUserId() + "_PW_TIME");
                        final Calendar c = SystemConfig.getInstance().getCalendar();
                        // A stored time of 0 means none is stored. The calendar then keeps the
                        // current time, so the day check below matches and the stored count is
                        // read.
                        if (currentTime != 0) {
                            c.setTimeInMillis(currentTime);
                        }
                        final Calendar currentDate = SystemConfig.getInstance().getCalendar();
                        int num = 0;
                        // Only DAY_OF_YEAR is compared. A count stored on the same day of the year
                        // counts; any other day starts from 0.
                        if (c.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR)) {
                            num = SystemConfig.getInstance().getRawInt(imService.getUserInfoManager().getUserId() + "_PW_NUM");
                        }
                        // Three or more failures on the same day block the dialog and show only a
                        // reminder.
                        if (num >= 3) {
                            ToastUtils.makeText(getActivity(), getString(R.string.modify_password_fail_remind), Toast.LENGTH_SHORT).show();
                        } else {
                            passwordDialog.withTitle((CharSequence) getString(R.string.verification_password))
                                    .withTitleColor(R.color.color_ff333333)
                                    .withDividerColor("#11000000")
                                    .withMessage(getString(R.string.modify_password_remind_enter_initial_password))
                                    .withMessageColor(R.color.color_ff5a5a5a)
                                    .withDialogColor("#FFFFFF")
                                    .withCancelableOnTouchOutside(false)
                                    .withDuration(100)
                                    .withEffect(DialogAnimation.Fadein)
                                    .withButton1Text((CharSequence) getString(R.string.tt_cancel))
                                    .withButton2Text((CharSequence) getString(R.string.tt_ok))
                                    .withCustomView(R.layout.view_clear_edit_text, getActivity(), DensityUtils.dp2px(getActivity(), 40.0F));

                            // The edit text is looked up after withCustomView has set the custom
                            // view.
                            final ClearEditText contentEdit = (ClearEditText) passwordDialog.getCustomView().findViewById(R.id.cet_content);
                            passwordDialog.setButton1Click(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    passwordDialog.dismiss();
                                    hideKeyboard(contentEdit);
                                }
                            }).setButton2Click(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The limit is checked again on confirm, using the calendars
                                    // captured when the dialog opened, because failures may have
                                    // been added since then.
                                    int num = 0;
                                    if (c.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR)) {
                                        num = SystemConfig.getInstance().getRawInt(imService.getUserInfoManager().getUserId() + "_PW_NUM");
                                    }
                                    if (num >= 3) {
                                        ToastUtils.makeText(getActivity(), getString(R.string.modify_password_fail_remind), Toast.LENGTH_SHORT).show();
                                    } else {
                                        ClearEditText contentEdit = (ClearEditText) passwordDialog.getCustomView().findViewById(R.id.cet_content);
                                        String content = contentEdit.getText().toString();
                                        // Empty input only shows a toast and does not count as a
                                        // failure.
                                        if (TextUtils.isEmpty(content)) {
                                            ToastUtils.makeText(getActivity(), getString(R.string.please_input_enter_password), Toast.LENGTH_SHORT)
                                                    .show();
                                        } else if (!StringUtils.isValidPassword(content)) {
                                            // Input that fails the format check counts as a
                                            // failure. The time is set to now and the count
                                            // becomes the same-day count plus one. For example, a
                                            // count of 2 stored on another day gives 1, while 2
                                            // stored today gives 3.
                                            ToastUtils.makeText(getActivity(), getString(R.string.password_not_correct_remind), Toast.LENGTH_LONG).show();
                                            long currentTime = SystemConfig.getInstance().getRawLong(imService.getUserInfoManager().getUserId() + "_PW_TIME");
                                            final Calendar c = SystemConfig.getInstance().getCalendar();
                                            if (currentTime != 0) {
                                                c.setTimeInMillis(currentTime);
                                            }
                                            final Calendar currentDate = SystemConfig.getInstance().getCalendar();
                                            int failCount = 0;
                                            if (c.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR)) {
                                                failCount = SystemConfig.getInstance().getRawInt(imService.getUserInfoManager().getUserId() + "_PW_NUM");
                                            }
                                            SystemConfig.getInstance()
                                                    .setRawLong(imService.getUserInfoManager().getUserId() + "_PW_TIME",
                                                            SystemConfig.getInstance().getCalendar().getTimeInMillis());
                                            SystemConfig.getInstance()
                                                    .setRawInt(imService.getUserInfoManager().getUserId() + "_PW_NUM", failCount + 1);
                                        } else if (isAdded()) {
                                            passwordDialog.dismiss();
                                            // Login type 0 compares the input with the locally
                                            // held password. Other login types check it on the
                                            // server through requestVerifyKey.
                                            int loginType = LoginPrefs.getInstance().getLoginType();
                                            if (loginType == 0) {
                                                String password = imService.getUserInfoManager().getPassword();
                                                //密码一直
                                                if (content.equals(password)) {
                                                    //清空错误次数
                                                    SystemConfig.getInstance()
                                                            .setRawLong(imService.getUserInfoManager().getUserId() + "_PW_TIME",
                                                                    SystemConfig.getInstance().getCalendar().getTimeInMillis());
                                                    // A correct password resets the count to 0 and opens
                                                    // ModifyPasswordFragment, passing the entered
                                                    // password as DATA.
                                                    SystemConfig.getInstance()
                                                            .setRawInt(imService.getUserInfoManager().getUserId() + "_PW_NUM", 0);
                                                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction()
                                                            .setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R
                                                                    .anim
                                                                    .fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
                                                    Fragment fragment = new ModifyPasswordFragment();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("LEFT_TITLE", getResources().getString(R.string.setting_account_security));
                                                    bundle.putString("DATA", content);
                                                    fragment.setArguments(bundle);
                                                    transaction.replace(R.id.fragment_container, fragment);
                                                    transaction.addToBackStack(null);
                                                    transaction
                                                            .setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                                                                    R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
                                                    transaction.commit();
                                                    //密码不一致，提示错误并累加
                                                } else {
                                                    // A wrong password is counted with the same same-day
                                                    // rule as a bad format.
                                                    ToastUtils.makeText(getActivity(), getString(R.string.password_not_correct_remind), Toast.LENGTH_SHORT).show();
                                                    long currentTime = SystemConfig.getInstance().getRawLong(imService.getUserInfoManager().getUserId() + "_PW_TIME");
                                                    final Calendar c = SystemConfig.getInstance().getCalendar();
                                                    if (currentTime != 0) {
                                                        c.setTimeInMillis(currentTime);
                                                    }
                                                    final Calendar currentDate = SystemConfig.getInstance().getCalendar();
                                                    int failCount = 0;
                                                    if (c.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR)) {
                                                        failCount = SystemConfig.getInstance().getRawInt(imService.getUserInfoManager().getUserId() + "_PW_NUM");
                                                    }
                                                    SystemConfig.getInstance()
                                                            .setRawLong(imService.getUserInfoManager().getUserId() + "_PW_TIME",
                                                                    SystemConfig.getInstance().getCalendar().getTimeInMillis());
                                                    SystemConfig.getInstance()
                                                            .setRawInt(imService.getUserInfoManager().getUserId() + "_PW_NUM", failCount + 1);
                                                }
                                            } else {
                                                //通过服务端校验密码
                                                requestVerifyKey(content);
                                            }
                                        }
                                    }
                                }
                            });
                            // Confirm stays disabled until the text listener sees at least 8
                            // characters, counted both before and after trimming.
                            passwordDialog.setButton2Enabled(false);
                            contentEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            contentEdit.setOnTextChanged(new ClearEditText.OnTextChangeListener() {
                                @Override
                                public void onTextChanged(View v) {
                                    // For example, two spaces followed by seven letters is 9
                                    // characters, but trims to 7, so confirm stays disabled.
                                    if (!TextUtils.isEmpty(contentEdit.getText()) &&
                                            contentEdit.getText().length() >= 8 && contentEdit.getText().toString().trim().length() >= 8) {
                                        passwordDialog.setButton2Enabled(true);
                                    } else {
                                        passwordDialog.setButton2Enabled(false);
                                    }
                                }
                            });
                            passwordDialog.show();
                        }
                    }
                    break;
                case R.id.ll_log_off:
                    showLogOffDialog();
                    break;
            }
        }
    }

    /**
     * Second step of the server check: sends the key from requestVerifyKey together with the
     * password. Success opens the modify screen; a rejected password shows a retry toast, and a
     * network failure shows the timeout text. A non-success HTTP status only hides the overlay.
     * The failure counter is not changed on this path.
     */
    private void validatePassword(String key, final String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("ticket", IMLoginManager.getInstance().getToken());
        params.put("_s", "tutor");
        params.put("_m", "user_security_validate_password");
        params.put("type", "w");
        params.put("device", "android");
        params.put("vercode", AppInfo.getVersionCode(getActivity()));

        Map<String, Object> data = new HashMap<>();
        data.put("key", key);
        data.put("password", password);

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("data", JsonParser.toJson(data));

        FormBody formBody = builder.build();
        HttpManager2.getInstance()
                .apiRetrofit
                .create(HttpApi.class)
                .postBody(SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.WEB_URL), params, formBody)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        progressLayout.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            try {
                                ApiResponse apiResponse = JsonParser.parseResponse(response.body().string());
                                if (apiResponse != null && apiResponse.success) {
                                    openModifyPassword(password);
                                } else {
                                    ToastUtils.makeText(getActivity(), getString(R.string.password_not_correct_please_enter_again), Toast.LENGTH_SHORT).show();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progressLayout.setVisibility(View.GONE);
                        ToastUtils.makeText(getActivity(), getString(R.string.network_timeout), Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    /**
     * Resets the day's failure count and time, then pushes ModifyPasswordFragment with the
     * verified password, as the local check path does.
     */
    private void openModifyPassword(String content) {
        SystemConfig.getInstance()
                .setRawLong(imService.getUserInfoManager().getUserId() + "_PW_TIME", SystemConfig.getInstance()
                        .getCalendar()
                        .getTimeInMillis());
        SystemConfig.getInstance().setRawInt(imService.getUserInfoManager().getUserId() + "_PW_NUM", 0);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(
                R.anim.fragment_slide_left_enter,
                R.anim.fragment_slide_left_exit,
                R.anim.fragment_slide_right_enter,
                R.anim.fragment_slide_right_exit);
        Fragment fragment = new ModifyPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("LEFT_TITLE", getResources().getString(R.string.setting_account_security));
        bundle.putString("DATA", content);
        fragment.setArguments(bundle);
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.setCustomAnimations(
                R.anim.fragment_slide_left_enter,
                R.anim.fragment_slide_left_exit,
                R.anim.fragment_slide_right_enter,
                R.anim.fragment_slide_right_exit);
        transaction.commit();
    }

    /**
     * First step of the server check: shows the overlay and requests a verification key. On
     * success it passes the key to validatePassword with the overlay still showing; any other
     * outcome hides the overlay and shows the timeout text.
     */
    private void requestVerifyKey(final String password) {
        progressLayout.setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<>();
        params.put("ticket", IMLoginManager.getInstance().getToken());
        params.put("_s", "tutor");
        params.put("_m", "user_security_verify_getKey");
        params.put("type", "w");
        params.put("device", "android");
        params.put("vercode", AppInfo.getVersionCode(getActivity()));

        Map<String, Object> data = new HashMap<>();
        data.put("ticket", IMLoginManager.getInstance().getToken());

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("data", JsonParser.toJson(data));

        FormBody formBody = builder.build();
        HttpManager2.getInstance()
                .apiRetrofit
                .create(HttpApi.class)
                .postBody(SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.WEB_URL), params, formBody)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            try {
                                ApiResponse apiResponse = JsonParser.parseResponse(response.body().string());
                                if (apiResponse != null && apiResponse.success) {
                                    // The key is read as a string from the response's datas
                                    // object.
                                    final String key = apiResponse.datas.get("key").getAsString();
                                    validatePassword(key, password);
                                    // Returning here leaves the overlay visible, because
                                    // validatePassword hides it when its own request finishes.
                                    return;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        progressLayout.setVisibility(View.GONE);
                        if (isAdded()) {
                            ToastUtils.makeText(getActivity(), getString(R.string.network_timeout), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progressLayout.setVisibility(View.GONE);
                        ToastUtils.makeText(getActivity(), getString(R.string.network_timeout), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Uses the stronger warning text when the account being unbound is the one the user logged in
     * with, because a successful unbind then logs out. Confirm sends the unbind request and closes
     * the dialog.
     */
    private void showUnbindDialog(final int type) {
        String defaultTip = getString(R.string.unbind_the_current_account_of_reality);
        String tip;
        if (isCurrentLoginType(type)) {
            tip = getString(R.string.unbind_account_remind);
        } else {
            tip = defaultTip;
        }
        unbindDialog.withTitle((CharSequence) null)
                .withDividerColor("#00000000")
                .withMessage(tip)
                .withMessageColor(R.color.color_ff5a5a5a)
                .withDialogColor("#FFFFFF")
                .withCancelableOnTouchOutside(false)
                .withDuration(100)
                .withEffect(DialogAnimation.Fadein)
                .withButton1Text((CharSequence) getString(R.string.tt_cancel))
                .withButton2Text((CharSequence) getString(R.string.tt_ok))
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        unbindDialog.dismiss();
                    }
                }).setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unbindOauth(type);
                unbindDialog.dismiss();
            }
        }).show();
    }

    /**
     * Confirm starts freezeAccount and closes the dialog; cancel only closes it.
     */
    private void showLogOffDialog() {
        logOffDialog.withTitle((CharSequence) null)
                .withDividerColor("#00000000")
                .withMessage(getString(R.string.log_off_tip))
                .withMessageColor(R.color.color_ff5a5a5a)
                .withDialogColor("#FFFFFF")
                .withCancelableOnTouchOutside(false)
                .withDuration(100)
                .withEffect(DialogAnimation.Fadein)
                .withButton1Text((CharSequence) getString(R.string.tt_cancel))
                .withButton2Text((CharSequence) getString(R.string.log_off))
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        logOffDialog.dismiss();
                    }
                }).setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                freezeAccount();
                logOffDialog.dismiss();
            }
        }).show();
    }

    /**
     * Request code 11101 with RESULT_OK is handled by Tencent with a new QqAuthListener. Every
     * other result, including a non-OK result for 11101, is passed to the Weibo SsoHandler if a
     * Weibo bind has created one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ 授权结果，其余交给微博回调
        if (requestCode == 11101 && resultCode == Activity.RESULT_OK) {
            Tencent.handleResultData(data, new QqAuthListener());
        } else if (settingActivity.ssoHandler != null) {
            settingActivity.ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
