package com.fenvilin.player.strongclasslib.player;

import static com.fenvilin.player.strongclasslib.CourseDriver.fill;
import static com.fenvilin.player.strongclasslib.CourseDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.player.strongclasslib.CourseDriver;
import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2ImagePairQuestion.CK2ImagePairImageViewItem;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2ImagePairQuestion.CK2ImagePairTextViewItem;
import com.fenvilin.stubserver.StubServers;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The quiz of the other kinds of question, each answered through its own views: a pair question
 * refused while an item is unlinked, then linked right; a cloze with its second blank wrong; a group
 * question answered by dragging each fraction into its kind; the CK2 select right, true/false wrong,
 * reading (one question of three choices; paged back to, it shows its answer), input, multiple
 * select, cloze and group right, text pair wrong; a combination right, the CK2 one wrong, a
 * check-error refused with one of its two errors left out, then right; a picture choice and a
 * picture pair right, an oral one recorded and scored wrong; the statistics page counts twelve of
 * seventeen right and the server holds the rate.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionKindsJobTest {

    @Test
    public void pairClozeAndGroupQuestionsAreAnsweredThenCounted() throws Exception {
        StubServers servers = CourseDriver.startServers(20000);
        try {
            Activity player = CourseDriver.play("分数闯关");
            // pair: refused before every item is linked, then linked right
            String screen = StartDriver.screen(player);
            assertTrue(screen, screen.contains("把分数和它的读法连起来\n"));
            tap(player, "1/2");
            tap(player, "二分之一");
            screen = tap(player, "完成");
            assertTrue(screen, screen.contains("-- toast: 请完成本页题目"));
            tap(player, "1/4");
            tap(player, "四分之一");
            screen = tap(player, "完成");
            assertTrue(screen, screen.contains("回答正确\n"));

            // cloze: the second blank wrong
            tap(player, "下一题");
            fill(player, "4", "二分之一");
            screen = tap(player, "完成");
            assertTrue(screen, screen.contains("回答错误\n"));

            // group: each fraction dragged into its kind
            screen = tap(player, "下一题");
            assertTrue(screen, screen.contains("真分数\n"));
            drag(player, "1/2", R.id.group_stem_ll_left);
            drag(player, "3/4", R.id.group_stem_ll_left);
            drag(player, "5/4", R.id.group_stem_ll_right);
            screen = tap(player, "完成");
            assertTrue(screen, screen.contains("回答正确\n"));

            // CK2 select: the choice is marked at once
            screen = tap(player, "下一题");
            assertTrue(screen, screen.contains("下面哪个是真分数？\n"));
            screen = tap(player, "3/5");
            assertTrue(screen, screen.contains("回答正确\n"));

            // CK2 true/false: both judged true, the second wrongly
            screen = tap(player, "下一题");
            assertTrue(screen, screen.contains("判断对错\n"));
            for (View view : CourseDriver.views(player.getWindow().getDecorView())) {
                if (view instanceof TextView && view.isShown() && "对".contentEquals(((TextView) view).getText())) {
                    ((View) view.getParent()).performClick();
                }
            }
            screen = tap(player, "完成");
            assertTrue(screen, screen.contains("回答错误\n"));

            // CK2 reading: one choice for each of its questions
            screen = tap(player, "下一题");
            assertTrue(screen, screen.contains("小明把一张饼平均分成8块，吃了3块。\n"));
            tap(player, "3/8");
            tap(player, "5/8");
            screen = tap(player, "完成");
            assertTrue(screen, screen.contains("回答正确\n"));

            // CK2 input, multiple select, cloze and group right
            screen = tap(player, "下一题");
            assertTrue(screen, screen.contains("1/2 = ( )/4\n"));
            // paged back, the reading page is built again with its answer
            player.findViewById(R.id.iv_prev_page).performClick();
            StartDriver.settle();
            screen = StartDriver.screen(player);
            assertTrue(screen, screen.contains("回答正确\n下一题\n下一题\n小明把一张饼平均分成8块，吃了3块。\n"));
            assertTrue(tap(player, "下一题").contains("1/2 = ( )/4\n"));
            fill(player, "2");
            assertTrue(tap(player, "完成").contains("回答正确\n"));
            tap(player, "下一题");
            tap(player, "1/3");
            tap(player, "2/5");
            assertTrue(tap(player, "完成").contains("回答正确\n"));
            tap(player, "下一题");
            fill(player, "1/3", "1");
            assertTrue(tap(player, "完成").contains("回答正确\n"));
            screen = tap(player, "下一题");
            assertTrue(screen, screen.contains("比1/2大\n"));
            drag(player, "2/3", R.id.group_stem_ll_left);
            drag(player, "3/4", R.id.group_stem_ll_left);
            drag(player, "1/5", R.id.group_stem_ll_right);
            assertTrue(tap(player, "完成").contains("回答正确\n"));

            // CK2 text pair: linked crosswise
            tap(player, "下一题");
            tap(player, "1/3");
            tap(player, "五分之二");
            tap(player, "2/5");
            tap(player, "三分之一");
            assertTrue(tap(player, "完成").contains("回答错误\n"));

            // combination: the words picked in order, then the CK2 one out of order; check-error corrected
            screen = tap(player, "下一题");
            assertTrue(screen, screen.contains("请按顺序点击下面的选项\n"));
            for (String word : new String[]{"三", "分", "之", "一"}) {
                tap(player, word);
            }
            assertTrue(tap(player, "完成").contains("回答正确\n"));
            tap(player, "下一题");
            for (String word : new String[]{"1/2", "大于", "2/3"}) {
                tap(player, word);
            }
            assertTrue(tap(player, "完成").contains("回答错误\n"));
            screen = tap(player, "下一题");
            assertTrue(screen, screen.contains("找出错处并改正：把蛋糕分成3份，每分是它的三分之一。\n"));
            // the second error left out first: refused, then both corrected and marked right
            fill(player, "分成", "平均分成", "", "");
            assertTrue(tap(player, "完成").contains("-- toast: 请完成本页题目"));
            fill(player, "分成", "平均分成", "每分", "每份");
            assertTrue(tap(player, "完成").contains("回答正确\n"));

            // CK2 pictures: the picture of a quarter picked; each word linked to its picture
            screen = tap(player, "下一题");
            assertTrue(screen, screen.contains("哪幅图表示1/4？\n"));
            ((ViewGroup) CourseDriver.find(player.getWindow().getDecorView(), "B").getParent()).getChildAt(1).performClick();
            StartDriver.settle();
            assertTrue(StartDriver.screen(player).contains("回答正确\n"));
            tap(player, "下一题");
            List<View> views = CourseDriver.views(player.getWindow().getDecorView());
            for (View word : views) {
                if (word instanceof CK2ImagePairTextViewItem && word.isShown()) {
                    word.performClick();
                    for (View picture : views) {
                        if (picture instanceof CK2ImagePairImageViewItem && picture.isShown()
                                && ((CK2ImagePairImageViewItem) picture).getMyNo() == ((CK2ImagePairTextViewItem) word).getMyNo()) {
                            picture.performClick();
                        }
                    }
                }
            }
            assertTrue(tap(player, "完成").contains("回答正确\n"));

            // CK2 oral: a take recorded (the silence the stand-in hears scores 0)
            screen = tap(player, "下一题");
            assertTrue(screen, screen.contains("one half\n二分之一\n"));
            for (int i = 0; i < 2; i++) {
                player.findViewById(R.id.con_record_speek_btn).performClick();
                StartDriver.settle();
            }
            screen = tap(player, "完成");
            assertTrue(screen, screen.contains("0分\n"));
            assertTrue(screen, screen.contains("回答错误\n"));

            screen = tap(player, "下一题");
            assertTrue(screen, screen.contains("共17题，答对12题，正确率\n还需努力"));
            JsonObject record = servers.api.courses.answerRecords.get(0);
            assertEquals("304", record.get("cwId").getAsString());
            assertEquals(70, record.get("rightRate").getAsInt());
        } finally {
            servers.stop();
        }
    }

    /** Drags the item with this text into the answer area as a finger does: down on it, up over the area. */
    private static void drag(Activity player, String text, int area) {
        View item = CourseDriver.find(player.getWindow().getDecorView(), text);
        View target = player.findViewById(area);
        int[] at = new int[2];
        target.getLocationInWindow(at);
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + target.getWidth() / 2f, at[1] + target.getHeight() / 2f, 0));
        StartDriver.settle();
    }
}
