package com.fenvilin.letalk.ui;

import static com.fenvilin.letalk.imservice.manager.ChatJobTest.logIn;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.read;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.readPush;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.protobuf.ProtoMessages;
import com.fenvilin.stubserver.StubServers;
import com.google.protobuf.nano.MessageNano;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

/**
 * "student" makes two groups with demo and "parent" on a plain socket; the app learns of both from
 * the server's tip in each, shows them in the session list, and reads a group again when parent
 * leaves it. Leaving a group the owner has meanwhile removed demo from is refused; leaving the
 * other from its details is told to the owner, the server holds demo no longer and its session goes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class GroupLeaveTest {

    private static final long DEMO = 10001;

    @Test
    public void aMemberLeavesAGroupAnotherUserMade() throws Exception {
        StubServers servers = StartDriver.startServers();
        try (Socket student = new Socket("127.0.0.1", servers.im.getPort()); Socket parent = new Socket("127.0.0.1", servers.im.getPort())) {
            student.setSoTimeout(20000);
            Activity main = StartDriver.logInOnScreen();
            DataOutputStream studentOut = new DataOutputStream(student.getOutputStream());
            DataInputStream studentIn = new DataInputStream(student.getInputStream());
            DataOutputStream parentOut = new DataOutputStream(parent.getOutputStream());
            logIn(studentOut, studentIn, "student", "stud1234");
            logIn(parentOut, new DataInputStream(parent.getInputStream()), "parent", "pare1234");
            long weekend = create(studentOut, studentIn, "周末小组");
            long study = create(studentOut, studentIn, "学习小组");
            StartDriver.settle();
            String sessions = StartDriver.screen(main);
            assertTrue(sessions, sessions.contains("周末小组\n演示学生邀请你加入了群聊\n") && sessions.contains("学习小组\n"));

            LetalkMessages.Ack quit = new LetalkMessages.Ack();
            quit.seq = study;
            write(parentOut, 4, 1025, quit);
            assertEquals("演示家长退出了群聊", tip(studentIn));
            StartDriver.settle();
            Activity info = details(main, "学习小组");
            assertTrue(StartDriver.screen(info), StartDriver.screen(info).contains("群成员\n2人\n"));

            LetalkMessages.Profile remove = new LetalkMessages.Profile();
            remove.userId = study;
            remove.balance = DEMO;
            write(studentOut, 4, 1079, remove);
            read(studentIn);
            info.findViewById(R.id.bt_del_quit).performClick();
            assertTrue(StartDriver.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
            assertEquals(info.getString(R.string.change_temp_group_failed), ShadowToast.getTextOfLatestToast());
            assertFalse(info.isFinishing());

            info = details(main, "周末小组");
            info.findViewById(R.id.bt_del_quit).performClick();
            assertTrue(StartDriver.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
            assertEquals("演示老师退出了群聊", tip(studentIn));
            assertFalse(servers.im.groups.get(weekend).members.contains(DEMO));
            assertTrue(info.isFinishing());
            String left = StartDriver.screen(main);
            assertFalse(left, left.contains("演示学生邀请你加入了群聊"));
        } finally {
            servers.stop();
        }
    }

    /** A group made by the user of this socket with demo and parent (himself, if he is parent); its id. */
    static long create(DataOutputStream out, DataInputStream in, String name) throws Exception {
        return create(out, in, name, DEMO, 10003);
    }

    /** A group made by the user of this socket with these members; its id (from the reply, service 4, past any pushes). */
    public static long create(DataOutputStream out, DataInputStream in, String name, long... members) throws Exception {
        LetalkMessages.MessageBundle bundle = new LetalkMessages.MessageBundle();
        bundle.title = name;
        bundle.count = 1;
        bundle.items = new LetalkMessages.ItemRef[members.length];
        for (int i = 0; i < members.length; i++) {
            bundle.items[i] = new LetalkMessages.ItemRef();
            bundle.items[i].msgId = members[i];
        }
        write(out, 4, 1105, bundle);
        return MessageNano.mergeFrom(new LetalkMessages.Ack2(), readPush(in, 4)).id;
    }

    /** The text of the next message (a tip) the server pushes to this socket; other pushes (read receipts) are passed over. */
    public static String tip(DataInputStream in) throws Exception {
        ProtoMessages.Device message = MessageNano.mergeFrom(new ProtoMessages.Device(), readPush(in, 769));
        assertEquals(116, message.category);
        return new String(message.token, "UTF-8");
    }

    /** The group's chat opened from the session list, and its details from the chat's menu. */
    private static Activity details(Activity main, String group) {
        assertTrue(StartDriver.tap(main, group));
        assertTrue(StartDriver.tap(StartDriver.next(), "更多"));
        return StartDriver.next();
    }
}
