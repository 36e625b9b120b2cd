package com.fenvilin.letalk.ui.fragment.setting;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 我的 -> profile of a parent: a role opened, one asked for that the school screen shows waiting until cancelled. */
@RunWith(RobolectricTestRunner.class)
public class RoleApplyJobTest {

    /**
     * A parent opens the student's role, which the roles screen then leaves out as the base role;
     * the teacher's role is asked for, waits on the school screen and is cancelled there.
     */
    @Test
    public void studentRoleOpenedTeacherRoleAskedForThenCancelled() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity main = AccountDriver.myTab("parent", "pare1234");
            Activity profile = AccountDriver.tap(main, "演示家长");
            Activity roles = AccountDriver.tap(profile, "角色");
            AccountDriver.roleState(roles, "学生").performClick();
            AccountDriver.tapDialog(R.id.libs_dialog_button2);
            AccountDriver.roleState(roles, "老师").performClick();
            AccountDriver.tapDialog(R.id.libs_dialog_button2);
            String shown = StartDriver.screen(roles);
            assertTrue(shown, !shown.contains("学生") && shown.contains("已开通\n家长\n") && shown.contains("立即开通\n老师\n"));
            StartDriver.back(roles);

            Activity school = AccountDriver.tap(profile, "学校");
            shown = StartDriver.screen(school);
            assertTrue(shown, shown.contains("所属\n") && shown.contains("等待验证\n") && shown.contains("角色：老师\n"));
            AccountDriver.tap(school, "取消申请");
            AccountDriver.tapDialog(R.id.libs_dialog_button2);
            StartDriver.settle();
            shown = StartDriver.screen(school);
            assertTrue(shown, shown.contains("角色：家长\n") && !shown.contains("等待验证") && !shown.contains("角色：老师"));
            assertTrue(servers.api.accounts.applications.isEmpty());
        } finally {
            servers.stop();
        }
    }
}
