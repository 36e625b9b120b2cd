package com.fenvilin.letalk.request.service4;

import com.fenvilin.letalk.protobuf.ChatProto;
import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Service 4 command 1027; timeStamp fills seq and the Ack array fills records of a BatchB.
 */
@RequestConfig(serviceId = 4,cmdId = 1027,timeOutSupport = true)
public class BlacklistRequest extends ProtoRequest<LetalkMessages.BatchB> {
    public BlacklistRequest(long timeStamp, ChatProto.Ack[] acks) {
        super(new LetalkMessages.BatchB());
        message.seq = timeStamp;
        message.records = acks;
    }
}
