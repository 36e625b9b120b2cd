/*
 * Wraps a chat message as a reminder that carries a title, a detail, a URL and a remind type.
 * Incoming messages go through parseFromNet, which copies the base fields, forces status 3 and
 * display type 134, and fills the reminder fields when the content looks like a link payload.
 * Outgoing messages come from buildForSend, which stamps the sender, target, times, session key
 * and a random UUID. getSendContent encrypts the plain content for the wire.
 */
package com.fenvilin.letalk.imservice.entity;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.imservice.support.MessageIdGenerator;
import com.fenvilin.letalk.security.Security;
import com.fenvilin.letalk.ui.entity.link.LinkInfo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class RemindMessage extends ChatMessage implements Serializable{
    private String mTitle;
    private String mDetail;
    private String mUrl;
    private int mRemindType;

    /**
     * A new instance gets a timestamp-based msgId from the shared generator. The copy constructor
     * below calls super() instead, so it keeps the source's id.
     */
    public RemindMessage() {
        super();
        msgId = MessageIdGenerator.getInstance().nextTimestampId();
    }

    public void setTitle(String title){
        mTitle = title;
    }
    public void setDetail(String detail){
        mDetail = detail;
    }
    public void setUrl(String url){
        mUrl = url;
    }
    public void setRemindType(int admin){
        mRemindType = admin;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDetail() {
        return mDetail;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getRemindType() {
        return mRemindType;
    }

    /**
     * Takes over the stored base fields of an existing message. The reminder fields stay unset
     * until parseFromNet fills them.
     */
    private RemindMessage(ChatMessage msg) {
        super();
        this.id = msg.getId();
        this.msgId = msg.getMsgId();
        this.fromId = msg.getFromId();
        this.toId = msg.getToId();
        this.sessionKey = msg.getSessionKey();
        this.content = msg.getContent();
        this.msgType = msg.getMsgType();
        this.displayType = msg.getDisplayType();
        this.status = msg.getStatus();
        this.created = msg.getCreated();
        this.updated = msg.getUpdated();
        this.uuid = msg.getUuid();

    }
    /**
     * Returns null for null input. Any other result has status 3 and display type 134, whatever
     * the source held.
     */
    public static RemindMessage parseFromNet(ChatMessage msg){
        if (msg == null) {
            return null;
        }

        RemindMessage textMessage = new RemindMessage(msg);

        // 1.status
        textMessage.setStatus(3);

        // 2.displayType
        textMessage.setDisplayType(134);



        // 3.textMessage
        if (msg.getContent() != null && msg.getContent().contains("title") && msg.getContent().contains("detail")) {
            try {
                LinkInfo info = JsonParser.fromJson(msg.getContent(), LinkInfo.class);
                if (info != null) {
                    textMessage.setTitle(info.getTitle());
                    textMessage.setDetail(info.getDetail());
                    textMessage.setRemindType(info.getType());
                    textMessage.setUrl(info.getUrl());
                }
            } catch (Exception e) {
                Debugger.e("RemindMessage", "parseFromNet e:" + e.getMessage());
            }
        }
        return textMessage;
    }

    /**
     * The type argument becomes the recipient id, not the message type. Display and message type
     * are both fixed at 134, and emoji handling is off.
     */
    public static RemindMessage buildForSend(String content, ContactUser loginContact, long type) {
        RemindMessage sendMessage = new RemindMessage();

        // Seconds since the epoch from the app calendar, truncated to int; for example,
        // 1,700,000,000,123 ms gives 1,700,000,000.
        int now = (int) (SystemConfig.getInstance().getCalendar().getTimeInMillis() / 1000);
        sendMessage.setFromId(loginContact.getPeerId());
        sendMessage.setToId(type);
        sendMessage.setUpdated(now);
        sendMessage.setCreated(now);

        sendMessage.setDisplayType(134);
        sendMessage.setGIfEmo(false);
        sendMessage.setMsgType(134);

        sendMessage.setStatus(1);
        sendMessage.setContent(content);
        // build sessionKey
        sendMessage.buildSessionKey(true);
        // 03  uuid
        sendMessage.setUuid(UUID.randomUUID().toString());
        return sendMessage;
    }

    @Override
    public byte[] getSendContent() {

        byte[] dataBody = null;
        try {
            dataBody = new String(
                    Security.getInstance().EncryptMsg(content),
                    "utf-8").getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return dataBody;
    }

}
