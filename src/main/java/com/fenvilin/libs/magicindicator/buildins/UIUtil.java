/*
 * Converts dp to pixels as dp times screen density, rounded by adding 0.5 before truncating.
 */
package com.fenvilin.libs.magicindicator.buildins;

import android.content.Context;

/** Size conversions for indicators. */
public class UIUtil {

    public static int dip2px(Context context, double dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }
}
