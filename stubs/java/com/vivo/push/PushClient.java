// Stand-in for vivo push (not served): no vivo push service on this device, so turning push on reports 101 (not supported).
package com.vivo.push;

import android.content.Context;

public class PushClient {

    /** State given when the device has no vivo push service. */
    public static final int STATE_NOT_SUPPORTED = 101;

    private static PushClient instance;

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public void initialize() {
    }

    public void turnOnPush(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(STATE_NOT_SUPPORTED);
        }
    }
}
