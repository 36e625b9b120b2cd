/*
 * Sends outgoing requests to the bound IM service through a single background thread. sendTask
 * queues a Request, indexes it by request id in two mirrored maps and posts a delayed message. The
 * core thread's handler then runs processTaskQueue. That method polls every 50 ms until the
 * service and its managers exist, then takes one request and sends it through the connection
 * manager. A request flagged for timeout support gets a TimedTask whose callbacks deliver the
 * response, report failure or resend, and then drop it from the maps. initialize must run before
 * bindToIMService, and clearTasks discards pending work.
 */
package com.fenvilin.letalk.imservice.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonSyntaxException;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.datebase.cache.UserSettings;
import com.fenvilin.letalk.imservice.callback.TimedTask;
import com.fenvilin.letalk.imservice.event.ConnectState;
import com.fenvilin.letalk.imservice.manager.FriendMsgManager;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.HeartBeatManager;
import com.fenvilin.letalk.imservice.manager.IMContactManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.manager.IMMessageManager;
import com.fenvilin.letalk.imservice.manager.IMSessionManager;
import com.fenvilin.letalk.imservice.manager.MsgSocketManager;
import com.fenvilin.letalk.imservice.manager.NotificationHelper;
import com.fenvilin.letalk.imservice.manager.GroupManager2;
import com.fenvilin.letalk.imservice.manager.UnreadMsgManager;
import com.fenvilin.letalk.imservice.manager.UserDetailManager;
import com.fenvilin.letalk.imservice.support.MessageIdGenerator;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.Request;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.common.SingletonHolder;
import com.fenvilin.libs.device.AppInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Singleton that is also the ServiceConnection handed to bindService, so the binder from the
 * service is stored in the one shared instance.
 */
public class IMProxy implements ServiceConnection {

    /**
     * Combined with clientPackage to build the explicit bind intent.
     */
    private String imServiceClassName;

    /**
     * Static and set only by the constructor, so getInstance() must have run before sendTask can
     * post to it.
     */
    private static Handler messageHandler;

    private static final String TAG = "IMProxy";

    /**
     * A request equal to one already queued is not offered again by sendTask.
     */
    private static final LinkedBlockingQueue<Request> taskQueue = new LinkedBlockingQueue<>();


    /**
     * An entry means the request is still outstanding; each TimedTask callback checks for it
     * first, so a request already answered, failed or cleared is not reported twice.
     * wrapperToTaskId mirrors it and both are removed together.
     */
    private static Map<Integer, Request> taskIdToWrapper = new ConcurrentHashMap<>();
    private static Map<Request, Integer> wrapperToTaskId = new ConcurrentHashMap<>();

    /**
     * The first get() builds the instance, and the constructor it calls starts the core thread.
     */
    private static final SingletonHolder<IMProxy> instanceHolder = new SingletonHolder<IMProxy>() {
        @Override
        protected IMProxy newInstance() {
            return new IMProxy();
        }

    };

    private Context context;

    private String clientPackage;

