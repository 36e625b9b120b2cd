package com.meltavel.blackboardmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.ViewGroup;

import com.fenvilin.leke.customtools.drawview.able.BasePaintView;
import com.google.gson.JsonArray;
import com.meltavel.lekemobileclassmainmodule.ClassDriver;
import com.meltavel.lekemobileclassmainmodule.main.LekeMobileClassMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * The teacher's blackboard in class, from the app's start: the teacher's strokes are drawn on the
 * board, a stroke of another student is not; a clear wipes them; the class server keeps the board,
 * the clear included, for the next login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClassBoardTest.ClearingCanvas.class)
public class ClassBoardTest {

    @Rule
    public final ClassDriver driver = new ClassDriver("127.0.0.4");

    @Test
    public void theTeachersStrokesAreDrawnAndTheClearKept() throws Exception {
        LekeMobileClassMainActivity main = driver.enterSample();
        BasePaintView board = (BasePaintView) ((ViewGroup) ClassDriver.await(() -> main.findViewById(R.id.black_broad))).getChildAt(1);
        try (ClassDriver.Teacher teacher = driver.teacher()) {
            teacher.send("208", "[" + stroke(0) + "," + stroke(0) + "]");
            ClassDriver.await(() -> strokesDrawn(board) == 2 ? true : null);
            // another student's stroke is not the teacher's board; the teacher's next one is
            teacher.send("208", "[" + stroke(10003) + "]");
            teacher.send("208", "[" + stroke(0) + "]");
            ClassDriver.await(() -> strokesDrawn(board) == 3 ? true : null);
            teacher.send("208", "[" + stroke(10003) + "]");
            assertEquals(3, strokesDrawn(board));
            // a text placed near the right edge wraps at each character, the last one included
            teacher.send("208", "[{\"isClear\":false,\"index\":0,\"userId\":0,\"detail\":{\"c\":\"-65536\","
                    + "\"text\":\"ab\",\"w\":0.05,\"x\":0.9,\"y\":0.1,\"userId\":0}}," + stroke(0) + "]");
            ClassDriver.await(() -> strokesDrawn(board) == 4 ? true : null);
            assertTrue(shadowOf(board.getDrawBitmap()).getDescription().contains("\nText b"));
            // a stroke with a point short of a value is drawn through its other points
            teacher.send("208", "[" + stroke(0).replace("[400,300]", "[400]") + "]");
            ClassDriver.await(() -> strokesDrawn(board) == 5 ? true : null);

            teacher.send("208", "[{\"isClear\":true,\"index\":0,\"userId\":0}]");
            teacher.send("208", "[" + stroke(0) + "]");
            ClassDriver.await(() -> strokesDrawn(board) == 1 ? true : null);
        }
        // the next login gets the board as it stands: the one stroke since the clear
        try (ClassDriver.Teacher again = driver.teacher()) {
            JsonArray page = again.lessonState().getAsJsonObject("p").getAsJsonArray("board").get(0).getAsJsonArray();
            assertEquals(1, page.size());
        }
    }

    private static String stroke(long userId) {
        return "{\"isClear\":false,\"index\":0,\"userId\":" + userId + ",\"detail\":{\"c\":\"-65536\","
                + "\"p\":[[100,100],[400,300],[700,500]],\"w\":5,\"x\":1.0,\"a\":1.0,\"u\":true,\"type\":0,\"userId\":" + userId + "}}";
    }

    /** The strokes drawn on the board's bitmap since it was last cleared. */
    private static int strokesDrawn(BasePaintView board) {
        if (board.getDrawBitmap() == null) {
            return 0;
        }
        String drawn = shadowOf(board.getDrawBitmap()).getDescription();
        return drawn.substring(drawn.lastIndexOf("\nClear") + 1).split("\nPath ", -1).length - 1;
    }

    /** Robolectric's legacy canvas, which records no clear or text, writing them into its bitmap's record. */
    @Implements(Canvas.class)
    public static class ClearingCanvas extends ShadowLegacyCanvas {
        @Implementation
        protected void drawColor(int color, PorterDuff.Mode mode) {
            if (mode == PorterDuff.Mode.CLEAR) {
                appendDescription("\nClear");
            }
        }

        @Implementation
        protected void drawText(String text, float x, float y, Paint paint) {
            appendDescription("\nText " + text);
        }
    }
}
