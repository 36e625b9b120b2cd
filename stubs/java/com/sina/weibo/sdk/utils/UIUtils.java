// Stand-in for the Weibo SDK's UI helper (not served); dip-to-pixel from the display density.
package com.sina.weibo.sdk.utils;

import android.content.Context;

public class UIUtils {
    public static int dip2px(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
