package com.fenvilin.letalk.ui.fragment.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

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

/**
 * A parent with two children (the second bound from 我的): the timetable from 发现 has a tab for each child,
 * each tapped: the child's lessons of the day, the next day and back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TimeTableParentJobTest {

    /** The stub's 09:00 lesson of the second child's class that many days from today: 数学 on even weekdays, else 语文. */
    private static String morning(int offset) {
        return LocalDate.parse(TimeTableJobTest.day(offset)).getDayOfWeek().getValue() % 2 == 0 ? "数学" : "语文";
    }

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
            // a tab for each child; the first child's page moves a day and back, then the second child's, its class's 09:00 lesson
            ViewPager pager = (ViewPager) timetable.findViewById(R.id.vp_container);
            assertTrue(StartDriver.screen(timetable).contains("演示学生\n演示学生二\n"));
            TimeTableJobTest.moveNextAndBack(StartDriver.shownPage(pager), "演示老师\n");
            assertTrue(StartDriver.tap(timetable, "演示学生二"));
            View page = StartDriver.shownPage(pager);
            String today = StartDriver.texts(page);
            assertEquals("<\n" + TimeTableJobTest.day(0) + "\n>\n09:00\n" + morning(0) + "\n演示老师\n", today);
            TimeTableJobTest.move(page, R.id.tv_next_time);
            assertEquals("<\n" + TimeTableJobTest.day(1) + "\n>\n09:00\n" + morning(1) + "\n演示老师\n", StartDriver.texts(page));
            TimeTableJobTest.move(page, R.id.tv_prev_time);
            assertEquals(today, StartDriver.texts(page));
        } finally {
            servers.stop();
        }
    }
}
