/*
 * Base for tasks handed to TimeoutManager. It stamps its creation time and holds a timeout and a
 * data slot, and it leaves onData, onExpire and onFlush to subclasses.
 */
package com.fenvilin.letalk.imservice.callback;

import com.fenvilin.letalk.datebase.cache.SystemConfig;

/**
 * 包含了超时过期时间的任务
 * 任务启动时间的记录
 */
public abstract class TimedTask<T> implements DataCallback {

    // 超时过期时间
    private long timeoutMillis = 16 * 1000;
    // 未响应任务的启动时间
    private long startTime;

    private T data;

    public TimedTask() {
        // The clock starts at construction, not when the task is added to TimeoutManager, so any
        // delay before addTask counts against the timeout.
        startTime = SystemConfig.getInstance().getCalendar().getTimeInMillis();
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * 超时过期时
     */
    public abstract void onExpire();


    /**
     * 任务完成时
     * 应该在完成逻辑中
     */
    public abstract void onFlush();

    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
