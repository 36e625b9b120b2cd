/*
 * Every overload ends in setColor, which does nothing before Lollipop. It paints the status bar
 * with darken's opaque colour and, from Marshmallow, sets or clears the light-status-bar flag
 * without touching the other UI flags. Overloads without darkIcons clear that flag.
 */
package com.fenvilin.libs.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar. {@code alpha} (0-255) darkens the colour by that much; {@code darkIcons}
 * asks for dark status bar icons, for light colours (Android 6 and later).
 */
public class StatusBarUtils {

    public static void setColor(Activity activity, int color, int alpha) {
        setColor(activity, color, alpha, false);
    }

    public static void setColor(Activity activity, int color, int alpha, boolean darkIcons) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // setStatusBarColor only shows when the window draws its bar background and the status bar
        // is not translucent.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(darken(color, alpha));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (darkIcons) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    public static void setStatusBarColor(Activity activity, int color, int alpha) {
        setColor(activity, color, alpha, false);
    }

    public static void setStatusBarColor(Activity activity, int color, int alpha, boolean darkIcons) {
        setColor(activity, color, alpha, darkIcons);
    }

    static int darken(int color, int alpha) {
        // Scales each channel by 1 - alpha/255 and drops the colour's own alpha: alpha 51 keeps
        // 0.8, so a red of 200 becomes 160; alpha 0 leaves the colour unchanged and 255 gives
        // black.
        float keep = 1 - Math.max(0, Math.min(255, alpha)) / 255f;
        return Color.argb(255, (int) (Color.red(color) * keep + 0.5), (int) (Color.green(color) * keep + 0.5),
                (int) (Color.blue(color) * keep + 0.5));
    }
}
