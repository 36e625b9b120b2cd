package com.fenvilin.letalk.ui.activity.setting;

import android.os.Bundle;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.fragment.setting.PhoneBindFragment;
import com.fenvilin.letalk.ui.fragment.setting.PswResetFragment;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;

/**
 * 设置/重置密码、绑定手机: type 3 binds a phone (PhoneBindFragment); types 1 (weak password),
 * 2 (initial password) and 5 (third-party account) set a password (PswResetFragment). The pages
 * read and write the state below.
 */
public class PswResetActivity extends BaseActivity {

    public int type;
    /** Account type, e.g. 100 for a student ("Role"). */
    public long accountType;
    public long userId;
    public String ticket;
    public String password;
    /** The logged-in user ("UserEntity"); the pages read it as userInfo, account or user. */
    public ContactUser userInfo;
    public ContactUser account;
    public ContactUser user;
    /** Key the reset request needs, from the server. */
    public String key;
    public String fromType;
    public int loginType;
    public String thirdToken;
    private String sid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
        type = getIntent().getIntExtra("type", 1);
        accountType = getIntent().getLongExtra("Role", 0);
        userId = getIntent().getLongExtra("UserId", 0);
        ticket = getIntent().getStringExtra("Token");
        password = getIntent().getStringExtra("password");
        fromType = getIntent().getStringExtra("fromType");
        loginType = getIntent().getIntExtra("loginType", 0);
        thirdToken = getIntent().getStringExtra("thirdToken");
        userInfo = (ContactUser) getIntent().getSerializableExtra("UserEntity");
        account = userInfo;
        user = userInfo;
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, type == 3 ? new PhoneBindFragment() : new PswResetFragment())
                    .commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_psw_reset;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    /** Logs the current account out. */
    public void logout() {
        IMLoginManager.getInstance().logout();
    }

    /** Back to the login screen, closing this one. */
    public void finishLogout() {
        ChatUiHelper.goToLogin(this);
    }
}
