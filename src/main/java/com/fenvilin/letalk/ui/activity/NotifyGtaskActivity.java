/*
 * Container screen that shows system messages once BaseDataBindingActivity reports its data.
 * onDataLoaded adds a SystemMessageFragment to the container and the back stack. onDataError
 * closes the activity unless it is already finishing or destroyed. Back pops only when more than
 * one entry exists and otherwise finishes. Transition animations are always the push_right pair,
 * whatever arguments are passed.
 */
package com.fenvilin.letalk.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.ContainerActivityBinding;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.fragment.SystemMessageFragment;

public class NotifyGtaskActivity extends BaseDataBindingActivity<ContainerActivityBinding> {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_container;
    }

    @Override
    protected void onDataError(Bundle intentArgs) {
        // isDestroyed is only available from API 17, so older versions check isFinishing alone.
        if (isFinishing() || (Build.VERSION.SDK_INT >= 17 && isDestroyed())) {
            return;
        }

        finish();
    }


    /**
     * 加载系统消息Fragment
     */
    @Override
    protected void onDataLoaded(Bundle savedInstanceState) {

        SystemMessageFragment systemMessageFragment = new SystemMessageFragment();

        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction().setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);

        // add, not replace, so any fragment already in the container stays beneath the new one.
        ft.add(R.id.fragment_container, systemMessageFragment);
        ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        // commitAllowingStateLoss does not throw if the state is already saved, but the
        // transaction can be lost if the activity is later restored from that state.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // After onDataLoaded the stack holds one entry; it is not popped, so the activity finishes
        // instead of leaving an empty container.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();

        }
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {

        // Arguments are ignored in favour of these two fixed animation resources.
        int enterResId = R.anim.push_right_in;
        int exitResId = R.anim.push_right_out;

        super.overridePendingTransition(enterResId, exitResId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
