/*
 * Brings the app forward when a push notification is tapped. The click callbacks in MiPushReceiver
 * and VivoPushReceiver call handleNotificationClick, which asks isAppAlive whether a task of
 * com.fenvilin.letalk exists. If one does, it starts MainActivity directly; if not, it starts the
 * package's default launch activity. A null context is only logged, and nothing is started.
 */
package com.fenvilin.letalk.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.ui.activity.MainActivity;

import java.util.List;

public class PushUtil {
    /**
     * Asks ActivityManager for at most 100 running tasks and returns true at the first task whose
     * base activity belongs to packageName. An empty list, or a list with no match, gives false.
     */
    public static boolean isAppAlive(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(100);
        if (runningTasks.size() > 0) {
            for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTasks) {
                if (runningTaskInfo.baseActivity.getPackageName().equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void handleNotificationClick(Context context){
        if (context == null) {
            Debugger.e("PushUtil", "notificationMessageClicked context is null");
        }else {
            boolean appAlive = isAppAlive(context, "com.fenvilin.letalk");

            if (appAlive) {
                Debugger.d("PushUtil", "notificationMessageClicked the app process is alive");
                Intent intent = new Intent(context, MainActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the caller passes a receiver's context
                // rather than an Activity, and starting an activity from a non-Activity context
                // requires this flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Debugger.d("PushUtil", "notificationMessageClicked the app process is dead");

                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.fenvilin.letalk");
                // When the package has no launch intent, nothing is started and the click is
                // dropped.
                if (launchIntent != null) {
                    Debugger.d("PushUtil", "notificationMessageClicked launchIntent is null");
                    // The launch intent opens in its own task, and RESET_TASK_IF_NEEDED lets the
                    // system reset that task when it brings it to the front.
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(launchIntent);
                }
            }
        }
    }
}
