/*
 * Second step of changing the account phone number: it shows the new number passed in, takes a
 * verification code and submits it to the server. The number arrives under PHONE_NUMBER in the
 * fragment arguments or saved state and is read in onCreate. onViewCreated then wires the views
 * and starts a 60-second resend countdown, and updateConfirmButton enables confirm only for a
 * four-character code. Confirm posts the user id, number and code through Retrofit. On a
 * successful result the new number is written to the current user, the session database, the
 * friend cache and the host SettingActivity's user detail, then two back-stack entries are popped.
 */
package com.fenvilin.letalk.ui.fragment.setting;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.http.response.EmptyResponse;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.media.ResendCodeTimer;
import com.fenvilin.letalk.ui.activity.setting.SettingActivity;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.animation.DialogAnimation;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description 修改手机号码到第二页，输入验证码界面
 */
public class VerficationCodeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated layout; initViews looks every child view up from it, so it must be set in
     * onCreateView first.
     */
    private View rootView;

    private TextView phoneText;
    private Button confirmButton;
    private Button sendButton;
    private ClearEditText codeEditText;
    private FrameLayout progressBar;
    /**
     * Created in initListeners with both buttons passed in; cancelled in onDestroy so the
     * countdown does not keep ticking after the fragment is gone.
     */
    private ResendCodeTimer timer;


    /**
     * Fetched once in onCreate; supplies the user id for the request and the managers updated
     * after a successful change.
     */
    private IMService imService;

    /**
     * Set only when the host is a SettingActivity; the success path writes the new phone into its
     * user detail.
     */
    private SettingActivity settingActivity;

    private String phoneNumber;            // 对应服务器用户信息中的phone字段
    /**
     * One key shared by the arguments and the saved-state bundle.
     */
    private static final String PHONE_NUMBER = "PHONE_NUM";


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
        // Saved state is read first and the arguments second, so when both hold a number the
        // argument value is the one kept.
        if (savedInstanceState != null && savedInstanceState.containsKey(PHONE_NUMBER)) {
            phoneNumber = savedInstanceState.getString(PHONE_NUMBER);
        }
        Bundle bundle = getArguments();
        if (null != bundle && bundle.containsKey(PHONE_NUMBER)) {
            phoneNumber = bundle.getString(PHONE_NUMBER);
        }

        // With no number from either source there is nothing to verify, so the host activity is
        // finished.
        if (TextUtils.isEmpty(phoneNumber)) {
            getActivity().finish();
        }

        imService = IMProxy.getInstance().getIMService();
        if (null == imService) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_verification_code, container, false);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first because initListeners uses the view fields it assigns.
        initViews();
        initListeners();
    }

    private void initViews() {
        setTitle(getString(R.string.bind_and_change_module_change_phone));
        phoneText = (TextView) rootView.findViewById(R.id.tv_phone);
        codeEditText = (ClearEditText) rootView.findViewById(R.id.cet_verfication_code);
        sendButton = (Button) rootView.findViewById(R.id.bt_send);
        confirmButton = (Button) rootView.findViewById(R.id.bt_confirm);
        progressBar = (FrameLayout) rootView.findViewById(R.id.progress_bar);

        // The overlay stays hidden until confirm is pressed; both request callbacks hide it again.
        progressBar.setVisibility(View.GONE);
    }

    private void initListeners() {
        phoneText.setText(phoneNumber);
        confirmButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // 输入验证码以后，更新确认按钮的可用性
        codeEditText.setOnTextChanged(new ClearEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(View view) {
                // Text changes are ignored once the fragment is detached or its activity is
                // finishing; isDestroyed is only queried on API 17 and later, where it exists.
                if (isAdded() && !getActivity().isFinishing() && !((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && getActivity().isDestroyed())) {
                    updateConfirmButton();
                }
            }
        });

        // Sets the starting state: the field is empty here, so confirm starts disabled.
        updateConfirmButton();

        // 验证码重置倒计时逻辑
        timer = new ResendCodeTimer(getActivity(), 60000L, 1000L, confirmButton, sendButton);
        // 60000 ms total with a 1000 ms tick, i.e. 60 ticks; it starts as soon as the listeners
        // are wired.
        timer.start();// 开始计时
    }

    private void updateConfirmButton() {
        // Disabled when the text is empty, only whitespace, or not exactly 4 characters long; e.g.
        // "123" and "    " disable it, "1234" enables it. The length check uses the untrimmed
        // text.
        if (TextUtils.isEmpty(codeEditText.getText().toString()) ||
                TextUtils.isEmpty(codeEditText.getText().toString().trim()) ||
                codeEditText.getText().toString().length() != 4) {
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setEnabled(true);
        }
    }


    /**
     * @desc 保存Fragment状态：手机号码
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty number is not saved, so on restore only the arguments can supply it.
        if (!TextUtils.isEmpty(phoneNumber)) {
            outState.putString(PHONE_NUMBER, phoneNumber);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up button opens a reminder dialog instead of leaving at once; returning true
        // consumes the event.
        if (item.getItemId() == android.R.id.home) {
            final DialogBuilder dialog = new DialogBuilder(getContext(), R.style.LeTalk_Dialog);
            dialog.setTitle(null).setTitleColor(R.color.color_ff333333)
                    .setBackgroundColor("#00000000")
                    .setMessage(getString(R.string.verification_code_delayed_remind))
                    .setMessageColor(R.color.color_ff5a5a5a)
                    .setButtonTextColor("#FFFFFF")
                    .setCancelable(true)
                    .setDimAmount(100)
                    .setAnimation(DialogAnimation.Fadein)
                    .setNegativeButton(getString(R.string.tt_cancel))
                    .setPositiveButton(getString(R.string.common_confirm))
                    .setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // The positive button only closes the dialog and keeps the user on
                            // this page.
                            dialog.dismiss();
                        }
                    })
                    .setNegativeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The negative button runs the activity's back handling, leaving this
                            // page, then closes the dialog.
                            getActivity().onBackPressed();
                            dialog.dismiss();
                        }
                    })
                    .show();
            return true;
        } else {
            // Every other menu item is handled by the superclass.
            return super.onOptionsItemSelected(item);
        }
    }


    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_send:
                // The send button does not issue a request; it only shows one of two toasts,
                // depending on whether a network is available.
                boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
                if (isNetworkAvailable) {
                    String message = getString(R.string.verification_code_reset_to_please_back) ;
                    ToastUtils.makeText(getActivity(), message , Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable) , Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.bt_confirm:
                // Only emptiness is checked here; the four-character rule is enforced by the
                // confirm button's enabled state.
                if (isAdded() && !TextUtils.isEmpty(codeEditText.getText().toString())) {
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        // 修改服务器中手机信息
                        showProgress();
                        // The progress overlay goes up before the asynchronous call and comes down
                        // in onResponse or onFailure.
                        confirmBindPhone(imService.getUserInfoManager().getPeerId(), phoneNumber , codeEditText.getText().toString());
                    } else {
                        ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable) , Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
        }
    }

    /**
     * Query parameters go in params. userId, authCode and phone are sent as one JSON string in
     * the form field "data".
     */
    private void confirmBindPhone(long userId, String phone, String authCode) {
        // These entries go out as query parameters, while the user data travels separately in the
        // form body.
        Map<String, Object> params = new HashMap<>();
        String session = IMLoginManager.getInstance().getToken();
        String appName = "user";
        String method = "comfirmBindPhone";
        params.put("ticket", session);
        params.put("_s", appName);
        params.put("_m", method);
        params.put("type", "w");
        params.put("device", "android");
        params.put("vercode", IMLoginManager.getInstance().getThirdLoginType());


        // Serialised to one JSON string holding userId, authCode and phone, and sent as the single
        // form field "data".
        Map<String, Object> dataMap = new HashMap<>();
        String key = "data";
        String dataJson;
        dataMap.put("userId", userId);
        dataMap.put("authCode", authCode);
        dataMap.put("phone", phone);

        FormBody.Builder builder = new FormBody.Builder();
        dataJson = JsonParser.toJson(dataMap);
        builder.add(key, dataJson);
        FormBody requestBody = builder.build();

        // A fresh HttpApi proxy is created from the shared Retrofit instance for each request.
        HttpApi httpApi = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class);
        Call<ResponseBody> call = httpApi.postBody("https://api.school.example/api/w/invoke.htm", params, requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A reply that arrives after the fragment is detached or the activity is closing
                // is dropped without touching the views.
                if (isAdded() && !getActivity().isFinishing() && !((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && getActivity().isDestroyed())) {
                    hideProgress();
                    if (response.isSuccessful()) {
                        EmptyResponse result;
                        try {
                            // 解析Body中的内容，进行判断
                            String json = new String(response.body().bytes(), Charset.defaultCharset());
                            result = JsonParser.parseResult(json, EmptyResponse.class);
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastUtils.makeText(getActivity(), getString(R.string.verification_failed) , Toast.LENGTH_SHORT).show();
                            result = null;
                        }

                        if (result != null) {
                            if (result.isSuccess) {
                                // 成功  如有可能，顺便将手机号同步到我的信息中
                                ContactUser model = imService.getUserInfoManager().getCurrentContactUser();
                                model.setPhone(phoneNumber);
                                imService.getDbSessionManager().setUserInfo(model);
                                // 重置联系人数据库
                                ContactEntity entity = imService.getFriendManager().findCachedUser(model.getPeerId());
                                if(null != entity){
                                    imService.getFriendManager().updateFriend(entity);
                                }
                                ToastUtils.makeText(getActivity(), getString(R.string.bind_telephone_success_two) , Toast.LENGTH_SHORT).show();
                                settingActivity.getUserDetail().phone = phoneNumber;

                                // Each call pops one entry, so the two calls remove this page and
                                // the one beneath it, ending the change-phone flow.
                                getActivity().getSupportFragmentManager().popBackStack();
                                getActivity().getSupportFragmentManager().popBackStack();
                            } else {
                                ToastUtils.makeText(getActivity(), getString(R.string.verification_failed) , Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        ToastUtils.makeText(getActivity(), getString(R.string.verification_failed) , Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (isAdded() && !getActivity().isFinishing() && !((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && getActivity().isDestroyed())) {
                    hideProgress();
                    // 请求超时
                    if (t instanceof SocketTimeoutException) {
                        // A socket timeout gets its own message; every other failure shares the
                        // generic one.
                        ToastUtils.makeText(getActivity(), getString(R.string.verification_overtime) , Toast.LENGTH_SHORT).show();
                    } else {
                        ToastUtils.makeText(getActivity(), getString(R.string.verification_failed) , Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is null if the view was never created, hence the check.
        if (timer != null) {
            timer.cancel();
        }
    }
}
