/*
 * Edits the logged-in user's nickname inside UserInfoActivity. Once the view is created, the input
 * is filled with the current name from the IM service and the keyboard is shown. Tapping save
 * disables the item and, when the network is up, posts the trimmed nickname through Retrofit. A
 * successful reply writes the name into the login info, its saved copy and the cached contact,
 * then pops the fragment; each failure path shows a toast and re-enables the input and the save
 * item. The IM service fetched in loadUserInfo is reused when saving, and saveMenuItem keeps the
 * item that the callbacks re-enable.
 */
package com.fenvilin.letalk.ui.fragment.setting;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.FragmentStandardModifyBinding;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.http.response.EmptyResponse;
import com.fenvilin.letalk.imservice.manager.IMContactManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.activity.setting.UserInfoActivity;
import com.fenvilin.letalk.ui.fragment.base.BaseDataBindingFragment;
import com.fenvilin.letalk.ui.widget.ContainsEmojiEditText;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.utils.DensityUtils;
import com.fenvilin.libs.view.ToastUtils;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/****
 *
 * 昵称修改页面
 * */

public class MeNickFragment extends BaseDataBindingFragment<FragmentStandardModifyBinding> implements View.OnClickListener {
    /**
     * Host activity; onAttach finishes any other host, and the keyboard helpers used here are
     * called on it.
     */
    private UserInfoActivity userInfoActivity;

    private ContainsEmojiEditText nickInput;
    private FrameLayout progressLayout;
    private TextView titleText;
    private TextView tipText;
    /**
     * Set when save is tapped so the asynchronous callbacks can re-enable the same item; it is
     * null until then.
     */
    private MenuItem saveMenuItem;
    /**
     * Fetched once in loadUserInfo; saving reads the login id from it.
     */
    private IMService imService;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        /**获取activity的数据*/

        if (activity instanceof UserInfoActivity) {
            userInfoActivity = (UserInfoActivity) activity;
        }else{
            // Any other host is closed, because the view setup and the save flow call
            // UserInfoActivity's helpers.
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

@Override
protected int getLayoutId() {
    // Layout that the data-binding base class inflates into binding; all views here are looked up
    // from its root.
    return R.layout.fragment_standard_modify;
}

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        /**初始化视图控件*/
        initViews();

        /**初始化数据*/
        loadUserInfo();
    }

    private void initViews(){
        setTitle(getResources().getString(R.string.friend_nick));

        progressLayout = (FrameLayout) binding.getRoot().findViewById(R.id.fl_progress);
        //进度条隐藏
        progressLayout.setVisibility(View.GONE);

        nickInput = (ContainsEmojiEditText) binding.getRoot().findViewById(R.id.cet_remark);
        titleText = (TextView)  binding.getRoot().findViewById(R.id.tv_title);

        // 输入框默认值
        nickInput.setHint(getResources().getString(R.string.friend_nick));
        // 显示软键盘和光标
        userInfoActivity.showKeyBoard(nickInput);
        nickInput.setCursorVisible(true);

        // The input row is given full width, a height of 40 and a top margin of 16, all in dp
        // units converted by DensityUtils.
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(getActivity(),40));
        contentParams.topMargin = DensityUtils.dp2px(getActivity(),16); //上边距
        View contentLayout = binding.getRoot().findViewById(R.id.fl_content);
        contentLayout.setLayoutParams(contentParams);


        tipText = (TextView)  binding.getRoot().findViewById(R.id.tv_tip);
        // The shared layout's title is hidden, and its tip line shows the nickname hint instead.
        titleText.setVisibility(View.GONE);
        tipText.setVisibility(View.VISIBLE);
        tipText.setText(getResources().getString(R.string.my_info_take_a_nickname));

        //进度条隐藏
        progressLayout.setVisibility(View.GONE);
    }


    private void loadUserInfo() {
        imService = IMProxy.getInstance().getIMService();
        // Without the IM service there is no login info to show and no id to save, so the page is
        // left at once.
        if (imService == null) {
            userInfoActivity.onBackPressed();
            return;
        }

        ContactUser userEntity = imService.getUserInfoManager().getLoginInfo();
        nickInput.setText(userEntity.getMainName());
    }


    @Override
    public void onClick(View v) {
    }

@Override
public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the save action, whose clicks are handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_save, menu);
        }

@Override
public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        }

