/*
 * Drives the app through StartDriver against stub servers while two raw sockets act as other
 * clients: one logs in as demo a second time to kick the app out and later receives the push that
 * puts it out in turn, the other, through studentSent, sends texts as student and reads what the
 * app sends back. The app's connectivity is switched off and restored in between, so the first
 * banner tap fails and the second succeeds.
 */
package com.fenvilin.letalk.ui;

import static com.fenvilin.letalk.imservice.manager.ChatJobTest.logIn;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.readPush;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.sendText;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.studentSent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.imservice.manager.ChatJobTest;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.protobuf.ChatProtos;
import com.fenvilin.letalk.protobuf.ProtoMessages;
import com.fenvilin.letalk.security.Security;
import com.fenvilin.stubserver.StubServers;
import com.google.protobuf.nano.MessageNano;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Kicked out by a second login of "demo", the chat tab's banner says so; tapped with no network it
 * only says that; tapped again it logs the app in again, which puts the other device out, and
 * texts from "student" reach the chat tab again, and one typed in student's chat reaches student.
 */
@RunWith(RobolectricTestRunner.class)
public class ReLoginTest {

    /**
     * The banner text, used both to check that the banner is shown and to tap it.
     */
    private static final String KICKED = "你的账号已在其他设备登录";

    @Test
    public void theBannerLogsInAgainAfterAKickOut() throws Exception {
        StubServers servers = StartDriver.startServers();
        try (Socket other = new Socket("127.0.0.1", servers.im.getPort());
             Socket student = new Socket("127.0.0.1", servers.im.getPort())) {
            // Bounds the reads on the other socket to 20 seconds, so a missing push fails the test
            // instead of hanging it.
            other.setSoTimeout(20000);
            Activity main = StartDriver.logInOnScreen();
            DataInputStream otherIn = new DataInputStream(other.getInputStream());
            // A second login of demo while the app holds demo's session is what kicks the app out;
            // settle lets the app handle that before the banner is checked.
            logIn(new DataOutputStream(other.getOutputStream()), otherIn, "demo", "demo1234");
            StartDriver.settle();
            assertTrue(StartDriver.screen(main), StartDriver.screen(main).contains(KICKED));

            // with no network the banner only says so
            ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Kept so the real network info can be put back once the no-network case is done.
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            shadowOf(connectivity).setActiveNetworkInfo(null);
            assertTrue(StartDriver.tap(main, KICKED));
            assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
            // The failed tap leaves the app kicked out, so the next tap must still log in.
            assertTrue(IMLoginManager.getInstance().isKickedOut());
            shadowOf(connectivity).setActiveNetworkInfo(network);

            assertTrue(StartDriver.tap(main, KICKED));
            // Logging in again puts out the demo login on the other socket, which receives a push
            // with command 263 carrying the reason.
            ChatProtos.ErrorInfo put = MessageNano.mergeFrom(new ChatProtos.ErrorInfo(), readPush(otherIn, 263));
            assertEquals("账号已在其他设备登录", put.message);
            StartDriver.settle();
            assertFalse(StartDriver.screen(main), StartDriver.screen(main).contains(KICKED));

            // The returned streams stay logged in as student and are reused below for the second
            // text and to read the app's reply.
            ChatJobTest.Streams streams = studentSent(student, "明天交作业");
            assertShows(main, "明天交作业");
            sendText(streams.out(), streams.in(), 10002, 10001, "后天考试");
            assertShows(main, "后天考试");

            assertTrue(StartDriver.tap(main, "演示学生"));
            Activity chat = StartDriver.next();
            ((EditText) chat.findViewById(R.id.message_text)).setText("收到");
            assertTrue(StartDriver.tap(chat.findViewById(R.id.send_message_btn)));
            // The app's text reaches student as a 769 push whose token holds the encrypted text;
            // it is decrypted with the same Security instance and decoded as UTF-8.
            ProtoMessages.Device sent = MessageNano.mergeFrom(new ProtoMessages.Device(), readPush(streams.in(), 769));
            assertEquals("收到", new String(Security.getInstance().DecryptMsg(new String(sent.token, StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
        } finally {
            servers.stop();
        }
    }

    /** The main screen comes to show this text. */
    private static void assertShows(Activity main, String text) {
        String screen = StartDriver.screen(main);
        // Settles at most ten more times, stopping as soon as the text appears anywhere on the
        // screen.
        for (int i = 0; i < 10 && !screen.contains(text); i++) {
            StartDriver.settle();
            screen = StartDriver.screen(main);
        }
        // Requires the text to end a line, so a longer line that only contains it passes the loop
        // but fails here.
        assertTrue(screen, screen.contains(text + "\n"));
    }
}
