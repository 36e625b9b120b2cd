package com.fenvilin.letalk.push;

import android.content.Context;
import android.util.Log;

import com.coloros.mcssdk.PushService;
import com.coloros.mcssdk.e.b_2;
import com.coloros.mcssdk.e.d_2;

public class OppoPushService extends PushService {

    @Override
    public void a(Context context, b_2 cPushMessage) {
        super.a(context, cPushMessage);
    }

    @Override
    public void a(Context context, com.coloros.mcssdk.e.a_2 cPushMessage) {
        super.a(context, cPushMessage);
        Log.e("OPPOPush", cPushMessage.a());
    }

    @Override
    public void a(Context context, d_2 cPushMessage) {
        // Unlike the other two overloads, the superclass gets the application context here rather
        // than the context passed in.
        super.a(context.getApplicationContext(), cPushMessage);
        Log.e("OPPOPush", cPushMessage.a());
    }
}
