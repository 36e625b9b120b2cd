/*
 * Lets a logged-in user bind a new phone number: the user types the number and the characters from
 * a captcha image, asks for an SMS code, then enters that code and submits through the Next menu
 * item. The captcha is fetched under a fresh random session id, and the same id is sent with the
 * SMS request. Captcha and SMS results come back through the HttpManager2 callbacks and are told
 * apart by the key on the KeyedItem: 3 for the image, 4101 for the SMS. Text listeners keep the
 * SMS button, code field and Next item enabled only while their rules hold. The bind goes out as a
 * Retrofit call; on success it updates the cached login user, the friend cache and the host
 * SettingActivity's bind info, then pops the back stack.
 */
package com.fenvilin.letalk.ui.fragment.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.http.response.EmptyResponse;
import com.fenvilin.letalk.media.ResendCodeTimer;
import com.fenvilin.letalk.media.UrlJumpProtocol;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.ui.activity.setting.SettingActivity;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.view.ToastUtils;

import okhttp3.FormBody;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class PhoneBindOrForgetPwFragmentNew extends BaseFragment implements HttpManager2.ResultCallback, HttpManager2.BitmapCallback {
    /**
     * Inflated layout, set in onCreateView; initViews looks up every widget through it, so it must
     * run after inflation.
     */
    private View rootView = null;

    // #--------------------初始化输入框
    private ClearEditText phoneEditText; // 输入手机号的输入框.
    private ClearEditText codeEditText; // 输入激活码的输入框.
    private Button sendCodeButton; // 发送短信的按钮.
    private ImageView captchaImage;
    private ClearEditText validateEditText;
    private FrameLayout progressBar;
    private TextView tipView;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why every text listener checks it before
     * touching it.
     */
    private MenuItem nextMenuItem;

    /**
     * Created at the end of setupContent; until then the listeners treat a null timer as not
     * ticking.
     */
    private ResendCodeTimer countDownTimer;

    private IMService imService;

    private Bitmap captchaBitmap;
    private Bitmap errorBitmap;
    /**
     * Random id created by loadCaptcha and sent as "sid" with the SMS request, tying that request
     * to the last captcha fetch.
     */
    private String sessionId;
    /**
     * Set only when the host activity is a SettingActivity; the bind success path writes the new
     * phone into its bind info.
     */
    private SettingActivity settingActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Supplies the login id and the user, session and friend managers used when the bind
        // succeeds.
        imService = IMProxy.getInstance().getIMService();
        if (null == imService) {
            // Pops this fragment when no IM service exists, but onCreate does not return, so view
            // creation still goes ahead.
            getFragmentManager().popBackStack();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_change, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        setupContent();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

   // #--------------------初始化视图控件.
    private void initViews() {
        setTitle(getString(R.string.bind_and_change_module_change_phone));
        phoneEditText = (ClearEditText) rootView.findViewById(R.id.cet_phone);
        tipView = (TextView) rootView.findViewById(R.id.tv_tip);
        progressBar = (FrameLayout) rootView.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        codeEditText = (ClearEditText) rootView.findViewById(R.id.Cet_code);
        sendCodeButton = (Button) rootView.findViewById(R.id.Tv_code_nub);
        captchaImage = (ImageView) rootView.findViewById(R.id.Iv_code);
        validateEditText = (ClearEditText) rootView.findViewById(R.id.Cet_validate);

        // The SMS code field and send button start disabled; only the phone and captcha listeners
        // below can enable them.
        codeEditText.setEnabled(false);
        sendCodeButton.setEnabled(false);

        // 更换验证码
        captchaImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the image fetches a new captcha with a new session id; offline, it shows
                // the error image and a toast.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    loadCaptcha();
                } else {
                    errorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.code_err);
                    captchaImage.setImageBitmap(errorBitmap);
                    ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }
            }
        });

        phoneEditText.setOnTextChanged(new ClearEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(View view) {

                // Skips the update once the fragment is detached or its activity is finishing or
                // destroyed; isDestroyed exists only from API 17, so the version test must come
                // first.
                if (!isAdded() || getActivity().isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
                    return;
                }

                // The SMS button needs a phone that passes StringUtils.isMobileNumber and at least
                // 4 captcha characters, and stays off while the 60 s countdown runs, so a resend
                // is blocked until it ends.
                if (isPhoneInputValid() && isValidateCodeValid()) {
                    codeEditText.setEnabled(true);
                    sendCodeButton.setEnabled(countDownTimer == null || !countDownTimer.isTicking());
                } else {
                    codeEditText.setEnabled(false);
                    sendCodeButton.setEnabled(false);
                }

                if (nextMenuItem != null) {
                    // Next is enabled only when the phone has at least 11 characters and the SMS
                    // and captcha fields at least 4 each; a 10-digit phone, for example, keeps it
                    // disabled.
                    if (TextUtils.isEmpty(phoneEditText.getText()) || phoneEditText.getText().length() <
                            11 || TextUtils.isEmpty(codeEditText.getText()) ||
                            codeEditText.getText().length() < 4
                            || TextUtils.isEmpty(validateEditText.getText()) || validateEditText.getText().length() <
                            4) {
                        nextMenuItem.setEnabled(false);
                    } else {
                        nextMenuItem.setEnabled(true);
                    }
                }

            }
        });

        // Same rules as the phone listener, because either field can be the last one to become
        // valid.
        validateEditText.setOnTextChanged(new ClearEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(View view) {
                if (!isAdded() || getActivity().isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
                    return;
                }

                if (isPhoneInputValid() && isValidateCodeValid()) {
                    codeEditText.setEnabled(true);
                    sendCodeButton.setEnabled(countDownTimer == null || !countDownTimer.isTicking());
                } else {
                    codeEditText.setEnabled(false);
                    sendCodeButton.setEnabled(false);
                }

                if (nextMenuItem != null) {
                    if (TextUtils.isEmpty(phoneEditText.getText()) || phoneEditText.getText().length() <
                            11 || TextUtils.isEmpty(codeEditText.getText()) ||
                            codeEditText.getText().length() < 4
                            || TextUtils.isEmpty(validateEditText.getText()) || validateEditText.getText().length() <
                            4) {
                        nextMenuItem.setEnabled(false);
                    } else {
                        nextMenuItem.setEnabled(true);
                    }
                }

            }
        });

        // The SMS code affects only the Next item, not the send button.
        codeEditText.setOnTextChanged(new ClearEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(View view) {
                if (!isAdded() || getActivity().isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
                    return;
                }

                if (nextMenuItem != null) {
                    if (TextUtils.isEmpty(phoneEditText.getText()) || phoneEditText.getText().length() <
                            11 || TextUtils.isEmpty(codeEditText.getText()) ||
                            codeEditText.getText().length() < 4
                            || TextUtils.isEmpty(validateEditText.getText()) || validateEditText.getText().length() <
                            4) {
                        nextMenuItem.setEnabled(false);
                    } else {
                        nextMenuItem.setEnabled(true);
                    }
                }

            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items left by the activity or other fragments before inflating the Next item.
        menu.clear();
        inflater.inflate(R.menu.menu_next, menu);
        nextMenuItem = menu.findItem(R.id.menu_next);
        // Sets the first enabled state from text already typed, since the menu can be rebuilt
        // after input exists.
        if (TextUtils.isEmpty(phoneEditText.getText()) || phoneEditText.getText().length() <
                11 || TextUtils.isEmpty(codeEditText.getText()) ||
                codeEditText.getText().length() < 4
                || TextUtils.isEmpty(validateEditText.getText()) || validateEditText.getText().length() <
                4) {
            nextMenuItem.setEnabled(false);
        } else {
            nextMenuItem.setEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.menu_next) {
            if (TextUtils.isEmpty(phoneEditText.getText())) {
                com.fenvilin.libs.view.ToastUtils.makeText(getActivity(), getString(R.string.please_input_phone_number),
                        Toast.LENGTH_SHORT).show();
                return true;
            } else if (!isPhoneValid(phoneEditText.getText().toString())) {
                com.fenvilin.libs.view.ToastUtils.makeText(getActivity(),
                        getString(R.string.bind_module_enter_wrong_phone_number_please_check), Toast.LENGTH_SHORT).show();
                return true;
            }

            // A visible progress bar means a bind is already in flight, so repeat taps are
            // ignored.
            if (!isProgressShowing()) {
                hideKeyboard(phoneEditText);
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    showProgress();
                    // 这里执行绑定手机逻辑
                    submitBindPhone(imService.getUserInfoManager().getLoginId(), phoneEditText.getText().toString(),
                            codeEditText.getText().toString());
                } else {
                    ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Progress visibility doubles as the in-flight flag read by isProgressShowing; the phone field
     * is locked so the number can't change while it is submitted.
     */
    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        phoneEditText.setEnabled(false);
    }

    /**
     * Called first by both Retrofit callbacks so the UI unlocks whatever the outcome.
     */
    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        phoneEditText.setEnabled(true);
    }

    private boolean isProgressShowing() {
        return progressBar.getVisibility() == View.VISIBLE;
    }

    private void setupContent() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            loadCaptcha();
        } else {
            errorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.code_err);
            captchaImage.setImageBitmap(errorBitmap);

            ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
        }

        tipView.setVisibility(View.VISIBLE);
        SpannableStringBuilder builder = new SpannableStringBuilder(tipView.getText().toString());
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.btn_press_color));
        // Colours characters 16 to 25 of the tip text; the text must be at least 26 characters
        // long, or setSpan throws IndexOutOfBoundsException.
        builder.setSpan(colorSpan, 16, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipView.setText(builder);
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tip opens a fixed web page through UrlJumpProtocol, but not while a bind is
                // pending.
                if (!isProgressShowing()) {
                    UrlJumpProtocol jumpProtocol = new UrlJumpProtocol("http://static.edu-portal.example/pages/mobile/accept/index.html");
                    jumpProtocol.jumpTo(getActivity());
                }
            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSmsCode();
            }
        });

        // Counts down 60 seconds in 1-second ticks and drives sendCodeButton; it is started only
        // in onResult, once the SMS request answers.
        countDownTimer = new ResendCodeTimer(getActivity(), 60 *
                1000, 1000, sendCodeButton);

    }

    public void loadCaptcha() {
        // The id is replaced before the checks below, so even a fetch that returns early leaves a
        // new id that no captcha was served for; an example value is "0.5123…" followed by
        // ".bind".
        this.sessionId = new SecureRandom().nextDouble() + ".bind";
        if (IMProxy.getInstance().getIMService() == null
                || IMProxy.getInstance().getIMService().getUserInfoManager() == null) {

            return;
        }
        String webUrl = SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.WEB_URL);
        String ticket = IMProxy.getInstance().getIMService().getUserInfoManager().getTicket();
        // With no web URL or login ticket no request is sent, and the current image stays on
        // screen.
        if (TextUtils.isEmpty(webUrl) || TextUtils.isEmpty(ticket)) {

            return;
        }
        Map param = new HashMap();
        param.put("sId", this.sessionId);

        // Key 3 routes the answer to the captcha branches of onBitmap and onResultError.
        HttpManager2.KeyedItem item = new HttpManager2.KeyedItem(3L, null);

        String body = null;
        try {
            body = JsonParser.toJson(param);
            HttpManager2.getInstance().requestBitmap(webUrl, ticket, "user", "getRegPhoto", body, item, this);
        } catch (UnsupportedEncodingException e) {
            // 请求未发出，验证码保持原样
        }

    }

    @Override
    public void onBitmap(HttpManager2.KeyedItem tag, Bitmap bitmap) {
        if (!isAdded()) {
            return;
        }

        if (tag == null) {
            return;
        }

        // Only captcha answers replace the image; other keys are ignored.
        if (3L == tag.key) {
            this.captchaBitmap = bitmap;
            captchaImage.setImageBitmap(this.captchaBitmap);
        }
    }

    @Override
    public void onResultError(HttpManager2.KeyedItem tag, String errMsg) {
        if (!isAdded()) {
            return;
        }

        // A failed captcha shows the bundled error image; every error shows the server's message,
        // or a generic network message when it is empty.
        if (3L == tag.key) {
            errorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.code_err);
            captchaImage.setImageBitmap(errorBitmap);
            if (TextUtils.isEmpty(errMsg)) {
                ToastUtils.makeText(getActivity(), getString(R.string.network_check), Toast.LENGTH_SHORT).show();
            } else {
                ToastUtils.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
            }
        } else {
            if (TextUtils.isEmpty(errMsg)) {
                ToastUtils.makeText(getActivity(), getString(R.string.network_check), Toast.LENGTH_SHORT).show();
            } else {
                ToastUtils.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private boolean isPhoneValid(String phone) {
        // All phone format checks in this fragment come down to this one utility call.
        return StringUtils.isMobileNumber(phone);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The keyboard opens on the phone field on every resume and closes on pause.
        showKeyboard(phoneEditText);
    }

    @Override
    public void onPause() {
        super.onPause();

        hideKeyboard(phoneEditText);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Stops the countdown so it no longer drives the send button after the fragment is
            // destroyed.
            countDownTimer.cancel();
        }
    }

    private boolean isPhoneInputValid() {
        // Trims before checking, so a number padded with spaces still counts as valid.
        String phoneNumber = phoneEditText.getText().toString().trim();
        return !"".equals(phoneNumber) && isPhoneValid(phoneNumber);
    }

    private boolean isValidateCodeValid() {
        // True once the captcha field holds at least 4 characters; the text is not trimmed here,
        // though requestSmsCode trims it before sending.
        return !(validateEditText.getText().toString().length() == 0 || validateEditText.getText().toString()
                .length() < 4);
    }

    // 发送短信的方法.
    private void requestSmsCode() {

        Map param = new HashMap();
        // Sends type 2, the trimmed phone, the captcha session id and the typed captcha text as
        // the JSON body.
        param.put("type", 2);
        param.put("phone", phoneEditText.getText().toString().trim());
        param.put("sid", this.sessionId);
        param.put("imgCode", validateEditText.getText().toString().trim());

        String type = "tutor";
        String requestUrlString = "https://api.edu-portal.example/api/w/invoke.htm";

        // This fixed code string goes in the second argument of requestParsed, the position where
        // loadCaptcha passes the login ticket.
        String code = "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy";
        String action = "user_security_verify_sendPhoneValidateCode";

        // Key 4101 marks the SMS request so onResult can tell its answer apart.
        HttpManager2.KeyedItem item = new HttpManager2.KeyedItem(4101L, null);

        String body = null;
        try {
            body = JsonParser.toJson(param);
            HttpManager2.getInstance().requestParsed(requestUrlString, code, type, action, body, item, this);
        } catch (UnsupportedEncodingException e) {
            // 请求未发出
        }

    }

    @Override
    public void onResult(HttpManager2.KeyedItem tag, ApiResponse response) {

        if (!isAdded()) {
            return;
        }

        if (tag == null) {
            return;
        }

        // Any response delivered under key 4101 counts as sent: the body is not examined here, and
        // the countdown starts, which disables the send button.
        if (4101L == tag.key) {
            com.fenvilin.libs.view.ToastUtils.makeText(getActivity(), getString(R.string
                    .bind_module_verification_send_success_remind), Toast.LENGTH_SHORT).show();
            countDownTimer.start();
        }
    }

    private void submitBindPhone(long userId, String phone, String authCode) {
        Map<String, Object> headers = new HashMap<>();
        // Headers carry the login token, the service and method names, the client type and the
        // version code taken from IMLoginManager.
        headers.put("ticket", IMLoginManager.getInstance().getToken());
        headers.put("_s", "user");
        headers.put("_m", "comfirmBindPhone");
        headers.put("type", "w");
        headers.put("device", "android");
        headers.put("vercode", IMLoginManager.getInstance().getVerCode());

        // 请求体
        Map<String, Object> bodyData = new HashMap<>();
        bodyData.put("userId", userId);
        bodyData.put("authCode", authCode);
        bodyData.put("phone", phone);

        // The body is one form field, "data", holding the JSON of userId, authCode and phone.
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add("data", JsonParser.toJson(bodyData));
        FormBody formBody = formBodyBuilder.build();

        HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).invoke("https://api.edu-portal.example/api/w/invoke.htm", headers, formBody).enqueue(new Callback<okhttp3
                .ResponseBody>() {

            @Override
            public void onResponse(Call<okhttp3.ResponseBody> call, Response<okhttp3.ResponseBody> response) {
                // Same lifecycle guard as the text listeners, since the answer can arrive after
                // the user has left.
                if (!isAdded() || getActivity().isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity()
                        .isDestroyed())) {
                    return;
                }

                hideProgress();

                if (response.isSuccessful()) {
                    EmptyResponse result = null;
                    try {
                        // The raw body is decoded with the platform default charset and parsed
                        // into an EmptyResponse; on IOException result stays null, so only the
                        // failure toast appears.
                        result = JsonParser.parseResult(new String(response.body().bytes(), Charset.defaultCharset()),
                                EmptyResponse.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        com.fenvilin.libs.view.ToastUtils.makeText(getActivity(), getString(R.string.verification_failed),
                                Toast.LENGTH_SHORT).show();
                    }

                    if (result != null) {
                        // On success the new number is written to the cached login user, stored
                        // through the session manager, and the friend cache entry is refreshed if
                        // one exists.
                        if (result.isSuccess) {
                            // 绑定成功，本地缓存更新到新电话号
                            ContactUser contactUser = imService.getUserInfoManager().getLoginUser();
                            contactUser.setPhone(phoneEditText.getText().toString());
                            imService.getDbSessionManager().setUserInfo(contactUser);
                            ContactEntity contactEntity = imService.getFriendManager().findCachedUser(contactUser.getPeerId());
                            if (null != contactEntity) {
                                imService.getFriendManager().updateFriend(contactEntity);
                            }
                            com.fenvilin.libs.view.ToastUtils.makeText(getActivity(), getString(R.string
                                            .bind_telephone_success_two),
                                    Toast.LENGTH_SHORT).show();
                            // The host's bind info is updated before popping, so the setting
                            // screen shows the new number; this needs the host to be a
                            // SettingActivity.
                            settingActivity.getBindInfo().phone = phoneEditText.getText().toString();
                            getActivity().getSupportFragmentManager().popBackStack();
                        } else {
                            com.fenvilin.libs.view.ToastUtils.makeText(getActivity(), result.message, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }


                } else {
                    com.fenvilin.libs.view.ToastUtils.makeText(getActivity(), getString(R.string.verification_failed),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<okhttp3.ResponseBody> call, Throwable throwable) {
                if (!isAdded() || getActivity().isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity()
                        .isDestroyed())) {
                    return;
                }

                hideProgress();

                // A timeout gets its own message; every other failure gets the generic
                // verification failure message.
                if (throwable instanceof SocketTimeoutException) {
                    com.fenvilin.libs.view.ToastUtils.makeText(getActivity(), getString(R.string.verification_overtime),
                            Toast.LENGTH_SHORT).show();
                } else {
                    com.fenvilin.libs.view.ToastUtils.makeText(getActivity(), getString(R.string.verification_failed),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Keeps a reference to the host only when it is a SettingActivity.
        if (context instanceof SettingActivity) {
            settingActivity = (SettingActivity) context;
        }
    }
}
