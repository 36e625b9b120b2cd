// Stand-in for the app's IM server, its group part (service 4): keeps the groups and answers GroupManager's group requests.
package com.fenvilin.stubserver;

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
 * total = member, nickname = remark). Each is answered with an {@code Ack2}: id = the group,
 * code 0 = done, 1 = refused (no such group or user, the sender is not in the group, or only the
 * owner may remove others).
 */
public class GroupStore {

    static final int DONE = 0;
    static final int REFUSED = 1;

    /** One group. */
    public static class Group {
        public final long id;
        public final long ownerId;
        public final int type;
        public volatile String name;
        public final Set<Long> members = new CopyOnWriteArraySet<>();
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
    private final AtomicLong groupIds = new AtomicLong(20000);

    public GroupStore(UserStore users) {
        this.users = users;
    }

    public Group get(long groupId) {
        return groups.get(groupId);
    }

    void handle(ImServer.Session session, ImServer.Packet packet) throws IOException {
        long me = session.getUser().id;
        long groupId = 0;
        boolean done = false;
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
                }
                break;
            }
            case 1079: {
                LetalkMessages.Profile request = MessageNano.mergeFrom(new LetalkMessages.Profile(), packet.body);
                groupId = request.userId;
                Group group = memberOf(groupId, me);
                done = group != null && (group.ownerId == me || request.balance == me) && group.members.remove(request.balance);
                break;
            }
            case 1029: {
                LetalkMessages.SessionInfo3 request = MessageNano.mergeFrom(new LetalkMessages.SessionInfo3(), packet.body);
                groupId = request.timestamp;
                Group group = memberOf(groupId, me);
                done = group != null && request.title != null && !request.title.isEmpty();
                if (done) {
                    group.name = request.title;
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
            default:
                return;
        }
        LetalkMessages.Ack2 ack = new LetalkMessages.Ack2();
        ack.id = groupId;
        ack.code = done ? DONE : REFUSED;
        session.reply(packet, ack);
    }

    /** The group, if the user is in it. */
    private Group memberOf(long groupId, long userId) {
        Group group = groups.get(groupId);
        return group != null && group.members.contains(userId) ? group : null;
    }
}
