package com.fenvilin.letalk.imservice.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.datebase.cache.UserSettings;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.imservice.entity.ChatListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The session list: sessions set on top first, the rest newest first; each row counts its unread messages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionOrderTest {

    private static final long ME = 10001;

    private static ChatMessage received(long from, int msgId, int time) {
        ChatMessage message = new ChatMessage();
        message.setFromId(from);
        message.setToId(ME);
        message.setMsgId(msgId);
        message.setMsgType(1);
        message.setDisplayType(1);
        message.setContent("hello " + from);
        message.setCreated(time);
        message.setUpdated(time);
        message.buildSessionKey(false);
        return message;
    }

    @Test
    public void topSessionsComeFirstThenTheNewest() {
        Application app = RuntimeEnvironment.getApplication();
        IMLoginManager.getInstance().setup(app, "2.9.1", "brand", "model");
        IMSessionManager sessions = IMSessionManager.getInstance();
        sessions.setup(app, "2.9.1", "brand", "model");
        IMLoginManager.getInstance().autoLoginLocal(new LoginPrefs.LoginInfo("demo", "pw", ME, "ticket", "2.9.1", 100, null, null, null, 0));

        sessions.clear();
        UnreadMsgManager.getInstance().clearCache();

        ChatMessage old = received(20002, 1, 1000);
        ChatMessage newest = received(30003, 2, 3000);
        ChatMessage middle = received(40004, 3, 2000);
        for (ChatMessage message : new ChatMessage[]{old, newest, middle}) {
            sessions.updateSessionByMessage(message);
            UnreadMsgManager.getInstance().addUnreadMsg(message);
        }
        UserSettings.getInstance().init(app);
        UserSettings.getInstance().switchUser(ME);
        UserSettings.getInstance().setSessionTop(old.getSessionKey(), true);

        List<ChatListItem> items = sessions.buildSessionItems(new ArrayList<Long>());

        List<Long> order = new ArrayList<>();
        for (ChatListItem item : items) {
            order.add(item.getPeerId());
        }
        assertEquals(20002L, (long) order.get(0));
        assertTrue(order.indexOf(30003L) < order.indexOf(40004L));
        ChatListItem newestRow = items.get(order.indexOf(30003L));
        assertEquals("hello 30003", newestRow.getContent());
        assertEquals(1, newestRow.getUnreadCount());
    }
}
