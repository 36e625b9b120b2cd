/*
 * Shows one child's lessons for a single day as one page of the parent timetable pager, with
 * buttons to step a day back or forward. The page gets its day and child from arguments or saved
 * state and shares TimeTableActivity.scheduleCache, keyed by the day's millisecond timestamp, with
 * the parent fragment and the other pages. showSchedule reads the cache and on a miss calls
 * fetchSchedule; onRequestSuccess stores the parsed result under the day carried in the request
 * tag and calls showSchedule again, which then finds it. A missing child or lesson lists that are
 * all absent or empty show the empty view instead of the list.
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
import com.fenvilin.letalk.http.entity.ChildrenLesson;
import com.fenvilin.letalk.http.entity.ParentTimeTableEntity;
import com.fenvilin.letalk.ui.activity.TimeTableActivity;
import com.fenvilin.letalk.ui.adapter.LessonAdapter;
import com.fenvilin.letalk.ui.widget.EmptyView;
import com.fenvilin.letalk.utils.DateUtils;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Description:家长的课表展示Fragment
 */

public class ParTimeTabVPFragment extends BaseFragment implements View.OnClickListener, ApiClient.HttpCallback {

    private TextView prevTimeView, nowTimeView, nextTimeView;
    private ListView tableList;
    private FrameLayout progressLayout;
    private EmptyView emptyView;
    /**
     * Millisecond timestamp of the shown day; it is also the cache key and moves by one day on
     * each prev or next tap.
     */
    private long date;
    /**
     * Child whose lessons are shown; passed to findLesson. It is not the id sent with the request.
     */
    private long userId;
    private TimeTableActivity activity;
    private View rootView;
    private LessonAdapter adapter;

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
        // Saved state wins only when both keys are present; otherwise the arguments must hold
        // them, as ParentTimeTableFragment sets them when it creates the page.
        if (savedInstanceState != null && savedInstanceState.containsKey("date") &&
                savedInstanceState.containsKey("userId")) {
            date = savedInstanceState.getLong("date");
            userId = savedInstanceState.getLong("userId");

        } else {
            Bundle args = getArguments();
            date = args.getLong("date");
            userId = args.getLong("userId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vp_timetable_notool, container, false);
        initViews();
        initData();
        return rootView;
    }

    private void initData() {
        showSchedule();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current day, not the original argument, so a recreated page keeps the day the
        // user stepped to.
        outState.putLong("date", date);
        outState.putLong("userId", userId);
    }

    /**
     * 请求数据
     */
    private void fetchSchedule(long date) {

        // The request needs a base URL, a token and a positive role id, otherwise the activity is
        // closed. Here the local userId is the logged-in user's id and hides the field, so the
        // server is asked for the account's schedule and the child is picked later by findLesson.
        String baseUrl = ConfigManager.getInstance().getString(ConfigManager.ConfigKey.WEB_URL);
        String token = AccountDatabase.getInstance().getLoginInfo().getToken();
        long roleId = AccountDatabase.getInstance().getLoginInfo().getRoleId();
        long userId = AccountDatabase.getInstance().getLoginInfo().getUser().getUserId();
        if (!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(token) && roleId > 0) {
            showProgress();
            Map<String, Object> params = new HashMap<>();
            params.put("userId", userId);
            params.put("roleId", roleId);
            params.put("date", date);
            ApiClient.RequestTag tag = new ApiClient.RequestTag();
            // extra carries the requested day to the callback, so the result is cached under that
            // day even if date changes before the response arrives.
            tag.requestType = 6L;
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

    private void initViews() {
        prevTimeView = (TextView) rootView.findViewById(R.id.tv_prev_time);
        nowTimeView = (TextView) rootView.findViewById(R.id.tv_now_time);
        nextTimeView = (TextView) rootView.findViewById(R.id.tv_next_time);
        tableList = (ListView) rootView.findViewById(R.id.lv_table);

        progressLayout = (FrameLayout) rootView.findViewById(R.id.fl_progress);
        emptyView = (EmptyView) rootView.findViewById(R.id.emptyview);
        emptyView.setEmptyImage(R.drawable.ic_role_empty);
        emptyView.setEmptyTitle(R.string.time_table_empty_and_rest);
        prevTimeView.setOnClickListener(this);
        nextTimeView.setOnClickListener(this);
    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    private void showSchedule() {
        // Skips all work when the fragment is not attached, as a response can arrive after it was
        // removed.
        if (isAdded()) {
            ParentTimeTableEntity entity = (ParentTimeTableEntity) activity.scheduleCache.get(date);
            if (entity == null) {
                fetchSchedule(date);
            } else {
                // The date header is only updated once the day's data is in the cache.
                nowTimeView.setText(DateUtils.format(date, "yyyy-MM-dd"));
                ChildrenLesson lesson = entity.findLesson(userId);
                // Three cases show the empty view: no lessons for this child, all three lists
                // null, or an empty morning list with the other two null or empty; for example
                // morning [], afternoon null and evening [] shows the empty view.
                if (lesson == null) {
                    tableList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else if (lesson.morningLessonList == null && lesson.afternoonLessonList == null
                        && lesson.eveningLessonList == null) {
                    tableList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else if (lesson.morningLessonList != null && lesson.morningLessonList.size() == 0
                        && (lesson.afternoonLessonList == null || lesson.afternoonLessonList.size() == 0)
                        && (lesson.eveningLessonList == null || lesson.eveningLessonList.size() == 0)) {
                    tableList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    tableList.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    // Both branches create a new LessonAdapter for the current lesson and set it
                    // on the list, so the rows always reflect the day just shown.
                    if (adapter == null) {
                        adapter = new LessonAdapter(activity, lesson);
                        tableList.setAdapter(adapter);
                    } else {
                        adapter = null;
                        adapter = new LessonAdapter(activity, lesson);
                        tableList.setAdapter(adapter);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_prev_time:
                previousDay();
                break;

            case R.id.tv_next_time:
                nextDay();
                break;
        }
    }

    private void nextDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        // Calendar is lenient by default, so adding one to the day rolls into the next month:
        // January 31 plus one becomes February 1.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
        date = calendar.getTimeInMillis();
        // A cached day is shown at once; a missing one is fetched, and the success callback shows
        // it.
        if (activity.scheduleCache.get(date) != null) {
            showSchedule();
        } else {
            fetchSchedule(date);
        }
    }


    private void previousDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        // Subtracting one from day 1 gives day 0, which the lenient Calendar turns into the last
        // day of the previous month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
        date = calendar.getTimeInMillis();
        if (activity.scheduleCache.get(date) != null) {
            showSchedule();
        } else {
            fetchSchedule(date);
        }
    }

    @Override
    public void onRequestSuccess(ApiClient.RequestTag tag, HttpResponse response) {
        hideProgress();
        // The entry is parsed only when json.a for "parentScheduleList" is true; otherwise only
        // the progress overlay is hidden and the view stays as it was.
        o json = response.data;


        if (json.a("parentScheduleList")) {
            ParentTimeTableEntity entity = JsonUtils.fromJson(json.b("parentScheduleList"), ParentTimeTableEntity.class);
            // The cache key comes from the tag rather than from date, which matches the day that
            // was actually requested.
            if (tag != null && tag.extra != null && tag.extra instanceof Long) {
                activity.scheduleCache.put((Long) tag.extra, entity);
                showSchedule();
            }
        }

    }

    @Override
    public void onRequestFailure(ApiClient.RequestTag tag, String message) {
        // Hides the lesson list and puts the empty view into its error state.
        tableList.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setErrorView();
        hideProgress();
    }
}
