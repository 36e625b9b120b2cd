// Stand-in for Umeng's configuration (not served): the channel given to startWithConfigure.
package com.umeng.analytics;

import android.content.Context;

public class AnalyticsConfig {

    static String channel;

    public static String getChannel(Context context) {
        return channel;
    }
}
