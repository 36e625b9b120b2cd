/*
 * Shows a teacher's lessons for one day and lets the user step one day backward or forward. The
 * selected day is held in currentDate as epoch milliseconds, survives recreation through the
 * "date" key, and is also the key of timeTableCache. A day change looks in the cache first. A miss
 * goes through loadTimeTable, and its reply lands in onSuccess, is cached under the date carried
 * in the request tag, and is drawn by showTimeTable. onFailure swaps the list for an error view
 * and caches nothing, so that day is fetched again the next time it is chosen.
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
import com.fenvilin.letalk.http.entity.TeaTimeTableEntity;
import com.fenvilin.letalk.ui.adapter.TimeTableAdapter2;
import com.fenvilin.letalk.ui.widget.EmptyView;
import com.fenvilin.letalk.utils.DateUtils;
import com.fenvilin.letalk.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 老师上课时间表
 */
public class TeacherTimeTableFragment extends BaseFragment implements View.OnClickListener, ApiClient.HttpCallback {

    private View rootView;
    private FrameLayout progressLayout;
    private TextView prevTimeView, nowTimeView, nextTimeView;
    private ListView tableListView;
    private EmptyView emptyView;
    private TimeTableAdapter2 adapter;
    /**
     * Selected day in epoch milliseconds, including the time of day it was taken at. previousDay
     * and nextDay keep that time, so keys built from one starting value line up: 10:30 on the 5th
     * steps to 10:30 on the 6th.
     */
    private long currentDate;
    //缓存老师的课程表
    public LongSparseArray<TeaTimeTableEntity> timeTableCache = new LongSparseArray<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the day saved by onSaveInstanceState, and otherwise starts from the configured
        // calendar's current value. The cache is not saved, so a recreated fragment refetches.
        if (savedInstanceState != null && savedInstanceState.containsKey("date")) {
            currentDate = savedInstanceState.getLong("date");
        } else {
            Calendar instance = ConfigManager.getInstance().getCalendar();
            currentDate = instance.getTimeInMillis();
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
        initViews();
        // Fetches the day from the network on every view creation, even if the cache already holds
        // it.
        loadTimeTable(currentDate);
    }

    private void initViews() {
        setToolbarTitle(getResources().getString(R.string.find_time_table));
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
        // Shows the date before any data arrives; showTimeTable writes it again once the day is
        // cached.
        nowTimeView.setText(DateUtils.format(currentDate, "yyyy-MM-dd"));
    }

