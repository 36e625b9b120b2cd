package com.fenvilin.letalk.ui;

import static com.fenvilin.letalk.imservice.manager.ChatJobTest.logIn;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.read;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.protobuf.helper.SessionKeyBuilder;
import com.fenvilin.stubserver.GroupStore;
import com.fenvilin.stubserver.StubServers;
import com.google.protobuf.nano.MessageNano;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

/**
 * Joining a group whose owner must consent: "demo" makes two groups with "student" and "parent"
 * and asks consent in each from 群管理 (群主验证); "student2" (a plain socket) asks to join the first by its
 * code, "student" (a plain socket) adds student2 to the second. Neither joins yet; demo sees each
 * request in its group chat and lets student2 in with 通过, which student is told and the group's
 * details show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class GroupJoinConsentTest {

    private static final long STUDENT2 = 10004;

    @Test
    public void theOwnerLetsInOneWhoAskedAndOneAMemberAdded() throws Exception {
        StubServers servers = StartDriver.startServers();
        try (Socket student = new Socket("127.0.0.1", servers.im.getPort()); Socket student2 = new Socket("127.0.0.1", servers.im.getPort())) {
            GroupChatTest.befriend(servers, 10002, "student", "stud1234");
            GroupChatTest.befriend(servers, 10003, "parent", "pare1234");
            Activity main = StartDriver.logInOnScreen();
            GroupStore.Group asked = askConsent(servers, GroupChatTest.startGroup(main, "申请小组"));
            GroupStore.Group added = askConsent(servers, GroupChatTest.startGroup(main, "邀请小组"));

            LetalkMessages.ContactInfo apply = new LetalkMessages.ContactInfo();
            apply.fromId = STUDENT2;
            apply.contactRemark = "演示学生二";
            apply.toId = asked.id;
            apply.phone = "10001";
            assertEquals(0, send(student2, "student2", "stud5678", 1044, apply));
            LetalkMessages.TimeSample add = new LetalkMessages.TimeSample();
            add.timestamp = added.id;
            add.label = String.valueOf(STUDENT2);
            assertEquals(0, send(student, "student", "stud1234", 1074, add));
            StartDriver.settle();
            assertFalse(asked.members.contains(STUDENT2) || added.members.contains(STUDENT2));

            StartDriver.tab(main, R.id.tabbutton_chat);
            assertTrue(StartDriver.tap(main, "申请小组"));
            Activity chat = StartDriver.next();
            assertTrue(StartDriver.screen(chat), StartDriver.screen(chat).contains("演示学生二申请加入群聊\n通过\n"));
            assertTrue(StartDriver.tap(chat, "通过"));
            assertTrue(asked.members.contains(STUDENT2));
            assertEquals("演示学生二加入了群聊", GroupLeaveTest.tip(new DataInputStream(student.getInputStream())));
            assertFalse(chat.findViewById(R.id.tv_pass).isEnabled());
            assertFalse(StartDriver.tap(chat, "通过"));
            assertTrue(StartDriver.tap(chat, "更多"));
            Activity info = StartDriver.next();
            assertTrue(StartDriver.screen(info), StartDriver.screen(info).contains("群成员\n4人\n"));
            StartDriver.back(info);
            StartDriver.back(chat);

            assertTrue(StartDriver.tap(main, "邀请小组"));
            chat = StartDriver.next();
            assertTrue(StartDriver.screen(chat), StartDriver.screen(chat).contains("演示学生邀请演示学生二申请加入群聊\n通过\n"));
            assertTrue(StartDriver.tap(chat, "通过"));
            assertTrue(added.members.contains(STUDENT2));
        } finally {
            servers.stop();
        }
    }

    /** From the group chat: 更多 -> 群管理 -> the consent box; the group on the server. */
    private static GroupStore.Group askConsent(StubServers servers, Activity chat) {
        long groupId = Long.parseLong(SessionKeyBuilder.splitSessionKey(chat.getIntent().getStringExtra("chat_session_key"))[1]);
        assertTrue(StartDriver.tap(chat, "更多"));
        Activity info = StartDriver.next();
        assertTrue(StartDriver.tap(info.findViewById(R.id.management_group)));
        Activity manage = StartDriver.next();
        assertTrue(StartDriver.tap(manage, "群主验证"));
        StartDriver.back(manage);
        StartDriver.back(info);
        StartDriver.back(chat);
        return servers.im.groups.get(groupId);
    }

    /** The user logs in on the socket and sends the group request; the answer's code. */
    private static int send(Socket socket, String account, String password, int command, MessageNano request) throws Exception {
        socket.setSoTimeout(20000);
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        DataInputStream in = new DataInputStream(socket.getInputStream());
        logIn(out, in, account, password);
        write(out, 4, command, request);
        return MessageNano.mergeFrom(new LetalkMessages.Ack2(), read(in)).code;
    }
}
