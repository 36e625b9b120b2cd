package com.fenvilin.letalk.request.service4;

import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Service 4 command 1093; postId fills messageId, the int msgId fills reader, status fills note.
 */
@RequestConfig(serviceId = 4,cmdId = 1093,timeOutSupport = true)
public class PushSettingRequest extends ProtoRequest<LetalkMessages.ReadReceipt2> {
    public PushSettingRequest(long readAt, long postId, int msgId, String status) {
        super(new LetalkMessages.ReadReceipt2());
        message.readAt = readAt;
        message.messageId = postId;
        message.reader = msgId;
        message.note = status;
    }
}
