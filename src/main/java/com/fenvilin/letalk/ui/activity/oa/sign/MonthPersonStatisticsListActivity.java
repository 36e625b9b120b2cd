/*
 * Hosts a MonthPersonStatisticsListFragment for one month's sign-in statistics, passing the
 * intent's type, MonthDptSignInfo and month on as fragment arguments under the same keys.
 */
package com.fenvilin.letalk.ui.activity.oa.sign;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.oa.MonthDptSignInfo;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.fragment.oa.MonthPersonStatisticsListFragment;

public class MonthPersonStatisticsListActivity extends BaseActivity {


    /**
     * 统计类型
     */
    private int statisticsType;


    /**
     * 某个部门或某人月度签到信息
     */
    private MonthDptSignInfo signInfo;
    private String month;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null){
            // The type defaults to -1 when the extra is absent.
            statisticsType = getIntent().getIntExtra("MonthDptSignInfoType",-1);
            signInfo = getIntent().getParcelableExtra("MonthDptSignInfo");
            month = getIntent().getStringExtra("MonthDptSignInfoMonth");
        }

        setToolbarTitle(null,true);
        // After recreation the fragment manager restores the fragment, so one is added only on a
        // fresh start.
        if (savedInstanceState == null) {
            Fragment fragment = new MonthPersonStatisticsListFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            //传入参数
            Bundle bundle = new Bundle();
            bundle.putInt("MonthDptSignInfoType",statisticsType);
            bundle.putParcelable("MonthDptSignInfo",signInfo);
            bundle.putString("MonthDptSignInfoMonth",month);
            fragment.setArguments(bundle);
            transaction.add(R.id.fragment_container, fragment);
            // The first fragment goes on the back stack, so onBackPressed sees one entry while
            // only it is shown.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_person_month_statistics_list_layout;
    }

    @Override
    public void onBackPressed() {
        int entryCount = getSupportFragmentManager().getBackStackEntryCount();
        // Pops a fragment only when more than one is stacked. With just the first fragment, back
        // closes the activity instead of leaving an empty container.
        if (entryCount > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
