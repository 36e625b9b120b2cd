package com.fenvilin.letalk.ui.fragment.timetable;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.activity.TimeTableActivity;
import com.fenvilin.letalk.ui.fragment.setting.AccountDriver;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

/** A parent with two children (the second bound from 我的): the timetable from 发现 has a tab for each child. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TimeTableParentJobTest {

    @Test
    public void parentSeesEachChildsLessonsEachDay() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity main = AccountDriver.myTab("parent", "pare1234");
            Activity related = AccountDriver.tap(main, "演示学生");
            AccountDriver.tap(related, "绑定孩子");
            AccountDriver.type(related, R.id.cet_username, "student2");
            AccountDriver.type(related, R.id.cet_password, "stud5678");
            AccountDriver.tap(related, "下一步");
            AccountDriver.tap(related, "妈妈");
            AccountDriver.tap(related, "确定");
            StartDriver.back(related);

            assertTrue(StartDriver.tap(main, "发现"));
            Activity timetable = StartDriver.open(main, "课表", TimeTableActivity.class);
            // the first child's page moves a day and back; beside it the second child's day, its class's 09:00 lesson
            TimeTableJobTest.moveNextAndBack(timetable, "演示学生\n演示学生二\n");
            String second = LocalDate.parse(TimeTableJobTest.day(0)).getDayOfWeek().getValue() % 2 == 0 ? "数学" : "语文";
            String shown = StartDriver.screen(timetable);
            assertTrue(shown, shown.matches("(?s).*\n08:00\n.*\n" + TimeTableJobTest.day(0) + "\n>\n09:00\n" + second + "\n演示老师\n.*"));
        } finally {
            servers.stop();
        }
    }
}
