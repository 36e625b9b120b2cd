/*
 * Shows one day's lessons for one school stage and lets the user step a day back or forward. The
 * shown day (date, in milliseconds) and the stage id come from saved state or the arguments, and
 * schedules are cached per day in the host TimeTableActivity's timeTables map. refreshTimeTable
 * draws the cached schedule for date, or calls requestTimeTable when none is cached. The response
 * callback stores the result under the requested day and calls refreshTimeTable again. A failed
 * request swaps the list for the empty view in its error state.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.a.o;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.manager.AccountDatabase;
import com.fenvilin.letalk.datebase.manager.ConfigManager;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.HttpResponse;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.entity.SchoolLesson;
import com.fenvilin.letalk.http.entity.SchoolTimeTableEntity;
import com.fenvilin.letalk.ui.activity.TimeTableActivity;
import com.fenvilin.letalk.ui.adapter.TimeTableAdapter;
import com.fenvilin.letalk.ui.widget.EmptyView;
import com.fenvilin.letalk.utils.DateUtils;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 课表tab显示课表内容：每天根据自己学段所在的tab显示对应的课程表
 */
public class SchoolTimeTabVPFragment extends BaseFragment implements View.OnClickListener, ApiClient.HttpCallback {

    private View rootView;
    /**
     * Set only when attached to a TimeTableActivity; day navigation, cache lookups and the adapter
     * all use it without a check.
     */
    private TimeTableActivity activity;
    private TextView nowTimeView, prevTimeView, nextTimeView;

    private ListView tableListView;

    private FrameLayout progressLayout;
    private EmptyView emptyView;

    // 展示的日期 毫秒
    private long date;
    private long schoolStageId;

    private TimeTableAdapter timeTableAdapter;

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
        // Saved state wins over the arguments, so a recreated fragment reopens on the day the user
        // had moved to; it is used only when both keys are present.
        if (savedInstanceState != null && savedInstanceState.containsKey("date") && savedInstanceState
                .containsKey("schoolStageId")) {
            date = savedInstanceState.getLong("date");
            schoolStageId = savedInstanceState.getLong("schoolStageId");
        } else {
            Bundle args = getArguments();
            date = args.getLong("date");
            schoolStageId = args.getLong("schoolStageId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vp_timetable_notool, container, false);
        initViews();
        // Content is loaded on every view creation, so returning to this page redraws from the
        // cache or requests again.
        loadContent();
        return rootView;
    }

    private void initViews() {
        prevTimeView = (TextView) rootView.findViewById(R.id.tv_prev_time);
        nowTimeView = (TextView) rootView.findViewById(R.id.tv_now_time);
        nextTimeView = (TextView) rootView.findViewById(R.id.tv_next_time);
        tableListView = (ListView) rootView.findViewById(R.id.lv_table);

        prevTimeView.setOnClickListener(this);
        nextTimeView.setOnClickListener(this);

        progressLayout = (FrameLayout) rootView.findViewById(R.id.fl_progress);
        emptyView = (EmptyView) rootView.findViewById(R.id.emptyview);
        emptyView.setEmptyImage(R.drawable.ic_role_empty);
        emptyView.setEmptyTitle(R.string.time_table_empty_and_rest);
    }


    private void loadContent() {
        refreshTimeTable();
    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("date", date);
        outState.putLong("schoolStageId", schoolStageId);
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
            default:
                break;
        }
    }

    private void showNextDay() {
        // 1.重新计算date
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        // Calendar is lenient by default, so adding a day past month end rolls over: January 31
        // plus one gives February 1. The time of day in date is kept, and the cache is looked up
        // by this exact millisecond value.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
        this.date = calendar.getTimeInMillis();
        // 2.如果对应的日期在activity中存在数据，则刷新课表
        if (activity.timeTables.get(date) != null) {
            // The cache check here is repeated inside refreshTimeTable, which also requests when
            // nothing is cached.
            refreshTimeTable();
        }
        // 3.否则重新加载
        else {
            requestTimeTable(date);
        }
    }

