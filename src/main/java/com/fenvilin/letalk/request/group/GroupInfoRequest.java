/*
 * Fills a Status message from five arguments whose names differ from their target fields: loginId
 * goes to version, sessionType to kind, peerId to timestamp, lastMsgId to code, count to subCode.
 */
package com.fenvilin.letalk.request.group;

import com.fenvilin.letalk.protobuf.ProtoMessages.Status;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

@RequestConfig(serviceId = 3, cmdId = 777, timeOutSupport = false)
public class GroupInfoRequest extends ProtoRequest<Status> {

    public GroupInfoRequest(long loginId, int sessionType, long peerId, int lastMsgId, int count) {
        super(new Status());
        message.version = loginId;
        message.kind = sessionType;
        message.timestamp = peerId;
        message.code = lastMsgId;
        message.subCode = count;
    }
}
