/*
 * Wraps a chat message whose content is JSON for a request to join a group, parsing it into a
 * JoinGroupApply and putting in the applicant's locally cached display name. parseFromNet and
 * parseFromDB both copy a stored ChatMessage through the private constructor. The network path
 * then forces status 3 and display type 1013, while the database path accepts only messages that
 * already carry 1013. getSendContent encrypts the raw content string for sending.
 */
package com.fenvilin.letalk.imservice.entity;

import android.text.TextUtils;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.imservice.manager.IMContactManager;
import com.fenvilin.letalk.imservice.support.MessageIdGenerator;
import com.fenvilin.letalk.security.Security;
import com.fenvilin.letalk.utils.UserNameUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class ApplyJoinGroupMessage extends ChatMessage implements Serializable {

    public JoinGroupApply messageEntity;

    /**
     * Copies the base fields one by one; if content is empty or parses to null, messageEntity
     * stays null.
     */
    private ApplyJoinGroupMessage(ChatMessage message) {
        super();
        this.id = message.getId();
        this.msgId = message.getMsgId();
        this.fromId = message.getFromId();
        this.toId = message.getToId();
        this.sessionKey = message.getSessionKey();
        this.content = message.getContent();
        if (!TextUtils.isEmpty(content)) {
            try {
                messageEntity = JsonParser.fromJson(content, JoinGroupApply.class);
                if (messageEntity != null) {
                    // 优先使用本地缓存的联系人名称
                    ContactEntity user = IMContactManager.getInstance().getCachedUser(messageEntity.userId);
                    if (user != null) {
                        String displayName = UserNameUtils.getDisplayName(user);
                        if (!TextUtils.isEmpty(displayName)) {
                            messageEntity.userName = displayName;
                        }
                    }
                }
            } catch (com.google.gson.JsonSyntaxException exception) {
                // JsonSyntaxException exceptions are logged and swallowed, so the remaining
                // fields below are still copied.
                Debugger.e("ApplyJonGroupMessage", exception.getMessage());
            }

        }
        this.msgType = message.getMsgType();
        this.displayType = message.getDisplayType();
        this.status = message.getStatus();
        this.created = message.getCreated();
        this.updated = message.getUpdated();
        this.uuid = message.getUuid();

    }

    /**
     * Gives a new outgoing message its own id from MessageIdGenerator.
     */
    public ApplyJoinGroupMessage() {
        super();
        this.msgId = MessageIdGenerator.getInstance().nextTimestampId();
    }

    /**
     * The status and display type copied from the source are overwritten after construction.
     */
    public static ApplyJoinGroupMessage parseFromNet(ChatMessage message) {
        ApplyJoinGroupMessage groupManageMessage = new ApplyJoinGroupMessage(message);
        groupManageMessage.setStatus(3);
        groupManageMessage.setDisplayType(1013);
        return groupManageMessage;
    }

    public static ApplyJoinGroupMessage parseFromDB(ChatMessage message) {
        if (message.getDisplayType() != 1013) {
            throw new RuntimeException("#VerifyMemberMessage# parseFromDB,not SHOW_VERIFY_MEMBER_TYPE");
        }
        return new ApplyJoinGroupMessage(message);
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public byte[] getSendContent() {
        byte[] body = null;
        try {
            // Encrypts content, then decodes the bytes as UTF-8 and encodes them again. Every Java
            // platform supports UTF-8, so the catch below does not run in practice and the null
            // result is not reached.
            body = new String(Security.getInstance().EncryptMsg(content) , "utf-8").getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body;
    }
}
