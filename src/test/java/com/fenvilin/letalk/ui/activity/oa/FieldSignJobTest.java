package com.fenvilin.letalk.ui.activity.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.activity.oa.sign.AttendanceUserDetailActivity;
import com.fenvilin.letalk.ui.activity.oa.sign.FieldConfirmationListActivity;
import com.fenvilin.letalk.ui.activity.oa.sign.FieldSignInMainActivity;
import com.fenvilin.letalk.ui.activity.oa.sign.SignResultSubActivity;
import com.fenvilin.letalk.ui.entity.media.Photo;
import com.fenvilin.letalk.ui.fragment.setting.AccountDriver;
import com.fenvilin.stubserver.OaStore;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Field signs: the sample teacher, away from the office (the AMap stand-in reads Android's location), signs in
 * and back with whom he visits; the head of the school confirms the sign-in and adds an opinion; the teacher's
 * month and abnormal days show them, and his field statistics the opinion.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FieldSignJobTest {

    /** Taps the field sign button (外勤签到 or 外勤签退), types whom he visits and a note, sends it and closes the result. */
    private static void fieldSign(Activity sign, String button, String visit, String note) {
        AttendanceJobTest.await(sign, button);
        Activity field = StartDriver.open(sign, button, SignResultSubActivity.class);
        ((EditText) field.findViewById(R.id.tv_input_visit_user)).setText(visit);
        ((EditText) field.findViewById(R.id.tv_input_note)).setText(note);
        // the camera closed without a picture adds no photo
        assertTrue(StartDriver.tap(field.findViewById(R.id.add_picture_layout)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_chooseshot).performClick();
        shadowOf(field).receiveResult(shadowOf(field).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, ((RecyclerView) field.findViewById(R.id.add_picture_list)).getAdapter().getItemCount());
        // a photo picked from the album and deleted again: the list is told its row went
        RecyclerView photos = field.findViewById(R.id.add_picture_list);
        final RecyclerView.Adapter<?> adapter = photos.getAdapter();
        final int[] told = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told[0] = adapter.getItemCount();
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                told[0] -= count;
            }
        });
        // clicked without settling: the sign's time is read to the minute
        field.findViewById(R.id.add_picture_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choosefromlocal).performClick();
        Intent picked = new Intent().putParcelableArrayListExtra("KEY_SELECTED_PHOTOS_OBJECT",
                new ArrayList<>(Collections.singletonList(new Photo(1, "/sdcard/DCIM/visit.jpg"))));
        shadowOf(field).receiveResult(shadowOf(field).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        assertEquals(2, told[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        photos.findViewById(R.id.iv_delete_photo).performClick();
        assertEquals(1, adapter.getItemCount());
        assertEquals(1, told[0]);
        assertTrue(StartDriver.tap(field, "提交"));
        assertTrue(StartDriver.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我知道了"));
        StartDriver.closeFinished();
    }

    /** The statistics tab's own month. */
    private static View myMonth(Activity sign) {
        assertTrue(StartDriver.tap(sign, "统计"));
        assertTrue(StartDriver.tap(sign, "我的"));
        return (View) sign.findViewById(R.id.tv_month_name).getParent();
    }

    /** The colour of this day's number on the records page's calendar. */
    static int dayColour(Activity records, Calendar day) {
        return dayCell(records.findViewById(R.id.calendarView), String.valueOf(day.get(Calendar.DAY_OF_MONTH))).getCurrentTextColor();
    }

    /** The calendar's cell showing this day. */
    private static TextView dayCell(View root, String day) {
        if (root instanceof TextView && day.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = dayCell(((ViewGroup) root).getChildAt(i), day);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void signOutsideTheOfficeThenTheDirectorConfirms() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity main = StartDriver.logInOnScreen();
            // away from the office
            Calendar tomorrow = AttendanceJobTest.tomorrowAt(30.30, 120.20);
            AttendanceJobTest.clockTo(servers, tomorrow.getTimeInMillis(), 10, 0);

            assertTrue(StartDriver.tap(main, "发现"));
            Activity sign = StartDriver.open(main, "考勤打卡", FieldSignInMainActivity.class);
            fieldSign(sign, "外勤签到", "张家长", "家访");
            // over 1000 m from where he signed in there is no sign-back, only a new sign-in; back there he signs back
            AttendanceJobTest.tomorrowAt(30.40, 120.20);
            AttendanceJobTest.clockTo(servers, tomorrow.getTimeInMillis(), 11, 0);
            String shown = AttendanceJobTest.await(sign, "外勤签到");
            assertTrue(shown, shown.contains("外勤签到") && !shown.contains("外勤签退"));
            AttendanceJobTest.tomorrowAt(30.30, 120.20);
            AttendanceJobTest.clockTo(servers, tomorrow.getTimeInMillis(), 11, 30);
            fieldSign(sign, "外勤签退", "", "回校");
            shown = StartDriver.screen(sign);
            assertTrue(shown, shown.contains("签退时间：11:30\n30.30000, 120.20000\n签到时间：10:00\n"));
            for (OaStore.Sign signed : servers.api.oa.signs) {
                assertEquals("30.3", signed.place.get("latitude").getAsString());
                assertEquals("120.2", signed.place.get("longitude").getAsString());
            }

            // my month: one field sign, not yet confirmed; its day is marked abnormal
            View mine = myMonth(sign);
            assertTrue(StartDriver.texts(mine), StartDriver.texts(mine).contains("外勤\n外勤0次，共1条\n"));
            assertTrue(StartDriver.tap(mine, "外勤"));
            Activity records = StartDriver.open(mine, "签到 10:00", AttendanceUserDetailActivity.class);
            shown = StartDriver.screen(records);
            assertTrue(shown, shown.contains("签到 10:00\n签退 11:30\n") && shown.contains("拜访对象：张家长\n"));
            assertEquals(ContextCompat.getColor(records, R.color.color_39b881), dayColour(records, tomorrow));
            StartDriver.back(records);
            StartDriver.back(sign);

            // the head of the school: an empty opinion is not sent; he adds one and confirms the sign-in
            main = AccountDriver.logOutAndIn(main, "principal", "prin1234");
            assertTrue(StartDriver.tap(main, "发现"));
            sign = StartDriver.open(main, "考勤打卡", FieldSignInMainActivity.class);
            assertTrue(StartDriver.tap(sign, "统计"));
            Activity confirm = StartDriver.open(sign, "待确认1条", FieldConfirmationListActivity.class);
            shown = StartDriver.screen(confirm);
            assertTrue(shown, shown.contains("演示老师\n教务处\n签到 10:00\n签退 11:30\n30.30000, 120.20000\n拜访对象：张家长\n家访\n"));
            assertTrue(StartDriver.tap(confirm, "工作指导"));
            EditText opinion = confirm.findViewById(R.id.edit_comment);
            opinion.setText("  ");
            assertFalse(confirm.findViewById(R.id.send_comment_btn).isEnabled());
            opinion.setText("注意安全");
            assertTrue(StartDriver.tap(confirm, "发送"));
            assertTrue(StartDriver.screen(confirm), StartDriver.screen(confirm).contains("家访\n有效\n无效\n工作指导\n注意安全\n"));
            assertTrue(StartDriver.tap(confirm, "有效"));
            assertTrue(StartDriver.screen(confirm), StartDriver.screen(confirm).contains("暂无数据"));
            StartDriver.back(confirm);
            StartDriver.back(sign);

            // the teacher's month counts the confirmed field sign
            main = AccountDriver.logOutAndIn(main, "demo", "demo1234");
            AttendanceJobTest.clockTo(servers, tomorrow.getTimeInMillis(), 12, 0);
            assertTrue(StartDriver.tap(main, "发现"));
            sign = StartDriver.open(main, "考勤打卡", FieldSignInMainActivity.class);
            mine = myMonth(sign);
            assertTrue(StartDriver.texts(mine), StartDriver.texts(mine).contains("外勤\n外勤1次，共1条\n"));
            assertTrue(StartDriver.tap(mine, "外勤"));
            records = StartDriver.open(mine, "签到 10:00", AttendanceUserDetailActivity.class);
            assertTrue(ContextCompat.getColor(records, R.color.color_39b881) != dayColour(records, tomorrow));
            StartDriver.back(records);

            // the field statistics, from the switch the statistics tab shows: the team's day with his sign-in and the
            // opinion; the box to add one asks for a work guidance
            assertTrue(StartDriver.tap(sign, "外勤统计"));
            View team = sign.findViewById(R.id.team_sign_layout);
            shown = StartDriver.screen(sign);
            assertTrue(shown, shown.contains("<已签到(1)>\n<未签到(1)>\n<未确认(0)>\n")
                    && StartDriver.texts(team).contains("演示老师") && StartDriver.texts(team).contains("注意安全"));
            // his row draws the dots and line beside it
            assertFalse(team.findViewById(R.id.line_point_layout).willNotDraw());
            assertTrue(StartDriver.tap(team, "工作指导"));
            assertTrue(StartDriver.screen(sign), StartDriver.screen(sign).contains("[工作指导]"));

            // his own page there: the sign with the opinion, under the button to answer it
            assertTrue(StartDriver.tap(sign, "我的"));
            shown = StartDriver.texts(StartDriver.shownPage((ViewPager) ((FieldSignInMainActivity) sign)
                    .getSupportFragmentManager().findFragmentByTag("OaField").getView()));
            assertTrue(shown, shown.contains("签到 10:00\n签退 11:30\n30.30000, 120.20000\n拜访对象：张家长\n家访\n工作指导\n注意安全\n"));
        } finally {
            servers.stop();
        }
    }
}
