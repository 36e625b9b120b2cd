/*
 * Shows a pull-to-refresh grid of discovery entries built from a server-side configuration, with a
 * banner, widget groups and label groups. Loading runs on an IO thread. It can first read the
 * per-user cached config and widget config, then it requests both from the server, and
 * transformFindConfig flattens either source into one list of FindEntity rows. Results come back
 * on the main thread, where the remote list is preferred and a non-empty local list is the
 * fallback; updateFindConfigList then swaps the adapter items and toggles the empty page. Loads
 * start from onResume (with cache), FIND_SHOW_FRAGMENT events, a message-server connection and
 * swipe refresh, and each is skipped while isLoading is set. Remote results are written back under
 * keys built from the last login time and user id, which the cache reads rebuild the same way.
 */
package com.fenvilin.letalk.ui.fragment.find;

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

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.find.FindBanner;
import com.fenvilin.letalk.http.entity.find.FindConfig;
import com.fenvilin.letalk.http.entity.find.FindEduDynamic;
import com.fenvilin.letalk.http.entity.find.FindEduStudentDynamic;
import com.fenvilin.letalk.http.entity.find.FindEduTeacherDynamic;
import com.fenvilin.letalk.http.entity.find.FindFlower;
import com.fenvilin.letalk.http.entity.find.FindHomework;
import com.fenvilin.letalk.http.entity.find.FindLabel;
import com.fenvilin.letalk.http.entity.find.FindSubLabel;
import com.fenvilin.letalk.http.entity.find.FindWidget;
import com.fenvilin.letalk.http.entity.find.FindWidgetConfig;
import com.fenvilin.letalk.http.rsp.find.FindConfigResponse;
import com.fenvilin.letalk.http.rsp.find.FindWidgetResponse;
import com.fenvilin.letalk.imservice.event.FindConfigEvent;
import com.fenvilin.letalk.imservice.event.ConnectState;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.adapter.FindRecyclerAdapter;
import com.fenvilin.letalk.ui.entity.EntityWrapper;
import com.fenvilin.letalk.ui.entity.find.FindBannerEntity;
import com.fenvilin.letalk.ui.entity.find.FindEntity;
import com.fenvilin.letalk.ui.entity.find.FindDetailEntity;
import com.fenvilin.letalk.ui.entity.find.FindEduDynamicEntity;
import com.fenvilin.letalk.ui.entity.find.FindFlowerEntity;
import com.fenvilin.letalk.ui.entity.find.FindHomeworkEntity;
import com.fenvilin.letalk.ui.entity.find.FindHeaderEntity;
import com.fenvilin.letalk.ui.entity.find.FindLabelEntity;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.utils.FileUtils2;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.view.LeTalkEmptyView;

import com.welnora.channel.ApkChannelHelper;

import de.greenrobot.event.EventBus;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import retrofit2.Response;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself with EventBus for config and connection events, and acts as the swipe listener
 * of its own refresh layout.
 */
