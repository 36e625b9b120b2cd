/*
 * Stores three text messages in the database for user 7001, two in session "1_20" and one in
 * "1_30", then runs ChatRepository's keyword search, which answers through a MutableLiveData that
 * the test polls. Only the "1_20" message holding the keyword must come back, typed as
 * TextMessage3.
 */
package com.fenvilin.letalk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.os.Looper;

import com.fenvilin.letalk.datebase.DatabaseManager;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.imservice.entity.TextMessage3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** Chat history: a keyword search over the per-user database finds the session's stored text messages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatRepositoryTest {

    /**
     * Every stored message runs from id 10 to id 20 with status 3; its two times are 1700000000
     * plus msgId and its uuid is "u-" plus msgId, so message 2 gets 1700000002 and "u-2".
     */
    private static void store(int msgId, String sessionKey, String content) {
        ChatMessage message = new ChatMessage(null, msgId, 10L, 20L, sessionKey, content, 1, 1, 3, 1700000000 + msgId, 1700000000 + msgId);
        message.setUuid("u-" + msgId);
        DatabaseManager.getInstance().saveMessage(message);
    }

    @Test
    public void keywordSearchFindsTheSessionsStoredTextMessage() throws Exception {
        // init must come first: saveMessage below writes into the database opened here for user
        // 7001.
        DatabaseManager.getInstance().init(RuntimeEnvironment.getApplication(), 7001);
        store(1, "1_20", "你好");
        store(2, "1_20", "明天下午开家长会");
        // This message also holds the keyword, so it being left out shows the search is limited to
        // the given session.
        store(3, "1_30", "家长会改期");

        MutableLiveData<List<ChatMessage>> found = new MutableLiveData<>();
        ChatRepository.searchMessages("1_20", "家长会", found);
        // Polls at most 250 times 20 ms, about 5 seconds, idling the main looper each time so work
        // posted to the main thread runs and can set the value.
        for (int i = 0; i < 250 && found.getValue() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(found.getValue());
        assertEquals(1, found.getValue().size());
        assertTrue(found.getValue().get(0) instanceof TextMessage3);
        assertEquals("明天下午开家长会", found.getValue().get(0).getContent());
    }
}
