package com.fenvilin.letalk.ui;

import static com.fenvilin.letalk.imservice.manager.ChatJobTest.studentSent;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.Socket;

/**
 * The session list of the chat tab: text left in a chat's input shows in its row as a draft as
 * soon as the chat closes; the chat details put the chat on top and silence it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SessionListTest {

    @Test
    public void draftShowsAtOnceAndTheChatIsToppedAndMuted() throws Exception {
        StubServers servers = StartDriver.startServers();
        try (Socket student = new Socket("127.0.0.1", servers.im.getPort())) {
            Activity main = StartDriver.logInOnScreen();
            studentSent(student, "明天交作业吗");

            assertTrue(StartDriver.tap(main, "演示学生"));
            Activity chat = StartDriver.next();
            ((EditText) chat.findViewById(R.id.message_text)).setText("晚点再说");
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
            assertTrue(StartDriver.tap(chat, "更多"));
            details = StartDriver.next();
            assertTrue(((CheckBox) details.findViewById(R.id.NotificationTopMessageCheckbox)).isChecked());
            assertTrue(((CheckBox) details.findViewById(R.id.NotificationNoDisturbCheckbox)).isChecked());
            screen = StartDriver.screen(main);
            assertTrue(screen, screen.indexOf("演示学生") < screen.indexOf("学校公告"));
        } finally {
            servers.stop();
        }
    }
}
