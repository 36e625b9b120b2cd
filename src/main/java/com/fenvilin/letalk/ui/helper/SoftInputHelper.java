/*
 * Detects the soft keyboard opening and closing by watching global layout passes of the activity's
 * content view. On each pass it takes the screen height minus the bottom of the window's visible
 * frame as the keyboard height and compares it with the previous value, reporting growth as shown
 * and shrinkage as hidden. The constructor sets resize mode and locks portrait; startListening
 * must then be called to attach the layout listener.
 */
package com.fenvilin.letalk.ui.helper;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

/**
 * 软键盘帮助类
 *
 */
public class SoftInputHelper {
    private Activity activity;
    /**
     * Read once in the constructor, so it matches the orientation at that time.
     */
    private int screenHeight;
    /**
     * Last measured keyboard height, 0 before the first layout pass.
     */
    private int previousHeight = 0;
    private OnKeyboardChangeListener listener;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // With heightPixels 1920 and a visible bottom of 1200, the keyboard height is 720.
            int currentHeight = screenHeight - rect.bottom;
            if (currentHeight != previousHeight) {
                // Any increase counts as shown and any decrease as hidden; going from 720 to 0
                // calls onKeyboardHidden(720), the height before the change.
                if (currentHeight > previousHeight) {
                    if (listener != null) {
                        listener.onKeyboardShown(currentHeight);
                    }
                } else {
                    if (listener != null) {
                        listener.onKeyboardHidden(previousHeight);
                    }
                }
            }
            previousHeight = currentHeight;
        }
    };

    public SoftInputHelper(Activity activity) {
        this.activity = activity;
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // In resize mode the content is laid out again when the keyboard opens or closes, which is
        // what fires the global layout listener.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    public void startListening() {
        // Attaches to the content frame's tree observer; each call adds the same listener again.
        activity.findViewById(android.R.id.content)
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(layoutListener);
    }

    public void setListener(OnKeyboardChangeListener listener) {
        this.listener = listener;
    }

    public interface OnKeyboardChangeListener {
        void onKeyboardShown(int height);
        void onKeyboardHidden(int height);
    }
}
