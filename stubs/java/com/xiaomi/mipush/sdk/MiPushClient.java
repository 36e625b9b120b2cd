// Stand-in for Xiaomi MiPush (not served): registration is accepted; no push service exists, so nothing ever arrives.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }
}
