/*
 * Top-level parent timetable screen: it fetches the logged-in account's schedule for one day, then
 * builds one ParTimeTabVPFragment page per child, with tabs titled by the children's names. The
 * result is stored in TimeTableActivity.scheduleCache under the requested day, so each page it
 * creates for that same day finds the data in the cache instead of fetching again. The flow is
 * onViewCreated, then fetchSchedule if the network is up, then onRequestSuccess caching the data,
 * then showSchedule building the pages. With no network, an empty schedule or a failed request,
 * the empty view shows a matching message instead.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.a.o;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.UserEntity;
import com.fenvilin.letalk.datebase.manager.AccountDatabase;
import com.fenvilin.letalk.datebase.manager.ConfigManager;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.HttpResponse;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.entity.ChildrenLesson;
import com.fenvilin.letalk.http.entity.ParentTimeTableEntity;
import com.fenvilin.letalk.ui.activity.TimeTableActivity;
import com.fenvilin.letalk.ui.adapter.TimeTableVPAdapter;
import com.fenvilin.letalk.ui.widget.EmptyView;
import com.fenvilin.letalk.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:家长的课表展示Fragment
 *
 */

public class ParentTimeTableFragment extends BaseFragment implements ApiClient.HttpCallback {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FrameLayout progressLayout;
    private EmptyView emptyView;
    /**
     * Day shown on every page and the cache key for the result; each child page receives it in its
     * arguments.
     */
    private long date;
    private TimeTableActivity activity;
    private View rootView;
    private TimeTableVPAdapter pagerAdapter;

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
        // A saved day wins after recreation; otherwise the day comes from the calendar that
        // ConfigManager supplies.
        if (savedInstanceState != null && savedInstanceState.containsKey("date")) {
            date = savedInstanceState.getLong("date");
        } else {
            date = ConfigManager.getInstance().getCalendar().getTimeInMillis();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("date", date);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_parent_timetable, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // Offline, no request is made and the empty view shows a no-network message; nothing in
        // this class retries later.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            fetchSchedule(date);
        } else {
            emptyView.setEmptyImage(R.drawable.network_no);
            emptyView.setEmptyTitle(R.string.network_err_oh_dear);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        setTitle(getResources().getString(R.string.find_time_table));
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_title);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_container);
        progressLayout = (FrameLayout) rootView.findViewById(R.id.fl_progress);
        emptyView = (EmptyView) rootView.findViewById(R.id.emptyview);
        emptyView.setEmptyImage(R.drawable.ic_role_empty);

    }

    /**
     * 请求数据
     */
    private void fetchSchedule(long date) {
        // Makes sure ConfigManager is initialised with the application before the base URL is read
        // from it.
        if (!ConfigManager.getInstance().isInitialized()) {
            ConfigManager.getInstance().init(getActivity().getApplication());
        }
        String baseUrl = ConfigManager.getInstance().getString(ConfigManager.ConfigKey.WEB_URL);
        String token = AccountDatabase.getInstance().getLoginInfo().getToken();
        long roleId = AccountDatabase.getInstance().getLoginInfo().getRoleId();
        UserEntity userEntity = AccountDatabase.getInstance().getLoginInfo().getUser();

        // Unlike the page version, a null user is checked before its id is read; any missing value
        // closes the activity.
        if (!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(token) && roleId > 0 && userEntity != null) {
            long userId = userEntity.getUserId();
            showProgress();
            Map<String, Object> params = new HashMap<>();
            params.put("userId", userId);
            params.put("roleId", roleId);
            params.put("date", date);
            ApiClient.RequestTag tag = new ApiClient.RequestTag();
            tag.requestType = 6L;
            // Carries the requested day to onRequestSuccess, which caches the result under it.
            tag.extra = date;
            try {
                ApiClient.getInstance().request(baseUrl, token, "user", "findScheduleForUser",
                        JsonUtils.toJson(params), tag, this);
            } catch (UnsupportedEncodingException e) {
            }
        } else {
            activity.finish();
        }
    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }


    private void showSchedule() {
        if (isAdded()) {
            // On a cache miss a fetch is started, and showSchedule runs again once the response is
            // cached.
            ParentTimeTableEntity entity = (ParentTimeTableEntity) activity.scheduleCache.get(date);
            if (entity == null) {
                fetchSchedule(date);
            } else {

                // Each child gets its own page, with the same day and that child's userId in its
                // arguments; the page's onCreate reads both keys.
                if (entity.childrenLessonList != null && entity.childrenLessonList.size() != 0) {
                    emptyView.setVisibility(View.GONE);
                    List<Fragment> fragments = new ArrayList<>();
                    List<String> titles = new ArrayList<>();
                    for (int i = 0; i < entity.childrenLessonList.size(); i++) {
                        ChildrenLesson childrenLesson = entity.childrenLessonList.get(i);
                        Bundle bundle = new Bundle();
                        Fragment fragment = new ParTimeTabVPFragment();
                        bundle.putLong("date", date);
                        bundle.putLong("userId", childrenLesson.userId);
                        fragment.setArguments(bundle);
                        fragments.add(fragment);
                        titles.add(childrenLesson.userName);
                    }

                    // The first result creates the adapter with the child fragment manager, so the
                    // pages are owned by this fragment; later results hand new page and title
                    // lists to setData.
                    if (pagerAdapter == null) {
                        pagerAdapter = new TimeTableVPAdapter(getChildFragmentManager(), fragments, titles);
                        viewPager.setAdapter(pagerAdapter);
                    } else {
                        pagerAdapter.setData(fragments, titles);
                    }

                    // Links the tabs to the pager so that they are built from its pages.
                    tabLayout.setupWithViewPager(viewPager);

                } else {
                    // An empty child list shows the no-data message only while the network is
                    // available; otherwise the view is left unchanged.
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        emptyView.setEmptyImage(R.drawable.ic_role_empty);
                        emptyView.setEmptyTitle(R.string.empty_no_data);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }

            }
        }
    }



    @Override
    public void onRequestSuccess(ApiClient.RequestTag tag, HttpResponse response) {
        hideProgress();

        o json = response.data;
        // The entry is parsed only when json.a for "parentScheduleList" is true; otherwise nothing
        // but the progress overlay changes.
        if (json.a("parentScheduleList")) {
            ParentTimeTableEntity entity = JsonUtils.fromJson(json.b("parentScheduleList"), ParentTimeTableEntity.class);
            if (tag != null && tag.extra != null && tag.extra instanceof Long) {
                activity.scheduleCache.put((Long) tag.extra, entity);
                showSchedule();
            }
        }

    }

    @Override
    public void onRequestFailure(ApiClient.RequestTag tag, String message) {
        // Any failure shows the service-unavailable message in the empty view; the pager is left
        // as it was.
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setEmptyImage(R.drawable.network_no);
        emptyView.setEmptyTitle(R.string.network_service_out);
        hideProgress();
    }
}
