/*
 * Shows a list of announcements or message notices for one session, filling it first from a file
 * cache and then from the server, and keeps it in step with pushed additions and deletions.
 * onCreate reads the session key, type and display extras, builds the views and adapter, then
 * calls loadLocalData, whose observer ends in requestAnnounceData on every callback. Server
 * replies and pushes arrive through the two onEventMainThread methods. These feed the adapter,
 * write the first page to the cache, move the lastId cursor and switch between the list and the
 * empty layout. Session types 101 and 102 use announcement requests, AfficheSummary cache files
 * and a detail screen; every other type uses message requests, MessageNotify caches and links. In
 * onDestroy the unread count is cleared and the EventBus registration is removed.
 */
package com.fenvilin.letalk.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.link.DeepLinkOpener;
import com.fenvilin.letalk.http.entity.AfficheSummary;
import com.fenvilin.letalk.http.entity.MessageNotify;
import com.fenvilin.letalk.imservice.entity.SessionInfo;
import com.fenvilin.letalk.imservice.event.AnnounceEvent;
import com.fenvilin.letalk.imservice.event.MessageListEvent;
import com.fenvilin.letalk.imservice.manager.ChatPermissionChecker;
import com.fenvilin.letalk.imservice.manager.SessionCacheManager;
import com.fenvilin.letalk.imservice.manager.SessionCacheManager2;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.adapter.AnnounceAdapter;
import com.fenvilin.letalk.ui.entity.AnnounceEntity;
import com.fenvilin.letalk.utils.ChatNavigator;
import com.fenvilin.letalk.utils.FileUtils2;
import com.fenvilin.letalk.utils.ImageLoaderUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.RoleUtils;
import com.fenvilin.libs.pulltorefresh.PullToRefreshBase;
import com.fenvilin.libs.pulltorefresh.PullToRefreshListView;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.letalk.ui.helper.GroupNavigator;

import de.greenrobot.event.EventBus;

import e.a.Observable;
import e.a.Observer;
import e.a.ObservableEmitter;
import e.a.ObservableOnSubscribe;
import e.a.a.b.AndroidSchedulers;
import e.a.b.Disposable;
import e.a.j.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示公告列表界面
 */
public class AnnounceListActivity extends BaseActivity implements AnnounceAdapter.OnItemClickListener,AnnounceAdapter.OnDataChangeListener, PullToRefreshBase.OnRefreshListener2 {

