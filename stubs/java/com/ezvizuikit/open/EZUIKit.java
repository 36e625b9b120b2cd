// Stand-in for the EZVIZ UI kit (camera SDK, not served): keeps the app key and access token it is given.
package com.ezvizuikit.open;

import android.app.Application;

public class EZUIKit {

    private static String appKey;
    private static String accessToken;

    public static void initWithAppKey(Application application, String key) {
        appKey = key;
    }

    public static void setAccessToken(String token) {
        accessToken = token;
    }

    static boolean isReady() {
        return appKey != null && accessToken != null;
    }
}
