// Stand-in for the Weibo SDK's share (not served): no Weibo client is installed, so a share fails.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    private final Activity activity;
    private boolean failed;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return false;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        failed = true;
    }

    /** Reports the last share back to the callback: with no Weibo client it failed. */
    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (failed) {
            failed = false;
            callback.onWbShareFail();
        }
    }
}
