/*
 * Hosts the fragment that shows one department's monthly sign-in statistics. The list, the sign
 * type and the month arrive as intent extras and are passed on to the fragment as arguments under
 * the same keys. Back presses pop the fragment stack while it holds more than one entry, and close
 * the activity otherwise.
 */
package com.fenvilin.letalk.ui.activity.oa.sign;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.oa.MonthDptSignInfo;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.fragment.oa.MonthStatisticsListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作日历月统计 单个部门列表 统计详情
 */

public class MonthStatisticsListActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_month_statistics_list_layout;
    }


    private List<MonthDptSignInfo> monthSignInfos;
    private int signInfoType;//签到的类型
    private String signMonth;//签到的月份

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            monthSignInfos = getIntent().getParcelableArrayListExtra("MonthDptSignInfoList");
            // -1 is used when the intent carries no type.
            signInfoType = getIntent().getIntExtra("MonthDptSignInfoType", -1);
            signMonth = getIntent().getStringExtra("MonthDptSignInfoMonth");
        }
        setToolbarTitle(null, true);
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it itself and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment = new MonthStatisticsListFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            // getParcelableArrayListExtra returns an ArrayList, so the cast holds, and a null
            // field is passed through unchanged.
            bundle.putParcelableArrayList("MonthDptSignInfoList", (ArrayList<? extends Parcelable>) monthSignInfos);
            bundle.putInt("MonthDptSignInfoType", signInfoType);
            bundle.putString("MonthDptSignInfoMonth", signMonth);
            fragment.setArguments(bundle);
            transaction.add(R.id.fragment_container, fragment);
            // Pushing this first fragment makes the back stack count 1, which onBackPressed treats
            // as the last entry.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The single initial entry is never popped, since that would leave the container empty;
        // the activity finishes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