    private AnnounceAdapter adapter;
    private PullToRefreshListView contentList;
    private RelativeLayout emptyLayout;
    private FrameLayout loadingLayout;
    private ImageView pushButton;
    /**
     * Paging cursor: the id of the last AfficheSummary in the latest announcement page, passed to
     * requestAnnounceData by the refresh callback a(); it starts null, so the first request asks
     * without a cursor.
     */
    private String lastId;
    /**
     * Latest announcement page received; it is only checked for emptiness, to decide whether a new
     * page should be written to the cache.
     */
    private List<AfficheSummary> affiches;
    /**
     * Latest message page received; like affiches, it only decides whether a page is cached.
     */
    private List<MessageNotify> messages;
    /**
     * List row count recorded just before a paging request; scrollToBottom uses it to work out
     * where the view should land after new rows arrive.
     */
    private int lastCount;
    private String sessionKey;
    /**
     * 101 and 102 select the announcement paths; any other value, including the default 0 when the
     * extra is absent, selects the message paths.
     */
    private int sessionType;
    private final String TAG = "AnnounceListActivity";
    private String announceName,headImageUrl,settingImageUrl;
    /**
     * Size of the last message page, sent back as the second argument of requestMessageList.
     */
    private int messageCount = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_announce_new_layout;
    }

    /**
     * 显示 loading 提示的小图标
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏 loading 提示的小图标
     */
    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    private void loadHeadImage(ImageView headImage) {
        ImageLoaderUtils.load(this, headImage);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debugger.d(TAG, "onCreate");
        // Registration happens before any request is started, so the reply events triggered by
        // loadLocalData have a subscriber; the isRegistered check stops a second register call.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Intent intent = getIntent();
        // Each extra is read only when present; a missing one leaves the field null (or 0 for
        // sessionType), and initTitle and the type checks fall back accordingly.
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
            headImageUrl = intent.getStringExtra("KEY_ANNOUCE_HEAD_IMG");
        }
        if (intent != null && intent.hasExtra("KEY_ANNOUCE_SETTING_IMG")) {
            settingImageUrl = intent.getStringExtra("KEY_ANNOUCE_SETTING_IMG");
        }
        // sessionKey may still be null here if the launching intent carried no key.
        SessionCacheManager.getInstance().setCurrentSession(sessionKey);
        initToolbar();
        initTitle();
        // initViews must run before loadLocalData, because it creates the adapter that
        // loadLocalData calls without a null check.
        initViews();
        loadLocalData();
    }

    //初始化视图
    private void initViews() {
        loadingLayout = (FrameLayout) findViewById(R.id.load_img_layout);
        ImageView headImage = (ImageView) findViewById(R.id.load_img);
        loadHeadImage(headImage);
        hideLoading();
        contentList = (PullToRefreshListView) findViewById(R.id.content_list);
        pushButton = (ImageView) findViewById(R.id.img_push_announce);
        pushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//发布公告
                // The release screen is started with no extras, so it does not learn the session
                // key or type from here.
                Intent intent = new Intent(AnnounceListActivity.this, ReleaseAnnouncementActivity.class);
                startActivity(intent);
            }
        });

        // The publish button is shown only for type 102 and only when
        // RoleUtils.canReleaseAnnouncement() allows it; every other case hides it.
        if (sessionType == 102) {
            if (RoleUtils.canReleaseAnnouncement()) {
                pushButton.setVisibility(View.VISIBLE);
            } else {
                pushButton.setVisibility(View.GONE);
            }
        } else {
            pushButton.setVisibility(View.GONE);
        }
        initListView();
        initEmptyView();
    }

    private void initListView() {
        ((ListView) contentList.getRefreshableView()).addHeaderView(LayoutInflater.from(this).inflate(R.layout.tt_messagelist_header, ((ViewGroup) contentList.getRefreshableView()), false));
        Drawable drawable = getResources().getDrawable(R.drawable.ic_loading);
        // 29 dip is turned into pixels for the screen density, e.g. 58 px at density 2.0, which
        // gives the loading drawable the bounds Rect(0, 58, 0, 58).
        int loadingHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, getResources().getDisplayMetrics());
        drawable.setBounds(new Rect(0, loadingHeight, 0, loadingHeight));
        contentList.getLoadingLayoutProxy().setLoadingDrawable(drawable);
        ((ListView) contentList.getRefreshableView()).setCacheColorHint(Color.TRANSPARENT);
        ((ListView) contentList.getRefreshableView()).setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The adapter is built once and given this activity as both click and data-change
        // listener; an existing adapter is reattached as it is.
        if (adapter == null) {
            adapter = new AnnounceAdapter(this, sessionType);
            adapter.setOnDataChangeListener((AnnounceAdapter.OnDataChangeListener) this);
            adapter.setOnItemClickListener((AnnounceAdapter.OnItemClickListener) this);
        }
        contentList.setAdapter(adapter);
        contentList.setOnRefreshListener(this);
    }

    private void initTitle() {
        // Falls back to the common "others" string when no name extra was given or it was empty.
        if (!TextUtils.isEmpty(announceName)) {
            setTitleText(announceName,false);
        } else {
            setTitleText(getString(R.string.common_others),false);
        }
    }

    private void initEmptyView() {
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
        ImageView emptyImg = (ImageView) findViewById(R.id.iv_list_empty);
        TextView emptyTitle = (TextView) findViewById(R.id.tv_list_empty_title);
        emptyImg.setImageResource(R.drawable.ic_empty_content);
        emptyTitle.setText(getString(R.string.empty_no_announcement));
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * 刷新空数据的布局
     */
    private void refreshEmptyState() {
        // With no adapter the else branch runs, so the list stays visible rather than the empty
        // layout.
        if (adapter != null && adapter.getCount() <= 0) {
            Debugger.d(TAG, "announce data is empty");
            emptyLayout.setVisibility(View.VISIBLE);
            this.contentList.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            this.contentList.setVisibility(View.VISIBLE);
        }
    }

    //读取本地数据
    private void loadLocalData() {
        // The spinner only appears when nothing is shown yet, so reloading over existing rows does
        // not cover them.
        if (adapter.getCount() <= 0) {
            showLoading();
        }
        // The adapter gets the session type and head image URL before any cached or fetched data
        // is passed to it.
        adapter.setSessionInfo(sessionType, headImageUrl);
        Debugger.d(TAG, "get localData start");
        Observer<Object> observer = new Observer<Object>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o_message) {
                // A null item skips the adapter update, so the spinner stays until a server reply
                // hides it.
                if (o_message != null) {
                    hideLoading();
                    adapter.loadData(o_message);
                }
                // Each of onNext, onComplete and onError starts the first server request with a
                // null cursor, so a missing or unreadable cache still leads to a network load.
                requestAnnounceData(null);
            }

            @Override
            public void onComplete() {
                requestAnnounceData(null);
            }

            @Override
            public void onError(Throwable e) {
                requestAnnounceData(null);
            }
        };
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> observableEmitter) throws Exception {
                // The cache holds AfficheSummary data for types 101 and 102 and MessageNotify data
                // for all others; this must match the class used by deleteAnnounces.
                Class<?> clazz = ((sessionType != 101) && (sessionType != 102)) ? MessageNotify.class : AfficheSummary.class;
                Object obj = FileUtils2.readCache(getCacheFileName(), getCacheDir(), clazz);
                // Only a non-null cache reaches onNext; otherwise observableEmitter.m_() is called
                // instead.
                if (obj == null) {
                    observableEmitter.m_();
                } else {
                    observableEmitter.onNext(obj);
                }
            }
        }).b(Schedulers.b()).a(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * 请求公告数据
     */
    private void requestAnnounceData(final String lastId) {
        // Offline, no request is made; the empty state is recomputed from whatever the adapter
        // already holds and a toast is shown.
        if (!isNetworkAvailable()) {
            refreshEmptyState();
            Toast.makeText(this, getString(R.string.no_network_toast), Toast.LENGTH_SHORT).show();
        } else {
            Debugger.d(TAG, "start request announce list data mSessionType " + sessionType);
            // Type 101 calls requestAnnounceList and 102 calls requestSchoolAnnounceList, both
            // with 21 and the cursor; other types ignore the cursor and use requestMessageList.
            if (sessionType == 101) {
                ChatPermissionChecker.getInstance().requestAnnounceList(21, lastId);
            } else if (sessionType == 102) {
                ChatPermissionChecker.getInstance().requestSchoolAnnounceList(21, lastId);
            }else {
                requestMessageList();
            }
        }
    }


    /**
     * 请求消息列表
     */
    private void requestMessageList(){
        Debugger.d(TAG, "startGetMessageListData mSessionType " + sessionType);
        // The page size 30 and the last page's size are passed; messageCount is 0 until the first
        // message reply arrives.
        ChatPermissionChecker.getInstance().requestMessageList(30, messageCount,sessionType);
    }


    /**
     * 获取缓存的文件名称
     */
    private String getCacheFileName() {
        // The file name depends only on the session type, so all sessions of one type share a
        // cache file.
        return FileUtils2.getCacheFileName(sessionType);
    }

    /**
     * 清除未读数
     */
    private void clearUnreadCount() {
        Debugger.d(TAG, "clearUnReadCount start");
        SessionInfo sessionInfo = SessionCacheManager2.getInstance().getSession(sessionKey);
        // Nothing is sent when the session is not in SessionCacheManager2 or has no unread items.
        if (sessionInfo == null || sessionInfo.getUnreadCount() <= 0) {
            return;
        }else{
            Debugger.d(TAG, "mSessionType:" + sessionType + ";unread count:" + sessionInfo.getUnreadCount());
            switch (sessionType) {
                case 102:
                case 101:
                    // Announcement types clear their count through clearAnnounceUnread, all other
                    // types through clearMessageUnread; the local count is then reset whatever the
                    // call does.
                    ChatPermissionChecker.getInstance().clearAnnounceUnread(sessionType);
                    break;
                default:
                    ChatPermissionChecker.getInstance().clearMessageUnread(sessionType);
                    break;
            }
            SessionCacheManager2.getInstance().resetUnreadCount(sessionKey);
        }

    }

    // 用于判断网络是否可用
    private Boolean isNetworkAvailable() {
        // A finishing activity counts as offline, so no request is started while it is closing.
        if (isFinishing()) {
            return false;
        }
        return NetworkUtils.isNetworkAvailable(this);
    }



    private void cacheAnnounceData(final Object entities) {
        if (adapter != null) {
            // The adapter is refreshed right away, before the cache write starts.
            adapter.refreshData();
        }
        Observer<Object> observer = new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }
        };
        // The write runs in an Observable whose observer does nothing, so errors thrown by
        // writeCache reach the empty onError and go unreported.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> observableEmitter) throws Exception {
                FileUtils2.writeCache(entities, getCacheDir(), getCacheFileName());
                observableEmitter.m_();
                Debugger.d(TAG, "write cache file success");
            }
        }).b(Schedulers.b()).a(AndroidSchedulers.mainThread()).subscribe(observer);
    }


    /**
     * 删除公告数据
     *
     * @param idList 删除的公告 ID 集合
     */
    private void deleteAnnounces(final List<String> idList) {
        // A null or empty id list returns at once, without touching the cache or the adapter.
        if (idList == null || idList.size() == 0) return;
        Debugger.d(TAG, "deleteAnnounceData start");
        Observer<Object> observer = new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                List<AnnounceEntity> list = (List<AnnounceEntity>) o;
                updateAnnounceList(list);
            }

            public void updateAnnounceList(List<AnnounceEntity> list) {
                // An empty or null result clears the adapter instead of replacing its data; either
                // way the empty layout is then recomputed.
                if (list != null && list.size() > 0) {
                    adapter.replaceData(list);
                    Debugger.d(TAG, "deleteAnnounceData success and update data");
                } else {
                    adapter.clearData();
                }
                refreshEmptyState();
            }

            @Override
            public void onError(Throwable e) {
                Debugger.e(TAG, "deleteAnnounceData error " + e.getMessage());
            }

            @Override
            public void onComplete() {
                Debugger.d(TAG, "deleteAnnounceData onComplete");
            }
        };
        Observable.create(new ObservableOnSubscribe<List<AnnounceEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AnnounceEntity>> e)
                    throws Exception {
                Object obj;
                // Reads the same cache class that loadLocalData reads for this session type.
                if (sessionType != 101 && sessionType != 102) {
                    obj = FileUtils2.readCache(getCacheFileName(), getCacheDir(), MessageNotify.class);//消息缓存文件
                }else{
                    obj = FileUtils2.readCache(getCacheFileName(), getCacheDir(), AfficheSummary.class);//本地公告缓存文件
                }

                String id;
                List<Object> deleteLocalList = new ArrayList<Object>();
                // Every cached item is checked against every id; items that are neither
                // AfficheSummary nor MessageNotify get a null id and never match. If an id appears
                // twice, the item is collected twice, which removeAll handles.
                if (obj != null && obj instanceof List) {//本地删除
                    List<?> mMsgEntityList = (List<?>) obj;
                    for (Object item : mMsgEntityList) {
                        if (item instanceof AfficheSummary) {
                            id = ((AfficheSummary) item).id;
                        } else if(item instanceof MessageNotify){
                            id = ((MessageNotify) item).id;
                        } else{
                            id = null;
                        }
                        for (int i = 0; i < idList.size(); i++) {
                            if (idList.get(i).equals(id)) {
                                deleteLocalList.add(item);
                            }
                        }
                    }
                }
                // Matches are removed from the list read from the file, and that list is written
                // back below.
                if (obj != null && obj instanceof List && deleteLocalList.size() > 0) {
                    Debugger.d(TAG, "deleteAnnounceData update local data size:" + deleteLocalList.size());
                    ((List<?>) obj).removeAll(deleteLocalList);
                }
                List<AnnounceEntity> mListEntityList = new ArrayList<AnnounceEntity>();
                List<AnnounceEntity> entityList = null;
                // The same id matching is applied to the list returned by adapter.getEntities(),
                // and that list is what gets emitted to onNext.
                if (adapter != null) {
                    entityList = adapter.getEntities();
                    for (AnnounceEntity item : entityList) {
                        for (int i = 0; i < idList.size(); i++) {
                            if (idList.get(i).equals(item.id)) {
                                mListEntityList.add(item);
                            }
                        }
                    }
                    if (mListEntityList.size() > 0) {
                        Debugger.d(TAG, "deleteAnnounceData update memory");
                        entityList.removeAll(mListEntityList);
                    }
                }
                // The cache file is rewritten with obj even when nothing matched.
                FileUtils2.writeCache(obj, getCacheDir(), getCacheFileName());
                e.onNext(entityList);
            }
        }).b(Schedulers.b()).a(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /*****************
     * EventBus 推送
     *****************/

    public void onEventMainThread(AnnounceEvent event) {
        if (event == null) return;
        switch (event.getType()) {
            case ERROR_POINT://获取数据失败
            case SCHOOL_ANNOUNCE_LIST://校务公告列表
            case LE_KE_ANNOUNCE_LIST: {//联课公告
                hideLoading();
                // On ERROR_POINT a server-supplied message is shown when present, otherwise the
                // generic network error string.
                if (event.getType() == AnnounceEvent.AnnounceEventType.ERROR_POINT) {
                    String error = event.getErrorMsg();//可能是后台定义好的错误信息
                    ToastUtils.makeText(this, TextUtils.isEmpty(error) ? getString(R.string.network_error) : error, Toast.LENGTH_SHORT).show();
                    refreshEmptyState();
                } else {
                    List<AfficheSummary> list = event.getAfficheList();
                    // An empty page is cached only when no earlier page exists, so the stored
                    // empty list lets a later cache read show the empty state; an empty page that
                    // follows real data changes nothing.
                    if (list == null || list.size() == 0) {
                        if (affiches == null || affiches.size() == 0) {
                            cacheAnnounceData(event.getAfficheList());//保留空值
                            adapter.refreshData();//更新UI
                        }
                    } else {
                        // Only the first non-empty page is written to the cache; later pages
                        // loaded by paging are shown but not stored.
                        if (affiches == null || affiches.size() == 0) {//缓存数据
                            cacheAnnounceData(event.getAfficheList());
                        }
                        affiches = list;
                        // The last item's id becomes the cursor, e.g. a page ending in id "x9"
                        // makes the next paging request ask with "x9".
                        AfficheSummary afficheSummary = list.get(list.size() - 1);
                        lastId = afficheSummary.id;
                        adapter.loadData(event.getAfficheList());
                        scrollToBottom();
                    }
                    refreshEmptyState();
                }
            }
            break;
            case PUSH_ADD_ANNOUNCE_DATA: {//推送公告
                Debugger.d(TAG, "push announce success type:" + event.getSessionType());
                // Pushes for another session type are ignored, but the empty layout is still
                // recomputed from the current adapter.
                if (event.getSessionType() == sessionType) {
                    emptyLayout.setVisibility(View.GONE);
                    this.contentList.setVisibility(View.VISIBLE);
                    List<AfficheSummary> list = event.getAfficheList();
                    adapter.addPushData(list);
                }
                refreshEmptyState();
            }
            break;
            case PUSH_DELETE_LEKE_ANNOUNCE_DATA: {//删除联课公告
                Debugger.d(TAG, "push leke announce delete start type:" + event.getSessionType());
                if (event.getSessionType() == sessionType) {
                    deleteAnnounces(event.getDeleteIds());
                }
                refreshEmptyState();
            }
            break;
            case PUSH_DELETE_SCHOOL_ANNOUNCE_DATA: {//删除校务公告
                Debugger.d(TAG, "push school announce delete start type:" + event.getSessionType());
                if (event.getSessionType() == sessionType) {
                    // Only the first deleted id is compared with the cursor; other ids in the same
                    // push are removed without moving lastId.
                    if (event.getDeleteIds() != null && event.getDeleteIds().size() > 0) {
                        String deleteId = event.getDeleteIds().get(0);
                        if (deleteId != null && deleteId.equals(lastId)) {//删除的是上次拉取的最后一项
                            // The cursor moves to the adapter item at count - 2, e.g. index 8 when
                            // the adapter holds 10 items; if that item is not an AfficheSummary,
                            // lastId becomes null and the next request has no cursor.
                            Object entity = adapter.getItem(adapter.getCount() - 2);
                            if (entity != null && entity instanceof AfficheSummary) {//尝试刷新 Id
                                AfficheSummary item = (AfficheSummary) entity;
                                lastId = item.id;
                            } else lastId = null;
                        }
                    }
                    deleteAnnounces(event.getDeleteIds());
                }
            }
            break;
            default: {
                break;
            }
        }
    }
    public void onEventMainThread(MessageListEvent event) {
        if (event == null) return;
        Debugger.d(TAG, "get message data success event " + event.getType());
        switch (event.type) {
            case MESSAGE_ERROR_POINT:
                hideLoading();
                if (event.getType() == MessageListEvent.MessageEventType.MESSAGE_ERROR_POINT) {
                    ToastUtils.makeText(this, getString(R.string.no_network_toast), Toast.LENGTH_SHORT).show();
                    refreshEmptyState();
                    break;
                }
            case REMIND_MESSAGE_LIST:
                hideLoading();
                List<MessageNotify> mList = event.getNotifyList();
                // An empty page returns at once, leaving the spinner hidden but the list and empty
                // layout as they were.
                if (mList == null || mList.size() == 0) return;
                if (messages == null || messages.size() == 0) {//缓存数据
                    cacheAnnounceData(mList);
                }
                // messageCount follows the latest page, e.g. a page of 30 makes the next
                // requestMessageList call pass 30.
                messageCount = mList.size();
                messages = mList;
                adapter.loadData(event.getNotifyList());
                scrollToBottom();
                refreshEmptyState();
                break;
            case PUSH_ADD_MESSAGE_LIST:
                Debugger.d(TAG, "push add message type:" + event.getSessionType());
                // Items pushed for other session types are dropped; unlike the announcement push,
                // the empty layout is not recomputed here.
                if (event.getSessionType() == sessionType) {
                    List<MessageNotify> notifyList = event.getNotifyList();
                    Debugger.d(TAG, "push add message notifyList size:" + notifyList.size());
                    adapter.addPushData(notifyList);
                }
                break;
            case PUSH_DELETE_MESSAGE_LIST:
                Debugger.d(TAG, "push delete message type:" + event.getSessionType());
                if (event.getSessionType() == sessionType) {
                    // The delete ids are copied into a new list before being passed to
                    // deleteAnnounces.
                    List<String> notifyList = new ArrayList<String>(event.deleteIds);
                    Debugger.d(TAG, "push delete message notifyList size:" + notifyList.size());
                    deleteAnnounces(notifyList);
                }
                break;
        }
    }


    private void scrollToBottom() {//滚动到底部
        if (contentList != null) {
            ListView listView = (ListView) contentList.getRefreshableView();
            if (listView == null || adapter == null) return;
            listView.getBottom();
            // Example: with lastCount 25 and 45 rows after loading, the selection is set to 45 -
            // 25 + 2 = 22; a result of 0 or less leaves the scroll position unchanged.
            int setSelectorPosition = listView.getCount() - lastCount + 2;
            if (setSelectorPosition > 0) listView.setSelection(setSelectorPosition);
        }
    }

    @Override
    public void a(PullToRefreshBase refreshView) {
        // Without network the refresh is ended, a toast shown, and no request is posted.
        if (!isNetworkAvailable()) {
            refreshView.j();
            ToastUtils.makeText(this, getString(R.string.no_network_toast), Toast.LENGTH_SHORT).show();
            return;
        }
        // The request waits 200 ms; lastCount is taken just before it so scrollToBottom can
        // measure the rows that arrive, and nothing runs if the adapter is null.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    ListView listView = (ListView) contentList.getRefreshableView();
                    lastCount = listView.getCount();
                    requestAnnounceData(lastId);
                    refreshView.j();
                }
            }
        }, 200);
    }

    @Override
    public void b(PullToRefreshBase refreshView) {

    }


    @Override
    public void onItemClick(int position) {
        Debugger.d(TAG, "click item to announce detail");
        Object object = adapter.getItem(position);
        // Null entries and Integer entries from the adapter are not openable and are ignored.
        if (object == null || object instanceof Integer) {
            return;
        }
        switch (sessionType) {
            case 101:
            case 102:{
                // Announcement types open the detail screen by id, passing the type along so it
                // can choose the matching request.
                AnnounceEntity entity = (AnnounceEntity) object;
                Intent intent = new Intent(this, AnnounceDetailActivity.class);
                intent.putExtra("NOTICE_DETAIL_ID", entity.id);
                intent.putExtra("KEY_ANNOUCE_TYPE", sessionType);
                startActivity(intent);
            } break;
            default:{
                openAnnounceLink((AnnounceEntity)object);
            }break;
        }
    }


    /**
     * 跳转到公告链接
     */
    private void openAnnounceLink(AnnounceEntity item){
        String url = item.url;
        // An item with an empty URL does nothing on click.
        if(!TextUtils.isEmpty(url)){
            DeepLinkOpener linkOpener = new DeepLinkOpener(url);
            String sessionKey = linkOpener.getSessionKey();
            // When DeepLinkOpener finds a session key in the URL, ChatNavigator is called with
            // that key, the link is opened through linkOpener, and the method returns.
            if(!TextUtils.isEmpty(sessionKey)){
                ChatNavigator.navigate(this,sessionKey);
                linkOpener.open(this);
                return;
            }
            // Any URL other than the two role pages is passed to ChatNavigator.navigate and then
            // opened as a web page.
            if (!url.contains("letalk://my/mychildren") && !url.contains("letalk://my/myparent")) {
                ChatNavigator.navigate(this,url);
                GroupNavigator.openWebPage(this,url);
            } else {
                Uri uri = Uri.parse(url);
                if (url.contains("letalk://my/mychildren")) {
                    url = uri.buildUpon().appendQueryParameter("roleId","102").build().toString();
                } else{
                    url= uri.buildUpon().appendQueryParameter("roleId","100").build().toString();
                }
                GroupNavigator.openRolePage(this,url);
            }
        }
    }


    /******************
     * Activity 相关
     ******************/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared first so that only the release item, with its icon replaced, is
        // shown.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_release, menu);
        MenuItem item = menu.findItem(R.id.menu_release);
        item.setIcon(R.drawable.ic_go_to_news_setting);
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, including ones that match neither branch.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_release) {
            GroupNavigator.openAnnounceSetting(this, sessionKey, sessionType,announceName,settingImageUrl);
        }
        return true;
    }

    @Override
    public void onClick() {
        // Opens the same settings screen as the menu item, with the same session values.
        GroupNavigator.openAnnounceSetting(this, sessionKey, sessionType,announceName,settingImageUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unread counts are cleared only when the screen is destroyed, not as soon as items are
        // shown.
        clearUnreadCount();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }



}
