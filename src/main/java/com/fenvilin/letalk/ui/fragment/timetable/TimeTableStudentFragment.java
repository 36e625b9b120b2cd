/*
 * Shows one day's student schedule and lets the user step one day back or forward. The selected
 * day is a millisecond timestamp. It is kept across recreation in the saved state and is also the
 * key of an in-memory cache of parsed schedules. Navigation checks the cache first. On a miss it
 * sends a findScheduleForUser request tagged with the requested date, and onResult stores the
 * parsed reply under that tag and redraws through showTable. While the list is hidden, the empty
 * view switches between loading, no-network, empty and timeout states.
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

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.http.entity.lesson.StudentTimeTableEntity;
import com.fenvilin.letalk.ui.adapter.StudentTimeTableAdapter;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.view.LeTalkEmptyView;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 学生课程表
 */
public class TimeTableStudentFragment extends BaseFragment implements View.OnClickListener, HttpManager2.ResultCallback {

    private TextView prevTimeText;
    private TextView nowTimeText;
    private TextView nextTimeText;
    private ListView tableList;

    private LeTalkEmptyView emptyView;

    /**
     * Timestamp in milliseconds of the day on screen, including its time of day. It doubles as the
     * cache key, so a lookup only hits when navigation lands on exactly the same instant.
     */
    private long selectedDate;
    private View rootView;

    private StudentTimeTableAdapter adapter;
    /**
     * Parsed schedules keyed by the date value sent with each request. Entries are never removed,
     * so a revisited day is drawn without a new request.
     */
    public LongSparseArray<StudentTimeTableEntity> entityCache = new LongSparseArray<>();


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment keeps the day the user had navigated to. Otherwise the day starts
        // from the calendar held by SystemConfig.
        if (savedInstanceState != null && savedInstanceState.containsKey("date")) {
            selectedDate = savedInstanceState.getLong("date");
        } else {
            selectedDate = SystemConfig.getInstance().getCalendar().getTimeInMillis();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back.
        outState.putLong("date", selectedDate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vp_timetable, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // When offline at startup, no request is made and the no-network state is shown instead of
        // loading.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            loadTimeTable(selectedDate);
        } else {
            emptyView.showEmpty(R.drawable.ic_no_network,R.string.network_unavailable);
        }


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

        // Only the date part is shown, though selectedDate keeps the full time of day.
        nowTimeText.setText(DateHelper.formatTimestamp(selectedDate, "yyyy-MM-dd"));

    }


    /**
     * Sends the schedule request for one day, and the reply arrives in onResult or onResultError.
     * A missing login user, an empty web URL or token, or a non-positive role ends the hosting
     * activity instead of sending a request.
     */
    private void loadTimeTable(long date) {
        // The web URL is read from SystemConfig just below, so SystemConfig is initialized first
        // when needed.
        if (!SystemConfig.getInstance().isInitialized()) {
            SystemConfig.getInstance().init(getActivity().getApplication());
        }

        String webUrl = SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.WEB_URL);
        String token = LoginPrefs.getInstance().getLoginInfo().getToken();
        long role = LoginPrefs.getInstance().getLoginInfo().getRole();
        ContactUser user = LoginPrefs.getInstance().getLoginInfo().getUserInfo();
        if (user == null) {
            getActivity().finish();
            return;
        }

        long userId = user.getPeerId();
        if (TextUtils.isEmpty(webUrl) || TextUtils.isEmpty(token) || (role <= 0)) {
            getActivity().finish();
            return;
        }

        // Loading is shown only after every check passes, so an early return leaves the screen as
        // it was.
        emptyView.showLoading();


        //请求新数据
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("roleId", role);
        params.put("date", date);

