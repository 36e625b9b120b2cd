/*
 * Lets the logged-in user change their own nickname inside UserInfoActivity, using the shared
 * modify layout filled in from the login info held by the IM service. Choosing save checks the
 * network, disables input and shows a host dialog, then sends the trimmed nick to the server
 * through updateNick. The asynchronous callback first returns early if the fragment or activity is
 * gone. On a successful server reply it writes the nick into the login info and the user's own
 * contact entry and pops back. Otherwise it shows an error and re-enables the field and the save
 * item.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.databinding.FriendRemarkBinding;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.ApiService;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.response.BaseResponse;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.manager.ContactManager;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.activity.UserInfoActivity;
import com.fenvilin.letalk.ui.widget.ContainsEmojiEditText;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.utils.DensityUtils;
import com.fenvilin.libs.view.ToastUtils;

import g.ac;
import g.p;

import i.b_2;
import i.d_2;
import i.l;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 本类表示我的昵称的设置界面
 */

public class MeNickFragment extends BaseDataBindingFragment<FriendRemarkBinding> implements View.OnClickListener {
    /**
     * Fetched once in initData; the save handler reads the login id from it.
     */
    private IMService imService;

    private ContainsEmojiEditText nickEditText;
    private FrameLayout progressLayout;
    private TextView tipView;
    /**
     * Assigned only when save is pressed, and updateNick is only called after that, so the
     * callbacks that re-enable it see it set.
     */
    private MenuItem saveMenuItem;
    private TextView titleView;
    private UserInfoActivity userInfoActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host is finished right away, since keyboard handling and back navigation go
        // through userInfoActivity.
        if (context instanceof UserInfoActivity) {
            userInfoActivity = (UserInfoActivity) context;
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_standard_modify;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initData();
    }

    private void initViews() {
        setToolbarTitle(getResources().getString(R.string.friend_nick));
        progressLayout = (FrameLayout) binding.getRoot().findViewById(R.id.fl_progress);
        progressLayout.setVisibility(View.GONE);
        nickEditText = (ContainsEmojiEditText) binding.getRoot().findViewById(R.id.cet_remark);
        titleView = (TextView) binding.getRoot().findViewById(R.id.tv_title);
        nickEditText.setHint(getResources().getString(R.string.friend_nick));
        userInfoActivity.showKeyBoard(nickEditText);
        nickEditText.setCursorVisible(true);
        // The content row is 40dp high with a 16dp top margin, converted to pixels for the screen
        // density.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(getActivity(), 40));
        layoutParams.topMargin = DensityUtils.dip2px(getActivity(), 16f);
        binding.getRoot().findViewById(R.id.fl_content).setLayoutParams(layoutParams);
        tipView = (TextView) binding.getRoot().findViewById(R.id.tv_tip);
        titleView.setVisibility(View.GONE);
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(getResources().getString(R.string.my_info_take_a_nickname));
        progressLayout.setVisibility(View.GONE);
    }

