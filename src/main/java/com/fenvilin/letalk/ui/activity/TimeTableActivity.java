/*
 * Hosts the timetable screen. It fetches the IMService from IMProxy and finishes at once if none
 * is available. On a fresh start it adds one timetable fragment chosen by the logged-in user's
 * role. That fragment goes on the back stack, so back presses pop only deeper entries and finish
 * the activity once just the first remains.
 */
package com.fenvilin.letalk.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.LongSparseArray;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.fragment.timetable.TimeTableClassManagerFragment;
import com.fenvilin.letalk.ui.fragment.timetable.TimeTableParentFragment;
import com.fenvilin.letalk.ui.fragment.timetable.TimeTableSchoolManagerFragment;
import com.fenvilin.letalk.ui.fragment.timetable.TimeTableStudentFragment;
import com.fenvilin.letalk.ui.fragment.timetable.TimeTableTeacherFragment;

public class TimeTableActivity extends BaseActivity {

    private IMService imService;
    public LongSparseArray<Object> objectCache = new LongSparseArray<>();

    private void initFragment() {
        Debugger.d("initFragment", "initFragment");
        // With no session manager or no login info, nothing is added and the fragment container
        // stays empty.
        if (imService.getDbSessionManager() == null || imService.getDbSessionManager().getLoginInfo() == null) {

        } else {
            Debugger.d("initFragment", "initFragment send");
            int role = (int) imService.getDbSessionManager().getLoginInfo().getRole();
            Debugger.d("initFragment", "initFragment role:" + role);
            // Stays null for any role other than 100 to 105, in which case no fragment is added;
            // 104 and 105 both get the school manager view.
            BaseFragment fragment = null;
            // choose the timetable view by the user's role code
            switch (role) {
                case 104:
                case 105:
                    fragment = new TimeTableSchoolManagerFragment();
                    break;
                case 103:
                    fragment = new TimeTableClassManagerFragment();
                    break;
                case 102:
                    fragment = new TimeTableParentFragment();
                    break;
                case 101:
                    fragment = new TimeTableTeacherFragment();
                    break;
                case 100:
                    fragment = new TimeTableStudentFragment();
                    break;
            }

            if (fragment != null) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.fragment_container, fragment);
                // This entry brings the back stack count to 1, which onBackPressed treats as the
                // last screen.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(null, true);

        // get IMService
        imService = IMProxy.getInstance().getIMService();
        if (imService == null) {
            finish();
            return;
        }else if (savedInstanceState == null) {
            initFragment();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tabletime;
    }

    @Override
    public void onBackPressed() {
        // A count of 1 means only the initial fragment remains; popping it would leave an empty
        // container, so the activity finishes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases whatever other code stored in the cache for this screen.
        objectCache.clear();
    }
}
