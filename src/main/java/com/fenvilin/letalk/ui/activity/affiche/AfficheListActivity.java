/*
 * Shows one session's feed in a pull-to-refresh list, with announceType choosing between an
 * AfficheSummary-based path (types 101 and 102) and a MessageNotify-based path (every other type).
 * On create it reads intent extras and sizes the first page from the session's unread count. It
 * then shows any cached list from disk, requests the newest page through IMMessageManager and
 * clears the unread count. Results and server pushes arrive as EventBus events on the main thread:
 * first pages overwrite the file cache, later pages and pushed items are inserted into or appended
 * to the adapter, and pushed deletions are removed from both the cache file and the adapter.
 * Paging state is kept in offset for notification feeds and in lastItemId for types 101 and 102,
 * and the empty view is re-synced after each change.
 */
package com.fenvilin.letalk.ui.activity.affiche;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.SessionEntity2;
import com.fenvilin.letalk.http.entity.affiche.AfficheMessageEntity;
import com.fenvilin.letalk.http.entity.affiche.AfficheSummary;
import com.fenvilin.letalk.http.entity.message.MessageNotify;
import com.fenvilin.letalk.imservice.event.AfficheEvent;
import com.fenvilin.letalk.imservice.event.MessageState;
import com.fenvilin.letalk.imservice.event.ReceiveMessageEvent;
import com.fenvilin.letalk.imservice.manager.IMMessageManager;
import com.fenvilin.letalk.imservice.manager.NotificationHelper;
import com.fenvilin.letalk.imservice.manager.UnreadMsgManager;
import com.fenvilin.letalk.imservice.entity.GroupMemberInfo;
import com.fenvilin.letalk.media.UrlJumpProtocol;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.adapter.AfficheListAdapter;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.widget.pull.PullDownRefreshRecycle;
import com.fenvilin.letalk.ui.widget.pull.RefreshListener;
import com.fenvilin.letalk.utils.FileUtils2;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.RoleUtils;
import com.fenvilin.letalk.utils.StatisticsUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.utils.WebCookieHelper;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 乐友公告列表
 */
public class AfficheListActivity extends BaseActivity implements AfficheListAdapter.ImageClickListener, AfficheListAdapter.ItemClickListener, RefreshListener {

    private static final String TAG = "AfficheListActivity";

