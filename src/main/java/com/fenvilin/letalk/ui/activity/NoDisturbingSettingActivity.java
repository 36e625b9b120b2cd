/*
 * Settings screen that hosts SysMessageSettingFragment with the action bar hidden. onCreate swaps
 * the fragment into the container with a slide-in animation and adds it to the back stack. Each
 * Back press pops the stack if it holds more than one entry, then always finishes the activity.
 * overridePendingTransition is overridden so the push_right animations are used no matter which
 * resources a caller passes, including the call made from onBackPressed.
 */
package com.fenvilin.letalk.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.fragment.SysMessageSettingFragment;

/**
 * 免打扰设置页面
 */

public class NoDisturbingSettingActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_nodisturbing_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar supportActionBar = getSupportActionBar();

        if (supportActionBar != null){
            supportActionBar.hide();
        }

        showSettingFragment();
    }


    private void showSettingFragment()
    {
        FragmentManager fm = getSupportFragmentManager();
        // setCustomAnimations is set before replace so the animations apply to this transaction's
        // operations.
        FragmentTransaction ft = fm.beginTransaction().setCustomAnimations(
                R.anim.push_right_in,
                R.anim.push_right_out);

        Fragment fragment = new SysMessageSettingFragment();
        ft.replace(R.id.fragment_setting_container,fragment);
        // This puts one entry on the back stack, so after onCreate getBackStackEntryCount returns
        // 1.
        ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        ft.commit();
    }


    @Override
    public void onBackPressed()
    {
        // With only the single entry from showSettingFragment, the else branch runs; either way
        // finish() follows, so every Back press closes the activity.
        if ( getSupportFragmentManager().getBackStackEntryCount()>1 )
        {
            getSupportFragmentManager().popBackStack();
        }
        else
        {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        finish();
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim)
    {
        // The enterAnim and exitAnim arguments are ignored; these two resources are always passed
        // to the base method.
        int enterResId = R.anim.push_right_in;
        int exitResId = R.anim.push_right_out;

        super.overridePendingTransition(enterResId, exitResId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
