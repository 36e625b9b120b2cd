package com.fenvilin.letalk.request.service4;

import com.fenvilin.letalk.protobuf.CommonMessages;
import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Service 4 command 1027; timeStamp fills seq and the AckEntry array fills records of a BatchB.
 */
@RequestConfig(serviceId = 4,cmdId = 1027,timeOutSupport = true)
public class BlacklistRequest extends ProtoRequest<LetalkMessages.BatchB> {
    public BlacklistRequest(long timeStamp, CommonMessages.AckEntry[] acks) {
        super(new LetalkMessages.BatchB());
        message.seq = timeStamp;
        message.records = acks;
    }
}
