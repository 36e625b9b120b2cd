/*
 * One class timetable tab: it shows one class's lessons for one day, with previous/next controls
 * that step the day. date and classId come from the arguments set by
 * TimeTableClassManagerFragment, or from saved state. The day's data is read from the host
 * TimeTableActivity's objectCache, keyed by the date in milliseconds. On a cache miss loadSchedule
 * requests that date. onResult stores the parsed entity under the requested date and calls
 * refreshTable, which looks up this class's lesson and rebuilds the list or shows an empty state.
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
import com.fenvilin.letalk.http.entity.lesson.ClassLesson;
import com.fenvilin.letalk.http.entity.lesson.HeadmasterTimeTableEntity;
import com.fenvilin.letalk.ui.activity.TimeTableActivity;
import com.fenvilin.letalk.ui.adapter.TimetableAdapter2;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.view.LeTalkEmptyView;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class TimeTableClassMangerVPFragment extends BaseFragment implements View.OnClickListener, HttpManager2.ResultCallback {

    private View rootView;
    private TextView prevTimeView;
    private TextView nowTimeView;
    private TextView nextTimeView;
    private ListView listView;
    private LeTalkEmptyView emptyView;

    /**
     * Day shown, in milliseconds; it moves with the prev/next controls and is the key into
     * objectCache.
     */
    private long date;
    /**
     * Selects which class's lessons are taken from the day's entity.
     */
    private long classId;
    private TimeTableActivity activity;

    private TimetableAdapter2 adapter;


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
        // The arguments are used unless the saved state holds both date and classId.
        if (savedInstanceState == null || !savedInstanceState.containsKey("date") || !savedInstanceState.containsKey("classId")) {
            Bundle args = getArguments();
            date = args.getLong("date");
            classId = args.getLong("classId");
        } else {
            date = savedInstanceState.getLong("date");
            classId = savedInstanceState.getLong("classId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vp_timetable_notool, container, false);
        // The views must be found before initData, because refreshTable writes to them.
        initViews();
        initData();
        return rootView;
    }

    private void initViews() {
        prevTimeView = (TextView) rootView.findViewById(R.id.tv_prev_time);
        nowTimeView = (TextView) rootView.findViewById(R.id.tv_now_time);
        nextTimeView = (TextView) rootView.findViewById(R.id.tv_next_time);
        listView = (ListView) rootView.findViewById(R.id.lv_table);
        emptyView = (LeTalkEmptyView) rootView.findViewById(R.id.empty_view);
        prevTimeView.setOnClickListener(this);
        nextTimeView.setOnClickListener(this);
    }

    private void initData() {
        refreshTable();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("date", date);
        outState.putLong("classId", classId);
    }



    private void loadSchedule(long date) {
        String url = SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.WEB_URL);
        String token = LoginPrefs.getInstance().getLoginInfo().getToken();
        long roleId = LoginPrefs.getInstance().getLoginInfo().getRole();
        long userId = LoginPrefs.getInstance().getLoginInfo().getUserInfo().getPeerId();
        // A missing URL or token, or a non-positive role, finishes the host activity instead of
        // sending the request.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(token) || roleId <= 0) {
            activity.finish();
            return;
        }

        emptyView.showLoading();

        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("roleId", roleId);
        params.put("date", date);

        // The value carries the requested date back so onResult can cache under it.
        HttpManager2.KeyedItem keyedItem = new HttpManager2.KeyedItem();

        keyedItem.key = 6;
        keyedItem.value = date;
        try {
            HttpManager2.getInstance().requestParsed(url, token, "user", "findScheduleForUser", JsonParser.toJson(params), keyedItem, this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    private void refreshTable() {
        if (isAdded()) {
            // The lookup uses the current date; a miss starts a load, and onResult comes back
            // here.
            HeadmasterTimeTableEntity data = (HeadmasterTimeTableEntity) activity.objectCache.get(date);
            if (data == null) {
                loadSchedule(date);
            } else {
                // The header shows the date in year-month-day form.
                nowTimeView.setText(DateHelper.formatTimestamp(date, "yyyy-MM-dd"));

                ClassLesson classLesson = data.findClassLesson(classId);
                // A missing or empty lesson for this class hides the list and shows the rest-day
                // message.
                if (classLesson == null || classLesson.isEmpty()) {
                    listView.setVisibility(View.GONE);
                    emptyView.showEmpty(R.drawable.ic_empty_content, R.string.time_table_empty_and_rest);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.hide();
                    // Both branches build a new adapter from the current lesson, so each refresh
                    // replaces the list content completely.
                    if (adapter == null) {
                        adapter = new TimetableAdapter2(activity, classLesson);
                        listView.setAdapter(adapter);
                    } else {
                        adapter = null;
                        adapter = new TimetableAdapter2(activity, classLesson);
                        listView.setAdapter(adapter);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_prev_time:
                prevDay();
                break;
            case R.id.tv_next_time:
                nextDay();
                break;
        }
    }

    private void nextDay() {
        // The calendar uses the default time zone; setting DATE one higher lets Calendar roll
        // over, so the last day of a month becomes day 1 of the next.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
        date = calendar.getTimeInMillis();
        // A cached day is drawn at once; otherwise it is fetched, and onResult stores it and
        // redraws.
        if (activity.objectCache.get(date) != null) {
            refreshTable();
        } else {
            loadSchedule(date);
        }
    }

    /**
     * This mirrors nextDay one day back, so day 1 of a month becomes the last day of the previous
     * month.
     */
    private void prevDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 1);
        date = calendar.getTimeInMillis();
        if (activity.objectCache.get(date) != null) {
            refreshTable();
        } else {
            loadSchedule(date);
        }
    }

    @Override
    public void onResult(HttpManager2.KeyedItem keyedItem, ApiResponse response) {

        JsonObject json = response.datas;
        String listKey = "teacherHeadScheduleList";
        // Responses without the list key leave the views unchanged.
        if (json.has(listKey)) {
            HeadmasterTimeTableEntity bundleEntity = JsonParser.parseObject(json.get(listKey), HeadmasterTimeTableEntity.class);
            if (keyedItem != null && keyedItem.value instanceof Long) {
                if (bundleEntity == null) {
                    listView.setVisibility(View.GONE);
                    emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_data);
                    return;
                }
                // The entity is stored under the requested date; refreshTable then reads the
                // current date, so if the user has stepped on meanwhile, it requests that day.
                activity.objectCache.put((Long) keyedItem.value, bundleEntity);
                refreshTable();
            }
        }
    }

    @Override
    public void onResultError(HttpManager2.KeyedItem keyedItem, String msg) {
        // The error text depends on the current network state: timeout if a network is up,
        // unavailable otherwise.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            emptyView.showEmpty(R.drawable.ic_no_network, R.string.network_timeout);
        } else {
            emptyView.showEmpty(R.drawable.ic_no_network, R.string.network_unavailable);
        }
    }
}
