/*
 * Holds a process-wide map of pending TimedTasks keyed by positive tags and sweeps it on a
 * five-second RxJava interval. A tick hands each task whose elapsed time has reached its own
 * timeout to onExpire. Stopping the timer hands every remaining task to onFlush and empties the
 * map. Both paths go through removeTask, so a task removed by one path gets no callback from the
 * other.
 */
package com.fenvilin.letalk.imservice.callback;

import com.fenvilin.letalk.datebase.cache.SystemConfig;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 超时任务
 */
public class TimeoutManager {

    private static TimeoutManager instance = new TimeoutManager();

    private Disposable timer;

    /**
     * 任务集合
     */
    private Map<Integer, TimedTask> tasks = new ConcurrentHashMap<>();

    public static TimeoutManager getInstance() {
        return instance;
    }

    /**
     * 启动定时器
     */
    public void startTimer() {
        // A live timer is left running and only a missing or disposed one is replaced, so repeated
        // calls do not stack intervals.
        if (timer == null || timer.isDisposed()) {
            // Checks run every 5 s, so expiry is noticed up to 5 s late: while the timer runs, a
            // task with a 16000 ms timeout is expired on the first tick between 16 and 21 s after
            // its creation.
            timer = Flowable.interval(5L, TimeUnit.SECONDS)
                    .doOnCancel(new Action() {
                        @Override
                        public void run() throws Exception {
                            //完成 取消定时
                            for (Iterator<Map.Entry<Integer, TimedTask>> it = tasks.entrySet().iterator(); it.hasNext(); ) {
                                Map.Entry<Integer, TimedTask> item = it.next();
                                Integer key = item.getKey();
                                try {
                                    TimedTask task = removeTask(key);
                                    if (task != null) {
                                        task.onFlush();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            tasks.clear();
                        }
                    })
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long tick) throws Exception {
                            onTick(tick);
                        }

                        public void onTick(Long tick) throws Exception {
                            checkExpired();
                        }
                    });
        }
    }

    /**
     * 关闭定时
     */
    public void stopTimer() {
        if (timer != null && !timer.isDisposed()) {
            timer.dispose();
        }
    }

    /**
     * 遍历任务集合 选择出时间超时任务
     */
    private void checkExpired() {
        if (tasks != null && !tasks.isEmpty()) {

            long currTime = SystemConfig.getInstance().getCalendar().getTimeInMillis();
            for (Map.Entry<Integer, TimedTask> entry : tasks.entrySet()) {
                TimedTask task = entry.getValue();
                Integer tag = entry.getKey();
                long diffTime = currTime - task.getStartTime();

                try {
                    // Example: a task created at 1000 ms with the default timeout is expired on
                    // any tick at 17000 ms or later, since 17000 - 1000 >= 16000.
                    if (diffTime >= task.getTimeoutMillis()) {
                        TimedTask removedTask = removeTask(tag);

                        if (removedTask != null) {
                            removedTask.onExpire();
                        }
                    }
                } catch (Exception e) {
                    // Caught per task so one failing onExpire neither skips the other tasks nor
                    // escapes accept, where an exception would end the interval subscription.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 添加任务
     */
    public void addTask(int tag, TimedTask task) {
        // Tags of zero or below and null tasks are ignored; reusing a tag replaces the earlier
        // task without any callback to it.
        if (tag > 0 && task != null) {
            tasks.put(tag, task);
        }
    }

    /**
     * 移除任务
     */
    public TimedTask removeTask(int tag) {
        synchronized (this) {
            if (tasks.containsKey(tag)) {
                return tasks.remove(tag);
            }
            return null;
        }
    }
}
