package com.fenvilin.letalk.request.group;

import com.fenvilin.letalk.protobuf.ProtoMessages.Status;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Builds a Status message from the five values as given, on service 3 with no timeout handling.
 */
@RequestConfig(serviceId = 3, cmdId = 777, timeOutSupport = false)
public class GroupInfoRequest extends ProtoRequest<Status> {

    public GroupInfoRequest(long version, int kind, long timestamp, int code, int subCode) {
        super(new Status());
        message.version = version;
        message.kind = kind;
        message.timestamp = timestamp;
        message.code = code;
        message.subCode = subCode;
    }
}
