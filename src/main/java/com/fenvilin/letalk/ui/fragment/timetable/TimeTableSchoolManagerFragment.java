/*
 * Shows a school manager's timetable for one day as tabs over a pager, with one page per school
 * stage. The day comes from saved state or from SystemConfig's calendar. onViewCreated requests
 * the schedule, and onResult parses schoolScheduleList into a SchoolTimeTableEntity. That entity
 * is cached in the hosting TimeTableActivity's objectCache under the requested day. showTabs then
 * turns each stage into a TimeTableSchoolManagerVPFragment, and those pages read the same cache
 * entry and pick their stage by id.
 */
package com.fenvilin.letalk.ui.fragment.timetable;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.lesson.SchoolLessonTimeTableEntity;
import com.fenvilin.letalk.http.entity.lesson.SchoolTimeTableEntity;
import com.fenvilin.letalk.ui.activity.TimeTableActivity;
import com.fenvilin.letalk.ui.adapter.TimeTableVPAdapter;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.LeTalkViewPager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeTableSchoolManagerFragment extends BaseFragment implements HttpManager2.ResultCallback {
    private TabLayout tabLayout;
    private LeTalkViewPager viewPager;
    private LeTalkEmptyView emptyView;
    /**
     * The host must be a TimeTableActivity; its objectCache holds the parsed schedules, and its
     * finish ends the screen when login data is missing.
     */
    private TimeTableActivity activity;
    private long date;
    /**
     * Built once and refilled through update afterwards, so the pager keeps the same adapter
     * across results.
     */
    private TimeTableVPAdapter pagerAdapter;
    private View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TimeTableActivity) {
            activity = (TimeTableActivity) context;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved day takes priority over the configured calendar so recreation shows the same
        // day.
        if (savedInstanceState != null && savedInstanceState.containsKey("date")) {
            date = savedInstanceState.getLong("date");
        } else {
            date = SystemConfig.getInstance().getCalendar().getTimeInMillis();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("date", date);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_parent_timetable, container, false);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // When offline at start, no request is made, and nothing in this class retries later.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            loadSchedule(date);
        } else {
            emptyView.showEmpty(R.drawable.ic_no_network, R.string.network_unavailable);
        }
    }

    private void initViews() {
        setTitle(getResources().getString(R.string.find_time_table));
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_title);
        viewPager = (LeTalkViewPager) rootView.findViewById(R.id.vp_container);
        emptyView = (LeTalkEmptyView) rootView.findViewById(R.id.empty_view);
    }


    private void loadSchedule(long date) {
        // Loading is shown before the login checks, so an early return leaves it up while the
        // activity finishes.
        emptyView.showLoading();
        String baseUrl = SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.WEB_URL);
        String token = LoginPrefs.getInstance().getLoginInfo().getToken();
        long roleId = LoginPrefs.getInstance().getLoginInfo().getRole();
        // The logged-in user's peer id is the id sent; stages are told apart only inside the
        // response.
        long userId = LoginPrefs.getInstance().getLoginInfo().getUserInfo().getPeerId();
        // A missing URL, token or role ends the activity instead of sending an incomplete request.
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(token) || roleId <= 0) {
            activity.finish();
            return;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("userId", userId);
        param.put("roleId", roleId);
        param.put("date", date);
        HttpManager2.KeyedItem item = new HttpManager2.KeyedItem();
        item.key = 6L;
        // Carries the requested day to onResult, which caches the reply under it.
        item.value = date;
        try {
            HttpManager2.getInstance().requestParsed(baseUrl, token, "user", "findScheduleForUser", JsonParser.toJson(param), item, this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void showTabs() {
        // Stops once detached so no views or child fragments are touched; the cached data remains
        // for a later load.
        if (!isAdded()) {
            return;
        }
        SchoolTimeTableEntity targetEntity = (SchoolTimeTableEntity) activity.objectCache.get(date);
        // A miss calls loadSchedule, whose callback caches the day and re-enters here.
        if (targetEntity == null) {
            loadSchedule(date);
        } else {
            // With no stages there are no tabs; offline, the empty view keeps its earlier state
            // instead of showing no data.
            if (targetEntity.schoolLessonList == null || targetEntity.schoolLessonList.size() == 0) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_data);
                }
                return;
            }
            emptyView.hide();
            //ViewPager的适配器
            List<Fragment> fragmentList = new ArrayList<>();
            List<String> titleList = new ArrayList<>();
            //为viewPager添加Fragment
            for (int i = 0; i < targetEntity.schoolLessonList.size(); i++) {
                SchoolLessonTimeTableEntity schoolLessonTime = targetEntity.schoolLessonList.get(i);
                Bundle args = new Bundle();
                Fragment schoolManagerVPFragment = new TimeTableSchoolManagerVPFragment();
                args.putLong("date", date);
                args.putLong("schoolStageId", schoolLessonTime.schoolStageId);
                schoolManagerVPFragment.setArguments(args);
                fragmentList.add(schoolManagerVPFragment);
                titleList.add(schoolLessonTime.schoolStageName);

            }
            //viewPager的TabAdapter
            if (pagerAdapter == null) {
                pagerAdapter = new TimeTableVPAdapter(getChildFragmentManager(), fragmentList, titleList);
            } else {
                pagerAdapter.update(fragmentList, titleList);
            }
            // Attached only once; after that, update is what refreshes the pages.
            if (viewPager.getAdapter() != pagerAdapter) {
                viewPager.setAdapter(pagerAdapter);
            }
            //将tabLayout和viewPager关联，tabLayout会随着ViewPager的滑动改变位置
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    @Override
    public void onResult(HttpManager2.KeyedItem item, ApiResponse response) {
        JsonObject content = response.datas;
        // Only a response containing schoolScheduleList is used; any other leaves the view
        // unchanged.
        if (content.has("schoolScheduleList")) {
            SchoolTimeTableEntity timeTableEntity = JsonParser.parseObject(content.get("schoolScheduleList"), SchoolTimeTableEntity.class);
            // Cached under the requested day; showTabs then reads the current day from the field.
            if (item != null && item.value instanceof Long) {
                activity.objectCache.put((Long) item.value, timeTableEntity);
                showTabs();
            }
        }
    }

    @Override
    public void onResultError(HttpManager2.KeyedItem item, String errorMsg) {
        // Connectivity at failure time chooses between a timeout message and a no-network message.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            emptyView.showEmpty(R.drawable.ic_no_network, R.string.network_timeout);
        } else {
            emptyView.showEmpty(R.drawable.ic_no_network, R.string.network_unavailable);
        }
    }

}
