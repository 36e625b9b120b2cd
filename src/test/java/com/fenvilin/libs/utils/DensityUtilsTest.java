/*
 * Checks dp, sp and px conversions at xhdpi, where one dp is two pixels, and that results round to
 * the nearest whole number.
 */
package com.fenvilin.libs.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// plain Application: the test needs only the display metrics
@Config(qualifiers = "xhdpi", application = Application.class)
public class DensityUtilsTest {

    @Test
    public void convertsWithTheScreenDensityRoundingToNearest() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(32, DensityUtils.dpToPx(context, 16));
        // 0.3 dp is 0.6 px, rounded up to 1; 33 px is 16.5 dp, rounded to 17; 14 sp is 28 px at
        // the default font scale.
        assertEquals(1, DensityUtils.dp2px(context, 0.3F));
        assertEquals(17, DensityUtils.pxToDp(context, 33));
        assertEquals(28, DensityUtils.spToPx(context, 14));
    }
}
