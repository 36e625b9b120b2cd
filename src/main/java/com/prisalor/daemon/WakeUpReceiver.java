package com.prisalor.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WakeUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent!=null&&"com.prisalor.daemon.CANCEL_JOB_ALARM_SUB".equals(intent.getAction())){
            WatchService.cancelAlarm();
        }else if(DaemonConfig.enabled){
            try {
                context.startService(new Intent(context, DaemonConfig.serviceClass));
            } catch (Exception ignored) {
            }
        }
    }

    public static class WakeUpAutoStartReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(DaemonConfig.enabled){
                try {
                    context.startService(new Intent(context, DaemonConfig.serviceClass));
                } catch (Exception ignored) {
                }
            }
        }
    }
}
