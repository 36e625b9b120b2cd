/*
 * Opens the attendance detail screen for one day. It copies the day, the organisation id, the type
 * and ten per-status record lists from the launching intent into the arguments of a single
 * AttendanceDetailFragment. That fragment is added only on first creation and is placed on the
 * back stack; onBackPressed relies on this to finish the activity instead of leaving the container
 * empty.
 */
package com.fenvilin.letalk.ui.activity.oa.sign;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.oa.DayDptSignInfo;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.fragment.oa.AttendanceDetailFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤记录详情页
 */
public class AttendanceDetailActivity extends BaseActivity {

    private String day;
    /**
     * A boxed Long: it is filled from getLongExtra with 0 as the default and unboxed again by
     * putLong.
     */
    private Long orgId;
    private int type;

    /**
     * Each list is null when the intent lacks its key. All ten are passed through unchanged and
     * are not read here.
     */
    private List<DayDptSignInfo> allRecords;
    private List<DayDptSignInfo> lateRecords;
    private List<DayDptSignInfo> leaveEarlyRecords;
    private List<DayDptSignInfo> absenteeismRecords;
    private List<DayDptSignInfo> missingRecords;
    private List<DayDptSignInfo> normalRecords;
    private List<DayDptSignInfo> outWorkRecords;
    private List<DayDptSignInfo> unClockAbsenteeismRecords;
    private List<DayDptSignInfo> unClockRecords;
    private List<DayDptSignInfo> unClockMissingRecords;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            day = getIntent().getStringExtra("day");
            orgId = getIntent().getLongExtra("orgId", 0L);
            type = getIntent().getIntExtra("type", 0);
            // getParcelableArrayListExtra returns an ArrayList, which is why the later casts to
            // ArrayList hold.
            allRecords = getIntent().getParcelableArrayListExtra("allList");
            lateRecords = getIntent().getParcelableArrayListExtra("lateList");
            leaveEarlyRecords = getIntent().getParcelableArrayListExtra("leaveEarlyList");
            absenteeismRecords = getIntent().getParcelableArrayListExtra("absenteeismList");
            missingRecords = getIntent().getParcelableArrayListExtra("missingList");
            normalRecords = getIntent().getParcelableArrayListExtra("normalList");
            outWorkRecords = getIntent().getParcelableArrayListExtra("outWorkList");
            unClockAbsenteeismRecords = getIntent().getParcelableArrayListExtra("unClockAbsenteeismList");
            unClockRecords = getIntent().getParcelableArrayListExtra("unClockList");
            unClockMissingRecords = getIntent().getParcelableArrayListExtra("unClockMissingList");
        }
        setToolbarTitle(null, true);
        // After recreation the fragment manager restores the existing fragment. Adding one only
        // when there is no saved state avoids a second copy.
        if (savedInstanceState == null) {
            Fragment attendanceDetailFragment = new AttendanceDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", type);
            bundle.putString("day", day);
            // Absent lists are left out of the bundle rather than stored as null, so the fragment
            // sees the same keys the intent had.
            if (allRecords != null) {
                bundle.putParcelableArrayList("allList", (ArrayList<? extends Parcelable>) allRecords);
            }
            if (lateRecords != null) {
                bundle.putParcelableArrayList("lateList", (ArrayList<? extends Parcelable>) lateRecords);
            }
            if (leaveEarlyRecords != null) {
                bundle.putParcelableArrayList("leaveEarlyList", (ArrayList<? extends Parcelable>) leaveEarlyRecords);
            }
            if (absenteeismRecords != null) {
                bundle.putParcelableArrayList("absenteeismList", (ArrayList<? extends Parcelable>) absenteeismRecords);
            }
            if (missingRecords != null) {
                bundle.putParcelableArrayList("missingList", (ArrayList<? extends Parcelable>) missingRecords);
            }
            if (normalRecords != null) {
                bundle.putParcelableArrayList("normalList", (ArrayList<? extends Parcelable>) normalRecords);
            }
            if (outWorkRecords != null) {
                bundle.putParcelableArrayList("outWorkList", (ArrayList<? extends Parcelable>) outWorkRecords);
            }
            if (unClockAbsenteeismRecords != null) {
                bundle.putParcelableArrayList("unClockAbsenteeismList", (ArrayList<? extends Parcelable>) unClockAbsenteeismRecords);
            }
            if (unClockRecords != null) {
                bundle.putParcelableArrayList("unClockList", (ArrayList<? extends Parcelable>) unClockRecords);
            }
            if (unClockMissingRecords != null) {
                bundle.putParcelableArrayList("unClockMissingList", (ArrayList<? extends Parcelable>) unClockMissingRecords);
            }
            bundle.putLong("orgId", orgId);
            attendanceDetailFragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, attendanceDetailFragment);
            // This makes the initial entry the single back-stack entry, giving a count of 1, which
            // is the threshold onBackPressed tests.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_attendance_detail_layout;
    }

    @Override
    public void onBackPressed() {
        // With only the initial fragment (count 1), the activity finishes. Entries above it, for
        // example a count of 2, are popped one at a time.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }


}
