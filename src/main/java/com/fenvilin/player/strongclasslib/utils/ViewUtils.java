/*
 * Provides helpers for view hit-testing and for reading the status bar height.
 */
package com.fenvilin.player.strongclasslib.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class ViewUtils {
    public static boolean isPointVisible(View activityView, float x, float y) {
        Rect bounds = new Rect();
        if (activityView.getGlobalVisibleRect(bounds)) {
            // The point becomes an empty rectangle, so the test succeeds only when the truncated
            // point lies strictly inside the visible bounds; a point on the left or top edge gives
            // false.
            return bounds.intersect(new Rect((int) x, (int) y, (int) x, (int) y));
        }
        return false;
    }

    // Reads the internal status_bar_height dimension through reflection; 0 on failure.
    public static int getStatusBarHeight(Context context) {
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            // The reflected field holds a resource id, read via toString and parseInt before being
            // resolved to pixels.
            return context.getResources().getDimensionPixelSize(Integer.parseInt(c.getField("status_bar_height").get(c.newInstance()).toString()));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

}
