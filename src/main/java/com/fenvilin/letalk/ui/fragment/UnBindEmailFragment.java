/*
 * Lets the user bind a new email address after solving an image captcha. Each captcha load
 * generates a random session id, and the final submit sends that same id. The next menu item is
 * enabled only while the code has at least four characters and the email passes isFormValid. Both
 * text listeners and onCreateOptionsMenu repeat that check. Replies come back through HttpManager2
 * callbacks: tag key 3 marks the captcha, and onResult treats any reply as the submit. A
 * successful submit shows a confirmation dialog whose button leaves two screens.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.media.UrlJumpProtocol;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.activity.setting.SettingActivity;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.effects.AnimationType;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * 进入更绑绑定邮箱之后回去验证码啊，输入邮箱
 */
public class UnBindEmailFragment extends BaseFragment implements HttpManager2.ResultCallback, HttpManager2.BitmapCallback {

    private View rootView = null;
    private ClearEditText emailInput;
    private ClearEditText codeInput;
    private ImageView captchaView;
    private MenuItem nextMenuItem;
    //sessionID
    private String sessionId;
    private IMService imService;
    private Bitmap captchaBitmap;
    private Bitmap errorBitmap;
    private TextView tipView;
    /**
     * Set only when the host is a SettingActivity; under any other host it stays null.
     */
    private SettingActivity settingActivity;
    /**
     * Kept in a field so the dialog's own button handler can dismiss it.
     */
    private DialogBuilder bindDialog;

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
        imService = IMProxy.getInstance().getIMService();
        // Without the IM service the fragment pops itself, but onCreate still returns normally and
        // the view is built.
        if (imService == null) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_unbind_email, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        checkNetworkAndLoadCaptcha();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initViews() {

        setTitle("更换邮箱");

        emailInput = (ClearEditText) rootView.findViewById(R.id.Cet_email);
        codeInput = (ClearEditText) rootView.findViewById(R.id.Cet_validate);
        captchaView = (ImageView) rootView.findViewById(R.id.Iv_code);
        tipView = (TextView) rootView.findViewById(R.id.tv_tip);

        SpannableStringBuilder builder =new SpannableStringBuilder(tipView.getText().toString());
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.btn_press_color));
        // Colours characters 16 to 29 of the tip text. The string resource must be at least 30
        // characters long, or setSpan throws IndexOutOfBoundsException.
        builder.setSpan(blueSpan,16,30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipView.setText(builder);
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isAdded()) {
                    return;
                }
                String deepLink = "lthtml://app.example?data={\"url\":\"http://static.example/pages/mobile/accept/index.html\"}";
                UrlJumpProtocol opener = new UrlJumpProtocol(deepLink);
                // UrlJumpProtocol performs the navigation from the host activity.
                opener.jumpTo(getActivity());
            }
        });
        emailInput.setOnTextChanged(new ClearEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(View view) {
                if (!isAdded()) {
                    return;
                }
                if (!TextUtils.isEmpty(codeInput.getText()) && codeInput.getText().length() >= 4
                        && !TextUtils.isEmpty(emailInput.getText()) && isFormValid()) {
                    nextMenuItem.setEnabled(true);
                } else {
                    nextMenuItem.setEnabled(false);
                }
            }
        });
        codeInput.setOnTextChanged(new ClearEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(View view) {
                if (!isAdded()) {
                    return;
                }
                // Same rule as the email listener, so editing either field checks both again.
                if (!TextUtils.isEmpty(codeInput.getText()) && codeInput.getText().length() >= 4
                        && !TextUtils.isEmpty(emailInput.getText()) && isFormValid()) {
                    nextMenuItem.setEnabled(true);
                } else {
                    nextMenuItem.setEnabled(false);
                }
            }
        });
        captchaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isAdded()) {
                    return;
                }
                loadCaptcha();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears any items already in the menu before adding the Next item.
        menu.clear();
        inflater.inflate(R.menu.menu_yes, menu);
        nextMenuItem = menu.findItem(R.id.menu_next);
        // Applies the enable rule at once, so a recreated menu matches text already in the fields.
        if (!TextUtils.isEmpty(codeInput.getText()) && codeInput.getText().length() >= 4
                && !TextUtils.isEmpty(emailInput.getText()) && isFormValid()) {
            nextMenuItem.setEnabled(true);
        } else {
            nextMenuItem.setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_next) {
            submitBindEmail();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void checkNetworkAndLoadCaptcha() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            loadCaptcha();
        } else {
            // Offline, the captcha shows an error image and no request is made; tapping the image
            // calls loadCaptcha again.
            errorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.code_err);
            captchaView.setImageBitmap(errorBitmap);
            ToastUtils.makeText(getActivity(), getString(R.string.network_no), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 加载验证码
     */
    public void loadCaptcha() {
        // The new id is created before the guards below, so even a load that returns early
        // replaces the id that submit will send. For example, a nextDouble of 0.25 gives
        // "0.25.bind".
        sessionId = new SecureRandom().nextDouble() + ".bind";
        if (IMProxy.getInstance().getIMService() == null || IMLoginManager.getInstance().getLoginInfo() == null) {
            return;
        }
        String weburl = SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.WEB_URL);
        String token = IMLoginManager.getInstance().getToken();
        if (TextUtils.isEmpty(weburl) || TextUtils.isEmpty(token)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("sId", sessionId);
        // Key 3 lets onBitmap and onResultError tell captcha replies apart from the submit.
        HttpManager2.KeyedItem tag = new HttpManager2.KeyedItem(3L, null);
        try {
            HttpManager2.getInstance().requestBitmap(weburl, token, "user", "getRegPhoto", JsonUtils.toJson(params), tag, this);
        } catch (UnsupportedEncodingException e) {
        }
    }

    @Override
    public void onBitmap(HttpManager2.KeyedItem tag, Bitmap bitmap) {
        if (!isAdded()) {
            return;
        }
        // Ignores bitmaps from other requests, so only the captcha reply replaces the image.
        if (tag == null || 3L != tag.key) {
            return;
        }
        captchaBitmap = bitmap;
        captchaView.setImageBitmap(captchaBitmap);
    }

    /**
     * 请求失败时提示错误信息，验证码请求失败时显示错误图片
     *
     * @param tag    标签
     * @param errMsg 错误的信息
     */
    @Override
    public void onResultError(HttpManager2.KeyedItem tag, String errMsg) {
        if (!isAdded()) {
            return;
        }
        // A captcha failure also restores the error image so the user can tap to retry. Every
        // failure shows errMsg, or a generic network hint when errMsg is empty.
        if (3L == tag.key) {
            errorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.code_err);
            captchaView.setImageBitmap(errorBitmap);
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

    /**
     * 提交绑定
     *
     * @param tag      标签
     * @param response 返回的结果
     */
    @Override
    public void onResult(HttpManager2.KeyedItem tag, ApiResponse response) {
        // No key check: any reply with a non-null tag is handled as a successful bind submit.
        if (!isAdded() || tag == null) {
            return;
        }
        bindDialog = new DialogBuilder(getActivity(), R.style.LeTalk_Dialog);
        // The dialog cannot be closed by touching outside it, so its button is the only way out.
        bindDialog.setTitleText(null)
                .setTitleColor(R.color.color_ff333333)
                .setDividerColor("#00000000")
                .setMessageText(getString(R.string.bind_verification_has_been_sent_please_login_in_verify))
                .setMessageColor(R.color.color_ff5a5a5a)
                .setDialogColor("#FFFFFF")
                .setCancelableOnTouchOutside(false)
                .setDuration(300)
                .setEffect(AnimationType.Slidetop)
                .setButtonText(getString(R.string.tt_ok))
                .setButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isAdded()) {
                            return;
                        }
                        bindDialog.dismiss();
                        // Two pops: the first removes this fragment, the second the screen beneath
                        // it on the back stack.
                        getActivity().getSupportFragmentManager().popBackStack();
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }).show();
    }

    /**
     * 判断表单有效性
     *
     * @return 是否有效
     */
    private Boolean isFormValid() {
        // Trims before checking, matching the trimmed email that submit sends.
        String email = emailInput.getText().toString().trim();
        if ("".equals(email)) {
            return false;
        }
        if (!isValidEmail(email)) {
            return false;
        }
        return true;
    }

    private boolean isValidEmail(String email) {
        if (email == null) {
            return false;
        }
        return email.matches("[\\w.]+@\\w+(\\.\\w+)+");
    }

    /**
     * 提交绑定邮箱请求
     */
    private void submitBindEmail() {
        if (IMProxy.getInstance().getIMService() == null || IMLoginManager.getInstance().getLoginInfo() == null) {
            return;
        }
        String weburl = SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.WEB_URL);
        String token = IMLoginManager.getInstance().getToken();
        if (TextUtils.isEmpty(weburl) || TextUtils.isEmpty(token)) {
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        // Sends the id from the latest loadCaptcha call; the captcha code itself is sent
        // untrimmed.
        params.put("sid", sessionId);
        params.put("imgCode", codeInput.getText().toString());
        // Sends the trimmed form checked in isFormValid.
        params.put("email", emailInput.getText().toString().trim());
        // Key 16401 differs from 3, so onResultError treats a failure here as a submit error and
        // leaves the captcha image alone.
        HttpManager2.KeyedItem tag = new HttpManager2.KeyedItem(16401L, null);
        try {
            HttpManager2.getInstance().requestParsed(weburl, token, "tutor", "user_security_verify_comfirmBindEmail_new", JsonUtils.toJson(params), tag, UnBindEmailFragment.this);
        } catch (UnsupportedEncodingException e) {
        }
    }
}
