package com.meltavel.lekemobileclassmainmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.activity.TimeTableActivity;
import com.meltavel.blackboardmodule.realize.BlackBoardFragment;
import com.meltavel.lekemobileclassmainmodule.main.LekeMobileClassMainActivity;
import com.meltavel.mobilemiddle.user.ClassPersonsManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Entering a lesson from the student's timetable, from the app's start: a tap on the lesson's row. */
@RunWith(RobolectricTestRunner.class)
public class ClassTimetableEntryTest {

    @Rule
    public final ClassDriver driver = new ClassDriver("127.0.0.6");

    @Test
    public void aLessonOfTheTimetableIsEntered() throws Exception {
        driver.classes.addLesson(201, "一年级1班 语文", true);
        Activity main = StartDriver.logIn(null, "student", "stud1234");
        // the timetable as its own entry (nothing in the app opens it); today's first lesson
        Activity timetable = StartDriver.start(new Intent(main, TimeTableActivity.class));
        View row = find(timetable.getWindow().getDecorView(), "08:00");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        LekeMobileClassMainActivity screen = driver.classScreen();
        assertTrue(ClassDriver.await(() -> screen.getSupportFragmentManager().findFragmentByTag("1")) instanceof BlackBoardFragment);
        assertEquals(201, ClassPersonsManager.get().getLessonData().getLessonId());
    }

    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
