/*
 * Long-running IM service that holds a set of singleton managers and drives them from EventBus
 * events. The constructor caches each manager's singleton, and onCreate records version, device
 * and client strings. startWork, called through AbsWorkService, registers with EventBus, passes
 * those strings and the application context to the managers' setup methods, and arms a 300-second
 * timer. If no user id is loaded, startWork also tries an automatic login from saved login info.
 * Login events then pick one of three init paths or releaseAll, and local clients reach the
 * managers through LocalBinder and the getters; the stop flag and timer are static, so every
 * instance shares them.
 */
package com.fenvilin.letalk.imservice.service;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.fenvilin.letalk.datebase.DatabaseManager;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.datebase.cache.UserSettings;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.imservice.daemon.AbsWorkService;
import com.fenvilin.letalk.imservice.event.LoginEvent;
import com.fenvilin.letalk.imservice.event.MessageEvent;
import com.fenvilin.letalk.imservice.manager.FriendMsgManager;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.GroupManager2;
import com.fenvilin.letalk.imservice.manager.HeartBeatManager;
import com.fenvilin.letalk.imservice.manager.IMContactManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.manager.IMMessageManager;
import com.fenvilin.letalk.imservice.manager.IMSessionManager;
import com.fenvilin.letalk.imservice.manager.MsgSocketManager;
import com.fenvilin.letalk.imservice.manager.NotificationHelper;
import com.fenvilin.letalk.imservice.manager.UnreadMsgManager;
import com.fenvilin.letalk.imservice.manager.UserDetailManager;
import com.fenvilin.letalk.ui.widget.dialog.MarketingShowDialog;
import com.fenvilin.letalk.utils.StatisticsUtils;
import com.fenvilin.libs.info.AppInfo;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;

