/*
 * Shows the announcements or message notifications of one chat session, with the kind chosen by
 * the integer announceType taken from the launching intent. onCreate reads the extras, registers
 * with EventBus and builds the views. loadLocalData then shows the cached list for that type, and
 * every outcome of the cache read ends in requestData. Replies and pushed additions or deletions
 * arrive through the two onEventMainThread overloads, which fill the adapter, write the first page
 * to the cache file, move the paging cursor and switch between the list and the empty layout.
 * onDestroy clears the session's unread count and unregisters from EventBus.
 */
package com.fenvilin.letalk.ui.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import com.fenvilin.letalk.deeplink.DeepLinkParser;
import com.fenvilin.letalk.http.entity.affiche.AfficheSummary;
import com.fenvilin.letalk.http.entity.message.MessageNotify;
import com.fenvilin.letalk.imservice.entity.RecentSession;
import com.fenvilin.letalk.imservice.event.AnnounceEvent;
import com.fenvilin.letalk.imservice.event.MessageListEvent;
import com.fenvilin.letalk.imservice.manager.ImRequestManager;
import com.fenvilin.letalk.imservice.manager.SessionManager;
import com.fenvilin.letalk.imservice.manager.UnreadManager;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.adapter.AfficheAdapter;
import com.fenvilin.letalk.ui.helper.AnnounceNavigator;
import com.fenvilin.letalk.ui.entity.affiche.AfficheEntity;
import com.fenvilin.letalk.utils.LinkHandler;
import com.fenvilin.letalk.utils.ObjectCacheUtils;
import com.fenvilin.letalk.utils.ImageUtils;
import com.fenvilin.letalk.utils.UserRoleUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.UrlUtils;
import com.fenvilin.libs.view.CustomToast;
import com.fenvilin.libs.pulltorefresh.PullToRefreshBase;
import com.fenvilin.libs.pulltorefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import e.a.a.b.a_2;
import e.a.i_2;
import e.a.k_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通知页面列表的界面
 * 视觉上添加了messagelist的显示样式
 *
 */
public class AfficheListActivity extends BaseActivity implements AfficheAdapter.OnItemClickListener, AfficheAdapter.OnActionClickListener, PullToRefreshBase.f_2 {

    /**
     * Created once in initListView and shared by every handler below; deleteAnnounces copies its
     * data rather than editing it directly.
     */
    private AfficheAdapter adapter;

    /**
     * 会话key
     */
    private String sessionId;

    /**
     * 通知类型
     */
    private int announceType;

    /**
     * Last announce page delivered by an announce event. While this is null or empty, the next
     * result is also written to the cache, so only the first page is cached.
     */
    private List<AfficheSummary> announceList;
    /**
     * Same role as announceList, for the notify lists of message-type sessions.
     */
    private List<MessageNotify> messageList;


    /**
     * announceId of the last entry of the latest announce page. A pull-down passes it to
     * requestData, and a school deletion of that entry moves it back.
     */
    private String lastAnnounceId;

    /**
     * 加载进度
     */
    private FrameLayout loadingLayout;

    /**
     * These three stay null when the intent lacks the matching extra; initTitle falls back to a
     * default string when sessionName is empty.
     */
    private String sessionName;
    private String headImageUrl;
    private String settingImageUrl;


    /**
     * 消息总条数
     */
    private int messageCount = 0;

    //手下滑动时,取加载后的倒数一条
    private int lastItemCount;


    /**
     * 空布局
     */
    private RelativeLayout emptyLayout;

    /**
     * 下拉刷新列表
     */
    private PullToRefreshListView listView;

