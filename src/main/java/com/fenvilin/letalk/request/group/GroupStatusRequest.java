package com.fenvilin.letalk.request.group;

import com.fenvilin.letalk.protobuf.ProtoMessages.Option;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Builds an Option message from sessionType, sessionId and msgId, with a timeout limit of
 * 32*1000.
 */
@RequestConfig(serviceId = 3, cmdId = 832, timeOutSupport = true, timeOut = 32*1000)
public class GroupStatusRequest extends ProtoRequest<Option> {

    public GroupStatusRequest(int sessionType, long sessionId, int msgId) {
        super(new Option());
        this.message.mode = sessionType;
        this.message.from = sessionId;
        this.message.index = msgId;
    }
}
