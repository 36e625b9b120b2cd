package com.fenvilin.letalk.push;

import android.content.Context;
import android.util.Log;

import com.coloros.mcssdk.PushService;
import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.CommandMessage;
import com.coloros.mcssdk.mode.SptDataMessage;

public class OppoPushService extends PushService {

    @Override
    public void processMessage(Context context, CommandMessage cPushMessage) {
        super.processMessage(context, cPushMessage);
    }

    @Override
    public void processMessage(Context context, AppMessage cPushMessage) {
        super.processMessage(context, cPushMessage);
        Log.e("OPPOPush", cPushMessage.getContent());
    }

    @Override
    public void processMessage(Context context, SptDataMessage cPushMessage) {
        // Unlike the other two overloads, the superclass gets the application context here rather
        // than the context passed in.
        super.processMessage(context.getApplicationContext(), cPushMessage);
        Log.e("OPPOPush", cPushMessage.getContent());
    }
}
