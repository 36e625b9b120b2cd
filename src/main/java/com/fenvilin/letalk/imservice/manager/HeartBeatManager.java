/*
 * Keeps the connection alive with a self-rescheduling wake-up alarm. start registers for AppStatus
 * events and a receiver for a private broadcast action, then sets an alarm that fires at once.
 * Each firing sends a socket heartbeat through IMProxy and, when allowed, an HTTP heartbeat to the
 * configured web URL, then sets the next alarm heartbeatInterval ms ahead. Background and
 * foreground events change that interval and the next delay. reset undoes the registrations and
 * cancels the alarm.
 */
package com.fenvilin.letalk.imservice.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;

import com.meltavel.log.watcher.Debugger;

import de.greenrobot.event.EventBus;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.imservice.event.AppStatus;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.request.file.FileRequest;

import java.util.HashMap;
import java.util.Map;

public class HeartBeatManager extends BaseManager {
    private static HeartBeatManager instance = new HeartBeatManager();

    private boolean registered;

    /**
     * Delay in ms that the receiver uses to reschedule after each firing. It stays 0 until the
     * first BACKGROUND or FOREGROUND event sets it to 240000 or 300000.
     */
    private int heartbeatInterval;

    /**
     * Calendar time of the last web heartbeat, with 0 meaning none. It throttles web heartbeats
     * and sets the delay on return to the foreground.
     */
    private long lastHeartbeatTime;

    // does app in the background
    private boolean inBackground = false;

    /**
     * The pending alarm, or null when none is scheduled. cancelAlarm and scheduleAlarm depend on
     * this null check.
     */
    private PendingIntent alarmIntent;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Debugger.d("IMHeartBeatManager", "imReceiver, intent is " + intent);
            String action = intent.getAction();

