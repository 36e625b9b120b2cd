package com.meltavel.lekemobileclassmainmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvilin.letalk.ui.activity.LeTalkCommonWebActivity;
import com.fenvilin.stubserver.ClassServer;
import com.meltavel.blackboardmodule.realize.BlackBoardFragment;
import com.meltavel.discussionarea.realize.view.DiscussionAreaFragment;
import com.meltavel.lekemobileclassmainmodule.main.LekeMobileClassMainActivity;
import com.meltavel.mobilemiddle.constant.LekeConstants;
import com.meltavel.mobilemiddle.user.ClassPersonsManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Entering a lesson from the app's start: the web page's enterMobileClass runs the lesson check,
 * the allocation and the socket login to the class screen with its roster, which follows a second
 * student joining and leaving; a lesson not yet open is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassEntryTest {

    @Rule
    public final ClassDriver driver = new ClassDriver("127.0.0.2");

    @Test
    public void theWebPageEntersAnOpenLessonAndRefusesOneNotYetOpen() throws Exception {
        driver.classes.addLesson(1002, "未开始的课", false);
        LeTalkCommonWebActivity page = driver.openWebPage();
        ClassDriver.enter(page, 1002);
        ClassDriver.await(() -> "还未到上课时间，无法进入课堂".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        ClassDriver.enter(page, ClassServer.SAMPLE_LESSON);
        LekeMobileClassMainActivity main = driver.classScreen();
        // the lesson shows its blackboard (tab 1), with the class chat beside it
        assertTrue(ClassDriver.await(() -> main.getSupportFragmentManager().findFragmentByTag("1")) instanceof BlackBoardFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.chat_fl) instanceof DiscussionAreaFragment);
        // the roster of the lesson's school: its teacher and its student, who is online
        assertEquals("演示老师", ClassPersonsManager.get().getTeacher().getName());
        assertEquals("演示学生", ClassPersonsManager.get().getStudent(10002).getName());
        assertEquals(1, ClassPersonsManager.get().getOnlineCount());

        // a second student joins and leaves: the roster follows
        try (ClassDriver.Teacher second = driver.secondStudent()) {
            ClassDriver.await(() -> ClassPersonsManager.get().getOnlineCount() == 2 ? true : null);
            assertTrue(ClassPersonsManager.get().getStudent(10004).isOnline());
        }
        ClassDriver.await(() -> ClassPersonsManager.get().getOnlineCount() == 1 ? true : null);
        assertFalse(ClassPersonsManager.get().getStudent(10004).isOnline());
        // the lesson's urls carry the ticket, the logged ones do not
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("ticket=" + LekeConstants.Token.getToken()));
        }
    }
}
