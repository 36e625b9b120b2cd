/*
 * First step of binding a phone number inside PswResetActivity. The user enters a phone number and
 * the text of an image captcha, then the fragment requests an SMS code and opens
 * PhoneVerifyCodeActivity. Each captcha fetch stores a fresh random session id on the host
 * activity, and that id is sent with the SMS request and passed to the next screen. Requests go
 * through HttpManager2 with numeric keys, 3 for the captcha bitmap and 4101 for the SMS request,
 * and the callbacks here dispatch on those keys. The Next button is enabled only while both inputs
 * pass validation.
 */
package com.fenvilin.letalk.ui.fragment.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.ui.activity.setting.PhoneVerifyCodeActivity;
import com.fenvilin.letalk.ui.activity.setting.PswResetActivity;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.StatisticsUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.graphics.BitmapTint;
import com.fenvilin.libs.view.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class PhoneBindFragment extends BaseFragment implements HttpManager2.ResultCallback, HttpManager2.BitmapCallback {


    /**
     * Source of the random session id; a new value is drawn for each captcha fetch.
     */
    private static final SecureRandom SID_RANDOM = new SecureRandom();

    /**
     * Refreshed, trimmed, from the phone field on each text change; read by onNextClick and sent
     * with the SMS request and to the next screen.
     */
    public  String phoneNumber;
    private View rootView = null;
    private ClearEditText phoneEdit, codeEdit;
    private ImageView captchaView;
    private Button nextButton;
    /**
     * Host activity that holds the session id, user id and fromType. It is set only when attached
     * to PswResetActivity, yet the captcha fetch dereferences it without a check.
     */
    private PswResetActivity resetActivity;

    private FrameLayout progressLayout;

    /**
     * Kept so it can be recycled in onDestroy.
     */
    private Bitmap captchaBitmap;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PswResetActivity) {
            resetActivity = (PswResetActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An earlier view that still has a parent is detached and returned again; otherwise a new
        // one is inflated.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        } else {
            rootView = inflater.inflate(R.layout.fragment_phone_bind, null);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.common_phone_code_bind));
        initViews();
        initCaptcha();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews() {
        phoneEdit = (ClearEditText) rootView.findViewById(R.id.Cet_phone);
        codeEdit = (ClearEditText) rootView.findViewById(R.id.Cet_validate);
        captchaView = (ImageView) rootView.findViewById(R.id.Iv_code);
        progressLayout = (FrameLayout) rootView.findViewById(R.id.fl_progress);
        progressLayout.setVisibility(View.GONE);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        // Disabled until the text listeners find both a valid phone number and captcha text.
        nextButton.setEnabled(false);

        captchaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the captcha image fetches a new image together with a new session id.
                fetchCaptcha();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClick();
            }
        });

        phoneEdit.setOnTextChanged(new ClearEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(View v) {
                // phoneNumber is refreshed here on every edit; onNextClick validates and sends
                // this value.
                phoneNumber = phoneEdit.getText().toString().trim();
                if (isPhoneValid() && isCodeValid()) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });
        codeEdit.setOnTextChanged(new ClearEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(View v) {
                if (isPhoneValid() && isCodeValid()) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });

    }

    private void onNextClick() {
        // These checks repeat the button's phone rule with a toast for the failing case; the
        // keyboard is hidden before sending.
        if ("".equals(phoneNumber)) {
            ToastUtils.makeText(getActivity(), getString(R.string.please_input_phone_number), Toast.LENGTH_SHORT).show();
        } else if (!isValidPhone(phoneNumber)) {
            ToastUtils.makeText(getActivity(), getString(R.string.bind_module_phone_number_format_incorrect), Toast.LENGTH_SHORT).show();
        } else {

            if(getActivity() != null && !getActivity().isFinishing()){
                hideKeyboard(getActivity().getWindow().getDecorView());
            }

            attemptSendCode();
        }
    }

    private boolean isCodeValid() {
        // Valid when the captcha text has at least 4 characters; for example, "ab3" fails and
        // "ab3d" passes.
        return !(codeEdit.getText().toString().length() == 0 || codeEdit.getText().toString().length() < 4);
    }

    /**
     * 初始化验证码
     */
    private void initCaptcha() {
        fetchCaptcha();
    }

    /**
     * 验证码
     */
    public void fetchCaptcha() {
        // Without network a toast is shown, and the old captcha and session id stay.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
            return;
        }
        // The session id is a random double plus the suffix .bind, for example 0.81340271.bind. It
        // is saved on the host before the request so later steps read the same value.
        resetActivity.setSid(SID_RANDOM.nextDouble() + ".bind");
        Map<String, Object> map = new HashMap<>();
        map.put("sId", resetActivity.getSid());

        // Key 3 marks the captcha response so onBitmap accepts only it.
        HttpManager2.KeyedItem keyedItem = new HttpManager2.KeyedItem(3L, null);
        try {
            HttpManager2.getInstance().requestBitmap("https://api.gateway.example/api/w/invoke.htm", "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy", "user", "getRegPhoto", JsonParser.toJson(map), keyedItem, this);
        } catch (UnsupportedEncodingException e) {
            Debugger.e("PhoneBindFragment", "getPicCode e " + e.getMessage());
        }
    }

    /**
     * 获取手机验证码接口
     */
    private void sendPhoneCode() {
        // isNetworkAvailable shows its own toast when offline.
        if (!isNetworkAvailable()) {
            return;
        }
        Debugger.d("PhoneBindFragment", "start get bind phone code");
        // The progress overlay stays until onResult or onResultError hides it.
        progressLayout.setVisibility(View.VISIBLE);
        Map<String, Object> map = new HashMap<>();
        // The request carries type 2, the phone, the session id from the last captcha fetch, and
        // the trimmed captcha text.
        map.put("type", 2);
        map.put("phone", phoneNumber);
        map.put("sid", resetActivity.getSid());
        map.put("imgCode", codeEdit.getText().toString().trim());
        // Key 4101 identifies this request in onResult.
        HttpManager2.KeyedItem keyedItem = new HttpManager2.KeyedItem(4101L, null);
        try {
            HttpManager2.getInstance().requestParsed("https://api.gateway.example/api/w/invoke.htm",
                    "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy",
                    "tutor",
                    "user_security_verify_sendPhoneValidateCode",
                    JsonParser.toJson(map),
                    keyedItem,
                    this
            );
        } catch (UnsupportedEncodingException e) {
            Debugger.e("PhoneBindFragment", "getPhoneCode e:" + e.getMessage());
        }
    }

    @Override
    public void onBitmap(HttpManager2.KeyedItem keyedItem, Bitmap bitmap) {
        // Only a bitmap keyed 3 that arrives while the fragment is attached is shown; it is kept
        // for recycling in onDestroy.
        if (isAdded() && (keyedItem != null && 3L == keyedItem.key)) {
            this.captchaBitmap = bitmap;
            captchaView.setImageBitmap(captchaBitmap);
        }
    }

    /**
     * 发起验证码请求
     */
    private void attemptSendCode() {
        Debugger.d("PhoneBindFragment", "click next");
        if (isAdded()) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                // isDestroyed exists only from API 17, so older versions skip this check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed()) {
                    return;
                }
                sendPhoneCode();
            }
        }
    }

    @Override
    public void onResult(HttpManager2.KeyedItem keyedItem, ApiResponse response) {
        if (!isAdded()) {
            return;
        }
        progressLayout.setVisibility(View.GONE);
        // A response for key 4101 opens the code entry screen; the response body is not read.
        if (keyedItem != null && keyedItem.key == 4101L) {
            openVerifyCodeActivity();
        }

    }

    @Override
    public void onResultError(HttpManager2.KeyedItem keyedItem, String errorDescription) {
        if (!isAdded()) {
            return;
        }
        progressLayout.setVisibility(View.GONE);

        // Errors without a key only hide the progress overlay.
        if (keyedItem == null) {
            return;
        }

        // An empty description shows a generic network hint; otherwise the description itself is
        // shown.
        if ("".equals(errorDescription)) {
            ToastUtils.makeText(getActivity(), getString(R.string.network_check), Toast.LENGTH_SHORT).show();
        } else {
            ToastUtils.makeText(getActivity(), errorDescription, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Only when opened from the bind phone dialog does the menu show a confirm item retitled
        // to log out, with a white back arrow on the toolbar. Otherwise the menu is left empty
        // after clear.
        if (resetActivity == null || resetActivity.isFinishing())
            return;
        menu.clear();
        if ("action_from_bind_phone_dialog".equals(resetActivity.fromType)) {
            setupToolbar();
            inflater.inflate(R.menu.menu_confirm, menu);
            MenuItem checkItem = menu.findItem(R.id.menu_confirm);
            if (checkItem != null){
                checkItem.setTitle(getString(R.string.common_login_out));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (resetActivity == null || resetActivity.isFinishing())
            return false;

        if (item.getItemId() == android.R.id.home) {
            resetActivity.finish();
        } else if (item.getItemId() == R.id.menu_confirm) {
            // Usage time is reported first, then logout and finishLogout run on the host activity
            // in that order.
            StatisticsUtils.reportUseTime(resetActivity, SystemClock.elapsedRealtime());
            resetActivity.logout();
            resetActivity.finishLogout();
        }
        // Both handled items still return the superclass result.
        return super.onOptionsItemSelected(item);
    }

    protected void setupToolbar() {
        final Toolbar toolbar = (Toolbar) resetActivity.findViewById(R.id.toolbar);

        // A state list with a single empty-state entry applies the white-tinted back icon in every
        // state.
        StateListDrawable stateListDrawable = new StateListDrawable();
        Bitmap upArrow = BitmapTint.tintResource(getActivity(), R.drawable.ic_back, Color.WHITE);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), upArrow);
        stateListDrawable.addState(new int[]{}, bitmapDrawable);
        toolbar.setNavigationIcon(stateListDrawable);
        ActionBar supportActionBar = resetActivity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setHomeButtonEnabled(true);
        }
    }

    private void openVerifyCodeActivity() {
        Intent verifyCodeActivity = new Intent(getActivity(), PhoneVerifyCodeActivity.class);
        // The next screen gets the phone, the same session id and captcha text, the host's user
        // id, and a fromType marking the bind flow.
        verifyCodeActivity.putExtra("phone", phoneNumber);
        verifyCodeActivity.putExtra("sid", resetActivity.getSid());
        verifyCodeActivity.putExtra("imageCode", codeEdit.getText().toString().trim());
        verifyCodeActivity.putExtra("UserId", resetActivity.userId);
        verifyCodeActivity.putExtra("fromType", "action_from_bind_phone_act");
        startActivity(verifyCodeActivity);
    }

    /**
     * 网络是否可用
     *
     * @return 条件成立返回true，否则返回false
     */
    private Boolean isNetworkAvailable() {
        Boolean result;
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            result = true;
        } else {
            result = false;
            ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
        }

        return result;
    }


    private boolean isPhoneValid() {
        String number = phoneEdit.getText().toString().trim();
        // The trimmed text must be non-empty and pass StringUtils.isMobileNumber.
        return !TextUtils.isEmpty(number) && isValidPhone(number);
    }

    private boolean isValidPhone(String number) {
        return StringUtils.isMobileNumber(number);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment becomes visible while already resumed, onResume is called again
        // directly.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the pixel memory of the last captcha bitmap once the fragment is destroyed.
        if (captchaBitmap != null && !captchaBitmap.isRecycled()) {
            captchaBitmap.recycle();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }


}
