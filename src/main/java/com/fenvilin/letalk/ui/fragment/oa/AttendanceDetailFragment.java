/*
 * Shows one day's attendance detail for an organisation on two tabs: punched and not punched.
 * onCreate reads the day, organisation id, type and ten categorised lists from the arguments.
 * After the view exists, setupTabs packs these values into separate argument bundles for a
 * PunchFragment and an UnPunchFragment. It then places both fragments in a ViewPager linked to the
 * tab layout. Each tab title shows a count taken from one list.
 */
package com.fenvilin.letalk.ui.fragment.oa;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.oa.DayDptSignInfo;
import com.fenvilin.letalk.ui.adapter.ClassRingVpAdapter;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.widget.VpTabLayout;
import com.fenvilin.libs.view.LeTalkViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤详情
 */
public class AttendanceDetailFragment extends BaseFragment {
    /**
     * 全部集合
     */
    private List<DayDptSignInfo> allList;
    /**
     * 旷课集合
     */
    private List<DayDptSignInfo> absenteeismList;
    /**
     * 正常集合
     */
    private List<DayDptSignInfo> normalList;
    /**
     * 早退集合
     */
    private List<DayDptSignInfo> leaveEarlyList;
    /**
     * 外勤集合
     */
    private List<DayDptSignInfo> outWorkList;
    /**
     * 未打卡旷课集合
     */
    private List<DayDptSignInfo> unClockAbsenteeismList;
    /**
     * 未打卡集合
     */
    private List<DayDptSignInfo> unClockList;
    /**
     * 未打卡缺卡集合
     */
    private List<DayDptSignInfo> unClockMissingList;
    /**
     * 缺卡
     */
    private List<DayDptSignInfo> missingList;
    /**
     * 迟到集合
     */
    private List<DayDptSignInfo> lateList;
    /**
     * Viewpager
     */
    private LeTalkViewPager viewPager;
    /**
     * tablayout
     */
    private VpTabLayout tabLayout;
    /**
     * 组织id
     */
    private long orgId;
    /***
     * 考勤日期
     */
    private String day;
    /**
     * ViewPager适配器
     */
    private ClassRingVpAdapter pagerAdapter;
    /**
     * 类型
     */
    private int type;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every list stays null, and both tab titles then show 0.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            day = bundle.getString("day");
            orgId = bundle.getLong("orgId");
            // The type defaults to 0 when missing and is passed on unchanged to the punched page.
            type = bundle.getInt("type", 0);
            // These keys match the ones setupTabs writes, so child pages read the lists under the
            // same names.
            allList = bundle.getParcelableArrayList("allList");
            lateList = bundle.getParcelableArrayList("lateList");
            leaveEarlyList = bundle.getParcelableArrayList("leaveEarlyList");
            absenteeismList = bundle.getParcelableArrayList("absenteeismList");
            missingList = bundle.getParcelableArrayList("missingList");
            normalList = bundle.getParcelableArrayList("normalList");
            outWorkList = bundle.getParcelableArrayList("outWorkList");
            unClockAbsenteeismList = bundle.getParcelableArrayList("unClockAbsenteeismList");
            unClockList = bundle.getParcelableArrayList("unClockList");
            unClockMissingList = bundle.getParcelableArrayList("unClockMissingList");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_attendance_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // initViews must run first, because setupTabs uses viewPager and tabLayout.
        setupTabs();
    }

    /**
     * initViews
     *
     * @param parent 父view
     */
    private void initViews(View parent) {
        setTitle(getString(R.string.oa_attendance_detail));
        viewPager = (LeTalkViewPager) parent.findViewById(R.id.vPager);
        tabLayout = (VpTabLayout) parent.findViewById(R.id.vp_tab_layout);
    }

    /**
     * 初始化tabs
     */
    private void setupTabs() {
        // The tabs are not built while the activity is missing or finishing.
        if (getActivity() == null || getActivity().isFinishing())
            return;
        SparseArray<Fragment> fragments = new SparseArray<>();
        SparseArray<String> titles = new SparseArray<>();
        PunchFragment punchFragment = new PunchFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("orgId", orgId);
        bundle.putInt("type", type);
        bundle.putString("day", day);
        // Null lists are left out, so the child fragment finds no entry for that key.
        if (allList != null)
            bundle.putParcelableArrayList("allList", (ArrayList<? extends Parcelable>) allList);
        if (lateList != null)
            bundle.putParcelableArrayList("lateList", (ArrayList<? extends Parcelable>) lateList);
        if (leaveEarlyList != null)
            bundle.putParcelableArrayList("leaveEarlyList", (ArrayList<? extends Parcelable>) leaveEarlyList);
        if (absenteeismList != null)
            bundle.putParcelableArrayList("absenteeismList", (ArrayList<? extends Parcelable>) absenteeismList);
        if (normalList != null)
            bundle.putParcelableArrayList("normalList", (ArrayList<? extends Parcelable>) normalList);
        if (outWorkList != null)
            bundle.putParcelableArrayList("outWorkList", (ArrayList<? extends Parcelable>) outWorkList);
        if (missingList != null)
            bundle.putParcelableArrayList("missingList", (ArrayList<? extends Parcelable>) missingList);
        // punch_type 0 marks the punched page; the unpunched page gets 1.
        bundle.putInt("punch_type",0);
        punchFragment.setArguments(bundle);
        fragments.put(0, punchFragment);
        // The count comes from allList only; for example, 12 entries give the oa_punched text
        // formatted with 12.
        titles.put(0, String.format(getString(R.string.oa_punched), allList == null ? 0 : allList.size()));

        UnPunchFragment unPunchFragment = new UnPunchFragment();
        Bundle unPunchBundle = new Bundle();
        unPunchBundle.putLong("orgId", orgId);
        if (unClockMissingList != null)
            unPunchBundle.putParcelableArrayList("unClockMissingList", (ArrayList<? extends Parcelable>) unClockMissingList);
        if (unClockList != null)
            unPunchBundle.putParcelableArrayList("unClockList", (ArrayList<? extends Parcelable>) unClockList);
        if (unClockAbsenteeismList != null)
            unPunchBundle.putParcelableArrayList("unClockAbsenteeismList", (ArrayList<? extends Parcelable>) unClockAbsenteeismList);
        unPunchBundle.putString("day", day);
        unPunchBundle.putInt("punch_type",1);
        unPunchFragment.setArguments(unPunchBundle);
        fragments.put(1, unPunchFragment);
        // The unpunched count uses only unClockList, not the missing or absenteeism lists.
        titles.put(1, String.format(getString(R.string.oa_un_punch), unClockList == null ? 0 : unClockList.size()));
        // The keys are 0 and 1 in order, so index i matches key i.
        for (int i = 0; i < titles.size(); i++) {
            tabLayout.addTab(titles.get(i));
        }
        // The adapter is rebuilt for each view and uses this fragment's child fragment manager.
        pagerAdapter = new ClassRingVpAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // With a limit of 3 and only two pages, both pages stay alive.
        viewPager.setOffscreenPageLimit(3);
        // Page swipes update the selected tab through the inner TabLayout.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout.getTabLayout()));
        tabLayout.setupWithViewPager(viewPager);
    }
}
