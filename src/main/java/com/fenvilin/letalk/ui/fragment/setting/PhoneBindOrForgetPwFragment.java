/*
 * Binds a phone number to the logged-in account: the user enters a phone number and the text from
 * a captcha image, and the options-menu 'next' item sends both to the server. Each captcha refresh
 * makes a random tag that goes with the image request and with the bind request, so the code typed
 * must match the latest refresh. The mode integer comes from the arguments or the saved state, and
 * only the bind-phone mode wires up the tip link and the listeners that enable 'next'. On a
 * successful reply the screen is replaced by a verification-code fragment that receives the phone
 * number.
 */
package com.fenvilin.letalk.ui.fragment.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.response.EmptyResponse;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.media.UrlJumpProtocol;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.view.ToastUtils;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 手机绑定和忘记密码Fragment
 */

public class PhoneBindOrForgetPwFragment extends BaseFragment implements HttpManager2.BitmapCallback {

    /**
     * Bundle key used both for the fragment arguments and for the saved instance state that holds
     * the mode.
     */
    private static final String BIND_OR_FORGET_PW = "BIND_OR_FORGET_PW";

    //绑定手机
    public static final int BIND_PHONE_FLAG = 1;

    private ClearEditText phoneEdit;
    private TextView tipView;
    /**
     * Busy overlay; its visibility doubles as the in-flight flag that isProgressShowing reads.
     */
    private FrameLayout progressBar;

    private ImageView captchaView;
    private ClearEditText validateEdit;

    /**
     * Last captcha image delivered by onBitmap for key 3L.
     */
    private Bitmap captchaBitmap;
    //错误图片
    private Bitmap errorBitmap;
    // ‘下一步’菜单
    private MenuItem nextMenuItem;

    /**
     * Mode chosen by the caller; it stays 0 when neither the arguments nor the saved state supply
     * it, and then setupBindMode skips all bind-phone wiring.
     */
    private int bindOrForgetType;

    /**
     * Cached once here; its user info manager supplies the login id that bindPhone sends.
     */
    private IMService imService;

    private View rootView = null;

