/*
 * Receives the command, app and SptData messages that the push SDK delivers to its PushService
 * subclass, and hands each one to the superclass first. For app and SptData messages it then logs
 * the message content at error level under the tag OPPOPush.
 */
package com.fenvilin.letalk.push;

import android.content.Context;
import android.util.Log;

import com.coloros.mcssdk.PushService;
import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.CommandMessage;
import com.coloros.mcssdk.mode.SptDataMessage;

public class OppoPushService extends PushService {

    @Override
    public void processMessage(Context context, CommandMessage commandMessage) {
        super.processMessage(context, commandMessage);
    }

    @Override
    public void processMessage(Context context, AppMessage appMessage) {
        super.processMessage(context, appMessage);
        Log.e("OPPOPush", appMessage.getContent());
    }

    @Override
    public void processMessage(Context context, SptDataMessage sptDataMessage) {
        // Only this overload passes the application context to the superclass instead of the
        // context it was given.
        super.processMessage(context.getApplicationContext(), sptDataMessage);
        Log.e("OPPOPush", sptDataMessage.getContent());
    }
}
