/*
 * Shows a discovery screen as a four-column grid of banners, courses, study tiles and stored
 * entries that open web, hybrid or speaking-practice pages when tapped. loadData runs a background
 * task that may first publish stored data (a local find table, or a per-user JSON cache file,
 * depending on role id) and then asks the server, retrying up to three times. Both the early
 * publish and the final result go through showEntities, which fills the adapter or shows an empty
 * or failed state. buildEntities turns server sections into flat adapter items, and the click
 * handlers set session cookies before opening a page.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.lanvatia.SpokenActivity;
import com.fenvilin.letalk.DB.entity.FindEntity;
import com.fenvilin.letalk.LeTalkApplication;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.config.ApiConstants;
import com.fenvilin.letalk.cordova.LeTalkCordovaActivity;
import com.fenvilin.letalk.databinding.FragmentFind2Binding;
import com.fenvilin.letalk.http.ApiService;
import com.fenvilin.letalk.http.HttpClient;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.ServerConfig;
import com.fenvilin.letalk.http.entity.BannerEntity;
import com.fenvilin.letalk.http.entity.BaseItemEntity;
import com.fenvilin.letalk.http.entity.DividerEntity;
import com.fenvilin.letalk.http.entity.FindBannerEntity;
import com.fenvilin.letalk.http.entity.FindCourseEntity;
import com.fenvilin.letalk.http.entity.FindRawEntity;
import com.fenvilin.letalk.http.entity.FindSection;
import com.fenvilin.letalk.http.entity.FindStudyEntity;
import com.fenvilin.letalk.http.entity.HeaderEntity;
import com.fenvilin.letalk.http.entity.PlaceholderEntity;
import com.fenvilin.letalk.http.response.FindListResponse;
import com.fenvilin.letalk.http.response.ResultResponse;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.event.EventType;
import com.fenvilin.letalk.imservice.manager.AccountSession;
import com.fenvilin.letalk.task.BackgroundLoader;
import com.fenvilin.letalk.task.ContextAsyncTask;
import com.fenvilin.letalk.task.ErrorCallback;
import com.fenvilin.letalk.task.LoaderController;
import com.fenvilin.letalk.task.ProgressCallback;
import com.fenvilin.letalk.task.SuccessCallback;
import com.fenvilin.letalk.ui.adapter.FindAdapter;
import com.fenvilin.letalk.utils.ChatNavigator;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.utils.AppInfoUtils;
import com.umeng.analytics.AnalyticsConfig;

import de.greenrobot.event.EventBus;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import retrofit2.Call;
import retrofit2.Response;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  发现中心
 */

public class FindFragment2 extends BaseDataBindingFragment<FragmentFind2Binding> implements FindAdapter.FindAdapterListener {

    /**
     * Created in setupViews, so it is null until onViewCreated runs; the lifecycle callbacks below
     * check for null before pausing or resuming it.
     */
    private FindAdapter adapter;
    /**
     * Holds only the latest load; loadData cancels it if it is still running before replacing it,
     * and onDestroy cancels it too. The Integer parameter is the load mode and both list types are
     * adapter items.
     */
    private ContextAsyncTask<Integer, List<BaseItemEntity>, List<BaseItemEntity>> loadTask;

