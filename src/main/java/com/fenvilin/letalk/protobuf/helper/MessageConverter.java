package com.fenvilin.letalk.protobuf.helper;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.SessionEntity2;
import com.fenvilin.letalk.http.entity.message.MessageSummary;
import com.fenvilin.letalk.imservice.entity.Announcement;
import com.fenvilin.letalk.imservice.entity.AudioMessage;
import com.fenvilin.letalk.imservice.entity.MsgAnalyzeEngine;
import com.fenvilin.letalk.imservice.entity.RemindMessage;
import com.fenvilin.letalk.protobuf.ChatProto;
import com.fenvilin.letalk.protobuf.ProtoMessages;
import com.fenvilin.letalk.security.Security;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the socket's protobuf messages into the app's entities. Message and session types travel
 * with the same values as they are kept locally (see PbSessionTypes).
 */
public class MessageConverter {

    private static final Charset UTF8 = Charset.forName("utf-8");

    public static int toMsgType(int protoMsgType) {
        return protoMsgType;
    }

    public static int getJavaSessionType(int protoSessionType) {
        return protoSessionType;
    }

    /**
     * A message as the server holds it: size = fromId, mediaType = msgId, width = created,
     * codec = msgType, data = content, mime = uuid, duration 2 = recalled.
     */
    public static ChatMessage convertMsgInfo(ChatProto.MediaFile mediaFile) {
        switch (toMsgType(mediaFile.codec)) {
            case 26:
                return MsgAnalyzeEngine.parseGroupInvite(mediaFile);
            case 116:
            case 117:
                return MsgAnalyzeEngine.parseTipMessage(mediaFile);
            case 115:
                return MsgAnalyzeEngine.parseApplyJoinGroup(mediaFile);
            case 134:
                return RemindMessage.parseFromNet(MsgAnalyzeEngine.parseUnknownMessage(mediaFile));
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 17:
            case 24:
            case 25:
            case 27:
            case 28:
            case 112:
            case 113:
            case 114:
                return MsgAnalyzeEngine.parseRegularMessage(mediaFile);
            case 2:
            case 18:
                return AudioMessage.parseFromNet(MsgAnalyzeEngine.parseUnknownMessage(mediaFile), mediaFile.data);
            default:
                return MsgAnalyzeEngine.parseUnknownMessage(mediaFile);
        }
    }

    /** A pushed message (3/769 from the other side): the fields of GroupMessageRequest. */
    public static ChatMessage convertMsgData(ProtoMessages.Device device) {
        ChatMessage message = convertMsgInfo(toMediaFile(device));
        message.setToId(device.sessionId);
        return message;
    }

    /** A friend notice carried as a Device; its content is plain text. */
    public static ChatMessage toChatMessage(ProtoMessages.Device device) {
        ChatMessage message = MsgAnalyzeEngine.parseUnknownMessage(toMediaFile(device));
        message.setToId(device.sessionId);
        return message;
    }

    private static ChatProto.MediaFile toMediaFile(ProtoMessages.Device device) {
        ChatProto.MediaFile mediaFile = new ChatProto.MediaFile();
        mediaFile.size = device.timestamp;
        mediaFile.mediaType = device.platform;
        mediaFile.width = device.version;
        mediaFile.codec = device.category;
        mediaFile.data = device.token == null ? new byte[0] : device.token;
        mediaFile.mime = device.model;
        return mediaFile;
    }

    /**
     * A friend-list change: noticeId = peer, noticeType = status (0 friend, 1 request, 3 removed),
     * priority = ifActive (1 I asked), link = verification text, title = remark.
     */
    public static ContactEntity applyNotice(ChatProto.Notice notice, ContactEntity cache) {
        if (notice == null || notice.noticeId <= 0) {
            return null;
        }
        ContactEntity item = cache == null ? new ContactEntity() : cache;
        item.setPeerId(notice.noticeId);
        item.setStatus(notice.noticeType);
        item.setIfActive(notice.priority);
        item.setVarificationText(notice.link);
        if (!TextUtils.isEmpty(notice.title)) {
            item.setRemark(notice.title);
        }
        return item;
    }

    /**
     * A recent session: syncId = peer, direction = session type, offset = latest msgId,
     * limit = latest msgType, cursor = latest content (encrypted), syncFlag = its sender,
     * lastTime = updated.
     */
    public static SessionEntity2 toSessionEntity(Context context, ChatProto.SyncState proto) {
        SessionEntity2 entity = new SessionEntity2();
        entity.setPeerId(proto.syncId);
        entity.setPeerType(getJavaSessionType(proto.direction));
        entity.setLatestMsgId(proto.offset);
        entity.setLatestMsgType(toMsgType(proto.limit));
        entity.setTalkId(proto.syncFlag);
        entity.setCreated((int) proto.lastTime);
        entity.setUpdated((int) proto.lastTime);
        String data = proto.cursor == null ? "" : new String(proto.cursor, UTF8);
        try {
            String plain = new String(Security.getInstance().DecryptMsg(data), UTF8);
            if (!TextUtils.isEmpty(plain)) {
                data = plain;
            }
        } catch (Exception e) {
            // not encrypted: kept as it came
        }
        entity.setLatestMsgData(MsgAnalyzeEngine.toDisplaySummary(data));
        entity.setSessionKey(entity.buildSessionKey());
        return entity;
    }

    /**
     * Pushed notices: title, summary = content, author = uuid, publishTime/updateTime = start/end,
     * viewCount = type, status = emergency, sortOrder = schoolId, link = school name,
     * thumbnail = cover image.
     */
    public static List<Announcement> getAnnouncementList(ProtoMessages.Detail detail) {
        List<Announcement> list = new ArrayList<>();
        if (detail == null || detail.items == null) {
            return list;
        }
        for (ProtoMessages.Article article : detail.items) {
            Announcement announcement = new Announcement();
            announcement.uuid = article.author;
            announcement.title = article.title;
            announcement.content = article.summary;
            announcement.startTime = article.publishTime;
            announcement.endTime = article.updateTime;
            announcement.type = article.viewCount;
            announcement.emergency = article.status;
            announcement.schoolId = article.sortOrder;
            announcement.schoolName = article.link;
            announcement.coverImage = article.thumbnail;
            list.add(announcement);
        }
        return list;
    }

    /** Read/deleted states from the web: text = message id, kind = 2 read / 3 deleted, time = type. */
    public static List<MessageSummary> getWebMessageStatusList(ProtoMessages.Roster roster) {
        List<MessageSummary> list = new ArrayList<>();
        if (roster.entries == null) {
            return list;
        }
        for (ProtoMessages.Notice notice : roster.entries) {
            MessageSummary summary = new MessageSummary();
            summary.text = notice.text;
            summary.level = notice.kind;
            summary.count = (int) notice.time;
            list.add(summary);
        }
        return list;
    }
}
