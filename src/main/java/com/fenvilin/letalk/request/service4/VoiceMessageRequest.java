/*
 * Builds a ChatMessage body from a type, two ids and text content.
 */
package com.fenvilin.letalk.request.service4;

import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Service 4 command 1068 with timeout 32 * 1000, twice the 16000 default; groupId becomes the
 * seq field.
 */
@RequestConfig(serviceId = 4,cmdId = 1068,timeOutSupport = true,timeOut = 32 * 1000)
public class VoiceMessageRequest extends ProtoRequest<LetalkMessages.ChatMessage> {
    public VoiceMessageRequest(int dataType, long groupId, long userId, String content) {
        // Fields not set here keep the defaults of a new ChatMessage.
        super(new LetalkMessages.ChatMessage());
        // userId goes into timestamp, content into content and dataType into type.
        message.timestamp = userId;
        message.content = content;
        message.seq = groupId;
        message.type = dataType;
    }
}
