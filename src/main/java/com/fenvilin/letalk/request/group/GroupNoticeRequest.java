/*
 * Sends a Usage message under serviceId 3, cmdId 771 with timeOutSupport false, built from four
 * identifiers.
 */
package com.fenvilin.letalk.request.group;

import com.fenvilin.letalk.protobuf.ProtoMessages.Usage;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

@RequestConfig(serviceId = 3, cmdId = 771, timeOutSupport = false)
public class GroupNoticeRequest extends ProtoRequest<Usage> {

    /**
     * Builds a Usage message, storing loginId, peerId, msgId and sessionType as given.
     */
    public GroupNoticeRequest(long loginId, long peerId, int msgId, int sessionType) {
        super(new Usage());
        // The mapping is loginId to startTime, peerId to endTime, msgId to count and sessionType
        // to mode.
        this.message.startTime = loginId;
        this.message.endTime = peerId;
        this.message.count = msgId;
        this.message.mode = sessionType;
    }
}