    private PullDownRefreshRecycle contentList;
    private LeTalkEmptyView emptyView;
    private TextView newMsgTip;
    /**
     * Start position of the next notification page. After each loaded page it becomes the
     * adapter's row count, and zero marks the first request, which asks for loadCount rows instead
     * of the usual 30.
     */
    private int offset = 0;
    /**
     * Feed selector taken from the intent, 0 when the extra is absent. 101 and 102 take the
     * AfficheSummary path in every method, and any other value takes the MessageNotify path.
     */
    private int announceType;
    private String sessionKey;
    /**
     * Id of the last element of the most recent 101/102 page, sent as the cursor on refresh; null
     * requests the newest page.
     */
    private String lastItemId;
    /**
     * Set when the first non-empty page arrives so the list jumps once to its last row, then
     * cleared.
     */
    private boolean firstLoad = false;
    private AfficheListAdapter adapter;
    /**
     * Last page received for types 101/102. It is only tested for emptiness, which tells whether
     * the first page is still pending and so whether a page is written to the cache.
     */
    private List<AfficheSummary> summaryList;
    /**
     * Same role as summaryList for notification feeds: empty or null means the first page has not
     * arrived yet.
     */
    private List<MessageNotify> notifyList;
    /**
     * Unread count captured by initPageCount before clearUnreadCount resets it; it later drives
     * the new-message tip and the adapter's divider.
     */
    private int unreadCount;
    private int loadCount;
    private String announceName;
    private String headImg;
    /**
     * Set by the scroll callback while the user stays within half a screen of the bottom; a pushed
     * notification then scrolls the list to its new last row.
     */
    private boolean autoScrollToBottom = false;
    private String settingImg;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_affiche_list;
    }

    @Override
    public void onRefresh() {
        // Pull-down handler that asks for the next page with lastItemId as the cursor;
        // notification feeds ignore the cursor and page by offset. When rows exist, the empty view
        // is re-synced first so the list stays visible.
        if (adapter != null) {
            if (adapter.getRowCount() > 0) {
                updateEmptyView();
            }
            requestData(lastItemId);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debugger.d(TAG, "onCreate");
        // The guard avoids a second registration; the onEventMainThread handlers below depend on
        // it, and onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Each extra is read only when present, so a missing extra leaves its field null or 0, and
        // a type of 0 falls into the notification path.
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("chat_session_key")) {
            sessionKey = intent.getStringExtra("chat_session_key");
        }
        if (intent != null && intent.hasExtra("KEY_ANNOUCE_TYPE")) {
            announceType = intent.getIntExtra("KEY_ANNOUCE_TYPE", 0);
        }
        if (intent != null && intent.hasExtra("KEY_ANNOUCE_NAME")) {
            announceName = intent.getStringExtra("KEY_ANNOUCE_NAME");
        }
        if (intent != null && intent.hasExtra("KEY_ANNOUCE_HEAD_IMG")) {
            headImg = intent.getStringExtra("KEY_ANNOUCE_HEAD_IMG");
        }
        if (intent != null && intent.hasExtra("KEY_ANNOUCE_SETTING_IMG")) {
            settingImg = intent.getStringExtra("KEY_ANNOUCE_SETTING_IMG");
        }
        // Order matters here: initPageCount reads the unread count before clearUnreadCount resets
        // it, initView builds the adapter and empty view that loadLocalData uses, and
        // loadLocalData starts the network request only after the cache read ends.
        NotificationHelper.getInstance().cancelNotification(sessionKey);
        setupToolbar();
        initTitle();
        initPageCount();
        initView();
        loadLocalData();
        clearUnreadCount();
    }

    private void initView() {
        emptyView = findViewById(R.id.empty_view);

        ImageView pushAffiche = findViewById(R.id.iv_push_affiche);
        pushAffiche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AfficheListActivity.this, AfficheReleaseActivity.class);
                startActivity(intent);
            }
        });
        // The release button appears only for type 102 when RoleUtils reports the teacher role; it
        // opens AfficheReleaseActivity.
        if (announceType == 102 && RoleUtils.hasTeacherRole()) {
            pushAffiche.setVisibility(View.VISIBLE);
        } else {
            pushAffiche.setVisibility(View.GONE);
        }

        // newMsgTip has to be looked up before initList, which hides it for types 101 and 102.
        newMsgTip = findViewById(R.id.new_msg_tip);
        newMsgTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newMsgTip.setVisibility(View.GONE);
                // -1 means the adapter has no divider row, so the tip only hides without
                // scrolling.
                int position = adapter.findDividerIndex();
                if (position != -1) {
                    contentList.smoothScrollToPosition(position);
                }
            }
        });
        initList();
    }

    private void initList() {
        contentList = findViewById(R.id.content_list);
        // The adapter is built once with its click listeners; only notification feeds show the
        // unread divider, while types 101/102 switch off both the divider and the tip.
        if (adapter == null) {
            adapter = new AfficheListAdapter(this, announceType);
            adapter.setItemClickListener(this);
            adapter.setImageClickListener(this);
            if (announceType == 101
                    || announceType == 102) {
                newMsgTip.setVisibility(View.GONE);
                adapter.setShowDivider(false);
            } else {
                adapter.setShowDivider(true);
            }
        }
        contentList.setAdapter(adapter);
        contentList.setRefreshListener(this);

        /*
        自定义的设置滚动监听器 实现检测recycle的滚动状态的回调
         */
        contentList.setScrollCallback(new PullDownRefreshRecycle.ScrollCallback() {
            // Running sum of dy since the list last reached its bottom; scrolling up makes it
            // negative.
            int scrollY;

            @Override
            public void onScrollState(RecyclerView recyclerView, int newState) {
                boolean isAfficheSession = (announceType == 101
                        || announceType == 102);
                // Runs only when scrolling stops in a notification feed.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !isAfficheSession) {
                    int firstVisibleItem = 0;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    //通过LayoutManager找到当前显示的第一个item的position
                    if (layoutManager instanceof LinearLayoutManager) {
                        firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    }
                    // With a list height of 1000 px, scrolling up 600 px gives |scrollY| 600 >
                    // 500, so autoScrollToBottom turns false; scrolling up 300 px leaves it true.
                    // Nothing changes when the first visible position is 0.
                    if (firstVisibleItem > 0) {
                        int height = contentList.getHeight();
                        //上滑一半就不再自动滚动到最新一条通知
                        if (Math.abs(scrollY) > height / 2) {
                            autoScrollToBottom = false;
                        } else {
                            autoScrollToBottom = true;
                        }
                        //canScrollVertically方法用来判断是否可以垂直方向滚动，1：检查是否可以向下滚动，-1：检查是否可以向上滚动
                        if (!recyclerView.canScrollVertically(1)) {
                            // At the bottom the flag is cleared and the sum reset; a push then
                            // scrolls through the last-visible-position check in the MessageState
                            // handler instead.
                            autoScrollToBottom = false;
                            scrollY = 0;
                        }
                    }
                    Debugger.d(TAG, "mIsNeedAutoScrollToBottom:" + autoScrollToBottom + ";mScrollY:" + scrollY
                            + ";getHeight:" + contentList.getHeight() / 2);
                }
            }

            @Override
            public void onScrollPositions(RecyclerView recyclerView, int first, int last, int totalCount, int dy) {
                // Each scroll step adds its dy, so scrollY tracks the net distance from the bottom
                // until it is reset.
                scrollY += dy;
                //检测到未读消息的红色提示小点之后不再显示
                if (first <= adapter.findDividerIndex()) {
                    newMsgTip.setVisibility(View.GONE);
                }
                //已经滚动到底部
                if (last == totalCount - 1) {
                    scrollY = 0;
                }
            }
        });
    }

    private void initTitle() {
        // Falls back to common_others when no name extra was passed.
        if (!TextUtils.isEmpty(announceName)) {
            setToolbarTitle(announceName, false);
        } else {
            setToolbarTitle(getString(R.string.common_others), false);
        }
    }

    private void initPageCount() {
        // A missing session means nothing is unread; for a session that isUnSignSession flags, one
        // is subtracted from the stored count.
        GroupMemberInfo session = UnreadMsgManager.getInstance().findSession(sessionKey);
        //获取未读数目
        if (session == null) {
            unreadCount = 0;
        } else {
            if (UnreadMsgManager.getInstance().isUnSignSession(sessionKey)) {
                unreadCount = session.getUnreadCount() - 1;
            } else {
                unreadCount = session.getUnreadCount();
            }
        }
        //决定首屏加载的数目
        if (unreadCount > 30 && unreadCount <= 99) {
            loadCount = unreadCount;
        } else {
            loadCount = 30;
        }
    }

    /**
     * 更新空view
     */
    private void updateEmptyView() {
        // Chooses between the empty view and the list from the adapter's row count alone; a null
        // adapter falls to the else branch and shows the list.
        if (adapter != null && adapter.getRowCount() <= 0) {
            Debugger.d(TAG, "announce data is empty");
            emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_announcement);
            contentList.setVisibility(View.GONE);
        } else {
            emptyView.hide();
            contentList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 读取本地缓存文件
     */
    private void loadLocalData() {
        // The loading state is shown only while the adapter has no rows yet.
        if (adapter.getRowCount() <= 0) {
            emptyView.showLoading();
        }
        // Type and headImg go to the adapter before any cached rows are inserted.
        adapter.setTypeAndKeyword(announceType, headImg);
        Debugger.d(TAG, "get localData start");
        // The emitter sends either onNext or onComplete, never both, and an exception thrown while
        // reading reaches onError, so requestData(null) runs once per call whichever way the read
        // ends.
        Observer<Object> observer = new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object o) {
                if (o != null) {
                    adapter.insertItems(o);
                    updateEmptyView();
                }
                //读取成功后开始网络获取通知公告列表
                requestData(null);
            }

            @Override
            public void onError(Throwable e) {
                //读取失败开始网络获取通知公告列表
                requestData(null);
            }

            @Override
            public void onComplete() {
                //没有缓存数据开始网络获取通知公告列表
                requestData(null);
            }
        };
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) {
                Class<?> fileClass;
                if (announceType == 101
                        || announceType == 102) {
                    fileClass = AfficheSummary.class;
                } else {
                    fileClass = MessageNotify.class;
                }
                // Runs on an IO thread, with results delivered on the main thread. The element
                // class must match what the feed writes, so 101/102 read AfficheSummary and the
                // others read MessageNotify.
                List<?> localList = FileUtils2.readFileCacheToList(getCacheName(), getCacheDir(), fileClass);
                if (localList != null) {
                    emitter.onNext(localList);
                } else {
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * 发送网络请求获取数据 包括获取
     * 乐客和学校最新的一条通知信息
     * 消息通知 的最新一页通知信息
     * 更多历史通知信息
     *
     * @param astItemId 列表里最后一个显示的通知数据
     */
    private void requestData(String astItemId) {
        // Offline, only the empty view is re-synced and a toast shown; no request is sent.
        if (!isNetworkAvailable()) {
            updateEmptyView();
            Toast.makeText(this, getString(R.string.no_network_toast), Toast.LENGTH_SHORT).show();
            return;
        }
        // Replies arrive asynchronously: types 101 and 102 as AfficheEvent and the rest as
        // MessageState, both handled by the onEventMainThread methods. Pages for 101/102 hold 30
        // items.
        Debugger.d(TAG, "start request announce list data mSessionType " + announceType);
        //加载乐客的通知信息
        if (announceType == 101) {
            //加载最新一页乐客的通知信息
            IMMessageManager.getInstance().getPlatformAfficheList(30, astItemId);
        } else if (announceType == 102) {
            //加载最新一页学校的通知信息
            IMMessageManager.getInstance().getSchoolAfficheList(30, astItemId);
        } else {
            requestMessageList();
        }
    }

    /**
     * 加载消息通知 包括班级通知、老师通知、管理员通知、家长通知
     */
    private void requestMessageList() {
        // The first request (offset 0) asks for loadCount rows, for example 45 when 45 are unread;
        // later pages ask for 30 starting at offset.
        Debugger.d(TAG, "startGetMessageListData mSessionType " + announceType);
        IMMessageManager
                .getInstance()
                .getMessageNotifyList(offset == 0 ? loadCount : 30, offset, announceType);
    }

    /**
     * 获取乐客、通知缓存名字
     */
    private String getCacheName() {
        // Each announceType maps to its own cache file, which loadLocalData, writeCache and
        // deleteAnnounceData share for that type.
        return FileUtils2.getMessageCacheFileName(announceType);
    }

    private void clearUnreadCount() {
        // Acts only when the session exists with a positive unread count, so calls from onDestroy
        // or on new messages send nothing when the count is already zero. Types 101/102 use
        // readAffiche and the others readNewNotice, and the local count is cleared afterwards.
        Debugger.d(TAG, "clearUnReadCount start");
        GroupMemberInfo session = UnreadMsgManager.getInstance().findSession(sessionKey);
        //判定并发送清空未读数的指令
        if (session != null && session.getUnreadCount() > 0) {
            Debugger.d(TAG, "mSessionType:" + announceType + ";unread count:" + session.getUnreadCount());
            if (announceType == 102
                    || announceType == 101) {
                IMMessageManager.getInstance().readAffiche(announceType);
            } else {
                IMMessageManager.getInstance().readNewNotice(announceType);
            }
            UnreadMsgManager.getInstance().clearSessionUnread(sessionKey);
        }
    }

    private Boolean isNetworkAvailable() {
        // A finishing activity counts as offline, so requestData sends nothing while the screen
        // closes.
        if (isFinishing()) {
            return false;
        }
        return NetworkUtils.isNetworkAvailable(this);
    }

    /**
     * 写入最新通知缓存
     *
     * @param data 要缓存的数据
     */
    private void writeCache(final Object data) {
        // Every adapter row is cleared synchronously. Callers insert the new first page right
        // after this call, so that page replaces rows shown from the old cache instead of adding
        // to them.
        if (adapter != null) {
            adapter.clearAll();
        }
        Observer<Object> observer = new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        // The write runs on an IO thread; the observer ignores every signal, so the screen does
        // not react to the write's outcome.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) {
                FileUtils2.writeFileCache(data, getCacheDir(), getCacheName(), true);
                emitter.onComplete();
                Debugger.d(TAG, "write cache file success");
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    private void deleteAnnounceData(final List<String> ids) {
        // Null or empty ids do nothing.
        if (ids == null || ids.size() == 0) {
            return;
        }
        Debugger.d(TAG, "deleteAnnounceData start");
        // Snapshot of the adapter's entities, taken on the main thread before the background work;
        // onDeleteResult compares against it to tell which rows this call removed.
        final List<AfficheMessageEntity> announces = new ArrayList<>();
        if (adapter != null) {
            announces.addAll(adapter.getAnnounces());
        }
        Observer<Object> observer = new Observer<Object>() {

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object o) {
                onDeleteResult((List<AfficheMessageEntity>) o);
            }

            @Override
            public void onError(Throwable e) {
                Debugger.e(TAG, "deleteAnnounceData error " + e.getMessage());
            }

            @Override
            public void onComplete() {
                Debugger.d(TAG, "deleteAnnounceData onComplete");
            }

            // Runs on the main thread with the snapshot entries that survived the deletion.
            public void onDeleteResult(List<AfficheMessageEntity> list) {
                Debugger.d(TAG, "deleteAnnounceData update last data:" + adapter.getRowCount()
                        + ";delete data:" + (list == null ? -1 : list.size()));
                // removed is the snapshot minus the survivors, that is, the deleted entities.
                // These are taken out of the adapter's current list, so rows appended by pushes
                // during the background step are kept. Example: snapshot [a,b,c] and ids [b] give
                // survivors [a,c] and removed [b]; if d was pushed meanwhile, the adapter's
                // [a,b,c,d] becomes [a,c,d].
                List<AfficheMessageEntity> removed = new ArrayList<>(announces);
                if (list != null) {
                    removed.removeAll(list);
                }
                list = new ArrayList<>(adapter.getAnnounces());
                list.removeAll(removed);
                // When nothing remains, the rows are cleared and the empty view is shown.
                if (list != null && list.size() > 0) {
                    adapter.setAnnounces(list);
                    Debugger.d(TAG, "deleteAnnounceData success and update data");
                } else {
                    adapter.clearItems();
                    updateEmptyView();
                }
            }
        };
        // Background step: trims the cache file and computes which snapshot entries survive.
        Observable.create(new ObservableOnSubscribe<List<AfficheMessageEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AfficheMessageEntity>> emitter) {
                //获取缓存内容列表
                List<?> orgList;
                if (announceType == 101
                        || announceType == 102) {
                    orgList = FileUtils2.readFileCacheToList(getCacheName(), getCacheDir(), AfficheSummary.class);
                } else {
                    orgList = FileUtils2.readFileCacheToList(getCacheName(), getCacheDir(), MessageNotify.class);
                }

                List<Object> deleteCacheList = new ArrayList<>();
                //更新缓存
                if (orgList != null && orgList instanceof List) {
                    for (Object o : orgList) {
                        String itemId = null;
                        if (o instanceof AfficheSummary) {
                            itemId = ((AfficheSummary) o).id;
                        } else if (o instanceof MessageNotify) {
                            itemId = ((MessageNotify) o).notifyId;
                        }
                        for (int i = 0; i < ids.size(); i++) {
                            if (ids.get(i).equals(itemId)) {
                                deleteCacheList.add(o);
                            }
                        }
                    }
                    if (deleteCacheList.size() > 0) {
                        Debugger.d(TAG, "deleteAnnounceData update local data size:" + deleteCacheList.size());
                        ((List) orgList).removeAll(deleteCacheList);
                    }
                }
                //更新内存,获取缓存内容列表
                List<AfficheMessageEntity> deleteListData = new ArrayList<>();
                List<AfficheMessageEntity> newListData = new ArrayList<>();
                if (announces.size() > 0) {
                    newListData.addAll(announces);
                    for (AfficheMessageEntity entity : newListData) {
                        for (int i = 0; i < ids.size(); i++) {
                            // Snapshot entities match on id; the contains check stops an entity
                            // from being collected twice when ids repeats an id.
                            if (ids.get(i).equals(entity.id) && !deleteListData.contains(entity)) {
                                Debugger.d(TAG, "deleteAnnounceData i:" + i);
                                deleteListData.add(entity);
                            }
                        }
                    }
                    if (deleteListData.size() > 0) {
                        Debugger.d(TAG, "deleteAnnounceData update memory");
                        newListData.removeAll(deleteListData);
                    }
                }
                Debugger.d(TAG, "deleteAnnounceData update summaryList:" + newListData.size()
                        + ";deleteCacheListData:" + deleteListData.size());
                FileUtils2.writeFileCache(orgList, getCacheDir(), getCacheName(), true);
                // Only onNext is emitted, so onDeleteResult runs once and onComplete never fires.
                emitter.onNext(newListData);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * 消息事件通知 重载 以接收相关事件通知
     */
    public void onEventMainThread(ReceiveMessageEvent event) {
        // EventBus calls handlers named onEventMainThread on the main thread. When any received
        // session matches sessionKey, the unread count is cleared again so messages arriving while
        // this list is open are marked read.
        if (event == null) {
            return;
        }
        Debugger.d(TAG, "receive AckAfficheAndSysMsgEvent event");
        switch (event.getType()) {
            case ACT_RECEIVE_MSG:
                List<SessionEntity2> sessionList = event.getMessages();
                boolean isNeedHandleUnRead = false;
                if (sessionList != null && sessionList.size() != 0) {
                    for (SessionEntity2 session : sessionList) {
                        if (session.getSessionKey().equals(sessionKey)) {
                            isNeedHandleUnRead = true;
                            break;
                        }
                    }
                    Debugger.d(TAG, "receive sessionLists size:" + sessionList.size()
                            + ";isNeedHandleUnRead:" + isNeedHandleUnRead);
                    if (isNeedHandleUnRead) {
                        clearUnreadCount();
                    }
                }
                break;
        }
    }

    /**
     * 获取到乐客和学校公告信息
     */
    public void onEventMainThread(AfficheEvent event) {
        // Handles page results, errors and server pushes for types 101 and 102; pushes are
        // filtered by comparing getCount with announceType.
        if (event == null) {
            return;
        }
        switch (event.getAction()) {
            case LE_KE_ANNOUNCE_LIST:
            case SCHOOL_ANNOUNCE_LIST:
            case ERROR_POINT:
                // Errors share this case with list results: they toast the event's tag, or
                // network_timeout when the tag is empty, end loading with finishLoading(true,
                // false) and return without touching the cache.
                if (event.getAction() == AfficheEvent.AfficheAction.ERROR_POINT) {
                    String tag = event.getTag();
                    ToastUtils.makeText(this, TextUtils.isEmpty(tag)
                            ? getString(R.string.network_timeout)
                            : tag, Toast.LENGTH_SHORT).show();
                    adapter.finishLoading(true, false);
                    updateEmptyView();
                    return;
                }
                // For an empty result before any page has arrived, an empty list is written to the
                // cache and the rows cleared, so the next launch shows no old items.
                // finishLoading(true, true) ends loading in either case.
                if (event.getAnnounces() == null || event.getAnnounces().size() == 0) {
                    if (summaryList == null || summaryList.size() == 0) {
                        writeCache(event.getAnnounces());
                        adapter.clearAll();

                    }
                    adapter.finishLoading(true, true);
                    updateEmptyView();
                    return;
                }
                // Only the first non-empty page overwrites the cache and clears the rows through
                // writeCache; after it, summaryList is never empty again, so later pages skip the
                // write.
                if (summaryList == null || summaryList.size() == 0) {
                    firstLoad = true;
                    writeCache(event.getAnnounces());
                }
                adapter.finishLoading(false, false);
                summaryList = event.getAnnounces();
                // The next refresh's cursor is the id of this batch's last element, which the cast
                // requires to be an AfficheSummary.
                lastItemId = ((AfficheSummary) event.getAnnounces().get(event.getAnnounces().size() - 1)).id;
                adapter.insertItems(event.getAnnounces());
                updateEmptyView();
                // Only the first page jumps to the last row; later pages keep the user's position.
                if (firstLoad && adapter.getItemCount() > 0) {
                    firstLoad = false;
                    contentList.scrollToPosition(adapter.getItemCount() - 1);
                }
                break;
            case PUSH_ADD_ANNOUNCE_DATA:
                Debugger.d(TAG, "push announce success type:" + event.getCount());
                // getCount carries the type the push belongs to; only matching pushes are
                // appended, after which the list jumps to its new last row. The empty view is
                // re-synced either way.
                if (event.getCount() == announceType) {
                    contentList.setVisibility(View.VISIBLE);
                    List<AfficheSummary> tempList = event.getAnnounces();
                    adapter.appendItems(tempList);
                    contentList.scrollToPosition(adapter.getItemCount() - 1);
                }
                updateEmptyView();
                break;
            case PUSH_DELETE_LEKE_ANNOUNCE_DATA:
                Debugger.d(TAG, "push leke announce delete start type:" + event.getCount());
                // The removal itself runs asynchronously in deleteAnnounceData, so the empty view
                // is re-synced again inside onDeleteResult.
                if (event.getCount() == announceType) {
                    deleteAnnounceData(event.getIds());
                }
                updateEmptyView();
                break;
            case PUSH_DELETE_SCHOOL_ANNOUNCE_DATA:
                Debugger.d(TAG, "push school announce delete start type:" + event.getCount());
                if (event.getCount() == announceType) {
                    if (event.getIds() != null && event.getIds().size() > 0) {
                        String id = event.getIds().get(0);
                        // When the first deleted id is the paging cursor, the cursor moves to the
                        // id of the second-to-last row if that row is an AfficheSummary, and
                        // otherwise becomes null so the next refresh requests the newest page.
                        // Example: with 10 rows, position 8 is read.
                        if (id != null && id.equals(lastItemId)) {
                            int itemCount = adapter.getRowCount(); /*总的item数*/
                            int lastSecondItemPosition = itemCount - 2; /*倒数第二个item的position*/
                            Object lastSecondItem = adapter.getItem(lastSecondItemPosition);
                            if (lastSecondItem instanceof AfficheSummary) {
                                lastItemId = ((AfficheSummary) lastSecondItem).id;
                            } else {
                                lastItemId = null;
                            }
                        }
                    }
                    deleteAnnounceData(event.getIds());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取到消息通知信息
     */
    public void onEventMainThread(MessageState state) {
        // Handles page results, errors and pushes for notification feeds.
        if (state == null) {
            return;
        }
        Debugger.d(TAG, "get message data success event " + state.getAction());
        switch (state.action) {
            case REMIND_MESSAGE_LIST:
            case MESSAGE_ERROR_POINT:
                // The error branch toasts no_network_toast and ends loading with
                // finishLoading(true, false).
                if (state.getAction() == MessageState.MessageAction.MESSAGE_ERROR_POINT) {
                    ToastUtils.makeText(this, getString(R.string.no_network_toast), Toast.LENGTH_SHORT).show();
                    adapter.finishLoading(true, false);
                    updateEmptyView();
                    return;
                }
                List<MessageNotify> notifies = state.getNotifies();
                // An empty page ends loading with finishLoading(true, true); unlike the
                // AfficheEvent path, the cache is left as it is.
                if (notifies == null || notifies.size() == 0) {
                    adapter.finishLoading(true, true);
                    updateEmptyView();
                    return;
                }
                // First page only: the cache is overwritten, and the tip shows when the unread
                // count is from 5 to 99. For example, 12 unread shows the tip with 12, while 3 or
                // 120 hide it.
                if (notifyList == null || notifyList.size() == 0) {
                    firstLoad = true;
                    writeCache(notifies);
                    if (unreadCount >= 5 && unreadCount <= 99) {
                        newMsgTip.setVisibility(View.VISIBLE);
                        newMsgTip.setText(String.format(getString(R.string.common_new_msg_count),
                                String.valueOf(unreadCount)));
                    } else {
                        newMsgTip.setVisibility(View.GONE);
                    }
                }
                // The adapter gets the unread count, which findDividerIndex relies on to place the
                // divider.
                adapter.setNewCount(unreadCount);
                adapter.finishLoading(false, false);
                // offset ends as the adapter's total row count after insertion, so the next page
                // starts after every loaded row.
                offset = notifies.size();
                notifyList = notifies;
                adapter.insertItems(state.getNotifies());
                offset = adapter.getRowCount();
                updateEmptyView();
                if (firstLoad && adapter.getItemCount() > 0) {
                    firstLoad = false;
                    contentList.scrollToPosition(adapter.getItemCount() - 1);
                }
                break;
            case PUSH_ADD_MESSAGE_LIST:
                Debugger.d(TAG, "push add message type:" + state.getCount());
                if (state.getCount() == announceType) {
                    // The last-item check uses the item count before appending, so it still refers
                    // to the old last row.
                    int itemCount = adapter.getItemCount();
                    int visibleItemPosition = contentList.getLastVisiblePosition();
                    //判断当前是否显示最新的一条通知,未显示最新通知则不滚动刷新 实现来新消息将不会滚动到最新一条
                    boolean isNeedAutoScrollToBottom = visibleItemPosition == itemCount - 1;
                    List<MessageNotify> tempList = state.getNotifies();
                    Debugger.d(TAG, "push add message notifyList size:" + tempList.size());
                    adapter.appendItems(tempList);
                    // The list scrolls when the scroll callback left autoScrollToBottom set or
                    // when the old last row was visible; otherwise the position is kept.
                    if (autoScrollToBottom) {
                        contentList.scrollToPosition(adapter.getItemCount() - 1);
                    } else if (isNeedAutoScrollToBottom) {
                        contentList.scrollToPosition(adapter.getItemCount() - 1);
                    }
                }
                break;
            case PUSH_DELETE_MESSAGE_LIST:
                Debugger.d(TAG, "push delete message type:" + state.getCount());
                if (state.getCount() == announceType) {
                    // The ids are copied into a new list for the background deletion.
                    List<String> idLists = new ArrayList<>(state.ids);
                    Debugger.d(TAG, "push delete message notifyList size:" + idLists.size());
                    deleteAnnounceData(idLists);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 点击通知公告 跳转到公告详情
     *
     * @param position 点击的位置
     */
    @Override
    public void onItemClick(int position) {
        // Null and Integer items carry no entity and are ignored. Type 101 reports a click
        // statistic built from the title plus common_click_count, then falls through into the 102
        // case to open AfficheDetailActivity with the id and type; every other type follows the
        // item's hrefUrl.
        Debugger.d(TAG, "click item to announce detail");
        Object object = adapter.getItem(position);
        if (object == null || (object instanceof Integer)) {
            return;
        }
        switch (announceType) {
            case 101:
                AfficheMessageEntity announce = (AfficheMessageEntity) object;
                String countStr = StringUtils.concat(announce.title,
                        getResources().getString(R.string.common_click_count));
                Map<String, String> map = new HashMap<>();
                map.put("Leke_msg_title_click_count_specific", countStr);
                StatisticsUtils.reportEventWithParams(this, "Leke_msg_title_click_count", map);
                // 继续跳转详情
            case 102:
                AfficheMessageEntity entity = (AfficheMessageEntity) object;
                Intent intent = new Intent(AfficheListActivity.this, AfficheDetailActivity.class);
                intent.putExtra("NOTICE_DETAIL_ID", entity.id);
                intent.putExtra("KEY_ANNOUCE_TYPE", announceType);
                AfficheListActivity.this.startActivity(intent);
                break;
            default:
                clickMessageItem((AfficheMessageEntity) object);
                break;
        }
    }

    private void clickMessageItem(AfficheMessageEntity announce) {
        Debugger.d(TAG, "clickMessageItem info:" + announce.toString());
        // Nothing happens when hrefUrl is empty or when UrlJumpProtocol yields an empty URL;
        // otherwise cookies are set for that URL before jumpTo opens it.
        String url = announce.hrefUrl;
        if (!TextUtils.isEmpty(url)) {
            UrlJumpProtocol protocol = new UrlJumpProtocol(url);
            String url2 = protocol.getUrl();
            if (!TextUtils.isEmpty(url2)) {
                WebCookieHelper.setCookies(this, url2);
            } else {
                return;
            }
            protocol.jumpTo(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared before inflating so repeated calls don't stack items; the release
        // item loses its title and shows only an icon that opens the notification settings.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_release, menu);
        MenuItem item = menu.findItem(R.id.menu_release);
        item.setTitle("");
        item.setIcon(R.drawable.ic_top_right_friend_manager);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, and true is returned for every item, handled or not.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_release) {
            ChatUiHelper.openAfficheMessageSetting(this, sessionKey, announceType, announceName, settingImg);
        }
        return true;
    }

    /**
     * 打开通知设置
     */
    @Override
    public void onClick() {
        // Adapter callback that opens the same settings screen as the toolbar item.
        ChatUiHelper.openAfficheMessageSetting(this, sessionKey, announceType, announceName, settingImg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Debugger.d(TAG, "onDestroy");
        // Clears the unread count once more so items counted while the screen was open are marked
        // read, then unregisters so no further events reach this activity.
        clearUnreadCount();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
