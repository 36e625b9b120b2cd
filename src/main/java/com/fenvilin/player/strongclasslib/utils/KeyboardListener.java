/*
 * Detects the soft keyboard on every global layout pass by comparing the decor view's height with
 * the visible display frame, and reports changes to a KeyboardCallback. attach must run first to
 * register the listener and store the callback. detach unregisters it on API 16 and above and
 * drops the view.
 */
package com.fenvilin.player.strongclasslib.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public KeyboardCallback listener;
    private View decorView;
    /**
     * Last reported height difference; -1 makes the first layout pass report unless the difference
     * happens to equal -1.
     */
    private int lastHeight = -1;

    public interface KeyboardCallback {
        void onKeyboardChanged(int heightDifference, boolean visible);
    }

    public void attach(Activity activity, KeyboardCallback listener) {
        this.decorView = activity.getWindow().getDecorView();
        this.listener = listener;
        this.decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        this.decorView.getWindowVisibleDisplayFrame(r);
        int windowHeight = r.bottom - r.top;
        int contentHeight = this.decorView.getHeight();
        // For a 2000 px decor view with a 1200 px visible frame, the difference is 800 and the
        // ratio 0.6 is at most 0.8, so the keyboard is reported visible.
        int heightDifference = contentHeight - windowHeight;
        if (this.lastHeight != heightDifference) {
            // The keyboard counts as hidden while the visible frame covers more than 80% of the window.
            boolean keyboardHidden;
            if (((double) windowHeight) / ((double) contentHeight) > 0.8d) {
                keyboardHidden = true;
            } else {
                keyboardHidden = false;
            }
            this.listener.onKeyboardChanged(heightDifference, !keyboardHidden);
        }
        // Stored on every pass, so the callback fires once per distinct difference rather than on
        // each layout.
        this.lastHeight = heightDifference;
    }

    public void detach() {
        if (this.decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        this.decorView = null;
    }
}
