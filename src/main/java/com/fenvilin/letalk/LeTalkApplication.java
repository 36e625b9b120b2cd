/*
 * Application entry point that hands startup to Tinker, which loads the delegate class
 * LeTalkApplicationLike, and then tracks whether any activity is visible. The started and stopped
 * callbacks keep a count of visible activities. When the count drops to zero, a sticky BACKGROUND
 * event is posted and a flag is set. The next start posts FOREGROUND and, only after such a
 * return, asks IMLoginManager to report. Static fields also hold a few app-wide values behind
 * plain getters and setters.
 */
package com.fenvilin.letalk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.imservice.event.AppStatus;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

import de.greenrobot.event.EventBus;

public class LeTalkApplication extends TinkerApplication {

    private static final String TAG = "LeTalkApplication";

    private static final String DELEGATE_CLASS_NAME = "com.fenvilin.letalk.LeTalkApplicationLike";
    private static final String LOADER_CLASS_NAME = "com.tencent.tinker.loader.TinkerLoader";

    private static LeTalkApplication sInstance;

    private static boolean sGifRunning = false;

    private static int sStartType;
    private static String sLink;

    /**
     * TinkerApplication loads the delegate by name and forwards lifecycle calls to it, so the two
     * class-name constants must match real classes.
     */
    public LeTalkApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, DELEGATE_CLASS_NAME,
                LOADER_CLASS_NAME, false);
    }

    /**
     * 判断应用当前状态，是否处于后台
     */
    private boolean mIsAppInBackground = false;

    /**
     * Activity 计数
     */
    private int mActivityCount = 0;

    /**
     * If this is called before onCreate assigns sInstance, it builds a new LeTalkApplication that
     * the system has not attached and keeps that instance.
     */
    public static Context getInstance() {
        if (sInstance == null) {
            sInstance = new LeTalkApplication();
        }
        return sInstance;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate(), which runs the delegate's onCreate: the start code there
        // reaches getInstance() and must get this application, not an unattached one.
        sInstance = this;
        super.onCreate();


        // 注册 Activity 生命周期，以此来判断应用当前状态，是否处于后台
        // 注意,这个registerActivityLifecycleCallbacks时间要尽早,
        // 否则会丢失前期activity生命周期

        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityStarted(Activity activity) {
                Debugger.d(TAG, "onActivityStarted, activity is " + activity);
                // A count of zero or less means no activity was visible, so this start is the move
                // to the foreground.
                if (mActivityCount <= 0) {
                    Debugger.d(TAG, "APP is in foreground!");
                    // 存在EventBus 注册有延时。
                    EventBus.getDefault().postSticky(AppStatus.FOREGROUND);
                }

                mActivityCount++;

                Debugger.d(TAG, "onActivityStarted, mIsAppInBackground: " + mIsAppInBackground);
                // 说明 APP 被后台回到前台
                if (mIsAppInBackground) {
                    // Reached only when onActivityStopped has set the flag, so the first launch
                    // skips the report and only a real return from the background triggers it.
                    mIsAppInBackground = false;
                    IMLoginManager.getInstance().setShouldStatistic(true);
                    IMLoginManager.getInstance().reportLoginRoleCount();
                }
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
                Debugger.d(TAG, "onActivityStopped, activity is " + activity);
                // Stop runs after the next activity's start, so opening B from A moves the count
                // 1, 2, 1 and never reaches zero. Only leaving the last visible activity brings it
                // to zero.
                mActivityCount--;

                if (mActivityCount <= 0) {
                    Debugger.d(TAG, "APP is background!");
                    mIsAppInBackground = true;
                    EventBus.getDefault().postSticky(AppStatus.BACKGROUND);
                }
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static int getStartType() {
        return sStartType;
    }

    public static void setStartType(int startType) {
        sStartType = startType;
    }

    public static String getLink() {
        return sLink;
    }

    public static void setLink(String link) {
        sLink = link;
    }

    public static void setGifRunning(boolean gifRunning) {
        sGifRunning = gifRunning;
    }

    public static boolean isGifRunning() {
        return sGifRunning;
    }
}
