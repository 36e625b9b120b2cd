/*
 * Keeps a shared "app alive" flag in AudioHelper set to true for as long as a registered
 * IOnHeartControl reports alive, and clears it when the heartbeat ends. startHeart subscribes to a
 * 3-second interval whose first tick fires at once. Each tick asks the listener isAlive() and
 * either sets the flag or calls stopHeart. stopHeart disposes the interval and sets the flag to
 * false on an io thread. setIOnHeartControl must come before startHeart, because a null listener
 * at the first tick stops the heartbeat straight away.
 */
package com.meltavel.media.rtmp.business;

import com.meltavel.audio.AudioHelper;
import com.meltavel.util.Logger;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

//发送心跳
public class AVHeartUtils {
    /**
     * Non-null and not disposed only while an interval is running; startHeart uses this to avoid
     * starting a second one.
     */
    private Disposable mHeartDisposable;
    private IOnHeartControl mIOnHeartControl;

    /**
     * Private, so the single instance created by SingletonHolder is the only one.
     */
    private AVHeartUtils() {
    }

    public static AVHeartUtils getInstance() {
        return SingletonHolder.sInstance;
    }

    public void setIOnHeartControl(IOnHeartControl listener) {
        this.mIOnHeartControl = listener;
    }

    public IOnHeartControl getIOnHeartControl() {
        return mIOnHeartControl;
    }

    public final void startHeart() {
        // Repeated calls while a heartbeat is running do nothing, so only one interval ticks at a
        // time.
        if (mHeartDisposable == null || mHeartDisposable.isDisposed()) {
            Logger.log("startHeart");
            mHeartDisposable = null;
            // interval(0, 3, SECONDS) ticks at 0 s, 3 s, 6 s and so on; observeOn moves each
            // callback onto an io thread.
            mHeartDisposable = Observable.interval(0, 3, TimeUnit.SECONDS).observeOn(Schedulers.io())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long tick) throws Exception {
                            if (mIOnHeartControl != null && mIOnHeartControl.isAlive()) {
                                Logger.log("心跳设置 true");
                                AudioHelper.getInstance().setAppAlive(true);
                            } else {
                                // Disposing from inside its own callback ends this subscription,
                                // so no later ticks arrive.
                                stopHeart();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            if (mIOnHeartControl != null && mIOnHeartControl.isAlive()) {
                                // After onError the RxJava observer counts as disposed, so the
                                // guard in startHeart lets a fresh interval begin.
                                startHeart();
                            } else {
                                stopHeart();
                            }
                            Logger.log("心跳设置 start error");
                        }
                    });

        }
    }

    public final void stopHeart() {
        Logger.log("stopHeart");
        if (mHeartDisposable != null && !mHeartDisposable.isDisposed()) {
            mHeartDisposable.dispose();
        }
        mHeartDisposable = null;
        // The flag is cleared on an io thread, so this method returns before the flag actually
        // changes.
        Observable.just("").observeOn(Schedulers.io())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String value) throws Exception {
                        AudioHelper.getInstance().setAppAlive(false);
                        Logger.log("心跳设置 false");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The error path also clears the flag, so a stop always ends with the flag
                        // false.
                        AudioHelper.getInstance().setAppAlive(false);
                        Logger.log("心跳设置 stop error false");
                    }
                });
    }

    /**
     * Holder idiom: JVM class initialisation creates sInstance once, on the first getInstance
     * call.
     */
    private static class SingletonHolder {
        static AVHeartUtils sInstance = new AVHeartUtils();
    }

    //心跳动作
    public interface IOnHeartControl {
        /**
         * Polled on every tick; returning false ends the heartbeat.
         */
        boolean isAlive();
    }
}
