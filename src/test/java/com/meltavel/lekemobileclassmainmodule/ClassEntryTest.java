package com.meltavel.lekemobileclassmainmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.meltavel.blackboardmodule.realize.BlackBoardFragment;
import com.meltavel.discussionarea.realize.view.DiscussionAreaFragment;
import com.meltavel.lekemobileclassmainmodule.main.LekeMobileClassMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J16: entering a class runs the lesson check, the allocation and the socket login to the class main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClassEntryTest {

    private final ClassDriver driver;

    public ClassEntryTest() throws Exception {
        driver = new ClassDriver("127.0.0.2");
    }

    @After
    public void tearDown() throws Exception {
        driver.stop();
    }

    @Test
    public void enteringAnOpenLessonShowsTheClassScreen() throws Exception {
        Intent started = driver.enterSample();
        assertEquals(LekeMobileClassMainActivity.class.getName(), started.getComponent().getClassName());

        LekeMobileClassMainActivity main = Robolectric.buildActivity(LekeMobileClassMainActivity.class, started).setup().get();
        // the lesson shows its blackboard (tab 1), with the class chat beside it
        assertTrue(ClassDriver.await(() -> main.getSupportFragmentManager().findFragmentByTag("1")) instanceof BlackBoardFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.chat_fl) instanceof DiscussionAreaFragment);
    }

    @Test
    public void aClosedLessonIsNotEntered() throws Exception {
        driver.classes.addLesson(1002, "未开始的课", false);
        Activity host = driver.enter(1002, "stud1234");

        // the lesson check refuses it: the time toast, and no class screen
        ClassDriver.await(() -> "还未到上课时间，无法进入课堂".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
