package com.fenvilin.letalk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.http.rsp.wrongtopic.WrongFilterResponse;
import com.fenvilin.letalk.imservice.event.WrongTopicEvent;
import com.fenvilin.letalk.imservice.event.WrongTopicEvent.WrongTopicAction;
import com.fenvilin.letalk.ui.entity.ChildInfo;
import com.fenvilin.stubserver.StubServers;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

/**
 * The wrong-question book over the stub server: a parent's filters (the child's subjects and
 * years) and a page of the child's wrong answers of one subject reach the listeners parsed.
 */
@RunWith(RobolectricTestRunner.class)
public class WrongTopicRepositoryTest {

    public static class Events {
        final List<WrongTopicEvent> received = new CopyOnWriteArrayList<>();

        public void onEvent(WrongTopicEvent event) {
            received.add(event);
        }
    }

    private StubServers servers;
    private final Events events = new Events();

    @Before
    public void logIn() throws Exception {
        servers = StartDriver.startServersLoggedIn();
        EventBus.getDefault().register(events);
    }

    @After
    public void stop() throws Exception {
        EventBus.getDefault().unregister(events);
        servers.stop();
    }

    private WrongTopicEvent await() throws InterruptedException {
        for (int i = 0; i < 250 && events.received.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, events.received.size());
        return events.received.remove(0);
    }

    @Test
    public void filtersAndAPageOfTheChildsWrongAnswers() throws Exception {
        ChildInfo child = new Gson().fromJson("{\"studentId\":10002,\"studentName\":\"演示学生\"}", ChildInfo.class);
        WrongTopicRepository.getInstance().requestChildCourseList(child);
        WrongTopicEvent filters = await();
        assertEquals(WrongTopicAction.EVENT_GET_ALL_CHOOSE, filters.action);
        WrongFilterResponse response = filters.getFilterResponse();
        // a placeholder "all" entry goes first
        assertEquals(3, response.getSubjects().size());
        assertEquals("数学", response.getSubjects().get(1).subjectName);
        assertEquals(2, response.getYears().size() - 1);
        assertEquals(response, WrongTopicRepository.getInstance().getCachedChildCourse(10002));

        int maths = response.getSubjects().get(1).subjectId;
        WrongTopicRepository.getInstance().requestWrongTopicList(10002, maths, 0, 0, "createdOn desc");
        WrongTopicEvent page = await();
        assertEquals(WrongTopicAction.EVENT_GET_WRONG_LIST_DATA, page.action);
        assertEquals(1, page.getWrongList().size());
        assertEquals("w1", page.getWrongList().get(0).getInfo().wrongId);
        assertNotNull(page.getWrongList().get(0).getResVo());
        assertEquals("1 + 1 = ?", page.getWrongList().get(0).getResVo().questionStemContent);
    }
}
