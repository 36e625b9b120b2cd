package com.fenvilin.letalk.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.deeplink.DeepLinkOpener;
import com.fenvilin.letalk.http.entity.MessageTodo;
import com.fenvilin.letalk.imservice.event.MessageListEvent;
import com.fenvilin.letalk.imservice.manager.SessionCacheManager;
import com.fenvilin.letalk.imservice.manager.ToDoListCache;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.adapter.TodoListAdapter;
import com.fenvilin.letalk.ui.navigation.GroupNavigator;
import com.fenvilin.letalk.ui.widget.SwipeRefreshLoadLayout;
import com.fenvilin.letalk.utils.ChatNavigator;
import com.fenvilin.letalk.utils.FileUtils2;
import com.fenvilin.letalk.utils.ImageLoaderUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.spinkit.SpinKitView;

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
 * 已办|已达到待办界面
 */
public class ToDoFinishListActivity extends BaseActivity {


    /**
     * 已办
     */
    private SwipeRefreshLoadLayout finishRefreshLayout;
    private FrameLayout finishEmptyLayout;
    private TextView finishEmptyTitle;
    /**
     * Created once in initFinishList with type 2; cached rows and network pages for type 2 end up
     * here.
     */
    private TodoListAdapter finishAdapter;

    /**
     * 已达到
     */
    private SwipeRefreshLoadLayout overdueRefreshLayout;
    private FrameLayout overdueEmptyLayout;
    private TextView overdueEmptyTitle;
    /**
     * Created once in initOverdueList with type 3; it is the type 3 counterpart of finishAdapter.
     */
    private TodoListAdapter overdueAdapter;

    //最近一次获取的已办列表数据
    private List<MessageTodo> finishList;
    //最近一次获取的已达列表数据
    private List<MessageTodo> overdueList;


    //viewpager标签栏
    private RadioButton finishTab;
    /**
     * Index 1 tab; initViews pairs it with page 1 of messagePager, as finishTab is paired with
     * page 0.
     */
    private RadioButton overdueTab;
    //标签页的cursor
    private View finishCursor;
    private View overdueCursor;
    //viewpager
    private ViewPager messagePager;

    private SpinKitView finishProgressBar;
    private TextView finishLoadingText;

    private SpinKitView overdueProgressBar;
    private TextView overdueLoadingText;

