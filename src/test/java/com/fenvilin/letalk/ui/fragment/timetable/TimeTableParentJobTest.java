package com.fenvilin.letalk.ui.fragment.timetable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TimeTableParentJobTest {

    @Test
    public void parentSeesEachChildsLessonsEachDay() throws Exception {
        TimeTableJobTest.openMoveNextAndBack("parent", "pare1234", "演示学生\n");
    }
}
