/*
 * Shows a SubjectInfoFragment in a container once a UserDetail is present, taken from the intent
 * or saved state. onDataLoaded reads the detail, letting the saved copy win, and adds the fragment
 * only if the container is empty; onSaveInstanceState writes the detail back for the next
 * creation. Back pops the fragment back stack while it holds more than one entry and finishes
 * otherwise, and a data error finishes the activity.
 */
package com.fenvilin.letalk.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.ContainerActivityBinding;
import com.fenvilin.letalk.datebase.entity.UserDetail;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.fragment.ShowNothingView;
import com.fenvilin.letalk.ui.fragment.SubjectInfoFragment;

public class SubjectStageInfoActivity extends BaseDataBindingActivity<ContainerActivityBinding> {

    private UserDetail userDetail;
    private Fragment fragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDataLoaded(Bundle savedInstanceState) {
        Intent intent = getIntent();

        if (intent != null && intent.hasExtra("USER_DETAIL")) {
            userDetail = intent.getParcelableExtra("USER_DETAIL");
        }
        // Read after the intent, so after recreation the saved copy replaces the intent's.
        if (savedInstanceState != null && savedInstanceState.containsKey("USER_DETAIL")) {
            userDetail = savedInstanceState.getParcelable("USER_DETAIL");
        }
        // After recreation the fragment manager restores the fragment itself, so checking the
        // container keeps a second one from being added.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            showFragment();
        }

    }

    @Override
    protected void onDataError(Bundle savedInstanceState) {
        // Finishes only while the activity is alive; isDestroyed exists only from API 17.
        if (!isFinishing() && (Build.VERSION.SDK_INT < 17 || !isDestroyed())) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_container;
    }

    /**
     * 显示科目信息页面
     */
    private void showFragment() {
        // Without a user detail nothing is added and the container stays empty.
        if (userDetail != null) {
            fragment = new SubjectInfoFragment();
            if (isActivityAlive()) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.fragment_container, fragment != null ? fragment : new ShowNothingView());
                Bundle param = new Bundle();
                param.putString("LEFT_TITLE", getString(R.string.tt_cancel));
                fragment.setArguments(param);
                // The fragment gets its own back stack entry, so with that single entry back
                // finishes the activity instead of emptying the container.
                ft.addToBackStack(null);
                ft.commit();
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (userDetail != null) {
            outState.putParcelable("USER_DETAIL", userDetail);
        }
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
    protected void onDestroy() {
        super.onDestroy();
    }

}
