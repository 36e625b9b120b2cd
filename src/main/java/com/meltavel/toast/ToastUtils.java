package com.meltavel.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts on the application set by init; callable from any thread (shown on the main one).
 * Before init nothing is shown.
 */
public class ToastUtils {

    private static Application sApplication;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void init(Application application) {
        sApplication = application;
    }

    public static void show(int resId) {
        if (sApplication != null) {
            show(sApplication.getString(resId));
        }
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void show(final String text) {
        if (sApplication == null) {
            return;
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(sApplication, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
