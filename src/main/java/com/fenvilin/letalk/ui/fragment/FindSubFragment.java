/*
 * Builds and shows a "discover" grid in a RecyclerView by turning a server config and a widget
 * config into a flat list of typed entries (dividers, banner, labels, homework, sub-labels) that
 * FindAdapter renders. Loading runs on an IO thread: when asked, the cached config is read and
 * shown first, then both configs are fetched from the server, written back to cache files keyed by
 * login id, and the remote list replaces the screen when it arrives. The fragment is registered on
 * EventBus from onCreate to onDestroy, reloads after a socket reconnect while the list is empty,
 * and posts a FindConfigEvent success or failure after each load. The two entity-list fields are
 * written on the IO thread and read on the main thread by the subscriber.
 */
package com.fenvilin.letalk.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.HttpManager;
import com.fenvilin.letalk.http.HttpService;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.response.FindConfigResponse;
import com.fenvilin.letalk.http.response.FindWidgetResponse;
import com.fenvilin.letalk.http.entity.find.FindBanner;
import com.fenvilin.letalk.http.entity.find.FindConfig;
import com.fenvilin.letalk.http.entity.find.FindHomework;
import com.fenvilin.letalk.http.entity.find.FindLabel;
import com.fenvilin.letalk.http.entity.find.FindSubLabel;
import com.fenvilin.letalk.http.entity.find.FindWidget;
import com.fenvilin.letalk.http.entity.find.FindWidgetConfig;
import com.fenvilin.letalk.imservice.event.SocketEvent;
import com.fenvilin.letalk.imservice.event.find.FindConfigEvent;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.ui.adapter.FindAdapter;
import com.fenvilin.letalk.ui.entity.find.FindEntity;
import com.fenvilin.letalk.ui.entity.find.FindBannerEntity;
import com.fenvilin.letalk.ui.entity.find.FindHomeworkEntity;
import com.fenvilin.letalk.ui.entity.find.FindSubLabelEntity;
import com.fenvilin.letalk.ui.entity.find.FindDividerEntity;
import com.fenvilin.letalk.ui.entity.find.FindLabelEntity;
import com.fenvilin.letalk.utils.ObjectCacheUtils;
import com.fenvilin.letalk.utils.ImageUtils;
import com.fenvilin.letalk.utils.NetworkUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import retrofit2.Response;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发现子Fragment
 */
