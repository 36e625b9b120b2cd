/*
 * Builds a Device message from the arguments of one message, declared with serviceId 3, cmdId 769,
 * timeOutSupport true and timeOut 60*1000.
 */
package com.fenvilin.letalk.request.group;

import com.fenvilin.letalk.protobuf.ProtoMessages.Device;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

@RequestConfig(serviceId = 3, cmdId = 769, timeOutSupport = true, timeOut = 60*1000)
public class GroupMessageRequest extends ProtoRequest<Device> {

    public GroupMessageRequest(long fromId, long toId, int msgId, int relatedMsgId, int msgType, byte[] msgContent, String uuid) {
        super(new Device());
        // Arguments land in differently named fields: fromId to timestamp, toId to sessionId,
        // msgId to platform, relatedMsgId to version, msgType to category.
        this.message.timestamp = fromId;
        this.message.sessionId = toId;
        this.message.platform = msgId;
        this.message.version = relatedMsgId;
        this.message.category = msgType;
        // The msgContent array and the uuid string are kept by reference, not copied.
        this.message.token = msgContent;
        this.message.model = uuid;
    }
}
