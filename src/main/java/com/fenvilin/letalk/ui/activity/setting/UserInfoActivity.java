package com.fenvilin.letalk.ui.activity.setting;

import android.os.Bundle;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.fragment.setting.UserInfoFragment;

/**
 * 个人信息: the user's own profile (ChatUiHelper.openContactInfo with the own peer id). Hosts
 * UserInfoFragment; the nickname page (MeNickFragment) opens in the same container.
 */
public class UserInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new UserInfoFragment())
                    .commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_container;
    }
}
