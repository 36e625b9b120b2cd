/*
 * Hosts an AttendanceUserDetailFragment for one user. It forwards the org id, user id, user name,
 * department name and an optional day from the intent into the fragment's arguments, and relays
 * updateDetail calls to that fragment. Back handling finishes the activity once only the initial
 * back-stack entry remains.
 */
package com.fenvilin.letalk.ui.activity.oa.sign;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.fragment.oa.AttendanceUserDetailFragment;

/**
 * 考勤用户详情页
 */
public class AttendanceUserDetailActivity extends BaseActivity {

    private long orgId;
    private long userId;
    private String userName;
    private String dptName;
    private String day;

    /**
     * Assigned only when the fragment is created here. After recreation from saved state it stays
     * null, and updateDetail then does nothing.
     */
    private AttendanceUserDetailFragment detailFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            Intent intent = getIntent();
            orgId = intent.getLongExtra("orgId", 0L);
            userId = intent.getLongExtra("UserId", 0L);
            userName = intent.getStringExtra("KEY_OA_USER_NAME");
            dptName = intent.getStringExtra("dptName");
            day = intent.getStringExtra("day");
        }
        setToolbarTitle(null, true);
        if (savedInstanceState == null) {
            detailFragment = new AttendanceUserDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("orgId", orgId);
            bundle.putLong("UserId", userId);
            bundle.putString("KEY_OA_USER_NAME", userName);
            bundle.putString("dptName", dptName);
            // An empty or missing day is left out, so the fragment gets no day key rather than an
            // empty string.
            if (!TextUtils.isEmpty(day)) {
                bundle.putString("day", day);
            }
            detailFragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, detailFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_attendance_user_detail_layout;
    }


    /**
     * Passes the status, nickname and leave id straight to the fragment's comment box update; does
     * nothing while detailFragment is null.
     */
    public void updateDetail(int status, String nickName, long leaveId) {
        if (detailFragment != null) {
            detailFragment.updateCommentBoxVisible(status, nickName, leaveId);
        }
    }

    @Override
    public void onBackPressed() {
        // The initial fragment alone counts as 1, so it finishes the activity instead of being
        // popped into an empty container.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
