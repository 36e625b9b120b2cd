package com.fenvilin.letalk.imservice.entity;

import android.text.TextUtils;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.protobuf.ChatProto;
import com.fenvilin.letalk.protobuf.helper.MessageConverter;
import com.fenvilin.letalk.security.Security;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Turns a received ChatProto.MediaFile into a typed ChatMessage subclass. Every parse method first
 * fills the same base fields: created and updated both from width, fromId from size, msgId from
 * mediaType, uuid from mime, status 3, and content from the payload read as UTF-8.
 */
public class MsgAnalyzeEngine {
    /**
     * A seven-character separator inside chat-start text. The substring offsets below depend on
     * its length.
     */
    private static final String TRANS_SPLIT = "@#$^@#$";

    /**
     * Content is overwritten with the decrypted text unconditionally. The raw payload set above
     * never reaches DecryptedMessage.
     */
    public static ChatMessage parseDecryptedMessage(ChatProto.MediaFile mediaFile) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setCreated(mediaFile.width);
        chatMessage.setUpdated(mediaFile.width);
        chatMessage.setFromId(mediaFile.size);
        chatMessage.setMsgId(mediaFile.mediaType);
        chatMessage.setMsgType(MessageConverter.toMsgType(mediaFile.codec));
        chatMessage.setStatus(3);
        chatMessage.setContent(new String(mediaFile.data, Charset.forName("utf-8")));
        chatMessage.setUuid(mediaFile.mime);
        String str = null;
        try {
            str = new String(Security.getInstance().DecryptMsg(new String(mediaFile.data, Charset.forName("utf-8"))), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        chatMessage.setContent(str);
        return TextMessage3.parseFromNet(chatMessage);
    }

    /**
     * The checks run in this order: empty text, then the chat-start form, then the segment split,
     * then msgType. Both types of each pair (3/25, 4/27, 5/28, 6/112) route to the same class.
     */
    public static ChatMessage parseRegularMessage(ChatProto.MediaFile mediaFile) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setCreated(mediaFile.width);
        chatMessage.setUpdated(mediaFile.width);
        chatMessage.setFromId(mediaFile.size);
        chatMessage.setMsgId(mediaFile.mediaType);
        chatMessage.setMsgType(MessageConverter.toMsgType(mediaFile.codec));
        chatMessage.setStatus(3);
        chatMessage.setContent(new String(mediaFile.data, Charset.forName("utf-8")));
        chatMessage.setUuid(mediaFile.mime);
        String str = null;
        try {
            str = new String(Security.getInstance().DecryptMsg(new String(mediaFile.data, Charset.forName("utf-8"))), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        chatMessage.setContent(str);
        // Null or empty decrypted text becomes a plain-text message without any splitting.
        if (TextUtils.isEmpty(str)) {
            return TextMessage3.parseFromNet(chatMessage);
        }
        int indexOf = str.indexOf(TRANS_SPLIT);
        // indexOf > 0 means the sender part is never empty, but the receiver part may be. Example:
        // "A" + separator + "B" gives indexOf 1. The sender gets "A", and the receiver text starts
        // at index 8.
        if (str.contains("现在可以开始聊天了") && indexOf > 0) {
            // the sender sees the part before the separator, the receiver the part after it
            chatMessage.setContent(chatMessage.getFromId() == IMLoginManager.getInstance().getPeerId() ? str.substring(0, indexOf) : str.substring(indexOf + TRANS_SPLIT.length()));
            return TextMessage2.parseFromNet(chatMessage);
        }
        // splitMessages rewrites chatMessage's content for each non-blank segment. The cases below
        // that pass chatMessage therefore see the last such segment, not the whole text.
        List<ChatMessage> splitMessages = splitMessages(chatMessage);
        // Two or more segments are kept together as one record message.
        if (splitMessages.size() > 1) {
            return new ChatRecordMessage(splitMessages);
        }
        // An empty list means every segment was blank or was an image part whose JSON failed to
        // parse.
        if (splitMessages.size() == 0) {
            switch (chatMessage.getMsgType()) {
                case 3:
                case 25:
                    return ShareMessage.parseFromNet(chatMessage);
                case 4:
                case 27:
                    return NoticeMessage.parseFromNet(chatMessage);
                case 5:
                case 28:
                    return TextMessage.parseFromNet(chatMessage);
                case 6:
                case 112:
                    return VideoMessage.parseFromNet(chatMessage);
                case 24:
                    return AtMessage.parseFromNet(chatMessage);
                case 113:
                    return VerifyMemberMessage.parseFromNet(chatMessage);
                case 114:
                    return TextMessage3.parseFromNet(chatMessage);
                default:
                    return TextMessage3.parseFromNet(chatMessage);
            }
        }
        // This switch handles exactly one segment. Only type 24 and the default differ from the
        // switch above. They use the parsed segment, which is an ImageMessage or a
        // PlainTextMessage.
        switch (chatMessage.getMsgType()) {
            case 3:
            case 25:
                return ShareMessage.parseFromNet(chatMessage);
            case 4:
            case 27:
                return NoticeMessage.parseFromNet(chatMessage);
            case 5:
            case 28:
                return TextMessage.parseFromNet(chatMessage);
            case 6:
            case 112:
                return VideoMessage.parseFromNet(chatMessage);
            case 24:
                return AtMessage.parseFromNet(splitMessages.get(0));
            case 113:
                return VerifyMemberMessage.parseFromNet(chatMessage);
            case 114:
                return TextMessage3.parseFromNet(chatMessage);
            default:
                return splitMessages.get(0);
        }
    }

    /**
     * Cuts the content into plain-text and marker-wrapped parts, keeping their order. The open
     * marker is 10 characters and the close marker is 9. Example: "ab"+open+"x"+close+"cd" gives
     * indexOf 2 and indexOf2 11, so the image part is 20 characters long, with "ab" and "cd" as
     * text. Each pass either empties or shortens content, so the loop ends.
     */
    private static List<ChatMessage> splitMessages(ChatMessage chatMessage) {
        String content = chatMessage.getContent();
        List<ChatMessage> arrayList = new ArrayList<>();
        while (!TextUtils.isEmpty(content)) {
            int indexOf = content.indexOf("&$#@~^@[{:");
            if (indexOf < 0) {
                ChatMessage parseSegment = parseSegment(chatMessage, content);
                if (parseSegment != null) {
                    arrayList.add(parseSegment);
                }
                content = "";
            } else {
                // The close marker is searched for only from the open marker onward, so a close
                // marker before it is ignored.
                String substring = content.substring(indexOf);
                int indexOf2 = substring.indexOf(":}]&$~@#@");
                // Without a close marker, the whole rest becomes one segment, including any
                // leading text. That segment is parsed as plain text.
                if (indexOf2 < 0) {
                    ChatMessage parseSegment2 = parseSegment(chatMessage, content);
                    if (parseSegment2 != null) {
                        arrayList.add(parseSegment2);
                    }
                    content = "";
                } else {
                    ChatMessage parseSegment3 = parseSegment(chatMessage, content.substring(0, indexOf));
                    if (parseSegment3 != null) {
                        arrayList.add(parseSegment3);
                    }
                    ChatMessage parseSegment4 = parseSegment(chatMessage, substring.substring(0, ":}]&$~@#@".length() + indexOf2));
                    if (parseSegment4 != null) {
                        arrayList.add(parseSegment4);
                    }
                    content = substring.substring(":}]&$~@#@".length() + indexOf2);
                }
            }
        }
        return arrayList;
    }

    /**
     * Returns null for whitespace-only text and for a marker-wrapped part whose JSON fails. str
     * must be non-null. This method also changes the passed message's content as a side effect.
     */
    public static ChatMessage parseSegment(ChatMessage chatMessage, String str) {
        ChatMessage parseFromNet;
        if (TextUtils.isEmpty(str.trim())) {
            return null;
        }
        chatMessage.setContent(str);
        if (str.startsWith("&$#@~^@[{:") && str.endsWith(":}]&$~@#@")) {
            try {
                parseFromNet = ImageMessage.parseFromNet(chatMessage);
            } catch (JSONException e) {
                return null;
            }
        } else {
            parseFromNet = TextMessage3.parseFromNet(chatMessage);
        }
        return parseFromNet;
    }

    /**
     * Falls back to the raw payload when decryption yields empty text or throws. Any exception is
     * logged, and the tip is still returned as a GroupManagerChangeMessage (display type 1006).
     */
    public static ChatMessage parseTipMessage(ChatProto.MediaFile mediaFile) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setCreated(mediaFile.width);
        chatMessage.setUpdated(mediaFile.width);
        chatMessage.setFromId(mediaFile.size);
        chatMessage.setMsgId(mediaFile.mediaType);
        chatMessage.setMsgType(MessageConverter.toMsgType(mediaFile.codec));
        chatMessage.setStatus(3);
        chatMessage.setContent(new String(mediaFile.data, Charset.forName("utf-8")));
        chatMessage.setUuid(mediaFile.mime);
        try {
            String str = new String(mediaFile.data, Charset.forName("utf-8"));
            String str2 = new String(Security.getInstance().DecryptMsg(str), Charset.forName("utf-8"));
            if (TextUtils.isEmpty(str2)) {
                chatMessage.setContent(str);
            } else {
                chatMessage.setContent(str2);
            }
        } catch (Exception e) {
            Debugger.e("MsgAnalyzeEngine", "analyzeTipMessage, Exception", e);
        }
        return GroupManagerChangeMessage.parseFromNet(chatMessage);
    }

    /**
     * If decryption throws, the raw payload set above stays as the content.
     */
    public static ChatMessage parseApplyJoinGroup(ChatProto.MediaFile mediaFile) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setCreated(mediaFile.width);
        chatMessage.setUpdated(mediaFile.width);
        chatMessage.setFromId(mediaFile.size);
        chatMessage.setMsgId(mediaFile.mediaType);
        chatMessage.setMsgType(MessageConverter.toMsgType(mediaFile.codec));
        chatMessage.setStatus(3);
        chatMessage.setContent(new String(mediaFile.data, Charset.forName("utf-8")));
        chatMessage.setUuid(mediaFile.mime);
        try {
            chatMessage.setContent(new String(Security.getInstance().DecryptMsg(new String(mediaFile.data, Charset.forName("utf-8"))), Charset.forName("utf-8")));
        } catch (Exception e) {
            Debugger.e("MsgAnalyzeEngine", "analyzeApplyJoinGroup, Exception", e);
        }
        return ApplyJoinGroupMessage.parseFromNet(chatMessage);
    }

