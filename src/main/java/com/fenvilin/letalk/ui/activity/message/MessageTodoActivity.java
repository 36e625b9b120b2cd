/*
 * Shows a person's to-do messages in three swipeable tabs (pending, overdue and finished), each a
 * pull-to-refresh list with load-more paging. On create it first fills the lists from per-type
 * cache files read on an I/O thread. It then asks IMMessageManager for each type, and the results
 * come back as MessageState events on the main thread. In each event, the type id picks the
 * adapter, the cache file and the paging counter. Type ids 1, 2 and 3 mean pending, finished and
 * overdue, while tab and page indices 0, 1 and 2 mean pending, overdue and finished. For each
 * type, the kept list, the refreshing flag and the page counter decide whether a response replaces
 * or extends the adapter.
 */
package com.fenvilin.letalk.ui.activity.message;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.message.MessageTodo;
import com.fenvilin.letalk.imservice.event.MessageState;
import com.fenvilin.letalk.imservice.manager.IMMessageManager;
import com.fenvilin.letalk.media.UrlJumpProtocol;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.adapter.ToDoListAdapter;
import com.fenvilin.letalk.ui.widget.SwipeRefreshLoadLayout;
import com.fenvilin.letalk.utils.FileUtils2;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.WebCookieHelper;
import com.fenvilin.libs.spinkit.SpinKitView;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.LeTalkViewPager;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.List;

public class MessageTodoActivity extends BaseActivity {
    /**
     * 下拉刷新布局
     */
    private SwipeRefreshLoadLayout pendingRefreshLayout; // 待办

    private SwipeRefreshLoadLayout overdueRefreshLayout; // 逾期

    private SwipeRefreshLoadLayout finishRefreshLayout; // 已完成

    /**
     * Holds the three list pages in the order pending, overdue, finished, so a page index equals
     * the index given to TabClickListener and switchTab.
     */
    private LeTalkViewPager messagePager;
    private MyPagerAdapter pagerAdapter;

    /**
     * adapter
     */
    private ToDoListAdapter pendingAdapter;
    private ToDoListAdapter overdueAdapter;
    private ToDoListAdapter finishAdapter;

    /**
     * Last non-empty batch received for each type, not the whole shown list. Pull-to-refresh and
     * onRestart set it to null. A null or empty value makes the next response clear the adapter
     * and rewrite the cache file instead of appending.
     */
    private List<MessageTodo> pendingList; // 待办
    private List<MessageTodo> overdueList; // 逾期
    private List<MessageTodo> finishList; // 已完成

    /**
     * 空页面
     */
    private LeTalkEmptyView pendingEmptyView;
    private LeTalkEmptyView finishEmptyView;
    private LeTalkEmptyView overdueEmptyView;


    /**
     * Footer widgets of each list; updateLoadMoreState swaps the spinner and the text between the
     * loading and no-more states.
     */
    private SpinKitView pendingProgressBar;
    private TextView pendingLoadingText;
    private SpinKitView overdueProgressBar;
    private TextView overdueLoadingText;
    private SpinKitView finishProgressBar;
    private TextView finishLoadingText;

    /**
     * 翻页相关参数
     */
    private int pendingPage = 0;
    /**
     * Like pendingPage, each counter is set to its adapter's item count after a batch is added,
     * and it is passed as the second argument of getMessageTodoList. It therefore grows by items,
     * not by pages: after one full batch of 30 it is 30. Pull-to-refresh and onRestart reset it to
     * 0.
     */
    private int finishPage = 0;
    private int overduePage = 0;
    /**
     * 下拉刷新状态参数
     */
    private boolean pendingRefreshing = false;
    /**
     * A true flag makes the next successful response of that type replace the list. It is cleared
     * by that response, by any error event, or when a request is skipped for lack of network.
     */
    private boolean finishRefreshing = false;
    private boolean overdueRefreshing = false;


