package com.fenvilin.letalk.ui.fragment.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.activity.LeTalkCommonWebActivity;
import com.fenvilin.letalk.ui.activity.TimeTableActivity;
import com.fenvilin.letalk.ui.fragment.setting.AccountDriver;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A teacher who is also a parent switches role on the find tab (the current role picked again
 * changes nothing): the teacher's page shows its two banners in turn, opening the timetable and the
 * school's notices, and its widget, the homework page; the parent's discover page shows under the
 * child's name, and the server keeps the role for the next login, after logging out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ChangeRoleJobTest {

    /** Opens the find tab's role popup and picks this role. */
    private static void pickRole(Activity main, String role) {
        main.findViewById(R.id.ll_change_role).performClick();
        StartDriver.settle();
        assertTrue(StartDriver.tapItem(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), role));
    }

    /** Waits, as a user would, until the turning banner row shows this banner. */
    private static void turnTo(ViewPager banners, int page) {
        for (int wait = 0; wait < 5 && banners.getCurrentItem() != page; wait++) {
            StartDriver.settle();
        }
    }

    @Test
    public void aTeacherWhoIsAlsoAParentSwitchesToTheParentsPages() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity main = StartDriver.mainScreen("teacher2", "teac1234");
            assertTrue(StartDriver.tap(main, "发现"));
            // the teacher's page: its widget, the homework to check, above the school's links; its two banners
            // take turns on the row, the first opening the timetable, the second the school's notices
            String teacher = "发现\n老师\n发现\n学习任务\n今日已完成 1 份\n待完成作业 3 份\n";
            assertTrue(StartDriver.screen(main), StartDriver.screen(main).contains(teacher));
            ViewPager banners = (ViewPager) ((ViewGroup) main.findViewById(R.id.inflate_vs_loop_find)).getChildAt(0);
            assertEquals(2, banners.getAdapter().getCount());
            turnTo(banners, 0);
            StartDriver.back(FindJobTest.tapBanner(main, TimeTableActivity.class));
            turnTo(banners, 1);
            Activity notice = FindJobTest.tapBanner(main, LeTalkCommonWebActivity.class);
            String page = shadowOf((WebView) notice.findViewById(R.id.webView)).getLastLoadedUrl();
            assertTrue(page, page.startsWith("https://www.school.example/h5/notice.html?ticket="));
            StartDriver.back(notice);
            Activity homework = StartDriver.open(main, "学习任务", LeTalkCommonWebActivity.class);
            page = shadowOf((WebView) homework.findViewById(R.id.webView)).getLastLoadedUrl();
            assertTrue(page, page.startsWith("https://www.school.example/h5/homework.html?ticket="));
            StartDriver.back(homework);
            pickRole(main, "老师");
            assertTrue(StartDriver.screen(main).contains(teacher));
            assertEquals(101, servers.users.find("teacher2").roleId);
            // the parent's role is listed by the child's name, its page with the parent's widget
            pickRole(main, "演示学生的家长");
            assertTrue(StartDriver.screen(main).contains("发现\n演示学生的家长\n发现\n奖惩\n+6\n-2\n家校\n我的孩子\n"));

            main = AccountDriver.logOutAndIn(main, "teacher2", "teac1234");
            assertTrue(StartDriver.tap(main, "发现"));
            assertTrue(StartDriver.screen(main).contains("发现\n演示学生的家长\n发现\n奖惩\n"));
        } finally {
            servers.stop();
        }
    }
}
