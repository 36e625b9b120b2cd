/*
 * Lets the signed-in user change or unbind the bound phone number, but only after re-entering
 * their password. Both buttons open one password dialog and carry a flag through to
 * navigateAfterVerify: 1 for change, 2 for unbind. When LoginPreferences reports a non-zero
 * password mode, the password is checked on the server by two chained form POSTs: first a key is
 * fetched, then the password is validated with that key. Otherwise it is compared with the login
 * manager's stored password, and wrong entries are counted per login id per day in
 * ConfigPreferences. The fragment relies on its host SettingActivity for the user detail, and on
 * the IMService fetched in onCreate for the login id and password.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.preference.ConfigPreferences;
import com.fenvilin.letalk.datebase.preference.LoginPreferences;
import com.fenvilin.letalk.datebase.entity.UserDetail;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.ApiService;
import com.fenvilin.letalk.http.HttpResponse;
import com.fenvilin.letalk.http.HttpUtil;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.activity.SettingActivity;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.libs.util.AppUtil;
import com.fenvilin.libs.util.DensityUtil;
import com.fenvilin.libs.view.CustomToast;
import com.fenvilin.libs.view.EffectDialog;
import com.fenvilin.libs.view.effect.EffectType;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 修改手机绑定
 */
public class ChangePhoneFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept so initViews can look up child views after onCreateView has inflated the layout.
     */
    private View rootView = null;
    /* 修改手机 */
    private Button changePhoneButton;
    /* 解绑手机 */
    private Button unbindPhoneButton;

    /**
     * Shows the number currently bound, taken from the host activity's user detail in initData.
     */
    private TextView currentPhoneText;
    /* 提示及输入密码对话框 */
    private EffectDialog dialog;

    /**
     * Supplies the login id that prefixes the error-counter keys, and the stored password used in
     * local mode.
     */
    private IMService imService;

    /**
     * Set only when the host is a SettingActivity; initData and onClick dereference it without a
     * null check, so the fragment must be hosted there.
     */
    private SettingActivity settingActivity;

    /* 数据加载中界面 */
    private FrameLayout progressLayout;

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
        imService = IMServiceManager.getInstance().getIMService();
        // Without the service there is no login id or password to check against, so the fragment
        // pops itself off the back stack.
        if (imService == null) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_change_phone, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because initData attaches listeners to the buttons that
        // initViews looks up.
        initViews();
        initData();
    }

    private void initViews() {
        setTitle(getString(R.string.setting_account_security_new));
        changePhoneButton = (Button) rootView.findViewById(R.id.bt_change_num);
        unbindPhoneButton = (Button) rootView.findViewById(R.id.bt_unbind_num);
        // This dialog is reused by every showPasswordDialog call; the unbind-refused branch in
        // onClick replaces it with a new instance, and later password prompts use that one.
        dialog = new EffectDialog(getActivity(), R.style.LeTalk_Dialog);
        currentPhoneText = (TextView) rootView.findViewById(R.id.tv_cur_phone_num);
        progressLayout = (FrameLayout) rootView.findViewById(R.id.fl_progress);
        // The loading overlay stays hidden until requestVerifyKey shows it; the network callbacks
        // hide it again.
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        changePhoneButton.setOnClickListener(this);
        unbindPhoneButton.setOnClickListener(this);
        // If the user detail is null, the text view keeps whatever the layout gives it.
        UserDetail userDetail = settingActivity.getUserDetail();
        if (userDetail != null) {
            currentPhoneText.setText(getString(R.string.bind_and_change_module_current_bind_phone_number, userDetail.phone));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /* 修改绑定手机 */
            case R.id.bt_change_num:
                showPasswordDialog(1);
                break;

            /* 解除绑定手机 */
            case R.id.bt_unbind_num:
                /* 已同时绑定手机和邮箱 */
                if (settingActivity.getUserDetail() != null && !TextUtils.isEmpty(settingActivity.getUserDetail().phone) && !TextUtils.isEmpty(settingActivity.getUserDetail().email)) {
                    showPasswordDialog(2);
                } else if (IMLoginManager.getInstance().getAccountType() == 100) {
                    showPasswordDialog(2);
                } else {
                    /* 您还未绑定手机或邮箱，必须绑定一个手机或者邮箱 */
                    dialog = new EffectDialog(getActivity(), R.style.LeTalk_Dialog);
                    dialog.withTitle(null)
                            .withTitleColor(R.color.color_ff333333)
                            .withDividerColor("#00000000")
                            .withMessage(getString(R.string.bind_not_and_must_change_bind_phone_or_unbind_email))
                            .withMessageColor(R.color.color_ff5a5a5a)
                            .withDialogColor("#FFFFFF")
                            .isCancelableOnTouchOutside(true)
                            .withDuration(300)
                            .withEffect(EffectType.Slidetop)
                            .withButton1Text(getString(R.string.tt_cancel))
                            .withButton2Text(getString(R.string.tt_ok))
                            .setButton1Click(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            }).setButton2Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }).show();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 请输入密码的界面
     *
     * @param flag 修改绑定1/解除绑定2
     */
    private void showPasswordDialog(final int flag) {
        //如果当天输入错误超过3次就不允许再弹
        long lastErrorTime = ConfigPreferences.getInstance().getLong(imService.getLoginManager().getLoginId() + "_PW_TIME");
        // countTimeC starts at now and moves to the stored time of the last wrong entry only if
        // one was saved, so with no record both calendars fall on the same day.
        Calendar countTimeC = ConfigPreferences.getInstance().getCurrentCalendar();
        if (lastErrorTime != 0)//上次输错密码的时间
            countTimeC.setTimeInMillis(lastErrorTime);
        Calendar calendar = ConfigPreferences.getInstance().getCurrentCalendar();

        int times = 0;
        // Only the day of year is compared. For example, if the last error was on day 40 and today
        // is day 40, the stored count applies; if today is day 41, times stays 0.
        if (countTimeC.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
            times = ConfigPreferences.getInstance().getInt(imService.getLoginManager().getLoginId() + "_PW_NUM");
        }
        // At three or more wrong entries today, the user gets a toast and the dialog is not shown.
        if (times >= 3) { // 输入错误3次
            CustomToast.makeText(getActivity(), getString(R.string.modify_password_fail_remind), Toast.LENGTH_SHORT).show();
            return;
        }

        // The custom view holds a ClearEditText with id cet_content; its height is 40dp converted
        // to pixels for the current screen.
        dialog.withTitle(getString(R.string.verification_password))
                .withTitleColor(R.color.color_ff333333)
                .withDividerColor("#11000000")
                .withMessage(getString(R.string.bind_module_ensure_your_data_safe_change_telephone_enter_password))
                .withMessageColor(R.color.color_ff5a5a5a)
                .withDialogColor("#FFFFFF")
                .isCancelableOnTouchOutside(true)
                .withDuration(300)
                .withEffect(EffectType.Slidetop)
                .withButton1Text(getString(R.string.tt_cancel))
                .withButton2Text(getString(R.string.tt_ok))
                .setCustomView(R.layout.view_clear_edit_text, getActivity(), DensityUtil.dpToPx(getActivity(), 40.0F))
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read again on each OK tap, so a retry after a wrong entry sees the
                // new input.
                ClearEditText clearEditText = (ClearEditText) dialog.getCustomView().findViewById(R.id.cet_content);
                String inputPassword = clearEditText.getText().toString();
                // Empty input only shows a toast and leaves the dialog open.
                if (TextUtils.isEmpty(inputPassword)) {
                    CustomToast.makeText(getActivity(), getString(R.string.please_input_enter_password), Toast.LENGTH_SHORT).show();
                } else {
                    // In any non-zero password mode the dialog closes first, and the raw input and
                    // flag go to the server chain. Mode 0 compares the input locally with the
                    // login manager's password.
                    if (LoginPreferences.getInstance().getPasswordMode() != 0) {
                        dialog.dismiss();
                        requestVerifyKey(inputPassword, flag);
                    } else {
                        String oldPassword = imService.getLoginManager().getPassword();
                        if (!inputPassword.equals(oldPassword)) {
                            CustomToast.makeText(getActivity(), getString(R.string.password_not_correct_remind), Toast.LENGTH_SHORT).show();

                            // The same-day count is recomputed here, because the stored count may
                            // belong to an earlier day. For example, a count of 2 saved yesterday
                            // gives times 0 today, and 1 is stored.
                            long lastErrorTime = ConfigPreferences.getInstance().getLong(imService.getLoginManager().getLoginId() + "_PW_TIME");
                            Calendar countTimeC = ConfigPreferences.getInstance().getCurrentCalendar();
                            if (lastErrorTime != 0)//上次输错密码的时间
                                countTimeC.setTimeInMillis(lastErrorTime);
                            Calendar calendar = ConfigPreferences.getInstance().getCurrentCalendar();

                            int times = 0;
                            if (countTimeC.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
                                times = ConfigPreferences.getInstance().getInt(imService.getLoginManager().getLoginId() + "_PW_NUM");
                            }
                            // The timestamp is moved to now on every wrong entry, so the day check
                            // always refers to the latest error.
                            ConfigPreferences.getInstance().putLong(imService.getLoginManager().getLoginId() + "_PW_TIME", ConfigPreferences.getInstance().getCurrentCalendar().getTimeInMillis());
                            ConfigPreferences.getInstance().putInt(imService.getLoginManager().getLoginId() + "_PW_NUM", times + 1);
                            // Example: with times at 2, 3 is stored and the dialog closes, so the
                            // next showPasswordDialog is blocked. Below three, the dialog stays
                            // open for another try.
                            if (times + 1 >= 3) { // 输入错误3次
                                CustomToast.makeText(getActivity(), getString(R.string.modify_password_fail_remind), Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                            return;
                        }
                        // On a local match the dialog closes and the flag picks the next screen.
                        dialog.dismiss();
                        navigateAfterVerify(flag);
                    }
                }
            }
        }).show();
    }

    /**
     * 验证通过后的操作
     */
    private void navigateAfterVerify(int flag) {
        // Both branches reset the counter to 0 and stamp the time as now, then replace the
        // container and add the transaction to the back stack. Flag 1 opens
        // PhoneBindOrForgetPwFragmentNew; any other value opens UnBindPhoneFragment.
        if (1 == flag) {
            ConfigPreferences.getInstance().putLong(imService.getLoginManager().getLoginId() + "_PW_TIME", ConfigPreferences.getInstance().getCurrentCalendar().getTimeInMillis());
            ConfigPreferences.getInstance().putInt(imService.getLoginManager().getLoginId() + "_PW_NUM", 0);
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
            fragmentTransaction.replace(R.id.fragment_container, new PhoneBindOrForgetPwFragmentNew());
            fragmentTransaction.addToBackStack(null);
            // The pop is queued before the commit, so it runs first and removes the top back-stack
            // entry before the replace; the unbind branch has no such pop.
            getActivity().getSupportFragmentManager().popBackStack();
            fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
            fragmentTransaction.commit();
        } else {
            ConfigPreferences.getInstance().putLong(imService.getLoginManager().getLoginId() + "_PW_TIME", ConfigPreferences.getInstance().getCurrentCalendar().getTimeInMillis());
            ConfigPreferences.getInstance().putInt(imService.getLoginManager().getLoginId() + "_PW_NUM", 0);
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
            fragmentTransaction.replace(R.id.fragment_container, new UnBindPhoneFragment());
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
            fragmentTransaction.commit();
        }
    }


    /**
     * 获取key
     *
     * @param pwd 密码
     */
    private void requestVerifyKey(final String pwd, final int flag) {
        //加载中
        progressLayout.setVisibility(View.VISIBLE);
        // The options map is passed to ApiService.post as its second argument; the body is a form
        // with a single "data" field holding JSON.
        Map<String, Object> optionsParams = new HashMap<>();
        optionsParams.put("ticket", IMLoginManager.getInstance().getTicket());
        optionsParams.put("_s", "tutor");
        optionsParams.put("_m", "user_security_verify_getKey");
        optionsParams.put("type", "w");
        optionsParams.put("device", "android");
        optionsParams.put("vercode", AppUtil.getVersionCode(getActivity()));
        Map<String, Object> dataParams = new HashMap<>();
        // The key request's JSON data carries only the login ticket.
        dataParams.put("ticket", IMLoginManager.getInstance().getTicket());
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("data", HttpUtil.toJson(dataParams));
        FormBody body = builder.build();
        ApiClient.getInstance().retrofit.create(ApiService.class).post(ConfigPreferences.getInstance().getUrl(ConfigPreferences.UrlKey
                .WEB_URL), optionsParams, body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The callback can arrive after the fragment is detached; returning early avoids
                // getString and getActivity calls on a detached fragment.
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    try {
                        ResponseBody responseBody = response.body();
                        HttpResponse httpResponse = HttpUtil.parseResponse(responseBody.string());
                        // On success the key is handed to validatePassword and the overlay stays
                        // visible, since that call hides it later. The return skips the error
                        // toast below; any other outcome falls through to hide the overlay and ask
                        // the user to check the network.
                        if (httpResponse != null && httpResponse.success) {
                            String key = httpResponse.data.get("key").getAsString();
                            validatePassword(key, pwd, flag);
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        progressLayout.setVisibility(View.GONE);
                    }
                }
                progressLayout.setVisibility(View.GONE);
                CustomToast.makeText(getActivity(), getString(R.string.network_check_try_again), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                progressLayout.setVisibility(View.GONE);
                CustomToast.makeText(getActivity(), getString(R.string.network_check_try_again), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*
     * 网络请求验证旧密码的正确性
     */
    private void validatePassword(String key, String pwd, final int flag) {
        // Uses the same option set as requestVerifyKey, except for the method name; the JSON data
        // pairs the fetched key with the typed password.
        Map<String, Object> optionsParams = new HashMap<>();
        optionsParams.put("ticket", IMLoginManager.getInstance().getTicket());
        optionsParams.put("_s", "tutor");
        optionsParams.put("_m", "user_security_validate_password");
        optionsParams.put("type", "w");
        optionsParams.put("device", "android");
        optionsParams.put("vercode", AppUtil.getVersionCode(getActivity()));
        Map<String, Object> dataParams = new HashMap<>();
        dataParams.put("key", key);
        dataParams.put("password", pwd);
        //data中的参数，需要转成json字符串
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("data", HttpUtil.toJson(dataParams));
        FormBody body = builder.build();

        ApiClient.getInstance().retrofit.create(ApiService.class).post(ConfigPreferences.getInstance().getUrl(ConfigPreferences.UrlKey
                .WEB_URL), optionsParams, body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!isAdded()) {
                    return;
                }
                // Once the fragment is attached, every response hides the overlay before the
                // result is read.
                progressLayout.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    try {
                        ResponseBody responseBody = response.body();
                        HttpResponse httpResponse = HttpUtil.parseResponse(responseBody.string());
                        // Server-side success goes through navigateAfterVerify, which also resets
                        // the local counter. A rejected password only shows a toast, does not
                        // touch the counter, and leaves the dialog closed, so the user must tap a
                        // button again.
                        if (httpResponse != null && httpResponse.success) {
                            // 密码验证成功，跳转到下个界面
                            navigateAfterVerify(flag);
                        } else {
                            // 密码验证失败，继续输入
                            CustomToast.makeText(getActivity(), getString(R.string.password_not_correct_remind), Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException e) {
                        // An IOException while reading the body is only logged; no toast is shown.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                // Transport failure hides the overlay and asks the user to check the network.
                progressLayout.setVisibility(View.GONE);
                CustomToast.makeText(getActivity(), getString(R.string.network_check_try_again), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
