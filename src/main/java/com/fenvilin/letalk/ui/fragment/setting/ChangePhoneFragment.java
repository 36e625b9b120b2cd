/*
 * Screen in the settings flow where the signed-in user confirms their password before changing or
 * unbinding the bound phone number. Both buttons lead to showPasswordDialog, which enforces a
 * limit of three wrong attempts per day, kept in SystemConfig under keys made of the peer id plus
 * _PW_TIME and _PW_NUM. Depending on the LoginPrefs login type, the password is either compared
 * locally with the stored one or checked by the server in two chained requests, requestVerifyKey
 * then validatePassword. Every success path ends in navigateNext, which resets the counter and
 * swaps in the next fragment. The host SettingActivity supplies the user details, and the
 * IMService from onCreate supplies the peer id and stored password.
 */
package com.fenvilin.letalk.ui.fragment.setting;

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
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.activity.setting.SettingActivity;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.libs.utils.AppInfo;
import com.fenvilin.libs.utils.DensityUtils;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.effects.DialogAnimation;

import okhttp3.ResponseBody;
import okhttp3.FormBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 更换手机
 */
public class ChangePhoneFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated in onCreateView; initViews looks up every child view through it.
     */
    private View rootView = null;
    private Button changeNumButton, unbindNumButton;
    /**
     * Shared dialog builder, created in initViews. The unbind warning path replaces it with a new
     * instance, so later password dialogs reuse whichever instance is current.
     */
    private DialogBuilder dialog;
    /**
     * Set in onAttach only when the host is a SettingActivity; initData and onClick read the user
     * details through it.
     */
    private SettingActivity settingActivity;
    private TextView currentPhoneNumText;
    /**
     * Loading overlay shown while the server checks the password and hidden again by the network
     * callbacks.
     */
    private FrameLayout progressLayout;
    /**
     * Supplies the peer id used in the attempt-counter keys and the locally stored password.
     */
    private IMService imService;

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
        // When the IM service is not available, the screen leaves by popping the back stack. The
        // pop is queued, not run at once.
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
        // initViews must run before initData, because initData attaches listeners to the buttons
        // that initViews looks up.
        initViews();
        initData();
    }

    private void initViews() {
        setTitle(getString(R.string.setting_account_security_new));
        changeNumButton = (Button) rootView.findViewById(R.id.bt_change_num);
        unbindNumButton = (Button) rootView.findViewById(R.id.bt_unbind_num);

        dialog = new DialogBuilder(getActivity(), R.style.LeTalk_Dialog);
        currentPhoneNumText = (TextView) rootView.findViewById(R.id.tv_cur_phone_num);
        progressLayout = (FrameLayout) rootView.findViewById(R.id.fl_progress);
        // Stays hidden until requestVerifyKey shows it.
        progressLayout.setVisibility(View.GONE);
    }

    private void initData() {
        changeNumButton.setOnClickListener(this);
        unbindNumButton.setOnClickListener(this);

        UserDetail info = settingActivity.getUserDetail();
        if (info != null) {
            // The phone number is passed as a format argument to the string resource. When there
            // is no user detail, the text keeps its layout default.
            currentPhoneNumText.setText(getString(R.string.bind_and_change_module_current_bind_phone_number, info.phone));
        }
    }

    @Override
    public void onClick(final View v) {
        // The type passed on is 1 to change the number and 2 to unbind it; navigateNext picks the
        // next screen from it.
        switch (v.getId()) {
            case R.id.bt_change_num:
                showPasswordDialog(1);
                break;

            case R.id.bt_unbind_num:
                // Unbinding with only one of phone or email bound goes to the password dialog only
                // when getLastLoginTime returns exactly 100. Any other value shows an information
                // dialog instead. When both are bound, the password dialog opens directly.
                if (TextUtils.isEmpty(settingActivity.getUserDetail().phone) || TextUtils.isEmpty(settingActivity.getUserDetail().email)) {
                    long lastLogin = IMLoginManager.getInstance().getLastLoginTime();
                    if (lastLogin == 100) {
                        showPasswordDialog(2);
                    } else {
                        // A fresh builder is stored in the shared field. Both of its buttons only
                        // dismiss it, so a later password dialog reuses this instance.
                        dialog = new DialogBuilder(getActivity(), R.style.LeTalk_Dialog);
                        dialog.withTitle((CharSequence) null).withTitleColor(R.color.color_ff333333)
                                .withDividerColor("#00000000").withMessage(getString(R.string.bind_not_and_must_change_bind_phone_or_unbind_email))
                                .withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF").withCancelable(true).withDuration(100).withEffect(DialogAnimation.Fadein)
                                .withButton1Text((CharSequence) getString(R.string.tt_cancel)).withButton2Text((CharSequence) getString(R.string.tt_ok))
                                .setButton1Click(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                })
                                .setButton2Click(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                } else {
                    showPasswordDialog(2);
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

    // 检查密码
    private void showPasswordDialog(final int type) {
        // This is the time of the last wrong attempt for this user, and 0 means none has been
        // stored. In that case cal keeps what getCalendar returns, the same source used for now
        // below, so the day check matches.
        long lastTime = SystemConfig.getInstance().getRawLong(imService.getUserInfoManager().getPeerId() + "_PW_TIME");
        Calendar cal = SystemConfig.getInstance().getCalendar();
        if (lastTime != 0) {
            cal.setTimeInMillis(lastTime);
        }
        Calendar now = SystemConfig.getInstance().getCalendar();

        int count = 0;
        // Only DAY_OF_YEAR is compared. If the last failure was on a different day, the stored
        // count is ignored and counting starts again from 0.
        if (cal.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            count = SystemConfig.getInstance().getRawInt(imService.getUserInfoManager().getPeerId() + "_PW_NUM");
        }
        // With three failures already recorded today, the dialog is not shown at all; only the
        // reminder toast appears.
        if (count >= 3) {
            ToastUtils.makeText(getActivity(),
                    getString(R.string.modify_password_fail_remind), Toast.LENGTH_SHORT).show();
        } else {
            // The dialog gets a custom ClearEditText row that is 40dp high; button 2 reads the
            // password from it.
            dialog.withTitle((CharSequence) getString(R.string.verification_password))
                    .withTitleColor(R.color.color_ff333333)
                    .withDividerColor("#11000000").withMessage(getString(R.string.bind_module_ensure_your_data_safe_change_telephone_enter_password))
                    .withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF").withCancelable(true).withDuration(100).withEffect(DialogAnimation.Fadein)
                    .withButton1Text((CharSequence) getString(R.string.tt_cancel)).withButton2Text((CharSequence) getString(R.string.tt_ok))
                    .setCustomView(R.layout.view_clear_edit_text, getActivity(), DensityUtils.dp2px(getActivity(), 40.0F))
                    .setButton1Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    })
                    .setButton2Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClearEditText contentText = (ClearEditText) dialog.getCustomView().findViewById(R.id.cet_content);
                            final String message = contentText.getText().toString();
                            if (TextUtils.isEmpty(message)) {
                                ToastUtils.makeText(getActivity(), getString(R.string.please_input_enter_password), Toast.LENGTH_SHORT).show();
                            } else {
                                // A nonzero login type sends the password to the server. The
                                // dialog closes first, and the result arrives asynchronously
                                // through requestVerifyKey. Type 0 compares the password with the
                                // locally stored one.
                                if (LoginPrefs.getInstance().getLoginType() != 0) {
                                    dialog.dismiss();
                                    requestVerifyKey(message, type);
                                } else {
                                    // 验证密码
                                    if (message.equals(imService.getUserInfoManager().getPassword())) {
                                        dialog.dismiss();
                                        navigateNext(type);
                                    } else {
                                        ToastUtils.makeText(getActivity(), getString(R.string.password_not_correct_remind), Toast.LENGTH_SHORT).show();
                                        // 密码验证计算次数
                                        long lastTime = SystemConfig.getInstance().getRawLong(imService.getUserInfoManager().getPeerId() + "_PW_TIME");
                                        Calendar cal = SystemConfig.getInstance().getCalendar();
                                        if (lastTime != 0) {
                                            cal.setTimeInMillis(lastTime);
                                        }
                                        Calendar now = SystemConfig.getInstance().getCalendar();
                                        int count = 0;
                                        if (cal.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                                            count = SystemConfig.getInstance().getRawInt(imService.getUserInfoManager().getPeerId() + "_PW_NUM");
                                        }

                                        // 密码验证计算次数
                                        SystemConfig.getInstance().setRawLong(imService.getUserInfoManager()
                                                .getPeerId() + "_PW_TIME", SystemConfig.getInstance().getCalendar().getTimeInMillis());
                                        SystemConfig.getInstance().setRawInt(imService.getUserInfoManager().getPeerId() + "_PW_NUM", count + 1);

                                        count++;
                                        // Reaching the limit closes the dialog, and the check at
                                        // the top of showPasswordDialog blocks reopening it for
                                        // the rest of the day.
                                        if (count >= 3) {
                                            ToastUtils.makeText(getActivity(), getString(R.string.modify_password_fail_remind), Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                        }
                                    }
                                }
                            }
                        }
                    }).show();
        }
    }

    /**
     * @param type 1：更换手机 2：解绑手机
     */
    private void navigateNext(int type) {
        // Both branches stamp the current time with a zero count, which clears today's failures.
        // Each then replaces fragment_container with the next screen and adds the change to the
        // back stack.
        if (1 == type) { // 更换手机
            // 密码验证计算次数
            SystemConfig.getInstance().setRawLong(imService.getUserInfoManager()
                    .getPeerId() + "_PW_TIME", SystemConfig.getInstance().getCalendar().getTimeInMillis());
            SystemConfig.getInstance().setRawInt(imService.getUserInfoManager().getPeerId() + "_PW_NUM", 0);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                            R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);

            transaction.replace(R.id.fragment_container, new PhoneBindOrForgetPwFragmentNew());
            transaction.addToBackStack(null);

            // The pop is queued ahead of the commit, so the current top entry is removed first.
            // Back from the new phone screen then skips this screen. The unbind branch has no pop,
            // so back returns here.
            getActivity().getSupportFragmentManager().popBackStack();
            transaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                    R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
            transaction.commit();
        } else {  // 解绑手机
            // 密码验证计算次数
            SystemConfig.getInstance().setRawLong(imService.getUserInfoManager().getPeerId() + "_PW_TIME",
                    SystemConfig.getInstance().getCalendar().getTimeInMillis());
            SystemConfig.getInstance().setRawInt(imService.getUserInfoManager().getPeerId()
                    + "_PW_NUM", 0);

            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                            R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);

            transaction.replace(R.id.fragment_container, new UnBindPhoneFragment());
            transaction.addToBackStack(null);
            transaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                    R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
            transaction.commit();
        }
    }

    // 获取key
    private void requestVerifyKey(final String oldPassword, final int type) {
        // Password checking on the server takes two requests. This one fetches a key, and
        // validatePassword sends the key together with the password. The overlay stays up across
        // both.
        progressLayout.setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<>();
        params.put("ticket", IMLoginManager.getInstance().getToken());
        params.put("_s", "tutor");
        // The _s and _m query values choose the server method: here the key request.
        params.put("_m", "user_security_verify_getKey");
        params.put("type", "w");
        params.put("device", "android");
        params.put("vercode", AppInfo.getVersionCode(getActivity()));

        final Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("ticket", IMLoginManager.getInstance().getToken());
        final FormBody.Builder builder = new FormBody.Builder();
        // The request body is a single form field, data, holding the JSON-encoded map.
        builder.add("data", JsonParser.toJson(dataMap));
        final FormBody formBody = builder.build();

        // Posts to the base address stored under WEB_URL, with params as the query map and
        // formBody as the body.
        HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).postBody(SystemConfig.getInstance().
                getConfigString(SystemConfig.SystemConfigKey.WEB_URL), params, formBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The reply is dropped if the fragment has been detached, because getString and
                // getActivity need an attached fragment.
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    try {
                        ApiResponse res = JsonParser.parseResponse(response.body().string());
                        if (res != null && res.success) {
                            // Returns without hiding the overlay, because validatePassword hides
                            // it when the second request ends.
                            String key = res.datas.get("key").getAsString();
                            validatePassword(key, oldPassword, type);
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        progressLayout.setVisibility(View.GONE);
                    }
                }
                // An HTTP error status, a reply that fails to parse or is not successful, and a
                // read failure all end here with the network timeout toast.
                progressLayout.setVisibility(View.GONE);
                ToastUtils.makeText(getActivity(), getString(R.string.network_timeout), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                progressLayout.setVisibility(View.GONE);
                ToastUtils.makeText(getActivity(), getString(R.string.network_timeout), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void validatePassword(String key, String oldPassword, final int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("ticket", IMLoginManager.getInstance().getToken());
        params.put("_s", "tutor");
        // Same query layout as the key request, but selecting the password validation method; the
        // body carries the key and the password.
        params.put("_m", "user_security_validate_password");
        params.put("type", "w");
        params.put("device", "android");
        params.put("vercode", AppInfo.getVersionCode(getActivity()));

        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("key", key);
        dataMap.put("password", oldPassword);
        final FormBody.Builder builder = new FormBody.Builder();
        builder.add("data", JsonParser.toJson(dataMap));
        final FormBody formBody = builder.build();

        HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).postBody(SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.WEB_URL),
                params, formBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!isAdded()) {
                    return;
                }
                // The overlay is hidden before the result is looked at, so every reply ends the
                // loading state.
                progressLayout.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    try {
                        ApiResponse res = JsonParser.parseResponse(response.body().string());
                        if (res != null && res.success) {
                            navigateNext(type);
                        } else {
                            // A server rejection shows the wrong-password toast. An HTTP error
                            // status or a read failure shows nothing beyond hiding the overlay.
                            ToastUtils.makeText(getActivity(), getString(R.string.password_not_correct_remind), Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                progressLayout.setVisibility(View.GONE);
                ToastUtils.makeText(getActivity(), getString(R.string.network_timeout), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
