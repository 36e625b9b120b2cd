// Stand-in for the app's IM server, its group part (service 4): keeps the groups and answers GroupManager's group requests.
package com.fenvilin.stubserver;

import com.fenvilin.letalk.protobuf.ChatProto;
import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The requests follow the protocol set out in GroupManager (serviceId 4): 1105 create
 * ({@code MessageBundle}: title = name, count = type, items' msgId = members), 1074 add a member
 * ({@code TimeSample}: timestamp = group, label = member id), 1079 remove a member
 * ({@code Profile}: userId = group, balance = member), 1029 rename ({@code SessionInfo3}:
 * timestamp = group, title = name), 1088 a member's remark ({@code TransferInfo}: userId = group,
 * total = member, nickname = remark), 1036 add an admin ({@code FileChunk}: fileId = group,
 * offset = member), 1093 remove an admin ({@code ReadReceipt2}: readAt = group, messageId =
 * member), 1068 the group's notice ({@code ChatMessage}: seq = group, timestamp = publisher,
 * content = text, empty clears it), 1062 mute ({@code FileChunk2}: chunkIndex 1 mute / 0 unmute,
 * offset = group; the sender's own setting), 1025 leave ({@code Ack}: seq = group), 1097 dissolve
 * ({@code BlobRecord}: version = group), 1044 join by a shared code ({@code ContactInfo}: fromId =
 * applicant, toId = group, phone = the sharer's id or "0"). Each is answered with an {@code Ack2}:
 * id = the group, code 0 = done, 1 = refused (no such group or user, the sender is not in the
 * group; only the owner removes others, sets admins and dissolves; the owner, or an admin, posts
 * the notice; the owner does not leave). 1044 answers 0 = added (told to the members as a tip),
 * 2 = the sharer is not in the group, 3 = no such group (the server asks no owner's consent).
 * <p>
 * 1077 a group's card ({@code Ping}: id = group) is answered with a {@code GroupInfo}: label =
 * name, description = picture (none held: ""), kind = type, memberCount, owner.values = the members,
 * the owner first; an empty one for no such group. Making a group, adding, removing and a member
 * leaving are told to the group's members but the one who did it, as a tip message (type 116) in the
 * group's conversation (see ImServer.tellGroup), from which the app asks for a group it does not hold;
 * so are a rename, and a dissolve, sent by the platform (888) as 该群已被解散 to the members but the
 * owner, after which the group's card is empty.
 * A posted notice is pushed to the other members online as 1055 {@code GroupNotice}: groupId,
 * noticeId = the time it was posted (seconds), announceFrom.ids = {publisher}, content.
 */
public class GroupStore {

    static final int DONE = 0;
    static final int REFUSED = 1;
    static final int SHARER_NOT_IN_GROUP = 2;
    static final int NO_GROUP = 3;
    /** The sender of a dissolved group's last tip, as IMSessionManager reads it. */
    static final long PLATFORM = 888;

    /** One group. */
    public static class Group {
        public final long id;
        public final long ownerId;
        public final int type;
        public volatile String name;
        public final Set<Long> members = new CopyOnWriteArraySet<>();
        public final Set<Long> admins = new CopyOnWriteArraySet<>();
        /** Members who muted the group. */
        public final Set<Long> mutedBy = new CopyOnWriteArraySet<>();
        public volatile String notice = "";
        public volatile long noticeFrom;
        /** Remarks a member gave another in this group: "userId:memberId" to remark. */
        public final Map<String, String> remarks = new ConcurrentHashMap<>();

        Group(long id, long ownerId, int type, String name) {
            this.id = id;
            this.ownerId = ownerId;
            this.type = type;
            this.name = name;
        }

        public String remarkOf(long userId, long memberId) {
            return remarks.get(userId + ":" + memberId);
        }
    }

    private final UserStore users;
    private final Map<Long, Group> groups = new ConcurrentHashMap<>();
    /** Shared by every server in the process, so a group id is never given twice (the app keeps groups by id). */
    private static final AtomicLong groupIds = new AtomicLong(20000);

    public GroupStore(UserStore users) {
        this.users = users;
    }

    public Group get(long groupId) {
        return groups.get(groupId);
    }

    void handle(ImServer.Session session, ImServer.Packet packet, ImServer server) throws IOException {
        long me = session.getUser().id;
        long groupId = 0;
        boolean done = false;
        int code = -1;
        switch (packet.commandId) {
            case 1105: {
                LetalkMessages.MessageBundle request = MessageNano.mergeFrom(new LetalkMessages.MessageBundle(), packet.body);
                Group group = new Group(groupIds.incrementAndGet(), me, (int) request.count, request.title);
                group.members.add(me);
                done = true;
                if (request.items != null) {
                    for (LetalkMessages.ItemRef item : request.items) {
                        done &= users.find(String.valueOf(item.msgId)) != null;
                        group.members.add(item.msgId);
                    }
                }
                if (done) {
                    groups.put(group.id, group);
                    groupId = group.id;
                    server.tellGroup(me, groupId, nameOf(me) + "邀请你加入了群聊");
                }
                break;
            }
            case 1074: {
                LetalkMessages.TimeSample request = MessageNano.mergeFrom(new LetalkMessages.TimeSample(), packet.body);
                groupId = request.timestamp;
                Group group = memberOf(groupId, me);
                UserStore.User member = users.find(request.label);
                done = group != null && member != null;
                if (done) {
                    group.members.add(member.id);
                    server.tellGroup(me, groupId, nameOf(me) + "邀请" + member.userName + "加入了群聊");
                }
                break;
            }
            case 1079: {
                LetalkMessages.Profile request = MessageNano.mergeFrom(new LetalkMessages.Profile(), packet.body);
                groupId = request.userId;
                Group group = memberOf(groupId, me);
                done = group != null && (group.ownerId == me || request.balance == me) && group.members.remove(request.balance);
                if (done) {
                    group.admins.remove(request.balance);
                    server.tellGroup(me, groupId, nameOf(request.balance) + (request.balance == me ? "退出了群聊" : "被移出了群聊"));
                }
                break;
            }
            case 1029: {
                LetalkMessages.SessionInfo3 request = MessageNano.mergeFrom(new LetalkMessages.SessionInfo3(), packet.body);
                groupId = request.timestamp;
                Group group = memberOf(groupId, me);
                done = group != null && request.title != null && !request.title.isEmpty();
                if (done) {
                    group.name = request.title;
                    server.tellGroup(me, groupId, nameOf(me) + "修改群名为" + request.title);
                }
                break;
            }
            case 1088: {
                LetalkMessages.TransferInfo request = MessageNano.mergeFrom(new LetalkMessages.TransferInfo(), packet.body);
                groupId = request.userId;
                Group group = memberOf(groupId, me);
                done = group != null && group.members.contains(request.total);
                if (done) {
                    group.remarks.put(me + ":" + request.total, request.nickname == null ? "" : request.nickname);
                }
                break;
            }
            case 1036: {
                LetalkMessages.FileChunk request = MessageNano.mergeFrom(new LetalkMessages.FileChunk(), packet.body);
                groupId = request.fileId;
                Group group = ownedBy(groupId, me);
                done = group != null && request.offset != me && group.members.contains(request.offset);
                if (done) {
                    group.admins.add(request.offset);
                }
                break;
            }
            case 1093: {
                LetalkMessages.ReadReceipt2 request = MessageNano.mergeFrom(new LetalkMessages.ReadReceipt2(), packet.body);
                groupId = request.readAt;
                Group group = ownedBy(groupId, me);
                done = group != null && group.admins.remove(request.messageId);
                break;
            }
            case 1068: {
                LetalkMessages.ChatMessage request = MessageNano.mergeFrom(new LetalkMessages.ChatMessage(), packet.body);
                groupId = request.seq;
                Group group = memberOf(groupId, me);
                done = group != null && (group.ownerId == me || group.admins.contains(me));
                if (done) {
                    group.notice = request.content == null ? "" : request.content;
                    group.noticeFrom = me;
                    LetalkMessages.GroupNotice notice = new LetalkMessages.GroupNotice();
                    notice.groupId = groupId;
                    notice.noticeId = System.currentTimeMillis() / 1000;
                    notice.announceFrom = new ChatProto.IdList();
                    notice.announceFrom.ids = new long[]{me};
                    notice.content = group.notice;
                    for (long member : group.members) {
                        ImServer.Session other = server.sessionOf(member);
                        if (member != me && other != null) {
                            other.push(4, 1055, notice);
                        }
                    }
                }
                break;
            }
            case 1062: {
                LetalkMessages.FileChunk2 request = MessageNano.mergeFrom(new LetalkMessages.FileChunk2(), packet.body);
                groupId = request.offset;
                Group group = memberOf(groupId, me);
                done = group != null;
                if (done && request.chunkIndex == 1) {
                    group.mutedBy.add(me);
                } else if (done) {
                    group.mutedBy.remove(me);
                }
                break;
            }
            case 1025: {
                LetalkMessages.Ack request = MessageNano.mergeFrom(new LetalkMessages.Ack(), packet.body);
                groupId = request.seq;
                Group group = memberOf(groupId, me);
                done = group != null && group.ownerId != me && group.members.remove(me);
                if (done) {
                    group.admins.remove(me);
                    group.mutedBy.remove(me);
                    server.tellGroup(me, groupId, nameOf(me) + "退出了群聊");
                }
                break;
            }
            case 1097: {
                LetalkMessages.BlobRecord request = MessageNano.mergeFrom(new LetalkMessages.BlobRecord(), packet.body);
                groupId = request.version;
                Group group = ownedBy(groupId, me);
                done = group != null;
                if (done) {
                    group.members.remove(me);
                    server.tellGroup(PLATFORM, groupId, "该群已被解散");
                    groups.remove(groupId);
                }
                break;
            }
            case 1044: {
                LetalkMessages.ContactInfo request = MessageNano.mergeFrom(new LetalkMessages.ContactInfo(), packet.body);
                groupId = request.toId;
                Group group = groups.get(groupId);
                long sharer = parseId(request.phone);
                if (group == null) {
                    code = NO_GROUP;
                } else if (sharer != 0 && !group.members.contains(sharer)) {
                    code = SHARER_NOT_IN_GROUP;
                } else {
                    code = DONE;
                    if (group.members.add(me)) {
                        server.tellGroup(me, groupId, nameOf(me) + "通过扫描二维码加入了群聊");
                    }
                }
                break;
            }
            case 1077: {
                LetalkMessages.Ping request = MessageNano.mergeFrom(new LetalkMessages.Ping(), packet.body);
                Group group = groups.get(request.id);
                LetalkMessages.GroupInfo info = new LetalkMessages.GroupInfo();
                if (group != null) {
                    info.label = group.name;
                    info.kind = group.type;
                    info.memberCount = group.members.size();
                    info.owner = new LetalkMessages.PackedLongs();
                    info.owner.values = new long[group.members.size()];
                    int i = 0;
                    info.owner.values[i++] = group.ownerId;
                    for (long member : group.members) {
                        if (member != group.ownerId) {
                            info.owner.values[i++] = member;
                        }
                    }
                }
                session.reply(packet, info);
                return;
            }
            default:
                return;
        }
        LetalkMessages.Ack2 ack = new LetalkMessages.Ack2();
        ack.id = groupId;
        ack.code = code >= 0 ? code : done ? DONE : REFUSED;
        session.reply(packet, ack);
    }

    private String nameOf(long userId) {
        UserStore.User user = users.find(String.valueOf(userId));
        return user == null ? String.valueOf(userId) : user.userName;
    }

    /** The group, if the user is in it. */
    private Group memberOf(long groupId, long userId) {
        Group group = groups.get(groupId);
        return group != null && group.members.contains(userId) ? group : null;
    }

    /** The group, if the user owns it. */
    private Group ownedBy(long groupId, long userId) {
        Group group = groups.get(groupId);
        return group != null && group.ownerId == userId ? group : null;
    }

    private static long parseId(String text) {
        try {
            return text == null || text.isEmpty() ? 0 : Long.parseLong(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
