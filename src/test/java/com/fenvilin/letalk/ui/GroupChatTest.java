package com.fenvilin.letalk.ui;

import static com.fenvilin.letalk.imservice.manager.ChatJobTest.logIn;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.read;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.protobuf.ChatProto2;
import com.fenvilin.letalk.ui.activity.message.MessageActivity;
import com.fenvilin.stubserver.StubServers;
import com.fenvilin.stubserver.UserStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

/**
 * A group chat started from the chat tab's "+" popup (发起群聊) with two friends of "demo", named
 * in the dialog that asks; the group chat opens, and its details show the three members.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class GroupChatTest {

    private static final long DEMO = 10001;

    @Test
    public void groupChatIsStartedFromThePlusPopup() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            befriend(servers, 10002, "student", "stud1234");
            befriend(servers, 10003, "parent", "pare1234");
            Activity main = StartDriver.logInOnScreen();
            shadowOf(main).clickMenuItem(R.id.menu_add_friend);
            StartDriver.settle();
            assertTrue(StartDriver.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "发起群聊"));
            Activity select = StartDriver.next();
            assertTrue(StartDriver.tapItem(select.getWindow().getDecorView(), "演示家长"));
            assertTrue(StartDriver.tapItem(select.getWindow().getDecorView(), "演示学生"));
            assertTrue(StartDriver.tap(select, "确定(2)"));
            Dialog name = ShadowDialog.getLatestDialog();
            for (View view : name.getWindow().getDecorView().getTouchables()) {
                if (view instanceof EditText) {
                    ((EditText) view).setText("三人小组");
                }
            }
            assertTrue(StartDriver.tap(name.getWindow().getDecorView(), "确定"));
            Activity chat = StartDriver.next();
            assertEquals(MessageActivity.class, chat.getClass());
            assertTrue(StartDriver.screen(chat), StartDriver.screen(chat).contains("三人小组\n"));
            assertTrue(StartDriver.tap(chat, "更多"));
            String details = StartDriver.screen(StartDriver.next());
            assertTrue(details, details.contains("演示老师\n演示家长\n演示学生\n群成员\n3人\n") && details.contains("三人小组\n"));
        } finally {
            servers.stop();
        }
    }

    /** The user asks "demo" to be friends and demo, logged in on a plain socket before the app starts, accepts. */
    private static void befriend(StubServers servers, long userId, String account, String password) throws Exception {
        try (Socket demo = new Socket("127.0.0.1", servers.im.getPort()); Socket other = new Socket("127.0.0.1", servers.im.getPort())) {
            DataOutputStream demoOut = new DataOutputStream(demo.getOutputStream());
            DataInputStream demoIn = new DataInputStream(demo.getInputStream());
            DataOutputStream otherOut = new DataOutputStream(other.getOutputStream());
            DataInputStream otherIn = new DataInputStream(other.getInputStream());
            logIn(demoOut, demoIn, UserStore.SAMPLE_ACCOUNT, UserStore.SAMPLE_PASSWORD);
            logIn(otherOut, otherIn, account, password);
            ChatProto2.DeviceInfo ask = new ChatProto2.DeviceInfo();
            ask.ownerId = userId;
            ask.targetId = DEMO;
            write(otherOut, 2, 544, ask);
            read(otherIn);
            read(demoIn);
            ChatProto2.ContactEntry accept = new ChatProto2.ContactEntry();
            accept.ownerId = userId;
            accept.targetId = DEMO;
            write(demoOut, 2, 547, accept);
            read(demoIn);
        }
    }
}
