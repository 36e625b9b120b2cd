/*
 * Builds a Profile body from two ids and a string.
 */
package com.fenvilin.letalk.request.service4;

import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

/**
 * Service 4 command 1079; groupId fills userId, accounts fills name and memberId fills balance.
 */
@RequestConfig(serviceId = 4,cmdId = 1079,timeOutSupport = true)
public class ReportRequest extends ProtoRequest<LetalkMessages.Profile> {
    public ReportRequest(long groupId, long memberId, String accounts) {
        super(new LetalkMessages.Profile());
        message.userId = groupId;
        // The fields are set in the order userId, name, balance, not in argument order; this does
        // not matter, since each field is set once.
        message.name = accounts;
        message.balance = memberId;
    }
}
