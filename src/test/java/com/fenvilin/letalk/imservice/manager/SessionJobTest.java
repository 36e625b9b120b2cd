package com.fenvilin.letalk.imservice.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.imservice.entity.ChatListItem;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.ui.activity.message.MessageActivity;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Session jobs over the stub servers ("demo" is the app, "student" a plain socket): a draft left
 * in the chat window shows in the session list and is kept; a session muted (and so in the list
 * the server gives at login) counts its new message but raises no notification for it.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionJobTest {

    private static final long DEMO = 10001;
    private static final long STUDENT = 10002;
    private static final String STUDENT_KEY = "1_" + STUDENT;

    @Test
    public void aDraftLeftInTheChatShowsInTheSessionListAndComesBack() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            ChatJobTest.logInAsDemo();
            // the chat tab asks for the peers it does not know
            IMContactManager.getInstance().requestUserIds(Collections.singletonList(STUDENT));
            ChatJobTest.waitFor(() -> IMContactManager.getInstance().getCachedOrDbUser(STUDENT) != null);

            ActivityController<MessageActivity> chat = openChat();
            ((EditText) chat.get().findViewById(R.id.message_text)).setText("明天见");
            chat.pause().stop().destroy();
            ChatJobTest.waitFor(() -> "[草稿]明天见".equals(studentRowContent()));

            IMSessionManager.getInstance().clear();   // a new start reads the drafts from the database
            IMSessionManager.getInstance().loadRecentSessions();
            ChatJobTest.waitFor(() -> "[草稿]明天见".equals(studentRowContent()));
            chat = openChat();
            assertEquals("明天见", ((EditText) chat.get().findViewById(R.id.message_text)).getText().toString());
            chat.pause().stop().destroy();
        } finally {
            servers.stop();
        }
    }

    @Test
    public void aMutedSessionsNewMessageRaisesNoNotification() throws Exception {
        StubServers servers = StartDriver.startServers();
        try (ChatJobTest.Streams student = ChatJobTest.logInDemoAndStudent(servers)) {
            // the chat settings' no-disturb box; then, as at the next login, the list from the server
            IMProxy.getInstance().getUserService().sendShieldRequest(STUDENT, 1);
            ChatJobTest.waitFor(() -> IMSessionManager.getInstance().isShielded(STUDENT_KEY));
            IMSessionManager.getInstance().clear();
            UnreadMsgManager.getInstance().clearCache();
            IMSessionManager.getInstance().requestShieldList();
            ChatJobTest.waitFor(() -> IMSessionManager.getInstance().isShielded(STUDENT_KEY));

            ChatJobTest.sendText(student.out(), student.in(), STUDENT, DEMO, "在吗");
            ChatJobTest.waitFor(() -> UnreadMsgManager.getInstance().getUnreadEntity(STUDENT_KEY) != null
                    && UnreadMsgManager.getInstance().getUnreadEntity(STUDENT_KEY).getUnreadCnt() == 1);
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            assertNull(shadowOf(manager).getNotification(STUDENT_KEY.hashCode()));
        } finally {
            servers.stop();
        }
    }

    private static ActivityController<MessageActivity> openChat() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MessageActivity.class).putExtra("chat_session_key", STUDENT_KEY);
        ActivityController<MessageActivity> chat = Robolectric.buildActivity(MessageActivity.class, intent).setup();
        StartDriver.settle();
        return chat;
    }

    private static String studentRowContent() {
        for (ChatListItem item : IMSessionManager.getInstance().buildSessionItems(new ArrayList<Long>())) {
            if (item.getPeerId() == STUDENT) {
                return item.getContent();
            }
        }
        return null;
    }
}
