package com.fenvilin.letalk.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.router.DeepLinkOpener;
import com.fenvilin.letalk.http.entity.MessageTodo;
import com.fenvilin.letalk.imservice.entity.SessionInfo;
import com.fenvilin.letalk.imservice.event.MessageListEvent;
import com.fenvilin.letalk.imservice.manager.ChatPermissionChecker;
import com.fenvilin.letalk.imservice.manager.SessionCacheManager;
import com.fenvilin.letalk.imservice.manager.SessionCacheManager2;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.adapter.MessageTodoAdapter;
import com.fenvilin.letalk.ui.navigation.GroupNavigator;
import com.fenvilin.letalk.ui.widget.SwipeRefreshLoadLayout;
import com.fenvilin.letalk.utils.ChatNavigator;
import com.fenvilin.letalk.utils.FileUtils2;
import com.fenvilin.letalk.utils.ImageLoaderUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.spinkit.SpinKitView;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnItemClickListener itself, so taps on list rows are handled in onItemClick; between
 * onCreate and onDestroy it also receives MessageListEvent replies.
 */
public class ToDoListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "ToDoListActivity";
    private MessageTodoAdapter adapter;
    private ListView listView;
    private SwipeRefreshLoadLayout refreshLayout;
    private FrameLayout emptyLayout;
    /**
     * Rows gathered from all pages received so far; null until the first non-empty reply, and the
     * source that is copied into the adapter after each page.
     */
    private List<MessageTodo> todoList;
    /**
     * 请求数据的起始位置
     */
    private int dataOffset = 0;
    private View footerView;
    private SpinKitView progressBar;
    private TextView loadingText;
    private String sessionKey;
    private String announceName;
    private String announceHeadImg;
    private String announceSettingImg;
    /**
     * Read from the KEY_ANNOUCE_TYPE extra, 0 when absent; it picks the cache file name and is
     * passed along when unread counts are cleared.
     */
    private int sessionType;
    /**
     * Overlay shown while the first network page is awaited and the list is still empty; it is
     * hidden once cached rows or any typeId 1 reply arrive.
     */
    private FrameLayout loadImgLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_to_do_list_layout;
    }

    private void showLoading() {
        loadImgLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadImgLayout.setVisibility(View.GONE);
    }

    private void loadAnnounceImage(ImageView imageView) {
        ImageLoaderUtils.loadLoadingImage(this, imageView);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debugger.d(TAG, "onCreate");
        // Guarded so a second registration is not attempted; onEventMainThread only receives
        // replies while registered, and onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        //获取SessionKey
        Intent intent = getIntent();
        // Each extra is read only when present, so a missing extra leaves its field at null, or at
        // 0 for sessionType.
        if (intent != null && intent.hasExtra("chat_session_key")) {
            sessionKey = intent.getStringExtra("chat_session_key");
        }

        if (intent != null && intent.hasExtra("KEY_ANNOUCE_TYPE")) {
            sessionType = intent.getIntExtra("KEY_ANNOUCE_TYPE", 0);
        }

        if (intent != null && intent.hasExtra("KEY_ANNOUCE_NAME")) {
            announceName = intent.getStringExtra("KEY_ANNOUCE_NAME");
        }

        if (intent != null && intent.hasExtra("KEY_ANNOUCE_HEAD_IMG")) {
            announceHeadImg = intent.getStringExtra("KEY_ANNOUCE_HEAD_IMG");
        }

        if (intent != null && intent.hasExtra("KEY_ANNOUCE_SETTING_IMG")) {
            announceSettingImg = intent.getStringExtra("KEY_ANNOUCE_SETTING_IMG");
        }

        /**
         * 当前的session交给session管理器
         */
        SessionCacheManager.getInstance().setCurrentSession(sessionKey);

        //TitleBar
        initTitleBar();

        setTitleText(announceName, false);

        //初始化View
        initViews();
        //从cache获取数据
        loadFromCache();
    }

    private void initViews() {
        loadImgLayout = (FrameLayout) findViewById(R.id.load_img_layout);

        loadAnnounceImage((ImageView) findViewById(R.id.load_img));

        refreshLayout = (SwipeRefreshLoadLayout) findViewById(R.id.srl_view);
        listView = (ListView) findViewById(R.id.list);
        emptyLayout = (FrameLayout) findViewById(R.id.fl_list_empty);

        // The footer is inflated without a parent and added to the ListView before the adapter is
        // set below; it starts hidden, and updateFooter only changes its spinner and text.
        footerView = LayoutInflater.from(this).inflate(R.layout.view_footer, null);
        listView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
        progressBar = (SpinKitView) footerView.findViewById(R.id.progress_bar);
        loadingText = (TextView) footerView.findViewById(R.id.tv_loading);
        // Replaces the text's layout params to add a top margin of 20; LayoutParams margins are
        // raw pixels, not dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 20, 0, 0);
        loadingText.setLayoutParams(params);

        /** 下拉刷新事件响应 */
        refreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                dataOffset = 0;
                requestData();
            }
        });

        refreshLayout.setLoadMoreListener(new SwipeRefreshLoadLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more sends the request with the current dataOffset; pull-to-refresh starts
                // again from zero.
                requestData();
            }
        });
        refreshLayout.setVisibility(View.VISIBLE);
        refreshLayout.setLoadMore(true);
        /** 下拉加载数据 */
        refreshLayout.setEnabled(true);
        // The adapter is created only once, so running initViews again keeps its rows.
        if (adapter == null) {
            adapter = new MessageTodoAdapter(this,1);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void requestData() {
        // Without a network no request is sent: the spinner stops and the empty view reflects
        // whatever rows are already shown, which may be cached ones.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.makeText(this, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(false);
            //更新空界面
            updateEmptyView();
        } else {
            // The overlay is shown only when nothing is listed yet, so a refresh over cached rows
            // keeps them visible.
            if (adapter != null && adapter.getCount() == 0) {
                showLoading();
            }
            Debugger.d(TAG, "init data exception mSessionType " + sessionType);
            // Requests a page of 30 starting at dataOffset; the reply comes back as a
            // MessageListEvent. The 30 matches the full-page threshold in updateFooter, and the
            // third argument 1 matches the typeId that onEventMainThread accepts.
            ChatPermissionChecker.getInstance().requestTodoList(30, dataOffset, 1);
        }
    }

    //从缓存加载
    private void loadFromCache() {
        /** 读取缓存数据，并更新UI */
        Observer<List<MessageTodo>> observer = new DisposableObserver<List<MessageTodo>>() {
            @Override
            public void onNext(@NonNull List<MessageTodo> messageAnnounces) {
                // An empty cached list leaves the loading overlay and the adapter untouched;
                // either way the network request follows.
                if (!messageAnnounces.isEmpty()) {
                    hideLoading();
                    //先更新缓存的数据
                    adapter.setData(messageAnnounces);
                    //可能为空
                    updateEmptyView();
                }
                // The emitter never completes after onNext, so requestData runs exactly once,
                // whichever path the cache read takes.
                requestData();
            }

            @Override
            public void onComplete() {
                //这个地方没有数据，所以要去请求网络数据
                requestData();
            }

            @Override
            public void onError(@NonNull Throwable throwable) {
                // A failed cache read falls back to the network request as well.
                requestData();
            }
        };

        Observable.create(new ObservableOnSubscribe<List<MessageTodo>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<MessageTodo>> emitter) throws Exception {
                // The cache file name is derived from sessionType alone, so sessions with the same
                // type read and write the same file.
                String fileName = FileUtils2.getCacheFileName(sessionType);
                List<MessageTodo> messageTodos = FileUtils2.readList(fileName, getCacheDir(), MessageTodo.class);
                // A null result means there is no usable cache, and that is signalled with
                // onComplete instead of an item.
                if (messageTodos == null) {
                    emitter.onComplete();
                } else {
                    emitter.onNext(messageTodos);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Runs on the main thread for each posted MessageListEvent; any non-null event stops the
     * pull-to-refresh spinner, even one with another typeId.
     */
    public void onEventMainThread(MessageListEvent listEvent) {
        if (listEvent == null) {
            Debugger.d(TAG, "req get event null ");
        } else {
            refreshLayout.setRefreshing(false);
            // Only typeId 1 belongs to this list; events with other ids are logged and ignored.
            if (listEvent.getTypeId() != 1) {
                Debugger.d(TAG, "ronEventMainThread error typeId: " + listEvent.getTypeId());
            } else {
                hideLoading();
                // On an error the list keeps the rows it already shows, and the empty list passed
                // to updateFooter switches the footer to its no-more text.
                if (listEvent.getEventType() == MessageListEvent.MessageEventType.MESSAGE_ERROR_POINT) {
                    String errorInfo = getString(R.string.no_network_toast);
                    Debugger.d(TAG, "get to do message data fail message " + errorInfo);
                    Toast.makeText(this, errorInfo, Toast.LENGTH_SHORT).show();
                    updateEmptyView();
                    //当请求错误时候让loadFooter失效
                    updateFooter(new ArrayList<MessageTodo>());
                } else {
                    List<MessageTodo> messageAnnounces = listEvent.getList();
                    if (messageAnnounces != null && messageAnnounces.size() > 0) {
                        Debugger.d(TAG, "get to do message data success");
                        //数据缓存保存
                        if (todoList == null || todoList.size() == 0) {
                            writeCache(messageAnnounces);
                        }
                        // A reply for offset 0 replaces the list; a later page is appended, and the
                        // offset moves to the end of the shown rows.
                        if (dataOffset == 0 || todoList == null) {
                            todoList = new ArrayList<MessageTodo>(messageAnnounces);
                        } else {
                            todoList.addAll(messageAnnounces);
                        }
                        dataOffset = todoList.size();
                        //更新adapter
                        adapter.setData(new ArrayList<MessageTodo>(todoList));
                        updateFooter(messageAnnounces);
                        updateEmptyView();
                    } else if (todoList == null || todoList.size() == 0) {
                        writeCache(messageAnnounces);
                        adapter.clear();
                        updateEmptyView();
                    } else {
                        updateEmptyView();
                    }
                }

            }
        }
    }

    private void writeCache(final Object data) {
        if (adapter != null) {
            // The adapter is cleared before the write starts; in the success path of
            // onEventMainThread, setData right after refills it.
            adapter.clear();
        }
        /** 写入缓存数据 */
        Observer<Object> observer = new Observer<Object>() {

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onComplete() {

            }
        };
        // The file is written on an IO thread. Every observer callback is empty, so neither
        // completion nor an error changes the UI.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                String fileName = FileUtils2.getCacheFileName(sessionType);
                FileUtils2.writeObject(data, getCacheDir(), fileName);
                emitter.onComplete();
                Debugger.d(TAG, "write cache file success");
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    //如果没有内容则显示不同的情况
    private void updateEmptyView() {
        // Exactly one of the empty layout and the list is visible, chosen by the adapter's row
        // count.
        if (adapter.getCount() <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    //设置foot的显示情况
    private void updateFooter(List<MessageTodo> messageAnnounces) {
        refreshLayout.setRefreshing(false);
        // A full page of 30 items gets the loading footer; fewer, or an empty list, gets the
        // "no more data" text. For example, a full page of 30 shows the loading text and 29 shows
        // no-more. The two branches pass opposite values to setLoadMore.
        if (messageAnnounces.isEmpty() || messageAnnounces.size() < 30) {
            refreshLayout.setLoadMore(true);
            progressBar.setVisibility(View.GONE);
            loadingText.setText(getString(R.string.common_no_more_data));
            loadingText.setOnClickListener(null);
            return;
        }

        //有数据的影响则加载data
        refreshLayout.setLoadMore(Boolean.FALSE);
        progressBar.setVisibility(View.VISIBLE);
        loadingText.setText(getString(R.string.common_load_data));
        loadingText.setOnClickListener(null);
    }

    /***
     * titlebar上的菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared before inflating, so repeated calls don't add the two image items
        // twice.
        menu.clear();
        //使用自定义的menu
        this.getMenuInflater().inflate(R.menu.menu_common_second_img, menu);
        MenuItem firstItem = menu.findItem(R.id.menu_first_img);
        MenuItem secondItem = menu.findItem(R.id.menu_second_img);
        firstItem.setVisible(true);
        secondItem.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than the two images finishes the activity, and super is still called for
        // every item.
        switch (item.getItemId())//获取item的id，与定义资源文件的id进行匹配。
        {
            case R.id.menu_first_img:
                GroupNavigator.openSessionPage(this,sessionKey,announceName);
                break;
            case R.id.menu_second_img:
                //进入会话信息页面
                GroupNavigator.openSessionInfo(this,sessionKey,sessionType,announceName,announceSettingImg);
                break;
            default:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Debugger.d(TAG, "onItemClick");
        // The position comes straight from the ListView, and a null item ends the click without
        // navigating.
        MessageTodo messageTodo = (MessageTodo) adapter.getItem(position);
        if (messageTodo == null) {
            Debugger.d(TAG, "onItemClick data is null");
            return;
        }
        String mobileHref = messageTodo.mobileHref;
        // Rows without a mobileHref do nothing when tapped.
        if (TextUtils.isEmpty(mobileHref)) {
            return;
        }
        //先做跳转，如果能够跳转，那么00k,接下来直接跳转即可
        DeepLinkOpener deepLink = new DeepLinkOpener(mobileHref);
        String target = deepLink.getTarget();

        if (!TextUtils.isEmpty(target)) {
            ChatNavigator.recordLink(this, target);
            deepLink.open(this);
        } else {
            //做跳转 宿主跳转
            if (mobileHref.contains("letalk://my/mychildren") || mobileHref.contains("letalk://my/myparent")) {
                Uri uri = Uri.parse(mobileHref);
                Uri.Builder builder;
                if (mobileHref.contains("letalk://my/mychildren")) {
                    //跳转到孩子list页面
                    builder = uri.buildUpon().appendQueryParameter("roleId", "102");
                } else {
                    builder = uri.buildUpon().appendQueryParameter("roleId", "100");
                }
                mobileHref = builder.build().toString();
                GroupNavigator.openRolePage(this, mobileHref);
            } else {//跳转到宿主需要跳转的地方.
                // Any other link is recorded in the same way as deep-link targets and is opened as
                // a web page.
                ChatNavigator.recordLink(this, mobileHref);
                GroupNavigator.openWebPage(this, mobileHref);
            }

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        /**
         * 有未读数时清除该session的未读数
         */
        SessionInfo sessionEntity = SessionCacheManager2.getInstance().getSession(sessionKey);
        if (sessionEntity != null) {
            if (sessionEntity.getUnreadCount() > 0) {
                SessionCacheManager2.getInstance().clearUnread(sessionKey);
                ChatPermissionChecker.getInstance().clearUnreadCount(sessionType);
            }
        }

        //注销EventBus
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

    }
}
