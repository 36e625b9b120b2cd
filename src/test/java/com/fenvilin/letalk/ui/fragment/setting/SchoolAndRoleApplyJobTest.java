package com.fenvilin.letalk.ui.fragment.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.activity.ModifyBranchActivity;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 我的 -> profile of a teacher: the parent's role opened on the roles screen, a class asked for on the school screen. */
@RunWith(RobolectricTestRunner.class)
public class SchoolAndRoleApplyJobTest {

    /** The parent's role opened at once; a move to a class asked for by its invitation code, a wrong code refused first. */
    @Test
    public void roleOpenedAndClassMoveAskedByCode() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity main = AccountDriver.myTab("demo", "demo1234");
            Activity profile = AccountDriver.tap(main, "演示老师");
            Activity roles = AccountDriver.tap(profile, "角色");
            assertEquals("已开通", AccountDriver.roleState(roles, "老师").getText().toString());
            assertEquals("立即开通", AccountDriver.roleState(roles, "家长").getText().toString());
            AccountDriver.roleState(roles, "家长").performClick();
            AccountDriver.tapDialog(R.id.libs_dialog_button2);
            assertEquals("已开通", AccountDriver.roleState(roles, "家长").getText().toString());
            assertEquals("立即开通", AccountDriver.roleState(roles, "学生").getText().toString());
            StartDriver.back(roles);
            roles = AccountDriver.tap(profile, "角色");
            assertEquals("已开通", AccountDriver.roleState(roles, "家长").getText().toString());
            StartDriver.back(roles);

            Activity school = AccountDriver.tap(profile, "学校");
            Activity modify = AccountDriver.tap(school, "修改");
            assertEquals(ModifyBranchActivity.class, modify.getClass());
            assertEquals("修改\n", StartDriver.barTitle(modify));
            AccountDriver.invite(modify, servers, "CLS999");
            assertEquals("邀请码错误", ShadowToast.getTextOfLatestToast());
            modify.findViewById(R.id.Iv_code).performClick();
            StartDriver.settle();
            AccountDriver.invite(modify, servers, "CLS201");
            AccountDriver.tapDialog(R.id.libs_dialog_button2);
            // the school screen asks again for what it shows once the change screen closed
            StartDriver.settle();
            String shown = StartDriver.screen(school);
            assertTrue(shown, shown.contains("所属\n") && shown.contains("等待验证\n") && shown.contains("班级：一年级1班\n"));
            assertEquals("一年级1班", servers.api.accounts.applications.get(10001L).get("depName").getAsString());
        } finally {
            servers.stop();
        }
    }
}
