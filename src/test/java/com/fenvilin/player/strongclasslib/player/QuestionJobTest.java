package com.fenvilin.player.strongclasslib.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.player.strongclasslib.CourseDriver;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An in-lesson question: the quiz's select question comes after its opening page, built with its
 * font, and the chosen answer is marked right.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionJobTest {

    @Test
    public void aSelectQuestionIsAnsweredAndExplained() throws Exception {
        StubServers servers = StartDriver.startServers();
        CourseDriver.device(12000);
        try {
            Activity detail = CourseDriver.openCourseDetail();
            CourseDriver.tapRow(detail, "分数练习");
            Activity player = StartDriver.next();
            StartDriver.settle();
            String screen = StartDriver.screen(player);
            assertTrue(screen, screen.contains("分数练习：两道题\n下一题\n把一个苹果平均分成4份，每份是它的几分之几？\n"));
            assertFalse(screen, screen.contains("回答正确"));
            CourseDriver.tapRow(player, "四分之一");
            screen = StartDriver.screen(player);
            assertTrue(screen, screen.contains("回答正确\n"));
        } finally {
            servers.stop();
        }
    }
}