    /**
     * Tab buttons and their underline cursors; switchTab keeps one of each set checked or visible
     * and the other two off.
     */
    private RadioButton willFinishRadio;
    private RadioButton overdueRadio;
    private RadioButton finishRadio;
    private View willFinishCursor;
    private View finishCursor;
    private View overdueCursor;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_to_do;
    }

    /**
     * Registration comes before any request, so onEventMainThread can receive the answers.
     * initTabs must run before initViewPager because it looks up messagePager. Both must run
     * before loadCacheData, whose observer writes into the adapters the init*Page methods create.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debugger.d("MessageTodoActivity", "onCreate");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setupToolbar();
        setToolbarTitle(getString(R.string.common_to_do_of_person), false);
        initTabs();
        initViewPager();
        loadCacheData(); // 加载缓存
    }

    private void initTabs(){
        willFinishRadio = (RadioButton)this.findViewById(R.id.radio_tab_will_finish);
        finishRadio = (RadioButton)this.findViewById(R.id.radio_tab_finish);
        overdueRadio = (RadioButton)this.findViewById(R.id.radio_tab_overdue);

        willFinishCursor = this.findViewById(R.id.cursor_first);
        finishCursor = this.findViewById(R.id.cursor_second);
        overdueCursor = this.findViewById(R.id.cursor_three);

        messagePager = (LeTalkViewPager)this.findViewById(R.id.message_page);
        // These indices match the pager's pages: 0 pending, 1 overdue, 2 finished, not the type
        // ids used in requests.
        willFinishRadio.setOnClickListener(new TabClickListener(0));
        overdueRadio.setOnClickListener(new TabClickListener(1));
        finishRadio.setOnClickListener(new TabClickListener(2));
    }

    /**
     * All three pages come from the same layout. Each init*Page method looks up views inside its
     * own page, so the pending, overdue and finished fields never point into another page.
     */
    private void initViewPager(){
        List<View> pageViewList = new ArrayList<View>();
        View page1View = LayoutInflater.from(this).inflate(R.layout.common_list_view, null);
        View page2View = LayoutInflater.from(this).inflate(R.layout.common_list_view, null);
        View page3View = LayoutInflater.from(this).inflate(R.layout.common_list_view, null);
        initPendingPage(page1View);
        initOverduePage(page2View);
        initFinishPage(page3View);
        pageViewList.add(page1View);
        pageViewList.add(page2View);
        pageViewList.add(page3View);
        // The adapter is built only once and keeps the page list from this call.
        if (pagerAdapter == null) {
            pagerAdapter = new MyPagerAdapter(pageViewList);
        }
        messagePager.setCurrentItem(0);
        messagePager.setOnPageChangeListener(new MyOnPageChangeListener());
        messagePager.setAdapter(pagerAdapter);
        // A limit of 3 keeps every page attached, so lists that are off screen keep their views
        // and scroll position.
        messagePager.setOffscreenPageLimit(3);
    }

    /**
     * Serves the prebuilt page views. Each view is its own key object, so isViewFromObject
     * compares identity, and destroyItem only detaches the view, which stays in pageViews for the
     * next instantiateItem.
     */
    public class MyPagerAdapter extends PagerAdapter {
        private List<View> pageViews;

        public MyPagerAdapter(List<View> views) {
            pageViews = views;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages instead of an exception.
            return pageViews == null ? 0 : pageViews.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

    }

    /**
     * Keeps the tab strip in step when the user swipes; only the selection callback does work.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            Debugger.d("MessageTodoActivity", "onPageSelected arg:" + position);
            switchTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    }

    /**
     * A tab click updates the strip first, then moves the pager. If the page changes,
     * onPageSelected calls switchTab again with the same index, which leaves the state as it is.
     */
    public class TabClickListener implements View.OnClickListener {
        private int tabIndex;

        public TabClickListener(int tabIndex){
            this.tabIndex = tabIndex;
        }

        @Override
        public void onClick(View v) {
            Debugger.d("MessageTodoActivity","viewpager click index "+tabIndex);
            switchTab(tabIndex);
            messagePager.setCurrentItem(tabIndex);
        }
    }

    /**
     * Wires the pending page. The empty view starts in its loading state and a footer is set up
     * for load-more. Pull-to-refresh resets the state and fetches from offset 0, load-more fetches
     * from the current offset, and item clicks open the item's link.
     */
    private void initPendingPage(View pageView) {
        pendingRefreshLayout = (SwipeRefreshLoadLayout) pageView.findViewById(R.id.srl_view);
        ListView pendingListView = (ListView) pageView.findViewById(R.id.list);
        pendingEmptyView = (LeTalkEmptyView) pageView.findViewById(R.id.empty_view);
        pendingEmptyView.showLoading();
        // 加载更多
        View footerView = LayoutInflater.from(this).inflate(R.layout.view_footer, null);
        // The footer is added before setAdapter, the order older ListView versions require, and it
        // starts hidden.
        pendingListView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
        pendingProgressBar = (SpinKitView) footerView.findViewById(R.id.progress_bar);
        pendingLoadingText = (TextView) footerView.findViewById(R.id.tv_loading);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so the gap above the footer text is 20 pixels, not
        // density-independent units.
        params.setMargins(0, 20, 0, 0);
        pendingLoadingText.setLayoutParams(params);

        // 下拉刷新
        pendingRefreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Nulling the list and raising the flag makes the next pending response clear the
                // adapter and rewrite the cache; the offset also goes back to 0.
                pendingList = null;
                pendingRefreshing = true;
                pendingPage = 0;
                pendingRefreshLayout.setRefreshing(true);
                reqPendingData();
            }
        });

        pendingRefreshLayout.setLoadMoreListener(new SwipeRefreshLoadLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Nothing is reset here, so the request uses pendingPage, the number of items
                // already in the adapter.
                reqPendingData();
            }
        });

        pendingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item at the clicked position goes straight to openTodoDetail,
                // which returns early on null.
                MessageTodo messageTodo = (MessageTodo) pendingAdapter.getItem(position);
                openTodoDetail(messageTodo);
            }
        });

        if (pendingAdapter == null) {
            // The number 1 here is the same value used as the pending type id in requests and
            // events.
            pendingAdapter = new ToDoListAdapter(this, 1);
        }
        pendingListView.setAdapter(pendingAdapter);
        pendingRefreshLayout.setLoadMore(true);
        pendingRefreshLayout.setEnabled(true);
    }

    /**
     * Same wiring as the pending page, for type 2, except that the empty view is not put into its
     * loading state here.
     */
    private void initFinishPage(View pageView) {
        finishRefreshLayout = (SwipeRefreshLoadLayout) pageView.findViewById(R.id.srl_view);
        ListView finishListView = (ListView) pageView.findViewById(R.id.list);
        finishEmptyView = (LeTalkEmptyView) pageView.findViewById(R.id.empty_view);
        // 加载更多
        View footerView = LayoutInflater.from(this).inflate(R.layout.view_footer, null);
        finishListView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
        finishProgressBar = (SpinKitView) footerView.findViewById(R.id.progress_bar);
        finishLoadingText = (TextView) footerView.findViewById(R.id.tv_loading);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 20, 0, 0);
        finishLoadingText.setLayoutParams(params);

        // 下拉刷新
        finishRefreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                finishList = null;
                finishRefreshing = true;
                finishPage = 0;
                finishRefreshLayout.setRefreshing(true);
                reqFinishData();
            }
        });

        finishRefreshLayout.setLoadMoreListener(new SwipeRefreshLoadLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                reqFinishData();
            }
        });

        finishListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageTodo messageTodo = (MessageTodo) finishAdapter.getItem(position);
                openTodoDetail(messageTodo);
            }
        });

        if (finishAdapter == null) {
            // The number 2 here matches the finished type id used by reqFinishData.
            finishAdapter = new ToDoListAdapter(this, 2);
        }
        finishListView.setAdapter(finishAdapter);
        finishRefreshLayout.setLoadMore(true);
        finishRefreshLayout.setEnabled(true);
    }

    /**
     * Same wiring as the pending page, for type 3; like the pending page, it starts with the empty
     * view loading.
     */
    private void initOverduePage(View pageView) {
        overdueRefreshLayout = (SwipeRefreshLoadLayout) pageView.findViewById(R.id.srl_view);
        ListView overdueListView = (ListView) pageView.findViewById(R.id.list);
        overdueEmptyView = (LeTalkEmptyView) pageView.findViewById(R.id.empty_view);
        overdueEmptyView.showLoading();
        // 加载更多
        View footerView = LayoutInflater.from(this).inflate(R.layout.view_footer, null);
        overdueListView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
        overdueProgressBar = (SpinKitView) footerView.findViewById(R.id.progress_bar);
        overdueLoadingText = (TextView) footerView.findViewById(R.id.tv_loading);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 20, 0, 0);
        overdueLoadingText.setLayoutParams(params);

        // 下拉刷新
        overdueRefreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                overdueList = null;
                overdueRefreshing = true;
                overduePage = 0;
                overdueRefreshLayout.setRefreshing(true);
                reqOverdueData();
            }
        });

        overdueRefreshLayout.setLoadMoreListener(new SwipeRefreshLoadLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                reqOverdueData();
            }
        });

        overdueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageTodo messageTodo = (MessageTodo) overdueAdapter.getItem(position);
                openTodoDetail(messageTodo);
            }
        });

        if (overdueAdapter == null) {
            // The number 3 here matches the overdue type id used by reqOverdueData.
            overdueAdapter = new ToDoListAdapter(this, 3);
        }
        overdueListView.setAdapter(overdueAdapter);
        overdueRefreshLayout.setLoadMore(true);
        overdueRefreshLayout.setEnabled(true);
    }


    /**
     * Starts requests for all three types. Each source only calls its req method when subscribed
     * and emits nothing. merge subscribes to them in list order on the main thread, so the
     * requests go out pending, finished, overdue, and the answers arrive later as events.
     */
    private void reqListData() {
        Debugger.d("MessageTodoActivity", "reqListData ALL start");
        List<Observable<Void>> list = new ArrayList<>();
        Observable<Void> pendingObser = Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Void> emitter) {
                Debugger.d("MessageTodoActivity", "reqListData pending listData start");
                reqPendingData();
            }
        });
        Observable<Void> finishObser = Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Void> emitter) {
                Debugger.d("MessageTodoActivity", "reqListData finish listData start");
                reqFinishData();
            }
        });
        Observable<Void> overdueObser = Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Void> emitter) {
                Debugger.d("MessageTodoActivity", "reqListData overdue listData start");
                reqOverdueData();
            }
        });
        list.add(pendingObser);
        list.add(finishObser);
        list.add(overdueObser);
        Observable.merge(list)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Coming back to the screen reloads every type from the start. The lists are dropped, the
     * flags are raised and the offsets are zeroed, so each first response replaces its adapter and
     * rewrites its cache.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Debugger.d("MessageTodoActivity", "onRestart");
        pendingList = null;
        pendingRefreshing = true;
        pendingPage = 0;
        finishList = null;
        finishRefreshing = true;
        finishPage = 0;
        overdueList = null;
        overdueRefreshing = true;
        overduePage = 0;
        reqListData();
    }

    /**
     * 加载缓存数据
     */
    private void loadCacheData() {
        // Runs on the main thread and ends up calling reqListData on every path: after onNext, on
        // error, or on completion when no cache file gave a list. The source never completes after
        // emitting, so the requests start once.
        DisposableObserver<SparseArray<List<MessageTodo>>> listObserver = new DisposableObserver<SparseArray<List<MessageTodo>>>() {
            @Override
            public void onNext(@NonNull SparseArray<List<MessageTodo>> value) {
                updateTodoLists(value);
            }

            public void updateTodoLists(@NonNull SparseArray<List<MessageTodo>> lists) {
                // Keys 1, 2 and 3 follow the type ids the source below uses. A missing key returns
                // null, and that list is skipped.
                List<MessageTodo> pendingList = lists.get(1);
                List<MessageTodo> finishList = lists.get(2);
                List<MessageTodo> overdueList = lists.get(3);
                // Cached items go into the adapters without setting the kept lists, so each type's
                // first network response still clears them and shows fresh data.
                if (pendingList != null && pendingList.size() > 0) {
                    pendingAdapter.addTodos(pendingList);
                }
                if (finishList != null && finishList.size() > 0) {
                    finishAdapter.addTodos(finishList);
                }
                if (overdueList != null && overdueList.size() > 0) {
                    overdueAdapter.addTodos(overdueList);
                }
                reqListData();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                reqListData();
            }

            @Override
            public void onComplete() {
                reqListData();
            }
        };
        // Reads up to three cache files on an I/O thread. Only files that give a non-null list are
        // put in the array, under their type id.
        Observable.create(new ObservableOnSubscribe<SparseArray<List<MessageTodo>>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<SparseArray<List<MessageTodo>>> emitter) {
                SparseArray<List<MessageTodo>> list = new SparseArray<List<MessageTodo>>();
                List<MessageTodo> todoPendingList = FileUtils2.readFileCacheToList("do_pending_", getCacheDir(), MessageTodo.class);
                List<MessageTodo> todoFinishList = FileUtils2.readFileCacheToList("do_finish_", getCacheDir(), MessageTodo.class);
                List<MessageTodo> todoOverdueList = FileUtils2.readFileCacheToList("do_overdue_", getCacheDir(), MessageTodo.class);
                if (todoPendingList != null) {
                    list.put(1, todoPendingList);
                }
                if (todoFinishList != null) {
                    list.put(2, todoFinishList);
                }
                if (todoOverdueList != null) {
                    list.put(3, todoOverdueList);
                }
                // With no cached list at all it completes instead of emitting, which still reaches
                // reqListData through onComplete.
                if (list.size() > 0) {
                    emitter.onNext(list);
                } else {
                    emitter.onComplete();
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(listObserver);
    }

    /**
     * 请求即将到期待办事宜list
     */
    public void reqPendingData() {
        // When offline, it stops any pull spinner, shows either the list or the empty view
        // depending on what the adapter holds, and shows a toast. Of the three req methods, only
        // this one shows the toast.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Debugger.d("MessageTodoActivity", "reqToDoPendINGListData current have no network");
            if (pendingRefreshing) {
                pendingRefreshing = false;
                pendingRefreshLayout.setRefreshing(false);
            }
            updateEmptyState(1);
            ToastUtils.makeText(this, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
        } else {
            // The loading view appears only when nothing is shown yet, so cached or earlier items
            // stay visible during a refresh.
            if (pendingAdapter == null || pendingAdapter.getCount() == 0) {
                pendingEmptyView.showLoading();
            }
            // Passes a size of 30, the current pendingPage and type id 1. The answer comes back
            // through onEventMainThread, not as a return value.
            IMMessageManager.getInstance().getMessageTodoList(30, pendingPage,1);
        }
    }

    /**
     * 请求已完成待办事宜list
     */
    public void reqFinishData() {
        // Same offline handling as reqPendingData but without a toast, and no loading view is
        // shown before the request.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Debugger.d("MessageTodoActivity", " reqToDoFinishListData current have no network");
            if (finishRefreshing) {
                finishRefreshing = false;
                finishRefreshLayout.setRefreshing(false);
            }
            updateEmptyState(2);
        } else {
            // Passes 30, the current finishPage and type id 2; the answer arrives as a
            // MessageState event.
            IMMessageManager.getInstance().getMessageTodoList(30, finishPage,2);
        }
    }

    /**
     * 请求逾期待办事宜list
     */
    public void reqOverdueData() {
        // Same offline handling as reqFinishData, for the overdue page.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Debugger.d("MessageTodoActivity", "reqToDoOverdueListData current have no network");
            if (overdueRefreshing) {
                overdueRefreshing = false;
                overdueRefreshLayout.setRefreshing(false);
            }
            updateEmptyState(3);
        } else {
            // Passes 30, the current overduePage and type id 3; the answer arrives as a
            // MessageState event.
            IMMessageManager.getInstance().getMessageTodoList(30, overduePage,3);
        }
    }

    /**
     * Maps a type id to its page: 2 is finished, 3 is overdue, and any other value, 1 included, is
     * pending.
     */
    private void updateEmptyState(int typeId) {
        if (typeId == 2) {
            updateFinishEmptyState();
        }else if(typeId == 3)
        {
            updateOverdueEmptyState();
        }
        else {
            updatePendingEmptyState();
        }
    }

    private void updatePendingEmptyState() {
        // An empty adapter hides the whole refresh layout and shows the empty view. While the
        // layout is hidden it cannot be pulled to refresh.
        if (pendingAdapter.getCount() <= 0) {
            Debugger.d("MessageTodoActivity", "finish list data is empty");
            pendingRefreshLayout.setVisibility(View.GONE);
            pendingEmptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_data);
        } else {
            pendingEmptyView.hide();
            pendingRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateFinishEmptyState() {
        if (finishAdapter.getCount() <= 0) {
            Debugger.d("MessageTodoActivity", "finish list data is empty");
            finishRefreshLayout.setVisibility(View.GONE);
            finishEmptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_data);
        } else {
            finishEmptyView.hide();
            finishRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateOverdueEmptyState() {
        if (overdueAdapter.getCount() <= 0) {
            Debugger.d("MessageTodoActivity", "overdue data is empty");
            overdueRefreshLayout.setVisibility(View.GONE);
            overdueEmptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_data);
        } else {
            overdueEmptyView.hide();
            overdueRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载更多view
     */
    private void updateLoadMoreState(List<MessageTodo> content,int typeId) {
        // typeId picks the page as in updateEmptyState. The rule looks only at the latest batch,
        // not the total: a batch of 12 takes the first branch, and a batch of 30 with
        // duplicateFound false takes the second. Both branches clear the footer text's click
        // listener.
        if (typeId ==2 ) {
            // An empty page, a page under 30 items or the adapter's duplicateFound flag ends
            // paging, and the footer swaps its spinner for the no-more text. Requests ask for 30
            // items, so a full page keeps the spinner.
            if (content.isEmpty() || content.size() < 30 || finishAdapter.duplicateFound) {
                finishRefreshLayout.setLoadMore(Boolean.TRUE);
                finishProgressBar.setVisibility(View.GONE);
                finishLoadingText.setText(getString(R.string.common_no_more_data));
                finishLoadingText.setOnClickListener(null);
            } else {
                finishRefreshLayout.setLoadMore(Boolean.FALSE);
                finishProgressBar.setVisibility(View.VISIBLE);
                finishLoadingText.setText(getString(R.string.common_load_data));
                finishLoadingText.setOnClickListener(null);
            }
        }else if(typeId == 3)
        {
            // Overdue footer, with the same rule as the finished one above.
            if (content.isEmpty() || content.size() < 30 || overdueAdapter.duplicateFound) {
                overdueRefreshLayout.setLoadMore(Boolean.TRUE);
                overdueProgressBar.setVisibility(View.GONE);
                overdueLoadingText.setText(getString(R.string.common_no_more_data));
                overdueLoadingText.setOnClickListener(null);
            } else {
                overdueRefreshLayout.setLoadMore(Boolean.FALSE);
                overdueProgressBar.setVisibility(View.VISIBLE);
                overdueLoadingText.setText(getString(R.string.common_load_data));
                overdueLoadingText.setOnClickListener(null);
            }
        }else {
            // Pending footer, reached for type 1 and for any unknown type.
            if (content.isEmpty() || content.size() < 30 || pendingAdapter.duplicateFound) {
                pendingRefreshLayout.setLoadMore(Boolean.TRUE);
                pendingProgressBar.setVisibility(View.GONE);
                pendingLoadingText.setText(getString(R.string.common_no_more_data));
                pendingLoadingText.setOnClickListener(null);
            } else {
                pendingRefreshLayout.setLoadMore(Boolean.FALSE);
                pendingProgressBar.setVisibility(View.VISIBLE);
                pendingLoadingText.setText(getString(R.string.common_load_data));
                pendingLoadingText.setOnClickListener(null);
            }
        }
    }

    /**
     * The index follows the pager: 0 pending, 1 overdue, 2 finished. The chosen tab ends bold,
     * checked and underlined, the other two plain; any other index changes nothing.
     */
    private void switchTab(int index){
        switch (index){
            case 0:
                willFinishCursor.setVisibility(View.VISIBLE);
                finishCursor.setVisibility(View.GONE);
                overdueCursor.setVisibility(View.GONE);

                willFinishRadio.setChecked(true);
                overdueRadio.setChecked(false);
                finishRadio.setChecked(false);

                willFinishRadio.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                finishRadio.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                overdueRadio.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                break;
            case 1:
                finishCursor.setVisibility(View.GONE);
                willFinishCursor.setVisibility(View.GONE);
                overdueCursor.setVisibility(View.VISIBLE);

                overdueRadio.setChecked(true);
                finishRadio.setChecked(false);
                willFinishRadio.setChecked(false);

                overdueRadio.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                finishRadio.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                willFinishRadio.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                break;
            case 2:
                finishCursor.setVisibility(View.VISIBLE);
                overdueCursor.setVisibility(View.GONE);
                willFinishCursor.setVisibility(View.GONE);

                finishRadio.setChecked(true);
                overdueRadio.setChecked(false);
                willFinishRadio.setChecked(false);

                finishRadio.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                overdueRadio.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                willFinishRadio.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                break;
        }

    }







    /**
     * EventBus finds this handler by its method name and delivers it on the main thread, and only
     * while onCreate's registration holds. Every event, whatever its type, first stops all three
     * pull spinners.
     */
    public void onEventMainThread(MessageState messageState) {
        pendingRefreshLayout.setRefreshing(false);
        finishRefreshLayout.setRefreshing(false);
        overdueRefreshLayout.setRefreshing(false);
        if (messageState == null) {
            Debugger.d("MessageTodoActivity", "req get event null ");
        } else {
            // The type id of the batch travels in the event's count field, and it decides which
            // adapter, flag, list and counter this event updates.
            int typeId = messageState.getCount();
            // On error, every refresh flag is cleared. After a refresh the list stays null, so the
            // next good answer of that type still replaces the adapter.
            if (messageState.getAction() == MessageState.MessageAction.MESSAGE_ERROR_POINT) {
                pendingRefreshing = false;
                finishRefreshing = false;
                overdueRefreshing = false;
                String msg = getString(R.string.no_network_toast);
                Debugger.d("MessageTodoActivity", "get to do message data fail message " + msg);
                Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
                updateEmptyState(typeId);
                updateLoadMoreState(new ArrayList<MessageTodo>(),typeId); // 防止网络请求失败，没有更多出不来
                return;
            }
            List<MessageTodo> todos = messageState.getTodos();
            Debugger.d("MessageTodoActivity", "get to do message data success and typeId:" + typeId);
            if (typeId == 2) {
                // The adapter is replaced rather than extended when refreshing or when no batch
                // has been kept yet. writeListCache already clears the adapter and also stores
                // this batch, even an empty or null one, as the type's cache file.
                if (finishRefreshing || finishList == null || finishList.size() == 0) {
                    writeListCache(todos,typeId);
                    finishAdapter.clearTodos();
                }
                finishRefreshing = false;
                // An empty batch stops here: the kept list and the offset keep their old values,
                // the footer is left as it was, and only the empty state is updated.
                if (todos == null || todos.size() <= 0) {
                    updateEmptyState(typeId);
                    return;
                }
                finishList = todos;
                finishAdapter.addTodos(todos);
                // The offset becomes the adapter's total. For example, if the adapter held 30
                // items and this batch brings it to 42, the next load-more passes 42.
                finishPage = finishAdapter.getCount();
            } else if(typeId == 3) {
                if (overdueRefreshing || overdueList == null || overdueList.size() == 0) {
                    writeListCache(todos,typeId);
                    overdueAdapter.clearTodos();
                }
                overdueRefreshing = false;
                if (todos == null || todos.size() <= 0) {
                    updateEmptyState(typeId);
                    return;
                }
                overdueList = todos;
                overdueAdapter.addTodos(todos);
                overduePage = overdueAdapter.getCount();
            }else {
                if (pendingRefreshing || pendingList == null || pendingList.size() == 0) {
                    writeListCache(todos,typeId);
                    pendingAdapter.clearTodos();
                }
                pendingRefreshing = false;
                if (todos == null || todos.size() <= 0) {
                    updateEmptyState(typeId);
                    return;
                }
                pendingList = todos;
                // This batch-size value is overwritten two lines below by the adapter count, which
                // is what later requests use.
                pendingPage = pendingList.size();
                pendingAdapter.addTodos(todos);
                pendingPage = pendingAdapter.getCount();
            }
            // Only non-empty batches reach this point, and they update both the footer and the
            // empty view of their type.
            updateLoadMoreState(todos,typeId);
            updateEmptyState(typeId);
        }
    }

    /**
     * 写文件到缓存
     */
    private void writeListCache(final Object data, final int typeId) {
        // Clears the type's adapter, then writes data to that type's cache file on an I/O thread.
        // Type 2 uses the finished key, 3 the overdue key and anything else the pending key, the
        // same keys loadCacheData reads.
        if(typeId == 2){
            finishAdapter.clearTodos();
        }else if(typeId == 3){
            overdueAdapter.clearTodos();
        }else {
            pendingAdapter.clearTodos();
        }
        // Every callback is empty, so errors from the write reach onError and are dropped without
        // any change to the UI.
        Observer<Object> observer = new Observer<Object>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull Object value) {

            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) {
                String key = "do_pending_";
                if(typeId == 2){
                    key = "do_finish_";
                }else if(typeId == 3){
                    key = "do_overdue_";
                }
                FileUtils2.writeFileCache(data, getCacheDir(), key, true);
                emitter.onComplete();
                Debugger.d("MessageTodoActivity", "write cache file success");
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    /**
     * 点击项
     */
    private void openTodoDetail(MessageTodo messageTodo) {
        // An empty link shows a toast. A link whose parsed URL is empty does nothing. Otherwise,
        // cookies are set for the parsed URL before the jump starts.
        Debugger.d("MessageTodoActivity", "onItemClick");
        if (messageTodo == null) {
            Debugger.d("MessageTodoActivity", "onItemClick data is null");
            return;
        }
        String mobileHref = messageTodo.mobileHref;
        if (!TextUtils.isEmpty(mobileHref)) {
            UrlJumpProtocol jumpProtocol = new UrlJumpProtocol(mobileHref);
            String url2 = jumpProtocol.getUrl();
            if (!TextUtils.isEmpty(url2)) {
                WebCookieHelper.setCookies(MessageTodoActivity.this, url2);
                jumpProtocol.jumpTo(MessageTodoActivity.this);
            }
        } else {
            ToastUtils.makeText(this,getString(R.string.common_to_do_click_item_error_point),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home arrow closes the screen, and the item is still passed on to the base
        // class.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering matches the registration in onCreate, so no MessageState reaches this
        // activity's views after it is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
