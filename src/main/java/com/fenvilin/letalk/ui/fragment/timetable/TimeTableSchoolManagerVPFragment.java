/*
 * Shows one school stage's lessons for one day inside the school manager's pager, with previous
 * and next buttons that move the day. The day and stage id come from the pager's arguments or from
 * saved state. showLessons reads the day's SchoolTimeTableEntity from the hosting activity's
 * shared objectCache, finds the stage with findSchoolLesson and fills a list. On a miss,
 * loadSchedule requests the day, and onResult stores the reply under that day before calling
 * showLessons again. Because the cache is keyed only by day, a day fetched by the tab fragment or
 * any sibling page is reused here.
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
import com.fenvilin.letalk.http.entity.lesson.SchoolLessonTimeTableEntity;
import com.fenvilin.letalk.http.entity.lesson.SchoolTimeTableEntity;
import com.fenvilin.letalk.ui.activity.TimeTableActivity;
import com.fenvilin.letalk.ui.adapter.TimetableAdapter;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.view.LeTalkEmptyView;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class TimeTableSchoolManagerVPFragment extends BaseFragment implements View.OnClickListener, HttpManager2.ResultCallback {
    private TimeTableActivity activity;
    private ListView lessonList;
    private LeTalkEmptyView emptyView;
    private TextView prevTimeView, nowTimeView, nextTimeView;
    private long date;
    /**
     * The school stage this page shows; it is saved and restored under the schoolStageId key,
     * matching the argument name the tab fragment uses.
     */
    private long stageId;
    private TimetableAdapter lessonAdapter;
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
        // Saved state counts only when it has both keys; otherwise the tab fragment's arguments
        // are read, and an absent key gives 0.
        if (savedInstanceState != null && savedInstanceState.containsKey("date") && savedInstanceState.containsKey("schoolStageId")) {
            date = savedInstanceState.getLong("date");
            stageId = savedInstanceState.getLong("schoolStageId");
        } else {
            Bundle arguments = getArguments();
            date = arguments.getLong("date");
            stageId = arguments.getLong("schoolStageId");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vp_timetable_notool, container, false);
        // Views are bound before refresh because showLessons writes to them; the fragment is
        // already added, so showLessons runs its cache check here.
        initViews();
        refresh();
        return rootView;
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

    private void refresh() {
        showLessons();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("date", date);
        outState.putLong("schoolStageId", stageId);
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
        // Moves forward one day through DAY_OF_MONTH on a lenient Calendar: day 32 of a 31-day
        // month becomes day 1 of the next. The time of day is kept, so next then previous lands on
        // the same cache key.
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
        // On day 1 this sets day 0, which rolls back to the last day of the previous month.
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

    private void loadSchedule(long date) {
        String baseUrl = SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.WEB_URL);
        String token = LoginPrefs.getInstance().getLoginInfo().getToken();
        long roleId = LoginPrefs.getInstance().getLoginInfo().getRole();
        // A missing URL, token, role or user closes the whole activity.
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(token) || roleId <= 0
                || LoginPrefs.getInstance().getLoginInfo().getUserInfo() == null) {
            activity.finish();
            return;
        }
        // The peer id is read only after the user check; it is the logged-in user, not the stage,
        // that is sent.
        long userId = LoginPrefs.getInstance().getLoginInfo().getUserInfo().getPeerId();
        // Loading is shown only once the request is about to be sent.
        emptyView.showLoading();
        Map<String, Object> param = new HashMap<>();
        param.put("userId", userId);
        param.put("roleId", roleId);
        param.put("date", date);
        HttpManager2.KeyedItem item = new HttpManager2.KeyedItem();
        item.key = 6L;
        // The requested day rides with the request so onResult caches under it, even after the
        // user has moved to another day.
        item.value = date;
        try {
            HttpManager2.getInstance().requestParsed(baseUrl, token, "user", "findScheduleForUser", JsonParser.toJson(param), item, this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void showLessons() {
        if (!isAdded()) {
            return;
        }
        // The cast assumes this day's entry came from a schoolScheduleList reply.
        SchoolTimeTableEntity timeTableEntity = (SchoolTimeTableEntity) activity.objectCache.get(date);
        if (timeTableEntity == null) {
            loadSchedule(date);
        } else {
            // The date label is set before the stage lookup, so even an empty day shows which day
            // it is.
            nowTimeView.setText(DateHelper.formatTimestamp(date, "yyyy-MM-dd"));
            SchoolLessonTimeTableEntity schoolLesson = timeTableEntity.findSchoolLesson(stageId);
            // A missing or empty stage is shown as a rest day with the list hidden.
            if (schoolLesson == null || schoolLesson.isEmpty()) {
                lessonList.setVisibility(View.GONE);
                emptyView.showEmpty(R.drawable.ic_empty_content, R.string.time_table_empty_and_rest);
                return;
            }
            lessonList.setVisibility(View.VISIBLE);
            emptyView.hide();
            // Both branches create a new adapter for the stage's lessons, so each change of day
            // swaps the whole list.
            if (lessonAdapter == null) {
                lessonAdapter = new TimetableAdapter(activity, schoolLesson);
                lessonList.setAdapter(lessonAdapter);
            } else {
                lessonAdapter = null;
                lessonAdapter = new TimetableAdapter(activity, schoolLesson);
                lessonList.setAdapter(lessonAdapter);
            }

        }
    }

    @Override
    public void onResult(HttpManager2.KeyedItem item, ApiResponse response) {
        JsonObject content = response.datas;
        if (content.has("schoolScheduleList")) {
            SchoolTimeTableEntity timeTableEntity = JsonParser.parseObject(content.get("schoolScheduleList"), SchoolTimeTableEntity.class);
            // Stored under the requested day; showLessons then reads the current day and requests
            // again if that day is still absent.
            if (item != null && item.value instanceof Long) {
                activity.objectCache.put((Long) item.value, timeTableEntity);
                showLessons();
            }
        }
    }

    @Override
    public void onResultError(HttpManager2.KeyedItem item, String errorMsg) {
        // The message is chosen by connectivity at the time of failure; the list's visibility is
        // not changed.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            emptyView.showEmpty(R.drawable.ic_no_network, R.string.network_timeout);
        } else {
            emptyView.showEmpty(R.drawable.ic_no_network, R.string.network_unavailable);
        }
    }

}
