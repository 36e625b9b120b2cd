package com.fenvilin.letalk.ui.fragment.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.fragment.setting.AccountDriver;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A teacher who is also a parent switches role on the find tab (the current role picked again
 * changes nothing): the parent's discover page shows under the child's name, and the server keeps
 * the role for the next login, after logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeRoleJobTest {

    /** Opens the find tab's role popup and picks this role. */
    private static void pickRole(Activity main, String role) {
        main.findViewById(R.id.ll_change_role).performClick();
        StartDriver.settle();
        assertTrue(StartDriver.tapItem(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), role));
    }

    @Test
    public void aTeacherWhoIsAlsoAParentSwitchesToTheParentsPages() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity main = StartDriver.mainScreen("teacher2", "teac1234");
            assertTrue(StartDriver.tap(main, "发现"));
            assertTrue(StartDriver.screen(main).contains("发现\n老师\n发现\n办公\n考勤打卡\n"));
            pickRole(main, "老师");
            assertTrue(StartDriver.screen(main).contains("发现\n老师\n发现\n办公\n考勤打卡\n"));
            assertEquals(101, servers.users.find("teacher2").roleId);
            // the parent's role is listed by the child's name
            pickRole(main, "演示学生的家长");
            assertTrue(StartDriver.screen(main).contains("发现\n演示学生的家长\n发现\n家校\n我的孩子\n"));

            StartDriver.tab(main, R.id.tabbutton_my);
            Activity settings = AccountDriver.tap(main, "设置");
            AccountDriver.tap(settings, "退出登录");
            AccountDriver.tapDialog(R.id.libs_dialog_button2);
            Activity login = StartDriver.next();
            StartDriver.login(login, "teacher2", "teac1234");
            main = StartDriver.next();
            assertTrue(StartDriver.tap(main, "发现"));
            assertTrue(StartDriver.screen(main).contains("发现\n演示学生的家长\n发现\n家校\n我的孩子\n"));
        } finally {
            servers.stop();
        }
    }
}
