/*
 * Handles two push SDK callbacks. A notification click logs the message id and skip content, then
 * hands off to PushUtil.handleNotificationClick to bring the app forward. A new registration id is
 * only logged.
 */
package com.fenvilin.letalk.push;

import android.content.Context;
import android.util.Log;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoPushReceiver extends OpenClientPushMessageReceiver {
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        String customContentString = msg.getSkipContent();
        Log.d("PushMessageReceiver", "通知点击 msgId " + msg.getMsgId() + " ;customContent=" + customContentString);
        PushUtil.handleNotificationClick(context);
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        Log.d("PushMessageReceiver", "onReceiveRegId regId = " + regId);
    }
}
