/*
 * Checks that a tap on a lesson's row in the student's timetable enters only a lesson the class
 * server holds as open. The test adds lesson 201 as not open, taps the 08:00 row and waits for the
 * refusal toast. It then sets the same lesson's open flag and taps again, expecting the class
 * screen with its blackboard and lesson 201 as the current lesson.
 */
package com.meltavel.lekemobileclassmainmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.fragment.timetable.TimeTableJobTest;
import com.fenvilin.stubserver.ClassServer;
import com.meltavel.blackboardmodule.realize.BlackBoardFragment;
import com.meltavel.lekemobileclassmainmodule.main.LekeMobileClassMainActivity;
import com.meltavel.mobilemiddle.user.ClassPersonsManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Entering a lesson from the student's timetable (发现 → 课表), from the app's start: a tap on the
 * lesson's row is refused while the lesson is not open, and enters it once it is.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassTimetableEntryTest {

    @Rule
    public final ClassDriver driver = new ClassDriver("127.0.0.6");

    @Test
    public void aLessonOfTheTimetableIsEnteredOnceOpen() throws Exception {
        // The returned Lesson is kept so its open flag can be set later in the test without adding
        // the lesson a second time.
        ClassServer.Lesson lesson = driver.classes.addLesson(201, "一年级1班 语文", false);
        Activity timetable = TimeTableJobTest.timetable("student", "stud1234");
        // today's first lesson
        assertTrue(StartDriver.tap(timetable, "08:00"));
        ClassDriver.await(() -> "还未到上课时间，无法进入课堂".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        // A refused tap must start no activity, or classScreen below could pick up a stale one.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        lesson.open = true;
        assertTrue(StartDriver.tap(timetable, "08:00"));
        // classScreen waits for a pending activity start and casts it, so any other screen fails
        // with a ClassCastException.
        LekeMobileClassMainActivity screen = driver.classScreen();
        assertTrue(ClassDriver.await(() -> screen.getSupportFragmentManager().findFragmentByTag("1")) instanceof BlackBoardFragment);
        // Proves the tapped row's lesson was entered and not the sample lesson.
        assertEquals(201, ClassPersonsManager.get().getLessonData().getLessonId());
    }
}