        HttpManager2.KeyedItem keyedItem = new HttpManager2.KeyedItem();
        keyedItem.key = 6l;
        // The requested date travels with the call, so the reply is cached under the day it
        // belongs to even if selectedDate has changed meanwhile.
        keyedItem.value = date;
        try {
            HttpManager2.getInstance().requestParsed(webUrl, token, "user", "findScheduleForUser", JsonParser.toJson(params), keyedItem, this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws selectedDate from the cache. The isAdded guard stops a late network callback from
     * touching views or resources after the fragment is detached.
     */
    private void showTable() {
        if (!isAdded()) {
            return;
        }

        // A miss here triggers a request for the current day. This happens, for example, when a
        // reply for an earlier day arrives after the user has moved on.
        StudentTimeTableEntity timetable = entityCache.get(selectedDate);

        if (timetable == null) {
            if (NetworkUtils.isNetworkAvailable(getActivity())){
                loadTimeTable(selectedDate);
            }else {
                tableList.setVisibility(View.GONE);
                emptyView.showEmpty(R.drawable.ic_no_network,R.string.network_unavailable);
            }

        } else {

            nowTimeText.setText(DateHelper.formatTimestamp(selectedDate, "yyyy-MM-dd"));
            // All three lesson lists being null means the reply held no schedule. The no-data
            // message is shown only while online.
            if (timetable.morningLessons == null && timetable.afternoonLessons == null && timetable.eveningLessons == null){
                if (NetworkUtils.isNetworkAvailable(getActivity())){
                    tableList.setVisibility(View.GONE);
                    emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_data);
                }
            }else {
                // A day counts as an empty rest day only when the morning list exists and is empty
                // and the other two are null or empty. With a null morning list, the adapter path
                // is taken even if the other lists are empty.
                if (timetable.morningLessons!=null&&timetable.morningLessons.size()==0&&(timetable.afternoonLessons==null||timetable.afternoonLessons.size()==0)&&(timetable.eveningLessons==null||timetable.eveningLessons.size()==0)){
                    tableList.setVisibility(View.GONE);
                    emptyView.showEmpty(R.drawable.ic_empty_content, R.string.time_table_empty_and_rest);
                }else {
                    tableList.setVisibility(View.VISIBLE);
                    emptyView.hide();
                    // One adapter is created and then fed each new day's entity, so it survives
                    // navigation.
                    if (adapter == null) {
                        adapter = new StudentTimeTableAdapter(getActivity(), timetable);
                    } else {
                        adapter.setTimetable(timetable);
                    }
                    // The adapter is reattached only when it differs, so the list is not reset
                    // when the same adapter is already set.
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
     * Moves forward one day and keeps the time of day. Calendar is lenient by default, so January
     * 31 plus one becomes February 1.
     */
    private void showNextDay() {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(selectedDate);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
        selectedDate = calendar.getTimeInMillis();

        // A cached day redraws at once. Any other day needs the network, and without it the
        // no-network state is shown.
        if (entityCache.get(selectedDate)!=null){
            showTable();
        }else if (NetworkUtils.isNetworkAvailable(getActivity())){
            loadTimeTable(selectedDate);
        }else {
            tableList.setVisibility(View.GONE);
            emptyView.showEmpty(R.drawable.ic_no_network, R.string.network_unavailable);
        }

    }

    private void showPrevDay() {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(selectedDate);
        // Day 1 minus one rolls back to the last day of the previous month; for example, March 1
        // becomes February 28 or 29.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);

        selectedDate = calendar.getTimeInMillis();

        if (entityCache.get(selectedDate)!=null){
            showTable();
        }else if (NetworkUtils.isNetworkAvailable(getActivity())){
            loadTimeTable(selectedDate);
        }else {
            tableList.setVisibility(View.GONE);
            emptyView.showEmpty(R.drawable.ic_no_network, R.string.network_unavailable);
        }
    }

    /**
     * Parses the studentScheduleList field and caches it under the date carried by the keyed item.
     * It then redraws whatever day is selected now. A reply without that field changes nothing on
     * screen.
     */
    @Override
    public void onResult(HttpManager2.KeyedItem keyedItem, ApiResponse response) {
        JsonObject json = response.datas;
        Debugger.d("StuTimeTableAdapter", response.datas.toString());

        if (json.has("studentScheduleList")){

            StudentTimeTableEntity entity = JsonParser.parseObject(json.get("studentScheduleList"), StudentTimeTableEntity.class);
            // The date was boxed to a Long when loadTimeTable stored it in keyedItem.value, so
            // this check passes for the fragment's own requests.
            if (keyedItem!=null&&keyedItem.value instanceof Long){
                entityCache.put((Long) keyedItem.value,entity);
                showTable();
            }
        }
    }

    /**
     * Any failure hides the list. Connectivity at that moment decides between the timeout message
     * and the no-network message.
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