    /**
     * 发布更新按钮
     */
    private ImageView releaseButton;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_announce_new_layout;
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Despite its name, it is used only on the image inside the loading layout.
     */
    private void setupHeadImage(ImageView headView) {
        ImageUtils.showLoadingImage(this, headView);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debugger.d("AfficheListActivity", "onCreate");

        // The guard avoids a second registration if onCreate runs on an instance that is already
        // registered; onDestroy unregisters with the same check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Each extra is read only if present. A missing type leaves announceType at 0, which every
        // type switch below treats as a message session.
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("chat_session_key")) {
            sessionId = intent.getStringExtra("chat_session_key");
        }
        if (intent != null && intent.hasExtra("KEY_ANNOUCE_TYPE")) {
            announceType = intent.getIntExtra("KEY_ANNOUCE_TYPE", 0);
        }
        if (intent != null && intent.hasExtra("KEY_ANNOUCE_NAME")) {
            sessionName = intent.getStringExtra("KEY_ANNOUCE_NAME");
        }
        if (intent != null && intent.hasExtra("KEY_ANNOUCE_HEAD_IMG")) {
            headImageUrl = intent.getStringExtra("KEY_ANNOUCE_HEAD_IMG");
        }
        if (intent != null && intent.hasExtra("KEY_ANNOUCE_SETTING_IMG")) {
            settingImageUrl = intent.getStringExtra("KEY_ANNOUCE_SETTING_IMG");
        }
        // Called even when sessionId stayed null because the intent lacked the key.
        SessionManager.getInstance().setCurrentSession(sessionId);

        initToolbar();

        initTitle();

        // Must run after the extras are read, because the adapter and the release button depend on
        // announceType. It must also run before loadLocalData, which dereferences adapter and
        // loadingLayout.
        initViews();

