package com.fenvilin.letalk.imservice.manager;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.protobuf.ProtoMessages;

/**
 * Chat-state packets of service 3 (772, 776, 865, 867): the server's answers to the requests
 * 771 (GroupNoticeRequest, the read receipt UnreadMsgManager sends; 772 tells the other side,
 * with the same fields), 775 (GroupLeaveRequest), 864 (GroupMemberRequest) and 866
 * (GroupOwnerRequest), which nothing in the app sends. Each is logged when it arrives.
 */
public class IMChatStateManager {

    private static final String TAG = "IMChatStateManager";
    private static final IMChatStateManager instance = new IMChatStateManager();

    public static IMChatStateManager getInstance() {
        return instance;
    }

    private IMChatStateManager() {
    }

    public void onPacket(ProtoMessages.Metrics packet) {
        Debugger.d(TAG, "772 " + packet.startTime + "-" + packet.endTime + " count " + packet.count + " mode " + packet.mode);
    }

    public void onPacket(ProtoMessages.Block packet) {
        Debugger.d(TAG, "776 offset " + packet.offset);
    }

    public void onPacket(ProtoMessages.CounterSet packet) {
        Debugger.d(TAG, "865 id " + packet.id + " kind " + packet.kind);
    }

    public void onPacket(ProtoMessages.Bundle2 packet) {
        Debugger.d(TAG, "867 version " + packet.version + " count " + packet.count);
    }
}