    private void initData() {
        imService = IMServiceManager.getInstance().getIMService();
        // Without the IM service there is no login info to fill in and no id to save under, so the
        // screen backs out.
        if (null != imService) {
            com.fenvilin.letalk.datebase.entity.UserEntity userEntity = imService.getLoginManager().getLoginInfo();
            nickEditText.setText(userEntity.getNick());
        } else userInfoActivity.onBackPressed();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Unlike the group-nick screen, the menu is not cleared, so save is added to whatever
        // items are already there.
        inflater.inflate(R.menu.menu_save, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        } else if (item.getItemId() == R.id.menu_save) {
            // Disabling the item at once blocks a second submit while a request is in flight;
            // every failure path below turns it back on.
            saveMenuItem = item;
            saveMenuItem.setEnabled(false);
            userInfoActivity.hideKeyboard(nickEditText);
            // The network check comes before the loading dialog, so a tap while offline only shows
            // a toast and restores the item.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                showLoading();
                // Because of the trim, an input of "  Tom " is sent as "Tom", and the success path
                // stores the same trimmed text.
                updateNick(imService.getLoginManager().getLoginId(), nickEditText.getText().toString().trim());
            } else {
                ToastUtils.makeText(getActivity(), getString(R.string.network_no), Toast.LENGTH_SHORT).show();
                saveMenuItem.setEnabled(true);
            }
            res = true;
        } else {
            // Items other than home and save are not consumed, which leaves them to the host
            // activity.
            res = false;
        }
        return res;
    }

    private void updateNick(final long userId, final String nick) {
        // The query parameters carry values from LoginManager plus fixed keys. The user id and
        // nick travel separately as one JSON string under the form key data.
        Map<String, Object> urlParams = new HashMap<String, Object>();
        urlParams.put("ticket", LoginManager.getInstance().getTicket());
        urlParams.put("_s", "user");
        urlParams.put("_m", "setNick");
        urlParams.put("type", "w");
        urlParams.put("device", "android");
        urlParams.put("vercode", LoginManager.getInstance().getVersionCode());

        Map<String, Object> bodyMap = new HashMap<String, Object>();
        bodyMap.put("userId", userId);
        bodyMap.put("nick", nick);

        p.a_2 formBuilder = new p.a_2();
        formBuilder.a("data", JsonUtils.toJson(bodyMap));

        p body = formBuilder.a();
        ApiClient.getInstance().retrofit.a(ApiService.class)
                .invoke("https://api.service.example/api/w/invoke.htm", urlParams, body)
                .a(new d_2<ac>() {
                    @Override
                    public void a(b_2<ac> call, l<ac> response) {

                        //判斷activity是否死亡
                        if (!isAdded() || getActivity().isFinishing()
                                || (Build.VERSION.SDK_INT >= 17 && getActivity().isDestroyed())) {
                            if (response.b() != null) response.b().close();
                            return;
                        }
                        // The loading dialog is removed before the response is examined, so each
                        // branch below only has to restore the field and the save item.
                        hideLoading();
                        // The body is parsed only when the response check passes and the IM
                        // service and its login manager are still present; otherwise the generic
                        // failure branch runs.
                        if (response.a() && null != IMServiceManager.getInstance().getIMService()
                                && null != IMServiceManager.getInstance().getIMService().getLoginManager()) {
                            BaseResponse baseResponse = null;
                            try {
                                // The bytes are decoded with the platform default charset and then
                                // parsed from JSON into BaseResponse. A read or parse IOException
                                // counts as a failed change.
                                baseResponse = JsonUtils.fromJson(new String(response.b().e(), Charset.defaultCharset()), BaseResponse.class);
                            } catch (IOException e) {
                                e.printStackTrace();
                                ToastUtils.makeText(getActivity(), getString(R.string.modify_fail), Toast.LENGTH_SHORT).show();
                                nickEditText.setEnabled(true);
                                saveMenuItem.setEnabled(true);
                                return;
                            }
                            if (null != baseResponse && baseResponse.success) {
                                // The new nick is read back from the still-disabled field, then
                                // handed to both saveLoginInfo and setLoginInfo so the login user
                                // entity carries it.
                                com.fenvilin.letalk.datebase.entity.UserEntity userEntity = IMServiceManager.getInstance()
                                        .getLoginManager().getLoginInfo();
                                userEntity.setNick(nickEditText.getText().toString().trim());
                                IMServiceManager.getInstance().getLoginManager().saveLoginInfo(userEntity);
                                IMServiceManager.getInstance().getLoginManager().setLoginInfo(userEntity);

                                // The user's own contact entry, looked up by peer id, gets the
                                // same nick and is saved, but only when such an entry exists.
                                com.fenvilin.letalk.datebase.entity.ContactEntity contactEntity = ContactManager.getInstance().getContact(userEntity.getPeerId());
                                if (null != contactEntity) {
                                    contactEntity.setNick(nickEditText.getText().toString().trim());
                                    ContactManager.getInstance().saveContact(contactEntity);
                                }

                                ToastUtils.makeText(getActivity(), getString(R.string.modify_nick_success),
                                        Toast.LENGTH_SHORT).show();
                                // Success returns to the previous screen by popping the fragment
                                // back stack.
                                getActivity().getSupportFragmentManager().popBackStack();
                            } else {
                                // The server's message is shown when present; a null reply or an
                                // empty message falls back to the generic failure text.
                                if (null == baseResponse || TextUtils.isEmpty(baseResponse.message)) {
                                    ToastUtils.makeText(getActivity(), getString(R.string.modify_fail), Toast.LENGTH_SHORT).show();
                                } else {
                                    ToastUtils.makeText(getActivity(), baseResponse.message, Toast.LENGTH_SHORT).show();
                                }
                                nickEditText.setEnabled(true);
                                saveMenuItem.setEnabled(true);
                            }
                        } else {
                            // An unsuccessful response has no body, so the close matters only
                            // when the IM service is missing.
                            if (response.b() != null) response.b().close();
                            ToastUtils.makeText(getActivity(), getString(R.string.modify_fail), Toast.LENGTH_SHORT).show();
                            nickEditText.setEnabled(true);
                            saveMenuItem.setEnabled(true);
                        }
                    }

                    @Override
                    public void a(b_2<ac> call, Throwable t) {
                        if (!isAdded()) {
                            return;
                        }
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        //判斷activity是否死亡
                        if ((Build.VERSION.SDK_INT >= 17)) {
                            if (getActivity().isDestroyed()) {
                                return;
                            }
                        }
                        hideLoading();
                        ToastUtils.makeText(getActivity(), getString(R.string.modify_fail), Toast.LENGTH_SHORT).show();
                        nickEditText.setEnabled(true);
                        saveMenuItem.setEnabled(true);
                    }
                });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onStop() {
        super.onStop();
        // The keyboard is hidden on stop, matching the showKeyBoard call made in initViews.
        userInfoActivity.hideKeyboard(nickEditText);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void showLoading() {
        // The field is disabled even when the fragment is detached; only the dialog call needs the
        // host activity.
        nickEditText.setEnabled(false);
        if (isAdded()) {
            // Dialog id 1 must match the id passed to removeDialog in hideLoading, or the dialog
            // would stay on screen.
            getActivity().showDialog(1);
        }
    }

    private void hideLoading() {
        // Called at the start of both callbacks once their lifecycle checks pass.
        progressLayout.setVisibility(View.GONE);
        if (isAdded()) {
            getActivity().removeDialog(1);
        }
    }
}