    private void showPrevDay() {
        // 1.重新计算date
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 1);
        this.date = calendar.getTimeInMillis();
        // 2.如果对应的日期在activity中存在数据，则刷新课表
        if (activity.timeTables.get(date) != null) {
            refreshTimeTable();
        }
        // 3.否则重新加载
        else {
            requestTimeTable(date);
        }
    }

    /**
     * 请求指定日期的课表
     */
    private void requestTimeTable(long date) {
        String baseUrl = ConfigManager.getInstance().getValue(ConfigManager.ConfigKey.WEB_URL);
        AccountDatabase.AccountInfo accountInfo = AccountDatabase.getInstance().getAccount();
        String token = accountInfo.getToken();
        long roleId = accountInfo.getRoleId();
        long userId = accountInfo.getUser().getId();
        // A missing server URL or token, or a role id of zero or less, finishes the host activity
        // instead of sending a request.
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(token) || roleId <= 0) {
            this.activity.finish();
        } else {
            showProgress();
            Map<String, Object> values = new HashMap<>();
            values.put("userId", userId);
            values.put("roleId", roleId);
            values.put("date", date);
            // The requested day goes in the tag, so onSuccess caches the reply under the day that
            // was asked for even if the user has since moved to another day.
            ApiClient.RequestTag tag = new ApiClient.RequestTag();
            tag.type = 6;
            tag.value = date;
            try {
                ApiClient.getInstance().request(baseUrl, token, "user", "findScheduleForUser", JsonUtils.toJson
                                (values), tag,
                        this);
            } catch (UnsupportedEncodingException e) {

            }
        }
    }

    /**
     * 显示当前日期的课表，没有缓存数据时重新请求
     */
    private void refreshTimeTable() {
        // Guarded because this also runs from the network callback, which may arrive after the
        // fragment has been detached.
        if (isAdded()) {
            SchoolTimeTableEntity timeTable = activity.timeTables.get(date);
            if (timeTable == null) {
                requestTimeTable(date);
            } else {
                nowTimeView.setText(DateUtils.format(date, "yyyy-MM-dd"));
                // The empty view shows when this stage has no lesson, when all three lesson lists
                // are null, or when the morning list is empty and the other two are empty or null.
                SchoolLesson lesson = timeTable.findLessonByStageId(this.schoolStageId);
                if (lesson == null) {
                    tableListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);

                } else if (lesson.morningLessons == null && lesson.afternoonLessons == null && lesson
                        .eveningLessons == null) {
                    tableListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else if (lesson.morningLessons != null && lesson.morningLessons.size() == 0 && (lesson
                        .afternoonLessons == null || lesson.afternoonLessons.size() == 0) && (lesson
                        .eveningLessons == null || lesson.eveningLessons.size() == 0)) {
                    tableListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    tableListView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    // A new TimeTableAdapter is built on every refresh in both branches, so the
                    // list always reflects the lesson for the current date.
                    if (timeTableAdapter == null) {
                        timeTableAdapter = new TimeTableAdapter(activity, lesson);
                        tableListView.setAdapter(timeTableAdapter);
                    } else {
                        timeTableAdapter = null;
                        timeTableAdapter = new TimeTableAdapter(activity, lesson);
                        tableListView.setAdapter(timeTableAdapter);
                    }
                }
            }
        }
    }

    @Override
    public void onSuccess(ApiClient.RequestTag tag, HttpResponse response) {
        hideProgress();
        o json = response.data;
        // When json.a("schoolScheduleList") is false, only the progress is hidden; nothing is
        // cached or redrawn.
        if (json.a("schoolScheduleList")) {
            SchoolTimeTableEntity table = JsonUtils.fromJson(json.b("schoolScheduleList"),
                    SchoolTimeTableEntity.class);

            // Without a Long day in the tag the parsed table has no cache key and is dropped.
            if (tag == null || tag.value == null || !(tag.value instanceof Long)) {
                return;
            }
            activity.timeTables.put((Long) tag.value, table);
            // refreshTimeTable reads date, not tag.value, so if the user has stepped to another
            // uncached day meanwhile, it issues a new request for that day.
            refreshTimeTable();
        }
    }

    @Override
    public void onFailure(ApiClient.RequestTag requestTag, String errorMessage) {
        // Any failure hides the list and shows the empty view in its error form, whatever day was
        // requested.
        tableListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setErrorView();
        hideProgress();
    }
}
