/*
 * Registration screen that shows the no-invitation-code fragment in a container layout on first
 * creation and relies on the fragment manager to restore it after recreation. Its public
 * SsoHandler is set from outside this class. While it is non-null, activity results are forwarded
 * to it so a Weibo single-sign-on authorization can complete.
 */
package com.fenvilin.letalk.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.fragment.setting.RegisterNoInviteCodeFragment;

public class RegisterActivity extends BaseActivity {

    public SsoHandler ssoHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A restored instance already has its fragment back, so adding another would stack a
            // duplicate.
            return;
        }
        //直接显示无邀请码注册页
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.push_right_in,
                        R.anim.push_right_out);
        transaction.replace(R.id.fragment_container,
                new RegisterNoInviteCodeFragment());
        // Being on the back stack makes this fragment one entry, which is why back handling
        // finishes at a count of 1.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_container;
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(R.anim.activity_fade_in,
                R.anim.activity_fade_out);
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no handler assigned, results reach only the superclass.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
