// Stand-in for the Weibo SDK's sign-in (not served): no Weibo client is installed, so every sign-in fails.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {

    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        listener.onFailure(new WbConnectErrorMessage("-1", "Weibo is not installed"));
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
