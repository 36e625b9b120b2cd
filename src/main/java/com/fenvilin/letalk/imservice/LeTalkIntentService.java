/*
 * Handles callbacks from the igexin push SDK's intent service, most of which only log what
 * arrives. The client id it receives is stored in the AccountSession singleton. For each
 * pass-through message it sends a feedback report, logs the message fields, decodes the payload
 * into text and hands it to buildMessage. Command results are routed by action code to one of two
 * logging helpers, and the set-tag path turns the result code into a localized text.
 */
package com.fenvilin.letalk.imservice;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.imservice.manager.AccountSession;

public class LeTalkIntentService extends GTIntentService {

    private static final String TAG = "LeTalkIntentService";
    /**
     * Counts matching payloads process-wide because it is static, so the count runs across all
     * calls to onReceiveMessageData, not per message.
     */
    private static int payloadCounter = 0;

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d(TAG, "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e(TAG, "onReceiveClientId -> " + "clientid = " + clientid);
        // Stores the client id for use elsewhere in the app, and overwrites any id stored earlier.
        AccountSession session = AccountSession.getInstance();
        session.setClientId(clientid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {

        String appid = message.getAppid();
        String taskid = message.getTaskId();
        String messageid = message.getMessageId();
        byte[] payload = message.getPayload();
        String pkg = message.getPkgName();
        String cid = message.getClientId();

        // Sends the feedback report with the fixed code 90001 before the payload is looked at. It
        // is sent even when the payload is null, and its boolean result is only logged.
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        Log.d(TAG, "call sendFeedbackMessage = " + (result ? "success" : "failed"));

        Log.d(TAG, "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = "
                + pkg + "\ncid = " + cid);

        if (payload == null) {
            Log.e(TAG, "receiver payload = null");
        } else {
            // Decodes with the platform default charset, which is UTF-8 on Android.
            String data = new String(payload);
            Log.d(TAG, "receiver payload = " + data);
            // Only payloads equal to the push_transmission_data string get a numbered suffix. For
            // example, the first two matches become that text plus "-0" and then "-1", while any
            // other payload passes through unchanged.
            if (data.equals(getResources().getString(R.string.push_transmission_data))) {
                data += "-" + payloadCounter;
                payloadCounter++;
            }
            buildMessage(data, 0);
        }

        Log.d(TAG, "----------------------------------------------------------------------------------------------");
    }

    // The message is built but never dispatched
    private void buildMessage(String payload, int sequence) {
        Message msg = Message.obtain();
        msg.what = sequence;
        msg.obj = payload;
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.d(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {

        Log.d(TAG, "onReceiveCommandResult -> " + cmdMessage);

        int action = cmdMessage.getAction();

        // 10009: set-tag result, 10006: feedback result
        if (action == 10009) {
            logSetTagResult((SetTagCmdMessage) cmdMessage);
        } else if (action == 10006) {
            logCommandFeedback((FeedbackCmdMessage) cmdMessage);
        }
    }

    private void logCommandFeedback(FeedbackCmdMessage cmdMessage) {
        String appid = cmdMessage.getAppid();
        String taskid = cmdMessage.getTaskId();
        String actionid = cmdMessage.getActionId();
        String result = cmdMessage.getResult();
        long timestamp = cmdMessage.getTimeStamp();
        String cid = cmdMessage.getClientId();

        Log.d(TAG, "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = " + actionid + "\nresult = "
                + result + "\ncid = " + cid + "\ntimestamp = " + timestamp);
    }

    private void logSetTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();

        int text = R.string.add_tag_unknown_exception;
        // The code must be a decimal integer string, or Integer.valueOf throws
        // NumberFormatException. A code that is not listed keeps the unknown-exception text; for
        // example, "20005" falls to default, while "0" maps to the success text.
        switch (Integer.valueOf(code)) {
            case 0:
                text = R.string.add_tag_success;
                break;

            case 20001:
                text = R.string.add_tag_error_count;
                break;

            case 20002:
                text = R.string.add_tag_error_frequency;
                break;

            case 20003:
                text = R.string.add_tag_error_repeat;
                break;

            case 20004:
                text = R.string.add_tag_error_unbind;
                break;

            case 20010:
                text = R.string.add_tag_error_exceed;
                break;

            case 20006:
                text = R.string.add_tag_error_null;
                break;

            case 20008:
                text = R.string.add_tag_error_not_online;
                break;

            case 20009:
                text = R.string.add_tag_error_black_list;
                break;

            default:
                break;
        }

        Log.d(TAG, "settag result sn = " + sn + ", code = " + code + ", text = " + getResources().getString(text));
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
    }

}
