package com.fenvilin.letalk.ui.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.databinding.FragmentChatBinding;
import com.fenvilin.letalk.datebase.cache.UserSettings;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.imservice.entity.ChatListItem;
import com.fenvilin.letalk.imservice.event.ConnectState;
import com.fenvilin.letalk.imservice.event.FriendEvent;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.imservice.event.LoginEvent;
import com.fenvilin.letalk.imservice.event.RecentSessionEvent;
import com.fenvilin.letalk.imservice.event.UnreadMessageEvent;
import com.fenvilin.letalk.imservice.manager.MsgSocketManager;
import com.fenvilin.letalk.imservice.manager.IMContactManager;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.IMSessionManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.manager.FriendMsgManager;
import com.fenvilin.letalk.imservice.manager.UnreadMsgManager;
import com.fenvilin.letalk.protobuf.helper.SessionKeyBuilder;
import com.fenvilin.letalk.ui.handler.SessionHandler;
import com.fenvilin.letalk.ui.activity.contact.AddFriendActivity;
import com.fenvilin.letalk.ui.activity.CaptureActivity;
import com.fenvilin.letalk.ui.activity.GroupMemberSelectActivity;
import com.fenvilin.letalk.ui.activity.MainActivity;
import com.fenvilin.letalk.ui.adapter.RecentSessionAdapter;
import com.fenvilin.letalk.ui.fragment.base.BaseDataBindingFragment;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.utils.RoleUtils;
import com.fenvilin.letalk.utils.StatisticsUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.utils.DensityUtils;
import com.fenvilin.libs.swapeview.SwipeItemClickListener;
import com.fenvilin.libs.swapeview.SwipeMenu;
import com.fenvilin.libs.swapeview.SwipeMenuBridge;
import com.fenvilin.libs.swapeview.SwipeMenuCreator;
import com.fenvilin.libs.swapeview.SwipeMenuItem;
import com.fenvilin.libs.swapeview.SwipeMenuItemClickListener;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 聊天界面，也就是消息列表界面
 */
public class ChatFragment extends BaseDataBindingFragment<FragmentChatBinding> implements SessionHandler.Listener, SwipeItemClickListener{

    private RecentSessionAdapter   sessionAdapter;
    /**
     * volatile because it is written on the UI thread and read from ChatSessionThread.
     */
    private volatile SessionHandler sessionHandler;

    // 后台线程加载会话列表
    private HandlerThread   handlerThread;
    private Handler         handler;

    private PopupWindow     popupWindow;
    /**
     * Written by the background load and read on the main thread by the FriendEvent handler.
     */
    private volatile ArrayList<Long>       sessionIds       = new ArrayList<>(); //用来联系人获取用户status状态
    private volatile Map<String, Integer>  sessionPositions = new HashMap<>();

    private volatile boolean loginPending = false; //点击顶部登陆状态条，置true, 来判定是否是网络重连
    private boolean hidden    = false;
    private boolean resumed   = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    private void registerEvents() {
        // 注册事件
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Loads immediately, so the list appears without waiting for the first session event.
        if (isAdded()) {
            refreshSessionList();
        }
    }


    private void showLoading() {
        binding.header.loadingView.setVisibility(View.VISIBLE);
    }


    private void hideLoading() {
        binding.header.loadingView.setVisibility(View.GONE);
    }