        loadLocalData();
    }

    private void initViews() {
        loadingLayout = (FrameLayout) findViewById(R.id.load_img_layout);
        setupHeadImage((ImageView) findViewById(R.id.load_img));
        // Starts hidden; loadLocalData shows it only when the adapter is still empty.
        hideLoading();
        listView = (PullToRefreshListView) findViewById(R.id.content_list);
        releaseButton = (ImageView) findViewById(R.id.img_push_announce);
        // 发布通知
        releaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent freshIntent = new Intent(AfficheListActivity.this, AfficheReleaseActivity.class);
                AfficheListActivity.this.startActivity(freshIntent);
            }
        });

        // Publishing is offered only on type 102, and only when UserRoleUtils allows the current
        // user to release announcements.
        if (announceType == 102 && UserRoleUtils.canReleaseAnnounce()) {
            releaseButton.setVisibility(View.VISIBLE);
        } else {
            releaseButton.setVisibility(View.GONE);
        }
        initListView();
        initEmptyView();
    }

    /**
     * The header becomes a ListView row, so ListView.getCount used in scrollToLatest and the
     * pull-down handler counts it on top of the adapter entries.
     */
    private void initListView() {
        ((ListView) listView.getRefreshableView()).addHeaderView(LayoutInflater.from(this)
                .inflate(R.layout.tt_messagelist_header, (ViewGroup) listView.getRefreshableView(), false));
        Drawable loadDrawable = getResources().getDrawable(R.drawable.ic_loading);

        // 29 dp converted to pixels for the current screen; at density 2.0 this gives 58, so the
        // bounds become (0, 58, 0, 58).
        int padding_15 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, getResources().getDisplayMetrics());
        loadDrawable.setBounds(new Rect(0, padding_15, 0, padding_15));
        listView.getLoadingLayoutProxy().setLoadingDrawable(loadDrawable);
        ((ListView) listView.getRefreshableView()).setCacheColorHint(0);
        ((ListView) listView.getRefreshableView()).setSelector(new ColorDrawable(0));

        // Keeps an existing adapter if initListView runs again, so the listeners are attached only
        // once per instance.
        if (adapter == null) {
            adapter = new AfficheAdapter(this, announceType);
            adapter.setOnActionClickListener((AfficheAdapter.OnActionClickListener) this);
            adapter.setOnItemClickListener((AfficheAdapter.OnItemClickListener) this);
        }
        listView.setAdapter(adapter);
        // Routes refresh callbacks to a and b below; b does nothing.
        listView.setOnRefreshListener(this);
    }

    private void initTitle() {
        //设置头标题
        if (!TextUtils.isEmpty(sessionName)) {
            setTitleText(sessionName, false);
        } else {
            setTitleText(getString(R.string.common_others), false);
        }
    }


    private void initEmptyView() {
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);

        ImageView mEmpty_ImageView = (ImageView) findViewById(R.id.iv_list_empty);
        TextView mEmpty_title = (TextView) findViewById(R.id.tv_list_empty_title);

        mEmpty_ImageView.setImageResource(R.drawable.ic_empty_content);
        mEmpty_title.setText(getString(R.string.empty_no_announcement));

        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * 刷新空数据视图
     */
    private void refreshEmptyState() {
        // A null adapter counts as non-empty and keeps the list visible. For example, after
        // deleteAnnounces clears every entry, the count is 0 and the empty layout replaces the
        // list.
        if (adapter != null && adapter.getCount() <= 0) {
            Debugger.d("AfficheListActivity", "announce data is empty");
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }


    private void loadLocalData() {
        // The loading layout appears only on a first load; on later calls the existing rows stay
        // visible.
        if (adapter.getCount() <= 0) {
            showLoading();
        }
        // The type and head image go to the adapter before any cached data is set.
        adapter.setAnnounceInfo(announceType, headImageUrl);
        Debugger.d("AfficheListActivity", "get localData start");
        // Apart from the empty subscription callback, each callback ends in requestData(null). The
        // first network page is therefore requested whether the cache read yields data, nothing or
        // an error.
        k_2<Object> observer = new k_2<Object>() {

            @Override
            public void a(e.a.b.b_2 d) {

            }

            @Override
            public void b_(Object t) {
                if (t != null) {
                    hideLoading();
                    adapter.setData(t);
                }
                requestData(null);
            }

            @Override
            public void a(Throwable e) {
                requestData(null);
            }

            @Override
            public void c_() {
                requestData(null);
            }
        };

        e.a.g_2.a(new i_2<Object>() {
            @Override
            public void a(e.a.h_2<Object> e) {
                // Types 101 and 102 cache AfficheSummary lists and every other type caches
                // MessageNotify lists. deleteAnnounces uses the same split.
                Class clazz = announceType != 101 && announceType != 102 ? MessageNotify.class : AfficheSummary
                        .class;
                // The file name depends only on announceType, so sessions of the same type share
                // one cache file.
                List<? extends Object> list = ObjectCacheUtils.readList(getCacheFileName(), getCacheDir(), clazz);
                if (list == null) {
                    e.o_();
                } else {
                    e.a(list);
                }
            }
        }).b(e.a.j.a_2.b()).a(a_2.a()).a(observer);
    }

    /**
     * A null lastId asks for the first page, and a pull-down passes lastAnnounceId. Without a
     * network connection it only refreshes the empty state and shows a toast. Nothing is returned;
     * the adapter is filled only by the event handlers.
     */
    private void requestData(String lastId) {
        if (!isNetworkAvailable()) {
            refreshEmptyState();
            Toast.makeText(this, getString(R.string.no_network_toast), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        Debugger.d("AfficheListActivity", "start request announce list data mSessionType " + announceType);
        // Both announce kinds request pages of 21 items. Message sessions ignore lastId and page
        // by messageCount instead.
        if (announceType == 101) {
            ImRequestManager.getInstance().requestLekeAnnounceList(21, lastId);
        } else if (announceType == 102) {
            ImRequestManager.getInstance().requestSchoolAnnounceList(21, lastId);
        } else {
            requestMessageData();
        }
    }


    private void requestMessageData() {
        Debugger.d("AfficheListActivity", "startGetMessageListData mSessionType " + announceType);
        // Asks for 30 entries starting from messageCount, which holds only the size of the last
        // reply. For example, after a 30-item reply the next call passes 30.
        ImRequestManager.getInstance().requestMessageList(30, messageCount, announceType);
    }

    private String getCacheFileName() {
        return ObjectCacheUtils.getCacheFileName(announceType);
    }

    /**
     * Runs from onDestroy. It acts only when the session is known and has unread entries, clearing
     * by announce or message kind and then clearing the session's count in UnreadManager.
     */
    private void clearUnreadCount() {
        Debugger.d("AfficheListActivity", "clearUnReadCount start");
        RecentSession session = UnreadManager.getInstance().getRecentSession(
                sessionId);
        if (session != null && session.getUnreadCount() > 0) {
            Debugger.d("AfficheListActivity", "mSessionType:" + announceType + ";unread count:" + session.getUnreadCount());
            if (announceType == 102 || announceType == 101) {
                ImRequestManager.getInstance().clearAnnounceUnread(announceType);
            } else {
                ImRequestManager.getInstance().clearMessageUnread(announceType);
            }
            UnreadManager.getInstance().clearUnread(sessionId);
        }
    }

    /**
     * Reports false while the activity is finishing, so requests stop once the page is closing;
     * the Boolean is unboxed where it is tested.
     */
    private Boolean isNetworkAvailable() {

        if (isFinishing()) {
            return false;
        } else {
            if (NetworkUtils.isNetworkAvailable(this)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Callers call this before adapter.setData, so the reset happens before the new page is set,
     * not after it.
     */
    private void saveListCache(final Object data) {
        //保存之前先清除下
        if (adapter != null) {
            adapter.reset();
        }

        // Every callback is empty; the write result is not used by this page.
        k_2<Object> observer = new k_2<Object>() {

            @Override
            public void a(e.a.b.b_2 d) {

            }

            @Override
            public void b_(Object t) {

            }

            @Override
            public void a(Throwable e) {

            }

            @Override
            public void c_() {

            }
        };

        e.a.g_2.a(new i_2<Object>() {
            @Override
            public void a(e.a.h_2<Object> e) {
                // Writes whatever the caller passed, including an empty result list, to the
                // per-type cache file.
                ObjectCacheUtils.writeObject(data, getCacheDir(), getCacheFileName());
                e.o_();
                Debugger.d("AfficheListActivity", "write cache file success");
            }
        }).b(e.a.j.a_2.b()).a(a_2.a()).a(observer);
    }

    /**
     * Removes the given ids from both the cache file and the adapter. A null or empty id list
     * returns at once with no change.
     */
    private void deleteAnnounces(final List<String> announceIds) {
        if (announceIds == null || announceIds.size() == 0) {
            return;
        }
        Debugger.d("AfficheListActivity", "deleteAnnounceData start");

        k_2<List<AfficheEntity>> observer = new k_2<List<AfficheEntity>>() {

            @Override
            public void a(e.a.b.b_2 d) {

            }

            @Override
            public void b_(List<AfficheEntity> deleteList) {
                updateAdapter(deleteList);
            }

            @Override
            public void a(Throwable e) {
                Debugger.e("AfficheListActivity", "deleteAnnounceData error " + e.getMessage());
            }

            @Override
            public void c_() {
                Debugger.d("AfficheListActivity", "deleteAnnounceData onComplete");
            }

            // Shows the remaining entries. If none remain, for example when three shown entries
            // are all deleted, it clears the adapter and shows the empty layout.
            public void updateAdapter(List<AfficheEntity> data) {
                Debugger.d("AfficheListActivity", "deleteAnnounceData update last data:" + adapter.getCount() + ";delete data:" + (data == null ? -1 : data.size()));
                if (data != null && data.size() > 0) {
                    adapter.updateData(data);
                    Debugger.d("AfficheListActivity", "deleteAnnounceData success and update data");
                } else {
                    adapter.clear();
                    refreshEmptyState();
                }
            }
        };

        e.a.g_2.a(new i_2<List<AfficheEntity>>() {
            @Override
            public void a(e.a.h_2<List<AfficheEntity>> e) {
                List cacheList = null;
                if (announceType == 101 || announceType == 102) {
                    cacheList = ObjectCacheUtils.readList(getCacheFileName(), getCacheDir(), AfficheSummary.class);
                } else {
                    cacheList = ObjectCacheUtils.readList(getCacheFileName(), getCacheDir(), MessageNotify.class);

                }
                List deleteCacheList = new ArrayList();
                // Cached items are matched on AfficheSummary.announceId or MessageNotify.notifyId.
                // Duplicate ids may add an item twice, which removeAll tolerates.
                if (cacheList != null && cacheList instanceof List) {
                    for (Object notify : cacheList) {
                        AfficheSummary summary = null;
                        MessageNotify notify1 = null;
                        String announceId = null;
                        if (notify instanceof AfficheSummary) {
                            summary = (AfficheSummary) notify;
                            announceId = summary.announceId;
                        } else if (notify instanceof MessageNotify) {
                            notify1 = (MessageNotify) notify;
                            announceId = notify1.notifyId;
                        }

                        for (int i = 0; i < announceIds.size(); i++) {
                            String deleteAnnounceId = announceIds.get(i);
                            if (deleteAnnounceId.equals(announceId)) {
                                deleteCacheList.add(notify);
                            }
                        }
                    }
                }
                // Edits the list read from the file in place so the write below stores the reduced
                // list.
                if (cacheList != null && cacheList instanceof List && deleteCacheList.size() > 0) {
                    Debugger.d("AfficheListActivity", "deleteAnnounceData update local data size:" + deleteCacheList.size());
                    ((List) cacheList).removeAll(deleteCacheList);
                }

                // Matching works on a copy of the adapter data; the contains check keeps each
                // entry once even if its id is listed twice. The adapter changes only through
                // updateAdapter.
                List deleteListData = new ArrayList();
                List<AfficheEntity> summaries = new ArrayList<>();
                if (adapter != null && adapter.getData().size() > 0) {
                    summaries.addAll(adapter.getData());
                    for (AfficheEntity summary2 : summaries) {
                        for (int i = 0; i < announceIds.size(); i++) {
                            String deleteAnnounceId = announceIds.get(i);
                            if (deleteAnnounceId.equals(summary2.id)) {
                                if (!deleteListData.contains(summary2)) {
                                    Debugger.d("AfficheListActivity", "deleteAnnounceData i:" + i);
                                    deleteListData.add(summary2);
                                }
                            }
                        }
                    }

                    if (deleteListData.size() > 0) {
                        Debugger.d("AfficheListActivity", "deleteAnnounceData update memory");
                        summaries.removeAll(deleteListData);
                    }
                }
                Debugger.d("AfficheListActivity", "deleteAnnounceData update summaryList:" + summaries.size() + ";deleteCacheListData:" + deleteCacheList.size());
                // The cache is written back even when no cached item matched.
                ObjectCacheUtils.writeObject(cacheList, getCacheDir(), getCacheFileName());
                // Sends the remaining entries, not the deleted ones, on to updateAdapter.
                e.a(summaries);
            }
        }).b(e.a.j.a_2.b()).a(a_2.a()).a(observer);
    }

    /**
     * Handles announce pages, errors and pushed changes; list replies and errors all hide the
     * loading layout first.
     */
    public void onEventMainThread(AnnounceEvent event) {
        if (event == null) {
            return;
        }
        switch (event.getType()) {

            /**网络异常*/
            case ERROR_POINT:
            case LE_KE_ANNOUNCE_LIST:
            case SCHOOL_ANNOUNCE_LIST:
                hideLoading();
                // Shows the event's message, or a default network-error text, and stops without
                // touching the list.
                if (event.getType() == AnnounceEvent.AnnounceEventType.ERROR_POINT) {
                    String toastMsg = event.getMessage();
                    CustomToast.makeText(this, TextUtils.isEmpty(toastMsg) ? getString(R.string.network_error)
                            : toastMsg, Toast.LENGTH_SHORT).show();
                    refreshEmptyState();
                    break;
                }

                //判断是否没有数据
                if ((event.getAnnounceList() == null || event.getAnnounceList().size() == 0)) {
                    // An empty reply wipes the cache and adapter only if nothing was loaded
                    // before. An empty later page keeps the current rows.
                    if (announceList == null || announceList.size() == 0) {
                        saveListCache(event.getAnnounceList());
                        adapter.reset();
                    }
                    refreshEmptyState();
                    break;
                }
                // Caches only the first non-empty page, because announceList is never empty again
                // afterwards.
                if (announceList == null || announceList.size() == 0) {
                    saveListCache(event.getAnnounceList());
                }
                announceList = event.getAnnounceList();
                // For a 21-item page, the cursor becomes the announceId of the item at index 20.
                lastAnnounceId = ((AfficheSummary) event.getAnnounceList().get(event.getAnnounceList().size() - 1)).announceId;

                adapter.setData(event.getAnnounceList());
                scrollToLatest();
                refreshEmptyState();

                break;
            case PUSH_ADD_ANNOUNCE_DATA:
                Debugger.d("AfficheListActivity", "push announce success type:" + event.getSessionType());
                // Pushes for other session types are ignored, but the empty state is still
                // refreshed.
                if (event.getSessionType() == announceType) {
                    emptyLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    Object data = event.getAnnounceList();
                    adapter.addData(data);
                }
                refreshEmptyState();
                break;
            case PUSH_DELETE_LEKE_ANNOUNCE_DATA:
                Debugger.d("AfficheListActivity", "push leke announce delete start type:" + event.getSessionType());
                if (event.getSessionType() == announceType) {
                    deleteAnnounces(event.getDeleteIds());
                }
                refreshEmptyState();
                break;
            case PUSH_DELETE_SCHOOL_ANNOUNCE_DATA:
                Debugger.d("AfficheListActivity", "push school announce delete start type:" + event.getSessionType());
                if (event.getSessionType() == announceType) {
                    // Only the first deleted id is checked. If it is the cursor, the cursor moves
                    // to the adapter item at getCount() - 2 (item 8 of 10), or becomes null if
                    // that item is not an AfficheSummary, which makes the next pull-down start
                    // from the first page.
                    if (event.getDeleteIds() != null && event.getDeleteIds().size() > 0) {
                        String id = (String) event.getDeleteIds().get(0);
                        if (id != null && id.equals(lastAnnounceId)) {
                            Object last = adapter.getItem(adapter.getCount() - 2);
                            if (last != null && last instanceof AfficheSummary) {
                                lastAnnounceId = ((AfficheSummary) last).announceId;
                            } else {
                                lastAnnounceId = null;
                            }
                        }
                    }
                    deleteAnnounces(event.getDeleteIds());
                }
                break;

            default:
                break;
        }

    }

    /**
     * Handles message lists for non-announce types. An error shows a toast; an empty reply leaves
     * the page unchanged.
     */
    public void onEventMainThread(MessageListEvent event) {
        if (event == null) {
            return;
        }
        Debugger.d("AfficheListActivity", "get message data success event " + event.getType());
        switch (event.type) {
            case MESSAGE_ERROR_POINT:
            case REMIND_MESSAGE_LIST:
                if (event.getType() == MessageListEvent.MessageEventType.MESSAGE_ERROR_POINT) {
                    CustomToast.makeText(this, getString(R.string.no_network_toast), Toast.LENGTH_SHORT).show();
                    refreshEmptyState();
                    break;
                }
                List<MessageNotify> notifyList = event.getNotifyList();
                if (notifyList == null || notifyList.size() == 0) {
                    break;
                }
                if (messageList == null || messageList.size() == 0) {
                    saveListCache(notifyList);
                }
                // Replaced, not added to: two 30-item replies in a row leave it at 30.
                messageCount = notifyList.size();
                messageList = notifyList;
                adapter.setData(event.getNotifyList());
                scrollToLatest();
                refreshEmptyState();
                break;
            case PUSH_ADD_MESSAGE_LIST:
                Debugger.d("AfficheListActivity", "push add message type:" + event.getSessionType());
                if (event.getSessionType() == announceType) {
                    List<MessageNotify> notifies = event.getNotifyList();
                    Debugger.d("AfficheListActivity", "push add message notifyList size:" + notifies.size());
                    adapter.addData((Object) notifies);
                }
                break;
            case PUSH_DELETE_MESSAGE_LIST:
                Debugger.d("AfficheListActivity", "push delete message type:" + event.getSessionType());
                if (event.getSessionType() == announceType) {
                    // Copies the event's ids into a new list before it is handed to
                    // deleteAnnounces.
                    List<String> notifies = new ArrayList<String>(event.deleteIds);
                    Debugger.d("AfficheListActivity", "push delete message notifyList size:" + notifies.size());
                    deleteAnnounces(notifies);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Computes selection as ListView.getCount() - lastItemCount + 2. For example, with 43 rows now
     * and 22 recorded before the pull-down, it selects row 23; a result of zero or less leaves the
     * position unchanged.
     */
    private void scrollToLatest() {
        if (listView != null) {
            ListView view = (ListView) listView.getRefreshableView();
            if (view == null || adapter == null) {
                return;
            }
            view.getBottom();
            int last = view.getCount() - lastItemCount;
            int selection = last + 2;
            if (selection > 0) {
                view.setSelection(selection);
            }
        }

    }

    /**
     * Without a network connection it shows a toast but still schedules the delayed request;
     * requestData repeats the network check and stops there.
     */
    @Override
    public void a(final PullToRefreshBase refreshView) {
        if (!isNetworkAvailable()) {
            refreshView.j();
            CustomToast.makeText(AfficheListActivity.this, getString(R.string.no_network_toast), Toast.LENGTH_SHORT).show();
        }
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    ListView listView = (ListView) AfficheListActivity.this.listView.getRefreshableView();
                    // The row count before the request is recorded so scrollToLatest can place the
                    // list relative to the rows that arrive.
                    lastItemCount = listView.getCount();
                    requestData(lastAnnounceId);
                    refreshView.j();
                }
            }
        }, 200L);
    }

    @Override
    public void b(PullToRefreshBase refreshView) {
        //不考虑上拉的情况
    }

    /**
     * Null items and Integer items are not opened. Types 101 and 102 open AfficheDetailActivity
     * with the entry id and type; other types follow the entry's link.
     */
    @Override
    public void onItemClick(int position) {
        Debugger.d("AfficheListActivity", "click item to announce detail");
        Object item = adapter.getItem(position);
        if(item!=null && !(item instanceof Integer)){
            switch (announceType){
                case 101:
                case 102:
                    AfficheEntity affiche = (AfficheEntity) item;
                    Intent intent = new Intent(AfficheListActivity.this,AfficheDetailActivity.class);
                    intent.putExtra("NOTICE_DETAIL_ID", affiche.id);
                    intent.putExtra("KEY_ANNOUCE_TYPE",announceType);
                    startActivity(intent);
                    break;
                default:
                    AfficheEntity entity = (AfficheEntity) item;
                    openAnnounceLink(entity);
                    break;
            }

        }

    }

    /**
     * Does nothing for an empty link. A non-empty target from DeepLinkParser is handled and then
     * opened. Otherwise relation links get a roleId parameter; mychildren is checked first, so a
     * link containing both paths gets 102.
     */
    private void openAnnounceLink(AfficheEntity entity) {
        String link = entity.link;
        if(!TextUtils.isEmpty(link)){
            DeepLinkParser parser = new DeepLinkParser(link);
            String newLink = parser.getTargetLink();
            if(!TextUtils.isEmpty(newLink)){
                 LinkHandler.handle(this, newLink);
                 parser.open(this);
            }else{
                if(link.contains("letalk://my/mychildren")||link.contains("letalk://my/myparent")){
                    Map<String,String> tempMap = new HashMap<>();
                    if(link.contains("letalk://my/mychildren")){
                        tempMap.put("roleId",String.valueOf(102));
                    }else{
                        tempMap.put("roleId",String.valueOf(100));
                    }
                    link =  UrlUtils.appendParams(link,tempMap);
                    AnnounceNavigator.openRelationPage(this,link);
                }else{
                    LinkHandler.handle(this, link);
                    AnnounceNavigator.openWebPage(this,link);
                }

            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps repeated calls from adding the release item twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_release, menu);
        MenuItem settingItem = menu.findItem(R.id.menu_release);
        settingItem.setIcon(R.drawable.ic_go_to_news_setting);
        return true;
    }


    /**
     * 右上角设置
     * @param item menu
     * @return flag
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The two checks are independent, and every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        if (item.getItemId() == R.id.menu_release) {
            AnnounceNavigator.openAnnounceSetting(this, sessionId, announceType, sessionName, settingImageUrl);
        }
        return true;
    }

    /**
     * 自定义标题设置按钮监听
     */
    @Override
    public void onClick() {
        // Opens the same settings page as the menu item, with the same arguments.
        AnnounceNavigator.openAnnounceSetting(this, sessionId, announceType, sessionName, settingImageUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unread entries are cleared when the page is destroyed, not when it opens.
        clearUnreadCount();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
