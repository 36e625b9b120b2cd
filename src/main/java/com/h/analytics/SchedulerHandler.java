/*
 * Handles scheduler messages on the given looper: a message carrying an Endpoint makes the
 * scheduler process that endpoint, and each message then schedules the next run.
 */
package com.h.analytics;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 计划任务处理类
 */
class SchedulerHandler extends Handler {
    final EventScheduler scheduler; // 调度器

    SchedulerHandler(EventScheduler scheduler, Looper looper) {
        super(looper);
        this.scheduler = scheduler;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            if (msg.obj != null && msg.obj instanceof Endpoint) {
                Endpoint endpoint = (Endpoint) msg.obj;
                EventScheduler.processEndpoint(scheduler, endpoint);
            }
            // Runs even when obj is not an Endpoint, so any message keeps the schedule going; it
            // is skipped only if processing threw.
            scheduler.scheduleNext();
        } catch (Throwable e) {
            ErrorUtil.report(e);
        }
    }
}
