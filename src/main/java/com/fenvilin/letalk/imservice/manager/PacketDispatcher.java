/*
 * Decodes protobuf-nano message bodies read from the socket and hands each decoded object to one
 * singleton manager. The public handle methods are entry points per packet kind. All of them
 * except the kick-out handler forward to dispatch, which selects a per-service switch by the
 * service id's high byte. Each switch then matches the exact message number, parses the body into
 * its nano message class and calls one manager method. The class keeps no state; each method is
 * static and works only on its arguments.
 */
package com.fenvilin.letalk.imservice.manager;

import com.meltavel.log.watcher.Debugger;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.fenvilin.letalk.protobuf.ChatProtos;
import com.fenvilin.letalk.protobuf.ChatProto2;
import com.fenvilin.letalk.protobuf.ChatProto;
import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.protobuf.LongMessages;
import com.fenvilin.letalk.protobuf.ProtoMessages;

import java.io.IOException;

/**
 * protobuf 消息包的分发者
 * 按命令号解析消息包并交给对应的管理器处理
 */
public class PacketDispatcher {

    /*
     * Packets the server sends on its own carry the packet's kind in the header's command id
     * (1 login reply, 2 logout reply, 3 kick-out, 4 pushed message, 9 error) and the message
     * number in its service id; the number's high byte names its service (1 login, 2 contacts,
     * 3 chat, 4 groups, 8 long messages).
     */
    public static void handleLoginRsp(short serviceId, CodedInputByteBufferNano in) {
        // The service id alone picks the decoder, so for example 0x0106 (262) ends up at
        // IMLoginManager.onTimeStamp whichever handle method received it.
        dispatch(serviceId, in);
    }

    /**
     * Logout replies follow the same path as login replies, so the packet kind plays no part in
     * which manager receives the body.
     */
    public static void handleLogoutRsp(short serviceId, CodedInputByteBufferNano in) {
        dispatch(serviceId, in);
    }

    /** The body is an ErrorInfo whose message tells why the account was taken over. */
    public static void handleKickMessage(short serviceId, CodedInputByteBufferNano in) {
        String message = null;
        try {
            message = ChatProtos.ErrorInfo.parseFrom(in).message;
        } catch (IOException e) {
            // Only the stack trace is printed; no error reaches the caller.
            e.printStackTrace();
        }
        // onKickOut runs even when decoding fails. In that case message stays null, so the
        // kick-out is handled with no reason text.
        IMLoginManager.getInstance().onKickOut(message);
    }

    /**
     * Pushes go through dispatch like replies, so a given service id reaches the same handler
     * whether it arrives as a push or as a reply.
     */
    public static void handleMessagePush(short serviceId, CodedInputByteBufferNano in) {
        dispatch(serviceId, in);
    }

    /**
     * Error packets are also routed by service id. For example, id 263 (0x0107) decodes as
     * ErrorInfo and reaches IMLoginManager.onErrorInfo.
     */
    public static void handleErrorMessage(short serviceId, CodedInputByteBufferNano in) {
        dispatch(serviceId, in);
    }

    /**
     * The short service id arrives widened to int with its sign kept, and the arithmetic shift by
     * 8 leaves the high byte. So 769 (0x0301) gives 3, 1064 (0x0428) gives 4 and 2101 (0x0835)
     * gives 8. Any header value above 0x7FFF shows up negative, shifts to a negative number and
     * falls into the default branch.
     */
    private static void dispatch(int sid, CodedInputByteBufferNano in) {
        switch (sid >> 8) {
            case 1:
                dispatchProtoMessages(sid, in);
                break;
            case 2:
                dispatchProto2(sid, in);
                break;
            case 3:
                dispatchChatProtos(sid, in);
                break;
            case 4:
                dispatchLetalkMessages(sid, in);
                break;
            case 8:
                dispatchLongMessages(sid, in);
                break;
            default:
                // Unknown services are logged here. Unknown ids inside a known service are dropped
                // by the switches below without any log.
                Debugger.d("IMPacketDispatcher", "unhandled sid " + sid);
                break;
        }
    }

