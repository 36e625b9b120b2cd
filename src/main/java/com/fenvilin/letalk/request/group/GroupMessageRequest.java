package com.fenvilin.letalk.request.group;

import com.fenvilin.letalk.protobuf.ProtoMessages.Device;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Has the longest timeout here, 60*1000, against 32*1000 for the other timed requests.
 */
@RequestConfig(serviceId = 3, cmdId = 769, timeOutSupport = true, timeOut = 60*1000)
public class GroupMessageRequest extends ProtoRequest<Device> {

    public GroupMessageRequest(long timestamp, long sessionId, int platform, int version, int category, byte[] token, String model) {
        super(new Device());
        this.message.timestamp = timestamp;
        this.message.sessionId = sessionId;
        this.message.platform = platform;
        this.message.version = version;
        this.message.category = category;
        // The token array and the model string are kept by reference, not copied.
        this.message.token = token;
        this.message.model = model;
    }
}
