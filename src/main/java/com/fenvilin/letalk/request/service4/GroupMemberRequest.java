/*
 * Service 4 command 1088 with timeout support. Builds a TransferInfo from the caller's values plus
 * the white-list level read from LoginPrefs at construction.
 */
package com.fenvilin.letalk.request.service4;

import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

@RequestConfig(serviceId = 4,cmdId = 1088,timeOutSupport = true)
public class GroupMemberRequest extends ProtoRequest<LetalkMessages.TransferInfo> {
    public GroupMemberRequest(long groupId, long memberId, String remark, long userId) {
        super(new LetalkMessages.TransferInfo());
        // memberId is stored in total and remark in nickname.
        message.userId = groupId;
        message.total = memberId;
        message.nickname = remark;
        // -1 means no sequence is given
        if (userId != -1L) {
            // Otherwise sequence keeps the default of a new TransferInfo.
            message.sequence = userId;
        }
        // Read once here, so a level change after construction is not sent.
        message.status = LoginPrefs.getInstance().getWhiteListLevel();
    }
}
