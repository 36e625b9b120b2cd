// Stand-in for Bugly's Tinker manager (not served): hands out the installed Application; no patch is ever applied.
package com.tencent.bugly.beta.tinker;

import android.app.Application;

import com.tencent.tinker.loader.app.DefaultApplicationLike;

public class TinkerManager {

    private static Application application;

    public static void install(DefaultApplicationLike applicationLike) {
        application = applicationLike.getApplication();
    }

    public static Application getApplication() {
        return application;
    }

    /** The id of a patch received from the server; none ever is. */
    public static String getNewTinkerId() {
        return null;
    }
}
