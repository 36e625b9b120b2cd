package com.fenvilin.letalk.request.group;

import com.fenvilin.letalk.protobuf.ProtoMessages.Usage;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

@RequestConfig(serviceId = 3, cmdId = 771, timeOutSupport = false)
public class GroupNoticeRequest extends ProtoRequest<Usage> {

    /**
     * Builds a Usage message, storing startTime and endTime as given with no check that startTime
     * comes before endTime.
     */
    public GroupNoticeRequest(long startTime, long endTime, int count, int mode) {
        super(new Usage());
        this.message.startTime = startTime;
        this.message.endTime = endTime;
        this.message.count = count;
        this.message.mode = mode;
    }
}
