/*
 * Class timetable host page: it loads the schedule for one date and shows one tab per class, each
 * tab a TimeTableClassMangerVPFragment. The date defaults to the SystemConfig calendar and
 * survives recreation through saved state. The request goes through HttpManager2.requestParsed
 * with this fragment as the callback. onResult parses "teacherHeadScheduleList" and stores it in
 * the host TimeTableActivity's objectCache under the requested date, then refreshPages builds the
 * tabs from that cache. The child pages read the same cache with the same date, so they can render
 * the first day without another request.
 */
package com.fenvilin.letalk.ui.fragment.timetable;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.http.entity.lesson.ClassLesson;
import com.fenvilin.letalk.http.entity.lesson.HeadmasterTimeTableEntity;
import com.fenvilin.letalk.ui.activity.TimeTableActivity;
import com.fenvilin.letalk.ui.adapter.TimeTableVPAdapter;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.LeTalkViewPager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeTableClassManagerFragment extends BaseFragment implements HttpManager2.ResultCallback {
    private View rootView;

    private TabLayout tabLayout;
    private LeTalkViewPager viewPager;
    private LeTalkEmptyView emptyView;

    private TimeTableVPAdapter adapter;
    /**
     * Set only when the host is a TimeTableActivity; its objectCache is the store shared with the
     * child pages.
     */
    private TimeTableActivity activity;


    /**
     * Time in milliseconds; it is both the request parameter and the cache key, so both must use
     * the same value.
     */
    private long date;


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
        // On a fresh start, or if no date was saved, the current SystemConfig calendar time is
        // used.
        if (savedInstanceState == null || !savedInstanceState.containsKey("date")) {
            date = SystemConfig.getInstance().getCalendar().getTimeInMillis();
        } else {
            date = savedInstanceState.getLong("date");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("date", date);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_parent_timetable, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // Without a network no request is made, and only the no-network empty state is shown.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            loadSchedule(date);
        } else {
            emptyView.showEmpty(R.drawable.ic_no_network, R.string.network_unavailable);
        }
    }

    private void initViews() {
        setTitle(getResources().getString(R.string.find_time_table));

        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_title);
        viewPager = (LeTalkViewPager) rootView.findViewById(R.id.vp_container);
        emptyView = (LeTalkEmptyView) rootView.findViewById(R.id.empty_view);
    }

    private void loadSchedule(long date) {
        // SystemConfig is initialised on demand so that the WEB_URL lookup below has data to read.
        if (!SystemConfig.getInstance().isInitialized() && getActivity() != null) {
            SystemConfig.getInstance().init(getActivity().getApplication());
        }
        emptyView.showLoading();

        String url = SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.WEB_URL);
        LoginPrefs.LoginInfo loginInfo = LoginPrefs.getInstance().getLoginInfo();
        ContactUser userInfo = loginInfo.getUserInfo();
        // A missing user, URL, token or a non-positive role finishes the host activity instead of
        // sending an incomplete request.
        if (userInfo == null) {
            activity.finish();
            return;
        }
        String token = loginInfo.getToken();
        long roleId = loginInfo.getRole();
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(token) || roleId <= 0) {
            activity.finish();
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("userId", userInfo.getPeerId());
        params.put("roleId", roleId);
        params.put("date", date);

        // keyedItem.value carries the requested date back to onResult, which uses it as the cache
        // key.
        HttpManager2.KeyedItem keyedItem = new HttpManager2.KeyedItem();
        keyedItem.key = 6;
        // 日期
        keyedItem.value = date;

        try {
            HttpManager2.getInstance().requestParsed(url, token, "user", "findScheduleForUser", JsonParser.toJson(params), keyedItem, this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void refreshPages() {
        if (isAdded()) {
            // A cache miss triggers a new load; onResult fills the cache and calls back here.
            HeadmasterTimeTableEntity data = (HeadmasterTimeTableEntity) activity.objectCache.get(date);
            if (data == null) {
                loadSchedule(date);
            } else if (data.classLessonList != null && data.classLessonList.size() != 0) {
                emptyView.hide();
                List<Fragment> fragments = new ArrayList<>();
                List<String> datas = new ArrayList<>();
                // One page and one tab title per ClassLesson; e.g. two classes yield two tabs,
                // each page given the same date and its own classId.
                for (int i = 0; i < data.classLessonList.size(); i++) {
                    ClassLesson classLesson = data.classLessonList.get(i);
                    Bundle bundle = new Bundle();
                    Fragment fragment = new TimeTableClassMangerVPFragment();
                    bundle.putLong("date", date);
                    bundle.putLong("classId", classLesson.classId);
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                    datas.add(classLesson.className);
                }
                // The adapter is kept across refreshes; later refreshes replace its page and title
                // lists through update.
                if (adapter == null) {
                    adapter = new TimeTableVPAdapter(getChildFragmentManager(), fragments, datas);
                } else {
                    adapter.update(fragments, datas);
                }
                // The adapter is set only when the pager does not already hold it.
                if (viewPager.getAdapter() != adapter) {
                    viewPager.setAdapter(adapter);
                }
                // The tabs are re-linked to the pager on each refresh so the titles match the
                // current page list.
                tabLayout.setupWithViewPager(viewPager);
            } else {
                // A null or empty class list shows the no-data state instead of tabs.
                emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_data);
            }
        }
    }

    @Override
    public void onResult(HttpManager2.KeyedItem keyedItem, ApiResponse response) {
        JsonObject json = response.datas;
        String listKey = "teacherHeadScheduleList";
        // Responses without the list key leave the views as they are.
        if (json.has(listKey)) {
            HeadmasterTimeTableEntity bundleEntity = JsonParser.parseObject(json.get(listKey), HeadmasterTimeTableEntity.class);
            // Only a Long value is used as the cache key; a key that parses to a null entity shows
            // the no-data state.
            if (keyedItem != null && keyedItem.value instanceof Long) {
                if (bundleEntity == null) {
                    emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_data);
                    return;
                }
                activity.objectCache.put((Long) keyedItem.value, bundleEntity);
                refreshPages();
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