    //相关viewpager adapter
    private MyPagerAdapter pagerAdapter;
    //记录当前的offset
    private int finishOffset = 0;
    /**
     * Both offsets are sent as the start position of the next request. After each reply they
     * become the merged list size, and a pull-to-refresh resets them to 0.
     */
    private int overdueOffset = 0;
    /**
     * Read from the "chat_session_key" extra and passed to SessionCacheManager.init; it stays null
     * when the extra is absent.
     */
    private String sessionKey;
    /**
     * A loading overlay; loadFinishData shows it only while the type 2 adapter is empty, and any
     * type 2 or type 3 reply hides it.
     */
    private FrameLayout loadImgLayout;
    /**
     * Used as the screen title; null when the "KEY_ANNOUCE_NAME" extra is absent.
     */
    private String announceName;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_to_do_finish_layout;
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);

        Debugger.d("ToDoFinishListActivity", "onCreate");
        // The isRegistered check keeps the activity from registering twice; onDestroy undoes this.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("chat_session_key")) {
            sessionKey = intent.getStringExtra("chat_session_key");
        }
        if (intent != null && intent
                .hasExtra("KEY_ANNOUCE_NAME")) {
            announceName = intent.getStringExtra("KEY_ANNOUCE_NAME");
        }
        // Runs even when sessionKey is still null.
        SessionCacheManager.getInstance().init(sessionKey);


        //显示返回按钮
        showBackButton();

        //初始化标题为通知名称
        initTitle(announceName, false);

        // initViews must run before initViewPager, which uses messagePager and loadImgLayout found
        // here.
        initViews();

        initViewPager();

        // Runs last, so both adapters and the EventBus registration are ready when the cached data
        // and network replies arrive.
        loadCachedData();
    }

    /**
     * 显示图片加载界面
     */
    private void showLoadImgLayout(){
        loadImgLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏图片加载界面
     */
    private void hideLoadImgLayout(){
        loadImgLayout.setVisibility(View.GONE);
    }

    /**
     * 加载loading图片
     */
    private void loadImage(ImageView imageview){
        ImageLoaderUtils.loadImage(this, imageview);

    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // The overlay's image is loaded once here; later calls only toggle the overlay's
        // visibility.
        loadImgLayout = (FrameLayout) findViewById(R.id.load_img_layout);
        loadImage((ImageView)findViewById(R.id.load_img));
        finishTab = (RadioButton) findViewById(R.id.radio_tab_finish);
        overdueTab = (RadioButton) findViewById(R.id.radio_tab_overdue);

        finishCursor = findViewById(R.id.cursor_first);
        overdueCursor = findViewById(R.id.cursor_second);

        messagePager = (ViewPager) findViewById(R.id.message_page);

        // Tab indexes 0 and 1 must match the page order built in initViewPager.
        finishTab.setOnClickListener(new TabClickListener(0));
        overdueTab.setOnClickListener(new TabClickListener(1));
    }

    private void initViewPager() {
        // The overlay starts hidden; loadFinishData shows it again if the type 2 list is still
        // empty.
        hideLoadImgLayout();
        List<View> views = new ArrayList();
        // Both pages inflate the same layout, so each initXxxList looks up its widgets inside its
        // own content view to get separate instances.
        View finishContent = LayoutInflater.from(this).inflate(R.layout.common_list_view, null);
        View overdueContent = LayoutInflater.from(this).inflate(R.layout.common_list_view, null);

        initFinishList(finishContent);
        initOverdueList(overdueContent);

        views.add(finishContent);
        views.add(overdueContent);

        // The adapter is built only once, so a repeated call keeps the first pair of views.
        if (pagerAdapter == null) {
            pagerAdapter = new MyPagerAdapter(views);
        }

        // switchTab is not called at start; the initial tab look comes from the layout until a
        // click or page change happens.
        messagePager.setCurrentItem(0);
        messagePager.setOnPageChangeListener(new MyOnPageChangeListener());
        messagePager.setAdapter(pagerAdapter);

    }

    /**
     * 初始化已办列表
     */
    private void initFinishList(View view) {

        // Each srl_view, list and empty view is found inside this page's view, not the activity,
        // because both pages share ids.
        finishRefreshLayout = (SwipeRefreshLoadLayout) view.findViewById(R.id.srl_view);
        ListView finishListView = (ListView) view.findViewById(R.id.list);
        finishEmptyLayout = (FrameLayout) view.findViewById(
                R.id.fl_list_empty);
        finishEmptyTitle = (TextView) view.findViewById(R.id.tv_list_empty_title);

        View footerView = LayoutInflater.from(this).inflate(R.layout.view_footer, null);
        // The footer is added before setAdapter, which older ListView versions require. It starts
        // visible.
        finishListView.addFooterView(footerView);
        footerView.setVisibility(View.VISIBLE);
        // The spinner and text live in the footer; updateLoadMore switches them between loading
        // and no-more states.
        finishProgressBar = (SpinKitView) footerView.findViewById(R.id.progress_bar);
        finishLoadingText = (TextView) footerView.findViewById(R.id.tv_loading);

        //动态设置位置
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins here are in pixels, not dp, so the gap above the loading text varies with screen
        // density.
        layoutParams.setMargins(0, 20, 0, 0);
        finishLoadingText.setLayoutParams(layoutParams);

        finishRefreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh asks again from the first item.
                finishOffset = 0;
                finishRefreshLayout.setRefreshing(true);
                loadFinishData();
            }
        });

        finishRefreshLayout.setLoadMoreListener(new SwipeRefreshLoadLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // No offset reset here, so the request continues from finishOffset, which is the
                // size of the merged list after the last reply.
                loadFinishData();
            }
        });

        finishListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row is resolved through finishAdapter and handed to openItem, which handles
                // a null item.
                MessageTodo data = (MessageTodo) finishAdapter.getItem(position);
                openItem(data);

            }
        });

        if (finishAdapter == null) {
            finishAdapter = new TodoListAdapter(ToDoFinishListActivity.this, 2);
        }
        finishListView.setAdapter(finishAdapter);
        // updateLoadMore later sets this flag to true on the last page and false when another page
        // may follow.
        finishRefreshLayout.setLoadMore(true);
        finishRefreshLayout.setEnabled(true);
    }

    /**
     * 初始化未办列表
     */
    private void initOverdueList(View view) {
        // Mirrors initFinishList for type 3, but uses the overdue fields, overdueOffset and
        // overdueAdapter.
        overdueRefreshLayout = (SwipeRefreshLoadLayout) view.findViewById(R.id.srl_view);
        ListView overdueListView = (ListView) view.findViewById(R.id.list);
        overdueEmptyLayout = (FrameLayout) view.findViewById(R.id.fl_list_empty);
        overdueEmptyTitle = (TextView) view.findViewById(R.id.tv_list_empty_title);
        View footerView = LayoutInflater.from(this).inflate(R.layout.view_footer, null);
        overdueListView.addFooterView(footerView);
        footerView.setVisibility(View.VISIBLE);
        overdueProgressBar = (SpinKitView) footerView.findViewById(R.id.progress_bar);
        overdueLoadingText = (TextView) footerView.findViewById(R.id.tv_loading);
        //动态设置位置
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 20, 0, 0);
        overdueLoadingText.setLayoutParams(layoutParams);

        overdueRefreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Like the finished list, refresh here asks again from the first item.
                overdueOffset = 0;
                overdueRefreshLayout.setRefreshing(true);
                loadOverdueData();


            }
        });

        overdueRefreshLayout.setLoadMoreListener(new SwipeRefreshLoadLayout.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Continues from overdueOffset, the merged overdue list size after the last reply.
                loadOverdueData();
            }
        });

        overdueListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("onItemClick", "onItemClicka");

                MessageTodo data = (MessageTodo) overdueAdapter.getItem(position);
                openItem(data);

            }
        });

        if (overdueAdapter == null) {
            // Type 3 matches the typeId that onEventMainThread and updateEmptyState use for this
            // page.
            overdueAdapter = new TodoListAdapter(ToDoFinishListActivity.this, 3);
        }
        overdueListView.setAdapter(overdueAdapter);
        overdueRefreshLayout.setLoadMore(true);
        overdueRefreshLayout.setEnabled(true);
    }

    /**
     * 全部加载数据
     */
    private void loadAllData() {

        // Both requests go out one after the other; each reply arrives separately through
        // onEventMainThread, tagged with its typeId.
        loadFinishData();
        loadOverdueData();
    }

    /**
     * 取出缓存的数据
     */
    private void loadCachedData() {

        // The source emits either onNext with whatever was cached or onComplete when nothing was,
        // and a read failure ends in onError. Each path calls loadAllData once, so the network is
        // queried whether or not a cache exists.
        DisposableObserver<SparseArray<List<MessageTodo>>> observer = new DisposableObserver<SparseArray<List<MessageTodo>>>() {

            @Override
            public void onNext(@NonNull SparseArray<List<MessageTodo>> value) {
                // Keys 2 and 3 are the same type ids used in the requests and events.
                List<MessageTodo> doFinished = value.get(2);
                List<MessageTodo> doOverdue = value.get(3);
                // Only the adapter is filled; finishList and finishOffset stay unset, so the first
                // network reply replaces these rows and is written back to the cache.
                if (doFinished != null && doFinished.size() > 0) {
                    finishAdapter.setData(doFinished);
                }

                // An empty cached list leaves the adapter as it is.
                if (doOverdue != null && doOverdue.size() > 0) {
                    overdueAdapter.setData(doOverdue);
                }

                //无论是否有缓存都重新加载
                loadAllData();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                loadAllData();
            }

            @Override
            public void onComplete() {
                loadAllData();
            }
        };
        // File reads run on the io scheduler, and the observer runs on the main thread so it can
        // touch the adapters.
        Observable.create(new ObservableOnSubscribe<SparseArray<List<MessageTodo>>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<SparseArray<List<MessageTodo>>> e) throws Exception {
                SparseArray<List<MessageTodo>> sparseArray = new SparseArray<>();
                // The "do_finish_" and "do_overdue_" prefixes must match the names saveCache
                // writes.
                List<MessageTodo> doFinished = FileUtils2.readCacheList("do_finish_", getCacheDir(), MessageTodo.class);
                List<MessageTodo> doOverdue = FileUtils2.readCacheList("do_overdue_", getCacheDir(), MessageTodo.class);
                if (doFinished != null) {
                    sparseArray.put(2, doFinished);
                }
                if (doOverdue != null) {
                    sparseArray.put(3, doOverdue);
                }
                // onNext is sent only if at least one list was read; otherwise onComplete alone is
                // sent, never both.
                if (sparseArray.size() > 0) {
                    e.onNext(sparseArray);
                } else {
                    e.onComplete();
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);

    }

    /**
     * 请求已办数据
     */
    public void loadFinishData() {

        // Only the type 2 request shows the overlay; loadOverdueData never does.
        if (finishAdapter == null || finishAdapter.getCount() == 0) {
            showLoadImgLayout();
        }

        // Offline, no request is made: the overlay is hidden and the empty view shows if the
        // adapter holds nothing, so cached rows stay visible.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Debugger.d("ToDoFinishListActivity", "current have no network");
            hideLoadImgLayout();
            updateEmptyState(2);
        } else {
            // Requests 30 rows of type 2 starting at finishOffset; the 30 must match the page-size
            // test in updateLoadMore.
            ToDoListCache.getInstance().loadToDoMessage(30,
                    finishOffset, 2);
        }
    }

    /**
     * 请求未办数据
     */
    public void loadOverdueData() {


        // Offline, only the type 3 empty view is updated and no request is sent.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Debugger.d("ToDoFinishListActivity", "current have no network");
            updateEmptyState(3);
        } else {
            // Requests 30 rows of type 3 starting at overdueOffset.
            ToDoListCache.getInstance().loadToDoMessage(30,
                    overdueOffset, 3);
        }
    }


    /**
     * 更新界面显示
     */
    private void updateEmptyState(int typeId) {
        // Any typeId other than 2 goes to the type 3 view; callers pass only 2 or 3.
        if (typeId == 2) {
            updateFinishEmptyView();
        } else {
            updateOverdueEmptyView();
        }
    }

    private void updateFinishEmptyView() {
        // When the adapter is empty, the refresh layout is hidden along with its list, so
        // pull-to-refresh is not available on this page until a later reply or load fills the
        // adapter.
        if (finishAdapter.getCount() <= 0) {
            Debugger.d("ToDoFinishListActivity", "finish list data is empty");
            finishEmptyLayout.setVisibility(View.VISIBLE);
            finishEmptyTitle.setText(R.string.empty_no_data);
            finishRefreshLayout.setVisibility(View.GONE);
        } else {
            finishEmptyLayout.setVisibility(View.GONE);
            finishRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateOverdueEmptyView() {
        // Same rule as updateFinishEmptyView, applied to the type 3 page.
        if (overdueAdapter.getCount() <= 0) {
            Debugger.d("ToDoFinishListActivity", "overdue data is empty");
            overdueEmptyLayout.setVisibility(View.VISIBLE);
            overdueEmptyTitle.setText(R.string.empty_no_data);
            overdueRefreshLayout.setVisibility(View.GONE);
        } else {
            overdueEmptyLayout.setVisibility(View.GONE);
            overdueRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新load more状态
     */
    private void updateLoadMore(List<MessageTodo> resultMessageList, int typeId) {
        if (typeId == 2) {
            // Fewer than 30 items, the page size, counts as the last page. With 25 items the
            // footer shows the no-more text; with 30 it shows the loading text and spinner.
            if (resultMessageList.isEmpty() || resultMessageList.size() < 30
                    || finishAdapter.isLastPage) {
                finishRefreshLayout.setLoadMore(true);
                finishProgressBar.setVisibility(View.GONE);
                finishLoadingText.setText(getString(R.string.common_no_more_data));
                finishLoadingText.setOnClickListener(null);
            } else {
                finishRefreshLayout.setLoadMore(false);
                finishProgressBar.setVisibility(View.VISIBLE);
                finishLoadingText.setText(getString(R.string.common_load_data));
                finishLoadingText.setOnClickListener(null);
            }
        } else {
            // Same rule for type 3: under 30 rows, an empty page or overdueAdapter.isLastPage
            // gives the no-more text. For example, a page of 12 rows hides the spinner.
            if (resultMessageList.isEmpty() || resultMessageList.size() < 30
                    || overdueAdapter.isLastPage) {
                overdueRefreshLayout.setLoadMore(true);
                overdueProgressBar.setVisibility(View.GONE);
                overdueLoadingText.setText(getString(R.string.common_no_more_data));
                overdueLoadingText.setOnClickListener(null);
            } else {
                overdueRefreshLayout.setLoadMore(false);
                overdueProgressBar.setVisibility(View.VISIBLE);
                overdueLoadingText.setText(getString(R.string.common_load_data));
                overdueLoadingText.setOnClickListener(null);
            }
        }
    }


    /**
     * 切换tab
     *
     * @param index cursor的index
     */
    private void switchTab(int index) {
        // Only indexes 0 and 1 change anything; both tab clicks and page swipes call this method.
        switch (index) {
            case 0:
                finishCursor.setVisibility(View.VISIBLE);
                overdueCursor.setVisibility(View.GONE);
                finishTab.setChecked(true);
                overdueTab.setChecked(false);

                finishTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                overdueTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                break;
            case 1:
                finishCursor.setVisibility(View.GONE);
                overdueCursor.setVisibility(View.VISIBLE);
                overdueTab.setChecked(true);
                finishTab.setChecked(false);

                overdueTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                finishTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                break;
            default:
                break;
        }
    }


    /**
     * EventBus delivers events to a method named onEventMainThread on the main thread, so the
     * views are updated directly here.
     */
    public void onEventMainThread(MessageListEvent eventMsg) {
        // Both spinners stop on any event, even one for the other page or one that is ignored
        // below.
        finishRefreshLayout.setRefreshing(false);
        overdueRefreshLayout.setRefreshing(false);

        if (eventMsg == null) {
            Debugger.d("ToDoFinishListActivity", "req get event null ");
            return;
        }
        int typeId = eventMsg.getTypeId();
        //如果不是已办或者已达,直接返回
        if (typeId != 2 && typeId != 3) {
            Debugger.d("ToDoFinishListActivity", "ronEventMainThread error typeId: " + typeId);
            return;
        }

        // Online, the load image layout is hidden once an event for this screen arrives, whether
        // it reports success or failure.
        hideLoadImgLayout();

        // On failure, a toast is shown, the empty view is updated, and the footer is set to no
        // more data by passing an empty list.
        if (eventMsg.getEventType() == MessageListEvent.MessageEventType.MESSAGE_ERROR_POINT) {
            String failMessage = getString(R.string.no_network_toast);
            Debugger.d("ToDoFinishListActivity", "get to do message data fail message " + failMessage);
            Toast.makeText(this, failMessage, Toast.LENGTH_SHORT).show();
            //所有数据获取失败的情况下,显示空界面,需要更新load more状态
            updateEmptyState(typeId);
            updateLoadMore(new ArrayList<MessageTodo>(), typeId);
            return;
        }
        // A null or empty page changes neither the lists, offsets nor footer; only the empty view
        // is rechecked.
        List<MessageTodo> resultMessageList = eventMsg.getMessageList();
        //如果数据为空,就返回
        if (resultMessageList == null || resultMessageList.size() <= 0) {
            updateEmptyState(typeId);
            return;
        }

        Debugger.d("ToDoFinishListActivity", "get to do message data success");
        //更新adpater 和list数据
        if (typeId == 2) {
            // The cache is written only when the local list is still null or empty. In practice
            // that is the first reply after start, since a refresh keeps the old list until the
            // reply replaces it.
            if (finishList == null || finishList.size() == 0) {
                saveCache(resultMessageList, typeId);
            }
            // A reply for offset 0 replaces the list; a later page is appended, and the next
            // request starts after the rows shown.
            if (finishOffset == 0 || finishList == null) {
                finishList = new ArrayList<MessageTodo>(resultMessageList);
            } else {
                finishList.addAll(resultMessageList);
            }
            // Example: a first reply of 30 rows sets the offset to 30; a next page of 12 is
            // appended and sets it to 42.
            finishOffset = finishList.size();
            // The adapter gets a fresh copy, so later appends to finishList do not reach it until
            // the next setData.
            finishAdapter.setData(new ArrayList<MessageTodo>(finishList));
        } else {
            // Same merge rule as type 2, applied to overdueList and overdueOffset.
            if (overdueList == null || overdueList.size() == 0) {
                saveCache(resultMessageList, typeId);
            }
            if (overdueOffset == 0 || overdueList == null) {
                overdueList = new ArrayList<MessageTodo>(resultMessageList);
            } else {
                overdueList.addAll(resultMessageList);
            }
            overdueOffset = overdueList.size();
            overdueAdapter.setData(new ArrayList<MessageTodo>(overdueList));
        }

        // The footer is judged by this page alone, not by the merged list size.
        updateLoadMore(resultMessageList, typeId);

        //更新空白状态显示
        updateEmptyState(typeId);
    }

    /**
     * 保存网络数据到本地
     */
    private void saveCache(final Object data, final int type) {
        // Clears the adapter before the write starts; in onEventMainThread, setData follows right
        // after, so the rows come back in the same main-thread pass.
        if (type == 2) {
            finishAdapter.clearData();
        } else {
            overdueAdapter.clearData();
        }

        // Every callback is empty, so write errors and completion are ignored.
        Observer<Object> observer = new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object value) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                // Type 2 goes to "do_finish_" and any other type to "do_overdue_", the names
                // loadCachedData reads back.
                String fileName = type == 2 ? "do_finish_" : "do_overdue_";
                FileUtils2.writeCache(data, ToDoFinishListActivity.this.getCacheDir(), fileName);
                e.onComplete();
                Debugger.d("ToDoFinishListActivity", "write cache file success");
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    private void openItem(MessageTodo data) {
        Debugger.d("ToDoFinishListActivity", "onItemClick");
        // A null row or an empty mobileHref leaves the screen without doing anything.
        if (data == null) {
            Debugger.d("ToDoFinishListActivity", "onItemClick data is null");
            return;
        }

        String mobileHref = data.mobileHref;
        if (TextUtils.isEmpty(mobileHref)) {
            return;
        }

        // If DeepLinkOpener extracts a non-empty param, the link is reported through ChatNavigator
        // and opened by the opener, and the href checks below are skipped.
        DeepLinkOpener deepLinkOpener = new DeepLinkOpener(mobileHref);
        String deepLinkParam = deepLinkOpener.getParam();
        if (!TextUtils.isEmpty(deepLinkParam)) {
            ChatNavigator.onLinkClicked(this, deepLinkParam);
            deepLinkOpener.open(ToDoFinishListActivity.this);
            return;
        }
        if (mobileHref.contains("letalk://my/mychildren")
                || mobileHref.contains("letalk://my/myparent")) {
            Uri uri = Uri.parse(mobileHref);
            Uri.Builder builder;
            if (mobileHref.contains("letalk://my/mychildren")) {
                builder = uri.buildUpon().appendQueryParameter("roleId", "102");
            } else {
                builder = uri.buildUpon().appendQueryParameter("roleId", "100");
            }
            Uri studentOrParentLink = builder.build();
            GroupNavigator.openRelationPage(ToDoFinishListActivity.this, studentOrParentLink.toString());
        } else {
            // Every other href is reported and then opened as a plain link.
            ChatNavigator.onLinkClicked(ToDoFinishListActivity.this, mobileHref);
            GroupNavigator.openLink(ToDoFinishListActivity.this, mobileHref);
        }
    }

    /**
     * 标签的点击监听器
     */
    public class TabClickListener implements View.OnClickListener {

        /**
         * Holds 0 or 1 and is used both as the tab index for switchTab and as the pager page.
         */
        private int index = 0;

        public TabClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            Debugger.d("ToDoFinishListActivity", "viewpager click index " + index);
            switchTab(index);
            // Changing the page also fires onPageSelected, which calls switchTab again with the
            // same index.
            messagePager.setCurrentItem(index);
        }
    }

    /**
     * ViewPager的适配器
     */
    public class MyPagerAdapter extends PagerAdapter {

        /**
         * A fixed list of prebuilt page views; pages are never recreated, only attached and
         * detached.
         */
        private List<View> views;

        public MyPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views == null ? 0 : views.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page is keyed by its own view instance, since instantiateItem returns the view
            // itself.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The same view instance is re-added each time the page comes back into range, so its
            // list and adapter state persist.
            View view = views.get(position);
            container.addView(view);
            return view;

        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);

        }
    }

    /**
     * ViewPager的页面切换监听器
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int arg) {
            Debugger.d("ToDoFinishListActivity", "onPageSelected arg:" + arg);
            // Keeps the tab look in step when the user swipes instead of tapping a tab.
            switchTab(arg);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes the screen; super still runs for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so that later MessageListEvents no longer reach a destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