public class FindSubFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * These four values come from the fragment arguments in onViewCreated and stay 0/false when
     * there are none. Role, user and school ids are all sent in the config request, and mUserId is
     * also sent in the widget request and passed to the adapter.
     */
    private long mRoleId;
    private long mUserId;
    private long mSchoolId;
    /**
     * When true, transformFindConfig puts an extra divider entry at the very top of the list.
     */
    private boolean mHasChildren = false;

    /**
     * 发现主页
     */
    private View mRootView;

    /**
     * 空数据布局
     */
    private RelativeLayout mEmptyLayout;

    /**
     * 发现列表
     */
    private RecyclerView mRecyclerView;

    /**
     * 空布局文字
     */
    private TextView mEmptyText;

    /**
     * 加载动画图片
     */
    private ImageView mLoadImg;

    /**
     * 图片加载动画布局
     */
    private View mImgLoadLayout;

    /**
     * 下拉刷新
     */
    private SwipeRefreshLayout mRefreshLayout;

    /**
     * 发现广场适配器
     */
    private FindAdapter mAdapter;

    /**
     * 本地缓存
     */
    private List<FindEntity> mLocalFindEntities;

    /**
     * 服务器获取
     */
    private List<FindEntity> mRemoteFindEntities;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The isRegistered check keeps the fragment from being registered on EventBus twice; the
        // matching unregister is in onDestroy.
        super.onCreate(savedInstanceState);
        Debugger.d("FindSubFragment", "onCreate");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in mRootView because initViews looks up every child view from
        // it.
        mRootView = inflater.inflate(R.layout.fragment_find_sub, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views and the adapter must exist before loading starts, since showLoading and the load
        // callbacks touch them.
        initViews();

        Bundle args = getArguments();
        // Without arguments the ids stay 0 and are sent to the server unchanged.
        if (args != null) {
            mRoleId = args.getLong("roleId");
            mUserId = args.getLong("userId");
            mSchoolId = args.getLong("schoolId");
            mHasChildren = args.getBoolean("hasChildren");
        }
        Debugger.d("FindSubFragment", "onViewCreated, mRoleId is " + mRoleId + ", mUserId is " + mUserId + ", mSchoolId is " + mSchoolId + ", mHasChildren is " + mHasChildren);

        showLoading();

        // true means the cache is read and shown before the network request; refresh and reconnect
        // pass false instead.
        loadFindEntities(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter's pause/resume calls follow the fragment lifecycle here and in onPause.
        if (mAdapter != null) {
            mAdapter.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mAdapter != null) {
            mAdapter.pause();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing or hiding the fragment inside its activity does not trigger onResume/onPause, so
        // the adapter is paused or resumed here as well.
        super.onHiddenChanged(hidden);

        if (mAdapter != null) {
            if (hidden) {
                mAdapter.pause();
            } else {
                mAdapter.resume();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Mirrors the registration in onCreate so the destroyed fragment receives no more events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mEmptyLayout = (RelativeLayout) mRootView.findViewById(R.id.rl_empty);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.rv_view);
        mEmptyText = (TextView) mRootView.findViewById(R.id.tv_empty);
        mLoadImg = (ImageView) mRootView.findViewById(R.id.load_img);
        mImgLoadLayout = mRootView.findViewById(R.id.include_img_load);
        mRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.srl_view);

        // The adapter starts empty; showFindEntities later replaces its data through setData.
        mAdapter = new FindAdapter(getActivity(), new ArrayList<FindEntity>());
        // The grid has four columns: view type 3 takes one column, so four sub-label cells fill a
        // row, and every other type spans all four. transformFindConfig pads sub-label groups with
        // blanks so that each row is complete.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = mAdapter.getItemViewType(position);
                switch (type) {
                    case 3: // 二级条目占1格
                        return 1;

                    default: // 其他默认占满整行
                        return 4;
                }
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_4ea375));
        // A pull-down gesture calls onRefresh on this fragment.
        mRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * 处理socket事件，主要是在网络断开重连以后，重新加载数据
     */
    public void onEventMainThread(SocketEvent event) {
        Debugger.d("FindSubFragment", "onEventMainThread, socketEvent is " + event);
        // Only a successful message-server connection is handled; other socket events are ignored.
        switch (event) {
            case CONNECT_MSG_SERVER_SUCCESS:
                // It reloads only while attached and while the list is still empty, skipping the
                // cache, so that a working list is not reloaded after each reconnect.
                if (isAdded() && mAdapter.getItemCount() <= 0) {
                    showLoading();
                    loadFindEntities(false);
                }
                break;
        }
    }

    /**
     * 显示发现广场入口列表
     *
     * @param findEntities 发现条目
     */
    private synchronized void showFindEntities(List<FindEntity> findEntities) {
        // The loading animation and the refresh spinner are turned off whatever the outcome,
        // including when handleStep passes null because both sources failed.
        hideLoading();
        mRefreshLayout.setRefreshing(false);

        mAdapter.setData(findEntities);
        // The user id is handed to the adapter again after every data change.
        mAdapter.setUserId(mUserId);

        // The empty layout is chosen whenever the adapter reports no items; its text says "no
        // data" when the network is up and "load failure" when it is down.
        if (mAdapter.getItemCount() > 0) {
            mEmptyLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                mEmptyText.setText(getString(R.string.empty_no_data));
            } else {
                mEmptyText.setText(getString(R.string.network_data_load_failure));
            }
        }
    }

    /**
     * 处理下拉刷新
     */
    @Override
    public void onRefresh() {
        // The refresh skips the cache; the spinner stays visible until showFindEntities turns it
        // off once the remote step arrives.
        loadFindEntities(false);
        mRefreshLayout.setRefreshing(true);
    }

    /**
     * 将发现广场Config转换为发现广场条目
     *
     * @param findConfig 发现广场Configs
     * @return 发现广场条目
     */
    private synchronized List<FindEntity> transformFindConfig(FindConfig findConfig) {
        // A null or empty config gives null rather than an empty list, and every caller treats
        // null as "nothing to show".
        if (findConfig == null || findConfig.isEmpty()) {
            Debugger.w("FindSubFragment", "transformFindConfig, findConfig is null!");
            return null;
        }

        // Entries come in a fixed order: optional top divider, banner plus divider, homework
        // widget groups, then one group per label.
        List<FindEntity> findEntities = new ArrayList<FindEntity>();

        // 有孩子时在顶部添加分割线
        if (mHasChildren) {
            findEntities.add(new FindDividerEntity());
        }

        // Banner
        List<FindBanner> banners = findConfig.getBanners();
        // Banner and its divider are added only when at least one banner exists.
        if (banners != null && banners.size() > 0) {
            FindBannerEntity findBannerEntity = new FindBannerEntity();
            findBannerEntity.setBanners(banners);
            findEntities.add(findBannerEntity);
            findEntities.add(new FindDividerEntity());
        }

        // Widget
        List<FindWidget> widgets = findConfig.getWidgets();
        if (widgets != null) {
            int widgetSize = widgets.size();
            for (int i = 0; i < widgetSize; i++) {
                FindWidget findWidget = widgets.get(i);
                // Widgets whose sysMark is not 9527 add nothing to the list.
                int sysyMark = findWidget.getSysMark();
                if (sysyMark == 9527) { // 作业
                    String findWidgetTitle = findWidget.getTitle();
                    FindLabelEntity findLabelEntity = new FindLabelEntity();
                    findLabelEntity.setTitle(findWidgetTitle);
                    // The label keeps the widget flag and sysMark so that the later fill-in loops
                    // can match it to the homework's sysMark and set its info text.
                    findLabelEntity.setWidget(true);
                    findLabelEntity.setSysMark(sysyMark);
                    findEntities.add(findLabelEntity);
                    // The homework entity is added empty; its homework data is filled in later
                    // from the widget config, either cached or from the server.
                    FindHomeworkEntity homeworkEntity = new FindHomeworkEntity();
                    findEntities.add(homeworkEntity);
                    findEntities.add(new FindDividerEntity());
                }
            }
        }

        // 广场列表
        List<FindLabel> findLabels = findConfig.getLabels();
        if (findLabels != null) {
            int findLabelSize = findLabels.size();
            for (int i = 0; i < findLabelSize; i++) {
                FindLabel findLabel = findLabels.get(i);
                List<FindSubLabel> subLabels = findLabel.getSubLabels();
                // A label without sub-labels is dropped completely, with no title and no divider.
                if (subLabels == null || subLabels.isEmpty()) {
                    continue; // 二级列表为null或empty时跳过
                }
                String findLabelTitle = findLabel.getTitle();
                FindLabelEntity findLabelEntity = new FindLabelEntity();
                findLabelEntity.setTitle(findLabelTitle);
                // Plain labels are not widgets and get no sysMark here.
                findLabelEntity.setWidget(false);
                findEntities.add(findLabelEntity);
                int subLabelSize = subLabels.size();
                for (int j = 0; j < subLabelSize; j++) {
                    FindSubLabel findSubLabel = subLabels.get(j);
                    FindSubLabelEntity subLabelEntity = new FindSubLabelEntity();
                    subLabelEntity.setSubLabel(findSubLabel);
                    findEntities.add(subLabelEntity);
                }

                // 每行只显示4个二级排如果条目小于4排默认填充空item
                if ((subLabels.size()) % 4 != 0) {
                    int remainder = 4 - (subLabels.size()) % 4;
                    for (int j = 0; j < remainder; j++) {
                        findEntities.add(new FindSubLabelEntity());
                    }
                }

                // Each label group ends with a full-width divider.
                findEntities.add(new FindDividerEntity());
            }
        }

        return findEntities;
    }

    /**
     * 显示加载数据动画
     */
    private void showLoading() {
        // The null checks stop this from touching views that have not been looked up yet.
        if (mImgLoadLayout != null && mLoadImg != null) {
            mImgLoadLayout.setVisibility(View.VISIBLE);
            ImageUtils.startLoadingAnimation(getActivity(), mLoadImg);
        }
    }

    /**
     * 隐藏加载数据动画
     */
    private void hideLoading() {
        // Only the loading layout is hidden; the animation started in showLoading is not stopped
        // here.
        if (mImgLoadLayout != null) {
            mImgLoadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 获取本地缓存Configs列表
     *
     * @return 缓存
     */
    private List<FindEntity> getFindEntityFromLocalCache() {
        Activity activity = getActivity();
        // With no activity there is no cache directory, so the result is null, the same as having
        // no cache.
        if (activity == null) {
            Debugger.w("FindSubFragment", "getFindEntityFromLocalCache, activity is null!");
            return null;
        }
        File cacheDir = activity.getCacheDir();
        // The file prefix includes the login id, so each account reads its own cache; it has to
        // match the prefix used in writeFindConfigCache.
        String findConfigCacheFilePrefix = "find_config_" + LoginManager.getInstance().getLoginId() + "_";
        // A missing cache gives a null config, which transformFindConfig turns into null.
        FindConfig findConfig = ObjectCacheUtils.readObject(findConfigCacheFilePrefix, cacheDir, FindConfig.class);
        List<FindEntity> findEntities = transformFindConfig(findConfig);

        if (findEntities == null) {
            Debugger.d("FindSubFragment", "getFindEntityFromLocalCache, no find config cache");
        } else {
            // The widget cache is read only when the config cache produced entries; its prefix has
            // to match writeFindWidgetCache.
            String findWidgetCacheFilePrefix = "find_widget_" + LoginManager.getInstance().getLoginId() + "_";
            FindWidgetConfig findWidgetConfig = ObjectCacheUtils.readObject(findWidgetCacheFilePrefix, cacheDir, FindWidgetConfig.class);
            if (findWidgetConfig != null) {
                FindHomework findHomework = findWidgetConfig.getHomework();
                int size = findEntities.size();
                // Homework entries get the cached homework, and any label whose sysMark equals the
                // homework's sysMark gets its info text.
                for (int i = 0; i < size; i++) {
                    FindEntity findEntity = findEntities.get(i);
                    if (findEntity instanceof FindHomeworkEntity) {
                        ((FindHomeworkEntity) findEntity).setHomework(findHomework);
                    }
                    if (findEntity instanceof FindLabelEntity) {
                        FindLabelEntity findLabelEntity = (FindLabelEntity) findEntity;
                        if (findLabelEntity.getSysMark() == findHomework.getSysMark()) {
                            findLabelEntity.setInfo(findHomework.getInfo());
                        }
                    }
                }
            }
        }

        return findEntities;
    }

    /**
     * 获取远程服务器条目列表
     *
     * @return 服务器条目
     */
    private List<FindEntity> getFindEntityFromRemoteServer() {
        // A failed or empty config request makes the whole remote result null, and handleStep then
        // falls back to the local list.
        FindConfig findConfig = getFindConfigFromRemoteServer();
        if (findConfig == null) {
            Debugger.d("FindSubFragment", "getFindEntityFromRemoteServer, findConfig is null!");
            return null;
        }
        // The raw config is cached before it is transformed; the write runs as its own IO task, so
        // this method does not wait for it.
        writeFindConfigCache(findConfig);
        List<FindEntity> findEntities = transformFindConfig(findConfig);
        List<FindWidget> findWidgets = findConfig.getWidgets();
        // With no widgets in the config, the second request is skipped and entries are returned
        // without homework data.
        if (findWidgets == null || findWidgets.isEmpty()) {
            return findEntities;
        }
        // If the widget request fails, the entries are still returned, but homework entries stay
        // unfilled and no widget cache is written.
        FindWidgetConfig findWidgetConfig = getFindWidgetConfigFromRemoteServer();
        if (findWidgetConfig != null) {
            FindHomework findHomework = findWidgetConfig.getHomework();
            int size = findEntities.size();
            for (int i = 0; i < size; i++) {
                FindEntity findEntity = findEntities.get(i);
                if (findEntity instanceof FindHomeworkEntity) {
                    ((FindHomeworkEntity) findEntity).setHomework(findHomework);
                }
                if (findEntity instanceof FindLabelEntity) {
                    FindLabelEntity findLabelEntity = (FindLabelEntity) findEntity;
                    if (findLabelEntity.getSysMark() == findHomework.getSysMark()) {
                        findLabelEntity.setInfo(findHomework.getInfo());
                    }
                }
            }
            // The widget config is cached only after a successful fetch, so an older cache file
            // stays in place on failure.
            writeFindWidgetCache(findWidgetConfig);
        }
        return findEntities;
    }

    /**
     * 从服务器获取发现广场Configs列表
     *
     * @return 发现广场Configs列表
     */
    private FindConfig getFindConfigFromRemoteServer() {
        FragmentActivity activity = getActivity();
        // Without an activity the channel lookup cannot run, so null is returned as for a failed
        // request.
        if (activity == null) {
            Debugger.e("FindSubFragment", "getFindConfigFromRemoteServer, activity is null!");
            return null;
        }
        String channelNo = com.e.a.a.g_2.a(activity);
        // 构建参数
        Map<String, Object> findConfigsData = new HashMap<String, Object>();
        findConfigsData.put("roleId", mRoleId);
        findConfigsData.put("userId", mUserId);
        findConfigsData.put("schoolId", mSchoolId);
        // An empty channel value falls back to "release".
        findConfigsData.put("channelNo", TextUtils.isEmpty(channelNo) ? "release" : channelNo);

        // 添加请求
        Map<String, Object> findConfigsRequestParams = new HashMap<String, Object>();
        // The outer map holds routing and login fields; the request-specific values go as a JSON
        // string under "data".
        findConfigsRequestParams.put("_s", "home");
        findConfigsRequestParams.put("type", "w");
        findConfigsRequestParams.put("_m", "findDiscoverConfigs");
        findConfigsRequestParams.put("device", "android");
        findConfigsRequestParams.put("vercode", "1.18.2");
        findConfigsRequestParams.put("ticket", LoginManager.getInstance().getTicket());
        findConfigsRequestParams.put("data", JsonUtils.toJson(findConfigsData));
        try {
            // execute() is a blocking call, so this method has to run off the main thread;
            // loadFindEntities runs it on Schedulers.io().
            Response<ResponseBody> response = HttpManager.getInstance().retrofit.create(HttpService.class).post("https://api.school.example/api/w/invoke.htm", findConfigsRequestParams).execute();
            // A non-2xx response falls through to return null; parse errors and I/O errors are
            // caught and logged and also give null.
            if (response.isSuccessful()) {
                String rspBody = new String(response.body().bytes(), Charset.defaultCharset());
                FindConfigResponse findConfigResponse = JsonUtils.fromJson(rspBody, FindConfigResponse.class);
                return findConfigResponse.getData();
            }
        } catch (Exception e) {
            Debugger.e("FindSubFragment", "getFindConfigFromRemoteServer, Exception = " + e);
        }

        return null;
    }

    /**
     * 从服务器获取FindWidget配置
     *
     * @return FindWidget配置
     */
    private FindWidgetConfig getFindWidgetConfigFromRemoteServer() {
        // 添加外界请求
        Map<String, Object> findWidgetRequestParams = new HashMap<String, Object>();
        // Same envelope as the config request, with only _m changed; the data part carries nothing
        // but the user id.
        findWidgetRequestParams.put("_s", "home");
        findWidgetRequestParams.put("type", "w");
        findWidgetRequestParams.put("_m", "findWidget");
        findWidgetRequestParams.put("device", "android");
        findWidgetRequestParams.put("vercode", "1.18.2");
        findWidgetRequestParams.put("ticket", LoginManager.getInstance().getTicket());
        // 添加请求参数
        Map<String, Object> findWidgetData = new HashMap<String, Object>();
        findWidgetData.put("userId", mUserId);
        findWidgetRequestParams.put("data", JsonUtils.toJson(findWidgetData));
        try {
            // This blocking call runs on the same IO thread, directly after the config request
            // inside getFindEntityFromRemoteServer.
            Response<ResponseBody> response = HttpManager.getInstance().retrofit.create(HttpService.class).post("https://api.school.example/api/w/invoke.htm", findWidgetRequestParams).execute();
            if (response.isSuccessful()) {
                // A non-successful response or any exception gives null, which leaves the homework
                // entries unfilled.
                String rspBody = new String(response.body().bytes(), Charset.defaultCharset());
                FindWidgetResponse findWidgetResponse = JsonUtils.fromJson(rspBody, FindWidgetResponse.class);
                return findWidgetResponse.getData();
            }
        } catch (Exception e) {
            Debugger.e("FindSubFragment", "getFindWidgetConfigFromRemoteServer, Exception = " + e);
        }

        return null;
    }

    /**
     * 加载广场条目
     *
     * @param fromLocal 是否先从本地缓存加载
     */
    private void loadFindEntities(final boolean fromLocal) {
        // The Flowable emits 0 after the cache read (only when fromLocal) and 1 after the remote
        // fetch; the work runs on the IO scheduler and results arrive on the main thread, where
        // handleStep acts on each step.
        Flowable.create(new FlowableOnSubscribe<Integer>() {

            @Override
            public void subscribe(FlowableEmitter<Integer> e) throws Exception {
                if (fromLocal) {
                    // Written on the IO thread and read in handleStep on the main thread; when
                    // fromLocal is false this field keeps the list from an earlier load.
                    mLocalFindEntities = getFindEntityFromLocalCache();
                    Debugger.d("FindSubFragment", "subscribe, localFindEntities is " + mLocalFindEntities);
                    // Emitting step 0 before the network call lets cached data appear while the
                    // server request is still running.
                    e.onNext(0);
                }

                // With a refresh, a failed remote load leaves the earlier local list in place, and
                // handleStep shows that list instead.
                mRemoteFindEntities = getFindEntityFromRemoteServer();
                Debugger.d("FindSubFragment", "subscribe, remoteFindEntities is " + mRemoteFindEntities);
                e.onNext(1);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        // Requesting Long.MAX_VALUE means both buffered steps are delivered
                        // without further requests.
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(Integer integer) {
                        handleStep(integer);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // An exception thrown inside subscribe lands here; a failure event is
                        // posted, but the views are not updated and the loading state stays as it
                        // was.
                        EventBus.getDefault().post(FindConfigEvent.FIND_CONFIG_LOAD_FAILURE);
                    }

                    @Override
                    public void onComplete() {
                        // Success is posted when either list exists, so a load that already showed
                        // the cache can post success twice, once in step 0 and once here.
                        if (mRemoteFindEntities != null || mLocalFindEntities != null) {
                            EventBus.getDefault().post(FindConfigEvent.FIND_CONFIG_LOAD_SUCCESS);
                        } else {
                            EventBus.getDefault().post(FindConfigEvent.FIND_CONFIG_LOAD_FAILURE);
                        }
                    }

                    public void handleStep(Integer index) {
                        // A detached fragment skips all view updates, but onComplete and onError
                        // still post their events.
                        if (!isAdded()) {
                            return;
                        }
                        if (index == 0) {
                            // A missing cache leaves the loading animation running until step 1
                            // arrives.
                            if (mLocalFindEntities != null) {
                                showFindEntities(mLocalFindEntities);
                                EventBus.getDefault().post(FindConfigEvent.FIND_CONFIG_LOAD_SUCCESS);
                            }
                        } else if (index == 1) {
                            // Step 1 prefers the remote list whenever it is non-null, falls back
                            // to the local list, and passes null when both are missing so that the
                            // empty layout is shown.
                            if (mLocalFindEntities == null && mRemoteFindEntities == null) {
                                showFindEntities(null);
                            } else if (mLocalFindEntities != null && mRemoteFindEntities != null) {
                                showFindEntities(mRemoteFindEntities);
                            } else if (mRemoteFindEntities != null) {
                                showFindEntities(mRemoteFindEntities);
                            } else {
                                showFindEntities(mLocalFindEntities);
                            }
                        }
                    }
                });
    }

    /**
     * 将FindConfig缓存到本地
     * @param findConfig 发现配置缓存到本地
     */
    private void writeFindConfigCache(final FindConfig findConfig) {
        // The observer only logs the outcome; nothing waits for the write, and a later cache read
        // may run before it finishes.
        Observer<Object> observer = new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object value) {

            }

            @Override
            public void onError(Throwable e) {
                Debugger.d("FindSubFragment", "writeFindConfigCache, failed to write cache file");
            }

            @Override
            public void onComplete() {
                Debugger.d("FindSubFragment", "writeFindConfigCache, write cache file successfully");
            }
        };
        Observable
                .create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> e) {
                        // A detached fragment has no cache directory, so the write is reported as
                        // an error and skipped.
                        Activity activity = getActivity();
                        if (activity != null) {
                            File cacheDir = activity.getCacheDir();
                            // This prefix has to stay identical to the one read in
                            // getFindEntityFromLocalCache, or the cache is never found.
                            String findConfigCacheFilePrefix = "find_config_" + LoginManager.getInstance().getLoginId() + "_";
                            ObjectCacheUtils.writeObject(findConfig, cacheDir, findConfigCacheFilePrefix);
                            e.onComplete();
                        } else {
                            e.onError(new Throwable("Activity is gone"));
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 将FindWidget条目缓存到本地
     *
     * @param findWidgetConfig FindWidgetConfig
     */
    private void writeFindWidgetCache(final FindWidgetConfig findWidgetConfig) {
        // Same fire-and-forget pattern as writeFindConfigCache, for the widget config.
        Observer<Object> observer = new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object value) {

            }

            @Override
            public void onError(Throwable e) {
                Debugger.d("FindSubFragment", "writeFindWidgetCache, failed to write cache file");
            }

            @Override
            public void onComplete() {
                Debugger.d("FindSubFragment", "writeFindWidgetCache, write cache file successfully");
            }
        };
        Observable
                .create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> e) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            File cacheDir = activity.getCacheDir();
                            // The prefix matches the one read in getFindEntityFromLocalCache, so
                            // the cached homework can fill the entries built from the cached
                            // config.
                            String findWidgetCacheFilePrefix = "find_widget_" + LoginManager.getInstance().getLoginId() + "_";
                            ObjectCacheUtils.writeObject(findWidgetConfig, cacheDir, findWidgetCacheFilePrefix);
                            e.onComplete();
                        } else {
                            e.onError(new Throwable("Activity is gone"));
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