@Override
public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back. Save disables itself immediately so repeated taps do not start a
        // second request. It is re-enabled at once when offline, and otherwise by the request
        // callbacks on failure.
        if (item.getItemId() == android.R.id.home) {
        getActivity().onBackPressed();
        return true;
        } else if (item.getItemId() == R.id.menu_save) {
        saveMenuItem = item;
        //保存不可选择
        item.setEnabled(false);
        userInfoActivity.hideKeyboard(nickInput);
        //网络可用时保存
        if ((NetworkUtils.isNetworkAvailable(getActivity()))) {
            showLoading();
            // The request is keyed by the login id of the service fetched in loadUserInfo.
            saveNick(imService.getUserInfoManager().getLoginId(), nickInput.getText().toString().trim());
        } else {
        //网络不可用

            ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable),
            Toast.LENGTH_SHORT).show();
        item.setEnabled(true);
        }
        return true;
        }
        // Returning false leaves other menu items to other handlers.
        return false;
        }


    /**
     * maps carries the ticket, the _s and _m routing pair, the type, the device and the version,
     * all passed to postBody alongside the form. The user id and nickname travel as one JSON
     * string in the form field data, for example an object holding userId 7 and nick Ann.
     */
    private void saveNick(long userId, String nick) {
        Map<String, Object> maps = new HashMap<>();
        maps.put("ticket", IMLoginManager.getInstance().getToken());
        maps.put("_s", "user");
        maps.put("_m", "setNick");
        maps.put("type", "w");
        maps.put("device", "android");
        maps.put("vercode", IMLoginManager.getInstance().getVersion2());

        Map<String, Object> datas = new HashMap<>();
        datas.put("userId", userId);
        datas.put("nick", nick);

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("data", JsonParser.toJson(datas));
        FormBody formBody = builder.build();

        Call<ResponseBody> call = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class)
                .postBody("https://api.service.example/api/w/invoke.htm", maps, formBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Everything below touches the activity, so a reply after detach, finishing or
                // destruction only closes the body.
                if (isAdded() && !getActivity().isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed())) {
                    hideLoading();
                    EmptyResponse result;
                    // Parsing needs a 2xx status and a live user-info manager; otherwise the reply
                    // is treated as a failure.
                    if (response.isSuccessful() && null != IMProxy.getInstance().getIMService()
                            && null != IMProxy.getInstance().getIMService().getUserInfoManager()) {
                        try {
                            // Reads the whole body with the platform default charset; OkHttp's
                            // bytes() also closes it.
                            String json = new String(response.body().bytes(), Charset.defaultCharset());
                            result = JsonParser.parseResult(json, EmptyResponse.class);

                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastUtils.makeText(getActivity(), getString(R.string.modify_fail),
                                    Toast.LENGTH_SHORT).show();
                            nickInput.setEnabled(true);
                            saveMenuItem.setEnabled(true);
                            return;
                        }
                        // isSuccess is the server's own flag inside the parsed reply, separate
                        // from the HTTP status.
                        if (result.isSuccess) {
                            IMLoginManager loginManager = IMProxy.getInstance().getLoginService();
                            if (loginManager != null) {
                                //修改loginentity
                                ContactUser contactUser = loginManager.getLoginInfo();
                                contactUser.setMainName(nickInput.getText().toString().trim());
                                loginManager.updateLoginInfo(contactUser);
                                loginManager.saveLoginInfo(contactUser);

                                //做个别名的处理
                                ContactEntity contactEntity = IMContactManager.getInstance().findCachedUser(contactUser.getPeerId());
                                if (contactEntity != null) {
                                    contactEntity.setMainName(nickInput.getText().toString().trim());
                                    IMContactManager.getInstance().updateFriend(contactEntity);
                                }
                                ToastUtils.makeText(getActivity(), getString(R.string.modify_nick_success),
                                        Toast.LENGTH_SHORT).show();
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        } else {
                            // The server's message is shown when present, and the generic failure
                            // text otherwise; the input and save item are then enabled for another
                            // try.
                            if (TextUtils.isEmpty(result.message)) {
                                ToastUtils.makeText(getActivity(), getString(R.string.modify_fail),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                ToastUtils.makeText(getActivity(), result.message,
                                        Toast.LENGTH_SHORT).show();
                            }
                            nickInput.setEnabled(true);
                            saveMenuItem.setEnabled(true);
                        }
                    } else {
                        // An unsuccessful response has no body, so the close matters only when
                        // the IM service is missing.
                        if (response.body() != null) response.body().close();
                        ToastUtils.makeText(getActivity(), getString(R.string.modify_fail),
                                Toast.LENGTH_SHORT).show();
                        nickInput.setEnabled(true);
                        saveMenuItem.setEnabled(true);
                    }
                } else if (response.body() != null) {
                    response.body().close();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures use the same lifecycle guard; loading is cleared and the
                // controls are re-enabled only while the activity is still usable.
                if (isAdded() && !getActivity().isFinishing()
                        && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed())) {
                    hideLoading();

                    ToastUtils.makeText(getActivity(), getString(R.string.modify_fail),
                            Toast.LENGTH_SHORT).show();
                    nickInput.setEnabled(true);
                    saveMenuItem.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard whenever the page stops, since initViews opened it.
        userInfoActivity.hideKeyboard(nickInput);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void showLoading() {
        // Loading disables the input and shows the activity's managed dialog with id 1;
        // hideLoading removes that same id, so the two must stay in step.
        nickInput.setEnabled(false);
        if (isAdded()) getActivity().showDialog(1);
    }

    private void hideLoading() {
        // Hiding also re-hides the progress overlay, but it does not re-enable the input; each
        // failure path does that itself.
        progressLayout.setVisibility(View.GONE);
        if (isAdded()) getActivity().removeDialog(1);
    }

}