    private void setupToolbar() {
        StringUtils.applyToolbarStyle(binding.header.titleBar, getActivity());
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    protected boolean isLoadingEnabled() {
        // Inverts the base class setting for this fragment.
        return !super.isLoadingEnabled();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tt_fragment_chat;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //弹出菜单
        initPopupMenu();

        // The layout manager is set before the adapter and the swipe menus are attached in
        // initRecyclerView.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        binding.recyclerView.setLayoutManager(layoutManager);
        initRecyclerView();

        //顶部控件
        setupToolbar();

        binding.hintLayout.setVisibility(View.GONE);

        // Created with this fragment as its listener, before the background thread that posts to
        // it starts.
        sessionHandler = new SessionHandler(this);
        handlerThread = new HandlerThread("ChatSessionThread");
        handlerThread.start();

        // Runs on ChatSessionThread's looper, so the session list is built off the UI thread. The
        // result must go back through sessionHandler and must not touch views here.
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 100:
                        if (isViewAvailable()) {
                            // A new list is filled by getRecentSessionList as an output parameter
                            // and then published as sessionIds. The FriendEvent handler reads it on
                            // the main thread to decide whether a contact update affects this list.
                            ArrayList<Long> loadedIds = new ArrayList<>();
                            List<ChatListItem> recentSessionList = IMSessionManager.getInstance().buildSessionItems(loadedIds);
                            sessionIds = loadedIds;
                            //获取好友信息而后展示出来
                            if (sessionIds != null && !sessionIds.isEmpty()) {
                                // A set drops duplicate ids, so each contact missing from
                                // ContactManager is requested only once per load. The reply comes
                                // back as a FriendEvent, which triggers another refresh.
                                Set<Long> unknownIdSet = new HashSet<>();
                                for (Long id : sessionIds) {
                                    if (IMContactManager.getInstance().findCachedUser(id) == null) {
                                        unknownIdSet.add(id);
                                    }
                                }

                                // 触发联系人请求、展示界面的更新
                                if (!unknownIdSet.isEmpty()) {
                                    ArrayList<Long> unknownIds = new ArrayList<Long>(unknownIdSet);
                                    IMContactManager.getInstance().requestUserIds(unknownIds);
                                }
                            }

                            if (sessionPositions == null) {
                                sessionPositions = new HashMap<>();
                            }
                            int position = 0;
                            // Maps each session key to its index in the loaded order. For example,
                            // a list [a, b, c] gives a→0, b→1, c→2.
                            for (ChatListItem recentInfo : recentSessionList) {
                                sessionPositions.put(recentInfo.getSessionKey(), position);
                                position++;
                            }

                            // The list is handed to sessionHandler as what = 1 rather than applied
                            // here, because this code is on the background thread.
                            Message message = Message.obtain();
                            message.what = 1;
                            message.obj = recentSessionList;
                            sessionHandler.sendMessage(message);
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        // Must run after handler is created, because registerEvents calls refreshSessionList,
        // which posts to handler.
        registerEvents();


        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Resumes image loading when scrolling stops and pauses it while the list is
                // moving, on every scroll-state change.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Fresco.getImagePipeline().resume();
                }else {
                    Fresco.getImagePipeline().pause();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });


    }


    @Override
    protected void onLoadData(Bundle savedInstanceState) {
        super.onLoadData(savedInstanceState);
        // Replays ConnectionManager's last event, so the notify bar reflects the current
        // connection state as soon as data loads.
        onEventMainThread(MsgSocketManager.getInstance().getConnectState());
    }

    @Override
    protected void onRefreshData(Bundle savedInstanceState) {
        super.onRefreshData(savedInstanceState);
        onEventMainThread(MsgSocketManager.getInstance().getConnectState());
    }

