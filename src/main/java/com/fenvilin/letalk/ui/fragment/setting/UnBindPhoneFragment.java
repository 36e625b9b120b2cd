/*
 * Unbinds the user's phone number behind a picture code. loadCaptcha makes a fresh random session
 * id and asks the server for an image tied to it; submitUnbind sends the user id, that session id
 * and the typed code. Both requests go through HttpManager2 with this fragment as callback, and
 * the KeyedItem keys tell the two replies apart. On success the number is cleared in
 * SettingActivity and two back-stack entries are popped. On failure the captcha gets an error
 * image, or the button comes back and a new captcha is loaded.
 */
package com.fenvilin.letalk.ui.fragment.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.activity.setting.SettingActivity;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.view.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * 解绑手机: opened by ChangePhoneFragment once the password is verified. Shows the bound number,
 * asks for the picture code and unbinds; on success the number is cleared in SettingActivity and
 * both pages of the flow are left.
 */
public class UnBindPhoneFragment extends BaseFragment implements HttpManager2.ResultCallback, HttpManager2.BitmapCallback {

    /**
     * Tags for the captcha and unbind requests; onResult and onResultError compare item.key with
     * these.
     */
    private static final long CAPTCHA_KEY = 3L;
    private static final long UNBIND_KEY = 16402L;

    /**
     * Stays null when the host is not a SettingActivity; every use checks it.
     */
    private SettingActivity settingActivity;
    private ImageView captchaView;
    private ClearEditText codeInput;
    private Button unbindButton;
    /**
     * Replaced on every loadCaptcha call; submitUnbind always sends the latest value.
     */
    private String sessionId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SettingActivity) {
            settingActivity = (SettingActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unbind_phone, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.unbind_phone));
        TextView phoneView = (TextView) view.findViewById(R.id.tv_cur_phone_num);
        // Without a user detail the field keeps whatever the layout shows.
        if (settingActivity != null && settingActivity.getUserDetail() != null) {
            phoneView.setText(StringUtils.maskPhoneForBind(settingActivity.getUserDetail().phone));
        }
        codeInput = (ClearEditText) view.findViewById(R.id.Cet_validate);
        captchaView = (ImageView) view.findViewById(R.id.Iv_code);
        unbindButton = (Button) view.findViewById(R.id.bt_unbind_num);
        captchaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image fetches a new one, which also replaces the session id.
                loadCaptcha();
            }
        });
        unbindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitUnbind();
            }
        });
        // The first captcha is requested as soon as the view exists.
        loadCaptcha();
    }

    private void loadCaptcha() {
        // Each image has its own session id; the typed code is sent with the latest one.
        sessionId = new SecureRandom().nextDouble() + ".unbind";
        // Offline, the session id has already been replaced, but no image is requested: the error
        // image and a toast are shown instead.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            captchaView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.code_err));
            ToastUtils.makeText(getActivity(), getString(R.string.network_no), Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("sId", sessionId);
        try {
            // If JSON encoding fails no request is sent and the previous image stays.
            HttpManager2.getInstance().requestBitmap(webUrl(), IMLoginManager.getInstance().getToken(), "user", "getRegPhoto",
                    JsonParser.toJson(params), new HttpManager2.KeyedItem(CAPTCHA_KEY, null), this);
        } catch (UnsupportedEncodingException ignore) {
        }
    }

    private void submitUnbind() {
        String code = codeInput.getText().toString().trim();
        // Exactly four characters after trimming are accepted; for example "12a" shows the failure
        // toast and sends nothing.
        if (code.length() != 4) {
            ToastUtils.makeText(getActivity(), getString(R.string.verification_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userId", IMLoginManager.getInstance().getPeerId());
        params.put("sid", sessionId);
        params.put("imgCode", code);
        // Disabled while the request is in flight so a second tap cannot send it twice; onResult,
        // onResultError or the catch below turn it back on.
        unbindButton.setEnabled(false);
        try {
            HttpManager2.getInstance().requestParsed(webUrl(), IMLoginManager.getInstance().getToken(), "tutor",
                    "user_security_unbind_phone", JsonParser.toJson(params), new HttpManager2.KeyedItem(UNBIND_KEY, null), this);
        } catch (UnsupportedEncodingException e) {
            // Nothing was sent, so no callback will re-enable the button.
            unbindButton.setEnabled(true);
        }
    }

    private static String webUrl() {
        // The base address is read from SystemConfig on each request.
        return SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.WEB_URL);
    }

    @Override
    public void onBitmap(HttpManager2.KeyedItem extra, Bitmap bitmap) {
        // The reply can arrive after the fragment is detached; a null bitmap leaves the current
        // image.
        if (isAdded() && bitmap != null) {
            captchaView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onResult(HttpManager2.KeyedItem item, ApiResponse res) {
        // Only unbind replies are handled here; a captcha reply or one arriving after detach is
        // dropped.
        if (!isAdded() || item == null || item.key != UNBIND_KEY) {
            return;
        }
        unbindButton.setEnabled(true);
        if (settingActivity != null) {
            // An empty string marks the account as having no phone.
            settingActivity.setPhone("");
        }
        ToastUtils.makeText(getActivity(), getString(R.string.unbind_phone_success), Toast.LENGTH_SHORT).show();
        // Leaves this page and the phone page below it.
        getActivity().getSupportFragmentManager().popBackStack();
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onResultError(HttpManager2.KeyedItem item, String msg) {
        if (!isAdded()) {
            return;
        }
        // A failed captcha only gets the error image; any other failure re-enables the button and
        // loads a fresh image and session id for the next try.
        if (item != null && item.key == CAPTCHA_KEY) {
            captchaView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.code_err));
        } else {
            unbindButton.setEnabled(true);
            loadCaptcha();
        }
        // The server's message is shown when present, otherwise the generic failure text.
        ToastUtils.makeText(getActivity(), TextUtils.isEmpty(msg) ? getString(R.string.unbind_phone_fail) : msg,
                Toast.LENGTH_SHORT).show();
    }
}
