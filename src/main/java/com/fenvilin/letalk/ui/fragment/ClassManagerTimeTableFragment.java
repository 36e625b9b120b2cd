/*
 * Loads and shows the timetable for one day, one tab per class, inside a TimeTableActivity host.
 * The day is kept in date, which comes from saved state or the ConfigManager calendar and is
 * written back on save. onViewCreated calls loadTimeTable, which checks account and config values,
 * shows the progress layout and sends findScheduleForUser with the date as the tag's extra.
 * onResponse parses the reply, stores it in the activity's timeTableCache under that date and
 * calls refreshTimeTable. refreshTimeTable builds one ClsManTimeTabVPFragment per class for the
 * ViewPager and its tabs. A missing network and request errors are shown through the EmptyView.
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
import com.fenvilin.letalk.datebase.manager.AccountDatabase;
import com.fenvilin.letalk.datebase.manager.ConfigManager;
import com.fenvilin.letalk.datebase.entity.UserEntity;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.HttpResponse;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.entity.ClassLesson;
import com.fenvilin.letalk.http.entity.ClsManTimeTableEntity;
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
 * 班主任课表类
 */
public class ClassManagerTimeTableFragment extends BaseFragment implements ApiClient.HttpCallback {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TimeTableActivity activity;
    /**
     * Epoch milliseconds of the displayed day, used both as the request's date parameter and as
     * the key into timeTableCache.
     */
    private long date;
    private TimeTableVPAdapter pagerAdapter;
    private View rootView;
    private FrameLayout progressLayout;
    private EmptyView emptyView;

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
        // A saved date wins so a recreated fragment keeps showing the same day; otherwise the
        // current time of the ConfigManager calendar is used.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_parent_timetable, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // Offline, no request is sent, and the EmptyView shows the network error over an empty
        // pager.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            loadTimeTable(date);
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

    private void loadTimeTable(long date) {

        // ConfigManager is initialised on demand with the application before getValue reads from
        // it; without an attached activity the init is skipped.
        if (!ConfigManager.getInstance().isInitialized() && getActivity() != null) {
            ConfigManager.getInstance().init(getActivity().getApplication());
        }
        String webUrl = ConfigManager.getInstance().getValue(ConfigManager.ConfigKey.WEB_URL);
        AccountDatabase.AccountInfo info = AccountDatabase.getInstance().getAccountInfo();
        UserEntity user = info.getUser();
        // A missing user finishes the host activity before any request is sent.
        if (user == null) {
            activity.finish();
            return;
        }
        String token = info.getToken();
        long roleId = info.getRoleId();
        // The activity is also finished for an empty URL or token, or a roleId of 0 or less; the
        // progress layout is never shown in these cases.
        if (TextUtils.isEmpty(webUrl) || TextUtils.isEmpty(token) || roleId <= 0) {
            activity.finish();
            return;
        }

        showProgress();

        Map<String, Object> params = new HashMap<>();
        params.put("userId", user.getUserId());
        params.put("roleId", roleId);
        params.put("date", date);
        ApiClient.RequestTag tag = new ApiClient.RequestTag();
        // The requestCode of 6 and the date in extra travel with the request and come back in
        // onResponse, where extra must be a Long to key the cache.
        tag.requestCode = 6L;
        tag.extra = date;
        try {
            // The request goes to service "user", method "findScheduleForUser", and the reply
            // arrives through this fragment's HttpCallback methods.
            ApiClient.getInstance().request(webUrl, token,
                    "user", "findScheduleForUser", JsonUtils.toJson(params), tag, this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    private void refreshTimeTable() {
        // Returns early when the fragment is no longer attached, since a response can arrive after
        // it has left its activity.
        if (!isAdded()) {
            return;
        }
        ClsManTimeTableEntity entity = (ClsManTimeTableEntity) activity.timeTableCache.get(date);
        // On a cache miss a new request is sent, and its response comes back here through
        // onResponse.
        if (entity == null) {
            loadTimeTable(date);
            return;
        }
        // offline, the cached entity is shown even without classes
        if ((entity.classList == null || entity.classList.size() == 0)
                && NetworkUtils.isNetworkAvailable(getActivity())) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setEmptyImage(R.drawable.ic_role_empty);
            emptyView.setEmptyTitle(R.string.empty_no_data);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // The null check in the loop condition gives zero tabs when classList is null, which is
        // the offline case let through above.
        for (int i = 0; entity.classList != null && i < entity.classList.size(); i++) {
            ClassLesson lesson = entity.classList.get(i);
            Bundle bundle = new Bundle();
            // Each page receives the date and its classId as arguments, and tab titles follow
            // classList order.
            ClsManTimeTabVPFragment fragment = new ClsManTimeTabVPFragment();
            bundle.putLong("date", date);
            bundle.putLong("classId", lesson.classId);
            fragment.setArguments(bundle);
            fragments.add(fragment);
            titles.add(lesson.className);
        }

        // The adapter is created once and later given new lists through setData, so a later
        // refresh replaces the pages rather than attaching a second adapter.
        if (pagerAdapter == null) {
            pagerAdapter = new TimeTableVPAdapter(getChildFragmentManager(), fragments, titles);
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.setData(fragments, titles);
        }
        // Runs on every refresh so the tabs match the adapter's current titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onResponse(ApiClient.RequestTag tag, HttpResponse res) {
        // Progress is hidden before anything else, so it also disappears when json.a returns false
        // and nothing further happens.
        hideProgress();
        o json = res.data;
        if (json.a("teacherHeadScheduleList")) {
            ClsManTimeTableEntity entity = JsonUtils.fromJson(json.b("teacherHeadScheduleList"),
                    ClsManTimeTableEntity.class);
            // The entity is parsed first, but it is cached only when it is present and the tag
            // carries a Long date.
            if (tag == null || tag.extra == null || !(tag.extra instanceof Long)) {
                return;
            }
            if (entity == null) {
                emptyView.setEmptyImage(R.drawable.ic_role_empty);
                emptyView.setEmptyTitle(R.string.empty_no_data);
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
            // The key is the date that was sent with the request, not the field, so each reply is
            // stored under the day it asked for; refreshTimeTable then reads the cache by the
            // field date.
            activity.timeTableCache.put((Long) tag.extra, entity);
            refreshTimeTable();
        }
    }

    @Override
    public void onError(ApiClient.RequestTag tag, String error) {
        // Any request error shows the service-unavailable message, and no cache entry is written.
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setEmptyImage(R.drawable.network_no);
        emptyView.setEmptyTitle(R.string.network_service_out);
        hideProgress();
    }
}