import de.greenrobot.event.EventBus;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class IMService extends AbsWorkService
{

    @Override
    public void onCreate()
    {
        // The three strings set below are read later by startWork, so they have to be in place
        // before any start command is handled.
        super.onCreate();
        appVersion = "2.9.1";
        deviceInfo = AppInfo.getDeviceInfo();
        clientInfo = AppInfo.getClientInfo();
    }

    /**
     * EventBus calls this for each posted MessageEvent once startWork has registered the service.
     * Only MSG_RECEIVED_MESSAGE is handled: its payload must be a ChatMessage or the cast throws,
     * and the message goes to messageManager before unreadManager.
     */
    public void onEvent(MessageEvent messageEvent)
    {
        switch (messageEvent.type)
        {
            case MSG_RECEIVED_MESSAGE:
            {
                ChatMessage message = (ChatMessage) messageEvent.payload;
                messageManager.dispatchSessionMessage(message);
                unreadManager.addUnreadMessage(message);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Maps each login outcome to a setup path. A network login runs initLoggedIn and a local login
     * runs initLocalLogin, both followed by initClassLib; the message-service case runs only
     * initLocalMessageService, and logout tears down with releaseAll.
     */
    public void onEvent(LoginEvent loginEvent)
    {
        switch (loginEvent)
        {
            case LOGIN_OK:
                initLoggedIn();
                initClassLib();
                // If no cached user detail exists for the current peer id, a detail request is
                // sent for it.
                if (getDbSessionManager().getUserDetail(getUserInfoManager().getPeerId()) == null)
                {
                    UserDetailManager.getInstance().requestUserDetail(Long.valueOf(IMLoginManager.getInstance().getPeerId()));
                }
                break;
            case LOCAL_LOGIN_SUCCESS:
                initLocalLogin();
                initClassLib();
                break;
            case LOCAL_LOGIN_MSG_SERVICE:
                initLocalMessageService();
                break;
            case LOGIN_OUT:
                releaseAll();
                break;
            default:
                break;
        }
    }

    // 把网址和当前登录用户信息交给课堂播放库
    private void initClassLib()
    {
        // SystemConfig is initialised on demand so the web URL lookup below works even if nothing
        // has initialised it yet.
        if (!SystemConfig.getInstance().isInitialized())
        {
            SystemConfig.getInstance().init(this);
        }
        String webUrl = SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.WEB_URL);
        String ticket = getUserInfoManager().getLoginTicket();
        long userId = getUserInfoManager().getPeerId();
        // getLoginUser() is dereferenced directly, so this path needs a login user to be present
        // when a login event arrives.
        String name = getUserInfoManager().getLoginUser().getName();
        long roleId = getUserInfoManager().getRoleId();
        CmakeGlobalData.init(getApplicationContext(), webUrl, userId, name, ticket, roleId);
    }

    /**
     * ----------------------AbsWorkService impl---------------------------
     */


    /**
     * 是否已请求停止工作
     */
    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId)
    {
        // Returns the static flag written by stopWork, the only place in this class that sets it.
        return stopRequested;
    }

    @Override
    public void startWork(Intent intent, int flags, int startId)
    {
        // The isRegistered check keeps repeated start commands from registering twice, which
        // EventBus rejects with an exception. Priority 10 makes this subscriber receive events
        // ahead of lower-priority subscribers on the same thread mode.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(IMService.this, 10);
        }
        Context ctx = getApplicationContext();
        // dbSessionManager is initialised here, before the auto-login block at the end reads saved
        // login info from it.
        dbSessionManager.init(ctx);
        connectionManager.setup(ctx, appVersion, deviceInfo, clientInfo);
        userInfoManager.setup(ctx, appVersion, deviceInfo, clientInfo);
        friendManager.setup(ctx, appVersion, deviceInfo, clientInfo);
        messageManager.setup(ctx, appVersion, deviceInfo, clientInfo);
        groupManager.setup(ctx, appVersion, deviceInfo, clientInfo);
        notifyManager.setup(ctx, appVersion, deviceInfo, clientInfo);
        unreadManager.setup(ctx, appVersion, deviceInfo, clientInfo);
        recentManager.setup(ctx, appVersion, deviceInfo, clientInfo);
        historyManager.setup(ctx, appVersion, deviceInfo, clientInfo);
        noticeManager.setup(ctx, appVersion, deviceInfo, clientInfo);
        fileManager.setup(ctx, appVersion, deviceInfo, clientInfo);
        UserDetailManager.getInstance().setup(ctx, appVersion, deviceInfo, clientInfo);


        // One-shot timer: after 300 seconds it completes and the completion action calls
        // cancelWork. The empty consumer only satisfies subscribe. The returned disposable is kept
        // so isWorkRunning can check it and stopWork can cancel it, which keeps the completion
        // action from running.
        timerSubscription = Flowable.timer(300L, TimeUnit.SECONDS)
                .doOnComplete(new Action()
                {
                    @Override
                    public void run() throws Exception
                    {
                        AbsWorkService.cancelWork();
                    }
                })
                .subscribe(new Consumer<Long>()
                {
                    @Override
                    public void accept(Long aLong) throws Exception
                    {
                    }
                });


        //Sync the userInfo
        if (userInfoManager.getPeerId() == 0 || userInfoManager.getPeerId() == -1)
        {

            // A peer id of 0 or -1 means no user is loaded, so saved login info drives auto-login.
            // An account login needs a non-empty login name; otherwise a third-party login needs
            // both a third token and a password hash. With no saved info, or when neither
            // condition holds, nothing happens.
            if (dbSessionManager.getLoginInfo() != null)
            {
                if(dbSessionManager.getLoginInfo().getLoginType() == IMLoginManager.LOGIN_TYPE_ACCOUNT
                        && !TextUtils.isEmpty(dbSessionManager.getLoginInfo().getLoginName()))
                {
                    userInfoManager.autoLoginLocal(dbSessionManager.getLoginInfo());
                }
                else if(!TextUtils.isEmpty(dbSessionManager.getLoginInfo().getThirdToken()) && !TextUtils.isEmpty(dbSessionManager.getLoginInfo().getPwdMd5()))
                {
                    userInfoManager.autoLoginThirdParty(dbSessionManager.getLoginInfo());
                }
            }
        }
    }

    @Override
    public void onStopWork(Intent intent, int flags, int startId)
    {
        // Delegates to the static stopWork, so a framework stop and a stop from code take the same
        // steps.
        stopWork();
    }

    /**
     * 定时任务是否仍在运行
     */
    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId)
    {
        // Counts as running while the timer exists and is not disposed; both stopWork and the
        // timer's completion leave it disposed.
        return timerSubscription != null && !timerSubscription.isDisposed();
    }

    /**
     * Static so that the static stopWork can reach them without an instance.
     */
    private static boolean stopRequested;
    private static Disposable timerSubscription;

    /**
     * Sets the stop flag, disposes the pending timer so its completion action does not fire, then
     * calls cancelWork directly. The null check lets this run before startWork has armed a timer.
     */
    public static void stopWork()
    {
        stopRequested = true;
        if (timerSubscription != null)
        {
            timerSubscription.dispose();
        }
        cancelWork();
    }


    /**
     * The same binder is handed to every bind; its getService returns this instance so local
     * clients can call the manager getters.
     */
    private LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder
    {
        public IMService getService()
        {
            return IMService.this;
        }
    }// end inner class

    @Override
    public IBinder onBindWork(Intent intent, Void v)
    {
        return binder;
    }

    @Override
    public void onServiceKilled(Intent intent)
    {
        // Reports use time with the current elapsed-realtime reading, then resets the managers and
        // clears notifications.
        StatisticsUtils.reportUseTime(getApplicationContext(), SystemClock.elapsedRealtime());
        releaseAll();
        NotificationHelper.getInstance().clearAll();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed. The superclass
        // call still runs first so AbsWorkService handles the start.
        return START_STICKY;
    }


    /**
     * Setup after a network login. Per-user settings and the database are switched to the
     * logged-in peer id before any manager is started, refreshed or reset in the fixed order
     * below.
     */
    private void initLoggedIn()
    {
        Context ctx = getApplicationContext();
        final long userId = userInfoManager.getPeerId();
        UserSettings.getInstance().init(ctx);
        UserSettings.getInstance().switchUser(IMLoginManager.getInstance().getPeerId());
        // Caches the UserSettings singleton; releaseAll clears the cache and getDbHelper fetches
        // the singleton again.
        dbHelper = UserSettings.getInstance();
        dbManager.init(ctx, userId);
        friendManager.start();

        notifyManager.refresh();
        groupManager.refresh();

        unreadManager.resetAll();

        historyManager.onNormalLoginOk();

        messageManager.restart();

        recentManager.start();

        noticeManager.start();

        fileManager.start();

        UserDetailManager.getInstance().refresh();

        MarketingShowDialog.installPolicy(this);

    }

    /**
     * Setup after a local login. It switches settings and the database the same way as
     * initLoggedIn, but calls a different method on each manager, such as loadAllFriends where
     * initLoggedIn calls start.
     */
    private void initLocalLogin()
    {
        Context ctx = getApplicationContext();
        UserSettings.getInstance().init(ctx);
        UserSettings.getInstance().switchUser(IMLoginManager.getInstance().getPeerId());
        dbHelper = UserSettings.getInstance();
        dbManager.init(ctx, userInfoManager.getPeerId());

        unreadManager.onStart();

        friendManager.loadAllFriends();
        groupManager.start();
        notifyManager.loadRecentSessions();
        historyManager.registerNetworkReceiver();

        recentManager.resume();

        messageManager.onStop();

        noticeManager.register();

        fileManager.refresh();

        UserDetailManager.getInstance().initDisposable();

        MarketingShowDialog.installPolicy(this);
    }

    /**
     * Setup for the local message-service case. It uses the same settings and database switch,
     * then runs sync and reload calls, with messageManager.onLocalNetOk last.
     */
    private void initLocalMessageService()
    {
        Context ctx = getApplicationContext();
        UserSettings.getInstance().init(ctx);
        UserSettings.getInstance().switchUser(IMLoginManager.getInstance().getPeerId());
        dbHelper = UserSettings.getInstance();
        dbManager.init(ctx, userInfoManager.getPeerId());

        friendManager.syncFriendList();
        groupManager.reload();
        notifyManager.syncLatestUpdateTime();

        unreadManager.clearAll();

        historyManager.markLoginSuccess();

        noticeManager.startHeartbeat();

        recentManager.restart();

        fileManager.onStop();

        UserDetailManager.getInstance().initDisposables();

        messageManager.onLocalNetOk();
    }

    /**
     * Runs on logout and when the service is killed. It resets the managers, drops the cached
     * settings reference and stored user detail, and clears sticky events so a later subscriber
     * does not receive events left from the previous session.
     */
    private void releaseAll()
    {
        IMProxy.clearTasks();
        connectionManager.resetAll();
        userInfoManager.resetState();
        friendManager.clearCache();
        messageManager.reset();
        groupManager.release();
        notifyManager.clear();
        unreadManager.clearCache();
        recentManager.release();
        historyManager.reset();
        noticeManager.reset();
        fileManager.clearCache();
        UserDetailManager.getInstance().dispose();
        dbHelper = null;
        dbSessionManager.clearUserDetail();
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Mirrors the guarded register in startWork.
        if (EventBus.getDefault().isRegistered(IMService.this))
        {
            EventBus.getDefault().unregister(IMService.this);
        }
    }


    public MsgSocketManager getConnectionManager()
    {
        return connectionManager;
    }

    public IMLoginManager getUserInfoManager()
    {
        return userInfoManager;
    }

    public IMContactManager getFriendManager()
    {
        return friendManager;
    }


    public IMMessageManager getMessageManager()
    {
        return messageManager;
    }

    public GroupManager getGroupManager()
    {
        return groupManager;
    }

    public IMSessionManager getNotifyManager()
    {
        return notifyManager;
    }

    /**
     * Despite the getter name, this returns the UserDetailManager singleton.
     */
    public UserDetailManager getSessionManager()
    {
        return UserDetailManager.getInstance();
    }

    public DatabaseManager getDbManager()
    {
        return dbManager;
    }

    /**
     * Fetches the UserSettings singleton again when releaseAll has cleared the cached reference.
     */
    public com.fenvilin.letalk.datebase.cache.UserSettings getDbHelper()
    {
        if (dbHelper == null)
        {
            dbHelper = UserSettings.getInstance();
        }
        return dbHelper;
    }

    public LoginPrefs getDbSessionManager()
    {
        return dbSessionManager;
    }


    // 单例服务对象
    private MsgSocketManager connectionManager;
    private IMLoginManager userInfoManager;
    private IMContactManager friendManager;
    private IMMessageManager messageManager;
    private UserSettings dbHelper;
    private DatabaseManager dbManager;

    private IMSessionManager notifyManager;
    private GroupManager groupManager;
    private GroupManager2 historyManager;
    private UnreadMsgManager unreadManager;
    private NotificationHelper recentManager;
    private HeartBeatManager noticeManager;
    private FriendMsgManager fileManager;
    private LoginPrefs dbSessionManager;

    private String appVersion;
    private String deviceInfo;
    private String clientInfo;

    /**
     * Only caches singleton references; the managers receive a context later, in startWork.
     */
    public IMService()
    {
        connectionManager = MsgSocketManager.getInstance();
        userInfoManager = IMLoginManager.getInstance();
        friendManager = IMContactManager.getInstance();
        groupManager = GroupManager.getInstance();
        messageManager = IMMessageManager.getInstance();
        notifyManager = IMSessionManager.getInstance();
        historyManager = GroupManager2.getInstance();
        unreadManager = UnreadMsgManager.getInstance();
        recentManager = NotificationHelper.getInstance();
        noticeManager = HeartBeatManager.getInstance();
        fileManager = FriendMsgManager.getInstance();


        dbSessionManager = LoginPrefs.getInstance();

        dbManager = DatabaseManager.getInstance();
    }
}
