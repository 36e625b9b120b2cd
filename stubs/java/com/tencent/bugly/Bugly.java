// Stand-in for Bugly's upgrade-SDK entry point (not served; crashreport is): records the settings, reports nothing.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {

    private static String appId;
    private static BuglyStrategy strategy;

    public static synchronized void init(Context context, String appId, boolean isDebug, BuglyStrategy strategy) {
        Bugly.appId = appId;
        Bugly.strategy = strategy;
    }
}
