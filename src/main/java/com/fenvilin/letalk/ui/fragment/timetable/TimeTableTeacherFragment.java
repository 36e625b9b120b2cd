/*
 * Shows one day's teacher schedule and lets the user step one day back or forward. The selected
 * day is a millisecond timestamp that survives recreation through the saved state and keys an
 * in-memory cache of parsed schedules. A cache miss sends a findScheduleForUser request tagged
 * with the requested date. The reply's teacherScheduleList is cached under that tag and drawn by
 * showTable. Unlike the student screen, requests are sent without checking connectivity first, so
 * offline failures appear through onResultError.
 */
package com.fenvilin.letalk.ui.fragment.timetable;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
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
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.http.entity.lesson.TeacherTimeTableEntity;
import com.fenvilin.letalk.ui.adapter.TeacherTimeTableAdapter;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.view.LeTalkEmptyView;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 教师课程表
 */
public class TimeTableTeacherFragment extends BaseFragment implements View.OnClickListener, HttpManager2.ResultCallback {

    private TextView prevTimeText;
    private TextView nowTimeText;
    private TextView nextTimeText;
    private ListView tableList;

    private LeTalkEmptyView emptyView;

    /**
     * Millisecond timestamp of the shown day, time of day included. It is also the exact cache
     * key.
     */
    private long selectedDate;
    private View rootView;

    private TeacherTimeTableAdapter adapter;

