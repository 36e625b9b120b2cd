package com.fenvilin.letalk.request.service2;

import com.fenvilin.letalk.protobuf.ChatProto2;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Service 2 command 553; modelId and sendUser are stored in ownerId and targetId of a MediaInfo.
 */
@RequestConfig(serviceId = 2,cmdId = 553,timeOutSupport = true)
public class SetNoticeRequest extends ProtoRequest<ChatProto2.MediaInfo> {
    public SetNoticeRequest(long modelId, long sendUser, String msgContent) {
        super(new ChatProto2.MediaInfo());
        message.ownerId = modelId;
        message.targetId = sendUser;
        message.content = msgContent;
    }
}
