package com.fenvilin.letalk.ui;

import static com.fenvilin.letalk.imservice.manager.ChatJobTest.logIn;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.read;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.readPush;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.protobuf.ChatProto2;
import com.fenvilin.letalk.protobuf.ProtoMessages;
import com.fenvilin.letalk.security.Security;
import com.fenvilin.letalk.ui.activity.MainActivity;
import com.fenvilin.letalk.ui.activity.contact.FriendInfoActivity;
import com.fenvilin.letalk.ui.activity.message.MessageActivity;
import com.fenvilin.stubserver.StubServers;
import com.google.protobuf.nano.MessageNano;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The contact tab through the app's screens, "demo" in the app and two other users on plain
 * sockets: the tab's fixed rows; "demo" searches (once for no one), finds "parent" and asks to be
 * friends with 发送 as the toolbar shows it; parent accepts; "student" asks "demo", who accepts under
 * 新的朋友; parent and student are then listed as friends and student's profile opens; its send button opens the chat, whose texts reach student.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ContactTabTest {

    private static final long DEMO = 10001;
    private static final long STUDENT = 10002;
    private static final long PARENT = 10003;

    @Test
    public void friendsAreFoundAskedAcceptedAndListed() throws Exception {
        StubServers servers = StartDriver.startServers();
        try (Socket student = new Socket("127.0.0.1", servers.im.getPort());
             Socket parent = new Socket("127.0.0.1", servers.im.getPort())) {
            student.setSoTimeout(20000);
            parent.setSoTimeout(20000);
            Activity main = StartDriver.logInOnScreen();
            assertEquals(MainActivity.class, main.getClass());
            StartDriver.tab(main, R.id.tabbutton_contact);
            String screen = StartDriver.screen(main);
            assertTrue(screen, screen.contains("新的朋友\n群聊\n班级通讯录\n"));

            DataInputStream parentIn = new DataInputStream(parent.getInputStream());
            logIn(new DataOutputStream(parent.getOutputStream()), parentIn, "parent", "pare1234");
            assertTrue(StartDriver.tapMenu(main, R.id.menu_add_friend));
            Activity add = StartDriver.next();
            assertTrue(StartDriver.tap(add, "搜索"));
            Activity search = StartDriver.next();
            screen = search(search, "nobody");
            assertTrue(screen, screen.contains("无搜索结果"));
            search(search, "parent");
            assertTrue(StartDriver.tapItem(search.getWindow().getDecorView(), "演示家长 parent"));
            Activity profile = StartDriver.next();
            assertTrue(StartDriver.tap(profile, "添加好友"));
            Activity request = StartDriver.next();
            assertTrue(StartDriver.screen(request), StartDriver.tapMenu(request, R.id.menu_send));
            ChatProto2.AuthToken asked = MessageNano.mergeFrom(new ChatProto2.AuthToken(), read(parentIn));
            assertEquals(DEMO, asked.ownerId);
            assertEquals("我是演示老师", asked.token);
            ChatProto2.ContactEntry accept = new ChatProto2.ContactEntry();
            accept.ownerId = DEMO;
            accept.targetId = PARENT;
            write(new DataOutputStream(parent.getOutputStream()), 2, 547, accept);
            assertEquals(0, MessageNano.mergeFrom(new ChatProto2.GroupInfo(), read(parentIn)).code);
            assertTrue(servers.im.friends.areFriends(DEMO, PARENT));

            DataOutputStream out = new DataOutputStream(student.getOutputStream());
            DataInputStream in = new DataInputStream(student.getInputStream());
            logIn(out, in, "student", "stud1234");
            ChatProto2.DeviceInfo ask = new ChatProto2.DeviceInfo();
            ask.ownerId = STUDENT;
            ask.targetId = DEMO;
            ask.content = "我是学生";
            write(out, 2, 544, ask);
            read(in);
            StartDriver.settle();
            assertTrue(StartDriver.tapItem(main.getWindow().getDecorView(), "新的朋友"));
            Activity newFriends = StartDriver.next();
            assertTrue(StartDriver.screen(newFriends), StartDriver.screen(newFriends).contains("接受\n我是学生\n演示学生\n"));
            assertTrue(StartDriver.tap(newFriends, "接受"));
            assertTrue(StartDriver.screen(newFriends), StartDriver.screen(newFriends).contains("已添加\n"));
            assertTrue(servers.im.friends.areFriends(DEMO, STUDENT));

            newFriends.finish();
            StartDriver.settle();
            screen = StartDriver.screen(main);
            assertTrue(screen, screen.contains("演示家长\n") && screen.contains("演示学生\n"));
            assertTrue(StartDriver.tapItem(main.getWindow().getDecorView(), "演示学生"));
            Activity friend = StartDriver.next();
            assertEquals(FriendInfoActivity.class, friend.getClass());
            assertTrue(StartDriver.screen(friend), StartDriver.screen(friend).contains("演示学生\n学生\n乐号：student\n"));

            // the profile's send button opens the chat; the texts sent there reach student
            assertTrue(StartDriver.tap(friend, "发送"));
            Activity chat = StartDriver.next();
            assertEquals(MessageActivity.class, chat.getClass());
            assertEquals("演示学生\n更多\n", StartDriver.barTitle(chat));
            for (String text : new String[] {"周五开会", "带上作业"}) {
                ((EditText) chat.findViewById(R.id.message_text)).setText(text);
                assertTrue(StartDriver.tap(chat.findViewById(R.id.send_message_btn)));
                ProtoMessages.Device sent = MessageNano.mergeFrom(new ProtoMessages.Device(), readPush(in, 769));
                assertEquals(text, new String(Security.getInstance().DecryptMsg(new String(sent.token, StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
            }
        } finally {
            servers.stop();
        }
    }

    /** Types the key into the search screen and taps its search row, which shows the key; what the screen then shows. */
    private static String search(Activity search, String key) {
        ((EditText) search.findViewById(R.id.chat_title_search)).setText(key);
        assertTrue(StartDriver.tap(search, "请输入搜索内容" + key));
        return StartDriver.screen(search);
    }
}
