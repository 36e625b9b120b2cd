/*
 * Each test starts the stub servers, logs demo into the app and registers Events on the default
 * EventBus; afterwards it unregisters and stops the servers. A test calls a GroupManager method
 * and waits on Events for the GroupEvent result that call ends with. It then checks both the stub
 * server's group table and GroupManager's local copy. Student takes part through a plain socket
 * logged in by studentSocket, used to post notices, create a group or read what the server pushes.
 * createGroup starts most tests and returns the new group's id from its GROUP_CREATE_OK event.
 */
package com.fenvilin.letalk.imservice.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.stubserver.StubServers;
import com.google.protobuf.nano.MessageNano;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

/**
 * The group jobs over the stub servers, "demo" logged in: a group is made, gets a member, is
 * renamed, gets an admin and a notice, is joined by its code and left, muted and dissolved, on
 * the server and here; "student" is a plain socket.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJobTest {

    private static final long DEMO = 10001;
    private static final long STUDENT = 10002;

    private StubServers servers;
    private final Events events = new Events();

    public static class Events {
        /**
         * Copy-on-write because events are added by the posting thread while the test thread scans
         * the list.
         */
        final List<GroupEvent> received = new CopyOnWriteArrayList<>();

        public void onEvent(GroupEvent event) {
            received.add(event);
        }

        /**
         * Polls until an event with this result has arrived, then returns the first one; received
         * events are never removed, so a second await for the same result returns the same earlier
         * event.
         */
        GroupEvent await(final GroupEvent.Result result) throws Exception {
            ChatJobTest.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return find(result) != null;
                }
            });
            return find(result);
        }

        private GroupEvent find(GroupEvent.Result result) {
            for (GroupEvent event : received) {
                if (event.getResult() == result) {
                    return event;
                }
            }
            return null;
        }
    }

    @Before
    public void logIn() throws Exception {
        // Servers first, since logInAsDemo connects to them; the subscriber is registered after
        // login, so events posted during login are not collected.
        servers = StartDriver.startServers();
        ChatJobTest.logInAsDemo();
        EventBus.getDefault().register(events);
    }

    @After
    public void stop() throws Exception {
        // Unregistering keeps this test's Events from staying subscribed while later tests run.
        EventBus.getDefault().unregister(events);
        servers.stop();
    }

    @Test
    public void aNewGroupGetsAMember() throws Exception {
        long groupId = createGroup();
        ContactEntity student = new ContactEntity();
        student.setPeerId(STUDENT);
        // Student is added by peer id alone; the change event lists just the added ids.
        GroupManager.getInstance().addGroupMembers(groupId, Collections.singleton(student));

        GroupEvent added = events.await(GroupEvent.Result.GROUP_MEMBER_CHANGE_SUCCESS);
        assertEquals(Collections.singletonList(STUDENT), added.getMemberIds());
        assertTrue(servers.im.groups.get(groupId).members.contains(STUDENT));
        // Two members locally: demo as creator plus the added student.
        assertEquals(2, GroupManager.getInstance().getGroupMemberInfoList(groupId).size());
    }

    @Test
    public void aDepartmentsGroupIsHeldUnderItsOrganisationAndDepartment() throws Exception {
        LetalkMessages.Item student = new LetalkMessages.Item();
        student.id = STUDENT;
        // The last two arguments, 7 and 3, place the group under an organisation and a department;
        // this path ends with GROUP_AUTO_CREATE_SUCCESS rather than GROUP_CREATE_OK.
        GroupManager.getInstance().createManualGroup("教务处", null, Collections.singletonList(student), 7, 3);
        long groupId = events.await(GroupEvent.Result.GROUP_AUTO_CREATE_SUCCESS).getGroupId();
        // The contacts tab opens the department's group (7, 3), and offers to make the organisation's (7, 0).
        assertEquals(groupId, GroupManager.getInstance().setGroupShield(7, 3).getPeerId());
        // Null for (7, 0), since only the department's group was made.
        assertNull(GroupManager.getInstance().setGroupShield(7, 0));
    }

    @Test
    public void aGroupIsRenamed() throws Exception {
        long groupId = createGroup();
        // The modifier's id comes from the login manager, which holds demo's id after logInAsDemo.
        GroupManager.getInstance().modifyGroupName(IMLoginManager.getInstance().getPeerId(), groupId, "三年级家长");

        events.await(GroupEvent.Result.GROUP_NAME_MODIFY_OK);
        assertEquals("三年级家长", servers.im.groups.get(groupId).name);
        assertEquals("三年级家长", GroupManager.getInstance().getGroup(groupId).getMainName());
    }

    @Test
    public void aMemberMadeAdminPostsTheNoticeUntilTheRoleIsTaken() throws Exception {
        long groupId = createGroup(Collections.singleton(STUDENT));
        // Student is named by an ItemRef whose msgId carries the user id; afterwards the member's
        // role reads 2, and 0 once deleteAdmins runs.
        GroupManager.getInstance().addAdmins(DEMO, "demo", groupId, student());
        events.await(GroupEvent.Result.GROUP_ADD_ADMIN_SUCCESS);
        assertEquals(2, GroupManager.getInstance().getGroupMember(groupId, STUDENT).getGroupRole());
        try (Socket socket = studentSocket()) {
            // Code 0 while student is an admin; the app learns the notice and its publisher from
            // the server, hence the wait.
            assertEquals(0, postNotice(socket, groupId, "明天春游"));
            ChatJobTest.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "明天春游".equals(GroupManager.getInstance().getGroup(groupId).getNoticeContent());
                }
            });
            assertEquals(STUDENT, (long) GroupManager.getInstance().getGroup(groupId).getPublisherId());

            GroupManager.getInstance().deleteAdmins(DEMO, "demo", groupId, student());
            events.await(GroupEvent.Result.GROUP_DELETE_ADMIN_SUCCESS);
            assertEquals(0, GroupManager.getInstance().getGroupMember(groupId, STUDENT).getGroupRole());
            // After the role is taken, the same request gets code 1 from the server.
            assertEquals(1, postNotice(socket, groupId, "不春游了"));
        }
    }

    @Test
    public void theOwnersNoticeReachesTheMembers() throws Exception {
        long groupId = createGroup(Collections.singleton(STUDENT));
        try (Socket socket = studentSocket()) {
            // The owner's notice is stored locally and also pushed by the server to student's
            // socket, read next as a GroupNotice.
            GroupManager.getInstance().publishAnnouncement(groupId, DEMO, "周五家长会");
            events.await(GroupEvent.Result.GROUP_PUBLISH_ANNOUNCEMENT_SUCCESS);
            assertEquals("周五家长会", GroupManager.getInstance().getGroup(groupId).getNoticeContent());
            LetalkMessages.GroupNotice pushed = MessageNano.mergeFrom(new LetalkMessages.GroupNotice(),
                    ChatJobTest.read(new DataInputStream(socket.getInputStream())));
            assertEquals("周五家长会", pushed.content);
            // announceFrom.ids holds the publisher, demo, first.
            assertEquals(DEMO, pushed.announceFrom.ids[0]);
        }
    }

    @Test
    public void aGroupIsJoinedByItsCodeAndLeft() throws Exception {
        long groupId;
        try (Socket socket = studentSocket()) {
            // Student creates the group on service 4, command 1105, with a title and count 1; the
            // Ack2 answer carries the new group id.
            LetalkMessages.MessageBundle create = new LetalkMessages.MessageBundle();
            create.title = "兴趣小组";
            create.count = 1;
            ChatJobTest.write(new DataOutputStream(socket.getOutputStream()), 4, 1105, create);
            groupId = MessageNano.mergeFrom(new LetalkMessages.Ack2(), ChatJobTest.read(new DataInputStream(socket.getInputStream()))).id;
        }
        // The brief info is looked up by id, as after scanning a group's code, and carries the
        // name in its QR info.
        GroupManager.getInstance().requestGroupBriefInfo(groupId, DEMO);
        assertEquals("兴趣小组", events.await(GroupEvent.Result.GROUP_GET_BRIEF_INFO_SUCCESS).getQrInfo().groupName);
        // Demo applies with student as the last argument; success puts demo into the server's
        // member set and the group into the app's store.
        GroupManager.getInstance().applyJoinGroup(groupId, DEMO, "demo", STUDENT);
        events.await(GroupEvent.Result.GROUP_APPLY_JOIN_SUCCESS);
        assertTrue(servers.im.groups.get(groupId).members.contains(DEMO));
        assertEquals("兴趣小组", GroupManager.getInstance().getGroup(groupId).getMainName());

        ContactEntity me = new ContactEntity();
        me.setPeerId(DEMO);
        // Quitting is a member change of demo itself; afterwards demo is gone from the server's
        // member set and the group from the local store.
        GroupManager.getInstance().quitGroup(me, groupId);
        GroupEvent left = events.await(GroupEvent.Result.GROUP_MEMBER_CHANGE_SUCCESS);
        // The screen that asked reads the group and the members gone from the event.
        assertEquals(groupId, left.getGroup().getPeerId());
        assertEquals(Collections.singletonList(DEMO), left.getMemberIds());
        assertFalse(servers.im.groups.get(groupId).members.contains(DEMO));
        assertNull(GroupManager.getInstance().getGroup(groupId));
    }

    @Test
    public void aGroupIsMutedThenDissolved() throws Exception {
        long groupId = createGroup();
        // Status 1 mutes the group for demo only: the server records demo in the group's mutedBy
        // set, and the local group's shield status reads 1.
        GroupManager.getInstance().updateShieldStatus(groupId, 1);
        events.await(GroupEvent.Result.GROUP_SHIELD_OK);
        assertTrue(servers.im.groups.get(groupId).mutedBy.contains(DEMO));
        assertEquals(1, GroupManager.getInstance().getGroup(groupId).getShieldStatus());

        // Dissolving removes the group from both the server table and the local store.
        GroupManager.getInstance().deleteGroup(DEMO, groupId, "demo");
        events.await(GroupEvent.Result.GROUP_DELETE_GROUP_OK);
        assertNull(servers.im.groups.get(groupId));
        assertNull(GroupManager.getInstance().getGroup(groupId));
    }

    /**
     * A 20-second read timeout so a missing answer fails the test instead of hanging it.
     */
    private Socket studentSocket() throws Exception {
        Socket socket = new Socket("127.0.0.1", servers.im.getPort());
        socket.setSoTimeout(20000);
        ChatJobTest.logInAsStudent(new DataOutputStream(socket.getOutputStream()), new DataInputStream(socket.getInputStream()));
        return socket;
    }

    /** "student" posts the group's notice; the answer's code. */
    private static int postNotice(Socket socket, long groupId, String text) throws Exception {
        // seq carries the group id and timestamp the poster's id for this command.
        LetalkMessages.ChatMessage notice = new LetalkMessages.ChatMessage();
        notice.seq = groupId;
        notice.timestamp = STUDENT;
        notice.content = text;
        ChatJobTest.write(new DataOutputStream(socket.getOutputStream()), 4, 1068, notice);
        return MessageNano.mergeFrom(new LetalkMessages.Ack2(), ChatJobTest.read(new DataInputStream(socket.getInputStream()))).code;
    }

    /**
     * A one-element array naming student, the form addAdmins and deleteAdmins take.
     */
    private static LetalkMessages.ItemRef[] student() {
        LetalkMessages.ItemRef ref = new LetalkMessages.ItemRef();
        ref.msgId = STUDENT;
        return new LetalkMessages.ItemRef[]{ref};
    }

    private long createGroup() throws Exception {
        return createGroup(Collections.<Long>emptySet());
    }

    /**
     * Makes the temporary group with demo as creator plus the given members, checks the name
     * echoed in the event, and returns the group id.
     */
    private long createGroup(Set<Long> members) throws Exception {
        GroupManager.getInstance().createTempGroup("教研组", members);
        GroupEvent created = events.await(GroupEvent.Result.GROUP_CREATE_OK);
        assertEquals("教研组", created.getGroup().getMainName());
        return created.getGroupId();
    }
}
