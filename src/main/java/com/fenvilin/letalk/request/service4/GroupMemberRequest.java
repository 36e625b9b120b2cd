package com.fenvilin.letalk.request.service4;

import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Service 4 command 1088; status comes from LoginPrefs at construction, not from the caller.
 */
@RequestConfig(serviceId = 4,cmdId = 1088,timeOutSupport = true)
public class GroupMemberRequest extends ProtoRequest<LetalkMessages.TransferInfo> {
    public GroupMemberRequest(long toId, long fromId, String lastReadMsgId, long time) {
        super(new LetalkMessages.TransferInfo());
        // fromId is stored in total and lastReadMsgId in nickname.
        message.userId = toId;
        message.total = fromId;
        message.nickname = lastReadMsgId;
        // -1 means no sequence is given
        if (time != -1L) {
            message.sequence = time;
        }
        message.status = LoginPrefs.getInstance().getWhiteListLevel();
    }
}
