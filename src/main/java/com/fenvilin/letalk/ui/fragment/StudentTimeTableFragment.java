/*
 * Shows a student's lessons one day at a time, with buttons to step to the previous or next day.
 * The chosen day is kept as a millisecond timestamp in currentDate and saved across recreation.
 * Each day's parsed timetable is cached in timeTableCache under the timestamp it was requested
 * for. A day with no cache entry is fetched through ApiClient with the login info from
 * AccountDatabase. The reply reaches onRequestSuccess, which stores it and calls refreshTable to
 * choose between the lesson list and the empty view, or onRequestFailure. When offline, the empty
 * view shows the network error and no request is sent.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.a.o;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.UserEntity;
import com.fenvilin.letalk.datebase.manager.AccountDatabase;
import com.fenvilin.letalk.datebase.manager.ConfigManager;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.HttpResponse;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.entity.StuTimeTableEntity;
import com.fenvilin.letalk.ui.adapter.TimeTableAdapter;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.widget.EmptyView;
import com.fenvilin.letalk.utils.DateUtils;
import com.fenvilin.letalk.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class StudentTimeTableFragment extends BaseFragment implements View.OnClickListener, ApiClient.HttpCallback {

    private View rootView;
    private TextView prevTimeText;
    private TextView nowTimeText;
    private TextView nextTimeText;
    private ListView listView;
    private FrameLayout progressLayout;
    private EmptyView emptyView;
    /**
     * Milliseconds of the day shown, also used as the cache key. Stepping by days keeps the time
     * of day, so one day forward and one back give the same value and hit the same cache entry.
     */
    private long currentDate;
    //日期,课程表实体类
    public LongSparseArray<StuTimeTableEntity> timeTableCache = new LongSparseArray<>();
    private TimeTableAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the date saved by onSaveInstanceState when there is one; otherwise starts from
        // ConfigManager's current calendar.
        if (savedInstanceState != null && savedInstanceState.containsKey("date")) {
            currentDate = savedInstanceState.getLong("date");
        } else {
            currentDate = ConfigManager.getInstance().getCurrentCalendar().getTimeInMillis();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("date", currentDate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vp_timetable, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because the load path shows progressLayout and the offline path
        // uses listView and emptyView.
        initView();

        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            loadTimeTable(currentDate);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setEmptyImage(R.drawable.network_no);
            emptyView.setEmptyTitle(R.string.network_err_oh_dear);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        setPageTitle(getResources().getString(R.string.find_time_table));

        prevTimeText = (TextView) rootView.findViewById(R.id.tv_prev_time);
        nowTimeText = (TextView) rootView.findViewById(R.id.tv_now_time);
        nextTimeText = (TextView) rootView.findViewById(R.id.tv_next_time);
        listView = (ListView) rootView.findViewById(R.id.lv_table);
        progressLayout = (FrameLayout) rootView.findViewById(R.id.fl_progress);
        emptyView = (EmptyView) rootView.findViewById(R.id.emptyview);
        // The default empty state is the rest-day image and title; the network branches below
        // overwrite it.
        emptyView.setEmptyImage(R.drawable.ic_role_empty);
        emptyView.setEmptyTitle(R.string.time_table_empty_and_rest);

        prevTimeText.setOnClickListener(this);
        nextTimeText.setOnClickListener(this);

        // The date text changes only here and when refreshTable shows a cached day. Stepping to a
        // day not yet loaded leaves the old date shown until its reply arrives.
        nowTimeText.setText(DateUtils.formatDate(currentDate, "yyyy-MM-dd"));

    }

    private void loadTimeTable(long date) {
        // ConfigManager is initialised with the application on demand, before the web URL is read.
        if (!ConfigManager.getInstance().isInitialized()) {
            ConfigManager.getInstance().init(getActivity().getApplication());
        }
        String url = ConfigManager.getInstance().getString(ConfigManager.ConfigKey.WEB_URL);
        String token = AccountDatabase.getInstance().getLoginInfo().getToken();

        long roleId = AccountDatabase.getInstance().getLoginInfo().getRoleId();
        UserEntity userEntity = AccountDatabase.getInstance().getLoginInfo().getUser();
        long stuId;
        // A missing user, an empty URL or token, or a role id of zero or less finishes the host.
        // These checks run before showProgress, so no spinner is left showing.
        if (userEntity == null) {
            getActivity().finish();
            return;
        }
        stuId = userEntity.getId();

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(token) || roleId <= 0) {
            getActivity().finish();
            return;
        }

        showProgress();
        Map<String, Object> params = new HashMap<>();
        params.put("userId", stuId);
        params.put("roleId", roleId);
        params.put("date", date);

        // The requested date travels in tag.extra, so onRequestSuccess caches the reply under the
        // day it was asked for, even if currentDate has changed since.
        ApiClient.RequestTag tag = new ApiClient.RequestTag();
        tag.requestType = 6;
        tag.extra = date;
        try {
            ApiClient.getInstance().request(url, token, "user", "findScheduleForUser", JsonUtils.toJson(params), tag, this);
        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * 刷新课程表
     */
    private void refreshTable() {
        // Returns when detached, since the branches below call getActivity.
        if (!isAdded()) {
            return;
        }
        StuTimeTableEntity timeTableEntity = timeTableCache.get(currentDate);
        // With no entry for currentDate, the day is fetched, or the network error is shown when
        // offline. This path is also taken after a reply was stored under a day the user has
        // already left.
        if (timeTableEntity == null) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                loadTimeTable(currentDate);
            } else {
                listView.setVisibility(View.GONE);
                emptyView.setEmptyImage(R.drawable.network_no);
                emptyView.setEmptyTitle(R.string.network_err_oh_dear);
                emptyView.setVisibility(View.VISIBLE);
            }

        } else {
            nowTimeText.setText(DateUtils.formatDate(currentDate, "yyyy-MM-dd"));
            // When all three lists are null, the no-data view is shown only while online; offline,
            // the views are left as they were.
            if (timeTableEntity.morningLessons == null && timeTableEntity.afternoonLessons == null && timeTableEntity.eveningLessons == null) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    emptyView.setEmptyImage(R.drawable.ic_role_empty);
                    emptyView.setEmptyTitle(R.string.empty_no_data);
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else if (timeTableEntity.morningLessons != null
                    && timeTableEntity.morningLessons.size() == 0
                    && (timeTableEntity.afternoonLessons == null || timeTableEntity.afternoonLessons.size() == 0)
                    && (timeTableEntity.eveningLessons == null || timeTableEntity.eveningLessons.size() == 0)) {
                // Reached when morning is non-null and empty; a null afternoon or evening counts
                // as empty. The empty view shows the empty-timetable image and title.
                emptyView.setEmptyImage(R.drawable.ic_role_empty);
                emptyView.setEmptyTitle(R.string.time_table_empty_and_rest);
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                // The adapter is created with the first timetable shown; later days are swapped in
                // through setData.
                if (adapter == null) {
                    adapter = new TimeTableAdapter(getActivity(), timeTableEntity);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setData(timeTableEntity);
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_prev_time:
                showPrevDay();
                break;
            case R.id.tv_next_time:
                showNextDay();
                break;
        }
    }

    private void showNextDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentDate);
        // Calendar is lenient by default, so day 32 rolls over: January 31 plus one becomes
        // February 1. In the same way, day 0 in showPrevDay becomes the last day of the previous
        // month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
        currentDate = calendar.getTimeInMillis();

        // A cached day is shown at once; otherwise the same fetch-or-offline choice as in
        // refreshTable applies.
        if (timeTableCache.get(currentDate) != null) {
            refreshTable();
        } else {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                loadTimeTable(currentDate);
            } else {
                listView.setVisibility(View.GONE);
                emptyView.setEmptyImage(R.drawable.network_no);
                emptyView.setEmptyTitle(R.string.network_err_oh_dear);
                emptyView.setVisibility(View.VISIBLE);
            }

        }
    }

    private void showPrevDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentDate);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
        currentDate = calendar.getTimeInMillis();

        if (timeTableCache.get(currentDate) != null) {
            refreshTable();
        } else {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                loadTimeTable(currentDate);
            } else {
                listView.setVisibility(View.GONE);
                emptyView.setEmptyImage(R.drawable.network_no);
                emptyView.setEmptyTitle(R.string.network_err_oh_dear);
                emptyView.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onRequestSuccess(ApiClient.RequestTag tag, HttpResponse response) {
        // The spinner is hidden first, so it goes away even when the reply has no
        // studentScheduleList and the method returns without caching or redrawing.
        hideProgress();
        o jsonObj = response.data;
        if (!jsonObj.a("studentScheduleList")) {
            return;
        }

        o scheduleEntityObj = jsonObj.b("studentScheduleList");
        StuTimeTableEntity timeTableEntity = JsonUtils.fromJson(scheduleEntityObj, StuTimeTableEntity.class);

        // tag.extra holds the boxed date set in loadTimeTable; only when it is a Long is the
        // result cached and the table redrawn.
        if (tag != null && tag.extra != null && tag.extra instanceof Long) {
            timeTableCache.put((Long) tag.extra, timeTableEntity);
            refreshTable();
        }
    }

    @Override
    public void onRequestFailure(ApiClient.RequestTag tag, String errorMsg) {
        // A failure leaves the cache untouched, so coming back to this day later sends a new
        // request.
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setEmptyImage(R.drawable.network_no);
        emptyView.setEmptyTitle(R.string.network_service_out);
        hideProgress();
    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }
}
