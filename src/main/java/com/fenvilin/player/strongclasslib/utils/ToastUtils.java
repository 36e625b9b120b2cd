/*
 * Shows toasts through one shared Toast, cancelling the previous one before each new message so
 * only the latest stays on screen. The view-based overloads funnel into showToastAt, which places
 * the toast relative to the anchor view's visible area on screen rather than the whole window. The
 * context-based ones show a plain short toast. Resource-id variants swallow any exception from
 * resolving the string or from a null view.
 */
package com.fenvilin.player.strongclasslib.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

public class ToastUtils {
    private static Toast toast = null;

    public static void showToastAt(View view, String str, int gravity, int duration, int xOffset, int yOffset) {
        // Does nothing for a null view or one without a parent.
        if (view != null && view.getParent() != null) {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(view.getContext(), str, duration);
            Rect globalVisibleRect = new Rect();
            // The caller's offsets are applied first as a fallback and stay in effect if the view
            // is not visible or screen metrics are unavailable.
            toast.setGravity(gravity, xOffset, yOffset);
            if (view.getGlobalVisibleRect(globalVisibleRect)) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
                int statusBarHeight = ViewUtils.getStatusBarHeight(view.getContext());
                if (windowManager != null) {
                    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                    int height = displayMetrics.heightPixels;
                    int width = displayMetrics.widthPixels;
                    if (height != 0 && width != 0) {
                        int x;
                        int y;
                        // Only CENTER_HORIZONTAL, LEFT and RIGHT are matched; relative START or
                        // END carry the layout-direction bit, miss every case and give x = 0. For
                        // CENTER_HORIZONTAL with width 1080 and a rect from 100 to 500, x = (100 -
                        // 580) / 2 = -240, which shifts the toast toward the view's centre.
                        if (Gravity.isHorizontal(gravity)) {
                            switch (gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
                                case Gravity.CENTER_HORIZONTAL:
                                    x = (globalVisibleRect.left - (width - globalVisibleRect.right)) / 2;
                                    break;
                                case Gravity.LEFT:
                                    x = globalVisibleRect.left;
                                    break;
                                case Gravity.RIGHT:
                                    x = width - globalVisibleRect.right;
                                    break;
                                default:
                                    x = 0;
                                    break;
                            }
                        } else {
                            x = 0;
                        }
                        if (Gravity.isVertical(gravity)) {
                            switch (gravity&Gravity.VERTICAL_GRAVITY_MASK){
                                case Gravity.BOTTOM:
                                    // Gravity offsets count inward from the screen edge, so BOTTOM
                                    // uses the gap below the view.
                                    y = height - globalVisibleRect.bottom;
                                    break;
                                case Gravity.CENTER_VERTICAL:
                                    // With height 1920, status bar 60 and a rect from 400 to 800,
                                    // y = (340 - 1120) / 2 = -390. TOP also subtracts the status
                                    // bar, so its offset is measured from below it.
                                    y = ((globalVisibleRect.top-statusBarHeight) - (height - globalVisibleRect.bottom))/2;
                                    break;
                                case Gravity.TOP:
                                    y = (globalVisibleRect.top-statusBarHeight);
                                    break;
                                default:
                                    y = 0;
                                    break;
                            }
                        } else {
                            y = 0;
                        }
                        // The computed offsets replace the fallback set earlier, with the caller's
                        // offsets added on top.
                        toast.setGravity(gravity, x + xOffset, y + yOffset);
                    }
                }
            }
            toast.show();
        }
    }

    public static void showToast(View view, int resId) {
        showToastWithGravity(view, resId, Gravity.CENTER);
    }

    public static void showToastWithGravity(View view, int resId, int gravity) {
        showToastWithOffset(view, resId, gravity, Toast.LENGTH_SHORT);
    }

    public static void showToastWithOffset(View view, int resId, int gravity, int duration) {
        showToastResAt(view, resId, gravity, duration, 0, 0);
    }

    /**
     * Resolving resId or a null view can throw; the exception is swallowed and no toast appears.
     */
    public static void showToastResAt(View view, int resId, int gravity, int duration, int xOffset, int yOffset) {
        try {
            showToastAt(view, view.getContext().getString(resId), gravity, duration, xOffset, yOffset);
        } catch (Exception e) {
        }
    }

    public static void showToastRes(Context context, int resId) {
        if (context != null) {
            try {
                showMessage(context, context.getString(resId));
            } catch (Exception e) {
            }
        }
    }

    public static void showMessage(Context context, String msg) {
        if (toast != null) {
            toast.cancel();
        }
        // The previous toast is cancelled even when msg is null or empty, so such a call only
        // hides the current toast.
        if (context != null && msg != null && !"".equals(msg)) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
