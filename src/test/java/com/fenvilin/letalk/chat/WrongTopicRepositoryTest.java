/*
 * Reuses OaRepositoryTest.Events as its rule, adding a handler for WrongTopicEvent, so the test
 * runs against the stub servers with the sample user logged in. It first asks for a child's
 * filters, then takes the maths subject id from that answer to ask for a page of wrong answers;
 * each step must post exactly one event.
 */
package com.fenvilin.letalk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.fenvilin.letalk.http.rsp.wrongtopic.WrongFilterResponse;
import com.fenvilin.letalk.imservice.event.WrongTopicEvent;
import com.fenvilin.letalk.imservice.event.WrongTopicEvent.WrongTopicAction;
import com.fenvilin.letalk.ui.entity.ChildInfo;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The wrong-question book over the stub server: a parent's filters (the child's subjects and
 * years) and a page of the child's wrong answers of one subject reach the listeners parsed.
 */
@RunWith(RobolectricTestRunner.class)
public class WrongTopicRepositoryTest {

    /**
     * The base rule collects nothing by itself; this subclass's onEvent is what EventBus finds
     * when the rule registers.
     */
    public static class Events extends OaRepositoryTest.Events {
        public void onEvent(WrongTopicEvent event) {
            received.add(event);
        }
    }

    @Rule
    public final Events events = new Events();

    /**
     * Besides waiting, checks that no second event was queued at the moment the first was taken.
     */
    private WrongTopicEvent await() throws InterruptedException {
        WrongTopicEvent event = (WrongTopicEvent) events.await();
        assertEquals(0, events.received.size());
        return event;
    }

    @Test
    public void filtersAndAPageOfTheChildsWrongAnswers() throws Exception {
        // Only studentId and studentName are set on the child; every other field keeps its Gson
        // default.
        ChildInfo child = new Gson().fromJson("{\"studentId\":10002,\"studentName\":\"演示学生\"}", ChildInfo.class);
        WrongTopicRepository.getInstance().requestChildCourseList(child);
        WrongTopicEvent filters = await();
        assertEquals(WrongTopicAction.EVENT_GET_ALL_CHOOSE, filters.action);
        WrongFilterResponse response = filters.getFilterResponse();
        // a placeholder "all" entry goes first
        assertEquals(3, response.getSubjects().size());
        assertEquals("数学", response.getSubjects().get(1).subjectName);
        // The leading entry is left out of the count, so the stub's answer carries two real years.
        assertEquals(2, response.getYears().size() - 1);
        // The parsed response is also cached under the student id, 10002.
        assertEquals(response, WrongTopicRepository.getInstance().getCachedChildCourse(10002));

        // The subject id is taken from the answer rather than written in, so the second request
        // uses whatever id the stub gave maths.
        int maths = response.getSubjects().get(1).subjectId;
        WrongTopicRepository.getInstance().requestWrongTopicList(10002, maths, 0, 0, "createdOn desc");
        WrongTopicEvent page = await();
        assertEquals(WrongTopicAction.EVENT_GET_WRONG_LIST_DATA, page.action);
        assertEquals(1, page.getWrongList().size());
        assertEquals("w1", page.getWrongList().get(0).getInfo().wrongId);
        // Each wrong answer carries both its own info and the question resource, whose stem is
        // checked next.
        assertNotNull(page.getWrongList().get(0).getResVo());
        assertEquals("1 + 1 = ?", page.getWrongList().get(0).getResVo().questionStemContent);
    }
}