    /**
     * Service 1: 262 and 263 go to IMLoginManager, and 269 and 274 go to IMSessionManager. This
     * switch has no default, so any other id does nothing.
     */
    public static void dispatchProtoMessages(int sid, final CodedInputByteBufferNano data) {
        switch (sid) {
            case 269:
                try {
                    ChatProtos.SyncData spanProto = ChatProtos.SyncData.parseFrom(data);
                    IMSessionManager.getInstance().onShieldUpdate(spanProto);
                } catch (IOException e) {
                    // The same catch appears in every case below. An IOException from a truncated
                    // or malformed body is printed, the packet is dropped and the manager is not
                    // called, while later packets still dispatch normally.
                    e.printStackTrace();
                }
                break;
            case 274:
                try {
                    ChatProtos.RecordEntry msgSpanEntryProto = ChatProtos.RecordEntry.parseFrom(data);
                    IMSessionManager.getInstance().onShieldListUpdate(msgSpanEntryProto);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 263:
                try {
                    ChatProtos.ErrorInfo replyProto = ChatProtos.ErrorInfo.parseFrom(data);
                    IMLoginManager.getInstance().onErrorInfo(replyProto);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 262:
                try {
                    ChatProtos.TimeStamp timeStampProto = ChatProtos.TimeStamp.parseFrom(data);
                    IMLoginManager.getInstance().onTimeStamp(timeStampProto);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Service 2: 514 and 519 go to IMSessionManager, and 521, 546, 549 and 552 go to
     * IMContactManager. The case labels are not in numeric order, so search by value when adding
     * one.
     */
    public static void dispatchProto2(int sid, final CodedInputByteBufferNano data) {
        switch (sid) {
            case 514:
                try {
                    ChatProto2.ConversationList conversationProto = ChatProto2.ConversationList.parseFrom(data);
                    IMSessionManager.getInstance().onSessionListReceived(conversationProto);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 519:
                try {
                    ChatProto2.SessionState sessionStateProto = ChatProto2.SessionState.parseFrom(data);
                    IMSessionManager.getInstance().onUnknownResult(sessionStateProto);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 549:
                try {
                    ChatProto2.UserInfo userListProto = ChatProto2.UserInfo.parseFrom(data);
                    IMContactManager.getInstance().onFriendAcceptedPush(userListProto);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 521:
                try {
                    ChatProto2.MessageBatch userBatchProto = ChatProto2.MessageBatch.parseFrom(data);
                    IMContactManager.getInstance().handleFriendListResponse(userBatchProto);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 546:
                try {
                    ChatProto2.AuthToken authTokenProto = ChatProto2.AuthToken.parseFrom(data);
                    IMContactManager.getInstance().onFriendRequestPush(authTokenProto);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 552:
                try {
                    ChatProto2.Heartbeat versionProto = ChatProto2.Heartbeat.parseFrom(data);
                    IMContactManager.getInstance().onFriendDeleted(versionProto);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Service 3 covers the most ids. The body type and the handler are both fixed per id, so
     * adding an id means choosing both here.
     */
    public static void dispatchChatProtos(int sid, final CodedInputByteBufferNano data) {
        switch (sid) {
            case 769:
                try {
                    ProtoMessages.Device packet = ProtoMessages.Device.parseFrom(data);
                    IMMessageManager.getInstance().onReceiveMessage(packet);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 772:
                try {
                    // 772, 776, 865 and 867 go to IMChatStateManager. Every other sid here goes to
                    // IMMessageManager.
                    ProtoMessages.Metrics packet = ProtoMessages.Metrics.parseFrom(data);
                    IMChatStateManager.getInstance().onPacket(packet);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 776:
                try {
                    // new Block().mergeFrom(data) yields the same message as parseFrom, because a
                    // generated nano parseFrom builds a fresh instance and merges the stream into
                    // it. Cases 836, 1049 and 1035 use the same form.
                    ProtoMessages.Block packet = new ProtoMessages.Block().mergeFrom(data);
                    IMChatStateManager.getInstance().onPacket(packet);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 778:
                try {
                    ProtoMessages.Report packet = ProtoMessages.Report.parseFrom(data);
                    IMMessageManager.getInstance().onReqHistoryMsg(packet);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 782:
                try {
                    ProtoMessages.PeerRecord packet = ProtoMessages.PeerRecord.parseFrom(data);
                    IMMessageManager.getInstance().onReqMsgById(packet);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 800:
                try {
                    ProtoMessages.ZoneGroup packet = ProtoMessages.ZoneGroup.parseFrom(data);
                    IMMessageManager.getInstance().onIMNoticeStatusNotify(packet);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 807:
                try {
                    ProtoMessages.Wrapper packet = ProtoMessages.Wrapper.parseFrom(data);
                    IMMessageManager.getInstance().onIMPushNoticeReq(packet);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 808:
                try {
                    ProtoMessages.Roster packet = ProtoMessages.Roster.parseFrom(data);
                    IMMessageManager.getInstance().onWebMessageStatusNotify(packet);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 809:
                try {
                    ProtoMessages.ContactList packet = ProtoMessages.ContactList.parseFrom(data);
                    IMMessageManager.getInstance().onPushSysMsgAndTodoNotify(packet);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 834:
                try {
                    ProtoMessages.Setting packet = ProtoMessages.Setting.parseFrom(data);
                    IMMessageManager.getInstance().onRecallNotify(packet);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 836:
                try {
                    // The only body in service 3 decoded from ChatProto instead of ProtoMessages.
                    ChatProto.IdList packet = new ChatProto.IdList().mergeFrom(data);
                    IMMessageManager.getInstance().onPermissionWhiteListPush(packet);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 840:
                try {
                    ProtoMessages.Envelope packet = ProtoMessages.Envelope.parseFrom(data);
                    IMMessageManager.getInstance().onReceiveChatPermissionChangeNotify(packet);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            // 840 and 848 decode the same Envelope type but reach different handlers; the id
            // decides, not the body type.
            case 848:
                try {
                    ProtoMessages.Envelope packet = ProtoMessages.Envelope.parseFrom(data);
                    IMMessageManager.getInstance().onMsgSyncNotify(packet);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 865:
                try {
                    ProtoMessages.CounterSet packet = ProtoMessages.CounterSet.parseFrom(data);
                    IMChatStateManager.getInstance().onPacket(packet);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 867:
                try {
                    ProtoMessages.Bundle2 packet = ProtoMessages.Bundle2.parseFrom(data);
                    IMChatStateManager.getInstance().onPacket(packet);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Service 4: every case goes to GroupManager, and only 1120 and 1049 also call
     * notifyGroupsUpdated after their handler.
     */
    public static void dispatchLetalkMessages(int sid, final CodedInputByteBufferNano data) {
        switch (sid) {
            case 1064:
                try {
                    // 1064 is 0x0428, so dispatch picks service 4 and this case delivers the
                    // decoded HeartbeatAck.
                    LetalkMessages.HeartbeatAck heartbeatAck = LetalkMessages.HeartbeatAck.parseFrom(data);
                    GroupManager.getInstance().onHeartbeatAck(heartbeatAck);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 1073:
                try {
                    LetalkMessages.Span chatSpan = LetalkMessages.Span.parseFrom(data);
                    GroupManager.getInstance().onSpan(chatSpan);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 1095:
                try {
                    LetalkMessages.MessageEntry chatEntry = LetalkMessages.MessageEntry.parseFrom(data);
                    GroupManager.getInstance().onMessageEntry(chatEntry);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 1120:
                try {
                    LetalkMessages.TimeRange userChatSpan = LetalkMessages.TimeRange.parseFrom(data);
                    /** 需要自动创建组织或部门群时, 重新请求普通群列表 */
                    if (userChatSpan.flags != 0) {
                        Debugger.d("IMPacketDispatcher", "auto create OrgOrDpt group to req reqGetNormalGroupList");
                        // setLoading(true) is set before the list request, and both run before
                        // onTimeRange applies this packet. Any non-zero flags value, e.g. 1, takes
                        // this branch; with flags 0 only onTimeRange and the update notice run.
                        GroupManager.getInstance().setLoading(true);
                        GroupManager.getInstance().reqGetNormalGroupList();
                    }
                    GroupManager.getInstance().onTimeRange(userChatSpan);
                    GroupManager.getInstance().notifyGroupsUpdated();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 1049:
                try {
                    LetalkMessages.GroupInfo groupInfoProto = new LetalkMessages.GroupInfo().mergeFrom(data);
                    GroupManager.getInstance().onSessionInfo(groupInfoProto);
                    // The update notice follows the info handler, so listeners are notified after
                    // GroupManager has applied the new group info.
                    GroupManager.getInstance().notifyGroupsUpdated();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 1101:
                try {
                    LetalkMessages.ChatRecord voiceSpanProto = LetalkMessages.ChatRecord.parseFrom(data);
                    GroupManager.getInstance().onChatRecord(voiceSpanProto);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 1035:
                try {
                    LetalkMessages.MessageBatch messageBatchProto2 = new LetalkMessages.MessageBatch().mergeFrom(data);
                    GroupManager.getInstance().onMessageBatch2(messageBatchProto2);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 1046:
                try {
                    LetalkMessages.UserInfo userListProto = LetalkMessages.UserInfo.parseFrom(data);
                    GroupManager.getInstance().onUserInfo(userListProto);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 1055:
                try {
                    LetalkMessages.GroupNotice groupNoticeAckProto = LetalkMessages.GroupNotice.parseFrom(data);
                    GroupManager.getInstance().onGroupNotice(groupNoticeAckProto);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 1070:
                try {
                    LetalkMessages.Ack2 ackProto = LetalkMessages.Ack2.parseFrom(data);
                    GroupManager.getInstance().onAck2(ackProto);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 1052:
                try {
                    LetalkMessages.MessageStatus groupMessageStatusProto = LetalkMessages.MessageStatus.parseFrom(data);
                    GroupManager.getInstance().onMessageStatus(groupMessageStatusProto);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 1076:
                try {
                    LetalkMessages.LoginRequest loginProto = LetalkMessages.LoginRequest.parseFrom(data);
                    GroupManager.getInstance().onLoginRequest(loginProto);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 1058:
                try {
                    LetalkMessages.ReadReceipt readReceiptProto = LetalkMessages.ReadReceipt.parseFrom(data);
                    GroupManager.getInstance().onReadReceipt(readReceiptProto);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 1111:
                try {
                    LetalkMessages.ItemPage itemPageProto = LetalkMessages.ItemPage.parseFrom(data);
                    GroupManager.getInstance().onItemPage(itemPageProto);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 1107:
                try {
                    LetalkMessages.ItemPageReply itemPageReplyProto = LetalkMessages.ItemPageReply.parseFrom(data);
                    GroupManager.getInstance().onItemPageReply(itemPageReplyProto);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            // The empty default drops unknown group ids, just as the switches without a default
            // do.
            default:
                break;
        }
    }

    /**
     * Service 8 handles only 2101 (0x0835). This switch has no default, so any other service-8 id
     * is dropped without a log.
     */
    public static void dispatchLongMessages(int sid, final CodedInputByteBufferNano data) {
        switch (sid) {
            case 2101:
                try {
                    LongMessages.LongMessage userListProto = LongMessages.LongMessage.parseFrom(data);
                    UserDetailManager.getInstance().requestCurrentUserDetail(userListProto);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

}
