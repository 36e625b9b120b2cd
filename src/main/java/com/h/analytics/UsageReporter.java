/*
 * When the device is connected, sends one request tagged with the device id for mobile data and
 * one for Wi-Fi, each only if its scheduler check allows it. After each request it stores a
 * day-and-week stamp for that network type in preferences. The two checks are independent, so a
 * connection that reports both types sends twice.
 */
package com.h.analytics;

import java.util.Calendar;

/**
 * 按网络类型请求并记录最后发送时间
 */
final class UsageReporter implements Runnable {
    @Override
    public void run() {
        try {
            if (NetworkState.isConnected(GlobalState.appContext)) {
                // 数据网络
                if (NetworkState.isMobile(GlobalState.appContext) && EventScheduler.shouldSendOnMobile()) {
                    HttpClient2.request(String.format("http://i.tddmp.com/a/%s", DeviceIdProvider.getDeviceId(GlobalState.appContext)), false);
                    Calendar calendar = Calendar.getInstance();
                    // The stamp is the day of the year times 1000 plus the week of the year; e.g.
                    // day 45 in week 7 gives 45007.
                    PrefsStore.putInt(GlobalState.appContext, "TD_app_pefercen_profile", 
                            "TD_sdk_last_send_time_mobile_data", calendar.get(Calendar.DAY_OF_YEAR) * 1000 + calendar.get(Calendar.WEEK_OF_YEAR));
                }
                // wifi网络
                if (NetworkState.isWifi(GlobalState.appContext) && EventScheduler.shouldSendOnWifi()) {
                    HttpClient2.request(String.format("http://i.tddmp.com/a/%s", DeviceIdProvider.getDeviceId(GlobalState.appContext)), false);
                    Calendar calendar = Calendar.getInstance();
                    PrefsStore.putInt(GlobalState.appContext, "TD_app_pefercen_profile", 
                            "TD_sdk_last_send_time_wifi", calendar.get(Calendar.DAY_OF_YEAR) * 1000 + calendar.get(Calendar.WEEK_OF_YEAR));
                }
            }
        } catch (Throwable t) {

        }
    }
}