    private void loadTimeTable(long date) {
        //先确保单例获得的数据是可靠的
        if (!ConfigManager.getInstance().isInitialized() && getActivity() != null) {
            ConfigManager.getInstance().init(getActivity().getApplication());
        }
        String weburl = ConfigManager.getInstance().getValue(ConfigManager.ConfigKey.WEB_URL);
        AccountDatabase.AccountInfo account = AccountDatabase.getInstance().getAccountInfo();
        String token = account.getToken();
        UserEntity user = account.getUser();
        // A missing user, an empty web URL or token, or a role id of zero or below closes the
        // whole activity instead of showing an error.
        if (user == null) {
            getActivity().finish();
            return;
        }
        long roleId = account.getRoleId();
        if (TextUtils.isEmpty(weburl) || TextUtils.isEmpty(token) || roleId <= 0) {
            getActivity().finish();
            return;
        }
        // The spinner is hidden only in onSuccess or onFailure, so it stays up until the request
        // completes.
        showProgress();
        Map<String, Object> params = new HashMap<>();
        params.put("userId", user.getUserId());
        params.put("roleId", roleId);
        params.put("date", date);
        ApiClient.RequestTag tag = new ApiClient.RequestTag();
        // The requested date travels in tag.extra, so onSuccess caches the reply under the day it
        // was asked for, even if the user has since moved to another day.
        tag.requestCode = 6L;
        tag.extra = date;
        try {
            ApiClient.getInstance().request(weburl, token, "user", "findScheduleForUser", JsonUtils.encodeParams(params), tag, this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void showTimeTable() {
        if (!isAdded()) {
            return;
        }
        //使用缓存中的数据,如果是无网络使用的就是上一次的缓存课表。
        TeaTimeTableEntity entity = timeTableCache.get(currentDate);
        if (entity == null) {
            // A miss here happens when a reply for another day arrived after currentDate had moved
            // on; the current day is then requested.
            loadTimeTable(currentDate);
        } else {
            nowTimeView.setText(DateUtils.format(currentDate, "yyyy-MM-dd"));
            // All three lists null means the reply carried no lesson data. Online this shows the
            // no-data empty state. Offline the views are left as they were, so the previously
            // shown content stays on screen.
            if (entity.morningLessons == null && entity.afternoonLessons == null && entity.eveningLessons == null) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    emptyView.setEmptyImage(R.drawable.ic_role_empty);
                    emptyView.setEmptyTitle(R.string.empty_no_data);
                    tableListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                return;
            }
            //给课表填充了数据，但是后台没有给出有用的数据，那么就是没有课程安排了。
            if ((entity.morningLessons != null && entity.morningLessons.size() == 0
                    && (entity.afternoonLessons == null || entity.afternoonLessons.size() == 0)
                    && (entity.eveningLessons == null || entity.eveningLessons.size() == 0))) {
                // Reached when morningLessons is an empty list and the other two are null or
                // empty, e.g. [] / null / []. The empty view then keeps whatever title was last
                // set: the rest-day title from initViews, unless the no-data branch replaced it.
                tableListView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                tableListView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                // The adapter is built once with the first day shown; later days are only passed
                // in through setData.
                if (adapter == null) {
                    adapter = new TimeTableAdapter2(getActivity(), entity);
                    tableListView.setAdapter(adapter);
                } else {
                    adapter.setData(entity);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_prev_time:
                previousDay();
                break;
            case R.id.tv_next_time:
                nextDay();
                break;
            default:
        }
    }

    private void nextDay() {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(currentDate);
        // Calendar is lenient by default, so day 31 + 1 rolls into the next month, e.g. Jan 31
        // becomes Feb 1.
        instance.set(Calendar.DAY_OF_MONTH, instance.get(Calendar.DAY_OF_MONTH) + 1);
        currentDate = instance.getTimeInMillis();
        //先从缓存里面找，找不到就从网络获取
        if (timeTableCache.get(currentDate) != null) {
            //数据已经在缓存，直接显示出来
            showTimeTable();
        } else {
            //不在缓存当中，从网络获取
            loadTimeTable(currentDate);
        }
    }

    private void previousDay() {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(currentDate);
        // The lenient calendar turns day 1 - 1 into the last day of the previous month, e.g. Mar 1
        // becomes Feb 28 or 29.
        instance.set(Calendar.DAY_OF_MONTH, instance.get(Calendar.DAY_OF_MONTH) - 1);
        currentDate = instance.getTimeInMillis();
        //先从缓存里面找，找不到就从网络获取
        if (timeTableCache.get(currentDate) != null) {
            //数据已经在缓存，直接显示出来
            showTimeTable();
        } else {
            //不在缓存当中，从网络获取
            loadTimeTable(currentDate);
        }
    }

    @Override
    public void onSuccess(ApiClient.RequestTag tag, HttpResponse response) {
        // Hidden first, so the spinner also goes away when nothing gets cached below.
        hideProgress();
        o result = response.data;
        if (result.a("teacherScheduleList")) {
            TeaTimeTableEntity entity = JsonUtils.fromJson(result.b("teacherScheduleList"),
                    TeaTimeTableEntity.class);
            // Without a Long date in the tag there is no cache key, so the parsed entity is
            // dropped and nothing is redrawn.
            if (tag == null || tag.extra == null || !(tag.extra instanceof Long)) {
                return;
            }
            //缓存数据
            //因为唯一的键已经记录了当前日期，因此直接存储到缓存当中去
            timeTableCache.put((Long) tag.extra, entity);
            showTimeTable();
        }
    }

    @Override
    public void onFailure(ApiClient.RequestTag tag, String errMsg) {
        tableListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        // Nothing is cached, so choosing this day again sends a new request.
        emptyView.setErrorView();
        hideProgress();
    }

    //显示加载进度
    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    //隐藏加载进度
    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }
}
