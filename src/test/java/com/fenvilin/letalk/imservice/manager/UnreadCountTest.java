package com.fenvilin.letalk.imservice.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.datebase.entity.ChatMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The unread counts the session list and the chat tab show. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnreadCountTest {

    private static final long ME = 10001;

    private final UnreadMsgManager unread = UnreadMsgManager.getInstance();

    @Before
    public void logIn() {
        IMLoginManager.getInstance().autoLoginLocal(new LoginPrefs.LoginInfo("demo", "pw", ME, "ticket", "2.9.1", 100, null, null, null, 0));
        unread.clearCache();
    }

    private static ChatMessage received(long from, int msgId) {
        ChatMessage message = new ChatMessage();
        message.setFromId(from);
        message.setToId(ME);
        message.setMsgId(msgId);
        message.setMsgType(1);
        message.buildSessionKey(false);
        return message;
    }

    @Test
    public void eachReceivedMessageCountsOnceAndMutedSessionsStayOutOfTheTotal() {
        ChatMessage first = received(20002, 5);
        unread.addUnreadMsg(first);
        unread.addUnreadMsg(received(20002, 5));   // the same message again
        unread.addUnreadMsg(received(20002, 6));
        unread.addUnreadMsg(received(30003, 7));
        ChatMessage mine = received(ME, 8);
        mine.setToId(20002);
        mine.buildSessionKey(true);
        unread.addUnreadMsg(mine);                  // sent by me: not unread

        assertEquals(2, unread.getUnreadEntity(first.getSessionKey()).getUnreadCnt());
        assertEquals(3, unread.getTotalUnreadCount());

        unread.readUnreadMsg(5, first.getSessionKey());
        unread.readUnreadMsg(5, first.getSessionKey());  // read twice: counted down once
        assertEquals(1, unread.getUnreadEntity(first.getSessionKey()).getUnreadCnt());

        unread.setSessionNotify(first.getSessionKey(), true);
        assertEquals(1, unread.getTotalUnreadCount());
    }
}