    /**
     * Creating the instance starts a new HandlerThread and points the static handler at its
     * looper.
     */
    private IMProxy() {
        HandlerThread coreThreadHandler = new HandlerThread("CoreThread");
        coreThreadHandler.start();

        // Each message, whatever its what or obj, triggers one pass of processTaskQueue on the
        // core thread; exceptions are printed so the thread keeps handling later messages.
        messageHandler = new Handler(coreThreadHandler.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    getInstance().processTaskQueue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }


    private IMService imService;

    /**
     * Initialises the three caches before any manager, then sets up each manager singleton with
     * the same version, brand and model strings. bindToIMService reads context and clientPackage,
     * so this call must come first.
     */
    public void initialize(Context context, String clientPackage) {

        this.context = context;

        // A null package falls back to the caller's own package name.
        if (clientPackage == null) {
            clientPackage = context.getPackageName();
        }
        this.clientPackage = clientPackage;
        this.imServiceClassName = IMService.class.getName();

        SystemConfig.getInstance().init(this.context);
        UserSettings.getInstance().init(context);
        LoginPrefs.getInstance().init(this.context);

        String brand = AppInfo.getBrand();
        String model = AppInfo.getModel();

        String version = "2.9.1";

        MsgSocketManager.getInstance().setup(this.context, version, brand, model);
        IMLoginManager.getInstance().setup(this.context, version, brand, model);
        IMContactManager.getInstance().setup(this.context, version, brand, model);
        FriendMsgManager.getInstance().setup(this.context, version, brand, model);
        GroupManager.getInstance().setup(this.context, version, brand, model);
        HeartBeatManager.getInstance().setup(this.context, version, brand, model);
        IMSessionManager.getInstance().setup(this.context, version, brand, model);
        IMMessageManager.getInstance().setup(this.context, version, brand, model);
        NotificationHelper.getInstance().setup(this.context, version, brand, model);
        GroupManager2.getInstance().setup(this.context, version, brand, model);
        UnreadMsgManager.getInstance().setup(this.context, version, brand, model);

    }

    /**
     * The cast only succeeds for a LocalBinder from a service in this process; any failure leaves
     * imService null, and processTaskQueue then keeps polling instead of sending.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        try {
            IMService.LocalBinder binder = (IMService.LocalBinder) service;
            imService = binder.getService();
        } catch (Exception e) {
            imService = null;
        }
    }

    /**
     * Binds only while no service is held; BIND_AUTO_CREATE starts IMService if needed, and the
     * binder arrives later in onServiceConnected.
     */
    public void bindToIMService() {
        if (imService != null) {
            Debugger.d(TAG, "IMService ");
        } else {
            Intent intent = new Intent().setClassName(clientPackage, imServiceClassName);
            context.bindService(intent, getInstance(), Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * After a disconnect the getters return null and queued requests wait until a new connection
     * sets imService again.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        imService = null;
    }


    public IMService getIMService() {
        return imService;
    }

    /**
     * Like the getters around it, returns null while no service is bound, so callers must check
     * the result.
     */
    public IMLoginManager getLoginService() {
        return imService == null ? null : imService.getUserInfoManager();
    }

    public IMContactManager getMsgService() {
        return imService == null ? null : imService.getFriendManager();
    }

    public GroupManager getGroupService() {
        return imService == null ? null : imService.getGroupManager();
    }

    public UserDetailManager getNotifyService() {
        return imService == null ? null : imService.getSessionManager();
    }

    public IMMessageManager getFileService() {
        return imService == null ? null : imService.getMessageManager();
    }

    public IMSessionManager getUserService() {
        return imService == null ? null : imService.getNotifyManager();
    }


    /**
     * Handles one request per call. While the service or its connection, friend, group or notify
     * manager is missing, it posts another message 50 ms later and returns without touching the
     * queue. Once all are present, it removes one request and dispatches it.
     */
    private void processTaskQueue() {
        try {

            if (imService == null) {
                // The handler never reads obj; the message only schedules another pass.
                Message tMessage = Message.obtain();
                tMessage.obj = MessageIdGenerator.getInstance().nextSequence();
                messageHandler.sendMessageDelayed(tMessage, 50);
            } else {

                if (imService.getConnectionManager() == null) {
                    Message tMessage = Message.obtain();
                    tMessage.obj = MessageIdGenerator.getInstance().nextSequence();
                    messageHandler.sendMessageDelayed(tMessage, 50);
                } else {
                    if (imService.getFriendManager() == null) {
                        Message tMessage = Message.obtain();
                        tMessage.obj = MessageIdGenerator.getInstance().nextSequence();
                        messageHandler.sendMessageDelayed(tMessage, 50);
                    } else {
                        if (imService.getGroupManager() == null) {
                            Message tMessage = Message.obtain();
                            tMessage.obj = MessageIdGenerator.getInstance().nextSequence();
                            messageHandler.sendMessageDelayed(tMessage, 50);
                        } else {
                            if (imService.getNotifyManager() == null) {
                                Message tMessage = Message.obtain();
                                tMessage.obj = MessageIdGenerator.getInstance().nextSequence();
                                messageHandler.sendMessageDelayed(tMessage, 50);
                            } else {

                                // take() blocks the core thread while the queue is empty, so no
                                // further handler message runs until sendTask offers a request.
                                Request taskWrapper = taskQueue.take();
                                Debugger.d(TAG, "continueProcessTaskWrapper, Task id is "
                                        + taskWrapper.getRequestId() + ";taskWrapper:" + taskWrapper);

                                if (taskWrapper instanceof ProtoRequest) {
                                    TimedTask<Request> timedTask = null;

                                    Bundle taskProperties = taskWrapper.getParams();
                                    // Only requests whose params set TIME_OUT_SUPPORT get a
                                    // TimedTask; others are sent with a null one.
                                    boolean isTimeOutSupport = taskProperties.getBoolean("TIME_OUT_SUPPORT", false);
                                    if (isTimeOutSupport) {
                                        timedTask = new TimedTask<Request>() {

                                            @Override
                                            public void onFlush() {
                                                Debugger.d(TAG, "reqResult onFailed()");

                                                // The task may already have been completed or cleared
                                                boolean isRemove = taskIdToWrapper.containsKey(getData().getRequestId());
                                                if (!isRemove) {
                                                    Debugger.d(TAG, "continueProcessTaskWrapper, onFailed, TASK_ID_TO_WRAPPER not contain");
                                                    return;
                                                }

                                                try {

                                                    getData().onError(1, 0, getData().getParams());
                                                } catch (Throwable throwable) {
                                                    Debugger.e(TAG, "continueProcessTaskWrapper, onFailed, Throwable = " + throwable);
                                                } finally {
                                                    Request removedRequest = taskIdToWrapper.remove(getData().getRequestId());
                                                    wrapperToTaskId.remove(removedRequest);
                                                }
                                            }

                                            @Override
                                            public void onData(byte[] data) {

                                                Debugger.d(TAG, "reqResult onSuccess()");
                                                if (getData() == null) {
                                                    Debugger.d(TAG, "continueProcessTaskWrapper, onSuccess, getParam is null!");
                                                    return;
                                                }

                                                if (!taskIdToWrapper.containsKey(getData().getRequestId())) {
                                                    Debugger.d(TAG, "continueProcessTaskWrapper, onSuccess, TASK_ID_TO_WRAPPER not contain");
                                                    return;
                                                }

                                                try {
                                                    getData().parseResponse(data, getData().getParams(), null);
                                                } catch (Throwable throwable) {
                                                    Debugger.e(TAG, "continueProcessTaskWrapper, onSuccess, Throwable = " + throwable);
                                                } finally {
                                                    Request removedRequest = taskIdToWrapper.remove(getData().getRequestId());
                                                    wrapperToTaskId.remove(removedRequest);
                                                }
                                            }

                                            @Override
                                            public void onExpire() {
                                                Debugger.d(TAG, "reqResult onTimeout()");

                                                boolean isRemove = taskIdToWrapper.containsKey(getData().getRequestId());
                                                if (!isRemove) {
                                                    Debugger.d(TAG, "continueProcessTaskWrapper, onTimeout, TASK_ID_TO_WRAPPER not contain");
                                                    return;
                                                }

                                                // Stays true unless a resend was issued; the finally
                                                // block relies on it to keep the entries of a
                                                // request that is being resent.
                                                boolean isDoFinal = true;
                                                try {
                                                    Request wrapper = getData();
                                                    if (wrapper != null) {

                                                        Bundle properties = wrapper.getParams();

                                                        Debugger.d(TAG, "continueProcessTaskWrapper, retry taskProperties = " + properties);

                                                        int retryCount = properties.getInt("REQ_RETRY_COUNT", 0);
                                                        boolean isRetry = properties.getBoolean("IS_RETRY", false);
                                                        // Resend while retries remain; the task then stays registered
                                                        if (retryCount < 3) {
                                                            if (isRetry) {
                                                                // The count is written into the request's own
                                                                // Bundle, so the next pass computes a longer timeout
                                                                // from it.
                                                                properties.putInt("REQ_RETRY_COUNT", ++retryCount);
                                                                isDoFinal = false;
                                                                // sendTask re-queues the same object and puts it
                                                                // back in the maps under the same id.
                                                                sendTask(wrapper);
                                                                Debugger.d(TAG, "continueProcessTaskWrapper, send(wrapper), retryCount is " + retryCount);
                                                            }
                                                        }
                                                    } else {
                                                        Debugger.d(TAG, "continueProcessTaskWrapper, onTimeout,  wrapper is null! ");
                                                    }
                                                    if (isDoFinal && wrapper != null) {

                                                        try {
                                                            getData().onError(0, 0, getData().getParams());
                                                        } catch (Throwable throwable) {
                                                            Debugger.e(TAG, "continueProcessTaskWrapper, onTimeout, Throwable = " + throwable);
                                                        }
                                                    }
                                                } finally {
                                                    if (isDoFinal) {
                                                        Request removedRequest = taskIdToWrapper.remove(getData().getRequestId());
                                                        wrapperToTaskId.remove(removedRequest);
                                                    }
                                                }
                                            }
                                        };


                                        timedTask.setData(taskWrapper);
                                        Debugger.d(TAG, "continueProcessTaskWrapper, init taskProperties = " + taskProperties);

                                        // getInt without a default yields 0 when TIME_OUT is
                                        // absent, giving a zero base timeout.
                                        int timeOut = taskProperties.getInt("TIME_OUT");
                                        // Defaults to 1 here, while onExpire defaults to 0, so the
                                        // first send and the first resend both use the base
                                        // timeout.
                                        int retryCount = taskProperties.getInt("REQ_RETRY_COUNT", 1);
                                        Debugger.d(TAG, "continueProcessTaskWrapper, retryCount = " + retryCount + ", timeout = " + timeOut);
                                        // Each earlier attempt extends the timeout by half of the base value
                                        int timeOutTmp = (int) (timeOut + (retryCount - 1) * (timeOut * 0.5));
                                        timedTask.setTimeoutMillis(timeOutTmp);
                                        Debugger.d(TAG, "continueProcessTaskWrapper, new timeout = " + timeOutTmp);
                                    }

                                    // Without network, a timed request fails at once through
                                    // onFlush.
                                    if (!NetworkUtils.isNetworkAvailable(context)) {
                                        if (timedTask != null) {
                                            timedTask.onFlush();
                                        }
                                    } else if (!imService.getConnectionManager().isConnected() || imService.getConnectionManager().getConnectState() != ConnectState.CONNECT_MSG_SERVER_SUCCESS) {
                                        if (timedTask != null) {
                                            timedTask.onFlush();
                                        } else {
                                            sendTask(taskWrapper);
                                        }
                                    } else {

                                        // service_id and cmd_id come from the request's params;
                                        // the TimedTask, if any, goes along with the packet.
                                        imService.getConnectionManager().sendPacket(taskWrapper.encode(), taskProperties.getInt("service_id"), taskProperties.getInt("cmd_id"), timedTask);
                                        // An untimed request counts as done once sent and is
                                        // removed from both maps here.
                                        if (timedTask == null && taskWrapper.getRequestId() != null) {
                                            if (taskIdToWrapper.containsKey(taskWrapper.getRequestId())) {
                                                Request removedRequest = taskIdToWrapper.remove(taskWrapper.getRequestId());
                                                wrapperToTaskId.remove(removedRequest);
                                            }
                                        }
                                    }
                                }

                            }


                        }

                    }

                }
            }


        } catch (JsonSyntaxException uEx) {
            // Any exception ends only this pass; the next handler message runs processTaskQueue
            // again.
            uEx.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Queues the request and posts an empty message, what = request id, delayed 50 ms, which makes
     * the core thread run one pass of processTaskQueue. A request already queued returns early, so
     * it is neither posted nor registered again.
     */
    public static void sendTask(Request taskWrapper) {
        Debugger.d("IMProxy", "send, Task id is " + taskWrapper.getRequestId());
        if (taskQueue.contains(taskWrapper)) {
            return;
        }
        taskQueue.offer(taskWrapper);
        Message message = Message.obtain();
        message.what = taskWrapper.getRequestId();
        messageHandler.sendEmptyMessageDelayed(taskWrapper.getRequestId(), 50);

        // Keyed by id in one map and by the request in the other, so each entry can be found from
        // either side.
        if (taskWrapper.getRequestId() != null) {
            taskIdToWrapper.put(taskWrapper.getRequestId(), taskWrapper);
            wrapperToTaskId.put(taskWrapper, taskWrapper.getRequestId());
        }
    }


    /**
     * Outstanding TimedTask callbacks that fire later find no entry and return without calling
     * their request; messages already posted still run a pass.
     */
    public static void clearTasks() {

        taskQueue.clear();

        taskIdToWrapper.clear();
        wrapperToTaskId.clear();
    }


    /**
     * The first call builds the instance and thereby starts the core thread.
     */
    public static IMProxy getInstance() {
        return instanceHolder.get();
    }

}
