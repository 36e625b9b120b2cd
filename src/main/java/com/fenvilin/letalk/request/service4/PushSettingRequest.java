/*
 * Builds a ReadReceipt2 body from a group id, a member id, an int id and a name.
 */
package com.fenvilin.letalk.request.service4;

import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Service 4 command 1093; memberId fills messageId, the int msgId fills reader, operatorName fills
 * note.
 */
@RequestConfig(serviceId = 4,cmdId = 1093,timeOutSupport = true)
public class PushSettingRequest extends ProtoRequest<LetalkMessages.ReadReceipt2> {
    public PushSettingRequest(long groupId, long memberId, int msgId, String operatorName) {
        super(new LetalkMessages.ReadReceipt2());
        // groupId goes into readAt.
        message.readAt = groupId;
        message.messageId = memberId;
        // msgId is an int here, while memberId is a long.
        message.reader = msgId;
        message.note = operatorName;
    }
}
