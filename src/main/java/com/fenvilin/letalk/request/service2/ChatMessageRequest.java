/*
 * Service 2 command 547 with timeout support, the 16000 default timeout and no retry; fills a
 * ContactEntry.
 */
package com.fenvilin.letalk.request.service2;

import com.fenvilin.letalk.protobuf.ChatProto2;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

@RequestConfig(serviceId = 2,cmdId = 547,timeOutSupport = true)
public class ChatMessageRequest extends ProtoRequest<ChatProto2.ContactEntry> {
    public ChatMessageRequest(long fromPeerId, long myPeerId, String peerName, String myName, int status) {
        super(new ChatProto2.ContactEntry());
        message.ownerId = fromPeerId;
        message.targetId = myPeerId;
        message.name = peerName;
        // myName goes into the text field and status into type.
        message.text = myName;
        message.type = status;
    }
}
