/*
 * Container activity for class management. When the base class reports that data loaded, it opens
 * ClassManagementFragment in the fragment_limit container. When the data fails to load, it closes
 * itself instead.
 */
package com.fenvilin.letalk.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.ContainerActivityBinding;
import com.fenvilin.letalk.http.entity.ChatRule;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.fragment.ClassManagementFragment;

import java.util.ArrayList;
import java.util.List;

public class ClassManagementActivity extends BaseDataBindingActivity<ContainerActivityBinding> {

    /**
     * Starts empty and is public, so code outside this class can fill or read the rules directly.
     */
    public List<ChatRule> chatRules = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onDataLoaded(Bundle savedInstanceState) {
        showManagementFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_class_management;
    }

    @Override
    protected void onDataError(Bundle savedInstanceState) {
        // isDestroyed exists only from API 17. On older devices the short-circuit skips it and
        // only isFinishing decides.
        if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
            finish();
        }
    }

    private void showManagementFragment() {
        if (isActivityAlive()) {
            Fragment managementFragment = new ClassManagementFragment();
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
            transaction.add(R.id.fragment_limit, managementFragment);
            transaction.addToBackStack(null);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Allows the commit even after the state has been saved, at the cost of possibly
            // losing this transaction if the activity is restored.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void overridePendingTransition(int in, int out) {
        super.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        // The first fragment is on the back stack too, so one entry means closing the activity
        // rather than leaving the container blank.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
