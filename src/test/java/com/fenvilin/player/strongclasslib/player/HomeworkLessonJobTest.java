/*
 * Plays a homework micro lesson from a play link carrying courseware 302, type 3, homework 71 and
 * detail 72, started the way the system would hand it over. The test answers the quiz: the select
 * question right, then the input question, which is first refused while empty and then filled in.
 * After the statistics page it checks that the stub servers received exactly one play record with
 * detail 72, and a reward ending with the lesson's pass text. It then checks that every study-time
 * report carries homework 71 and detail 72, and that their used times add up to more than zero.
 */
package com.fenvilin.player.strongclasslib.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.player.strongclasslib.CourseDriver;
import com.fenvilin.stubserver.StubServers;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A homework lesson: the player started by the homework's link as the system hands it (nothing in
 * the app builds it): the quiz as a micro lesson of homework 71, detail 72, answered through to its
 * statistics page; the time is kept under the homework and the lesson's record upload rewarded.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeworkLessonJobTest {

    @Test
    public void homeworkLessonKeepsItsTimeAndRecord() throws Exception {
        // The stub servers are stopped in finally, so a failed assertion does not leave them
        // running for the next test.
        StubServers servers = CourseDriver.startServers(12000);
        try {
            CourseDriver.openCoursePage();
            Activity player = StartDriver.start(new Intent(Intent.ACTION_VIEW, Uri.parse("letalk://play?cwId=302&cwType=3&isMicro=1&homeworkId=71&homeworkDtlId=72"))
                    .setClassName(RuntimeEnvironment.getApplication(), CMakePlayerActivity.class.getName()));
            assertTrue(StartDriver.tap(player, "四分之一"));
            assertTrue(StartDriver.tap(player, "下一题"));
            assertTrue(StartDriver.tap(player, "完成"));
            // Tapping finish while the input is empty only raises the toast asking to complete the
            // page. The answer is filled in after that and finish is tapped again.
            assertTrue(StartDriver.screen(player).contains("-- toast: 请完成本页题目"));
            CourseDriver.fill(player, "1/2");
            assertTrue(StartDriver.tap(player, "完成"));
            assertTrue(StartDriver.tap(player, "下一题"));
            String screen = StartDriver.screen(player);
            assertTrue(screen, screen.contains("共2题，答对2题，正确率\n"));
            assertTrue(screen, screen.contains("\n学习完成\n"));
            assertTrue(screen, screen.contains("\n已学完全部0节课程\n"));

            assertEquals(1, servers.api.courses.recordPlays.size());
            // The single play record must carry the detail id taken from the link, which shows the
            // link's parameters reach the upload.
            assertEquals(72, servers.api.courses.recordPlays.get(0).get("homeworkDtlId").getAsLong());
            assertTrue(servers.api.courses.incentives.get(0).get("detail").getAsString().endsWith("微课《分数练习》学习通过"));
            assertTrue(StartDriver.tap(player, "关闭"));
            CourseDriver.close(player);
            // Time reports are read only after the player is closed. Their used times are summed,
            // so the test requires that some time was recorded, not a fixed amount.
            long used = 0;
            for (JsonObject time : servers.api.courses.workTimes) {
                assertEquals(71, time.get("homeworkId").getAsLong());
                assertEquals(72, time.get("homeworkDtlId").getAsLong());
                used += time.get("usedTime").getAsLong();
            }
            assertTrue(used > 0);
        } finally {
            servers.stop();
        }
    }
}
