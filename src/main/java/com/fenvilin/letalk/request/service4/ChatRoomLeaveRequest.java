/*
 * Builds a Quota body with two fields and a doubled timeout.
 */
package com.fenvilin.letalk.request.service4;

import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Service 4 command 1090, timeout 32 * 1000; groupId fills timestamp and verify fills id.
 */
@RequestConfig(serviceId = 4,cmdId = 1090,timeOutSupport = true,timeOut = 32 * 1000)
public class ChatRoomLeaveRequest extends ProtoRequest<LetalkMessages.Quota> {
    /**
     * With timeOut = 32000 and timeOutSupport true, the bundle gets TIME_OUT 32000 instead of the
     * 16000 default.
     */
    public ChatRoomLeaveRequest(int verify, long groupId) {
        super(new LetalkMessages.Quota());
        message.timestamp = groupId;
        message.id = verify;
    }
}
