package com.fenvilin.letalk.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.fenvilin.letalk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The attendance statistics' arc, drawn: the value its layout gives fills the arc, and the team
 * page's bar, which has no title, draws.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorArcProgressBarTest {

    /** 30 of the default 60 fills 110 of the arc's 220 degrees, which start at 160. */
    @Test
    public void theLayoutsValueFillsTheArc() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ColorArcProgressBar bar = new ColorArcProgressBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.capbCurrentValue, "30").addAttribute(R.attr.capbTitle, "今日打卡").build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Bitmap drawn = draw(bar);
        // at density 1 the arc's circle is centred at (122, 122) with radius 96; 215 degrees is
        // halfway along the filled part, where the (green) progress stroke lies
        assertEquals(Color.GREEN, drawn.getPixel(43, 66));
    }

    /** The team statistics page gives its bar no title, and a percentage as its value. */
    @Test
    public void theTeamPagesBarDrawsWithoutATitle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ColorArcProgressBar bar = LayoutInflater.from(activity).inflate(R.layout.oa_office_statis_view_pager_team_layout, null)
                .findViewById(R.id.progressbar_statistics);
        bar.setCurrentValues(30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // 30% fills 66 of the 220 degrees, up to 226; at 250 degrees only the background arc lies,
        // not the opaque, blue-less progress stroke
        int past = draw(bar).getPixel(89, 32);
        assertFalse(Integer.toHexString(past), Color.alpha(past) == 255 && Color.blue(past) == 0);
    }

    /** A bar made in code fills its arc too: 30 of 60 reaches 270 degrees, past the 215 checked. */
    @Test
    public void aBarMadeInCodeFillsTheArc() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ColorArcProgressBar bar = new ColorArcProgressBar(activity);
        bar.setCurrentValues(30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int filled = draw(bar).getPixel(43, 66);
        assertTrue(Integer.toHexString(filled), Color.alpha(filled) == 255 && Color.blue(filled) == 0);
    }

    private static Bitmap draw(View bar) {
        bar.measure(0, 0);
        bar.layout(0, 0, bar.getMeasuredWidth(), bar.getMeasuredHeight());
        Bitmap drawn = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));
        return drawn;
    }
}