    private void setupViews() {

        adapter = new FindAdapter(getActivity(), new ArrayList<BaseItemEntity>(), this);

        // The grid has four columns; the span lookup below decides how many columns each item
        // takes.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Each item fills the whole row of four unless the adapter reports view type 4 or
                // 7, which take one column so that four such items share a row.
                int spanSize = 4;
                switch (adapter.getItemViewType(position)){
                    case 4:
                    case 7:
                        spanSize = 1;
                        break;
                }
                return spanSize;
            }
        });

        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter);

        binding.refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimaryDark));
        binding.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passing 1 skips stored data, so a pull-to-refresh only shows the server result;
                // the spinner is stopped by the success or error callback.
                binding.refreshLayout.setRefreshing(true);
                loadData(1);
            }
        });

        binding.reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 shows stored data first, then fetches from the server, as on first load.
                loadData(0);
            }
        });
    }

    /**
     * 创建需要显示的内容列表
     *
     * @return 需要显示的内容
     */
    public List<BaseItemEntity> buildEntities(long roleId, List<FindSection> sections) {
        // Returns null, not an empty list, when sections is null or empty; roleId is not read
        // here. A section with no items adds nothing, not even its divider or header.
        List<BaseItemEntity> entities = null;
        if (sections != null && !sections.isEmpty()) {
            entities = new ArrayList<>();
            for (FindSection section : sections) {
                if (section.items != null && !section.items.isEmpty()) {
                    // A divider goes in only once an earlier section has added items, so the list
                    // never starts with one; for sections A, an empty B and C, the result is A,
                    // divider, C.
                    if (!entities.isEmpty()) {
                        // 加分对隔条
                        entities.add(new DividerEntity());
                    }

                    //加入标题
                    if (!TextUtils.isEmpty(section.title)) {
                        entities.add(new HeaderEntity(section.title));
                    }

                    // Section types 1, 2 and 3 become banner, course and study items; for any
                    // other type, the divider and header are still added but no items follow.
                    switch (section.type) {
                        case 1:
                            // All banners of a section are wrapped in a single FindBannerEntity,
                            // so the section adds one item to the list rather than one per banner.
                            List<BannerEntity> banners = new ArrayList<>();
                            for (FindRawEntity rawEntity : section.items) {
                                banners.add(new BannerEntity(rawEntity.name, rawEntity.url, rawEntity.icon));
                            }
                            if (!banners.isEmpty()) {
                                //banner内部排序
                                BannerEntity.sort(banners);
                                entities.add(new FindBannerEntity(banners));
                            }
                            break;
                        case 2:
                            List<FindCourseEntity> courseEntities =  new ArrayList<>();
                            for (FindRawEntity rawEntity : section.items) {
                                courseEntities.add(new FindCourseEntity(rawEntity.name, rawEntity.title, rawEntity.subtitle,
                                        rawEntity.image, rawEntity.icon, rawEntity.type, rawEntity.url,rawEntity.head));
                            }

                            // 排序
                            BaseItemEntity.sortEntity(courseEntities);
                            // Course items are sorted inside their own section only, then appended
                            // in that order.
                            entities.addAll(courseEntities);

                            break;
                        case 3:
                            List<FindStudyEntity> studyEntities = new ArrayList<>();
                            for (FindRawEntity rawEntity : section.items) {
                                studyEntities.add(new FindStudyEntity(rawEntity.icon, rawEntity.description, rawEntity.type, rawEntity.tag,
                                        rawEntity.url, rawEntity.name,rawEntity.head));
                            }

                            // 排序
                            BaseItemEntity.sortEntity(studyEntities);
                            entities.addAll(studyEntities);

                            // 填充占位小方块
                            if (studyEntities.size() % 4 != 0) {
                                int placeholderCount = 4 - (studyEntities.size() % 4);
                                for (int i = 0; i < placeholderCount; i++) {
                                    entities.add(new PlaceholderEntity());
                                }
                            }

                            break;
                    }
                }
            }
        }
        return entities;
    }

    /**
     * The delay argument becomes the task's parameter and is read in load as a mode: 0 publishes
     * stored data before the network request, and any other value (refresh passes 1) goes straight
     * to the server. Nothing happens when the fragment is not added.
     */
    public void loadData(final int delay) {
        if (isAdded()) {
            // Cancelling the earlier running task keeps two loads from feeding the adapter at
            // once; a task that already finished is left alone.
            if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
            }

            loadTask = new ContextAsyncTask<>(getActivity());
            loadTask.setBackgroundLoader(new BackgroundLoader<Integer, List<BaseItemEntity>, List<BaseItemEntity>>() {
                @Override
                public List<BaseItemEntity> load(LoaderController<Integer, List<BaseItemEntity>, List<BaseItemEntity>> controller, Integer params) throws Exception {
                    // A task cancelled before it starts returns at once without touching storage
                    // or network.
                    if (controller.isCancelled()) {
                        return null;
                    }else {
                        List<BaseItemEntity> list = new ArrayList<>();
                        // The role id picks both the stored source and the endpoint. Role ids 100,
                        // 101 and 102 use a per-user JSON cache file and the role-based request;
                        // every other role uses the local find table, keyed by org id, and the
                        // config request.
                        long roleId = AccountSession.getInstance().getRoleId();
                        //先取本地存储的数据
                        if (params == 0 && roleId != 100L && roleId != 101L &&
                                roleId != 102L) {
                            List<FindEntity> findEntities = IMServiceManager.getInstance().getDbManager().getFindDao().queryFindEntities(IMServiceManager.getInstance().getLoginManager().getOrgId());
                            list.addAll(findEntities);
                            // Publishing hands the stored list to the progress callback, so the
                            // user sees content before the network answers.
                            controller.publish(list);
                        }else if(params == 0){
                            // The name joins role id and user id with no separator; for example,
                            // role 101 and user 42 give "find_10142". The write below builds the
                            // same name, so the two must stay in step.
                            File file = new File(getContext().getCacheDir(), "find_" + roleId + AccountSession.getInstance().getUserId());
                            if (file.exists() && file.isFile()) {
                                //将文件内的json数据取出，转换成List<FindSection>
                                BufferedSource source = Okio.buffer(Okio.source(file));
                                String json = source.readUtf8();
                                source.close();

                                List<FindSection> sections = JsonUtils.parseList(json, FindSection.class);

                                list.addAll(buildEntities(roleId, sections));
                                controller.publish(list);
                            }
                        }
                        // Both request branches run after the stored-data step in either mode, but
                        // are skipped if the task was cancelled in the meantime.
                        if (!controller.isCancelled()) {
                            if (roleId == 100L || roleId == 101L ||
                                    roleId == 102L) {
                                // The body map is sent as JSON in the single form field "data",
                                // while params1 carries the ticket, service and method names,
                                // device and version code to ApiService.post.
                                Map<String, Object> body = new HashMap<>();
                                body.put("channelNo", AnalyticsConfig.getChannel(getContext()));
                                body.put("roleId", roleId);

                                Map<String, Object> params1 = new HashMap<>();
                                params1.put("ticket", AccountSession.getInstance().getTicket());
                                params1.put("_s", "home");
                                params1.put("_m", "getDisCoverByRoleId");
                                params1.put("type", "w");
                                params1.put("device", "android");
                                params1.put("vercode", AppInfoUtils.getVersionCode(getActivity()));//应用版本号

                                FormBody.Builder builder = new FormBody.Builder();
                                builder.add("data", JsonUtils.toJson(body));
                                FormBody requestBody = builder.build();
                                // The call is built once; each attempt below runs call.clone(),
                                // because a Retrofit Call can be executed only once.
                                Call<ResponseBody> call = HttpClient.getInstance().retrofit.create(ApiService.class).post(ApiConstants.SERVICE_URL, params1, requestBody);

                                // 最多请求3次
                                int count = 0;
                                // count rises before each attempt. A non-2xx response or success
                                // false falls through to the check below, so the loop stops after
                                // the third failed attempt and load returns null. execute throws
                                // IO errors that nothing here catches, so such an error ends load
                                // at once, without a retry.
                                while (true){
                                    ++count;
                                    Response<ResponseBody> response = call.clone().execute();
                                    if (response.isSuccessful()) {
                                        // The body is decoded with the platform default charset,
                                        // while the cache below is written as UTF-8.
                                        FindListResponse result = JsonUtils.parseObject(new String(response.body().bytes(), Charset.defaultCharset()), FindListResponse.class);
                                        if (result.success) {
                                            // A successful reply with no sections returns null
                                            // without a retry and leaves the old cache file as it
                                            // is, so the success callback keeps whatever list is
                                            // on screen.
                                            if (result.data != null && !result.data.isEmpty()) {
                                                File file = new File(getContext().getCacheDir(), "find_" + roleId + AccountSession.getInstance().getUserId());
                                                // The sink replaces the file's content, so the file
                                                // always holds the latest non-empty server reply,
                                                // written back as JSON for parseList above.
                                                if (!file.exists()) {
                                                    file.createNewFile();
                                                }
                                                BufferedSink sink = Okio.buffer(Okio.sink(file));
                                                try {
                                                    sink.writeUtf8(JsonUtils.toJson(result.data));
                                                    sink.flush();
                                                } finally {
                                                    sink.close();
                                                }

                                                // The result is built from the fresh reply in
                                                // memory, not read back from the file just written.
                                                return buildEntities(roleId, result.data);
                                            }
                                            return null;
                                        }
                                    }
                                    if (count >= 3) {
                                        break;
                                    }
                                }
                            }else {
                                Map<String, Object> body = new HashMap<>();
                                body.put("userId", IMServiceManager.getInstance().getLoginManager().getUserId());
                                // The timestamp is always sent as 0.
                                body.put("timestamp", 0);

                                Map<String, Object> params1 = new HashMap<>();
                                params1.put("ticket", AccountSession.getInstance().getTicket());
                                params1.put("_s", "home");
                                params1.put("_m", "getDisCoverConfig");
                                params1.put("type", "w");
                                params1.put("device", "android");
                                params1.put("vercode", AppInfoUtils.getVersionCode(getActivity()));

                                FormBody.Builder builder = new FormBody.Builder();
                                builder.add("data", JsonUtils.toJson(body));
                                FormBody requestBody = builder.build();
                                Call<ResponseBody> call = HttpClient.getInstance().retrofit.create(ApiService.class).post(ApiConstants.SERVICE_URL, params1, requestBody);

                                // 最多请求3次
                                int count = 0;
                                while (true){
                                    ++count;
                                    Response<ResponseBody> response = call.clone().execute();
                                    if (response.isSuccessful()) {
                                        ResultResponse result = JsonUtils.parseObject(new String(response.body().bytes(), Charset.defaultCharset()), ResultResponse.class);
                                        if (result.success) {
                                            // The reply is saved into the find table first and
                                            // then read back by org id, so the list returned
                                            // matches what the next stored-data load in mode 0
                                            // will show.
                                            IMServiceManager.getInstance().getDbManager().getFindDao().updateFindEntities(result.data);
                                            List<FindEntity> findEntities = IMServiceManager.getInstance().getDbManager().getFindDao().queryFindEntities(IMServiceManager.getInstance().getLoginManager().getOrgId());
                                            list = new ArrayList<>();
                                            list.addAll(findEntities);
                                            return list;
                                        }
                                    }
                                    if (count >= 3) {
                                        break;
                                    }
                                }
                            }
                        }
                        // Reached when the task was cancelled before the request or all three
                        // attempts failed.
                        return null;
                    }
                }
            });loadTask.setSuccessCallback(new SuccessCallback<Integer, List<BaseItemEntity>>() {
                @Override
                public void onSuccess(int id, List<BaseItemEntity> result, Integer params) {
                    // The fragment must be added and its activity alive. isDestroyed exists only
                    // from API 17, so older versions skip that check. A null result keeps the
                    // current list, but the spinner is stopped either way.
                    if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                        if (Build.VERSION.SDK_INT < 17 || !getActivity().isDestroyed()) {
                            if (isAdded()) {
                                if (result != null) {
                                    showEntities(result);
                                }
                                binding.refreshLayout.setRefreshing(false);
                            }
                        }
                    }
                }
            });
            loadTask.setProgressCallback(new ProgressCallback<List<BaseItemEntity>>() {
                @Override
                public void onProgress(int id, List<BaseItemEntity>... progress) {
                    if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                        if (Build.VERSION.SDK_INT < 17 || !getActivity().isDestroyed()) {
                            if (isAdded()) {
                                // progress[0] is the stored list published in load; the spinner is
                                // left running because the server result is still to come.
                                showEntities(progress[0]);
                            }
                        }
                    }
                }
            });
            loadTask.setErrorCallback(new ErrorCallback<Integer>() {
                @Override
                public void onError(int id, Exception error, Integer params) {
                    if (isAdded()) {
                        // A failure only stops the spinner; the list on screen stays unchanged.
                        binding.refreshLayout.setRefreshing(false);
                    }
                }
            });

            // execute passes delay as the single Integer that load receives as params.
            loadTask.prepare();
            loadTask.execute(delay);

        }
    }

    @Override
    public void onBannerClick(BannerEntity bannerEntity) {
        // Before a banner page opens, all WebView cookies are cleared and then the ticket, _d and
        // versionCode cookies are set for its URL, so the page gets the current session. Null
        // banners and empty URLs are ignored.
        if (bannerEntity != null) {
            String url = bannerEntity.url;
            if (!TextUtils.isEmpty(url)) {
                CookieSyncManager.createInstance(getActivity());
                CookieManager cookieManager = CookieManager.getInstance();
                // From API 21 removal is asynchronous, its result is ignored and flush persists
                // the store; older versions use removeAllCookie and CookieSyncManager.sync.
                if (Build.VERSION.SDK_INT >= 21) {
                    cookieManager.removeAllCookies(new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object value) {
                            onRemoved((Boolean) value);
                        }

                        public void onRemoved(Boolean bool) {

                        }
                    });
                    CookieManager.getInstance().flush();
                } else {
                    cookieManager.removeAllCookie();
                    CookieSyncManager.getInstance().sync();
                }
                cookieManager.setCookie(url, "ticket=" + AccountSession.getInstance().getTicket() + ";domain=.edu-portal.example;   path=/");
                cookieManager.setCookie(url, "_d=m|a;domain=.edu-portal.example;   path=/");
                cookieManager.setCookie(url, "versionCode=" + AppInfoUtils.getVersionCode(LeTalkApplication.getInstance()) + ";domain=.edu-portal.example;   path=/");

                Uri parse = Uri.parse(url);
                // Only http or https URLs with a host are opened; anything else shows an
                // invalid-link toast. The cookies are set before this check either way.
                if (("http".equals(parse.getScheme()) || "https".equals(parse.getScheme())) && !TextUtils.isEmpty(parse.getHost())) {
                    // Ticket and timestamp query parameters are added only when
                    // ServerConfig.isAppHost accepts the URL; other hosts get the URL unchanged.
                    Uri uriBuilder = !ServerConfig.isAppHost(url) ? Uri.parse(url) : Uri.parse(url).buildUpon()
                            .appendQueryParameter("ticket", AccountSession.getInstance().getTicket())
                            .appendQueryParameter("timestamp", System.currentTimeMillis() + "")
                            .build();
                    ChatNavigator.openWebPage(getContext(), uriBuilder.toString());
                } else {
                    Toast.makeText(getActivity(), "此链接非法", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    @Override
    public void onFindItemClick(BaseItemEntity findEntity) {
        // A null item is ignored.
        if (findEntity != null) {
            String source = "";
            String type = "";
            int isAdoptHead = 0;
            // The item type picks the cast: 3 is a course, 4 a study tile, 5 a stored FindEntity.
            // Any other type leaves source empty, so the tap does nothing.
            switch (findEntity.getType()){
                case 3:
                    FindCourseEntity courseEntity = (FindCourseEntity) findEntity;
                    source = courseEntity.url;
                    type = courseEntity.type;
                    isAdoptHead = courseEntity.head;
                    break;
                case 4:
                    FindStudyEntity studyEntity = (FindStudyEntity) findEntity;
                    source = studyEntity.url;
                    type = studyEntity.type;
                    isAdoptHead = studyEntity.head;
                    break;
                case 5:
                    FindEntity entity = (FindEntity) findEntity;
                    source = entity.url;
                    type = entity.type;
                    isAdoptHead = entity.head;
                    break;
            }
            if (!TextUtils.isEmpty(source)) {
                try {
                    // The entry's type string picks the opener: "html5" and "cordova" set session
                    // cookies first, while any other value hands the raw source to
                    // ChatNavigator.openLink with no cookies and no added parameters.
                    if ("html5".equals(type)) {
                        CookieSyncManager.createInstance(getActivity());
                        CookieManager cookieManager = CookieManager.getInstance();
                        if (Build.VERSION.SDK_INT >= 21) {
                            cookieManager.removeAllCookies(new ValueCallback() {
                                @Override
                                public void onReceiveValue(Object value) {
                                    onRemoved((Boolean) value);
                                }

                                public void onRemoved(Boolean bool) {

                                }
                            });
                            CookieManager.getInstance().flush();
                        } else {
                            cookieManager.removeAllCookie();
                            CookieSyncManager.getInstance().sync();
                        }
                        cookieManager.setCookie(source, "ticket=" + AccountSession.getInstance().getTicket() + ";domain=.edu-portal.example;   path=/");
                        cookieManager.setCookie(source, "_d=m|a;domain=.edu-portal.example;   path=/");
                        cookieManager.setCookie(source, "versionCode=" + AppInfoUtils.getVersionCode(LeTalkApplication.getInstance()) + ";domain=.edu-portal.example;   path=/");

                        // Unlike the banner and cordova paths, this one opens the page without
                        // checking its scheme or host.
                        Uri uriBuilder = !ServerConfig.isAppHost(source) ? Uri.parse(source) : Uri.parse(source).buildUpon()
                                .appendQueryParameter("ticket", AccountSession.getInstance().getTicket())
                                .appendQueryParameter("timestamp", System.currentTimeMillis() + "")
                                .build();
                        ChatNavigator.openHtml5Page(getActivity(), uriBuilder.toString());
                    } else if ("cordova".equals(type)) {
                        CookieSyncManager.createInstance(getActivity());
                        CookieManager cookieManager = CookieManager.getInstance();
                        if (Build.VERSION.SDK_INT >= 21) {
                            cookieManager.removeAllCookies(new ValueCallback() {
                                @Override
                                public void onReceiveValue(Object value) {
                                    onRemoved((Boolean) value);
                                }

                                public void onRemoved(Boolean bool) {

                                }
                            });
                            CookieManager.getInstance().flush();
                        } else {
                            cookieManager.removeAllCookie();
                            CookieSyncManager.getInstance().sync();
                        }
                        cookieManager.setCookie(source, "ticket=" + AccountSession.getInstance().getTicket() + ";domain=.edu-portal.example;   path=/");
                        cookieManager.setCookie(source, "_d=m|a;domain=.edu-portal.example;   path=/");
                        cookieManager.setCookie(source, "versionCode=" + AppInfoUtils.getVersionCode(LeTalkApplication.getInstance()) + ";domain=.edu-portal.example;   path=/");
                        // Any of three listed page paths opens SpokenActivity. Here ticket and
                        // timestamp are appended by string concatenation starting with "?", rather
                        // than through the Uri builder used elsewhere.
                        if (source.contains("voice.edu-portal.example/auth/m/voiceExercise/studentAlbumList.htm") || source.contains
                                ("voice.edu-portal.example/auth/m/teacher/teacherAssignList.htm") || source.contains
                                ("voice.edu-portal.example/auth/m/parent/childrenScoreList.htm") ) {
                            String concat = !ServerConfig.isAppHost(source) ? source : source + "?ticket=" + AccountSession.getInstance().getTicket() + "&timestamp=" + System
                                    .currentTimeMillis();
                            Intent intent = new Intent(getActivity(), SpokenActivity.class);
                            intent.putExtra("LANUCH_URL_KEY", concat);
                            intent.putExtra("User_Id", "" + AccountSession.getInstance().getUserId());
                            startActivity(intent);
                        } else {
                            Uri parse = Uri.parse(source);
                            if (("http".equals(parse.getScheme()) || "https".equals(parse.getScheme())) && !TextUtils.isEmpty(parse.getHost
                                    ())) {
                                Uri uriBuilder = !ServerConfig.isAppHost(source) ? Uri.parse(source) : Uri.parse(source).buildUpon()
                                        .appendQueryParameter("ticket", AccountSession.getInstance().getTicket())
                                        .appendQueryParameter("timestamp", System.currentTimeMillis() + "")
                                        .build();
                                // A head value of 1 opens the page with ChatNavigator.openWebPage;
                                // any other value starts LeTalkCordovaActivity with the URL and
                                // user id as extras.
                                if (isAdoptHead == 1) {//是否适配头部
                                    ChatNavigator.openWebPage(getContext(), uriBuilder.toString());
                                } else {
                                    Intent intent = new Intent(getActivity(), LeTalkCordovaActivity.class);
                                    intent.putExtra("LANUCH_URL_KEY", uriBuilder.toString());
                                    intent.putExtra("User_Id", "" + AccountSession.getInstance().getUserId());
                                    startActivity(intent);
                                }
                            } else {
                                Toast.makeText(getActivity(), "此链接非法", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else {
                        ChatNavigator.openLink(getActivity(), source);
                    }
                }catch (AndroidRuntimeException e) {

                    // Both catch blocks show the same toast, so a failed page launch or activity
                    // start never leaves this method as an exception.
                    Toast.makeText(getContext(), "Sorry!,您的系统暂不支持打开~~", Toast.LENGTH_SHORT).show();
                }catch (Exception e) {
                    Toast.makeText(getContext(), "Sorry!,您的系统暂不支持打开~~", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The adapter always gets the list. An empty list shows the empty view: with a network it
     * shows "no data" and hides the reload button, and offline it shows the load-failed text with
     * the reload button.
     */
    public void showEntities(List<BaseItemEntity> entities) {
        adapter.setItems(entities);
        if (adapter.getItemCount() > 0) {
            binding.refreshLayout.setVisibility(View.VISIBLE);
            binding.emptyLayout.setVisibility(View.GONE);
        } else {
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                binding.reloadButton.setVisibility(View.GONE);
                binding.emptyText.setText("暂无数据");
            } else {
                binding.reloadButton.setVisibility(View.VISIBLE);
                binding.emptyText.setText("数据加载失败");
            }
            binding.refreshLayout.setVisibility(View.GONE);
            binding.emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a load still running so that its isCancelled checks stop it early; the callbacks
        // also check isAdded before they touch views.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }

        // Matches the registration made in onViewCreated.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus calls this on the main thread. A role change reloads in mode 0, because the role
     * decides both the stored source and the endpoint.
     */
    public void onEventMainThread(EventType eventType) {
        switch (eventType) {
            case USER_ROLE_CHANGE:
                if (isAdded()) {
                    loadData(0);
                }
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The adapter is paused while the fragment is hidden and resumed when it shows again, as
        // in onPause and onResume; it is null until setupViews has run.
        if (hidden) {
            if (adapter != null) {
                adapter.pause();
            }
        } else {
            if (adapter != null) {
                adapter.resume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.resume();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views and the adapter must exist before loadData, because the load callbacks call
        // showEntities and use binding.
        setupViews();
        loadData(0);

        // The check keeps registration to once, since onViewCreated can run again for a new view
        // while the fragment lives, and EventBus throws on a second register.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
