/*
 * When run, posts an EventParams bundle whose eventType entry is 11 onto the event bus and drops
 * any failure.
 */
package com.h.analytics;

import com.talkingdata.sdk.TDAntiCheatingService;

/**
 * 设备事项状态任务
 */
public class DeviceEventTask implements Runnable {
    final TDAntiCheatingService service;

    public DeviceEventTask(TDAntiCheatingService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            EventParams eventParams = new EventParams();
            eventParams.values.put("eventType", 11);
            EventBus2.getInstance().post(eventParams);
        } catch (Throwable th) {
        }
    }
}
