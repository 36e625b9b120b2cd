/*
 * Shows one type of system message, chosen by typeId from the fragment arguments, as a paged list
 * with All, To-do and Favourites filters. The list is filled first from the local message cache
 * and then from the notice web API. onCreate fetches the IM service. onViewCreated then builds the
 * views and the filter popup, loads the cache, starts a ten-second read-sync timer and registers
 * for sticky EventBus events. Every web call sends a request code, and for list loads a refresh or
 * load-more mode, that onRequestSuccess and onRequestFailed switch on when the reply arrives. The
 * shared editMode flag blocks pull-to-refresh and load-more, and it controls the toolbar, the menu
 * items and the bottom edit bar.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.a.o;
import com.fenvilin.letalk.DB.manager.DBManager;
import com.fenvilin.letalk.DB.entity.SystemMessageDetail;
import com.fenvilin.letalk.LeTalkApplication;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.databinding.FragmentBinding;
import com.fenvilin.letalk.http.HttpClient;
import com.fenvilin.letalk.http.HttpResponse;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.event.MessageEvent;
import com.fenvilin.letalk.imservice.manager.AccountSession;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.adapter.MessageAdapter;
import com.fenvilin.letalk.ui.widget.EmptyView;
import com.fenvilin.letalk.ui.widget.SwipeRefreshLoadLayout;
import com.fenvilin.letalk.utils.ChatNavigator;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.AlertDialog;
import com.fenvilin.libs.DialogAnimation;
import com.fenvilin.libs.bitmap.BitmapUtils;
import com.fenvilin.libs.display.DensityUtils;
import com.fenvilin.libs.spinkit.SpinKitView;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class SystemMessageTypeFragment extends BaseDataBindingFragment<FragmentBinding> implements View.OnClickListener,
        HttpClient.ResponseListener, MessageAdapter.MessageSelectionListener {

    /**
     * Taken from IMServiceManager in onCreate. When it is null, onViewCreated returns before
     * building any views, and the request, sync and mark-read methods all call it without a null
     * check.
     */
    private IMService imService;
    private AlertDialog confirmDialog;
    private SwipeRefreshLoadLayout messageRefreshLayout;//正常状态的refresh view
    private SwipeRefreshLoadLayout emptyRefreshLayout;//空视图的refresh view
    private ListView listView;
    /**
     * A single list footer that is reused for three states: loading in progress, no more data, and
     * load failed. loadMoreMessages, onMessagesLoaded and onRequestFailed each set its text and
     * spinner.
     */
    private View footerView;
    private SpinKitView footerProgress;
    private TextView footerText;
    private FrameLayout progressLayout;
    private TextView markReadView;
    private TextView deleteView;
    /**
     * Built once in initMenuPopup. Each of its dismissal paths also resets the window alpha to
     * 1.0, which was lowered to 0.7 when the popup was opened.
     */
    private PopupWindow menuPopup;
    private TextView allTab;
    private TextView taskTab;
    private TextView collectTab;
    private TextView editTab;
    private MessageAdapter adapter;
    /**
     * The new-message hint bar. showUnreadHint makes it visible and refreshMessages hides it
     * again.
     */
    private LinearLayout hintLayout;

    private LinearLayout editLayout;
    /**
     * These three menu items stay null until onCreateOptionsMenu runs, so every method that
     * touches them checks for null first.
     */
    private MenuItem selectAllItem;
    private MenuItem cancelAllItem;
    private MenuItem menuItem;
    private TextView hintText;

    /**
     * The message type shown here, read from the arguments under KEY_SYS_MESSAGE_TYPEID. It goes
     * into every list query, and values 1 to 4 pick the toolbar title.
     */
    private long typeId;
    private EmptyView emptyView;

    //编辑模式
    private boolean editMode = false;
    /**
     * The favourite action value for removing a favourite. favoriteMessages compares the action
     * with it, and any other value is sent as an add-favourite request.
     */
    private static final int CANCEL_COLLECT = 0;
    //新消息的未读提示
    private static final int MSG_REFRESH = 1;
    //定时同步已读状态
    private static final int MSG_TASK_REFRESH = 2;
    //分类：全部
    private static final int SYS_MESSAGE_ALL = 8192;
    //分类：待办
    private static final int SYS_MESSAGE_GTASK = 8193;
    //分类：收藏
    private static final int SYS_MESSAGE_COLLECT = 8194;
    //删除、收藏、取消收藏的请求码
    private static final int HTTP_DELTE = 8195;
    private static final int HTTP_COLLECT_MESSAGE = 8196;
    private static final int HTTP_CANCEL_COLLECT_MESSAGE = 8197;
    //刷新
    private static final int REFRESH_MODE = 12289;
    //加载更多
    private static final int LOAD_MODE = 12290;
    //每次请求的消息条数
    private static final long PAGE_SIZE = 20;
    //跳过的消息条数
    private long skipOffset = 0;
    //当前的分类
    private int currentCategory;

    /**
     * A daemon timer, so it does not keep the process alive on its own. onDestroy cancels it.
     */
    private Timer refreshTimer;

    /**
     * The first tick comes after 10000 ms and then one comes every 10000 ms. The task only posts
     * MSG_TASK_REFRESH, so syncReadState runs on the handler's looper thread and not on the timer
     * thread.
     */
    protected void startRefreshTimer(){
        refreshTimer = new Timer(true);
        TimerTask task = new TimerTask() {
            public void run() {
                Message message = Message.obtain();
                message.what = MSG_TASK_REFRESH;
                handler.sendMessage(message);
            }
        };
        refreshTimer.schedule(task, 10000, 10000);
    }


    /**
     * Created when the fragment is constructed, so it uses the looper of the thread that
     * constructed the fragment. Both the timer and onEvent route their work through it.
     */
    private Handler handler = new FragmentHandler(this);

    /**
     * Holds the fragment through a WeakReference, so a queued message does not keep a destroyed
     * fragment reachable. Messages that arrive after the fragment has been collected are dropped.
     */
    static class FragmentHandler extends Handler{

        private WeakReference<SystemMessageTypeFragment> fragmentRef;

        public FragmentHandler(SystemMessageTypeFragment fragment){
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(fragmentRef != null && fragmentRef.get() != null){
                SystemMessageTypeFragment fragment = fragmentRef.get();
                switch (msg.what){
                    case MSG_TASK_REFRESH:
                    {
                        fragment.syncReadState();
                    }break;
                    case MSG_REFRESH:
                    {
                        // This cast depends on onEvent putting MessageEvent.ids into msg.obj, and
                        // the FAVORITE branch below reads that field as a HashSet as well.
                        HashSet<String> unReadIds = (HashSet<String>)msg.obj;
                        fragment.showUnreadHint(unReadIds);
                    }
                }
            }
        }
    }
    /**
     * Shows the hint only when the fragment is attached, the set of new ids is non-empty, and the
     * adapter's containsAllMessages check on those ids fails. New ids that are all already listed
     * therefore show nothing.
     */
    private void showUnreadHint(HashSet<String> unReadIds){
        if(isAdded()){
            if(null != unReadIds && !unReadIds.isEmpty()){
                if(!adapter.containsAllMessages(unReadIds)){
                    hintLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Runs on each timer tick. It reports the adapter's pending-read ids to the read-sync manager,
     * using the web URL from the config and the login token.
     */
    private void syncReadState() {
        if(isAdded()){
            if(getActivity().isFinishing()){
                return;
            }
            // Activity.isDestroyed exists only from API 17, so older devices rely on the
            // isFinishing check alone.
            if(Build.VERSION.SDK_INT >= 17 && getActivity().isDestroyed()){
                return;
            }
            // The DBManager may not be initialised yet when this fragment runs, so it is set up
            // lazily before the config is read. The same pattern appears before every config
            // lookup here.
            if(!DBManager.getInstance().isInitialized()){
                DBManager.getInstance().init(getActivity().getApplication());
            }
            String url = DBManager.getInstance().getConfig(DBManager.ConfigKey.WEBURL);
            String token = imService.getLoginManager().getToken();

            // HashSet.clone makes a shallow copy, so the reporter gets a snapshot that is not
            // affected by later changes to the adapter's pending set.
            HashSet<String> unreadId = (HashSet<String>)adapter.getPendingReadIds().clone();
            imService.getReadSyncManager().reportRead(url, token, unreadId);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Must run after the binding exists and before initMenuPopup and loadLocalMessages, because
     * both of them use the adapter, the layouts and editLayout assigned here.
     */
    private void initViews(){
        hintLayout = (LinearLayout) binding.getRoot().findViewById(R.id.ll_hint);
        hintText = (TextView) binding.getRoot().findViewById(R.id.tv_hint);
        progressLayout = (FrameLayout) binding.getRoot().findViewById(R.id.fl_progress);
        messageRefreshLayout = (SwipeRefreshLoadLayout) binding.getRoot().findViewById(R.id.srl_view);
        emptyRefreshLayout = (SwipeRefreshLoadLayout) binding.getRoot().findViewById(R.id.srl_empty_view);
        emptyView = (EmptyView) binding.getRoot().findViewById(R.id.emptyview);
        listView = (ListView) binding.getRoot().findViewById(android.R.id.list);

        // The footer is inflated without a parent and added before setAdapter, which older
        // platform versions require for ListView footers.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_footer, null);
        listView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
        footerProgress = (SpinKitView) footerView.findViewById(R.id.progress_bar);
        footerText = (TextView) footerView.findViewById(R.id.tv_loading);

        emptyView.setEmptyImage(R.drawable.ic_role_empty);
        emptyView.setEmtpyTitle("暂无消息");
        // The fragment passes itself as the adapter's listener, so selection changes, favourite
        // taps and link taps arrive at onSelectionChanged, onFavoriteClick and openLink.
        adapter = new MessageAdapter(getActivity(), SystemMessageTypeFragment.this);

        listView.setAdapter(adapter);
        editLayout =(LinearLayout) binding.getRoot().findViewById(R.id.ll_edit);
        markReadView = (TextView) binding.getRoot().findViewById(R.id.tv_mark_read);
        deleteView = (TextView) binding.getRoot().findViewById(R.id.tv_delete);

        // In edit mode a pull gesture is cancelled at once. Otherwise the current category is
        // reloaded from the first page.
        messageRefreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(editMode){
                    messageRefreshLayout.setRefreshing(false);
                }else{
                    messageRefreshLayout.setRefreshing(true);
                    refreshMessages();
                }
            }
        });

        emptyRefreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(editMode){
                    messageRefreshLayout.setRefreshing(false);
                }else{
                    messageRefreshLayout.setRefreshing(true);
                    refreshMessages();
                }
            }
        });

        // Load-more is ignored in edit mode. Otherwise it asks for the next page, starting at
        // skipOffset.
        messageRefreshLayout.setLoadMoreListener(new SwipeRefreshLoadLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(editMode){
                    messageRefreshLayout.setRefreshing(false);
                }else{
                    loadMoreMessages();
                }
            }
        });

        markReadView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        // While editing, the toolbar shows a cancel title, and tapping it leaves edit mode, clears
        // the selection, hides the edit bar and restores the normal title and back icon.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editMode){
                    editMode = false;
                    adapter.setEditMode(editMode);
                    adapter.setAllSelected(false);
                    editLayout.setVisibility(View.GONE);
                    updateActionBar();
                }
            }
        });

         // Created once here. confirmDelete reconfigures it each time, so the confirm button
         // captures the latest selection.
         confirmDialog = new AlertDialog(getActivity(), R.style.LeTalk_Dialog);
    }

    /**
     * Starts with the All category. The list is filled from the cache first, and then the first
     * page is fetched when the network is available.
     */
    private void loadLocalMessages(){
        currentCategory = SYS_MESSAGE_ALL;
        // Posted to the refresh layout so it runs after the view is attached and laid out. isAdded
        // is checked again because the fragment may have been detached by then.
        messageRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if(isAdded()){
                    messageRefreshLayout.setRefreshing(true);
                    // Reads the messages cached for this typeId. onMessagesLoaded rewrites that
                    // cache only after an All refresh.
                    List<SystemMessageDetail> messageList = imService.getSysMessageManager().loadMessages(typeId);
                    adapter.setMessages(messageList);
                    //有网络才拉去最新的消息
                    if(NetworkUtils.isNetworkAvailable(getActivity())){
                        loadAllMessages();
                    }else{
                        // When offline, cached messages are kept on screen. With no cache at all,
                        // the empty view switches to a network-error image and title.
                        if(null != messageList && !messageList.isEmpty()){
                            messageRefreshLayout.setRefreshing(false);
                            adapter.setMessages(messageList);
                        }else{
                            //没有缓存的数据
                            messageRefreshLayout.setRefreshing(false);
                            emptyRefreshLayout.setVisibility(View.VISIBLE);
                            emptyView.setEmptyImage(R.drawable.network_no);
                            emptyView.setEmptyTitle(R.string.network_err);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        // Runs straight away with currentCategory already set to All. It needs the tab views that
        // initMenuPopup created, so onViewCreated calls initMenuPopup first.
        updateTypeTabs();
    }

    /**
     * Sets the title, resets any edit state, and builds the filter popup. The popup's tabs let the
     * user load All, To-do or Favourites, or enter edit mode.
     */
    private void initMenuPopup(){
        // Types 1 to 4 each have a fixed title. Any other typeId leaves the toolbar title
        // unchanged.
        switch ((int)typeId){
            case 1:
                setToolbarTitle("作业");
                break;
            case 2:
                setToolbarTitle("课程");
                break;
            case 3:
                setToolbarTitle("问答");
                break;
            case 4:
                setToolbarTitle("其它");
                break;
            default:
                break;

        }

        //退出编辑模式
        editMode = false;
        adapter.setEditMode(editMode);
        adapter.setAllSelected(false);
        editLayout.setVisibility(View.GONE);
        updateActionBar();


        final View contentView = View.inflate(getActivity(), R.layout.sys_mes_menu_dialog, null);
        ImageView arrow = (ImageView) contentView.findViewById(R.id.arrow_up);
        // The arrow is tinted white with MULTIPLY and set 16 dp in from the right edge.
        arrow.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), android.R.color.white),
                PorterDuff.Mode.MULTIPLY));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) arrow.getLayoutParams();
        lp.setMargins(0,0, DensityUtils.dp2px(getActivity(),16),0);


        // A touch anywhere on the popup content closes it and restores the window alpha. It
        // returns false so the tab click listeners still receive the touch.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(isAdded()){
                    if(getActivity().isFinishing()){
                        return false;
                    }
                    if(Build.VERSION.SDK_INT >= 17 && getActivity().isDestroyed()){
                        return false;
                    }

                    if(menuPopup != null && menuPopup.isShowing()){
                        menuPopup.dismiss();
                        WindowManager.LayoutParams lp=getActivity().getWindow().getAttributes();
                        lp.alpha=1.0f;
                        getActivity().getWindow().setAttributes(lp);
                    }
                }
                return false;
            }
        });

        // The All tab starts the spinner here, because loadAllMessages does not start it itself,
        // unlike loadCategoryMessages and loadFavorites.
        allTab = (TextView) contentView.findViewById(R.id.tv_all);
        allTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(menuPopup != null && menuPopup.isShowing()){
                    menuPopup.dismiss();
                    WindowManager.LayoutParams lp=getActivity().getWindow().getAttributes();
                    lp.alpha=1.0f;
                    getActivity().getWindow().setAttributes(lp);
                }
                messageRefreshLayout.setRefreshing(true);
                loadAllMessages();
            }
        });

        // The To-do tab reloads from the first page with category 1 as a filter.
        taskTab = (TextView) contentView.findViewById(R.id.tv_gtask);
        taskTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(menuPopup != null && menuPopup.isShowing()){
                    menuPopup.dismiss();
                    WindowManager.LayoutParams lp=getActivity().getWindow().getAttributes();
                    lp.alpha=1.0f;
                    getActivity().getWindow().setAttributes(lp);
                }

                loadCategoryMessages();
            }
        });
        // The Favourites tab reloads from the first page filtered with isFavorite set to true.
        collectTab = (TextView) contentView.findViewById(R.id.tv_collect);
        collectTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(menuPopup != null && menuPopup.isShowing()){
                    menuPopup.dismiss();
                    WindowManager.LayoutParams lp=getActivity().getWindow().getAttributes();
                    lp.alpha=1.0f;
                    getActivity().getWindow().setAttributes(lp);
                }

                loadFavorites();
            }
        });
        // The edit tab enters selection mode, which enterEditMode refuses when the list is empty.
        editTab = (TextView) contentView.findViewById(R.id.tv_edit);
        editTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(menuPopup != null && menuPopup.isShowing()){
                    menuPopup.dismiss();
                    WindowManager.LayoutParams lp=getActivity().getWindow().getAttributes();
                    lp.alpha=1.0f;
                    getActivity().getWindow().setAttributes(lp);
                }

                enterEditMode();
            }
        });
        // Focusable, and set to receive outside touches, so a tap outside the popup reaches the
        // touch interceptor as ACTION_OUTSIDE.
        menuPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menuPopup.setFocusable(true); // 设置PopupWindow可获得焦点
        menuPopup.setOutsideTouchable(true);
        menuPopup.setBackgroundDrawable(new ColorDrawable(0x26000000));
        // Every touch restores the window alpha. An ACTION_OUTSIDE touch also dismisses the popup
        // and is consumed, and any other touch is passed on.
        menuPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;

                if(isAdded()){
                    if(getActivity().isFinishing()){
                        return false;
                    }
                    if(Build.VERSION.SDK_INT >= 17 && getActivity().isDestroyed()){
                        return false;
                    }

                    WindowManager.LayoutParams lp=getActivity().getWindow().getAttributes();
                    lp.alpha=1.0f;
                    getActivity().getWindow().setAttributes(lp);

                    if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
                        menuPopup.dismiss();
                        consumed = true;
                    }
                }
                return consumed;
            }
        });
        // Restores full window alpha whatever caused the dismissal, including the back key.
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp=getActivity().getWindow().getAttributes();
                lp.alpha=1.0f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        menuPopup.setAnimationStyle(R.style.LeTalk_PopupWindow_Right);
    }

    /**
     * Marks exactly one of the three tabs as selected to match currentCategory. Any other value
     * leaves the tabs as they are.
     */
    private void updateTypeTabs(){
        switch (currentCategory){
            case SYS_MESSAGE_ALL:
            {
                allTab.setSelected(true);
                taskTab.setSelected(false);
                collectTab.setSelected(false);
            }break;
            case SYS_MESSAGE_GTASK:
            {
                allTab.setSelected(false);
                taskTab.setSelected(true);
                collectTab.setSelected(false);
            }break;
            case SYS_MESSAGE_COLLECT:
            {
                allTab.setSelected(false);
                taskTab.setSelected(false);
                collectTab.setSelected(true);
            }break;
            default:
                break;

        }
    }

    /**
     * Refused with a toast when the adapter has no rows. Otherwise the adapter switches to
     * selection mode, the edit bar appears, and the toolbar shows a cancel title with no
     * navigation icon.
     */
    private void enterEditMode(){
        if(adapter.getCount() == 0){
            Toast.makeText(getActivity(), "暂无可编辑项", Toast.LENGTH_SHORT).show();
            return;
        }
        editMode = true;
        adapter.setEditMode(editMode);
        editLayout.setVisibility(View.VISIBLE);
        updateActionBar();

        toolbar.setTitle("取消");
        toolbar.setNavigationIcon(null);
        // Called once up front so the select-all and cancel-all menu items match the adapter's
        // current selection.
        onSelectionChanged();
    }

    /**
     * Always loads the first page (skip 0, limit 20). onMessagesLoaded sets currentCategory only
     * when the reply arrives, so a failed load keeps the previous category.
     */
    private void loadFavorites(){
        messageRefreshLayout.setRefreshing(true);
        Map<String,Object> queryMap = new HashMap<>();
        queryMap.put("typeId", typeId);
        queryMap.put("isFavorite", true);
        queryMap.put("skip", 0);
        queryMap.put("limit", PAGE_SIZE);
        requestMessages(queryMap, SYS_MESSAGE_COLLECT, REFRESH_MODE);

    }

    /**
     * Category 1 is the To-do filter on the server query. refreshMessages and loadMoreMessages
     * send the same filter when the category is To-do.
     */
    private void loadCategoryMessages(){
        messageRefreshLayout.setRefreshing(true);
        Map<String,Object> queryMap = new HashMap<>();
        queryMap.put("typeId", typeId);
        queryMap.put("category", 1);
        queryMap.put("skip", 0);
        queryMap.put("limit", PAGE_SIZE);
        requestMessages(queryMap, SYS_MESSAGE_GTASK, REFRESH_MODE);
    }

    /**
     * Unlike the other two loaders it does not start the refresh spinner, so its callers do that
     * when needed.
     */
    private void loadAllMessages(){
        Map<String,Object> queryMap = new HashMap<>();
        queryMap.put("typeId", typeId);
        queryMap.put("skip", 0);
        queryMap.put("limit", PAGE_SIZE);
        requestMessages(queryMap, SYS_MESSAGE_ALL, REFRESH_MODE);
    }

    /**
     * Reloads page one of the current category. The hint and footer are hidden first so stale
     * states are not shown while the request is running.
     */
    private void refreshMessages(){
        if(hintLayout.getVisibility() == View.VISIBLE){
            hintLayout.setVisibility(View.GONE);
        }

        footerView.setVisibility(View.GONE);
        Map<String,Object> queryMap = new HashMap<>();
        queryMap.put("typeId", typeId);
        if(currentCategory == SYS_MESSAGE_ALL){
            //do nothing
        }else if(currentCategory == SYS_MESSAGE_GTASK){
            queryMap.put("category", 1);
        }else if(currentCategory == SYS_MESSAGE_COLLECT){
            queryMap.put("isFavorite", true);
        }
        queryMap.put("skip", 0);
        queryMap.put("limit", PAGE_SIZE);
        requestMessages(queryMap, currentCategory, REFRESH_MODE);
    }

    /**
     * Sends the current skipOffset. After a refresh this is 20, so the first load-more asks for
     * messages 20 to 39.
     */
    private void loadMoreMessages(){
        footerText.setText("加载数据中。。。");
        footerProgress.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.VISIBLE);

        Map<String,Object> queryMap = new HashMap<>();
        queryMap.put("typeId", typeId);
        if(currentCategory == SYS_MESSAGE_ALL){
            //do nothing
        }else if(currentCategory == SYS_MESSAGE_GTASK){
            queryMap.put("category", 1);
        }else if(currentCategory == SYS_MESSAGE_COLLECT){
            queryMap.put("isFavorite", true);
        }
        queryMap.put("skip", skipOffset);
        queryMap.put("limit", PAGE_SIZE);
        requestMessages(queryMap, currentCategory, LOAD_MODE);

    }

    /**
     * Puts the menu back in its normal state, shows the type title, and rebuilds the white back
     * icon. enterEditMode had removed that icon.
     */
    private void updateActionBar(){
        if(selectAllItem != null){
            selectAllItem.setVisible(false);
        }
        if(cancelAllItem != null){
            cancelAllItem.setVisible(false);
        }
        if (menuItem != null) {
            menuItem.setVisible(true);
        }

        switch ((int)typeId){
            case 1:
                setToolbarTitle("作业");
                break;
            case 2:
                setToolbarTitle("课程");
                break;
            case 3:
                setToolbarTitle("问答");
                break;
            case 4:
                setToolbarTitle("其它");
                break;
            default:
                break;

        }

        // A StateListDrawable with one entry for the empty state set, so the tinted back bitmap is
        // shown in every state.
        StateListDrawable navigationIcon = new StateListDrawable();
        Bitmap bitmap = BitmapUtils.getTintedBitmap(getContext(), R.drawable.back, ContextCompat.getColor(getContext(), R.color.LeTalkWhite));
        BitmapDrawable nav = new BitmapDrawable(getResources(), bitmap);
        navigationIcon.addState(new int[] {}, nav);
        toolbar.setNavigationIcon(navigationIcon);
    }

    /**
     * Unregisters from EventBus, stops the timer, and makes one last read report so pending ids
     * are not lost when the fragment goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        if(refreshTimer != null){
            refreshTimer.cancel();
        }

        // Uses the application instance here because getActivity may no longer be usable at this
        // point in the lifecycle.
        if(!DBManager.getInstance().isInitialized()){
            DBManager.getInstance().init(LeTalkApplication.getInstance());
        }
        String url = DBManager.getInstance().getConfig(DBManager.ConfigKey.WEBURL);
        if(imService != null && imService.getLoginManager() !=null){
            String token = imService.getLoginManager().getToken();
            // Unlike syncReadState, this passes the adapter's pending set itself and not a copy.
            imService.getReadSyncManager().reportRead(url, token, adapter.getPendingReadIds());
        }
    }

    /**
     * Under greenrobot EventBus this runs on the posting thread, so it only hands the new ids to
     * the handler, and the hint is shown on the handler's thread.
     */
    public void onEvent(MessageEvent event){
        switch (event.type) {
            case ADD:
            {
                //将新增消息的id交给handler，在主线程显示未读提示
                Message msg = Message.obtain();
                msg.what = MSG_REFRESH;
                msg.obj = event.ids;
                handler.sendMessage(msg);

                // The event's status is set to -1 after it has been handed off. Nothing in this
                // class reads that status.
                event.status = -1;
            }break;
            default:
                break;
        }
    }


    /**
     * Runs on the main thread. READ redraws the affected rows, and FAVORITE and CANNEL_FAVORITE
     * update the favourite flag on the matching adapter items. Empty or null id sets are ignored.
     */
    public void onEventMainThread(MessageEvent event){
        if(isAdded()){
            switch (event.type) {
                case READ:
                {
                    Set<String> messageIds = event.ids;
                    if(messageIds != null && !messageIds.isEmpty()){
                        adapter.notifyItemsChanged(messageIds);
                    }
                }
                break;
                case FAVORITE:
                {
                    //处理收藏
                    HashSet<String> messageIds = event.ids;
                    if(messageIds != null && !messageIds.isEmpty()){
                        adapter.setFavorite(messageIds);
                    }
                }
                break;
                case CANNEL_FAVORITE:
                {
                    HashSet<String> messageIds = event.ids;
                    if(messageIds != null && !messageIds.isEmpty()){
                        //处理取消收藏
                        adapter.cancelFavorite(messageIds);
                    }
                }break;
            }

        }
    }

    /**
     * Clears any items added by the host first, so only this fragment's menu is shown. It starts
     * with just the popup trigger visible.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_sys_message, menu);
        menuItem = menu.findItem(R.id.menu_menu);
        selectAllItem = menu.findItem(R.id.menu_select_all);
        cancelAllItem = menu.findItem(R.id.menu_cancel_all);
        menuItem.setVisible(true);
        selectAllItem.setVisible(false);
        cancelAllItem.setVisible(false);


    }

    /**
     * The home item is consumed without doing anything. Unknown items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                break;
            case R.id.menu_menu:
            {
                // Dims the window to 0.7 while the popup is open. Each dismissal path resets it to
                // 1.0.
                WindowManager.LayoutParams lp=getActivity().getWindow().getAttributes();
                lp.alpha=0.7f;
                getActivity().getWindow().setAttributes(lp);
                // From KitKat the popup drops down under the toolbar with gravity 5, which is
                // Gravity.RIGHT. Older versions position it by hand below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    menuPopup.showAsDropDown(toolbar, 0, 0, 5);
                }
                else {
                    try {
                        int xMarginOff = 0;
                        int yOff = 0;
                        int barHeight = 0;

                        int height = toolbar.getHeight();
                        //获取通知栏高度
                        int id = getActivity().getResources()
                                .getIdentifier("status_bar_height", "dimen", "android");
                        barHeight =getActivity().getResources().getDimensionPixelSize(id);
                        // The popup is placed below both the status bar and the toolbar. For
                        // example, with a 63 px status bar and a 168 px toolbar it opens 231 px
                        // from the top, right-aligned.
                        yOff = barHeight  +height;
                        menuPopup.showAtLocation(toolbar, Gravity.TOP|Gravity.RIGHT,(int)xMarginOff, (int)yOff);
                    } catch (Exception e) {
                        lp.alpha=1.0f;
                        getActivity().getWindow().setAttributes(lp);
                    }
                }
            }
            break;
            // Selects every row, then swaps select-all for cancel-all. The popup trigger stays
            // hidden during the selection.
            case R.id.menu_select_all:
            {
                adapter.setAllSelected(true);
                if(selectAllItem != null){
                    selectAllItem.setVisible(false);
                }
                if(menuItem != null){
                    menuItem.setVisible(false);
                }
                if(cancelAllItem != null){
                    cancelAllItem.setVisible(true);
                }

            }break;
            // Clears the selection and shows select-all again. The popup trigger stays hidden
            // because the fragment is still in edit mode.
            case R.id.menu_cancel_all:
            {
                adapter.setAllSelected(false);
                if(selectAllItem != null){
                    selectAllItem.setVisible(true);
                }
                if(menuItem != null){
                    menuItem.setVisible(false);
                }
                if(cancelAllItem != null){
                    cancelAllItem.setVisible(false);
                }
            }break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sys_message_type;
    }

    /**
     * Receives a copy of the selection from onClick. The dialog's confirm button sends that list
     * to deleteMessages and then closes the dialog.
     */
    private void confirmDelete(final List<SystemMessageDetail> messages){
            confirmDialog.withTitle(R.string.delete)
                    .withTitleColor(R.color.color_ff333333)
                    .withMessage("您确定删除所选消息吗?")
                    .withMessageColor(R.color.color_ff5a5a5a)
                    .withDialogColor("#FFFFFF")
                    .setCancelableOnTouchOutside(true)
                    .withDuration(700)
                    .withEffect(DialogAnimation.Fadein)
                    .withButton1Text(getString(R.string.tt_cancel))
                    .withButton2Text(getString(R.string.tt_ok))
                    .setButton1Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    }).setButton2Click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteMessages(messages);
                    confirmDialog.dismiss();
                }
            });


        // The dialog is shown only while the fragment is attached and its activity is neither
        // finishing nor destroyed.
        if(isAdded()){
            if(getActivity().isFinishing()){
                return;
            }
            if(Build.VERSION.SDK_INT >= 17 && getActivity().isDestroyed()){
                return;
            }
            confirmDialog.show();
        }

    }

    /**
     * Posts the ids of the given messages to the delMessage endpoint while a blocking progress
     * layer is shown. onRequestSuccess or onRequestFailed hides that layer again.
     */
    private void deleteMessages(List<SystemMessageDetail> messages){
        if(isAdded()){
            if(getActivity().isFinishing()){
                return;
            }
            if(Build.VERSION.SDK_INT >= 17 && getActivity().isDestroyed()){
                return;
            }

            if(!DBManager.getInstance().isInitialized()){
                DBManager.getInstance().init(getActivity().getApplication());
            }
            String url = DBManager.getInstance().getConfig(DBManager.ConfigKey.WEBURL);
            String token = imService.getLoginManager().getToken();
            // Without a web URL or login token no request can be made, so the hosting activity is
            // closed. requestMessages and favoriteMessages do the same.
            if(TextUtils.isEmpty(url) || TextUtils.isEmpty(token)){
                getActivity().finish();
                return;
            }
            progressLayout.setVisibility(View.VISIBLE);

            List<String> ids = new ArrayList<>();
            for(SystemMessageDetail detail : messages){
                ids.add(detail.id);
            }

            Map<String, Object> map = new HashMap<>();
            map.put("ids", ids);
            HttpClient.HttpRequest request = new HttpClient.HttpRequest();
            request.code = HTTP_DELTE;
            // The full message list travels with the request so the success handler can collect
            // the deleted ids for the DELTE event.
            request.extra = messages;
            try {
                HttpClient.getInstance().post(url,token, "notice", "delMessage", JsonUtils.toJson(map),
                        request, SystemMessageTypeFragment.this);
            } catch (UnsupportedEncodingException e) {
            }
        }
    }

    /**
     * Posts the ids and the action type to favoriteMessage. The request code records which action
     * was taken, and the id set rides along in request.extra for both reply handlers.
     */
    private void favoriteMessages(Set<String> ids, int type){
        if(isAdded()){
            if(getActivity().isFinishing()){
                return;
            }
            if(Build.VERSION.SDK_INT >= 17 && getActivity().isDestroyed()){
                return;
            }

            if(!DBManager.getInstance().isInitialized()){
                DBManager.getInstance().init(getActivity().getApplication());
            }
            String url = DBManager.getInstance().getConfig(DBManager.ConfigKey.WEBURL);
            String token = imService.getLoginManager().getToken();
            if(TextUtils.isEmpty(url) || TextUtils.isEmpty(token)){
                getActivity().finish();
                return;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("ids", ids);
            params.put("type", type);

            HttpClient.HttpRequest request = new HttpClient.HttpRequest();
            // Only CANCEL_COLLECT (0) is sent as a removal. Every other action value, for example
            // 1, is sent as an add.
            if(type == CANCEL_COLLECT){
                request.code = HTTP_CANCEL_COLLECT_MESSAGE;
            }else{
                request.code = HTTP_COLLECT_MESSAGE;
            }

            request.extra = ids;
            try {
                HttpClient.getInstance().post(url,token, "notice", "favoriteMessage",
                        JsonUtils.toJson(params), request, SystemMessageTypeFragment.this);
            } catch (UnsupportedEncodingException e) {
            }
        }
    }

    /**
     * Collects the selected ids into a set and hands them to the read-sync manager. It then leaves
     * edit mode straight away, without waiting for any result.
     */
    private void markMessagesRead(List<SystemMessageDetail> messages){
       HashSet<String> messageIds = new HashSet<>();
        for(SystemMessageDetail message : messages){
            messageIds.add(message.id);
        }

        String url = DBManager.getInstance().getConfig(DBManager.ConfigKey.WEBURL);
        String token = imService.getLoginManager().getToken();
        //通过Http请求到服务器
        imService.getReadSyncManager().reportRead(url,token, messageIds);

        editMode = false;
        adapter.setEditMode(editMode);
        adapter.setAllSelected(false);
        editLayout.setVisibility(View.GONE);
        updateActionBar();
    }

    /**
     * The single entry point for list loads. The category becomes the request code and the mode,
     * refresh or load-more, goes in request.extra, which is how onRequestSuccess knows how to
     * merge the reply.
     */
    private void requestMessages(Map<String, Object> params, int category, int mode){
        if(isAdded()){
            if(getActivity().isFinishing()){
                return;
            }
            if(Build.VERSION.SDK_INT >= 17 && getActivity().isDestroyed()){
                return;
            }

            if(!DBManager.getInstance().isInitialized()){
                DBManager.getInstance().init(getActivity().getApplication());
            }
            String url = DBManager.getInstance().getConfig(DBManager.ConfigKey.WEBURL);
            String token = imService.getLoginManager().getToken();
            if(TextUtils.isEmpty(url) || TextUtils.isEmpty(token)){
                getActivity().finish();
                return;
            }
            Map<String, Object> map = new HashMap<>();
            // The caller's parameters are copied into a new map before they are serialised to
            // JSON.
            map.putAll(params);
            HttpClient.HttpRequest request = new HttpClient.HttpRequest();
            request.code = category;
            request.extra = mode;
            try {
                HttpClient.getInstance().post(url,token, "notice", "findMessage", JsonUtils.toJson(map),
                        request, SystemMessageTypeFragment.this);
            } catch (UnsupportedEncodingException e) {
                // If the JSON body cannot be encoded, no request is sent and only the load-more
                // state is reset. Any running refresh spinner is left alone.
                messageRefreshLayout.setLoadMore(false);
            }
        }
    }


    /**
     * Starts a generic VIEW intent for the URI and leaves it to the system to resolve.
     */
    private void openUri(Uri uri) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Only the /mychildren and /myparent paths are handled. Each gets a different roleId query
     * parameter and is reopened through openUri, and any other path does nothing.
     */
    private void handleDeepLink(Uri uri) {
        if ("/mychildren".equals(uri.getPath())) {
            openUri(uri.buildUpon().appendQueryParameter("roleId", "102").build());
        } else if ("/myparent".equals(uri.getPath())) {
            openUri(uri.buildUpon().appendQueryParameter("roleId", "100").build());
        }
    }

    /**
     * Merges one page of results into the list, updates the footer and the category, refreshes the
     * cache when it applies, and switches between the list and the empty view.
     */
    private void onMessagesLoaded(int category, int mode, List<SystemMessageDetail> messages){
        messageRefreshLayout.setLoadMore(false);
        //处理footer
        if (null == messages || 20 > messages.size()) {
            footerProgress.setVisibility(View.GONE);
            footerText.setText("没有更多数据了");
            footerView.setVisibility(View.VISIBLE);
            messageRefreshLayout.setLoadMore(true);
        }
        //处理category相关
        if(category == SYS_MESSAGE_ALL){
            currentCategory = SYS_MESSAGE_ALL;
        }else if(category == SYS_MESSAGE_COLLECT){
            currentCategory = SYS_MESSAGE_COLLECT;
        }else if(category == SYS_MESSAGE_GTASK){
            currentCategory = SYS_MESSAGE_GTASK;
        }

        //加入数据库
        if(category == SYS_MESSAGE_ALL && mode == REFRESH_MODE){
            imService.getSysMessageManager().deleteMessages(typeId);
            imService.getSysMessageManager().saveMessages(messages);
        }

        //UI上显示
        if(mode == REFRESH_MODE){
            adapter.setMessages(messages);
            skipOffset = PAGE_SIZE;
            listView.setSelection(0);
        }else{
            adapter.addMessages(messages);
            skipOffset += PAGE_SIZE;
        }

        updateTypeTabs();

        //处理消息为空的情况
        if(adapter.getCount() == 0){
            emptyRefreshLayout.setVisibility(View.VISIBLE);
            messageRefreshLayout.setVisibility(View.GONE);
        }else{
            emptyRefreshLayout.setVisibility(View.GONE);
            messageRefreshLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onSelectionChanged() {
        if(adapter.isAllSelected()){
            if(selectAllItem != null){
                selectAllItem.setVisible(false);
            }
           if(cancelAllItem!=null){
               cancelAllItem.setVisible(true);
           }
            if(menuItem != null){
                menuItem.setVisible(false);
            }
        }else{
            if(selectAllItem != null){
                selectAllItem.setVisible(true);
            }
            if(cancelAllItem!=null){
                cancelAllItem.setVisible(false);
            }
            if(menuItem != null){
                menuItem.setVisible(false);
            }
        }
    }

    /**
     * Handles the edit bar buttons. Both need at least one selected message. Mark-read also needs
     * a network connection, and delete first asks for confirmation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_mark_read:
            {
                List<SystemMessageDetail> selectedMessages = adapter.getSelectedMessages();
                if(selectedMessages.isEmpty()){
                    Toast.makeText(getActivity(), "请选择您要标为已读的消息", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!NetworkUtils.isNetworkAvailable(getActivity())){
                    Toast.makeText(getActivity(), "标为已读失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                markMessagesRead(selectedMessages);
            }break;
            case R.id.tv_delete:
            {
                List<SystemMessageDetail> selectedMessages = adapter.getSelectedMessages();
                if(selectedMessages.isEmpty()){
                    Toast.makeText(getActivity(), "请选择您要删除的消息", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A separate list is passed to the dialog so it keeps its own set of references to
                // the selected messages.
                List<SystemMessageDetail> tempMessageList = new ArrayList<>();
                tempMessageList.addAll(selectedMessages);
                confirmDelete(tempMessageList);
            }break;
        }
    }

    @Override
    public void onRequestSuccess(HttpClient.HttpRequest request, HttpResponse response) {
        if(isAdded()) {
            if(null != response && null != request) {
                int type = (int) request.code;
                // After a delete succeeds, edit mode is left, page one of the current category is
                // reloaded, and a sticky DELTE event with the deleted ids is posted so other
                // subscribers can update.
                if(type == HTTP_DELTE){
                    progressLayout.setVisibility(View.GONE);
                    List<SystemMessageDetail> messages = (List<SystemMessageDetail>)request.extra;
                    editMode = false;
                    updateActionBar();
                    adapter.setEditMode(editMode);
                    adapter.setAllSelected(false);
                    editLayout.setVisibility(View.GONE);
                    refreshMessages();



                    HashSet<String> deletedMessageIds = new HashSet<>();
                    for (SystemMessageDetail messageDetail: messages){
                        deletedMessageIds.add(messageDetail.id);

                    }

                    MessageEvent event = new MessageEvent();
                    event.type = MessageEvent.MessageEventType.DELTE;
                    event.ids = deletedMessageIds;

                    // The event is posted as sticky, so subscribers that register later still
                    // receive it.
                    EventBus.getDefault().postSticky(event);
                }else if(type == HTTP_COLLECT_MESSAGE){
                    HashSet<String> messageIds = (HashSet<String>)request.extra;
                    if(messageIds == null || messageIds.isEmpty()){
                        return;
                    }

                    // Only the local database is updated, with flag 0 after an add and 1 after a
                    // removal. The adapter is not touched in these two branches.
                    imService.getSysMessageManager().updateFavorite(messageIds, 0);
                }else if(type == HTTP_CANCEL_COLLECT_MESSAGE){
                    HashSet<String> messageIds = (HashSet<String>)request.extra;
                    if(messageIds == null || messageIds.isEmpty()){
                        return;
                    }
                    imService.getSysMessageManager().updateFavorite(messageIds, 1);
                } else if(type == SYS_MESSAGE_ALL
                    || type == SYS_MESSAGE_COLLECT
                    || type == SYS_MESSAGE_GTASK){
                    //加载完毕
                    messageRefreshLayout.setRefreshing(false);
                    emptyRefreshLayout.setRefreshing(false);
                    // Both refresh indicators have been stopped. The messageList entry of the
                    // response data is parsed into SystemMessageDetail objects and merged using
                    // the mode carried in request.extra.
                    if(null != response.data){
                        o result = response.data;
                        if(result.a("messageList")){
                            List<SystemMessageDetail> messages = JsonUtils.fromJsonList(result.b("messageList"),
                                    SystemMessageDetail.class);
                            onMessagesLoaded(type, (int)request.extra, messages);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRequestFailed(HttpClient.HttpRequest request, String error) {
        if(isAdded()) {
            messageRefreshLayout.setRefreshing(false);
            emptyRefreshLayout.setRefreshing(false);
            if(request.code == HTTP_DELTE){
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
            }else if(request.code == HTTP_COLLECT_MESSAGE){
                // A failed favourite change redraws the affected rows, so they show the state the
                // adapter still holds.
                HashSet<String> messageIds = (HashSet<String>)request.extra;
                adapter.notifyItemsChanged(messageIds);
                Toast.makeText(getActivity(), "标记失败", Toast.LENGTH_SHORT).show();
            }else if(request.code == HTTP_CANCEL_COLLECT_MESSAGE){
                HashSet<String> messageIds = (HashSet<String>)request.extra;
                adapter.notifyItemsChanged(messageIds);
                Toast.makeText(getActivity(), "取消标记失败", Toast.LENGTH_SHORT).show();
            }else if(request.code == SYS_MESSAGE_ALL
                    || request.code == SYS_MESSAGE_COLLECT
                    || request.code == SYS_MESSAGE_GTASK){
                // The toast tells the user whether the server failed or the device is offline,
                // based on whether a network is available at the time of the failure.
                if(NetworkUtils.isNetworkAvailable(getContext())){
                    //提示服务器错误
                    Toast.makeText(getActivity(), "服务器内部错误", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(), "网络不可用，请连接网络后刷新", Toast.LENGTH_SHORT).show();
                }

                // Only a failed load-more changes the footer, to a load-failed message without a
                // spinner. A failed refresh keeps the rows already shown.
                int mode = (int)request.extra;
                messageRefreshLayout.setLoadMore(false);
                if (mode == LOAD_MODE) {
                    footerText.setText("加载失败");
                    footerProgress.setVisibility(View.GONE);
                    footerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void openLink(String href) {
        if(!TextUtils.isEmpty(href)){
            Uri uri = Uri.parse(href);
            if ("letalk".equals(uri.getScheme())) {
                if ("my".equals(uri.getHost())) {
                    handleDeepLink(uri);
                }

            }else{
                // createInstance is needed before CookieSyncManager.getInstance can be used on the
                // pre-21 path.
                CookieSyncManager.createInstance(getContext());
                CookieManager manager = CookieManager.getInstance();
                if (Build.VERSION.SDK_INT >= 21) {
                    // From API 21 removal is asynchronous and takes a callback. flush then writes
                    // the cookie store to storage. The callback itself does nothing with the
                    // result.
                    manager.removeAllCookies(new ValueCallback() {
                        public void onCookiesRemoved(Boolean arg0) {
                            //从API21开始需处理回调
                        }

                        @Override
                        public void onReceiveValue(Object o) {
                            //o tells whether cookies were removed
                            onCookiesRemoved((Boolean)o);
                        }
                    });
                    CookieManager.getInstance().flush();
                } else {
                    manager.removeAllCookie();
                    CookieSyncManager.getInstance().sync();
                }
                // The session ticket and the _d cookie are set only for hosts that pass
                // isSchoolHost, so other sites never receive the ticket.
                if (isSchoolHost(uri.getHost())) {
                    manager.setCookie(href, "ticket=" + AccountSession.getInstance().getTicket() + ";domain=.school.example;   path=/");
                    manager.setCookie(href, "_d=m|a;domain=.school.example;   path=/");
                }
                ChatNavigator.openWebUrl(getContext(), href);
            }
        }
    }

    /**
     * Matches the domain itself or any subdomain, ignoring case. A host that ends with the same
     * letters but has no dot before them does not match.
     */
    private static boolean isSchoolHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        // Locale.US keeps the lower-casing independent of the device language, so locale-specific
        // letter mappings cannot change the comparison.
        String lower = host.toLowerCase(java.util.Locale.US);
        return "school.example".equals(lower) || lower.endsWith(".school.example");
    }

    @Override
    public void onFavoriteClick(String messageId, int action) {
        Set<String> ids = new HashSet<>();
        ids.add(messageId);
        favoriteMessages(ids, action);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without the IM service the fragment is already backing out, so no views are set up.
        if (imService == null) {
            return;
        }
        initViews();
        initMenuPopup();
        loadLocalMessages();
        startRefreshTimer();

        if (!EventBus.getDefault().isRegistered(this)) {
            // Registered as sticky with priority 99, so the latest sticky MessageEvent is
            // delivered right away, and this subscriber comes ahead of lower-priority ones.
            EventBus.getDefault().registerSticky(this, 99);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if (extras.containsKey("KEY_SYS_MESSAGE_TYPEID")) {
            typeId = extras.getLong("KEY_SYS_MESSAGE_TYPEID");
        }

        imService = IMServiceManager.getInstance().getIMService();
        if (imService == null) {
            getActivity().onBackPressed();
        }

    }
}
