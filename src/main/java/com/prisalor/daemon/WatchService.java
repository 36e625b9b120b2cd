package com.prisalor.daemon;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class WatchService extends Service {
    protected static Disposable subscription = null;
    protected static PendingIntent alarmIntent;

    protected final int ensureRunning(Intent intent, int flags, int startId) {
        if (DaemonConfig.enabled
                && (subscription == null || subscription.isDisposed())) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                startForeground(2, new Notification());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    try {
                        startService(new Intent(DaemonConfig.context, WatchNotificationService.class));
                    } catch (Exception ignored) {
                    }
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    JobInfo.Builder builder = new JobInfo.Builder(2,new ComponentName(DaemonConfig.context,JobSchedulerService.class));
                    builder.setPeriodic(DaemonConfig.interval());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        builder.setPeriodic(JobInfo.getMinPeriodMillis(), JobInfo.getMinFlexMillis());
                    }
                    builder.setPersisted(true);
                    ((JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(builder.build());
                } catch (IllegalArgumentException e){
                    e.printStackTrace();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                Intent i = new Intent(DaemonConfig.context, DaemonConfig.serviceClass);
                alarmIntent = PendingIntent.getService(DaemonConfig.context, 2, i, PendingIntent.FLAG_UPDATE_CURRENT);
                am.setRepeating(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + DaemonConfig.interval(),
                        DaemonConfig.interval(), alarmIntent);
            }
            subscription = Flowable.interval(DaemonConfig.interval(), TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            startService(new Intent(DaemonConfig.context, DaemonConfig.serviceClass));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });
            getPackageManager().setComponentEnabledSetting(
                    new ComponentName(getPackageName(), DaemonConfig.serviceClass.getName()),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
        return START_STICKY;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return ensureRunning(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        ensureRunning(intent, 0, 0);
        return null;
    }

    protected void restartServices(Intent intent) {
        if (DaemonConfig.enabled) {
            try {
                startService(new Intent(DaemonConfig.context, DaemonConfig.serviceClass));
            } catch (Exception ignored) {
            }
            try {
                startService(new Intent(DaemonConfig.context, WatchService.class));
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        restartServices(rootIntent);
    }

    @Override
    public void onDestroy() {
        restartServices(null);
    }

    public static class WatchNotificationService extends Service{
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(2, new Notification());
            stopSelf();
            return START_STICKY;
        }
        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    public static void cancelAlarm(){
        if(DaemonConfig.enabled){
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ((JobScheduler) DaemonConfig.context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(2);
                } else {
                    AlarmManager am = (AlarmManager) DaemonConfig.context.getSystemService(ALARM_SERVICE);
                    if (alarmIntent != null) {
                        am.cancel(alarmIntent);
                    }
                }
            } catch (IllegalArgumentException e){
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if(subscription!=null){
                subscription.dispose();
            }
        }
    }
}
