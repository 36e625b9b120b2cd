/*
 * Handles messages on the given looper by first making sure the cache and scheduler singletons
 * exist, then posting any EventPayload carried in obj onto the event bus.
 */
package com.h.analytics;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 执行文件事项处理
 */
final class SdkHandler extends Handler {

    SdkHandler(Looper looper) {
        super(looper);
    }

    /**
     * 初始化缓存与调度器，并转发事件数据
     */
    @Override
    public void handleMessage(Message msg) {
        // Loading the cache class also registers the cache on the event bus, so it is in place
        // before the payload is posted.
        CacheManager.getInstance(); // 获取缓存实例，初始化加密钥
        EventScheduler.getInstance(); // 调度器
        if (msg.obj != null && msg.obj instanceof EventManager.EventPayload) {
            EventManager.EventPayload payload = (EventManager.EventPayload) msg.obj;
            try {
                EventBus2.getInstance().post(payload);
            } catch (Throwable th) {
            }
        }
    }

}
