package com.fenvilin.letalk.imservice.manager;

import static com.fenvilin.letalk.imservice.manager.ChatJobTest.read;
import static org.junit.Assert.assertEquals;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.protobuf.ChatProto2;
import com.fenvilin.stubserver.StubServers;
import com.google.protobuf.nano.MessageNano;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

/**
 * A friend request over the stub servers: "demo" (the app) asks "student" (a plain socket);
 * student gets the request and accepts it; demo's friend list then holds student.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendJobTest {

    private static final long DEMO = 10001;
    private static final long STUDENT = 10002;

    @Test
    public void friendRequestIsRelayedAndConfirmed() throws Exception {
        StubServers servers = StartDriver.startServers();
        try (Socket student = new Socket("127.0.0.1", servers.im.getPort())) {
            student.setSoTimeout(20000);
            ChatJobTest.logInAsDemo();
            DataOutputStream out = new DataOutputStream(student.getOutputStream());
            DataInputStream in = new DataInputStream(student.getInputStream());
            ChatJobTest.logInAsStudent(out, in);

            IMContactManager.getInstance().addFriend(STUDENT, "我是演示老师");
            StartDriver.settle();
            ChatProto2.AuthToken request = MessageNano.mergeFrom(new ChatProto2.AuthToken(), read(in));
            assertEquals(DEMO, request.ownerId);
            assertEquals("我是演示老师", request.token);

            ChatProto2.ContactEntry accept = new ChatProto2.ContactEntry();
            accept.ownerId = DEMO;
            accept.targetId = STUDENT;
            accept.type = 0;
            ChatJobTest.write(out, 2, 547, accept);
            assertEquals(0, MessageNano.mergeFrom(new ChatProto2.GroupInfo(), read(in)).code);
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
}