    /**
     * Tag of the current captcha; null until refreshCaptcha first runs and replaced on every
     * refresh, so the bind request carries the tag of the most recent captcha request.
     */
    private String bindTag;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //在横竖屏切换时,可以拿到上一次保存的值
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(BIND_OR_FORGET_PW)) {
                bindOrForgetType = savedInstanceState.getInt(BIND_OR_FORGET_PW);
            }
        }
        // Arguments are read after the saved state, so when both hold the key the argument value
        // wins.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey(BIND_OR_FORGET_PW)) {
            bindOrForgetType = bundle.getInt(BIND_OR_FORGET_PW);
        }
        imService = IMProxy.getInstance().getIMService();
        // Without the service there is no login id to bind, so the fragment pops itself off the
        // back stack.
        if (imService == null) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bind_or_forget_pw, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first because setupBindMode uses the views it looks up.
        initViews();
        setupBindMode();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a positive mode is saved; 0 is the field's default, so restoring it would change
        // nothing.
        if (bindOrForgetType > 0) {
            outState.putInt(BIND_OR_FORGET_PW, bindOrForgetType);
        }
    }

    private void initViews() {
        // Default title, which setupBindMode replaces in bind-phone mode.
        setTitle(getString(R.string.bind_and_change_module_change_phone));
        phoneEdit = (ClearEditText) rootView.findViewById(R.id.cet_phone);
        tipView = (TextView) rootView.findViewById(R.id.tv_tip);
        progressBar = (FrameLayout) rootView.findViewById(R.id.progress_bar);
        // Hidden at start so isProgressShowing reports that no request is in flight.
        progressBar.setVisibility(View.GONE);
        captchaView = (ImageView) rootView.findViewById(R.id.Iv_code);
        validateEdit = (ClearEditText) rootView.findViewById(R.id.Cet_validate);
        // Tapping the image requests a new captcha; when offline, the error drawable replaces the
        // image and a toast explains why.
        captchaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    refreshCaptcha();
                } else {
                    errorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.code_err);
                    captchaView.setImageBitmap(errorBitmap);
                    ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first leaves 'next' as the only item in this menu.
        menu.clear();
        inflater.inflate(R.menu.menu_next, menu);
        nextMenuItem = menu.findItem(R.id.menu_next);
        // The null check covers a menu built before onViewCreated. 'next' is enabled only for a
        // phone of at least 11 characters and a code of at least 4; for example, an 11-digit phone
        // with a 3-character code leaves it disabled.
        if (phoneEdit != null
                && !TextUtils.isEmpty(phoneEdit.getText())
                && phoneEdit.getText().length() >= 11
                && !TextUtils.isEmpty(validateEdit.getText())
                && validateEdit.getText().length() >= 4) {
            nextMenuItem.setEnabled(true);
        } else {
            nextMenuItem.setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isRunning = true;
        switch (item.getItemId()) {
            case R.id.menu_next:
                // Checks run in order: empty phone, bad format, then the in-flight guard, so a tap
                // while the overlay is visible does nothing and no duplicate request is sent.
                if (TextUtils.isEmpty(phoneEdit.getText())) {
                    ToastUtils.makeText(getActivity(), getString(R.string.please_input_phone_number), Toast.LENGTH_SHORT).show();
                } else if (!isValidPhone(phoneEdit.getText().toString())) {//校验手机号格式
                    ToastUtils.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                } else if (!isProgressShowing()) {
                    hideKeyboard(phoneEdit);
                    //检测网络可行性
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        // Shown before the request so that the tap guard and the disabled phone
                        // field take effect at once.
                        showProgress();
                        bindPhone(imService.getUserInfoManager().getLoginId(), phoneEdit.getText().toString());
                    } else {
                        ToastUtils.makeText(getActivity(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                isRunning = super.onOptionsItemSelected(item);
        }
        return isRunning;
    }

    /**
     * Posts the bind request asynchronously and, on success, moves to the verification-code
     * screen; the overlay set by the caller is cleared in either callback.
     */
    private void bindPhone(long userId, final String phone) {

        // Query parameters: the login token, the device type and the app version from the login
        // manager.
        Map<String, Object> url = new HashMap<>();
        //URL中是公共参数
        url.put("ticket", IMLoginManager.getInstance().getToken());
        url.put("", "user");
        url.put("", "bindPhone");
        url.put("type", "");
        url.put("device", "android");
        url.put("vercode", IMLoginManager.getInstance().getVersion2());

        //json数据
        Map<String, Object> mapData = new HashMap<>();
        // The JSON body carries the user id, the phone, the captcha tag and the typed image code,
        // and it is sent as the single form field "data".
        mapData.put("userId", userId);
        mapData.put("phone", phone);
        mapData.put("", bindTag);
        mapData.put("imgCode", validateEdit.getText().toString());

        FormBody.Builder builder = new FormBody.Builder();
        FormBody formBody = builder.add("data", JsonParser.toJson(mapData)).build();

        Call<ResponseBody> call = HttpManager2.getInstance().apiRetrofit
                .create(HttpApi.class).postBody("https://api.school.example/api/w/invoke.htm", url, formBody);
        // enqueue returns at once; the result arrives later in one of the two callbacks below.
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The reply may arrive after the user has left. The isAdded and finishing checks
                // keep views and getActivity from being touched on a dead screen, and the version
                // check is needed because isDestroyed exists only from API 17.
                if (isAdded() && !getActivity().isFinishing()
                        && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed())) {
                    // The overlay is cleared before any outcome is handled, so the phone field and
                    // 'next' work again.
                    hideProgress();
                    if (response.isSuccessful()) {
                        //请求成功解析json数据
                        EmptyResponse responseBody = null;
                        try {
                            // The body is decoded with the platform default charset. On
                            // IOException responseBody stays null, so only the toast follows and
                            // there is no navigation.
                            responseBody = JsonParser.parseResult(new String(response.body().bytes(), Charset.defaultCharset()),
                                    EmptyResponse.class);
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastUtils.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                        }
                        if (responseBody != null) {
                            if (responseBody.isSuccess) {
                                // Slide animations for entering and leaving, and their reverse for
                                // the back press.
                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction()
                                        .setCustomAnimations(R.anim.fragment_slide_left_enter,
                                                R.anim.fragment_slide_left_exit,
                                                R.anim.fragment_slide_right_enter,
                                                R.anim.fragment_slide_right_exit);
                                //跳转到验证码检验界面:
                                Fragment targetFragment = new VerficationCodeFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("LEFT_TITLE", getResources().getString(R.string.tt_cancel));
                                // The next screen gets the phone number as typed here.
                                bundle.putString("PHONE_NUM", phoneEdit.getText().toString());
                                targetFragment.setArguments(bundle);
                                transaction.replace(R.id.fragment_container, targetFragment);
                                // Added to the back stack so that back returns to this screen.
                                transaction.addToBackStack(null);
                                transaction.commit();
                            } else if (TextUtils.isEmpty(responseBody.message)) {
                                //服务器返回失败：
                                ToastUtils.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                            } else {
                                // The server's own failure message is shown when one is present.
                                ToastUtils.makeText(getActivity(), responseBody.message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        ToastUtils.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Same lifecycle guard as onResponse, for network and conversion failures.
                if (isAdded() && !getActivity().isFinishing()
                        && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed())) {
                    hideProgress();
                    // Timeouts get their own toast, apart from other failures.
                    if (t instanceof SocketTimeoutException) {
                        ToastUtils.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                    } else {
                        ToastUtils.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        // Only the phone field is locked; the captcha field stays editable during the request.
        phoneEdit.setEnabled(false);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        phoneEdit.setEnabled(true);
    }

    private boolean isProgressShowing() {
        // Overlay visibility is the only in-flight flag; both callbacks reset it through
        // hideProgress.
        return progressBar.getVisibility() == View.VISIBLE;
    }

    /**
     * 处理手机号绑定设置
     */
    private void setupBindMode() {
        //验证码图片
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // The captcha is requested in every mode, before the mode check below.
            refreshCaptcha();
        } else {
            errorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.code_err);
            captchaView.setImageBitmap(errorBitmap);
            ToastUtils.makeText(getActivity(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        }
        // Any mode other than BIND_PHONE_FLAG gets no tip link and no text listeners, so 'next' is
        // then set only when the menu is built.
        if (bindOrForgetType == PhoneBindOrForgetPwFragment.BIND_PHONE_FLAG) {
            setTitle(getString(R.string.common_bind_phone));
            tipView.setVisibility(View.VISIBLE);
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(tipView.getText().toString());
            // Colours characters 16 to 25 of the tip text (the end index is exclusive); the tip
            // string must have at least 26 characters or setSpan throws IndexOutOfBoundsException.
            spanBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.btn_press_color)),
                    16, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipView.setText(spanBuilder);
            //点击查看服务协议
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //在网络请求的时候，不允许跳转
                    if (!isProgressShowing()) {
                        // Opens the web page only when no bind request is in flight.
                        UrlJumpProtocol protocol =
                                new UrlJumpProtocol("http://static.school.example/pages/mobile/accept/index.html");
                        protocol.jumpTo(getActivity());
                    }
                }
            });

            // Re-applies the same enable rule as onCreateOptionsMenu on each edit. nextMenuItem is
            // null until the menu exists, and until then the menu's own check covers the state.
            phoneEdit.setOnTextChanged(new ClearEditText.OnTextChangeListener() {
                @Override
                public void onTextChanged(View view) {
                    if (isAdded() && !getActivity().isFinishing()
                            && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed())) {
                        if (nextMenuItem != null) {
                            if (!TextUtils.isEmpty(phoneEdit.getText())
                                    && phoneEdit.getText().length() >= 11
                                    && !TextUtils.isEmpty(validateEdit.getText())
                                    && validateEdit.getText().length() >= 4) {
                                nextMenuItem.setEnabled(true);
                            } else {
                                nextMenuItem.setEnabled(false);
                            }
                        }
                    }
                }
            });
            // Mirror of the phone listener, so an edit in either field updates 'next'.
            validateEdit.setOnTextChanged(new ClearEditText.OnTextChangeListener() {
                @Override
                public void onTextChanged(View view) {
                    if (isAdded() && !getActivity().isFinishing()
                            && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed())) {
                        if (nextMenuItem != null) {
                            if (!TextUtils.isEmpty(phoneEdit.getText())
                                    && phoneEdit.getText().length() >= 11
                                    && !TextUtils.isEmpty(validateEdit.getText())
                                    && validateEdit.getText().length() >= 4) {
                                nextMenuItem.setEnabled(true);
                            } else {
                                nextMenuItem.setEnabled(false);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Requests a new captcha image tied to a fresh tag; the reply comes back through onBitmap or
     * onResultError.
     */
    public void refreshCaptcha() {
        // The tag is a random double plus a suffix, such as "0.7314.bind". It is replaced before
        // the early returns, so even a skipped fetch changes the tag that bindPhone will send.
        bindTag = Math.random() + ".bind";
        // When the service, the user manager, the web URL or the sid is missing, the method
        // returns silently and the current image stays.
        if (IMProxy.getInstance().getIMService() == null
                || IMProxy.getInstance().getIMService().getUserInfoManager() == null) {
            return;
        }
        String requestUrl = SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.WEB_URL);
        String sid = IMProxy.getInstance().getIMService().getUserInfoManager().getSid();
        if (TextUtils.isEmpty(requestUrl) || TextUtils.isEmpty(sid)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("", bindTag);
        // Key 3L is what onBitmap matches to recognise this captcha reply.
        HttpManager2.KeyedItem keyedItem = new HttpManager2.KeyedItem(3L, null);
        try {
            // This fragment is the callback, so the result lands in onBitmap or onResultError.
            HttpManager2.getInstance().requestBitmap(requestUrl, sid, "user", "getRegPhoto",
                    JsonParser.toJson(params), keyedItem, this);
        } catch (UnsupportedEncodingException ignore) {
        }
    }

    @Override
    public void onBitmap(HttpManager2.KeyedItem keyedItem, Bitmap bitmap) {
        // Replies that arrive after the fragment is detached, or that carry no key, are dropped.
        if (!isAdded() || keyedItem == null) {
            return;
        }
        // Replies with any other key leave the captcha untouched.
        if (3L == keyedItem.key) {
            captchaBitmap = bitmap;
            captchaView.setImageBitmap(captchaBitmap);
        }
    }

    @Override
    public void onResultError(HttpManager2.KeyedItem keyedItem, String errorMsg) {
        // Nothing is drawn once the fragment is detached.
        if (!isAdded()) {
            return;
        }
        //加载错误图片
        errorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.code_err);
        // The error drawable replaces the captcha, and tapping it retries through refreshCaptcha.
        captchaView.setImageBitmap(errorBitmap);
        // The server's text is shown when given; otherwise a generic toast.
        if (TextUtils.isEmpty(errorMsg)) {
            ToastUtils.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
        } else {
            ToastUtils.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 校验手机号码格式
     *
     * @param phone 待校验手机号
     * @return 校验结果
     */
    private boolean isValidPhone(String phone) {
        // The format rule lives in StringUtils.isMobileNumber; this method only delegates to it.
        return StringUtils.isMobileNumber(phone);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The phone field gets the keyboard each time the screen resumes.
        showKeyboard(phoneEdit);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden on pause so that it does not stay open over the next screen.
        hideKeyboard(phoneEdit);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
