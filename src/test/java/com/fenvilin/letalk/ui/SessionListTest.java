/*
 * Drives the app through StartDriver with two raw sockets: student sends texts to demo through the
 * studentSent streams, and parent logs in, makes a group with demo and writes a group text. Each
 * step changes settings on the app's screens, then reads the chat tab's session rows, found
 * through row, by their unread count, shield dot and order against the 学校公告 row.
 */
package com.fenvilin.letalk.ui;

import static com.fenvilin.letalk.imservice.manager.ChatJobTest.logIn;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.sendText;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.studentSent;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.imservice.manager.ChatJobTest;
import com.fenvilin.letalk.protobuf.ProtoMessages;
import com.fenvilin.letalk.security.Security;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.UUID;

/**
 * The session list of the chat tab: text left in a chat's input shows in its row as a draft as
 * soon as the chat closes; the chat details put the chat on top and silence it: its next message
 * shows as a dot, not counted; and so for a group "parent" made with demo, silenced from its details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SessionListTest {

    @Test
    public void draftShowsAtOnceAndTheChatIsToppedAndMuted() throws Exception {
        StubServers servers = StartDriver.startServers();
        try (Socket student = new Socket("127.0.0.1", servers.im.getPort()); Socket parent = new Socket("127.0.0.1", servers.im.getPort())) {
            // Only the parent socket gets a timeout, as the reply to the group it makes is read
            // from it.
            parent.setSoTimeout(20000);
            Activity main = StartDriver.logInOnScreen();
            ChatJobTest.Streams streams = studentSent(student, "明天交作业吗");
            DataOutputStream parentOut = new DataOutputStream(parent.getOutputStream());
            DataInputStream parentIn = new DataInputStream(parent.getInputStream());
            // Parent has to be logged in before the group is made below; its pushes are not read
            // until then.
            logIn(parentOut, parentIn, "parent", "pare1234");
            StartDriver.settle();
            View row = row(main, "演示学生");
            // Before muting, one message from student gives an unread count of 1 and no dot.
            assertEquals("1", ((TextView) row.findViewById(R.id.session_unread)).getText().toString());
            assertEquals(View.GONE, row.findViewById(R.id.session_shield_dot).getVisibility());

            assertTrue(StartDriver.tap(main, "演示学生"));
            Activity chat = StartDriver.next();
            ((EditText) chat.findViewById(R.id.message_text)).setText("晚点再说");
            // Closing the chat with text left in its input is what turns the text into the row's
            // draft; before topping, the 学校公告 row is still above student's row.
            StartDriver.back(chat);
            String screen = StartDriver.screen(main);
            assertTrue(screen, screen.contains("演示学生\n[草稿]晚点再说\n") && screen.indexOf("学校公告") < screen.indexOf("演示学生"));

            assertTrue(StartDriver.tap(main, "演示学生"));
            chat = StartDriver.next();
            assertTrue(StartDriver.tap(chat, "更多"));
            Activity details = StartDriver.next();
            assertTrue(StartDriver.tap(details, "置顶"));
            assertTrue(StartDriver.tap(details, "消息免打扰"));
            StartDriver.back(details);
            // The details are opened again so the checkboxes show the saved state, not the state
            // left by the taps.
            assertTrue(StartDriver.tap(chat, "更多"));
            details = StartDriver.next();
            assertTrue(((CheckBox) details.findViewById(R.id.NotificationTopMessageCheckbox)).isChecked());
            assertTrue(((CheckBox) details.findViewById(R.id.NotificationNoDisturbCheckbox)).isChecked());
            // The main screen is still read while the details are open, so the new order already
            // shows there.
            screen = StartDriver.screen(main);
            assertTrue(screen, screen.indexOf("演示学生") < screen.indexOf("学校公告"));

            StartDriver.back(details);
            StartDriver.back(chat);
            // Sent as student (10002) to demo (10001) over the streams logged in above.
            sendText(streams.out(), streams.in(), 10002, 10001, "收到请回复");
            StartDriver.settle();
            row = row(main, "演示学生");
            // With the chat muted the new message hides the count and shows the dot instead.
            assertEquals(View.GONE, row.findViewById(R.id.session_unread).getVisibility());
            assertEquals(View.VISIBLE, row.findViewById(R.id.session_shield_dot).getVisibility());

            // The group has demo and parent himself as members; its id addresses the group text
            // below.
            long groupId = GroupLeaveTest.create(parentOut, parentIn, "家长小组");
            StartDriver.settle();
            assertTrue(StartDriver.tap(main, "家长小组"));
            chat = StartDriver.next();
            assertTrue(StartDriver.tap(chat, "更多"));
            details = StartDriver.next();
            assertTrue(StartDriver.tap(details, "消息免打扰"));
            StartDriver.back(details);
            StartDriver.back(chat);
            // A group text as parent's client sends it: the session is the group, the token is the
            // encrypted text and model is a new random UUID string; category 17 is used as it
            // stands.
            ProtoMessages.Device text = new ProtoMessages.Device();
            text.sessionId = groupId;
            text.category = 17;
            text.token = Security.getInstance().EncryptMsg("周六开家长会");
            text.model = UUID.randomUUID().toString();
            // Written on service 3 with command 769, the same command the app's own texts arrive
            // with at student in the other tests.
            write(parentOut, 3, 769, text);
            StartDriver.settle();
            row = row(main, "家长小组");
            assertEquals(View.GONE, row.findViewById(R.id.session_unread).getVisibility());
            assertEquals(View.VISIBLE, row.findViewById(R.id.session_shield_dot).getVisibility());
        } finally {
            servers.stop();
        }
    }

    /** The session row of the chat tab showing this name. */
    private static View row(Activity main, String name) {
        // Starts from the first view with this id on screen and climbs to the RecyclerView holding
        // it; with no such view, list is null and the climb throws a NullPointerException.
        View list = main.findViewById(R.id.session_name);
        while (!(list instanceof RecyclerView)) {
            list = (View) list.getParent();
        }
        // Only rows attached to the RecyclerView are looked at; the 2000dp-high screen set in
        // @Config gives room for them.
        for (int i = 0; i < ((RecyclerView) list).getChildCount(); i++) {
            View row = ((RecyclerView) list).getChildAt(i);
            TextView shown = (TextView) row.findViewById(R.id.session_name);
            // Matches the whole name, so 演示学生 does not pick a row named 演示学生二.
            if (shown != null && name.contentEquals(shown.getText())) {
                return row;
            }
        }
        // No attached row shows this exact name.
        throw new AssertionError("no row " + name);
    }
}
