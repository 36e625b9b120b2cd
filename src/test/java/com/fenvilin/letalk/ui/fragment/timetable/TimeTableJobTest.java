package com.fenvilin.letalk.ui.fragment.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.activity.MainActivity;
import com.fenvilin.letalk.ui.activity.TimeTableActivity;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TimeTableJobTest {

    /** Logged in as this user, the timetable opened from the find tab's 课表. */
    public static Activity timetable(String account, String password) {
        Activity main = StartDriver.logIn(null, account, password);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(StartDriver.tap(main, "发现"));
        return StartDriver.open(main, "课表", TimeTableActivity.class);
    }

    /** The day that many days from today, as the screen shows it (GMT+8). */
    static String day(int offset) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date(System.currentTimeMillis() + offset * 86_400_000L));
    }

    static void move(View page, int id) {
        page.findViewById(id).performClick();
        StartDriver.settle();
    }

    /** Logged in as this user, the timetable: today's lessons, the next day's, and back to today's. */
    static void openMoveNextAndBack(String account, String password, String shown) throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            moveNextAndBack(timetable(account, password).getWindow().getDecorView(), shown);
        } finally {
            servers.stop();
        }
    }

    /** On this page (the screen, or a child's tab): today's lessons, the next day's, and back to today's. */
    static void moveNextAndBack(View page, String shown) {
        String today = StartDriver.texts(page);
        assertTrue(today, today.contains(day(0) + "\n") && today.contains("08:00\n") && today.contains(shown));
        move(page, R.id.tv_next_time);
        String next = StartDriver.texts(page);
        // the stub's 14:00 lesson is 语文 on even weekdays, else 数学; the teacher's page names its class
        String afternoon = LocalDate.parse(day(1)).getDayOfWeek().getValue() % 2 == 0 ? "语文" : "数学";
        assertTrue(next, next.contains(day(1) + "\n") && next.matches("(?s).*\n14:00\n(" + afternoon + "|一年级1班)\n.*") && next.contains(shown));
        move(page, R.id.tv_prev_time);
        assertEquals(today, StartDriver.texts(page));
    }

    @Test
    public void studentSeesTheClassLessonsOfEachDay() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            moveNextAndBack(timetable("student", "stud1234").getWindow().getDecorView(), "演示老师\n");
            // turned, the screen still holds one timetable: one Back closes it
            ActivityController<TimeTableActivity> turned = Robolectric.buildActivity(TimeTableActivity.class).setup().recreate();
            StartDriver.settle();
            turned.get().onBackPressed();
            assertTrue(turned.get().isFinishing());
        } finally {
            servers.stop();
        }
    }
}
