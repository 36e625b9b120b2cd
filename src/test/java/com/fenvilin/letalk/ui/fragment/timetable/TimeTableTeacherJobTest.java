/*
 * Logs in as a teacher and, through the shared timetable helper, checks that each day's lessons
 * name the class taught and that moving a day forward and back restores them.
 */
package com.fenvilin.letalk.ui.fragment.timetable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TimeTableTeacherJobTest {

    @Test
    public void teacherSeesTheLessonsTaughtEachDay() throws Exception {
        TimeTableJobTest.openMoveNextAndBack("demo", "demo1234", "一年级2班\n");
    }
}
