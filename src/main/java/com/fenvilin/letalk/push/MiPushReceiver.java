package com.fenvilin.letalk.push;

import android.content.Context;

import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushMessage;

public class MiPushReceiver extends PushMessageReceiver {

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        // Unlike onReceivePassThroughMessage, this override goes on to bring the app forward through PushUtil once the
        // superclass call returns.
        PushUtil.handleNotificationClick(context);
    }
}
