/*
 * Drives automatic reconnection of the message socket from three inputs: EventBus events about
 * socket and login state, app foreground and background changes, and system connectivity
 * broadcasts. Each trigger posts message 1 to a private Handler, which re-checks login, kick-out
 * and socket state before dropping the socket and asking MsgSocketManager to reconnect. A
 * successful login posts message 2 five seconds later to reset the backoff. The delay, the last
 * network-change time and the foreground flag are fields shared by the Handler and the event
 * methods. onNormalLoginOk must run to subscribe the listeners, and reset removes them again.
 */
package com.fenvilin.letalk.imservice.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.imservice.event.AppStatus;
import com.fenvilin.letalk.imservice.event.ConnectState;
import com.fenvilin.letalk.imservice.event.LoginEvent;
import com.fenvilin.letalk.imservice.event.OperationResult;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.tencent.bugly.beta.Beta;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * 断线重连管理器
 */
public class GroupManager2 extends BaseManager {
    /**
     * Eagerly created singleton; registerNetworkReceiver and reset pass this same instance to
     * EventBus, so only it receives the onEventMainThread calls below.
     */
    private static GroupManager2 instance = new GroupManager2();
    public static GroupManager2 getInstance() {
        return instance;
    }
    private GroupManager2(){}

    // 用来表示当前的状态，指示是尝试登录还是已经登录
    private volatile OperationResult state = OperationResult.NONE;
    /**
     * Wall-clock milliseconds of the last connected Wi-Fi or mobile broadcast. 0 means none has
     * been seen yet, which lets the first such broadcast trigger a reconnect with no debounce.
     * Only the receiver assigns it, so reset leaves it as it is.
     */
    private long lastNetworkChangeTime;

    // 重连延迟(毫秒)
    private int reconnectDelay = 0;

    /**
     * Set by AppStatus events and read after each reconnect attempt to pick the next delay: 10 s
     * in the foreground, 20 s in the background.
     */
    private boolean foreground = true;

    /**
     * Changed only through the counter methods and reset; within this class it is read only by
     * getReconnectCount.
     */
    private int reconnectCount = 0;

    /**
     * Message what 1 is a reconnect attempt and what 2 is the post-login check that resets the
     * delay; the event methods cancel pending work by removing these codes.
     */
    private ReconnectHandler reconnectHandler = new ReconnectHandler(this);

    /**
     * Holds the manager only through a weak reference, so queued delayed messages do not keep it
     * strongly reachable through the handler.
     */
    private static class ReconnectHandler extends Handler{

        private WeakReference<GroupManager2> manager;