public class FindSubFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private View rootView;
    private RecyclerView recyclerView;
    private LeTalkEmptyView emptyView;            // 缺省页
    private SwipeRefreshLayout refreshLayout;

    private FindRecyclerAdapter adapter;

    /**
     * Set when a load starts and cleared only in the Flowable's onComplete or onError, so every
     * trigger that checks it drops requests while one is in flight.
     */
    private boolean isLoading = false;

    /**
     * Read from the fragment arguments in onViewCreated; they stay 0 when no arguments were given.
     * They are sent with both server requests, and userId is also part of the cache file keys.
     */
    private long roleId;
    private long userId;
    private long schoolId;

    /**
     * Written on the IO thread inside loadFindEntities and read on the main thread in onNext.
     * localFindEntities is not cleared between loads, so a load without the cache can still fall
     * back to the list from an earlier cached read.
     */
    private EntityWrapper<List<FindEntity>> localFindEntities;
    private EntityWrapper<List<FindEntity>> remoteFindEntities;

    /**
     * Registration happens in onCreate and unregistration in onDestroy, so events can arrive while
     * no view exists; the handlers guard with isAdded() for that reason.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debugger.d("FindSubFragment", "onCreate");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_find_sub, container, false);
        return rootView;
    }

    /**
     * initViews must run here, before any load, because onResume and the event handlers use
     * emptyView and adapter. The ids are read afterwards but are only needed once a load runs.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();

        Bundle params = getArguments();
        if (params != null) {
            roleId = params.getLong("roleId");
            userId = params.getLong("userId");
            schoolId = params.getLong("schoolId");
        }
        Debugger.d("FindSubFragment", "onViewCreated,"
                + " mRoleId is " + roleId +
                ", mUserId is " + userId +
                ", mSchoolId is " + schoolId);
    }

    /**
     * Resuming restarts the banner and reloads with includeLocalCache true, so cached content can
     * serve as the fallback for this load. If the empty page is showing, it switches to the
     * loading state first.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.resumeBanner();
        }
        if (!isLoading) {
            if (emptyView.isShowingEmptyViewPage()) {
                emptyView.showLoadingViewPage();
                Debugger.d("FindSubFragment", "onResume,  " +
                        "onResume--mEmptyView.showLoadingViewPage");
            }
            loadFindEntities(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.pauseBanner();
        }
    }

    /**
     * Hiding the fragment without pausing it does not call onPause, so the banner is paused and
     * resumed here as well.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (adapter != null) {
            if (hidden) {
                adapter.pauseBanner();
            } else {
                adapter.resumeBanner();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Builds the adapter with an empty list; real items only arrive through updateFindConfigList
     * once a load completes.
     */
    private void initViews() {
        emptyView = (LeTalkEmptyView) rootView.findViewById(R.id.empty_view);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_view);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_view);

        adapter = new FindRecyclerAdapter(getActivity(), new ArrayList<FindEntity>());
        // Uses a 4-column grid. View type 3 takes one column, so four such cells fill a row, and
        // every other type spans all four columns as a full-width row. transformFindConfig pads
        // label groups to match this width.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 类型3的条目每行4个，其余条目占满整行
                switch (adapter.getItemViewType(position)) {
                    case 3:
                        return 1;
                    default:
                        return 4;
                }
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_4ea375));
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Only FIND_SHOW_FRAGMENT triggers a load, and that load uses no local cache. Other values,
     * including the load success and failure events this class posts itself, fall through and do
     * nothing.
     */
    public void onEventMainThread(FindConfigEvent findEvent) {
        Debugger.d("FindSubFragment", "onEventMainThread, findEvent is " +
                findEvent);
        // Returns early when the fragment is detached, because emptyView may not exist and the
        // later UI update would be refused anyway.
        if (!isAdded()) {
            return;
        }
        switch (findEvent) {
            case FIND_SHOW_FRAGMENT:
                if (!isLoading) {
                    if (emptyView.isShowingEmptyViewPage()) {
                        emptyView.showLoadingViewPage();
                        Debugger.d("FindSubFragment", "onEventMainThread, " +
                                " findEvent--mEmptyView.showLoadingViewPage");
                    }
                    loadFindEntities(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A successful connection to the message server triggers a remote-only reload, which lets a
     * screen that failed while offline recover without user action.
     */
    public void onEventMainThread(ConnectState socketEvent) {
        Debugger.d("FindSubFragment", "onEventMainThread, socketEvent is " +
                socketEvent);
        switch (socketEvent) {
            case CONNECT_MSG_SERVER_SUCCESS:
                if (isAdded()) {
                    if (!isLoading) {
                        if (emptyView.isShowingEmptyViewPage()) {
                            emptyView.showLoadingViewPage();
                            Debugger.d("FindSubFragment", "onEventMainThread, " +
                                    " findEvent--mEmptyView.showLoadingViewPage");
                        }
                        loadFindEntities(false);
                    }
                }
                break;
        }
    }

    /**
     * Called on the main thread with the chosen wrapper. A null or empty data list hides the grid
     * and shows either a "no content" page when the wrapper reports success or a "no network" page
     * carrying the wrapper's message. Otherwise it shows the grid and hides the empty page.
     */
    private synchronized void updateFindConfigList(EntityWrapper<List<FindEntity>> entityWrapper) {
        if (!isAdded()) {
            Debugger.w("FindSubFragment", "updateFindConfigList, fragment is not attached!");
            return;
        }

        if (entityWrapper == null) {
            Debugger.w("FindSubFragment", "updateFindConfigList, entityWrapper is null");
            return;
        }

        // Stops the spinner first, so it also stops when the result is empty or failed.
        refreshLayout.setRefreshing(false);

        List<FindEntity> findEntities = entityWrapper.getData();
        // Items are replaced even when the list is null or empty, which clears any earlier content
        // before the empty page is shown.
        adapter.setItems(findEntities);

        if (findEntities == null || findEntities.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            if (entityWrapper.isSuccess()) {
                // 显示无内容提示
                emptyView.showEmptyViewPage(R.drawable.ic_empty_content, R.string.empty_no_data);
            } else {
                // 显示无网络提示
                emptyView.showEmptyViewPage(R.drawable.ic_no_network, entityWrapper.getMessage());
            }
            Debugger.d("FindSubFragment", "updateFindConfigList,  mEmptyView.showEmptyViewPage");
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.hideEmptyPage();
            Debugger.d("FindSubFragment", "updateFindConfigList,  mEmptyView.hideEmptyPage");
        }
    }

    /**
     * Starts a remote-only reload and shows the spinner. If a load is already running, the pull is
     * ignored here.
     */
    @Override
    public void onRefresh() {
        if (!isLoading) {
            loadFindEntities(false);
            // updateFindConfigList turns the spinner off, which requires that load to reach onNext
            // with value 1.
            refreshLayout.setRefreshing(true);
        }
    }

    /**
     * Builds a flat row list in a fixed order: the banner block, then the widget groups in server
     * order, then the label groups. Each group is followed by a FindHeaderEntity spacer. A null or
     * empty config yields an empty list rather than null.
     */
    private synchronized List<FindEntity> transformFindConfig(FindConfig config) {
        List<FindEntity> findEntities = new ArrayList<>();
        if (config != null && !config.isEmpty()) {
            List<FindBanner> bannerList = config.getBannerList();
            // The banner row and its spacer are added only when at least one banner exists.
            if (bannerList != null && bannerList.size() > 0) {
                FindBannerEntity bannerEntity = new FindBannerEntity();
                bannerEntity.setBanners(bannerList);
                findEntities.add(bannerEntity);
                // 轮播图对应的空白分割
                findEntities.add(new FindHeaderEntity());
            }
            List<FindWidget> widgetList = config.getWidgetList();
            if (widgetList != null) {
                for (int i = 0, size = widgetList.size(); i < size; i++) {
                    FindWidget widget = widgetList.get(i);
                    int id = widget.getId();
                    String name = widget.getWidgetName();
                    // Only widget ids 9527, 9528 and 9529 produce rows, and any other id is
                    // skipped. Each of these adds a title row, a content row of its own type and a
                    // spacer.
                    if (id == 9527) {
                        FindDetailEntity labelEntity = new FindDetailEntity();
                        labelEntity.setName(name);
                        labelEntity.setEnabled(true);
                        // The widget id is stored through setCount. The widget-config merge later
                        // compares getCount() with the homework or flower id to decide which title
                        // row receives the detail link.
                        labelEntity.setCount(id);
                        findEntities.add(labelEntity);

                        findEntities.add(new FindHomeworkEntity());
                        // 其他功能组之间的空白分割
                        findEntities.add(new FindHeaderEntity());
                    } else if (id == 9528) {
                        FindDetailEntity labelEntity = new FindDetailEntity();
                        labelEntity.setName(name);
                        labelEntity.setEnabled(true);
                        labelEntity.setCount(id);
                        findEntities.add(labelEntity);

                        findEntities.add(new FindFlowerEntity());
                        // 其他功能组之间的空白分割
                        findEntities.add(new FindHeaderEntity());
                    } else if (id == 9529) {
                        FindDetailEntity labelEntity = new FindDetailEntity();
                        labelEntity.setName(name);
                        // Unlike the other two groups, this title row is marked flagged rather
                        // than enabled.
                        labelEntity.setFlagged(true);
                        labelEntity.setCount(id);
                        findEntities.add(labelEntity);

                        findEntities.add(new FindEduDynamicEntity());
                        // 其他功能组之间的空白分割
                        findEntities.add(new FindHeaderEntity());
                    }
                }
            }
            // A label with a null or empty sub-label list adds nothing at all, not even its title
            // or spacer.
            List<FindLabel> labelList = config.getLabelList();
            if (labelList != null) {
                for (int i = 0, size = labelList.size(); i < size; i++) {
                    FindLabel label = labelList.get(i);
                    List<FindSubLabel> subLabels = label.getSubLabelList();
                    if (subLabels != null && !subLabels.isEmpty()) {
                        String name = label.getLabelName();
                        FindDetailEntity labelEntity = new FindDetailEntity();
                        labelEntity.setName(name);
                        labelEntity.setEnabled(false);
                        findEntities.add(labelEntity);
                        for (int j = 0, len = subLabels.size(); j < len; j++) {
                            FindSubLabel subLabel = subLabels.get(j);
                            FindLabelEntity subLabelEntity = new FindLabelEntity();
                            subLabelEntity.setSubLabel(subLabel);
                            findEntities.add(subLabelEntity);
                        }
                        // Pads the group with blank cells so it ends on a full row. For example, 6
                        // sub-labels give 6 % 4 = 2, so needNum = 2 and the group fills 8 cells,
                        // or two rows. With 8 sub-labels no padding is added.
                        if (subLabels.size() % 4 != 0) {
                            /**
                             * GridView 每行显示4 个，首行第五个加入的会直接到末行第一个，
                             * 这里添加空白页的目的是在GridView的末行 填满，
                             * 这样就不会再第一行出现空的情况。
                             */
                            int needNum = 4 - subLabels.size() % 4;
                            for (int k = 0; k < needNum; k++) {
                                findEntities.add(new FindLabelEntity());
                            }
                        }
                        // 其他功能组之间的空白分割
                        findEntities.add(new FindHeaderEntity());
                    }
                }
            }
        } else {
            Debugger.w("FindSubFragment", "transformFindConfig, findConfig is null!");
        }

        return findEntities;
    }

    // 从本地获取Find配置
    private EntityWrapper<List<FindEntity>> getFindEntityFromLocalCache() {
        // Always reports success, even when the activity is missing or nothing is cached. A local
        // wrapper therefore never carries an error message; an empty list is its only sign that no
        // cache was found.
        EntityWrapper<List<FindEntity>> findEntityWrapper = new EntityWrapper<>();
        findEntityWrapper.setSuccess(true);

        Activity activity = getActivity();
        if (activity == null) {
            Debugger.w("FindSubFragment", "getFindEntityFromLocalCache, activity is null!");
            return findEntityWrapper;
        }

        File cacheDir = activity.getCacheDir();
        // This key must match the one built in cacheFindConfig; a different login time or user id
        // reads a different file.
        FindConfig findConfig = FileUtils2.readFileCacheToBean("find_config_" +
                IMLoginManager.getInstance().getLastLoginTime() + '_' + userId + '_',
                cacheDir, FindConfig.class, true);
        List<FindEntity> findEntityList = transformFindConfig(findConfig);

        FindWidgetConfig findWidgetConfig = FileUtils2.readFileCacheToBean("find_widget_" +
                IMLoginManager.getInstance().getLastLoginTime() + '_' + userId + '_',
                cacheDir, FindWidgetConfig.class, true);

        // Only the homework part of the cached widget config is merged here. Cached flower and
        // education dynamic data are not applied to the local list.
        if (findWidgetConfig != null) {
            FindHomework findHomework = findWidgetConfig.getHomework();
            if (findHomework != null) {
                for (int j = 0, len = findEntityList.size(); j < len; j++) {
                    FindEntity entity = findEntityList.get(j);

                    if (entity instanceof FindHomeworkEntity) {
                        ((FindHomeworkEntity) entity).setHomework(findHomework);
                    }

                    if (entity instanceof FindDetailEntity) {
                        FindDetailEntity detailEntity = (FindDetailEntity) entity;
                        // Matches the widget id stored through setCount against the homework id,
                        // so only the title row of that widget gets the detail link.
                        if (detailEntity.getCount() == findHomework.getId()) {
                            detailEntity.setContent(findHomework.getDetailHref());
                        }
                    }
                }

            }
        }

        findEntityWrapper.setData(findEntityList);
        return findEntityWrapper;
    }

    /**
     * 从服务器获取菜单配置
     */
    private EntityWrapper<List<FindEntity>> getFindEntityFromRemoteServer() {
        // When no config comes back, it copies the success flag and message from the request
        // wrapper, so a network exception surfaces as a failure with a message. Otherwise the
        // config is cached and transformed, and the wrapper reports success even when the
        // widget-config request fails.
        EntityWrapper<List<FindEntity>> findEntityWrapper = new EntityWrapper<>();

        EntityWrapper<FindConfig> wrapper = getFindConfigFromRemoteServer();
        FindConfig findConfig = wrapper.getData();
        if (findConfig == null) {
            findEntityWrapper.setSuccess(wrapper.isSuccess());
            findEntityWrapper.setMessage(wrapper.getMessage());
            Debugger.d("FindSubFragment", "getFindEntityFromRemoteServer, " +
                    "findConfig is null!");
        } else {
            // 进行缓存
            cacheFindConfig(findConfig);
            // 解析配置
            List<FindEntity> findEntityList = transformFindConfig(findConfig);
            // The widget-config request is made only when the config lists at least one widget,
            // because without widgets there are no rows to fill.
            List<FindWidget> widgetList = findConfig.getWidgetList();
            if (widgetList != null && !widgetList.isEmpty()) {
                FindWidgetConfig findWidgetConfig = getFindWidgetConfigFromRemoteServer();
                // A failed widget request returns null, which leaves the content rows without data
                // and skips caching that config.
                if (findWidgetConfig != null) {
                    FindHomework findHomework = findWidgetConfig.getHomework();
                    if (findHomework != null) {
                        for (int j = 0, len = findEntityList.size(); j < len; j++) {
                            FindEntity entity = findEntityList.get(j);

                            if (entity instanceof FindHomeworkEntity) {
                                ((FindHomeworkEntity) entity).setHomework(findHomework);
                            }

                            if (entity instanceof FindDetailEntity) {
                                FindDetailEntity detailEntity = (FindDetailEntity) entity;
                                if (detailEntity.getCount() == findHomework.getId()) {
                                    detailEntity.setContent(findHomework.getDetailHref());
                                }
                            }
                        }

                    }
                    // Flower data goes to every FindFlowerEntity, and the flower detail link goes
                    // to the title row whose stored id equals the flower id.
                    FindFlower findFlower = findWidgetConfig.getFlower();
                    if (findFlower != null) {
                        for (int j = 0, len = findEntityList.size(); j < len; j++) {
                            FindEntity entity = findEntityList.get(j);
                            if (entity instanceof FindFlowerEntity) {
                                ((FindFlowerEntity) entity).setFlower(findFlower);
                            }
                            if (entity instanceof FindDetailEntity) {
                                FindDetailEntity detailEntity = (FindDetailEntity) entity;
                                if (detailEntity.getCount() == findFlower.getId()) {
                                    detailEntity.setContent(findFlower.getDetailHref());
                                }
                            }
                        }

                    }

                    // Student lesson data and teacher lesson, homework and prepare-lesson data are
                    // each copied only when their part is present, and they go to every
                    // FindEduDynamicEntity.
                    FindEduDynamic findEduDynamic = findWidgetConfig.getEduDynamic();
                    if (findEduDynamic != null) {
                        for (int j = 0, len = findEntityList.size(); j < len; j++) {
                            FindEntity entity = findEntityList.get(j);
                            if (entity instanceof FindEduDynamicEntity) {
                                FindEduDynamicEntity dynamicEntity =
                                        (FindEduDynamicEntity) entity;
                                FindEduStudentDynamic studentDynamic =
                                        findEduDynamic.getStudentDynamic();
                                if (studentDynamic != null) {
                                    dynamicEntity.setStudentLesson(
                                            studentDynamic.getStudentLesson());
                                }
                                FindEduTeacherDynamic teacherDynamic =
                                        findEduDynamic.getTeacherDynamic();
                                if (teacherDynamic != null) {
                                    dynamicEntity.setTeacherLesson(teacherDynamic.getLesson());
                                    dynamicEntity.setTeacherHomework(teacherDynamic.getHomework());
                                    dynamicEntity.setTeacherPrepareLesson(
                                            teacherDynamic.getPrepareLesson());
                                }
                            }
                        }
                    }
                    // 缓存findWidgetConfig
                    cacheFindWidgetConfig(findWidgetConfig);
                }
            }
            findEntityWrapper.setSuccess(true);
            findEntityWrapper.setData(findEntityList);
        }
        return findEntityWrapper;
    }

    /**
     * Runs synchronously on the calling IO thread with execute(). Success is set only after a
     * successful HTTP response is parsed. On an exception, success is false and the message tells
     * a timeout (network present) apart from no network.
     */
    private EntityWrapper<FindConfig> getFindConfigFromRemoteServer() {
        EntityWrapper<FindConfig> wrapper = new EntityWrapper<>();
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Debugger.e("FindSubFragment", "getFindConfigFromRemoteServer, activity is null!");
        } else {
            String channelNo = ApkChannelHelper.getChannel(activity);

            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("roleId", roleId);
            dataMap.put("userId", userId);
            dataMap.put("schoolId", schoolId);
            // An empty channel value is replaced with "release" so the server always receives a
            // channel.
            dataMap.put("channelNo", (TextUtils.isEmpty(channelNo)) ? "release" : channelNo);

            // The outer map names the service and method and carries the login token; the business
            // parameters travel as a JSON string under "data".
            Map<String, Object> signMap = new HashMap<>();
            signMap.put("_s", "home");
            signMap.put("type", "w");
            signMap.put("_m", "findDiscoverConfigs");
            signMap.put("device", "android");
            signMap.put("vercode", "2.9.1");
            signMap.put("ticket", IMLoginManager.getInstance().getToken());
            signMap.put("data", JsonParser.toJson(dataMap));
            try {
                Response<ResponseBody> response = HttpManager2.getInstance()
                        .apiRetrofit.create(HttpApi.class)
                        .invoke("https://api.service.example/api/w/invoke.htm", signMap).execute();
                if (response.isSuccessful()) {
                    String responseBody = new String(response.body().bytes(), Charset.defaultCharset());
                    FindConfigResponse findConfigResponse = JsonParser.parseResult(responseBody,
                            FindConfigResponse.class);

                    // The parsed config may still be null, and getFindEntityFromRemoteServer then
                    // treats the request as returning no data.
                    wrapper.setSuccess(true);
                    wrapper.setData(findConfigResponse.getConfig());
                }
            } catch (Exception e) {
                // Any failure lands here, including read and parse errors, and is mapped to one of
                // two user-facing network messages.
                Debugger.e("FindSubFragment", "getFindConfigFromRemoteServer, Exception = " + e);
                wrapper.setSuccess(false);
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    wrapper.setMessage(getString(R.string.network_timeout));
                } else {
                    wrapper.setMessage(getString(R.string.network_unavailable));
                }
            }
        }
        return wrapper;
    }

    /**
     * Same request envelope as the config request, but with a different method and only userId and
     * roleId as data. Every failure, including a non-successful response, returns null without a
     * message.
     */
    private FindWidgetConfig getFindWidgetConfigFromRemoteServer() {
        Map<String, Object> signMap = new HashMap<>();
        signMap.put("_s", "home");
        signMap.put("type", "w");
        signMap.put("_m", "findWidgetByRoleId");
        signMap.put("device", "android");
        signMap.put("vercode", "2.9.1");
        signMap.put("ticket", IMLoginManager.getInstance().getToken());
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("userId", userId);
        dataMap.put("roleId", roleId);
        signMap.put("data", JsonParser.toJson(dataMap));
        try {
            Response<ResponseBody> response = HttpManager2.getInstance()
                    .apiRetrofit.create(HttpApi.class)
                    .invoke("https://api.service.example/api/w/invoke.htm", signMap).execute();
            if (response.isSuccessful()) {
                String responseBody = new String(response.body().bytes(), Charset.defaultCharset());
                FindWidgetResponse findWidgetResponse = JsonParser.parseResult(responseBody,
                        FindWidgetResponse.class);
                return findWidgetResponse.getWidgetConfig();
            }
        } catch (Exception e) {
            Debugger.e("FindSubFragment", "getFindWidgetConfigFromRemoteServer, Exception = " + e);
        }
        return null;
    }

    /**
     * 加载发现中的标签配置，优先使用服务器数据，服务器获取失败时使用非空的本地缓存
     *
     * @param includeLocalCache 是否包含是本地缓存
     */
    private void loadFindEntities(final boolean includeLocalCache) {
        // The Flowable emits 0 after an optional cache read and 1 after the remote read. Only 1 is
        // handled, so the UI updates once, after the server answers, and picks the remote result
        // or the cached fallback at that point.
        isLoading = true;
        // BUFFER holds every emission, and the subscriber requests Long.MAX_VALUE, so both signals
        // are delivered in order.
        Flowable.create(new FlowableOnSubscribe<Integer>() {
            @Override
            public void subscribe(FlowableEmitter<Integer> e) throws Exception {
                // 耗时操作
                if (includeLocalCache) {
                    // Cache reads run on the IO thread because they touch files; the field is set
                    // before onNext(0), so the main thread sees it when value 1 arrives.
                    localFindEntities = getFindEntityFromLocalCache();
                    Debugger.d("FindSubFragment", "subscribe, localFindEntities is " +
                            String.valueOf(localFindEntities));
                    e.onNext(0);
                }
                // Always runs, even when the cache had data, so the screen reflects the server
                // whenever it is reachable.
                remoteFindEntities = getFindEntityFromRemoteServer();
                Debugger.d("FindSubFragment", "subscribe, remoteFindEntities is " +
                        String.valueOf(remoteFindEntities));
                // 完成后执行
                e.onNext(1);
                // onComplete posts FIND_CONFIG_LOAD_SUCCESS and clears isLoading. An exception
                // thrown in subscribe goes to onError instead, which posts the failure event.
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())       // 耗时操作执行的线程
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(Integer integer) {
                        // Value 0 falls through with no effect, so a cached list is never shown on
                        // its own before the server answers.
                        switch (integer) {
                            case 1:
                                // localFindEntities may be null if no load has read the cache yet,
                                // for example when the first load comes from an event or refresh.
                                List<FindEntity> entities = localFindEntities == null ? null :
                                        localFindEntities.getData();
                                // Choice order: a successful remote result wins even when it is
                                // empty. Otherwise a non-empty local list is used, and when
                                // neither applies the failed remote wrapper is shown so its
                                // network message appears.
                                if (remoteFindEntities.isSuccess()) {
                                    updateFindConfigList(remoteFindEntities);
                                } else {
                                    if (entities != null && !entities.isEmpty()) {
                                        updateFindConfigList(localFindEntities);
                                    } else {
                                        updateFindConfigList(remoteFindEntities);
                                    }
                                }
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // isLoading is cleared here as well, so a failed load does not block later
                        // triggers.
                        EventBus.getDefault().post(FindConfigEvent.FIND_CONFIG_LOAD_FAILURE);
                        isLoading = false;
                    }

                    @Override
                    public void onComplete() {
                        EventBus.getDefault().post(FindConfigEvent.FIND_CONFIG_LOAD_SUCCESS);
                        isLoading = false;
                    }
                });
    }

    /**
     * Writes to the app cache directory under the same key that getFindEntityFromLocalCache reads.
     * The write is skipped when the fragment has no activity.
     */
    private void cacheFindConfig(FindConfig config) {
        Activity activity = getActivity();
        if (activity != null) {
            FileUtils2.writeFileCache(config,
                    activity.getCacheDir(),
                    "find_config_" +
                            IMLoginManager.getInstance().getLastLoginTime() +
                            '_' + userId + '_',
                    true);
        }
    }

    /**
     * Uses the find_widget_ prefix with the same login-time and user-id suffix as the
     * widget-config read in getFindEntityFromLocalCache.
     */
    private void cacheFindWidgetConfig(FindWidgetConfig config) {
        Activity activity = getActivity();
        if (activity != null) {
            FileUtils2.writeFileCache(config,
                    activity.getCacheDir(),
                    "find_widget_" +
                            IMLoginManager.getInstance().getLastLoginTime() +
                            '_' + userId + '_',
                    true);
        }
    }

}