    /**
     * Parsed schedules keyed by the requested date. Entries are never evicted, so revisiting a day
     * skips the network.
     */
    public LongSparseArray<TeacherTimeTableEntity> entityCache = new LongSparseArray<>();


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the day the user had reached. A fresh start uses the calendar held by
        // SystemConfig.
        if (savedInstanceState != null && savedInstanceState.containsKey("date")) {
            selectedDate = savedInstanceState.getLong("date");
        } else {
            selectedDate = SystemConfig.getInstance().getCalendar().getTimeInMillis();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("date", selectedDate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vp_timetable, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // The first request goes out even when offline, and the resulting error is shown by
        // onResultError.
        loadTimeTable(selectedDate);
    }

    private void initViews() {
        setTitle(getResources().getString(R.string.find_time_table));
        prevTimeText = (TextView) rootView.findViewById(R.id.tv_prev_time);
        nowTimeText = (TextView) rootView.findViewById(R.id.tv_now_time);
        nextTimeText = (TextView) rootView.findViewById(R.id.tv_next_time);
        tableList = (ListView) rootView.findViewById(R.id.lv_table);
        emptyView = (LeTalkEmptyView) rootView.findViewById(R.id.empty_view);

        prevTimeText.setOnClickListener(this);
        nextTimeText.setOnClickListener(this);

        // Displays only the date part of selectedDate.
        nowTimeText.setText(DateHelper.formatTimestamp(selectedDate, "yyyy-MM-dd"));

    }


    /**
     * Requests one day's schedule with the user's peer id, role and date. If there is no login
     * user, the web URL or token is empty, or the role is not positive, the hosting activity is
     * closed instead.
     */
    private void loadTimeTable(long date) {
        if (!SystemConfig.getInstance().isInitialized()) {
            // Initialization needs the application from the hosting activity, so it is skipped
            // when none is attached.
            if (getActivity() != null) {
                SystemConfig.getInstance().init(getActivity().getApplication());
            }
        }

        String webUrl = SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.WEB_URL);
        // Login info is fetched once and reused for the token, the user and the role.
        LoginPrefs.LoginInfo loginInfo = LoginPrefs.getInstance().getLoginInfo();
        String token = loginInfo.getToken();
        ContactUser user = loginInfo.getUserInfo();
        if (user == null) {
            getActivity().finish();
            return;
        }

        long role = loginInfo.getRole();

        if (TextUtils.isEmpty(webUrl) || TextUtils.isEmpty(token) || (role <= 0)) {
            getActivity().finish();
            return;
        }

        // Reached only when every check has passed, so early exits leave the previous screen
        // state.
        emptyView.showLoading();

        //请求新数据
        Map<String, Object> params = new HashMap<>();
        params.put("userId", user.getPeerId());
        params.put("roleId", role);
        params.put("date", date);

        HttpManager2.KeyedItem keyedItem = new HttpManager2.KeyedItem();
        keyedItem.key = 6l;
        // Carries the requested day so that onResult caches the reply under it, even if
        // selectedDate has moved on.
        keyedItem.value = date;
        try {
            HttpManager2.getInstance().requestParsed(webUrl, token, "user", "findScheduleForUser", JsonParser.toJson(params), keyedItem, this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws selectedDate from the cache. A miss requests the day again with no connectivity check.
     * The isAdded guard ignores callbacks that arrive after detachment.
     */
    private void showTable() {
        if (!isAdded()) {
            return;
        }
        TeacherTimeTableEntity timetable = entityCache.get(selectedDate);
        if (timetable == null) {
            loadTimeTable(selectedDate);
        } else {

            nowTimeText.setText(DateHelper.formatTimestamp(selectedDate, "yyyy-MM-dd"));

            // No lesson lists at all: the shown message depends on connectivity at draw time.
            if (timetable.morningLessonList == null && timetable.afternoonLessonList == null && timetable.eveningLessonList == null){
                tableList.setVisibility(View.GONE);
                if (!NetworkUtils.isNetworkAvailable(getActivity())){
                    emptyView.showEmpty(R.drawable.ic_no_network,R.string.network_unavailable);
                } else {
                    emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_data);
                }
            }else {

                // This uses the same empty-day rule as the student screen, but shows the generic
                // no-data message rather than a rest-day one. The morning list must exist and be
                // empty for the rule to apply.
                if (timetable.morningLessonList!=null&&timetable.morningLessonList.size()==0
                        &&(timetable.afternoonLessonList==null||timetable.afternoonLessonList.size()==0)
                        &&(timetable.eveningLessonList==null||timetable.eveningLessonList.size()==0)){
                    tableList.setVisibility(View.GONE);
                    emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_data);
                }else {
                    tableList.setVisibility(View.VISIBLE);
                    emptyView.hide();
                    // A single adapter is reused and fed each day's entity. It is set on the list
                    // only when not already attached.
                    if (adapter == null) {
                        adapter = new TeacherTimeTableAdapter(getActivity(), timetable);
                    } else {
                        adapter.setTimetable(timetable);
                    }
                    if (tableList.getAdapter() != adapter) {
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

                showPrevDay();

                break;
            case R.id.tv_next_time:
                showNextDay();
                break;
        }
    }

    /**
     * A cache hit redraws at once. A miss always sends a request, and offline failures are left to
     * onResultError.
     */
    private void showNextDay() {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(selectedDate);
        // Calendar leniency carries month ends over, so April 30 plus one becomes May 1.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
        selectedDate = calendar.getTimeInMillis();

        if (entityCache.get(selectedDate)!=null){

            showTable();
        }else {

            loadTimeTable(selectedDate);
        }
    }

    private void showPrevDay() {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(selectedDate);
        // Day 1 minus one becomes the previous month's last day, for example May 1 to April 30.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);

        selectedDate = calendar.getTimeInMillis();


        if (entityCache.get(selectedDate)!=null){

            showTable();
        }else {

            loadTimeTable(selectedDate);
        }
    }

    /**
     * Parses teacherScheduleList, caches it under the date in the keyed item, and redraws the
     * currently selected day. A reply lacking that field leaves the screen unchanged.
     */
    @Override
    public void onResult(HttpManager2.KeyedItem keyedItem, ApiResponse response) {
        JsonObject json = response.datas;
        if (json.has("teacherScheduleList")){

            TeacherTimeTableEntity entity = JsonParser.parseObject(json.get("teacherScheduleList"), TeacherTimeTableEntity.class);
            // The date was autoboxed to Long when it was stored, so requests from loadTimeTable
            // pass this check.
            if (keyedItem!=null&&keyedItem.value instanceof Long){
                entityCache.put((Long) keyedItem.value,entity);
                showTable();
            }
        }
    }

    /**
     * Hides the list on any failure. Current connectivity picks the timeout message or the
     * no-network message.
     */
    @Override
    public void onResultError(HttpManager2.KeyedItem keyedItem, String error) {

        tableList.setVisibility(View.GONE);
        if (NetworkUtils.isNetworkAvailable(getContext())){
            emptyView.showEmpty(R.drawable.ic_no_network, R.string.network_timeout);
        }else {
            emptyView.showEmpty(R.drawable.ic_no_network, R.string.network_unavailable);
        }
    }
}