        private ReconnectHandler(GroupManager2 manager){
            this.manager = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the manager has been collected, the message is logged and dropped without
            // rescheduling.
            GroupManager2 reconnectManager = manager.get();
            if (null == reconnectManager) {
                Debugger.e("IMReconnectManager", "handleMessage, IMReconnectManager is gone!");
                return;
            }

            switch (msg.what) {
                case 1:
                    // No attempt is made when the user is not logged in, was kicked out, or the
                    // socket is already connected; these early returns also leave the delay
                    // unchanged.
                    if (!IMLoginManager.getInstance().isLoggedIn() || IMLoginManager.getInstance().isKickedOut()
                            || MsgSocketManager.getInstance().isConnected()) {
                        Debugger.d("IMReconnectManager", "handleMessage, not need to reconnect!");
                        return;
                    }

                    // 正在连接或登录中则不重复重连
                    if (reconnectManager.isConnectingOrLogging()) {
                        Debugger.d("IMReconnectManager", "handleMessage, failed to reconnect, reconnect is going!");
                        return;
                    }

                    Debugger.d("IMReconnectManager", "handleMessage, start to reconnect!");
                    if (NetworkUtils.isNetworkAvailable(reconnectManager.context)) {
                        MsgSocketManager.getInstance().disconnect();
                        MsgSocketManager.getInstance().reconnectMsg();
                    } else {
                        Debugger.d("IMReconnectManager", "handleMessage, failed to reconnect, no network!");
                        // Removing pending attempts first keeps a single one queued. It is
                        // re-posted with the delay as it stood before this attempt, e.g. 0 on a
                        // first failure, so that retry runs at once and later ones wait 10 or 20 s
                        // until the network returns.
                        reconnectManager.reconnectHandler.removeMessages(1);
                        reconnectManager.reconnectHandler.sendEmptyMessageDelayed(1, reconnectManager.reconnectDelay);
                    }

                    // The delay is raised only after this attempt has started or been re-posted,
                    // so it applies to the next one. Example: after a first socket failure with
                    // delay 0, the attempt runs at once and the delay becomes 10000 ms in the
                    // foreground; a further failure then waits 10 s, until message 2 sets it back
                    // to 0.
                    if (reconnectManager.foreground) {
                        reconnectManager.reconnectDelay = 10 * 1000;
                    } else {
                        reconnectManager.reconnectDelay = 20 * 1000;
                    }
                    break;
                case 2:
                    // Runs 5 s after a login success; if the socket dropped in the meantime, the
                    // raised delay is kept.
                    if (MsgSocketManager.getInstance().isConnected()) {
                        // 连接已稳定，重置重连延迟
                        reconnectManager.reconnectDelay = 0;
                        Debugger.d("IMReconnectManager", "handleMessage, reset mReconnectTimeDelay is 0");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only a connected and available Wi-Fi or mobile network counts; other network types are
     * ignored, and a lost network is only logged.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (null == info) {
                    return;
                }

                if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        long deltaTime = System.currentTimeMillis() - lastNetworkChangeTime;
                        // The timestamp is updated on every qualifying broadcast, so a burst stays
                        // suppressed. Broadcasts at 0 s, 4 s and 13 s trigger only at 0 s, because
                        // 4 s and 13 s each fall within 10 s of the one before; a broadcast at 25
                        // s triggers again.
                        if (lastNetworkChangeTime == 0  ||  deltaTime > (1000 * 10)) {
                            // 两次网络变化间隔超过10s才立即触发重连
                            if (reconnectHandler != null) {
                                // Any queued attempt, even a delayed one, is replaced by an
                                // immediate one.
                                reconnectHandler.removeMessages(1);
                                reconnectHandler.sendEmptyMessageDelayed(1, 0);
                            }
                        }
                        lastNetworkChangeTime = System.currentTimeMillis();
                        Debugger.d("IMReconnectManager", "network is available!");

                        // 网络变化的时候，无论何种情况下都要进行更新checkUpdateInfo
                        Beta.checkUpgrade(false, true);
                    }
                } else {
                    Debugger.d("IMReconnectManager", "network is not available!");
                }

            }
        }
    };

    @Override
    public void onInit() {
        Debugger.d("IMReconnectManager", "doOnStart");
    }

    /**
     * Subscribes to events and broadcasts, then records the logged-in state.
     */
    public void onNormalLoginOk(){
        Debugger.d("IMReconnectManager", "onNormalLoginOk");
        registerNetworkReceiver();
        markLoginSuccess();
    }

    /**
     * The EventBus registration is guarded against duplicates, but the broadcast receiver is
     * registered with the manager's context on every call.
     */
    public void registerNetworkReceiver() {
        if (!EventBus.getDefault().isRegistered(instance)) {
            EventBus.getDefault().register(instance);
        }
        //注册网络监听
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkReceiver, intentFilter);
    }

    public void markLoginSuccess() {
        state = OperationResult.SUCCESS;
    }

    /**
     * Undoes registerNetworkReceiver and clears the state and the counter. An exception from
     * either unregister call skips the remaining assignments and is only logged; for example,
     * Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered. Pending handler messages and the current delay are left untouched.
     */
    public void reset(){
        Debugger.d("IMReconnectManager", "reset");
        try{
            EventBus.getDefault().unregister(instance);
            context.unregisterReceiver(networkReceiver);
            state = OperationResult.NONE;
            reconnectCount = 0;
        }catch (Exception e){
            Debugger.e("IMReconnectManager", "reset, Exception ="+e.getMessage());
        }
    }

    // 获取重连次数
    public int getReconnectCount() {
        return reconnectCount;
    }
    // 重置重连次数
    public void resetReconnectCount(){
        reconnectCount = 0;
    }
    // 增加重连次数
    public void incrementReconnectCount(){
        reconnectCount++;
    }

    /**
     * 判断socket的状态来完成自动的断线重连机制
     */
    public void onEventMainThread(ConnectState connectState) {
        Debugger.d("IMReconnectManager", "onEventMainThread, SocketEvent event is " + connectState);
        // CONNECT_DIS_BREAK cancels both pending attempts and pending delay resets, so no
        // reconnect follows.
        switch (connectState) {
            case CONNECT_DIS_BREAK:
                reconnectHandler.removeMessages(1);
                reconnectHandler.removeMessages(2);
                break;
            // Each failure schedules an attempt after the current delay without first removing
            // earlier ones; handleMessage's state checks skip extra queued attempts once the
            // socket is connected or connecting. Cancelling message 2 keeps the raised delay after
            // a failed connection.
            case CONNECT_MSG_SERVER_FAILED:
            case MSG_SERVER_DISCONNECTED:
            case REQ_MSG_SERVER_ADDRS_FAILED:
                // 连接失败或断开，开启重连机制
                Debugger.d("IMReconnectManager", "onEventMainThread, socket disconnect, reason is " + connectState);
                state = OperationResult.NONE;
                if (reconnectHandler != null) {
                    reconnectHandler.sendEmptyMessageDelayed(1, reconnectDelay);
                    Debugger.d("IMReconnectManager", "onEventMainThread, start reconnect, mReconnectTimeDelay is " + reconnectDelay);
                }

                if (reconnectHandler != null) {
                    reconnectHandler.removeMessages(2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles login results like the ConnectState events: LOGIN_BREAK cancels everything,
     * LOGIN_INNER_FAILED sets state to NONE and schedules an attempt, and a successful login sets
     * SUCCESS and starts the 5 s stability check.
     */
    public void onEventMainThread(LoginEvent loginEvent) {
        Debugger.d("IMReconnectManager", "onEventMainThread, LoginEvent event is " + loginEvent);
        switch (loginEvent) {
            case LOGIN_BREAK:
                reconnectHandler.removeMessages(1);
                reconnectHandler.removeMessages(2);
                break;
            case LOGIN_INNER_FAILED:
                // 登录失败，开启重连机制
                Debugger.d("IMReconnectManager", "onEventMainThread, LoginEvent, login failure!");
                state = OperationResult.NONE;
                if (reconnectHandler != null) {
                    Debugger.d("IMReconnectManager", "onEventMainThread, LoginEvent, start reconnect, mReconnectTimeDelay is " + reconnectDelay);
                    reconnectHandler.sendEmptyMessageDelayed(1, reconnectDelay);
                }

                if (reconnectHandler != null) {
                    reconnectHandler.removeMessages(2);
                }
                break;
            // LOCAL_LOGIN_MSG_SERVICE is handled exactly like LOGIN_OK.
            case LOCAL_LOGIN_MSG_SERVICE:
            case LOGIN_OK:
                // 如果状态为成功状态，则要开始计时器，如果5s后连接仍正常，则把reconnectTimeDelay置0
                Debugger.d("IMReconnectManager", "onEventMainThread, LoginEvent, login successfully!");
                state = OperationResult.SUCCESS;
                if (reconnectHandler != null) {
                    reconnectHandler.removeMessages(1);
                }

                if (reconnectHandler != null) {
                    // Removing before posting makes each new login restart the 5 s window instead
                    // of adding a second check.
                    reconnectHandler.removeMessages(2);
                    // 5秒后，完全建立连接，则连接成功，否则就算login status ok
                    reconnectHandler.sendEmptyMessageDelayed(2, 5000);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Going to the background only makes later delays 20 s. Coming back starts an immediate
     * attempt when the last recorded result is NONE or the socket is down.
     */
    public void onEventMainThread(AppStatus appStatus){
        Debugger.d("IMReconnectManager", "onEventMainThread, ActivityStatusEvent, mStatus is " + state);
        switch (appStatus) {
            case BACKGROUND:
                foreground = false;
                break;
            case FOREGROUND:
                if (state == OperationResult.NONE || !MsgSocketManager.getInstance().isConnected()) {
                    if (null != reconnectHandler) {
                        reconnectHandler.sendEmptyMessageDelayed(1, 0);
                    }
                }

                foreground =true;
                break;
            default:
                break;
        }
    }

    /**
     * True while server addresses are being requested, the socket is connecting or login is in
     * progress; handleMessage uses it so a second connection is not started over one already under
     * way.
     */
    private boolean isConnectingOrLogging() {
        ConnectState socketStatus = MsgSocketManager.getInstance().getConnectState();
        LoginEvent loginStatus = IMLoginManager.getInstance().getLoginState();
        return (socketStatus.equals(ConnectState.CONNECTING_MSG_SERVER)
                ||  socketStatus.equals(ConnectState.REQING_MSG_SERVER_ADDRS)
                || loginStatus.equals(LoginEvent.LOGINING));
    }
}
