/*
 * Builds an Event message: kind is stored as kind, msgId as source, toId as userId, fromId as
 * timestamp and sessionType as result; timeOutSupport is false.
 */
package com.fenvilin.letalk.request.group;

import com.fenvilin.letalk.protobuf.ProtoMessages.Event;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

@RequestConfig(serviceId = 3, cmdId = 770, timeOutSupport = false)
public class GroupSettingRequest extends ProtoRequest<Event> {

    public GroupSettingRequest(int kind, int msgId, long toId, long fromId, int sessionType) {
        super(new Event());
        this.message.kind = kind;
        this.message.source = msgId;
        this.message.userId = toId;
        this.message.timestamp = fromId;
        this.message.result = sessionType;
    }
}