    private void initPopupMenu() {
        View layout = View.inflate(getActivity(), R.layout.more_dialog, null);
        ImageView arrow = (ImageView) layout.findViewById(R.id.arrow_up);
        PorterDuffColorFilter filter = new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), android.R.color.white), PorterDuff.Mode.MULTIPLY);
        arrow.setColorFilter(filter);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)arrow.getLayoutParams();
        // A 16 dp right margin on the arrow.
        layoutParams.setMargins(0, 0, DensityUtils.dip2px(getActivity(), 16), 0);

        TextView bt_send_group_chat = (TextView) layout.findViewById(R.id.bt_send_group_chat);

        bt_send_group_chat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    getActivity().getWindow().setAttributes(lp);
                }
                startGroupChat();
            }
        });

        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    getActivity().getWindow().setAttributes(lp);
                }
                return false;
            }
        });

        TextView bt_add_friend = (TextView) layout.findViewById(R.id.bt_add_friend);
        Drawable addFriend = getResources().getDrawable(R.drawable.ic_add_people);
        bt_add_friend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    getActivity().getWindow().setAttributes(lp);
                }

                StatisticsUtils.reportEvent(getActivity(), "InitiateConversation");
                Intent addFriendIntent = new Intent(getActivity(), AddFriendActivity.class);
                startActivity(addFriendIntent);
            }
        });

        TextView bt_qr_scan = (TextView) layout.findViewById(R.id.bt_qr_scan);
        Drawable qrScan = getResources().getDrawable(R.drawable.ic_qr_scan);
        // qrScan is sized to the add-friend icon's intrinsic size, so both icons match.
        // setCompoundDrawables draws nothing without bounds.
        qrScan.setBounds(0, 0, addFriend.getIntrinsicWidth(), addFriend.getIntrinsicHeight());
        bt_qr_scan.setCompoundDrawables(qrScan, null, null, null);
        bt_qr_scan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    getActivity().getWindow().setAttributes(lp);
                }

                // 跳转到扫二维码界面
                StatisticsUtils.reportEvent(getActivity(), "QrCode");
                Intent scan = new Intent(getActivity(), CaptureActivity.class);
                startActivity(scan);
            }
        });


        popupWindow = new PopupWindow(layout,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background is needed for the outside-touch dismissal to take effect.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);
                // A touch outside the popup dismisses it and is consumed. Other touches pass
                // through after alpha is restored.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        // Restores the window alpha however the popup closes, including back press and
        // programmatic dismiss.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);
            }
        });

        popupWindow.setAnimationStyle(R.style.LeTalk_PopupWindow_Top);
        //是否显示创建群组按钮
        if (RoleUtils.hasTeacherRole()) {
            bt_send_group_chat.setVisibility(View.VISIBLE);
        } else {
            bt_send_group_chat.setVisibility(View.GONE);
        }
    }

    private void startGroupChat() {
        StatisticsUtils.reportEvent(getActivity(), "InitiateConversation");
        Intent intent = new Intent(getActivity(), GroupMemberSelectActivity.class);
        // Builds a session key of type 4 from the user's own login id. onItemClick also routes
        // type 4 to startChat.
        intent.putExtra("chat_session_key", SessionKeyBuilder.buildSessionKey(IMLoginManager.getInstance().getLoginId(), 4));
        startActivity(intent);
    }

    /**
     * 初始化recyclerview
     */
    private void initRecyclerView() {
        if (sessionAdapter == null) {
            sessionAdapter = new RecentSessionAdapter(getActivity());
        }

        SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
            private SwipeMenuItem stickTopItem;
            private SwipeMenuItem deleteItem;
            // 创建右侧的菜单
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                // Both menu items are built once and reused for every row this creator inflates.
                if (stickTopItem == null) {
                    stickTopItem = new SwipeMenuItem(getActivity())
                            .setBackground(new ColorDrawable(Color.rgb(72, 187, 125)))
                            .setText(getString(R.string.common_to_top))
                            .setTextSize(DensityUtils.spToPx(getActivity(), 15))
                            .setTag("TAG_STICK_TOP")
                            .setTextColor(getResources().getColor(android.R.color.white))
                            .setWidth(DensityUtils.dip2px(getActivity(), 70))
                            .setHeight(-1);
                }

                if (deleteItem == null) {
                    deleteItem = new SwipeMenuItem(getActivity())
                            .setBackground(new ColorDrawable(Color.rgb(255, 80, 80)))
                            .setText(getString(R.string.common_delete))
                            .setTextSize(DensityUtils.spToPx(getActivity(), 15))
                            .setTag("TAG_DELETE_SESSION")
                            .setTextColor(getResources().getColor(android.R.color.white))
                            .setWidth(DensityUtils.dip2px(getActivity(), 70))
                            .setHeight(-1);
                }

                // Types 1 and 2 get stick-top and delete. All other types get only stick-top, so
                // those sessions cannot be deleted by swiping.
                switch (viewType) {
                    case 1:
                    case 2:
                        rightMenu.addMenuItem(stickTopItem);
                        rightMenu.addMenuItem(deleteItem);
                        break;

                    default:
                        rightMenu.addMenuItem(stickTopItem);
                        break;
                }
            }
        };

        binding.recyclerView.setSwipeMenuCreator(menuCreator);

        // 点击的监听
        SwipeMenuItemClickListener menuItemClickListener = new SwipeMenuItemClickListener() {
            @Override
            public void onMenuItemClick(SwipeMenuBridge menuBridge) {
                if (menuBridge != null) {
                    int position = menuBridge.getAdapterPosition();
                    if (sessionAdapter != null) {
                        ChatListItem recentInfo = sessionAdapter.getItem(position);
                        if (recentInfo != null) {
                            // Index 0 is always stick-top because it is added first for every view
                            // type. Any other index is delete.
                            if (menuBridge.getPosition() == 0) {
                                // Session 置顶
                                UserSettings.getInstance().init(getActivity());
                                // Type 102 also records that its stick switch has been handled.
                                if (recentInfo.getSessionType() == 102) {
                                    UserSettings.getInstance().setFlag("key_school_announce_stick_switch_handled", true);
                                }
                                UserSettings.getInstance().switchUser(IMLoginManager.getInstance().getLoginId());
                                // Inverts the current top flag. The store is initialised and given
                                // the current login id before the write.
                                UserSettings.getInstance().setSessionTop(recentInfo.getSessionKey(), recentInfo.isTop() ? false : true);
                            } else {
                                // Session 删除
                                IMSessionManager.getInstance().onSessionDeleted(recentInfo);
                            }
                        }
                    }
                    // Closes the menu even when the row could not be resolved, so it never stays
                    // open.
                    menuBridge.closeMenu();// 关闭被点击的菜单。
                }
            }
        };

        binding.recyclerView.setSwipeMenuItemClickListener(menuItemClickListener);

        // 列表的点击事件，
        binding.recyclerView.setSwipeItemClickListener(this);
        binding.recyclerView.setAdapter(sessionAdapter);
    }

    public void dismissLoadingDialog() {
        hideLoading();
        // Dialog id 1 is removed along with the inline loading view.
        getActivity().removeDialog(1);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Tracked for the visibility checks before showing the loading view and toasts.
        this.hidden = hidden;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumed is true only between onResume and onPause and gates the group-deleted toast.
        this.resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.resumed = false;
    }

    @Override
    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters first, so no event reaches a destroyed fragment. quit() then drops any
        // pending debounced load.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }

    @Override
    public void onItemClick(View itemView, int position) {
        ChatListItem recentInfo = sessionAdapter.getItem(position);

        // The adapter can return null for a stale position. The click is then logged and ignored.
        if(recentInfo == null){
            Debugger.w("ChatFragment", "onItemClick, recentInfo is null, position is "+position);
            return;
        }

        // Types 1, 2 and 4 open a chat by session key. Type 205 opens a system session. Every
        // other type opens a generic session with name, avatar and peer id.
        switch (recentInfo.getSessionType()) {
            case 1:
            case 2:
            case 4:
                ChatUiHelper.openChatBySessionKey(getActivity(), recentInfo.getSessionKey());
                break;

            case 205:
                ChatUiHelper.openMessageTodo(getActivity());
                break;

            default:
               ChatUiHelper.openAfficheList(getActivity(), recentInfo.getSessionKey(), recentInfo.getSessionType(), recentInfo.getDisplayName(), recentInfo.getAvatarUrl(), null);
                break;
        }


    }

    public void onEventMainThread(RecentSessionEvent event) {
        switch (event.type) {
            case RECENT_SESSION_LIST_UPDATE:
            case RECENT_SESSION_LIST_SUCCESS:
            case SET_SESSION_TOP: 		// session置顶
            case SHIELD_STATUS_UPDATE:
                if (isAdded()) {
                    refreshSessionList();
                }
                break;

        }
    }


    public void onEventMainThread(GroupEvent event) {
        switch (event.getResult()) {
            case GROUP_INFO_OK:
            case GROUP_MEMBER_CHANGE_SUCCESS:
            case GROUP_OWNER_CHANGE_OK:
            case GROUP_INFO_UPDATED:
                if (isAdded()) {
                    refreshSessionList();
                }
                break;
            case GROUP_SHIELD_OK: 		// group shield成功
                // A successful shield changes the unread total, so the group row and the main
                // badge are both updated.
                updateUnreadCount(event.getGroup());
                break;
            case GROUP_SHIELD_FAIL:
            case GROUP_SHIELD_TIMEOUT:
                showRequestFailed();
                break;

            case GROUP_DELETE_GROUP_NOTIFY_FROM_PLATFORM:
                String groupName = event.getGroup().getMainName();
                // The toast is shown only while the fragment is resumed and not hidden, and only
                // for a non-empty group name.
                if (resumed && !hidden && !TextUtils.isEmpty(groupName)) {
                    ToastUtils.makeText(getActivity(), String.format(getString(R.string.group_delete_for_platform), groupName), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public void onEventMainThread(UnreadMessageEvent event) {
        switch (event.action) {
            case UNREAD_MSG_RECEIVED:
            case UNREAD_MSG_LIST_OK:
            case SESSION_READ_UNREAD_MSG:
            case UNREAD_MSG_CACHE_OK:
                if (isAdded()) {
                    refreshSessionList();
                }
                break;
        }
    }

    public void onEventMainThread(FriendEvent event) {
        switch (event.action) {
            case FRIEND_INFO_UPDATE:
                // Refreshes only when an updated friend id appears in the current sessions, and
                // skips the work while the adapter is empty.
                if (isAdded() && (event.data instanceof List) && sessionIds != null && !sessionIds.isEmpty()) {
                    @SuppressWarnings("unchecked")
                    List<Long> friendIds = (List<Long>) event.data;

                    int itemCount = sessionAdapter.getItemCount();

                    if (itemCount > 0) {
                        Boolean needUpdate = false;
                        for (Long userId : friendIds) {
                            if (sessionIds.contains(userId)) {
                                needUpdate = true;
                                break;
                            }
                        }

                        if (needUpdate) {
                            refreshSessionList();
                        }
                    }
                }
                break;

            case FRIEND_INFO_OK:
                if (isAdded()) {
                    refreshSessionList();
                }
                break;

        }
    }


    public void onEventMainThread(LoginEvent event) {
        switch (event) {
            // 登陆进行中
            case LOCAL_LOGIN_SUCCESS:
            case LOGINING:
                if (binding.loginProgress != null) {
                    binding.loginProgress.setVisibility(View.VISIBLE);
                }
                break;
            // 登陆成功
            case LOCAL_LOGIN_MSG_SERVICE:
            case LOGIN_OK:
                // Clears the user-retry flag, so a later failure is treated as automatic again.
                loginPending = false;
                binding.notifyBar.setVisibility(View.GONE);

                break;
            case LOGIN_AUTH_FAILED:
            case LOGIN_INNER_FAILED:
                handleLoginFailure(event);
                break;

            // Every LoginEvent not listed above hides the login progress.
            default:
                binding.loginProgress.setVisibility(View.GONE);
                break;
        }
    }


    public void onEventMainThread(ConnectState event) {
        switch (event) {
            case MSG_SERVER_DISCONNECTED:
                showConnectionError();
                break;

            case CONNECT_MSG_SERVER_FAILED:
            case REQ_MSG_SERVER_ADDRS_FAILED:
                showConnectionError();
                handleConnectFailure(event);
                break;
        }
    }

    private void handleLoginFailure(LoginEvent event) {
        // loginPending is true only after the user tapped the notify bar. In that case any login
        // failure is reported. Without it, only auth failure is acted on, and inner failures stay
        // silent.
        if (loginPending) {
            loginPending = false;
            String errorTip = getString(ChatUiHelper.getLoginErrorMessageRes(event));
            binding.loginProgress.setVisibility(View.GONE);
            ToastUtils.makeText(getActivity(), errorTip, Toast.LENGTH_SHORT).show();
            // Auth failure logs out, resets the connection and finishes the activity. The sticky
            // event is removed so it is not delivered again to a new subscriber.
            if (LoginEvent.LOGIN_AUTH_FAILED == event) {
                IMLoginManager.getInstance().logout();
                MsgSocketManager.getInstance().disconnect();
                getActivity().finish();
                EventBus.getDefault().removeStickyEvent(event);
            }
        }else {
            if (LoginEvent.LOGIN_AUTH_FAILED == event) {
                String errorTip = getString(ChatUiHelper.getLoginErrorMessageRes(event));
                ToastUtils.makeText(getActivity(), errorTip, Toast.LENGTH_SHORT).show();
                IMLoginManager.getInstance().logout();
                MsgSocketManager.getInstance().disconnect();
                getActivity().finish();
                EventBus.getDefault().removeStickyEvent(event);
            }
        }
    }

    private void handleConnectFailure(ConnectState event) {
        // Connect failures get a toast only for a retry the user started from the notify bar.
        // Automatic reconnect failures only show the error bar.
        if (loginPending) {
            loginPending = false;
            String errorTip = getString(ChatUiHelper.getConnectErrorMessageRes(event));
            binding.loginProgress.setVisibility(View.GONE);
            binding.loginProgress.setVisibility(View.GONE);
            ToastUtils.makeText(getActivity(), errorTip, Toast.LENGTH_SHORT).show();
            EventBus.getDefault().removeStickyEvent(event);
        }
    }


    private void updateUnreadCount(GroupEntity entity) {
        if (entity == null) {
            return;
        }

        // 更新消息未读总数显示
        sessionAdapter.updateGroup(entity);
        int unreadCount = UnreadMsgManager.getInstance().getTotalUnreadCount();
        ((MainActivity) getActivity()).setChatUnreadCount(unreadCount);
    }


    private void showRequestFailed() {
        ToastUtils.makeText(getActivity(), R.string.req_msg_failed, Toast.LENGTH_SHORT).show();
    }



    public void setPcOnlineStatus(boolean isOnline) {
        if (isOnline) {
            binding.loginProgress.setVisibility(View.GONE);
            binding.notifyBar.setVisibility(View.VISIBLE);
            binding.notifyIcon.setImageResource(R.drawable.pc_notify);
            binding.notifyText.setText(R.string.pc_status_notify);
            // Tapping the PC-online bar only shows the login progress.
            binding.notifyBar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击PC在线提示时显示进度
                    binding.loginProgress.setVisibility(View.VISIBLE);
                }
            });
        } else {
            binding.notifyBar.setVisibility(View.GONE);
        }
    }

    private void showConnectionError() {
        if (binding.loginProgress != null) {
            binding.loginProgress.setVisibility(View.GONE);
        }

        if (binding.notifyBar != null) {
            binding.notifyIcon.setImageResource(R.drawable.warning);
            binding.notifyBar.setVisibility(View.VISIBLE);
            binding.notifyArrow.setVisibility(View.GONE);

            // 设置断开原因
            if (IMLoginManager.getInstance().isKickedOut()) {
                binding.notifyText.setText(R.string.disconnect_kickout);
            } else {
                binding.notifyText.setText(R.string.no_network);
            }
            binding.notifyBar.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        // The flag is set before relogin, so the failure handlers can tell this
                        // attempt was user-initiated.
                        loginPending = true;
                        IMLoginManager.getInstance().startLogin();
                        binding.loginProgress.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtils.makeText(getActivity(), R.string.no_network_toast, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void refreshSessionList() {
        if (!isViewAvailable()) {
            return;
        }

        boolean userLoadReady = IMContactManager.getInstance().isFriendInfoReady();
        boolean groupLoadReady = GroupManager.getInstance().isGroupInfoReady();
        boolean sessionLoadReady = IMSessionManager.getInstance().isRecentListReady();

        // The list is loaded only when users, groups and sessions are all ready. Otherwise any
        // loading indicator is dismissed and nothing is posted.
        if (userLoadReady && groupLoadReady && sessionLoadReady) {
            // 计算消息未读总数，用于首页"聊天"未读总数显示
            int unreadCount = UnreadMsgManager.getInstance().getTotalUnreadCount();
            ((MainActivity) getActivity()).setChatUnreadCount(unreadCount);
            // Removing any pending 100 before posting a new one debounces reloads, so a burst of
            // events within 500 ms costs a single load on ChatSessionThread instead of one per
            // event.
            handler.removeMessages(100);
            handler.sendEmptyMessageDelayed(100, 500);

            // The spinner shows only while the fragment is visible and has no rows, so a reload
            // never covers a list that is already displayed.
            if (!hidden && sessionAdapter.getItemCount() <= 0) {
                showLoading();
            }
        } else {
            dismissLoadingDialog();
        }
    }

    /**
     * 根据会话列表是否为空切换显示
     */
    private void updateEmptyState(List<ChatListItem> recentSessionList) {
        // A null or empty list shows the empty layout. Any other list shows the RecyclerView.
        // Either way the loading layout is hidden.
        if (recentSessionList == null || recentSessionList.size() == 0) {
            binding.loadingLayout.setVisibility(View.GONE);
            binding.recyclerView.setVisibility(View.GONE);
            binding.emptyLayout.setVisibility(View.VISIBLE);
            binding.emptyImage.setImageResource(R.drawable.ic_empty_content);
            binding.emptyText.setText(R.string.chat_no_message);
        } else {
            binding.loadingLayout.setVisibility(View.GONE);
            binding.recyclerView.setVisibility(View.VISIBLE);
            binding.emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 回到第一个未读
     */
    public void scrollToFirstUnread() {
        if (binding.recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = binding.recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();

                // The search for the next unread row starts from the first visible row.
                int targetItemPosition = sessionAdapter.getNextUnreadPosition(firstVisibleItemPosition);

                binding.recyclerView.scrollToPosition(targetItemPosition);
            }
        }
    }

    /**
     * 点击显示pop menu
     */
    public void togglePopupMenu() {
        if (popupWindow != null && !popupWindow.isShowing()) {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            // Dims the activity window while the popup is open. Every dismiss path resets alpha to
            // 1.0.
            lp.alpha = 0.7f;
            getActivity().getWindow().setAttributes(lp);

            if (getActivity() instanceof MainActivity) {
                // The showAsDropDown overload taking a gravity exists from API 19 onward.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    popupWindow.showAsDropDown(((MainActivity) getActivity()).toolbar, 0, 0, Gravity.RIGHT);
                } else {
                    // Before API 19 the popup is placed manually below the status bar plus the
                    // toolbar height. If status_bar_height cannot be resolved, the exception is
                    // caught and the popup is not shown.
                    try {
                        Resources res = getActivity().getResources();
                        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
                        int pxStatus = res.getDimensionPixelSize(resourceId);
                        int navHeight = ((MainActivity) getActivity()).toolbar.getHeight();
                        popupWindow.showAtLocation(((MainActivity) getActivity()).toolbar, Gravity.TOP | Gravity.RIGHT, 0, pxStatus + navHeight);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (popupWindow != null && popupWindow.isShowing()) {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 1.0f;
            getActivity().getWindow().setAttributes(lp);
            popupWindow.dismiss();
        }
    }

    @Override
    public void onSessionListLoaded(List<ChatListItem> recentSessionList) {
        // The loaded list is dropped if the view is gone by the time the background load returns.
        if (!isViewAvailable()) {
            return;
        }
        // 隐藏加载dialog, 回到主线程内部的UI处理逻辑
        dismissLoadingDialog();
        updateEmptyState(recentSessionList);
        sessionAdapter.setData(recentSessionList);

        if (getActivity() instanceof MainActivity) {
            long count = FriendMsgManager.getInstance().getUnreadCount();
            // The badge is capped at 100. For example, a total of 250 shows 100 and a total of 42
            // shows 42. Below 100 the long to int cast cannot overflow.
            if (count >= 100) {
                ((MainActivity) getActivity()).setMessageCount(100);
            } else {
                ((MainActivity) getActivity()).setMessageCount((int) count);
            }
        }
    }
}
