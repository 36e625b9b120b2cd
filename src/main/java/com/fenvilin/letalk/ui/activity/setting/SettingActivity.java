package com.fenvilin.letalk.ui.activity.setting;

import android.os.Bundle;

import com.fenvilin.letalk.R;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.fragment.setting.SettingFragment;

/**
 * 设置: hosts SettingFragment and the pages it opens in fragment_container. Holds the user's
 * detail that MyFragment passes as "USER_DETAIL", so the pages read and update one copy.
 */
public class SettingActivity extends BaseActivity {
    public UserDetail userDetail;
    /**
     * Set by the account-security page while a Weibo sign-in runs; it forwards the result here.
     */
    public SsoHandler ssoHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
        userDetail = getIntent().getParcelableExtra("USER_DETAIL");
        if (userDetail == null) {
            userDetail = new UserDetail();
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new SettingFragment())
                    .commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_toolbar_container;
    }

    public UserDetail getUserDetail() {
        return userDetail;
    }

    /**
     * The account (phone, e-mail) shown by the account-security pages: the same user detail.
     */
    public UserDetail getAccountInfo() {
        return userDetail;
    }

    /**
     * The binding state (phone) updated by the phone-binding page: the same user detail.
     */
    public UserDetail getBindInfo() {
        return userDetail;
    }

    public void setEmail(String email) {
        userDetail.email = email;
    }

    public void setPhone(String phone) {
        userDetail.phone = phone;
    }
}
