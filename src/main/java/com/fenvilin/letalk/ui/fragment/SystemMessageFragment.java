/*
 * Shows the user's system-message groups, first from a per-user JSON cache file in the app cache
 * directory and then from the server through HttpClient. loadCachedMessages reads the cache on a
 * background task. Its callback fills the adapter and, when the network is connected, posts
 * requestMessages. onMessagesLoaded replaces the adapter data and writes the new list back to the
 * same cache file off the main thread. MessageEvents from EventBus trigger refreshes, and the
 * messages field carries the adapter's list across a destroyed and rebuilt view.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.a.o;
import com.fenvilin.letalk.DB.config.DBManager;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.async.BackgroundLoader;
import com.fenvilin.letalk.async.ContextAsyncTask;
import com.fenvilin.letalk.async.LoaderController;
import com.fenvilin.letalk.async.SuccessCallback;
import com.fenvilin.letalk.rx.ObservableTask;
import com.fenvilin.letalk.databinding.FragmentSysMessageBinding;
import com.fenvilin.letalk.http.HttpClient;
import com.fenvilin.letalk.http.HttpResponse;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.entity.SystemMessageType;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.event.MessageEvent;
import com.fenvilin.letalk.imservice.manager.ChannelManager;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.protobuf.builder.KeyBuilder;
import com.fenvilin.letalk.ui.activity.NoDisturbingSettingActivity;
import com.fenvilin.letalk.ui.adapter.SystemMessageAdapter;
import com.fenvilin.letalk.ui.widget.SwipeRefreshLoadLayout;
import com.fenvilin.letalk.utils.NetworkUtils;

import de.greenrobot.event.EventBus;

import e.m;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SystemMessageFragment extends BaseDataBindingFragment<FragmentSysMessageBinding> implements HttpClient
        .ResponseListener, SystemMessageAdapter.OnMessageClickListener {

    private SwipeRefreshLoadLayout refreshLayout;
    private ListView listView;
    private FrameLayout emptyLayout;
    private ImageView networkErrorIcon;
    private TextView emptyTitleView;
    private SystemMessageAdapter adapter;

    private File cacheDir;
    /**
     * Holds the adapter list captured in onDestroyView; showList reuses it for a rebuilt view, and
     * onDestroy clears it.
     */
    private List<SystemMessageType> messages;
    /**
     * Its login info supplies the user id in the cache file name and the token sent with requests.
     */
    private IMService imService;

    /**
     * Kept so onDestroy can cancel a cache read that is still running.
     */
    private ContextAsyncTask<Void, Void, List<SystemMessageType>> loadTask;

    /**
     * Created in onViewCreated before EventBus registration; relays ADD events (what = 1) into a
     * refresh.
     */
    private Handler handler;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sys_message;
    }

    private void initTitle() {
        setTitle("消息");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imService = IMServiceManager.getInstance().getIMService();
        // Without the IM service there is no login info for the cache name or token, so the screen
        // backs out.
        if (imService == null) getActivity().onBackPressed();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items already in the menu so only the settings item from menu_setting is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_setting, menu);
        menu.findItem(R.id.menu_setting).setVisible(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration happens in initViews behind an isRegistered check, so a rebuilt view never
        // registers twice; unregistering only here keeps the subscription for the fragment's whole
        // life.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (messages != null) {
            messages.clear();
        }
        messages = null;
        // Only a running task is cancelled; the loader also checks controller.isCancelled() before
        // reading and again before parsing.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitle();
        // The handler must exist before initViews registers sticky, since a sticky ADD reaches
        // onEvent during that registration.
        initHandler();
        initViews();
        // Must be set before showList, because the background loader builds the cache file path
        // from it.
        cacheDir = getContext().getCacheDir();
        showList();
        // With no channel manager the screen backs out; otherwise a request built by KeyBuilder is
        // sent over the channel.
        if (ChannelManager.getInstance() == null) {
            getActivity().onBackPressed();
        } else {
            ChannelManager.getInstance().send(KeyBuilder.build(-1003L, 8));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Keeps the adapter's current list so a view rebuilt from the back stack can show it in
        // showList without reading the cache.
        messages = adapter.getData();
    }

    private void initViews() {
        emptyLayout = (FrameLayout) binding.getRoot().findViewById(R.id.fl_list_empty);
        networkErrorIcon = (ImageView) binding.getRoot().findViewById(R.id.iv_no_network);
        emptyTitleView = (TextView) binding.getRoot().findViewById(R.id.tv_list_empty_title);

        refreshLayout = (SwipeRefreshLoadLayout) binding.getRoot().findViewById(R.id.srl_view);
        listView = (ListView) binding.getRoot().findViewById(android.R.id.list);
        // Adds the header only when the list view has none yet.
        if (listView.getHeaderViewsCount() == 0) {
            View header = LayoutInflater.from(getActivity()).inflate(R.layout.list_header, null);
            listView.addHeaderView(header);
        }

        adapter = new SystemMessageAdapter(getActivity(), this);
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stays on until onMessagesLoaded or onMessagesFailed turns it off.
                refreshLayout.setRefreshing(true);
                requestMessages();
            }
        });
        // Sticky registration with priority 99 delivers an already-posted sticky MessageEvent at
        // once, so an ADD posted before this screen opened still triggers a refresh.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().registerSticky(this, 99);
    }

    private void showList() {
        // In-memory data wins; a null or empty list falls back to the cache file, whose callback
        // then asks the server.
        if (messages != null && !messages.isEmpty()) {
            adapter.setData(messages);
        } else {
            loadCachedMessages();
        }
    }

    /**
     * Does nothing when detached or when the IM service or its login info is null. An empty web
     * URL or token finishes the host activity instead of sending. Results arrive in
     * onMessagesLoaded or onMessagesFailed, with this fragment as the listener.
     */
    private void requestMessages() {
        if (isAdded()) {
            // The config table is read next, so the database is initialised first if needed.
            if (!DBManager.getInstance().isInitialized()) {
                DBManager.getInstance().init(getActivity().getApplication());
            }

            String webUrl = DBManager.getInstance().getConfig(DBManager.ConfigKey.WEBURL);
            if (IMServiceManager.getInstance().getIMService() != null) {
                imService = IMServiceManager.getInstance().getIMService();
                if (imService.getLoginInfo() != null) {
                    String token = imService.getLoginInfo().getToken();
                    if (!TextUtils.isEmpty(webUrl) && !TextUtils.isEmpty(token)) {
                        HttpClient.HttpRequest request = new HttpClient.HttpRequest();
                        // The request body is an empty map serialised to JSON.
                        HashMap<String, Object> requestMap = new HashMap<>();
                        try {
                            HttpClient.getInstance().request(webUrl, token, "notice", "findMsgGroup", JsonUtils.toJson
                                    (requestMap), request, this);
                        } catch (UnsupportedEncodingException e) {

                        }
                    } else {
                        getActivity().finish();
                    }
                }
            }
        }
    }

    /**
     * Reads the per-user cache file through ContextAsyncTask. The loader returns null when
     * cancelled, when the file is missing or empty, when parsing yields nothing, or on an
     * IOException, and the callback treats null as no cache.
     */
    public void loadCachedMessages() {
        loadTask = new ContextAsyncTask<>(getActivity());
        loadTask.setLoader(new BackgroundLoader<Void, Void, List<SystemMessageType>>() {
            @Override
            public List<SystemMessageType> loadInBackground(LoaderController<Void, Void, List<SystemMessageType>> controller, Void aVoid) throws Exception {
                try {
                    if (!controller.isCancelled()) {
                        // The name is sysMessage_ plus the user id, the same name onMessagesLoaded
                        // writes, so each account has its own cache; user 42 reads sysMessage_42.
                        File file = new File(cacheDir, "sysMessage_" + imService.getLoginInfo().getUserId());
                        if (file.exists()) {
                            e.e_2 source = m.a(m.a(file));
                            String data = source.p();
                            source.close();
                            if (!TextUtils.isEmpty(data) && !controller.isCancelled()) {
                                List<SystemMessageType> localResults = JsonUtils.fromJsonList(data,
                                        SystemMessageType.class);
                                // An empty parsed list falls through to null, so the callback
                                // treats it like a missing cache.
                                if (localResults != null && !localResults.isEmpty()) return localResults;
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });

        loadTask.setCallback(new SuccessCallback<Void, List<SystemMessageType>>() {
            @Override
            public void onSuccess(int id, List<SystemMessageType> systemMessageTypes, Void aVoid) {
                // The activity may have finished, or (API 17 and up, where isDestroyed exists)
                // been destroyed, while the file was read, so views are touched only while still
                // attached and alive.
                if (isAdded() && !getActivity().isFinishing() && !(Build.VERSION.SDK_INT >= 17 && getActivity()
                        .isDestroyed())) {
                    if (systemMessageTypes != null) {
                        emptyLayout.setVisibility(View.GONE);
                        adapter.setData(systemMessageTypes);
                        // Cached data is shown at once, and the server refresh is still posted
                        // when online; offline the cached list stays as it is.
                        if (NetworkUtils.isNetworkConnected(getActivity()))
                            refreshLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    requestMessages();
                                }
                            });
                    } else {
                        if (NetworkUtils.isNetworkConnected(getActivity())) {
                            refreshLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    requestMessages();
                                }
                            });
                        } else {
                            // With no cache and no network, the empty layout shows the network
                            // error icon and text.
                            networkErrorIcon.setImageResource(R.drawable.network_no);
                            emptyTitleView.setText(R.string.network_err);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        loadTask.prepare();
        loadTask.execute();
    }

    /**
     * The spinner is turned off first. When the typeList check on the body passes, the parsed list
     * replaces the adapter data and a copy is written to the per-user cache file; otherwise the
     * list stays unchanged.
     */
    @Override
    public void onMessagesLoaded(HttpClient.HttpRequest request, HttpResponse response) {
        if (isAdded()) {
            refreshLayout.setRefreshing(false);
            if (response != null && response.body != null) {
                o jsonObj = response.body;
                if (jsonObj.a("typeList")) {
                    List<SystemMessageType> types = JsonUtils.fromJsonElementList(jsonObj.b("typeList"),
                            SystemMessageType.class);
                    adapter.setData(types);
                    // The copy and cache path are taken on the main thread and handed to the task
                    // as a Pair, so the background write reads neither the adapter list nor
                    // getActivity().
                    ArrayList<SystemMessageType> objs = new ArrayList<>(types);
                    final String cacheDirPath = getActivity().getCacheDir().getAbsolutePath();
                    c.a.d_2.a(new ObservableTask<Pair<String, ArrayList<SystemMessageType>>, Void>(new Pair<>
                            (cacheDirPath, objs)) {
                        @Override
                        public void a(c.a.e_2<Void> emitter) throws Exception {
                            // Skips the write for a missing path or an empty list, so an empty
                            // server reply never overwrites a non-empty cache.
                            if (pair != null && !TextUtils.isEmpty(pair.first) && pair.second != null &&
                                    !pair.second.isEmpty()) {
                                File dir = new File(pair.first);
                                if (!dir.exists()) dir.mkdir();

                                // Uses the same sysMessage_ name that loadCachedMessages reads,
                                // and stores the whole list as JSON in the format fromJsonList
                                // parses.
                                File file = new File(dir, "sysMessage_" + imService.getLoginInfo().getUserId());
                                if (!file.exists()) file.createNewFile();

                                e.d_2 sink = m.a(m.b(file));
                                sink.b(JsonUtils.toJson(pair.second));
                                sink.flush();
                                sink.close();
                            }
                        }
                    }).b(c.a.j.a_2.b()).a(c.a.j.a_2.d()).e();
                }
            }
        }
    }

    @Override
    public void onMessagesFailed(HttpClient.HttpRequest request, String error) {
        // Only the spinner is reset and a short failure toast shown; the list keeps its current
        // data.
        if (isAdded()) {
            refreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), "获取消息失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void openMessageType(SystemMessageType type) {
        // Adds a SystemMessageTypeFragment over this one in fragment_container with the group id
        // under KEY_SYS_MESSAGE_TYPEID. Using add plus a back stack entry lets back return here,
        // and commitAllowingStateLoss lets the commit go through even after state is saved.
        if (isAdded()) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim
                            .fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
            Fragment fragment = new SystemMessageTypeFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("KEY_SYS_MESSAGE_TYPEID", type.id);
            fragment.setArguments(bundle);
            transaction.add(R.id.fragment_container, fragment);
            transaction.addToBackStack(null);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commitAllowingStateLoss();
        }
    }

    protected void initHandler() {
        // Handles messages on the thread that creates it, the main thread in onViewCreated.
        // onEvent runs on the posting thread, so ADD goes through here before views are touched.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        //广播通知有系统消息更新
                        refreshLayout.setRefreshing(true);
                        requestMessages();
                        break;
                }
            }
        };
    }

    /**
     * DELTE, READ, DONE and OVERDUE are delivered on the main thread, so the refresh runs
     * directly; other types are ignored here.
     */
    public void onEventMainThread(MessageEvent event) {
        switch (event.type) {
            case DELTE:
            case READ:
            case DONE:
            case OVERDUE:
                refreshLayout.setRefreshing(true);
                requestMessages();
                break;
        }
    }

    /**
     * Runs on the posting thread: ADD is relayed to the handler as what = 1, then event.extra is
     * set to -1 on the shared event object.
     */
    public void onEvent(MessageEvent event) {
        switch (event.type) {
            case ADD:
                Message msg = Message.obtain();
                msg.what = 1;
                handler.sendMessage(msg);
                event.extra = -1;
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item opens NoDisturbingSettingActivity and consumes the click; other items
        // go to the default handling.
        if (item.getItemId() == R.id.menu_setting) {
            startActivity(new Intent(getContext(), NoDisturbingSettingActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
