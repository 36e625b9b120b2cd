/*
 * Keeps a process-wide record of each live activity's last lifecycle state, and of the activity
 * most recently brought forward. Application lifecycle callbacks feed it once registerLifecycle
 * has been called, so queries and the finish helpers see only activities created after that. A
 * destroyed activity is dropped from the map and, if it was current, clears it.
 */
package com.fenvilin.letalk.ui.activity.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class ActivityTracker {

    /**
     * The last activity to be created, started or resumed; null before any event and after that
     * activity is destroyed.
     */
    private static Activity current;
    /**
     * Maps each tracked activity to a code from 0 to 4 (created to stopped); destroyed activities
     * are removed, so 5 is never stored.
     */
    private static final Map<Activity, Integer> states = new HashMap<>();

    /**
     * 监听并跟踪Activity生命周期
     *
     * @param application 监听的Application实例
     */
    public static void registerLifecycle(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                updateState(activity, 0);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                updateState(activity, 1);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                updateState(activity, 2);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                updateState(activity, 3);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                updateState(activity, 4);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                updateState(activity, 5);
            }
        });
    }

    private static void updateState(Activity activity, int state) {
        if (activity == null) {
            throw new IllegalArgumentException("null activity is not supported");
        }
        // A pause or stop of another activity must not take over current. Example: A is resumed,
        // then B is created, which makes B current; A's later pause (3) and stop (4) leave B
        // current.
        if (current != activity && (current == null || state == 0 || state == 2 || state == 1)) {
            current = activity;
        }
        if (state == 5)
            states.remove(activity);
        else
            states.put(activity, state);

        // There is no fallback to another tracked activity, so getCurrent() stays null after the
        // current one is destroyed until another activity is created, started or resumed.
        if (current == activity && state == 5)
            current = null;
    }

    /**
     * 最近进入前台的Activity
     *
     * @return Activity实例
     */
    public static Activity getCurrent() {
        return current;
    }

    /**
     * 获取指定Activity的当前状态
     *
     * @param activity 指定需要获取当前状态的Activity
     * @return 获取到的Activity状态, 0:onCreated, 1:onStarted, 2:onResumed, 3:onPaused, 4:onStopped, 5:onDestroyed
     */
    public static int getState(Activity activity) {
        Integer state = states.get(activity);
        // An untracked activity reports 5, the same as a destroyed one.
        return state != null ? state : 5;
    }

    public static boolean isSingleActivity(Activity activity){
        // True when nothing is tracked, or when the given activity is the only one tracked.
        if (states.isEmpty()){
            return true;
        }
        if (states.containsKey(activity) && states.size() == 1){
            return true;
        }
        return false;
    }

    public static void finishOthers() {
        if (states.isEmpty()) {
            return;
        }

        for (Map.Entry<Activity, Integer> entry : states.entrySet()) {
            // Every tracked activity except the current one is asked to finish; each leaves the
            // map when its destroyed callback arrives.
            if (!entry.getKey().equals(getCurrent()) && getState(entry.getKey()) != 5) {
                entry.getKey().finish();
            }
        }
    }

    public static void finishAll() {
        if (states.isEmpty()) {
            return;
        }

        for (Map.Entry<Activity, Integer> entry : states.entrySet())
            entry.getKey().finish();
    }
}
