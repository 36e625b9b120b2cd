/*
 * Hosts a FieldConfirmationListFragment, passing the org id, department id and user type from the
 * intent (each defaulting to 0) as its arguments. updateList relays to that fragment, and back
 * navigation finishes the activity once only the initial entry remains.
 */
package com.fenvilin.letalk.ui.activity.oa.sign;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.fragment.oa.FieldConfirmationListFragment;

/**
 * 外勤打卡结果确认
 */
public class FieldConfirmationListActivity extends BaseActivity {

    private long orgId;
    private long dptId;
    private int userType;

    /**
     * Null after recreation from saved state, because only the first-creation branch assigns it;
     * updateList then has no effect.
     */
    private FieldConfirmationListFragment listFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            orgId = getIntent().getLongExtra("orgId", 0L);
            dptId = getIntent().getLongExtra("dptId", 0L);
            userType = getIntent().getIntExtra("userType", 0);
            Debugger.d("FieldConfirmationListAc", "orgId " + orgId + " dptId " + dptId);
        }

        setToolbarTitle(null, true);

        // Adding the fragment only when there is no saved state keeps the restored fragment from
        // being duplicated.
        if (savedInstanceState == null) {
            listFragment = new FieldConfirmationListFragment();

            Bundle bundle = new Bundle();
            bundle.putLong("orgId", orgId);
            bundle.putLong("dptId", dptId);
            bundle.putInt("userType", userType);
            listFragment.setArguments(bundle);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, listFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }

    }

    /**
     * Forwards the status, nickname and field id to the fragment to change its comment body
     * visibility.
     */
    public void updateList(int status, String nickName, long fieldId) {
        if (listFragment != null) {
            listFragment.setCommentBodyVisible(status, nickName, fieldId);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_field_confirmation_list_layout;
    }

    @Override
    public void onBackPressed() {
        // The initial entry counts as 1 because of addToBackStack, so a count above 1 means a
        // later entry can be popped.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
