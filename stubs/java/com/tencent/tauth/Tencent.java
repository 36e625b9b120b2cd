// Stand-in for the QQ SDK (not served): no QQ client is installed, so sign-in and share end in an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class Tencent {

    private static final UiError NOT_INSTALLED = new UiError(-1, "QQ is not installed", null);

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(NOT_INSTALLED);
        return -1;
    }

    public int login(Fragment fragment, String scope, IUiListener listener) {
        listener.onError(NOT_INSTALLED);
        return -1;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(NOT_INSTALLED);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(NOT_INSTALLED);
    }

    /** A result comes only from a QQ client; without one there is nothing to hand on. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }
}