    /**
     * Content stays the raw UTF-8 payload, and no decryption is applied.
     */
    public static ChatMessage parseGroupInvite(ChatProto.MediaFile mediaFile) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setCreated(mediaFile.width);
        chatMessage.setUpdated(mediaFile.width);
        chatMessage.setFromId(mediaFile.size);
        chatMessage.setMsgId(mediaFile.mediaType);
        chatMessage.setMsgType(MessageConverter.toMsgType(mediaFile.codec));
        chatMessage.setStatus(3);
        chatMessage.setContent(new String(mediaFile.data, Charset.forName("utf-8")));
        chatMessage.setUuid(mediaFile.mime);
        try {
            chatMessage.setContent(new String(mediaFile.data, Charset.forName("utf-8")));
        } catch (Exception e) {
            Debugger.e("MsgAnalyzeEngine", "analyzeGroupInviteMessage, Exception", e);
        }
        return InviteMessage.parseFromNet(chatMessage);
    }

    /**
     * Content is the raw payload, and every message type ends up as plain text.
     */
    public static ChatMessage parseUnknownMessage(ChatProto.MediaFile mediaFile) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setCreated(mediaFile.width);
        chatMessage.setUpdated(mediaFile.width);
        chatMessage.setFromId(mediaFile.size);
        chatMessage.setMsgId(mediaFile.mediaType);
        chatMessage.setMsgType(MessageConverter.toMsgType(mediaFile.codec));
        chatMessage.setStatus(3);
        chatMessage.setContent(new String(mediaFile.data, Charset.forName("utf-8")));
        chatMessage.setUuid(mediaFile.mime);
        try {
            chatMessage.setContent(new String(mediaFile.data, Charset.forName("utf-8")));
        } catch (Exception e) {
            Debugger.e("MsgAnalyzeEngine", "analyzeUnknownMessage, Exception", e);
        }
        return TextMessage3.parseFromNet(chatMessage);
    }

    /**
     * Returns str unchanged unless it holds at least one complete open/close marker pair. Only the
     * last pair decides the label. With nothing beside it in the remaining string, the result is
     * "[图片]". With text before or after it, the result is "[图文消息]". Example: two adjacent pairs
     * give "[图片]". str must be non-null.
     */
    public static String toDisplaySummary(String str) {
        String str2 = str;
        while (!str.isEmpty()) {
            int indexOf = str.indexOf("&$#@~^@[{:");
            if (indexOf < 0) {
                break;
            }
            String substring = str.substring(indexOf);
            int indexOf2 = substring.indexOf(":}]&$~@#@");
            if (indexOf2 < 0) {
                break;
            }
            String substring2 = str.substring(0, indexOf);
            str = substring.substring(":}]&$~@#@".length() + indexOf2);
            str2 = (!TextUtils.isEmpty(substring2) || !TextUtils.isEmpty(str)) ? "[图文消息]" : "[图片]";
        }
        return str2;
    }
}
