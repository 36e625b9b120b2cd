package com.fenvilin.letalk.push;

import android.content.Context;

import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mipush.sdk.j_2;

public class MiPushReceiver extends PushMessageReceiver {

    @Override
    public void a(Context context, j_2 message) {
        super.a(context, message);
    }

    @Override
    public void b(Context context, j_2 message) {
        super.b(context, message);
        // Unlike a, this override goes on to bring the app forward through PushUtil once the
        // superclass call returns.
        PushUtil.handleNotificationClick(context);
    }
}
