/*
 * Counts whole seconds upward from a starting offset and reports each tick, in milliseconds, to a
 * listener on the Android main thread. start sets the offset, then subscribes an observer to an
 * RxJava Observable whose subscribe body schedules a java.util.Timer task firing once a second;
 * the task bumps elapsedSeconds on the timer thread and emits it, and observeOn hands it to the
 * main thread. stop cancels and nulls the timer, task, observable and observer so the next start
 * builds fresh ones; restart is stop followed by start with the last listener.
 */
package com.fenvilin.letalk.ui.helper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Timer;
import java.util.TimerTask;

public class SecondTimer {

    public interface OnTickListener {
        void onTick(long mills);
    }

    private TimerTask tickTask;
    private Timer timer;
    private Observer<Long> observer;
    private Observable<Long> observable;
    private boolean running = false;
    /**
     * Counted in seconds, written by the timer thread on every tick and reset to 0 by stop.
     */
    private long elapsedSeconds;
    private OnTickListener listener;

    /**
     * 开始
     *
     * @param millis   开始毫秒数
     * @param listener listener
     */
    public void start(long millis, OnTickListener listener) {
        this.running = true;
        this.listener = listener;
        // Integer division drops the remainder: 2500 ms gives 2, and because the first tick fires
        // immediately the listener first receives 3000.
        this.elapsedSeconds = millis / 1000;
        // A cancelled Timer cannot schedule again, which is why stop nulls it so that this creates
        // a new one.
        if (timer == null) {
            timer = new Timer();
        }
        if (observer == null) {
            observer = new Observer<Long>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Long seconds) {
                    handleTick(seconds);
                }

                private void handleTick(Long seconds) {
                    if (SecondTimer.this.listener != null) {
                        // Converts back to milliseconds, always a whole multiple of 1000.
                        SecondTimer.this.listener.onTick(seconds * 1000);
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            };
        }
        if (observable == null) {
            observable = Observable.create(new ObservableOnSubscribe<Long>() {
                @Override
                public void subscribe(final ObservableEmitter<Long> emitter) {
                    if (tickTask == null) {
                        tickTask = new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the Timer's own thread; observeOn below moves each
                                // emitted value to the main thread before the observer sees it.
                                elapsedSeconds = elapsedSeconds + 1;
                                // emit elapsed seconds
                                emitter.onNext(elapsedSeconds);
                            }
                        };
                    }
                    // Zero delay, then every 1000 ms.
                    timer.schedule(tickTask, 0, 1000);
                }
            }).observeOn(AndroidSchedulers.mainThread());
        }
        // Subscribing runs the subscribe body above, which is what schedules the task; nothing
        // ticks before this call.
        observable.subscribe(observer);
    }

    /**
     * 重新开始
     *
     * @param millis millis
     */
    public void restart(long millis) {
        // Stopping first discards the cancelled timer and task so start rebuilds them; the
        // listener from the previous start is kept.
        stop();
        start(millis, listener);
    }

    /**
     * 结束
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
        }
        if (tickTask != null) {
            tickTask.cancel();
        }
        timer = null;
        tickTask = null;
        observable = null;
        observer = null;
        elapsedSeconds = 0;
        running = false;
    }

    /**
     * 是否在运行中
     *
     * @return true/false
     */
    public boolean isRunning() {
        return running;
    }
}