            // Only the alarm's own action triggers work. Each firing chains the next alarm, so the
            // cycle stops once the alarm is cancelled or the receiver is unregistered.
            if (HeartBeatManager.INTENT_REPEATING.equals(action)) {
                sendHeartBeatPacket();
                sendStationHeartbeatPacket(); // 调用web接口告诉web本服务器状态，5分钟，外网告诉中心说我还活着
                scheduleAlarm(heartbeatInterval);
            }
        }
    };

    private static final String INTENT_REPEATING = "com.fenvilin.letalk.imservice.manager.imheartbeatmanager";

    public static HeartBeatManager getInstance() {
        return instance;
    }

    @Override
    public void onInit() {

    }

    /**
     * 注册EventBus, 监听前后台切换等事件
     */
    public void register() {
        // Sticky registration delivers the last posted AppStatus as soon as the manager registers.
        if (!EventBus.getDefault().isRegistered(instance)) {
            EventBus.getDefault().registerSticky(instance);
        }
    }

    public void start() {

        register();
        startHeartbeat();

    }

    public void startHeartbeat() {
        Debugger.d("IMHeartBeatManager", "onLocalNetOk mIsRegister:" + registered);

        // 只注册一次
        if (!registered) {
            // register receiver
            IntentFilter filter = new IntentFilter();
            filter.addAction(INTENT_REPEATING);
            // The registered flag stops a second registration when startHeartbeat is called again;
            // reset clears it.
            context.registerReceiver(receiver, filter);
            registered = true;
        }

        // schedule next alarm
        scheduleAlarm(0);

    }

    public void reset() {
        Debugger.d("IMHeartBeatManager", "reset");
        // Any exception is only logged, and the steps after the throwing one are skipped. For
        // example, a failing unregisterReceiver leaves the alarm scheduled.
        try {
            EventBus.getDefault().unregister(instance);
            if (registered) {
                context.unregisterReceiver(receiver);
                registered = false;
            }
            lastHeartbeatTime = 0;
            cancelAlarm();

        } catch (Exception exception) {
            Debugger.e("IMHeartBeatManager", "reset, Exception = " + exception);
        }
    }

    public void onEventMainThread(AppStatus event) {
        Debugger.d("IMHeartBeatManager", "onEventMainThread, ActivityStatusEvent, event is " + event);

        long delay = 0;
        switch (event) {
            // Only the interval changes here. The pending alarm keeps its time, and the 240000 ms
            // interval applies from the next firing on.
            case BACKGROUND:
                inBackground = true;
                heartbeatInterval = 240 * 1000;
                break;

            case FOREGROUND:
                if (inBackground) {
                    // app wake up from background
                    inBackground = false;
                    // On return from the background, if the last web heartbeat was under 300000 ms
                    // ago the next alarm waits 300000 ms, otherwise it fires at once. With
                    // lastHeartbeatTime 0 the gap is always large, so the delay is 0.
                    delay = SystemConfig.getInstance().getCalendar().getTimeInMillis() - lastHeartbeatTime < 300000 ? 300000 : 0;
                } else {
                    // 300000
                    delay = 5 * 60 * 1000;
                }
                scheduleAlarm((int) delay);
                // This is set after the alarm is scheduled, so later firings reschedule with
                // 300000, which scheduleAlarm may replace with the configured time.
                heartbeatInterval = 5 * 60 * 1000;
                break;

            // Sends a socket heartbeat at once and restarts the timer from now. No web heartbeat
            // is sent on this path.
            case ENTER_CHAT_PANEL:
                sendHeartBeatPacket();
                scheduleAlarm(heartbeatInterval);
                break;

            default:
                break;
        }

        // Removing the sticky event stops it from being delivered again on the next sticky
        // registration.
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * 重置上次web心跳时间，并取消心跳定时任务
     */
    public void resetTimer() {
        // With the time reset to 0, the next web heartbeat is no longer throttled.
        lastHeartbeatTime = 0;
        cancelAlarm();
    }

    /**
     * 取消由AlarmManager管理的心跳监测任务
     */
    private void cancelAlarm() {
        if (null == alarmIntent) {
            Debugger.w("IMHeartBeatManager", "cancelHeartbeatTimer, mPendingIntent is null!");
            return;
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (null == am) {
            return;
        }

        am.cancel(alarmIntent);
        // Clearing the field lets scheduleAlarm create a new PendingIntent.
        alarmIntent = null;
    }

    /**
     * 用来根据millisecond开启心跳监测任务
     *
     * @param millisecond 心跳任务的触发时间间隔
     */
    private void scheduleAlarm(int millisecond) {
        // Only exactly 300000 ms is replaced by the configured HEART_BEAT_TIME in seconds; 0 in
        // the config keeps 300000. A config of 120 gives 120000 ms, while 240000 and 0 pass
        // through unchanged.
        if (millisecond == 300000) {
            int heartBeatTimeCfg = SystemConfig.getInstance().getConfigInt(SystemConfig.SystemConfigKey.HEART_BEAT_TIME);
            millisecond = heartBeatTimeCfg == 0 ? millisecond : heartBeatTimeCfg * 1000;
        }

        Debugger.d("IMHeartBeatManager", "scheduleHeartbeat, set alarm trigger, millisecond is " + millisecond + ";mPendingIntent:" + alarmIntent);

        // Any earlier alarm is cancelled first, so only one heartbeat alarm is pending at a time.
        if (null != alarmIntent) {
            cancelAlarm();
        }

        if (null == alarmIntent) {
            Intent intent = new Intent(INTENT_REPEATING);
            // 用PendingIntent的broadcast方法得到PendingIntent对象
            alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        }

        if (null == alarmIntent) {
            Debugger.e("IMHeartBeatManager", "scheduleHeartbeat, mPendingIntent is null");
            return;
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);//以广播提醒
        Debugger.d("IMHeartBeatManager", "scheduleHeartbeat am =:" + am);

        if (null == am) {
            Debugger.e("IMHeartBeatManager", "scheduleHeartbeat, am is null!");
            return;
        }

        // 设置下次烦心跳的时间
        long currentMills = millisecond + System.currentTimeMillis();

        // From Android M on, setExactAndAllowWhileIdle lets the alarm fire during Doze. KitKat to
        // L uses setExact because set may be batched there. Older versions use plain set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, currentMills, alarmIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, currentMills, alarmIntent);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, currentMills, alarmIntent);
        }
    }

    /**
     * Sends a socket heartbeat through IMProxy. A failure reports the message server as
     * disconnected to MsgSocketManager.
     */
    private void sendHeartBeatPacket() {
        Debugger.d("IMHeartBeatManager", "sendHeartBeatPacket");

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (null == pm) {
            Debugger.w("IMHeartBeatManager", "sendHeartBeatPacket, pm is null!");
            return;
        }

        // The partial wake lock is released in finally as soon as sendTask returns.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LeTalk:heartBeat_wakelock");
        wakeLock.acquire(0);
        try {
            IMProxy.sendTask(new FileRequest() {
                @Override
                public int parseResponse(byte[] data, Bundle bundle, Handler handler) {
                    Debugger.w("IMHeartBeatManager", "sendHeartBeatPacket, check up successfully");
                    return super.parseResponse(data, bundle, handler);
                }

                @Override
                public void onError(int error, int type, Bundle bundle) {
                    Debugger.e("IMHeartBeatManager", "sendHeartBeatPacket, failed to check up");
                    MsgSocketManager.getInstance().onMsgServerDisconnected();
                    super.onError(error, type, bundle);
                }
            });
        } finally {
            wakeLock.release();
        }
    }

    /**
     * Skips the web heartbeat when there is no PowerManager, when the app is in the background, or
     * when less than 300000 ms have passed since the last one. For example, a firing 200000 ms
     * after the last heartbeat is skipped.
     */
    private void sendStationHeartbeatPacket() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (null == pm) {
            Debugger.w("IMHeartBeatManager", "sendStationHeartbeatPacket, pm is null!");
            return;
        }

        if (inBackground) {
            Debugger.d("IMHeartBeatManager", "scheduleHeartbeat sendStationHeartbeatPacket app located in the BACKGROUND");
            return;
        }

        long systemTime = SystemConfig.getInstance().getCalendar().getTimeInMillis();
        if (0 != lastHeartbeatTime && systemTime - lastHeartbeatTime < 300000) {
            Debugger.d("IMHeartBeatManager", "scheduleHeartbeat sendStationHeartbeatPacket less than 5 minutes");
            return;
        }

        Debugger.d("IMHeartBeatManager", "scheduleHeartbeat sendStationHeartbeatPacket");
        // The time is recorded before the request is made, so an empty URL or a failed request
        // still counts as a heartbeat for throttling.
        lastHeartbeatTime = systemTime;

        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LeTalk:heartBeat_wakelock");
        wakeLock.acquire(0);
        try {
            // No request is sent when the web URL is not configured.
            String webUrl = SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.WEB_URL);
            if (!TextUtils.isEmpty(webUrl)) {
                Map<String, Object> queryMap = new HashMap<>();
                queryMap.put("ticket",IMLoginManager.getInstance().getToken());
                queryMap.put("_s", "monitor");
                queryMap.put("_m", "heartbeat");
                queryMap.put("type", "w");
                queryMap.put("device", "android");
                // Sends the token and client identifiers both as query parameters and inside a
                // JSON "data" form field.
                queryMap.put("vercode", appVersion);

                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("ticket", IMLoginManager.getInstance().getToken());
                dataMap.put("d", 4);
                dataMap.put("model",model);
                dataMap.put("os",os);
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("data", JsonParser.toJson(dataMap));
                FormBody body = builder.build();

                Call<ResponseBody> call = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).postBody(webUrl, queryMap, body);
                // The call runs asynchronously. Both callbacks only log, so a failed web heartbeat
                // changes no state.
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Debugger.w("IMHeartBeatManager", "sendStationHeartbeatPacket, check up successfully");
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Debugger.w("IMHeartBeatManager", "sendStationHeartbeatPacket, failed to check up, Throwable is " + t);
                    }
                });
            }
        } finally {
            wakeLock.release();
        }
    }
}
