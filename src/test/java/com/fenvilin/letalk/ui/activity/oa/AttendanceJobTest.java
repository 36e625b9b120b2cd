package com.fenvilin.letalk.ui.activity.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.ui.activity.oa.sign.AttendanceDetailActivity;
import com.fenvilin.letalk.ui.activity.oa.sign.AttendanceUserDetailActivity;
import com.fenvilin.letalk.ui.activity.oa.sign.FieldConfirmationListActivity;
import com.fenvilin.letalk.ui.activity.oa.sign.FieldSignInMainActivity;
import com.fenvilin.letalk.ui.activity.oa.sign.MonthPersonStatisticsListActivity;
import com.fenvilin.letalk.ui.activity.oa.sign.MonthStatisticsListActivity;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Attendance from the teacher's discover page, on the next day of the office's rule on the stub server
 * (on duty 09:00, off duty 17:00, signing from 07:00): at 06:30 the sign button refuses, at 09:30 a late
 * on-duty sign, at 16:30 an early off-duty sign once confirmed; both show in the sign list, the team's day
 * statistics, the team's month and the member's, the member's records of the day, and the sign screen opened again;
 * a month on, a late sign's records mark its day, and the month before chosen there, that month's late day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AttendanceJobTest {

    /** Moves the phone's clock and the office server's on to this time of the day (GMT+8). */
    static void clockTo(StubServers servers, long day, int hour, int minute) {
        long target = day + hour * 3600000L + minute * 60000L;
        ShadowSystemClock.advanceBy(Duration.ofMillis(target - SystemConfig.getInstance().getCalendar().getTimeInMillis()));
        servers.api.oa.clockAhead = target - System.currentTimeMillis();
        StartDriver.settle();
    }

    /** The screen once it shows this text: the sign button follows the clock at the next location, every 5 seconds. */
    static String await(Activity activity, String text) {
        for (int i = 0; i < 10 && !StartDriver.screen(activity).contains(text); i++) {
            StartDriver.settle();
        }
        return StartDriver.screen(activity);
    }

    /** The phone at this place (the AMap stand-in reads Android's location): the start of the next day (GMT+8). */
    static Calendar tomorrowAt(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        Calendar tomorrow = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        tomorrow.setTimeInMillis(SystemConfig.getInstance().getCalendar().getTimeInMillis());
        tomorrow.set(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH) + 1, 0, 0, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        return tomorrow;
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void signLateAndEarlyThenTheRecordsAndTheDayAndMonthStatistics() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity main = StartDriver.logInOnScreen();
            // at the office
            Calendar tomorrow = tomorrowAt(30.27, 120.15);
            long day = tomorrow.getTimeInMillis();
            String date = String.format("%tF", tomorrow);
            clockTo(servers, day, 6, 30);

            assertTrue(StartDriver.tap(main, "发现"));
            Activity sign = StartDriver.open(main, "考勤打卡", FieldSignInMainActivity.class);
            String shown = StartDriver.screen(sign);
            assertTrue(shown, shown.contains("教务处\n演示老师\n上班打卡09:00\n不在打卡时间\n"));
            // too early: the button tells when signing opens and sends nothing
            assertTrue(StartDriver.tap(sign, "不在打卡时间"));
            assertTrue(StartDriver.texts(dialog()), StartDriver.texts(dialog()).contains("上班打卡开始时间\n07:00\n"));
            assertTrue(StartDriver.tap(dialog(), "我知道了"));

            clockTo(servers, day, 9, 30);
            assertTrue(await(sign, "迟到打卡"), StartDriver.tap(sign, "迟到打卡"));
            assertTrue(StartDriver.texts(dialog()), StartDriver.texts(dialog()).startsWith("09:30\n打卡成功（迟到）\n"));
            assertTrue(StartDriver.tap(dialog(), "我知道了"));
            clockTo(servers, day, 16, 30);
            assertTrue(await(sign, "早退打卡"), StartDriver.tap(sign, "早退打卡"));
            assertTrue(StartDriver.texts(dialog()), StartDriver.texts(dialog()).contains("现在打卡将记为早退，确定打卡吗？"));
            assertTrue(StartDriver.tap(dialog(), "继续打卡"));
            assertTrue(StartDriver.texts(dialog()), StartDriver.texts(dialog()).startsWith("16:30\n打卡成功（早退）\n"));
            assertTrue(StartDriver.tap(dialog(), "我知道了"));
            shown = StartDriver.screen(sign);
            String signs = "上班打卡09:00\n30.27000, 120.15000\n打卡时间：09:30\n下班打卡17:00\n30.27000, 120.15000\n打卡时间：16:30\n";
            assertTrue(shown, shown.contains(signs));

            // the team's day: one late, one early, the colleague not signed
            assertTrue(StartDriver.tap(sign, "统计"));
            View today = sign.findViewById(R.id.ll_real_time_statistic_layout);
            shown = StartDriver.texts(today);
            assertTrue(shown, shown.startsWith(date + "\n查看详情\n迟到\n1\n早退\n1\n旷工\n0\n缺卡\n0\n"));
            Activity detail = StartDriver.open(today, "迟到", AttendanceDetailActivity.class);
            shown = StartDriver.screen(detail);
            assertTrue(shown, shown.contains("全部(1)\n正常(0)\n迟到(1)\n早退(1)\n") && shown.contains("演示老师\n教务处\n")
                    && shown.contains("李老师\n教务处\n已打卡(1)\n未打卡(1)\n"));
            StartDriver.back(detail);
            // no field sign waits for confirmation
            Activity field = StartDriver.open(today, "待确认0条", FieldConfirmationListActivity.class);
            assertTrue(StartDriver.screen(field), StartDriver.screen(field).contains("暂无数据"));
            StartDriver.back(field);

            // the team's month and the member's month
            assertTrue(StartDriver.tap(sign, "月统计"));
            View month = sign.findViewById(R.id.ll_month_statistic_layout);
            assertTrue(StartDriver.texts(month), StartDriver.texts(month).contains("迟到\n1\n早退\n1\n旷工\n0\n"));
            Activity monthList = StartDriver.open(month, "早退", MonthStatisticsListActivity.class);
            Activity person = StartDriver.open(monthList, "演示老师", MonthPersonStatisticsListActivity.class);
            shown = StartDriver.screen(person);
            assertTrue(shown, shown.matches("(?s).*实际出勤1天，应出勤\\d+天\n迟到\n1次，共30分钟\n早退\n1次，共30分钟\n"
                    + date + "\n打卡时间16:30\n班次17:00\n早退30分钟\n.*"));
            StartDriver.back(person);
            StartDriver.back(monthList);

            // my month: the late sign's row opens the day's records
            assertTrue(StartDriver.tap(sign, "我的"));
            View mine = (View) sign.findViewById(R.id.tv_month_name).getParent();
            assertTrue(StartDriver.tap(mine, "迟到"));
            assertTrue(StartDriver.texts(mine), StartDriver.texts(mine).contains("迟到\n1次，共30分钟\n" + date + "\n打卡时间09:30\n"));
            Activity records = StartDriver.open(mine, "打卡时间09:30", AttendanceUserDetailActivity.class);
            shown = StartDriver.screen(records);
            assertTrue(shown, shown.contains("上班时间09:00\n30.27000, 120.15000\n打卡时间09:30\n")
                    && shown.contains("下班时间17:00\n30.27000, 120.15000\n打卡时间16:30\n"));

            // the server keeps the day's signs: the sign screen opened again lists them, with no sign button left
            StartDriver.back(records);
            StartDriver.back(sign);
            assertTrue(StartDriver.tap(main, "考勤打卡"));
            sign = StartDriver.next();
            shown = await(sign, signs);
            assertTrue(shown, shown.contains(signs) && !shown.matches("(?s).*\n\\d\\d:\\d\\d:\\d\\d\n.*"));
            // the early off-duty sign, made again at 17:10, is no longer early
            clockTo(servers, day, 17, 10);
            assertTrue(StartDriver.tap(sign, "更新打卡"));
            shown = StartDriver.screen(sign);
            assertTrue(shown, shown.contains(signs.replace("16:30", "17:10")) && !shown.contains("更新打卡"));

            // a month on, late again: that day's records mark it, and with the month before chosen, that month's late day
            Calendar later = (Calendar) tomorrow.clone();
            later.add(Calendar.MONTH, 1);
            clockTo(servers, later.getTimeInMillis(), 9, 30);
            StartDriver.back(sign);
            assertTrue(StartDriver.tap(main, "考勤打卡"));
            sign = StartDriver.next();
            assertTrue(await(sign, "迟到打卡"), StartDriver.tap(sign, "迟到打卡"));
            assertTrue(StartDriver.tap(dialog(), "我知道了"));
            assertTrue(StartDriver.tap(sign, "统计"));
            assertTrue(StartDriver.tap(sign, "我的"));
            mine = (View) sign.findViewById(R.id.tv_month_name).getParent();
            assertTrue(StartDriver.tap(mine, "迟到"));
            assertTrue(StartDriver.texts(mine), StartDriver.texts(mine).contains(String.format("%tF", later) + "\n打卡时间09:30\n"));
            records = StartDriver.open(mine, "打卡时间09:30", AttendanceUserDetailActivity.class);
            assertEquals(ContextCompat.getColor(records, R.color.color_39b881), FieldSignJobTest.dayColour(records, later));
            assertTrue(StartDriver.tap(records.findViewById(R.id.rl_expand)));
            assertTrue(StartDriver.tap(records.findViewById(R.id.ll_choose_date)));
            ViewGroup picker = (ViewGroup) ((ViewGroup) dialog().findViewById(android.R.id.content)).getChildAt(0);
            ((DatePicker) picker.getChildAt(1)).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), 1);
            assertTrue(StartDriver.tap(dialog(), "完成"));
            assertEquals(ContextCompat.getColor(records, R.color.color_39b881), FieldSignJobTest.dayColour(records, tomorrow));
        } finally {
            servers.stop();
        }
    }
}
