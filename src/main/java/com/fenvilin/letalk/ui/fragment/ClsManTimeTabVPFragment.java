/*
 * Shows one day's lessons for one class and lets the user step a day back or forward. The day and
 * the class come from the fragment arguments, or from saved state after recreation, and the date
 * is kept in milliseconds. Fetched schedules are cached in the host TimeTableActivity's
 * tableCache, keyed by that millisecond date. showTable checks the cache first and requests the
 * day only on a miss, and onSuccess stores the reply and calls showTable again. activity is set
 * only when the host is a TimeTableActivity, and both showTable and the day steps read its cache.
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
import com.fenvilin.letalk.datebase.store.AccountDatabase;
import com.fenvilin.letalk.datebase.store.ConfigManager;
import com.fenvilin.letalk.http.HttpResponse;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.entity.ClassLesson;
import com.fenvilin.letalk.http.entity.ClsManTimeTableEntity;
import com.fenvilin.letalk.ui.activity.TimeTableActivity;
import com.fenvilin.letalk.ui.adapter.TimeTableAdapter3;
import com.fenvilin.letalk.ui.widget.EmptyView;
import com.fenvilin.letalk.utils.DateUtils;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ClsManTimeTabVPFragment extends BaseFragment implements View.OnClickListener, ApiClient.HttpCallback {

    /*data*/
    private long classId;
    /**
     * Day shown, in milliseconds; stepping keeps its time of day, and the cache is looked up by
     * this exact value.
     */
    private long date;
    private TimeTableAdapter3 tableAdapter;


    /*view*/
    private View rootView;
    private TextView nowTimeView;
    private TextView prevTimeView;
    private TextView nextTimeView;
    private ListView tableListView;
    private FrameLayout progressLayout;
    private EmptyView emptyView;
    private TimeTableActivity activity;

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
        // Saved state is used only when it holds both keys; otherwise the values come from the
        // arguments given when the fragment was created.
        if (savedInstanceState != null && savedInstanceState.containsKey("date") && savedInstanceState.containsKey("classId")) {
            date = savedInstanceState.getLong("date");
            classId = savedInstanceState.getLong("classId");
        } else {
            Bundle bundle = getArguments();
            date = bundle.getLong("date");
            classId = bundle.getLong("classId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vp_timetable_notool, container, false);
        initViews();
        // loadTable reads the cache through activity, which onAttach has already set by this
        // point.
        loadTable();
        return rootView;
    }

    private void initViews() {
        prevTimeView = (TextView) rootView.findViewById(R.id.tv_prev_time);
        nowTimeView = (TextView) rootView.findViewById(R.id.tv_now_time);
        nextTimeView = (TextView) rootView.findViewById(R.id.tv_next_time);
        tableListView = (ListView) rootView.findViewById(R.id.lv_table);
        progressLayout = (FrameLayout) rootView.findViewById(R.id.fl_progress);
        emptyView = (EmptyView) rootView.findViewById(R.id.emptyview);
        emptyView.setEmptyImage(R.drawable.ic_role_empty);
        emptyView.setEmptyTitle(R.string.time_table_empty_and_rest);
        prevTimeView.setOnClickListener(this);
        nextTimeView.setOnClickListener(this);
    }

    private void loadTable() {
        showTable();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("date", date);
        outState.putLong("classId", classId);
    }


    private void requestSchedule(long date) {
        String webUrl = ConfigManager.getInstance().getValue(ConfigManager.ConfigKey.WEB_URL);
        String sessionId = AccountDatabase.getInstance().getLoginInfo().getSessionId();
        long roleId = AccountDatabase.getInstance().getLoginInfo().getRoleId();
        long userId = AccountDatabase.getInstance().getLoginInfo().getUser().getId();

        // A missing web URL or session id, or a role id that is not positive, ends the host
        // activity instead of sending a request.
        if (!TextUtils.isEmpty(webUrl) && !TextUtils.isEmpty(sessionId) && roleId > 0) {

            showProgress();

            Map<String, Object> bodyParams = new HashMap<>();
            bodyParams.put("userId", userId);
            bodyParams.put("roleId", roleId);
            bodyParams.put("date", date);

            ApiClient.RequestTag tag = new ApiClient.RequestTag();
            // The tag carries the requested date, so onSuccess caches the reply under that day
            // even if the user has stepped to another day in the meantime.
            tag.requestType = 6L;
            tag.extra = date;
            try {
                ApiClient.getInstance().request(webUrl, sessionId, "user", "findScheduleForUser", JsonUtils.toJson(bodyParams), tag, this);
            } catch (UnsupportedEncodingException e) {
            }
        } else {
            activity.finish();
        }
    }


    private void showTable() {
        // Returns early once the fragment is no longer added, since a reply can arrive after it
        // has left its activity.
        if (!isAdded()) {
            return;
        }
        ClsManTimeTableEntity tableEntity = (ClsManTimeTableEntity) activity.tableCache.get(date);
        if (tableEntity == null) {
            requestSchedule(date);
        } else {
            nowTimeView.setText(DateUtils.formatDate(date, "yyyy-MM-dd"));
            ClassLesson lesson = tableEntity.getLesson(classId);
            // The empty view shows when the class has no lesson entry, when all three lists are
            // null, or when each list is null or empty.
            if (lesson == null) {
                tableListView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else if (lesson.morningLessons == null
                    && lesson.afternoonLessons == null
                    && lesson.eveningLessons == null) {
                tableListView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else if ((lesson.morningLessons == null || lesson.morningLessons.size() == 0)
                    && (lesson.afternoonLessons == null || lesson.afternoonLessons.size() == 0)
                    && (lesson.eveningLessons == null || lesson.eveningLessons.size() == 0)) {
                tableListView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                tableListView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                // A fresh adapter holding this day's lesson is set each time a non-empty day is
                // shown.
                if (tableAdapter == null) {
                    tableAdapter = new TimeTableAdapter3(activity, lesson);
                    tableListView.setAdapter(tableAdapter);
                } else {
                    tableAdapter = null;
                    tableAdapter = new TimeTableAdapter3(activity, lesson);
                    tableListView.setAdapter(tableAdapter);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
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
        calendar.setTimeInMillis(date);
        // Calendar fields are lenient and roll over, so the 31st plus one becomes the 1st of the
        // next month; the back step likewise turns the 1st into the last day of the previous
        // month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
        date = calendar.getTimeInMillis();

        // A cached day is shown at once. Otherwise the day is requested, and showTable runs once
        // the reply is cached.
        ClsManTimeTableEntity tableEntity = (ClsManTimeTableEntity) activity.tableCache.get(date);
        if (tableEntity != null) {
            showTable();
        } else {
            requestSchedule(date);
        }
    }

    private void showPrevDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
        date = calendar.getTimeInMillis();
        ClsManTimeTableEntity tableEntity = (ClsManTimeTableEntity) activity.tableCache.get(date);
        if (tableEntity != null) {
            showTable();
        } else {
            requestSchedule(date);
        }
    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }


    @Override
    public void onSuccess(ApiClient.RequestTag tag, HttpResponse response) {
        hideProgress();
        o obj = response.data;
        // The schedule is parsed from the teacherHeadScheduleList entry. A null parse shows the
        // empty view without caching, so that day is requested again the next time it is shown.
        if (obj.a("teacherHeadScheduleList")) {
            ClsManTimeTableEntity resp = JsonUtils.fromJson(obj.b("teacherHeadScheduleList"), ClsManTimeTableEntity.class);
            if (tag != null && tag.extra != null && tag.extra instanceof Long) {
                if (resp == null) {
                    tableListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                }
                // Cached under the requested date from the tag, then shown for whatever date is
                // current by now.
                activity.tableCache.put((Long) tag.extra, resp);
                showTable();
            }
        }
    }


    @Override
    public void onFailure(ApiClient.RequestTag tag, String reason) {
        // Any failure replaces the list with the empty view in its error form and hides the
        // progress.
        tableListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setErrorView();
        hideProgress();
    }
}
