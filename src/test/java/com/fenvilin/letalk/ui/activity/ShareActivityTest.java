package com.fenvilin.letalk.ui.activity;

import static com.fenvilin.letalk.imservice.manager.ChatJobTest.logIn;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.read;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.readPush;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.sendText;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.write;
import static com.fenvilin.letalk.ui.activity.message.MessageActivityTest.longPress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.protobuf.ChatProto2;
import com.fenvilin.letalk.protobuf.ProtoMessages;
import com.fenvilin.letalk.security.Security;
import com.fenvilin.letalk.ui.GroupChatTest;
import com.fenvilin.letalk.ui.GroupLeaveTest;
import com.fenvilin.stubserver.StubServers;
import com.google.protobuf.nano.MessageNano;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Share and forward through the app's screens: "demo" accepts "student" and "parent" (plain
 * sockets) as friends; student's card, shared from student's profile, reaches parent and student
 * (a search for no one in the share list finds nothing, nor one by the pinyin of syllables not
 * next to each other in a name; the dialog that asks reads the card, then
 * 给 the name, on two lines) and shows in demo's chat with student as
 * a card that opens student's profile; a text student sent, forwarded from that chat by a long
 * press, reaches parent; the card, shared to a group picked from the share list's 选择一个群, reads
 * as text in its dialog too (the picker, backed out of once, is handed it once) and reaches parent
 * in the group.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ShareActivityTest {

    private static final long DEMO = 10001;
    private static final long STUDENT = 10002;
    private static final long PARENT = 10003;

    @Test
    public void aCardIsSharedToTwoChatsAndAMessageForwarded() throws Exception {
        StubServers servers = StartDriver.startServers();
        try (Socket student = new Socket("127.0.0.1", servers.im.getPort());
             Socket parent = new Socket("127.0.0.1", servers.im.getPort())) {
            Activity main = StartDriver.logInOnScreen();
            DataInputStream studentIn = asksDemo(student, "student", "stud1234", STUDENT);
            DataInputStream parentIn = asksDemo(parent, "parent", "pare1234", PARENT);
            StartDriver.tab(main, R.id.tabbutton_contact);
            assertTrue(StartDriver.tapItem(main.getWindow().getDecorView(), "新的朋友"));
            Activity newFriends = StartDriver.next();
            assertTrue(StartDriver.tap(newFriends, "接受"));
            assertTrue(StartDriver.tap(newFriends, "接受"));
            StartDriver.back(newFriends);

            assertTrue(StartDriver.tapItem(main.getWindow().getDecorView(), "演示学生"));
            Activity profile = StartDriver.next();
            for (String to : new String[] {"演示家长", "演示学生"}) {
                assertTrue(StartDriver.tapMenu(profile, R.id.menu_menu));
                assertTrue(StartDriver.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "分享"));
                Activity share = StartDriver.next();
                ((EditText) share.findViewById(R.id.search_edit)).setText("nobody");
                assertTrue(StartDriver.screen(share), StartDriver.screen(share).contains("无搜索结果"));
                // by pinyin only syllables next to each other in the name: 演示学生 is not "yanxue"
                ((EditText) share.findViewById(R.id.search_edit)).setText("yanxue");
                assertTrue(StartDriver.screen(share), StartDriver.screen(share).contains("无搜索结果"));
                ((EditText) share.findViewById(R.id.search_edit)).setText("shixue");
                assertFalse(StartDriver.screen(share), StartDriver.screen(share).contains("无搜索结果"));
                ((EditText) share.findViewById(R.id.search_edit)).setText("");
                assertTrue(StartDriver.tapItem(share.getWindow().getDecorView(), to));
                String confirm = StartDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
                assertTrue(confirm, confirm.contains("\n[分享]演示学生\n给 " + to + "\n"));
                assertTrue(StartDriver.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
                assertTrue(share.isFinishing());
            }
            String card = content(parentIn);
            assertTrue(card, card.contains("演示学生") && card.contains(String.valueOf(STUDENT)));
            assertEquals(card, content(studentIn));

            sendText(new DataOutputStream(student.getOutputStream()), studentIn, STUDENT, DEMO, "明天交作业吗");
            assertTrue(StartDriver.tap(profile, "发送"));
            Activity chat = StartDriver.next();
            assertTrue(StartDriver.screen(chat), StartDriver.screen(chat).contains("演示学生\n名片\n明天交作业吗\n"));
            assertTrue(StartDriver.tap(chat, "名片"));
            Activity cardProfile = StartDriver.next();
            assertTrue(StartDriver.screen(cardProfile), StartDriver.screen(cardProfile).contains("乐号：student\n"));
            StartDriver.back(cardProfile);
            assertTrue(StartDriver.tap(longPress(chat, "名片"), "转发"));
            Activity forward = StartDriver.next();
            assertTrue(StartDriver.tapItem(forward.getWindow().getDecorView(), "演示家长"));
            String asked = StartDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue(asked, asked.contains("确定将“[分享]演示学生”转发给“演示家长”吗？\n"));
            assertTrue(StartDriver.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
            assertEquals(card, content(parentIn));

            GroupChatTest.startGroup(main, "分享小组");
            assertEquals("演示老师邀请你加入了群聊", GroupLeaveTest.tip(parentIn));
            assertTrue(StartDriver.tapMenu(profile, R.id.menu_menu));
            assertTrue(StartDriver.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "分享"));
            Activity share = StartDriver.next();
            // backed out of once, the group picker is handed the card once when opened again
            assertTrue(StartDriver.tapItem(share.getWindow().getDecorView(), "选择一个群"));
            StartDriver.back(StartDriver.next());
            assertTrue(StartDriver.tapItem(share.getWindow().getDecorView(), "选择一个群"));
            Activity groups = StartDriver.next();
            assertEquals(1, ((List<?>) groups.getIntent().getSerializableExtra("KEY_TRANSPOND_CONTENT")).size());
            assertTrue(StartDriver.tapItem(groups.getWindow().getDecorView(), "分享小组"));
            String confirm = StartDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue(confirm, confirm.contains("\n[分享]演示学生\n给 分享小组\n"));
            assertTrue(StartDriver.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
            assertEquals(card, content(parentIn));
        } finally {
            servers.stop();
        }
    }

    /** The user logged in on the socket asks demo to be friends; the socket's input. */
    private static DataInputStream asksDemo(Socket socket, String account, String password, long userId) throws Exception {
        socket.setSoTimeout(20000);
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        DataInputStream in = new DataInputStream(socket.getInputStream());
        logIn(out, in, account, password);
        ChatProto2.DeviceInfo ask = new ChatProto2.DeviceInfo();
        ask.ownerId = userId;
        ask.targetId = DEMO;
        ask.content = "我是" + account;
        write(out, 2, 544, ask);
        read(in);
        StartDriver.settle();
        return in;
    }

    /** The content of the next chat message pushed to the socket. */
    static String content(DataInputStream in) throws Exception {
        ProtoMessages.Device message = MessageNano.mergeFrom(new ProtoMessages.Device(), readPush(in, 769));
        return new String(Security.getInstance().DecryptMsg(new String(message.token, StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }
}
