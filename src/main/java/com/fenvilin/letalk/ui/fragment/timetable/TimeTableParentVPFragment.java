/*
 * Shows one child's lessons for one day inside the parent timetable pager, with previous and next
 * buttons that move the day. The day and child id come from the pager's arguments, or from saved
 * state after recreation. showLessons reads the day's ParentTimeTableEntity from the hosting
 * activity's objectCache, which the tab fragment and every sibling page share. It then picks this
 * child's ChildrenLesson and builds a list adapter from it. On a cache miss it sends a request,
 * and onResult stores the reply under the requested day before showing it again.
 */
package com.fenvilin.letalk.ui.fragment.timetable;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.lesson.ChildrenLesson;
import com.fenvilin.letalk.http.entity.lesson.ParentTimeTableEntity;
import com.fenvilin.letalk.ui.activity.TimeTableActivity;
import com.fenvilin.letalk.ui.adapter.LessonTimetableAdapter;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.view.LeTalkEmptyView;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class TimeTableParentVPFragment extends BaseFragment implements View.OnClickListener, HttpManager2.ResultCallback {
    private TimeTableActivity activity;
    private ListView lessonList;
    private LeTalkEmptyView emptyView;
    /**
     * Only prev and next get click listeners; nowTimeView just displays the current day.
     */
    private TextView prevTimeView, nowTimeView, nextTimeView;
    private long date;
    /**
     * Id of the child this page shows; it selects an entry from the cached response and is not the
     * id sent in the request.
     */
    private long userId;
    private LessonTimetableAdapter lessonAdapter;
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
        // Saved state counts only when it holds both keys, so a day the user navigated to outlives
        // recreation; otherwise the arguments from TimeTableParentFragment are read, and a missing
        // key reads as 0.
        if (savedInstanceState != null && savedInstanceState.containsKey("date") && savedInstanceState.containsKey("userId")) {
            date = savedInstanceState.getLong("date");
            userId = savedInstanceState.getLong("userId");
        } else {
            Bundle arguments = getArguments();
            date = arguments.getLong("date");
            userId = arguments.getLong("userId");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vp_timetable_notool, container, false);
        // Views must be bound before refresh because showLessons writes to them; the fragment is
        // already added here, so the cache check runs during view creation.
        initViews();
        refresh();
        return rootView;
    }

    private void refresh() {
        showLessons();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("date", date);
        outState.putLong("userId", userId);
    }


    private void loadSchedule(long date) {
        String baseUrl = SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.WEB_URL);
        String token = LoginPrefs.getInstance().getLoginInfo().getToken();
        long roleId = LoginPrefs.getInstance().getLoginInfo().getRole();
        // This local userId is the logged-in user's peer id and shadows the child id field; the
        // reply covers all children, and the field picks one later.
        long userId = LoginPrefs.getInstance().getLoginInfo().getUserInfo().getPeerId();
        // Checked before showLoading, so a failed check closes the activity without switching the
        // empty view to loading.
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(token) || roleId <= 0) {
            activity.finish();
            return;
        }
        emptyView.showLoading();
        Map<String, Object> param = new HashMap<>();
        param.put("userId", userId);
        param.put("roleId", roleId);
        param.put("date", date);
        HttpManager2.KeyedItem item = new HttpManager2.KeyedItem();
        item.key = 6L;
        // onResult uses this day as the cache key, so a late reply is filed under the day it was
        // asked for, not the day now shown.
        item.value = date;
        try {
            HttpManager2.getInstance().requestParsed(baseUrl, token, "user", "findScheduleForUser", JsonParser.toJson(param), item, this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        prevTimeView = (TextView) rootView.findViewById(R.id.tv_prev_time);
        nowTimeView = (TextView) rootView.findViewById(R.id.tv_now_time);
        nextTimeView = (TextView) rootView.findViewById(R.id.tv_next_time);
        lessonList = (ListView) rootView.findViewById(R.id.lv_table);
        emptyView = (LeTalkEmptyView) rootView.findViewById(R.id.empty_view);
        prevTimeView.setOnClickListener(this);
        nextTimeView.setOnClickListener(this);
    }

    private void showLessons() {
        if (!isAdded()) {
            return;
        }
        // The cast relies on this day's entry having come from a parentScheduleList reply; the tab
        // fragment and every page write that type under the same day key.
        ParentTimeTableEntity timeTableEntity = (ParentTimeTableEntity) activity.objectCache.get(date);
        if (timeTableEntity == null) {
            loadSchedule(date);
        } else {
            nowTimeView.setText(DateHelper.formatTimestamp(date, "yyyy-MM-dd"));
            // An absent or empty entry for this child is shown as a rest day with the list hidden;
            // the date label above is still updated.
            ChildrenLesson childrenLesson = timeTableEntity.findChildrenLesson(userId);
            if (childrenLesson == null || childrenLesson.isEmpty()) {
                lessonList.setVisibility(View.GONE);
                emptyView.showEmpty(R.drawable.ic_empty_content, R.string.time_table_empty_and_rest);
                return;
            }
            lessonList.setVisibility(View.VISIBLE);
            emptyView.hide();
            // Both branches build a fresh adapter for this child's lessons, so each change of day
            // replaces the list contents entirely.
            if (lessonAdapter == null) {
                lessonAdapter = new LessonTimetableAdapter(activity, childrenLesson);
                lessonList.setAdapter(lessonAdapter);
            } else {
                lessonAdapter = null;
                lessonAdapter = new LessonTimetableAdapter(activity, childrenLesson);
                lessonList.setAdapter(lessonAdapter);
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
        // Moves forward by bumping DAY_OF_MONTH on a lenient Calendar: day 31 plus one is day 32,
        // which normalises to day 1 of the next month when read back. The time of day is kept, so
        // next then previous returns to the same cache key.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        int day = c.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, day + 1);
        date = c.getTimeInMillis();
        // 说明已经缓存到了TimeTableActivity中
        if (activity.objectCache.get(date) != null) {
            showLessons();
            // 否则去请求加载数据
        } else {
            loadSchedule(date);
        }
    }

    private void previousDay() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // On day 1 this sets day 0, which the lenient Calendar rolls back to the last day of the
        // previous month.
        c.set(Calendar.DAY_OF_MONTH, day - 1);
        date = c.getTimeInMillis();
        // 说明已经缓存到了TimeTableActivity中
        if (activity.objectCache.get(date) != null) {
            showLessons();
            // 否则去请求加载数据
        } else {
            loadSchedule(date);
        }
    }

    @Override
    public void onResult(HttpManager2.KeyedItem item, ApiResponse response) {
        JsonObject content = response.datas;
        if (content.has("parentScheduleList")) {
            ParentTimeTableEntity timeTableEntity = JsonParser.parseObject(content.get("parentScheduleList"), ParentTimeTableEntity.class);
            if (item != null && item.value instanceof Long) {
                // Stored under the requested day; showLessons then reads the current day and
                // requests again if that day is still absent.
                activity.objectCache.put((Long) item.value, timeTableEntity);
                showLessons();
            }
        }
    }

    @Override
    public void onResultError(HttpManager2.KeyedItem item, String errorMsg) {
        // The message depends on connectivity at failure time; the list's visibility is left as it
        // was.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            emptyView.showEmpty(R.drawable.ic_no_network, R.string.network_timeout);
        } else {
            emptyView.showEmpty(R.drawable.ic_no_network, R.string.network_unavailable);
        }
    }

}
