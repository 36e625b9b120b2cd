package com.fenvilin.player.strongclasslib.player;

import static com.fenvilin.player.strongclasslib.CourseDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.player.strongclasslib.CourseDriver;
import com.fenvilin.stubserver.StubServers;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * In-lesson questions: the quiz's select question comes after its opening page, built with its
 * font, and the chosen answer is marked right; the next question, an input one, is refused while
 * empty, then marked wrong; the statistics page counts one of two right and the server holds the
 * quiz's record with that rate; studied again with both right, the quiz is passed and recorded done,
 * and the reward for passing is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionJobTest {

    @Test
    public void questionsAreAnsweredRightAndWrongThenCounted() throws Exception {
        StubServers servers = CourseDriver.startServers(12000);
        try {
            Activity player = CourseDriver.play("分数练习");
            String screen = StartDriver.screen(player);
            // the stem's last words are in a font whose size, "14px", is not a plain number
            assertTrue(screen, screen.contains("把一个苹果平均分成4份，每份是它的几分之几？\n"));
            assertFalse(screen, screen.contains("回答正确"));
            assertFalse(screen, screen.contains("下一题"));
            screen = answerQuiz(player, "1/3", "回答错误\n");

            // the statistics page: one of two right, the quiz's record on the server
            assertTrue(screen, screen.contains("<重新学习>\n50%\n"));
            assertTrue(screen, screen.contains("共2题，答对1题，正确率\n还需努力"));
            JsonObject record = servers.api.courses.answerRecords.get(0);
            assertEquals("302", record.get("cwId").getAsString());
            assertEquals(50, record.get("rightRate").getAsInt());
            assertTrue(servers.api.courses.incentives.isEmpty());

            // studied again: both right, passed
            screen = tap(player, "重新学习");
            assertTrue(screen, screen.contains("把一个苹果平均分成4份，每份是它的几分之几？\n"));
            assertFalse(screen, screen.contains("回答"));
            screen = answerQuiz(player, "1/2", "回答正确\n");
            assertTrue(screen, screen.contains("100%\n"));
            assertTrue(screen, screen.contains("共2题，答对2题，正确率\n恭喜你，顺利通过\n"));
            assertEquals(2, servers.api.courses.answerRecords.size());
            record = servers.api.courses.answerRecords.get(1);
            assertEquals(100, record.get("rightRate").getAsInt());
            assertTrue(record.get("isComplete").getAsBoolean());
            // passed in the paid course: the reward, once, shown as the server computed it
            assertEquals(1, servers.api.courses.incentives.size());
            assertTrue(servers.api.courses.incentives.get(0).get("detail").getAsString().endsWith("《分数练习》学习通过"));
            assertTrue(screen, screen.contains("\n0\n+2\n+2\n学习完成\n10\n"));
        } finally {
            servers.stop();
        }
    }

    /**
     * Answers the quiz: the select question right; the input one, refused while empty, with this
     * text, which is marked so; the statistics page that follows.
     */
    private static String answerQuiz(Activity player, String text, String marked) {
        String screen = tap(player, "四分之一");
        assertTrue(screen, screen.contains("回答正确\n"));
        screen = tap(player, "下一题");
        assertTrue(screen, screen.contains("二分之一写作分数是：\n"));
        assertFalse(screen, screen.contains("回答正确"));
        screen = tap(player, "完成");
        assertTrue(screen, screen.contains("-- toast: 请完成本页题目"));
        assertFalse(screen, screen.contains("回答错误"));
        CourseDriver.fill(player, text);
        screen = tap(player, "完成");
        assertTrue(screen, screen.contains(marked));
        return tap(player, "下一题");
    }
}
