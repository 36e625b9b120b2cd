package com.fenvilin.letalk.imservice.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.UserSettings;
import com.fenvilin.letalk.imservice.entity.GroupMemberInfo;
import com.fenvilin.letalk.imservice.event.AppStatus;
import com.fenvilin.letalk.imservice.event.UnreadMessageEvent;

import de.greenrobot.event.EventBus;

/**
 * System notifications for new messages and business notices, one per session (its id is the
 * session key's hash). New chat messages are notified only while the app is in the background,
 * notifications are on, and the session is not muted.
 */
public class NotificationHelper extends BaseManager {

    private static final String CHANNEL_ID = "letalk_message";

    private static NotificationHelper instance = new NotificationHelper();

    /** Background until an activity starts: LeTalkApplication posts FOREGROUND (sticky) then. */
    private boolean foreground;

    public static NotificationHelper getInstance() {
        return instance;
    }

    private NotificationHelper() {
    }

    @Override
    public void onInit() {
    }

    public void start() {
        register();
    }

    public void resume() {
        register();
    }

    public void restart() {
        register();
    }

    public void release() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        clearAll();
    }

    private void register() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
    }

    public void onEventMainThread(AppStatus status) {
        foreground = status == AppStatus.FOREGROUND;
    }

    public void onEventMainThread(UnreadMessageEvent event) {
        if (event.action != UnreadMessageEvent.UnreadAction.UNREAD_MSG_RECEIVED || event.data == null) {
            return;
        }
        GroupMemberInfo unread = event.data;
        if (foreground || unread.getUnreadCnt() <= 0 || !notificationsOn()
                || UnreadMsgManager.getInstance().isUnSignSession(unread.getSessionKey())) {
            return;
        }
        show(unread.getSessionKey(), context.getString(R.string.app_name),
                context.getString(R.string.im_notification_new_messages, unread.getUnreadCnt()));
    }

    public void notifyBusiness(String sessionKey, String title, String content) {
        if (notificationsOn()) {
            show(sessionKey, title, content);
        }
    }

    public void cancelNotification(String sessionKey) {
        NotificationManager manager = manager();
        if (manager != null && sessionKey != null) {
            manager.cancel(sessionKey.hashCode());
        }
    }

    public void clearAll() {
        NotificationManager manager = manager();
        if (manager != null) {
            manager.cancelAll();
        }
    }

    private boolean notificationsOn() {
        return UserSettings.getInstance().getSwitch("Global", UserSettings.SettingKey.NOTIFICATION);
    }

    private NotificationManager manager() {
        return context == null ? null : (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void show(String sessionKey, String title, String content) {
        NotificationManager manager = manager();
        if (manager == null || sessionKey == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true);
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, sessionKey.hashCode(), launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(sessionKey.hashCode(), builder.build());
    }
}
