package com.fenvilin.letalk.ui.handler;

import android.app.Activity;
import android.databinding.BaseObservable;

import java.lang.ref.WeakReference;

/**
 * Base of a screen's binding handler: holds its activity weakly, so the handler never keeps a
 * finished screen alive, and receives the screen's lifecycle calls.
 */
public abstract class ActivityHandler<T extends Activity> extends BaseObservable {

    protected WeakReference<T> activityRef;

    public ActivityHandler(T activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
