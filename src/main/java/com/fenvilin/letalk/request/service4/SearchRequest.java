package com.fenvilin.letalk.request.service4;

import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Service 4 command 1074; modelId fills timestamp and path fills label of a TimeSample.
 */
@RequestConfig(serviceId = 4,cmdId = 1074,timeOutSupport = true)
public class SearchRequest extends ProtoRequest<LetalkMessages.TimeSample> {
    public SearchRequest(long modelId, String path) {
        super(new LetalkMessages.TimeSample());
        message.timestamp = modelId;
        message.label = path;
    }
}
