/*
 * Hosts the registration fragments in one container, starting with the no-invite-code fragment on
 * first creation. Back presses pop fragments until only the first remains, then finish. Activity
 * results are passed on to a Weibo SSO handler when one has been set.
 */
package com.fenvilin.letalk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.fragment.RegisterNoInviteCodeFragment;

public class RegisterActivity extends BaseActivity {

    /**
     * Public so other code can set it; while null, activity results are not passed to SSO.
     */
    public SsoHandler ssoHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragments, so adding the first one
        // again would duplicate it.
        if (savedInstanceState != null) {
            return;
        }

        FragmentTransaction frT = getSupportFragmentManager().beginTransaction();
        frT.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
        frT.replace(R.id.fragment_container, new RegisterNoInviteCodeFragment());
        // The first fragment is on the back stack, which is why onBackPressed finishes at one
        // entry instead of popping to an empty container.
        frT.addToBackStack(null);
        frT.commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_container;
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // The requested animations are ignored; every transition uses the fade pair.
        super.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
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

        // SSO 授权回调
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
