/*
 * Turns a received ChatProto.MediaFile into a ChatMessage subclass, chosen by which parse method
 * the caller picks and, in parseRegularMessage, also by the mapped message type. Each parse method
 * fills a fresh ChatMessage from the transport fields, sets its content, then hands it to a
 * type-specific parseFromNet factory. Four of the six decrypt the content through Security, while
 * parseGroupInvite and parseUnknownMessage keep the raw UTF-8 payload. parseRegularMessage also
 * runs splitMessages, which cuts the text at image markers and builds each part through
 * parseSegment; several parts become one ChatRecordMessage. toDisplaySummary scans the same
 * markers to give a short label for text that holds images.
 */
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

public class MsgAnalyzeEngine {
    /**
     * Separator between two variants of one text, 7 characters long; it is used only for messages
     * that carry the fixed phrase checked in parseRegularMessage.
     */
    private static final String TRANS_SPLIT = "@#$^@#$";

    public static ChatMessage parseDecryptedMessage(ChatProto.MediaFile mediaFile) {
        ChatMessage chatMessage = new ChatMessage();
        // Every parse method maps the transport fields the same way. width becomes both created
        // and updated time, size the sender id, mediaType the message id, codec the message type
        // via MessageConverter, and mime the uuid; status is always 3.
        chatMessage.setCreated(mediaFile.width);
        chatMessage.setUpdated(mediaFile.width);
        chatMessage.setFromId(mediaFile.size);
        chatMessage.setMsgId(mediaFile.mediaType);
        chatMessage.setMsgType(MessageConverter.toMsgType(mediaFile.codec));
        chatMessage.setStatus(3);
        chatMessage.setContent(new String(mediaFile.data, Charset.forName("utf-8")));
        chatMessage.setUuid(mediaFile.mime);
        String decrypted = null;
        try {
            // If the UTF-8 charset lookup throws, decrypted stays null and is stored as the
            // content below.
            decrypted = new String(Security.getInstance().DecryptMsg(new String(mediaFile.data, Charset.forName("utf-8"))), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Overwrites the raw payload stored above, so the factory sees the decrypted text.
        chatMessage.setContent(decrypted);
        return TextMessage3.parseFromNet(chatMessage);
    }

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
        String decrypted = null;
        try {
            decrypted = new String(Security.getInstance().DecryptMsg(new String(mediaFile.data, Charset.forName("utf-8"))), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        chatMessage.setContent(decrypted);
        // Empty decryption output, including the null left by a charset exception, skips splitting
        // and yields a plain TextMessage3.
        if (TextUtils.isEmpty(decrypted)) {
            return TextMessage3.parseFromNet(chatMessage);
        }
        // For a text of the form X + separator + Y that also contains the fixed phrase, indexOf
        // equals X's length. With X of 5 characters, the sender keeps characters 0 to 4 and
        // everyone else gets everything from index 5 + 7 = 12. A separator at index 0 skips this
        // branch.
        int indexOf = decrypted.indexOf(TRANS_SPLIT);
        if (decrypted.contains("现在可以开始聊天了") && indexOf > 0) {
            // the sender sees the part before the separator, the receiver the part after it
            chatMessage.setContent(chatMessage.getFromId() == IMLoginManager.getInstance().getPeerId() ? decrypted.substring(0, indexOf) : decrypted.substring(indexOf + TRANS_SPLIT.length()));
            return TextMessage2.parseFromNet(chatMessage);
        }
        List<ChatMessage> splitMessages = splitMessages(chatMessage);
        // Two or more parts, such as text followed by an image, are wrapped together in order,
        // whatever the message type.
        if (splitMessages.size() > 1) {
            return new ChatRecordMessage(splitMessages);
        }
        // No parts survive when every piece was blank or was a marked part whose JSON failed, so
        // the whole message is dispatched by type. parseSegment may already have overwritten its
        // content with the last part it tried.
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
        // With exactly one part, most cases still parse chatMessage, whose content parseSegment
        // has overwritten with a part of the text rather than the full decrypted string. Only case
        // 24 and the default use the parsed part itself.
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
     * openIndex 2 and closeIndex 11, so the image part is 20 characters long, with "ab" and "cd" as
     * text. Each pass either empties or shortens content, so the loop ends.
     */
    private static List<ChatMessage> splitMessages(ChatMessage chatMessage) {
        String content = chatMessage.getContent();
        List<ChatMessage> segments = new ArrayList<>();
        while (!TextUtils.isEmpty(content)) {
            int openIndex = content.indexOf(ImageMessage.IMAGE_START);
            if (openIndex < 0) {
                ChatMessage segment = parseSegment(chatMessage, content);
                if (segment != null) {
                    segments.add(segment);
                }
                content = "";
            } else {
                String fromOpen = content.substring(openIndex);
                int closeIndex = fromOpen.indexOf(ImageMessage.IMAGE_END);
                // An open marker with no close marker after it makes the whole remainder one part.
                // That remainder cannot end with the close marker, so parseSegment treats it as
                // text.
                if (closeIndex < 0) {
                    ChatMessage segment = parseSegment(chatMessage, content);
                    if (segment != null) {
                        segments.add(segment);
                    }
                    content = "";
                } else {
                    ChatMessage textSegment = parseSegment(chatMessage, content.substring(0, openIndex));
                    if (textSegment != null) {
                        segments.add(textSegment);
                    }
                    // closeIndex counts from the open marker, so the marked part is closeIndex
                    // plus the close-marker length long and ends right after the close marker.
                    ChatMessage markedSegment = parseSegment(chatMessage, fromOpen.substring(0, ImageMessage.IMAGE_END.length() + closeIndex));
                    if (markedSegment != null) {
                        segments.add(markedSegment);
                    }
                    // The rest after the close marker is scanned next; once it is empty, the loop
                    // ends.
                    content = fromOpen.substring(ImageMessage.IMAGE_END.length() + closeIndex);
                }
            }
        }
        return segments;
    }

    /**
     * Returns null for whitespace-only text and for a marker-wrapped part whose JSON fails. segment
     * must be non-null. This method also changes the passed message's content as a side effect.
     */
    public static ChatMessage parseSegment(ChatMessage chatMessage, String segment) {
        ChatMessage segmentMessage;
        if (TextUtils.isEmpty(segment.trim())) {
            return null;
        }
        // The factories read the content set here, and it is left on chatMessage after return.
        chatMessage.setContent(segment);
        // Both markers are required; a part with only one of them goes to TextMessage3.
        if (segment.startsWith(ImageMessage.IMAGE_START) && segment.endsWith(ImageMessage.IMAGE_END)) {
            try {
                segmentMessage = ImageMessage.parseFromNet(chatMessage);
            } catch (JSONException e) {
                return null;
            }
        } else {
            segmentMessage = TextMessage3.parseFromNet(chatMessage);
        }
        return segmentMessage;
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
            String payload = new String(mediaFile.data, Charset.forName("utf-8"));
            String decrypted = new String(Security.getInstance().DecryptMsg(payload), Charset.forName("utf-8"));
            if (TextUtils.isEmpty(decrypted)) {
                chatMessage.setContent(payload);
            } else {
                chatMessage.setContent(decrypted);
            }
        } catch (Exception e) {
            Debugger.e("MsgAnalyzeEngine", "analyzeTipMessage, Exception", e);
        }
        return GroupManagerChangeMessage.parseFromNet(chatMessage);
    }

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
        // On any exception, the raw UTF-8 payload stored above stays as the content.
        try {
            chatMessage.setContent(new String(Security.getInstance().DecryptMsg(new String(mediaFile.data, Charset.forName("utf-8"))), Charset.forName("utf-8")));
        } catch (Exception e) {
            Debugger.e("MsgAnalyzeEngine", "analyzeApplyJoinGroup, Exception", e);
        }
        return ApplyJoinGroupMessage.parseFromNet(chatMessage);
    }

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
        // No decryption happens here; the content is the raw UTF-8 payload, the same value already
        // set above.
        try {
            chatMessage.setContent(new String(mediaFile.data, Charset.forName("utf-8")));
        } catch (Exception e) {
            Debugger.e("MsgAnalyzeEngine", "analyzeGroupInviteMessage, Exception", e);
        }
        return InviteMessage.parseFromNet(chatMessage);
    }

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
            // As in parseGroupInvite, the raw payload is used without decryption.
            chatMessage.setContent(new String(mediaFile.data, Charset.forName("utf-8")));
        } catch (Exception e) {
            Debugger.e("MsgAnalyzeEngine", "analyzeUnknownMessage, Exception", e);
        }
        return TextMessage3.parseFromNet(chatMessage);
    }

    /**
     * Returns text unchanged unless it holds at least one complete open/close marker pair. Only the
     * last pair decides the label. With nothing beside it in the remaining string, the result is
     * "[图片]". With text before or after it, the result is "[图文消息]". Example: two adjacent pairs
     * give "[图片]". text must be non-null.
     */
    public static String toDisplaySummary(String text) {
        String summary = text;
        while (!text.isEmpty()) {
            int openIndex = text.indexOf(ImageMessage.IMAGE_START);
            if (openIndex < 0) {
                break;
            }
            String fromOpen = text.substring(openIndex);
            int closeIndex = fromOpen.indexOf(ImageMessage.IMAGE_END);
            // An unmatched open marker ends the scan and keeps the label from earlier passes.
            // Example: one pair followed by a lone open marker labels "[图文消息]" on the first pass,
            // because the rest is non-empty, and then stops.
            if (closeIndex < 0) {
                break;
            }
            String before = text.substring(0, openIndex);
            // Only the text after the close marker carries into the next pass, so text before
            // earlier pairs no longer affects the label.
            text = fromOpen.substring(ImageMessage.IMAGE_END.length() + closeIndex);
            summary = (!TextUtils.isEmpty(before) || !TextUtils.isEmpty(text)) ? "[图文消息]" : "[图片]";
        }
        return summary;
    }
}
