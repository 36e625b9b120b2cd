/*
 * Resets the WebView cookie store, then writes three cookies for a given URL: a login ticket, a
 * fixed marker and the app version code. All three are scoped to one domain with path /.
 * setCookies is the entry point and calls clearCookies first, reusing the CookieManager it
 * returns.
 */
package com.fenvilin.letalk.utils;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import com.fenvilin.letalk.LeTalkApplication;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.libs.utils.AppInfo;

public class WebCookieHelper {
    private static android.webkit.CookieManager clearCookies(
            Context context) {
        // The CookieSyncManager is created here because the pre-21 branch below calls its
        // getInstance.
        CookieSyncManager.createInstance(context);

        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        // From API 21 removal is asynchronous, with a callback that does nothing, and flush writes
        // the store; older releases remove synchronously and sync through CookieSyncManager.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    handleResult(value);
                }

                public void handleResult(Boolean value) {
                }
            });
            CookieManager.getInstance().flush();
        } else {
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
        return cookieManager;
    }

    public static void setCookies(Context mContext, String url) {
        CookieManager cookieManager = clearCookies(mContext);
        // The ticket value is the token from IMLoginManager, joined into the cookie text as is.
        cookieManager.setCookie(url, "ticket=" + IMLoginManager.getInstance().getToken() + ";domain=.school-portal.example;   path=/");
        cookieManager.setCookie(url, "_d=m|a;domain=.school-portal.example;   path=/");
        cookieManager.setCookie(url, "versionCode=" + AppInfo.getVersionCode(LeTalkApplication.getInstance()) + ";domain=.school-portal.example;   path=/");
    }
}
