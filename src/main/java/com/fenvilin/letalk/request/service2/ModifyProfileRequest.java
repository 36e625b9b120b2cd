package com.fenvilin.letalk.request.service2;

import com.fenvilin.letalk.protobuf.ChatProto2;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Service 2 command 544; sends a DeviceInfo with the message text in its content field.
 */
@RequestConfig(serviceId = 2,cmdId = 544,timeOutSupport = true)
public class ModifyProfileRequest extends ProtoRequest<ChatProto2.DeviceInfo> {
    public ModifyProfileRequest(long id, long peerId, String verifyString) {
        super(new ChatProto2.DeviceInfo());
        message.ownerId = id;
        message.targetId = peerId;
        message.content = verifyString;
    }
}
