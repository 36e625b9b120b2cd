package com.fenvilin.letalk.request.service2;

import com.fenvilin.letalk.protobuf.ChatProto2;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Service 2 command 513, no timeout support; peerId fills ownerId and updateTime fills code.
 */
@RequestConfig(serviceId = 2,cmdId = 513,timeOutSupport = false)
public class UnreadCountRequest extends ProtoRequest<ChatProto2.SettingsRecord> {
    public UnreadCountRequest(long peerId, int updateTime) {
        super(new ChatProto2.SettingsRecord());
        message.code = updateTime;
        message.ownerId = peerId;
    }
}
