/*
 * Shows a grid of discover entries and opens each tapped entry as a deep link, web view, hybrid
 * page, chat page or external browser. loadData runs an AsyncLoadTask that, on a first load,
 * publishes items from a per-user cache file or the local database. It then asks the server,
 * through fetchDiscoverByRole or fetchDiscoverConfig depending on the role id, and hands the
 * result to showEntities. parseEntities turns server config groups into the flat list the adapter
 * renders. The fragment registers with EventBus in onViewCreated and unregisters in onDestroy, so
 * a role change reloads the list while the fragment exists. Banner auto-scroll follows resume,
 * pause and hidden state.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanvatia.SpokenActivity;
import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.task.AsyncLoadFunction;
import com.fenvilin.letalk.task.ErrorCallback;
import com.fenvilin.letalk.task.ProgressCallback;
import com.fenvilin.letalk.task.OnLoadSuccessListener;
import com.fenvilin.letalk.task.LoaderTask;
import com.fenvilin.letalk.task.AsyncLoadTask;
import com.fenvilin.letalk.cordova.LeTalkCordovaActivity;
import com.fenvilin.letalk.databinding.FragmentFindBinding;
import com.fenvilin.letalk.datebase.entity.FindEntity;
import com.fenvilin.letalk.deeplink.DeepLinkOpener;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.ApiService;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.ServerConfig;
import com.fenvilin.letalk.http.response.ConfigResponse;
import com.fenvilin.letalk.http.response.RoleResponse;
import com.fenvilin.letalk.http.entity.BannerEntity;
import com.fenvilin.letalk.http.entity.FindBannerEntity;
import com.fenvilin.letalk.http.entity.FindConfigItem;
import com.fenvilin.letalk.http.entity.FindCourseEntity;
import com.fenvilin.letalk.http.entity.FindDividerEntity;
import com.fenvilin.letalk.http.entity.FindItemEntity;
import com.fenvilin.letalk.http.entity.FindStudyEntity;
import com.fenvilin.letalk.http.entity.FindSpacerEntity;
import com.fenvilin.letalk.http.entity.FindBannerItem;
import com.fenvilin.letalk.http.entity.FindTitleEntity;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.event.UserRoleChangeEvent;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.adapter.FindAdapter;
import com.fenvilin.letalk.ui.navigator.GroupNavigator;
import com.fenvilin.letalk.utils.ChatNavigator;
import com.fenvilin.letalk.utils.ImageLoaderUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.RoleUtils;
import com.fenvilin.libs.utils.AppInfoUtils;
import com.fenvilin.libs.view.ToastUtils;
import com.umeng.analytics.AnalyticsConfig;

import de.greenrobot.event.EventBus;

import okhttp3.ResponseBody;
import okhttp3.FormBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import retrofit2.Call;
import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindFragment extends BaseDataBindingFragment<FragmentFindBinding> implements SwipeRefreshLayout.OnRefreshListener, FindAdapter.ItemClickListener {

    /**
     * Created in initRecyclerView, so it stays null until the view exists; the lifecycle methods
     * null-check it before starting or stopping the banner.
     */
    private FindAdapter adapter;

    /**
     * Holds the latest load so a newer loadData call or onDestroy can cancel it while it is still
     * running.
     */
    private AsyncLoadTask<Integer, List<FindItemEntity>, List<FindItemEntity>> loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onViewCreated can run again when the view is recreated, and EventBus rejects a second
        // registration of the same subscriber, hence the check.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initRecyclerView();
        initTitleBar();

        // Action 0 lets cached or stored items appear before the network answer arrives.
        loadData(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adapter != null) {
            adapter.startBanner();
        }
    }

    private void showLoading() {
        binding.titleLayout.loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        binding.titleLayout.loadingView.setVisibility(View.GONE);
    }

    private void initTitleBar() {
        ImageLoaderUtils.init(getActivity(), binding.titleLayout.titleBar);
    }

    private void initRecyclerView() {
        adapter = new FindAdapter(getActivity(), new ArrayList<>(), this);
        // Four columns per row; the lookup below decides how many of them each item takes.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 4 or 7 take one column, so four of them share a row; every
                // other item spans the full width of 4.
                int spanSize = 4;
                switch (adapter.getItemViewType(position)){
                    case 4:
                    case 7:
                        spanSize = 1;
                        break;
                    default:
                        break;
                }
                return spanSize;
            }
        });
        binding.recyclerView.setLayoutManager(gridLayoutManager);
        binding.recyclerView.setAdapter(adapter);

        binding.swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_4ea375));
        binding.swipeRefreshLayout.setOnRefreshListener(this);

        // The reload button sits in the empty layout and repeats a first load, cache read
        // included.
        binding.reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(0);
            }
        });

        // Teacher accounts get a white list background, all other roles a light grey one.
        if(RoleUtils.isTeacherRole()) {
            binding.recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_white));
        } else {
            binding.recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_f5f7f8));
        }
    }

    @Override
    public void onRefresh() {
        // Action 1 skips the cache and database read and goes straight to the server; the spinner
        // stops in the success or error callback.
        binding.swipeRefreshLayout.setRefreshing(true);
        loadData(1);
    }

    /**
     * Loads the discover items; action 0 first publishes the cached or stored items, 1 is a pull-to-refresh.
     */
    public void loadData(int action) {
        // Without an attached activity neither getActivity nor the view binding can be used.
        if(!isAdded()) {
            return;
        }

        // Only a running task is cancelled; a finished or pending one is simply replaced below.
        if(loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }

        // The title-bar spinner appears only when nothing is shown yet, so a refresh over existing
        // items relies on the swipe spinner alone.
        if(adapter == null || adapter.getItemCount() <= 0) {
            showLoading();
        }

        loadTask = new AsyncLoadTask<>(getActivity());
        loadTask.setLoadFunction(new AsyncLoadFunction<Integer, List<FindItemEntity>, List<FindItemEntity>>() {
            @Override
            public List<FindItemEntity> load(LoaderTask<Integer, List<FindItemEntity>, List<FindItemEntity>> loaderTask, Integer params) throws Exception {
                // Runs off the main thread; a cancelled task returns null at once.
                if(loaderTask.isCancelled()) {
                    return null;
                }

                List<FindItemEntity> entities = new ArrayList<>();

                long roleId = LoginManager.getInstance().getRoleId();

                // Only action 0 reads local data first; the role id picks between the cache file
                // and the database.
                if(params == 0) {
                    //这几种角色从本地缓存文件中读取数据
                    if(roleId == 100L || roleId == 101L || roleId == 102L) {
                        if(getContext() == null) {
                            Debugger.w("FindFragment", "requestLoadData, context is null!");
                            return null;
                        }

                        File cacheDirectory = getContext().getCacheDir();
                        // File name joins the role id and user id, e.g. role 101 and user 55 give
                        // "find_10155"; fetchDiscoverByRole writes the same name.
                        File cacheFile = new File(cacheDirectory, "find_" + roleId + LoginManager.getInstance().getUserId());

                        if(cacheFile.exists() && cacheFile.isFile()) {
                            // The file holds the JSON list of FindConfigItem that
                            // fetchDiscoverByRole saved, so it goes through the same parseEntities
                            // step as a server answer.
                            BufferedSource source = Okio.buffer(Okio.source(cacheFile));
                            String json = source.readUtf8();
                            source.close();

                            List<FindConfigItem> items = JsonUtils.parseList(json, FindConfigItem.class);
                            entities.addAll(parseEntities(items));

                            // Publishes the local items as progress before the network call.
                            loaderTask.publishProgress(entities);
                        }
                    }
                    //如果是其他角色，从数据库中读取
                    else {
                        IMService imService = IMServiceManager.getInstance().getService();
                        if (imService == null) {
                            Debugger.w("FindFragment", "requestLoadData, IMService is null");
                            return null;
                        }

                        // The database holds the items stored by fetchDiscoverConfig and is
                        // queried with the role id of the current IM user.
                        List<FindEntity> findEntities = imService.getFindEntityDao().queryFindEntities(IMServiceManager.getInstance().getUser().getRoleId());
                        entities.addAll(findEntities);
                        loaderTask.publishProgress(entities);
                    }
                }

                // Checked again because the local read may have taken long enough for a newer load
                // or onDestroy to cancel this task.
                if(loaderTask.isCancelled()) {
                    return null;
                }

                // Roles 100, 101 and 102 use the role-based request and the cache file; all others
                // use the config request and the database. Either may return null.
                return (roleId == 100L || roleId == 101L || roleId == 102L) ? fetchDiscoverByRole(roleId) : fetchDiscoverConfig();
            }
        });
        loadTask.setOnLoadSuccessListener(new OnLoadSuccessListener<Integer, List<FindItemEntity>>() {
            @Override
            public void onSuccess(int taskId, List<FindItemEntity> result, Integer params) {
                // The result arrives after the background work, when the fragment may be detached
                // or the activity finishing or destroyed; isDestroyed only exists from API 17,
                // hence the version check.
                if(!isAdded() || getActivity() == null || getActivity().isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed()) {
                    return;
                }

                hideLoading();
                showEntities(result);
                // Also ends a pull-to-refresh spinner started in onRefresh.
                binding.swipeRefreshLayout.setRefreshing(false);
            }
        });
        loadTask.setProgressCallback(new ProgressCallback<List<FindItemEntity>>() {
            @Override
            public void onProgress(int taskId, List<FindItemEntity>... result) {
            }
        });
        loadTask.setErrorCallback(new ErrorCallback<Integer>() {
            @Override
            public void onError(int taskId, Exception error, Integer params) {
                // On failure the list is cleared through showEntities(null), which then shows the
                // empty layout with a network-dependent message.
                if(!isAdded()) return;

                hideLoading();
                showEntities(null);
                binding.swipeRefreshLayout.setRefreshing(false);
            }
        });
        loadTask.prepare();
        loadTask.execute(action);
    }

    /**
     * 调用老接口获取发现配置项
     */
    private List<FindItemEntity> fetchDiscoverConfig() throws IOException {
        // Request payload for the config call: the IM user id and a timestamp of 0.
        Map<String, Object> data = new HashMap<>();
        data.put("userId", IMServiceManager.getInstance().getUser().getUserId());
        data.put("timestamp", 0);

        Map<String, Object> params = new HashMap<>();
        params.put("ticket", LoginManager.getInstance().getTicket());
        params.put("_s", "home");
        params.put("_m", "getDisCoverConfig");
        params.put("type", "w");
        params.put("device", "android");
        params.put("vercode", AppInfoUtils.getVersionCode(getActivity()));

        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add("data", JsonUtils.toJson(data));

        String fullHost = "https://api.school.example/api/w/invoke.htm";
        // Posts the form-encoded JSON "data" field with the query parameters to a fixed host.
        Call<ResponseBody> call = ApiClient.getInstance().retrofit.create(ApiService.class).postForm(fullHost, params, formBodyBuilder.build());

        // Up to three attempts; an HTTP failure or success=false uses one up, and after the third
        // the method returns null. An IOException from execute leaves the method at once.
        int retryTimes = 0;
        while(true) {
            retryTimes++;
            if(retryTimes > 3) {
                return null;
            }

            // A Retrofit Call can be executed only once, so each attempt runs a fresh clone.
            Response<ResponseBody> response = call.clone().execute();
            if(response.isSuccessful()) {
                String json = new String(response.body().bytes(), Charset.defaultCharset());

                ConfigResponse configResponse = JsonUtils.parseObject(json, ConfigResponse.class);

                // A readable reply with success=false counts as a failed attempt and retries.
                if(!configResponse.success) {
                    continue;
                }

                IMService imService = IMServiceManager.getInstance().getService();
                if (imService == null) {
                    Debugger.w("FindFragment", "getEntitiesByOld, IMService is null");
                    return null;
                }

                // The reply is stored first and then read back by the user's role, so the returned
                // list is what the database holds for that role, the same source an action-0 load
                // reads.
                imService.getFindEntityDao().saveFindEntities(configResponse.data);
                List<FindEntity> findEntities = imService.getFindEntityDao().queryFindEntities(IMServiceManager.getInstance().getUser().getRoleId());

                List<FindItemEntity> entities = new ArrayList<>();
                entities.addAll(findEntities);
                return entities;
            }
        }
    }

    /**
     * 根据不同的角色值调用新接口获取发现配置项
     */
    private List<FindItemEntity> fetchDiscoverByRole(long roleId) throws IOException {
        // Payload for the role-based call: the analytics channel of this build and the role id.
        Map<String, Object> data = new HashMap<>();
        data.put("channelNo", AnalyticsConfig.getChannel(getContext()));
        data.put("roleId", roleId);

        Map<String, Object> params = new HashMap<>();
        params.put("ticket", LoginManager.getInstance().getTicket());
        params.put("_s", "home");
        params.put("_m", "getDisCoverByRoleId");
        params.put("type", "w");
        params.put("device", "android");
        params.put("vercode", AppInfoUtils.getVersionCode(getActivity()));

        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add("data", JsonUtils.toJson(data));

        Call<ResponseBody> call = ApiClient.getInstance().retrofit.create(ApiService.class).postForm("https://api.school.example/api/w/invoke.htm", params, formBodyBuilder.build());

        // Same three-attempt rule as fetchDiscoverConfig, except that running out of attempts
        // breaks to the final null return.
        int retryTimes = 0;
        while(true) {
            retryTimes++;
            if(retryTimes > 3) {
                break;
            }

            Response<ResponseBody> response = call.clone().execute();
            if(response.isSuccessful()) {
                String json = new String(response.body().bytes(), Charset.defaultCharset());

                RoleResponse roleResponse = JsonUtils.parseObject(json, RoleResponse.class);

                if(!roleResponse.success) {
                    continue;
                }

                // An empty or missing data list ends the loop with null and leaves any existing
                // cache file untouched.
                if(roleResponse.data != null && !roleResponse.data.isEmpty()) {
                    if(getContext() == null) {
                        Debugger.w("FindFragment", "getEntitiesByNew, context is null!");
                        return null;
                    }

                    File cacheDirectory = getContext().getCacheDir();
                    // Must match the name loadData reads on an action-0 load for this role and
                    // user.
                    File cacheFile = new File(cacheDirectory, "find_" + roleId + LoginManager.getInstance().getUserId());

                    // A failure to create the file is only logged; the write below is still tried.
                    if(!cacheFile.exists() && !cacheFile.createNewFile()) {
                        Debugger.w("FindFragment", "getEntitiesByNew, failed to create file!");
                    }

                    // Overwrites the cache with the raw config groups, closing the sink even if
                    // the write throws.
                    BufferedSink sink = Okio.buffer(Okio.sink(cacheFile));
                    try {
                        sink.writeUtf8(JsonUtils.toJson(roleResponse.data));
                        sink.flush();
                    } finally {
                        sink.close();
                    }

                    // The freshly saved groups are parsed the same way as the cached ones.
                    return parseEntities(roleResponse.data);
                }

                break;
            }
        }

        return null;
    }

    /**
     * Flattens server config groups into adapter items: groups after the first are separated by a
     * divider, an optional title comes next, then the group's items by group type.
     */
    public List<FindItemEntity> parseEntities(List<FindConfigItem> configItems) {
        List<FindItemEntity> finalEntityItems = null;
        // Returns null, not an empty list, for null or empty input.
        if (configItems != null && !configItems.isEmpty()) {
            finalEntityItems = new ArrayList<>();
            for (FindConfigItem configItem : configItems) {
                // A group without items adds nothing, not even a divider or title.
                if(configItem.items == null || configItem.items.isEmpty()) {
                    continue;
                }

                // The divider goes before a group only once something is already in the list, so
                // no divider leads the list.
                if(!finalEntityItems.isEmpty()) {
                    finalEntityItems.add(new FindDividerEntity());
                }

                if(!TextUtils.isEmpty(configItem.title)) {
                    finalEntityItems.add(new FindTitleEntity(configItem.title));
                }

                // Type 1 becomes one banner item; type 2 course items; types 3 and 4 study items.
                // Any other type keeps only its divider and title.
                switch (configItem.type) {
                    case 1:
                        List<BannerEntity> entities = new ArrayList<>();
                        for (FindBannerItem findBannerItem : configItem.items) {
                            entities.add(new BannerEntity(findBannerItem.image, findBannerItem.url, findBannerItem.title));
                        }
                        if (!entities.isEmpty()) {
                            // Banners are sorted and wrapped in a single FindBannerEntity, so the
                            // whole group fills one list position.
                            BannerEntity.sortBanners(entities);
                            finalEntityItems.add(new FindBannerEntity(entities));
                        }
                        break;
                    case 2:
                        List<FindItemEntity> beans = new ArrayList<>();
                        for (FindBannerItem findBannerItem : configItem.items) {
                            FindCourseEntity courseBean = new FindCourseEntity(findBannerItem.image, findBannerItem.type, findBannerItem.link, findBannerItem.head, findBannerItem.title, findBannerItem.subtitle, findBannerItem.url, findBannerItem.sort);
                            beans.add(courseBean);
                        }
                        // Course items are sorted before they are appended.
                        FindItemEntity.sortItems(beans);
                        finalEntityItems.addAll(beans);
                        break;
                    case 3:
                    case 4:
                        List<FindItemEntity> toolBeans = new ArrayList<>();
                        for (FindBannerItem subject : configItem.items) {
                            toolBeans.add(new FindStudyEntity(subject.title, subject.subtype, subject.subtitle, subject.name, subject.url, subject.image, subject.sort));
                        }
                        FindItemEntity.sortItems(toolBeans);
                        finalEntityItems.addAll(toolBeans);
                        //补齐最后一行的空位
                        if (toolBeans.size() % 4 != 0) {
                            int count = 4 - toolBeans.size() % 4;
                            for (int i = 0; i < count; i++) {
                                finalEntityItems.add(new FindSpacerEntity());
                            }
                        }
                        break;
                }
            }
        }

        return finalEntityItems;
    }

    /**
     * Replaces the adapter items, then shows either the list or the empty layout based on the
     * adapter count.
     */
    public void showEntities(List<FindItemEntity> entities) {
        adapter.setItems(entities);

        if(adapter.getItemCount() > 0) {
            binding.swipeRefreshLayout.setVisibility(View.VISIBLE);
            binding.emptyLayout.setVisibility(View.GONE);
        } else {
            // With a network the list is truly empty and no reload button shows; without one a
            // load-failure message and the reload button appear.
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                binding.reloadView.setVisibility(View.GONE);
                binding.emptyText.setText(getString(R.string.empty_no_data));
            } else {
                binding.reloadView.setVisibility(View.VISIBLE);
                binding.emptyText.setText(getString(R.string.network_data_load_failure));
            }

            binding.swipeRefreshLayout.setVisibility(View.GONE);
            binding.emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 角色切换后重新加载
     */
    public void onEventMainThread(UserRoleChangeEvent event) {
        // EventBus calls this on the main thread for a posted UserRoleChangeEvent; a role change
        // reloads with action 0 so the new role's cache or database entries show first.
        switch (event) {
            case USER_ROLE_CHANGE:
                if(isAdded()) {
                    loadData(0);
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Banner auto-scroll stops while the fragment is paused and resumes in onResume.
        if (adapter != null) {
            adapter.stopBanner();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show and hide do not trigger onPause or onResume, so the banner is also stopped and
        // started here.
        if(adapter != null) {
            if (hidden) {
                adapter.stopBanner();
            } else {
                adapter.startBanner();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A running task is cancelled so its callbacks do not work on a destroyed fragment.
        if(loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }

        // Pairs with the registration in onViewCreated.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onItemClick(FindItemEntity entity) {
        // Reads link, type and head from the entity; entity types other than 3, 4 and 5 leave the
        // link empty and the click does nothing.
        if(entity == null) {
            return;
        }

        String url = "";
        String type = "";
        int head = 0;

        // The cast for each case must match the entity class the adapter reports under that type.
        switch (entity.getType()){
            case 3:
                FindCourseEntity courseEntity = (FindCourseEntity)entity;
                url = courseEntity.link;
                type = courseEntity.type;
                head = courseEntity.head;
                break;
            case 4:
                FindStudyEntity studyEntity = (FindStudyEntity)entity;
                url = studyEntity.link;
                type = studyEntity.type;
                head = studyEntity.head;
                break;
            case 5:
                FindEntity entity1 = (FindEntity)entity;
                url = entity1.link;
                type = entity1.type;
                head = entity1.head;
                break;
        }

        if (!TextUtils.isEmpty(url)) {
            DeepLinkOpener deepLinkOpener = new DeepLinkOpener(url);
            // A non-empty URL from DeepLinkOpener means the link is a deep link and is opened
            // through it; an empty one falls back to the type-based paths.
            String newUrl = deepLinkOpener.getUrl();

            if(!TextUtils.isEmpty(newUrl)) {
                // The login ticket and current time are appended only when ServerConfig.isAppHost
                // accepts the URL; other hosts get the URL unchanged.
                Uri uri = !ServerConfig.isAppHost(newUrl) ? Uri.parse(newUrl) : Uri.parse(newUrl).buildUpon()
                        .appendQueryParameter("ticket", LoginManager.getInstance().getTicket())
                        .appendQueryParameter("timestamp", System.currentTimeMillis() + "")
                        .build();

                deepLinkOpener.setUrl(uri.toString());
                ChatNavigator.logUrl(getActivity(), uri.toString());
                deepLinkOpener.open(getActivity());
            } else {
                // "html5" opens an in-app web view, "cordova" goes through openUrl with the head
                // flag, and any other type opens externally.
                if("html5".equals(type)) {
                    openHtml5Url(url);
                } else if("cordova".equals(type)) {
                    openUrl(url, head);
                } else {
                    openInBrowser(getActivity(), url);
                }
            }
        }
    }

    private void openUrl(String url, int head) {
        // Three spoken-exercise pages open in SpokenActivity with the URL and user id as extras;
        // all other links take the checked path below.
        if(url.contains("voice.school.example/auth/m/voiceExercise/studentAlbumList.htm") || url.contains("voice.school.example/auth/m/teacher/teacherAssignList.htm") || url.contains("voice.school.example/auth/m/parent/childrenScoreList.htm")) {
            Uri uri = !ServerConfig.isAppHost(url) ? Uri.parse(url) : Uri.parse(url).buildUpon()
                    .appendQueryParameter("ticket", LoginManager.getInstance().getTicket())
                    .appendQueryParameter("timestamp", System.currentTimeMillis() + "")
                    .build();

            ChatNavigator.logUrl(getActivity(), uri.toString());
            Intent intent = new Intent(getActivity(), SpokenActivity.class);
            intent.putExtra("LANUCH_URL_KEY", uri.toString());
            intent.putExtra("User_Id", LoginManager.getInstance().getUserId() + "");
            startActivity(intent);
        } else {
            Uri originUri = Uri.parse(url);
            // Accepts an http link, or an https link with a host; anything else shows an
            // illegal-link toast and opens nothing.
            if(!("http".equals(originUri.getScheme()) || ("https".equals(originUri.getScheme()) && !TextUtils.isEmpty(originUri.getHost())))) {
                ToastUtils.makeText(getActivity(), getString(R.string.the_link_is_illegal), Toast.LENGTH_SHORT).show();
                return;
            }

            Uri uri = !ServerConfig.isAppHost(url) ? Uri.parse(url) : Uri.parse(url).buildUpon()
                    .appendQueryParameter("ticket", LoginManager.getInstance().getTicket())
                    .appendQueryParameter("timestamp", System.currentTimeMillis() + "")
                    .build();

            ChatNavigator.logUrl(getActivity(), uri.toString());
            // A head of 1 opens the page in chat; any other value opens the hybrid activity with
            // the URL and user id.
            if (head == 1) {
                GroupNavigator.openInChat(getContext(), uri.toString());
            } else {
                Intent intent = new Intent(getActivity(), LeTalkCordovaActivity.class);
                intent.putExtra("LANUCH_URL_KEY", uri.toString());
                intent.putExtra("User_Id", LoginManager.getInstance().getUserId() + "");
                startActivity(intent);
            }
        }
    }

    private void openHtml5Url(String url) {
        // Unlike openUrl, no scheme check is made; the ticket is added only for app hosts before
        // the web view opens.
        Uri uri = !ServerConfig.isAppHost(url) ? Uri.parse(url) : Uri.parse(url).buildUpon()
                .appendQueryParameter("ticket", LoginManager.getInstance().getTicket())
                .appendQueryParameter("timestamp", System.currentTimeMillis() + "")
                .build();
        ChatNavigator.logUrl(getActivity(), uri.toString());
        GroupNavigator.openWebView(getActivity(), uri.toString());
    }

    private void openInBrowser(Context context, String uri) {
        // Passes the link as given, without ticket or timestamp.
        GroupNavigator.openExternal(context, uri);
    }

    @Override
    public void onBannerClick(BannerEntity bannerEntity) {
        // Handles banner taps the same way as onItemClick, with the banner's own URL.
        if(bannerEntity == null) {
            return;
        }

        String url = bannerEntity.url;
        if (!TextUtils.isEmpty(url)) {
            DeepLinkOpener deepLinkOpener = new DeepLinkOpener(url);
            String newUrl = deepLinkOpener.getUrl();

            Debugger.d("FindFragment", "onBannerClick, newUrl is " + newUrl);

            if(!TextUtils.isEmpty(newUrl)) {
                Uri uri = !ServerConfig.isAppHost(newUrl) ? Uri.parse(newUrl) : Uri.parse(newUrl).buildUpon()
                        .appendQueryParameter("ticket", LoginManager.getInstance().getTicket())
                        .appendQueryParameter("timestamp", System.currentTimeMillis() + "")
                        .build();

                deepLinkOpener.setUrl(uri.toString());
                ChatNavigator.logUrl(getActivity(), uri.toString());
                deepLinkOpener.open(getActivity());
            } else {
                Uri originUri = Uri.parse(url);

                // Here both http and https need a non-empty host, otherwise the illegal-link toast
                // shows.
                if(!("http".equals(originUri.getScheme()) || "https".equals(originUri.getScheme())) || TextUtils.isEmpty(originUri.getHost())) {
                    ToastUtils.makeText(getActivity(), getString(R.string.the_link_is_illegal), Toast.LENGTH_SHORT).show();
                    return ;
                }

                Uri uri = !ServerConfig.isAppHost(url) ? Uri.parse(url) : Uri.parse(url).buildUpon()
                        .appendQueryParameter("ticket", LoginManager.getInstance().getTicket())
                        .appendQueryParameter("timestamp", System.currentTimeMillis() + "")
                        .build();
                ChatNavigator.logUrl(getActivity(), uri.toString());
                // A plain banner link always opens through the chat page, with the ticket added
                // only for app hosts.
                GroupNavigator.openInChat(getContext(), uri.toString());
            }
        }
    }

}
