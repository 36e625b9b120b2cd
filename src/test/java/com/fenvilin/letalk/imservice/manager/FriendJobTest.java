/*
 * Drives IMContactManager and FriendMsgManager against the stub servers, with demo in the app and
 * student on a plain socket from ChatJobTest. Each step sends a request from one side and reads
 * what the server relays to the other, or polls until the app's caches reflect it. The final check
 * often reads the stub server's friend table directly. Packets student reads are decoded with
 * MessageNano into the protobuf class expected for that reply, so a wrong class or an unexpected
 * packet shows up as a failed field comparison.
 */
package com.fenvilin.letalk.imservice.manager;

import static com.fenvilin.letalk.imservice.manager.ChatJobTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.FriendRequestInfo;
import com.fenvilin.letalk.protobuf.ChatProto2;
import com.fenvilin.stubserver.StubServers;
import com.google.protobuf.nano.MessageNano;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.Socket;

/**
 * The friend jobs over the stub servers, "demo" being the app and "student" a plain socket: a
 * request demo sends is accepted by student; a request waiting at login is loaded and refused; a
 * request demo accepts makes a friend, who is remarked and then deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendJobTest {

    private static final long DEMO = 10001;
    private static final long STUDENT = 10002;

    @Test
    public void friendRequestIsRelayedAndConfirmed() throws Exception {
        StubServers servers = StartDriver.startServers();
        try (ChatJobTest.Streams student = ChatJobTest.logInDemoAndStudent(servers)) {
            IMContactManager.getInstance().addFriend(STUDENT, "我是演示老师");
            StartDriver.settle();
            // The relayed request reaches student's socket carrying demo's id as ownerId and the
            // greeting in token.
            ChatProto2.AuthToken request = MessageNano.mergeFrom(new ChatProto2.AuthToken(), read(student.in()));
            assertEquals(DEMO, request.ownerId);
            assertEquals("我是演示老师", request.token);

            // type 0 is the accepting answer here, as the test then expects student among demo's
            // friends; it goes out on service 2, command 547.
            ChatProto2.ContactEntry accept = new ChatProto2.ContactEntry();
            accept.ownerId = DEMO;
            accept.targetId = STUDENT;
            accept.type = 0;
            ChatJobTest.write(student.out(), 2, 547, accept);
            // Code 0 in the server's answer means the reply went through.
            assertEquals(0, MessageNano.mergeFrom(new ChatProto2.GroupInfo(), read(student.in())).code);
            ChatJobTest.waitFor(() -> {
                for (ContactEntity friend : IMContactManager.getInstance().getSortedFriends()) {
                    if (friend.getPeerId() == STUDENT) {
                        return true;
                    }
                }
                return false;
            });
        } finally {
            servers.stop();
        }
    }

    @Test
    public void requestWaitingAtLoginIsLoadedAndRefused() throws Exception {
        StubServers servers = StartDriver.startServers();
        // Student connects and asks before demo logs in, so the request must be kept by the server
        // and loaded by the app at login.
        try (ChatJobTest.Streams student = ChatJobTest.logInAsStudent(new Socket("127.0.0.1", servers.im.getPort()))) {
            askDemo(student);

            ChatJobTest.logInAsDemo();
            ChatJobTest.waitFor(() -> {
                FriendRequestInfo request = FriendMsgManager.getInstance().findMessage(STUDENT, DEMO);
                // Status 0 is the unanswered state; the verify text is student's greeting from
                // askDemo.
                return request != null && request.getStatus() == 0 && "我是学生".equals(request.getVarifyText());
            });
            // Answer 1 refuses, so the stored request's status becomes 1 and no friendship is made
            // on the server.
            IMContactManager.getInstance().confirmFriend(STUDENT, 1);
            ChatJobTest.waitFor(() -> FriendMsgManager.getInstance().findMessage(STUDENT, DEMO).getStatus() == 1);

            // the request is gone: student's friend list holds nothing
            ChatProto2.MessageStatus sync = new ChatProto2.MessageStatus();
            // Student asks for its friend notices on service 2, command 520; an empty notices
            // array shows the refused request is no longer pending.
            sync.ownerId = STUDENT;
            ChatJobTest.write(student.out(), 2, 520, sync);
            assertEquals(0, MessageNano.mergeFrom(new ChatProto2.MessageBatch(), read(student.in())).notices.length);
            assertFalse(servers.im.friends.areFriends(DEMO, STUDENT));
        } finally {
            servers.stop();
        }
    }

    @Test
    public void acceptedFriendIsRemarkedAndDeleted() throws Exception {
        StubServers servers = StartDriver.startServers();
        try (ChatJobTest.Streams student = ChatJobTest.logInDemoAndStudent(servers)) {
            askDemo(student);
            ChatJobTest.waitFor(() -> FriendMsgManager.getInstance().findMessage(STUDENT, DEMO) != null);

            // Answer 0 accepts; the server then pushes demo's profile to student, read next, and
            // the app caches student as a user.
            IMContactManager.getInstance().confirmFriend(STUDENT, 0);
            StartDriver.settle();
            assertEquals(DEMO, MessageNano.mergeFrom(new ChatProto2.UserInfo(), read(student.in())).ownerId);
            ChatJobTest.waitFor(() -> IMContactManager.getInstance().getCachedUser(STUDENT) != null);

            // The remark must come back into the cached user, since the wait reads getRemark from
            // the cache.
            IMContactManager.getInstance().setRemark(DEMO, STUDENT, "小明");
            ChatJobTest.waitFor(() -> "小明".equals(IMContactManager.getInstance().getCachedUser(STUDENT).getRemark()));

            // Deleting pushes a packet naming demo to student, and removes student from the app's
            // cache and from the server's friend table.
            IMContactManager.getInstance().deleteFriend(null, STUDENT);
            StartDriver.settle();
            ChatProto2.Heartbeat deleted = MessageNano.mergeFrom(new ChatProto2.Heartbeat(), read(student.in()));
            assertEquals(DEMO, deleted.ownerId);
            ChatJobTest.waitFor(() -> IMContactManager.getInstance().getCachedUser(STUDENT) == null);
            assertFalse(servers.im.friends.areFriends(STUDENT, DEMO));
        } finally {
            servers.stop();
        }
    }

    /** student asks demo to be friends. */
    private static void askDemo(ChatJobTest.Streams student) throws Exception {
        // Service 2, command 544 carries owner, target and greeting; the answer's type field is
        // asserted 0 as the server's acceptance.
        ChatProto2.DeviceInfo ask = new ChatProto2.DeviceInfo();
        ask.ownerId = STUDENT;
        ask.targetId = DEMO;
        ask.content = "我是学生";
        ChatJobTest.write(student.out(), 2, 544, ask);
        assertEquals(0, MessageNano.mergeFrom(new ChatProto2.ChatMessage(), read(student.in())).type);
    }
}
