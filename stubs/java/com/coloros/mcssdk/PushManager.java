// Stand-in for OPPO push (not served): the device has no ColorOS push service, so push is not supported.
package com.coloros.mcssdk;

import android.content.Context;

import com.coloros.mcssdk.callback.PushCallback;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static boolean isSupportPush(Context context) {
        return false;
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
    }
}
