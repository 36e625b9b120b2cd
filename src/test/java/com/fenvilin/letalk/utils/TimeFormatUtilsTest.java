/*
 * Checks the session list's time label at three distances from a fixed now, plus a zero time, and
 * the minute-second length string of media messages. Expected labels are built with
 * SimpleDateFormat in GMT+8, so they must match what the formatter gives in that zone.
 */
package com.fenvilin.letalk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.fenvilin.letalk.datebase.cache.SystemConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/** The time label of the session list and the length shown on voice and video messages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeFormatUtilsTest {

    /**
     * Formats epoch milliseconds in GMT+8 with the given pattern, giving the reference each label
     * is compared against.
     */
    private static String gmt8(String pattern, long millis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format.format(millis);
    }

    @Test
    public void sessionListTimeLabel() {
        // SystemConfig is initialised with the application before the first formatListTime call.
        SystemConfig.getInstance().init(RuntimeEnvironment.getApplication());
        Calendar noon = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        // Clamping to today's noon in GMT+8 keeps now on today's date there and never later than
        // the real time; formatListTime takes seconds, hence the division by 1000.
        long now = Math.min(System.currentTimeMillis(), noon.getTimeInMillis()) / 1000;

        assertEquals(gmt8("HH:mm", now * 1000), TimeFormatUtils.formatListTime(now));

        long threeDaysAgo = now - 3 * 24 * 3600;
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(threeDaysAgo * 1000);
        String[] weeks = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        // Three days back gives a weekday name; day uses the default time zone, and weeks starts
        // at Sunday, so the index is DAY_OF_WEEK minus one.
        assertEquals(weeks[day.get(Calendar.DAY_OF_WEEK) - 1], TimeFormatUtils.formatListTime(threeDaysAgo));

        long monthAgo = now - 30 * 24 * 3600;
        assertEquals(gmt8("yy/MM/dd", monthAgo * 1000), TimeFormatUtils.formatListTime(monthAgo));
        // A time of 0 gives no label at all.
        assertNull(TimeFormatUtils.formatListTime(0));
    }

    @Test
    public void mediaDuration() {
        // 3725 seconds is 62 minutes 5 seconds: minutes never roll into hours, seconds are padded
        // to two digits while minutes are not, and a negative length shows as 0:00.
        assertEquals("62:05", TimeFormatUtils.formatDuration(3725));
        assertEquals("0:09", TimeFormatUtils.formatDuration(9));
        assertEquals("0:00", TimeFormatUtils.formatDuration(-1));
    }
}
