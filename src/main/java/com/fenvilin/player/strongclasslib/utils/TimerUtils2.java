package com.fenvilin.player.strongclasslib.utils;

import java.util.concurrent.TimeUnit;

public class TimerUtils2 {
    /**
     * Only the latest subscription is kept, so cancelTimer stops only the most recently started
     * timer.
     */
    private static io.reactivex.disposables.Disposable disposable;

    public interface TimerCallback {
        void onTick(long tick);
    }

    /**
     * Fires once after period ms and delivers the tick on the scheduler passed to observeOn.
     * An error disposes the latest subscription, and completion does so only while this timer is
     * still the latest.
     */
    public static void startTimer(long period, final TimerCallback callback) {
        io.reactivex.Observable.timer(period, TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<Long>() {
            private io.reactivex.disposables.Disposable own;

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                own = d;
                TimerUtils2.disposable = d;
            }

            @Override
            public void onNext(Long tick) {
                dispatchTick(tick);
            }

            public void dispatchTick(Long tick) {
                if (callback != null) {
                    callback.onTick(tick);
                }
            }

            @Override
            public void onError(Throwable e) {
                cancelTimer();
            }

            @Override
            public void onComplete() {
                if (TimerUtils2.disposable == own) {
                    cancelTimer();
                }
            }
        });
    }

    public static void cancelTimer() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
