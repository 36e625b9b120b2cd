package com.fenvilin.letalk.ui.fragment.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.activity.ModifyBranchActivity;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 我的 -> profile: on the roles screen the parent's role opened; on the school screen a move to
 * another class asked for by its invitation code (a wrong code refused first), then cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolAndRoleApplyJobTest {

    /** The open-state view of the row of this role on the roles screen. */
    private static TextView roleState(Activity roles, String role) {
        ViewGroup list = (ViewGroup) roles.findViewById(R.id.lv_apply_info);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (role.contentEquals(((TextView) row.findViewById(R.id.tv_role)).getText())) {
                return (TextView) row.findViewById(R.id.tv_open_state);
            }
        }
        throw new AssertionError(role + " not in\n" + StartDriver.screen(roles));
    }

    @Test
    public void parentRoleOpenedAndClassMoveAskedByCodeThenCancelled() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity main = AccountDriver.myTab("demo", "demo1234");
            Activity profile = AccountDriver.tap(main, "演示老师");

            Activity roles = AccountDriver.tap(profile, "角色");
            assertEquals("已开通", roleState(roles, "老师").getText().toString());
            assertEquals("立即开通", roleState(roles, "家长").getText().toString());
            roleState(roles, "家长").performClick();
            AccountDriver.tapDialog(R.id.libs_dialog_button2);
            assertEquals("已开通", roleState(roles, "家长").getText().toString());
            assertEquals("立即开通", roleState(roles, "学生").getText().toString());
            StartDriver.back(roles);
            roles = AccountDriver.tap(profile, "角色");
            assertEquals("已开通", roleState(roles, "家长").getText().toString());
            StartDriver.back(roles);

            Activity school = AccountDriver.tap(profile, "学校");
            Activity modify = AccountDriver.tap(school, "修改");
            assertEquals(ModifyBranchActivity.class, modify.getClass());
            AccountDriver.type(modify, R.id.cet_invitation_code, "CLS999");
            AccountDriver.type(modify, R.id.Et_validate, servers.api.accounts.lastCode());
            AccountDriver.tap(modify, "确定");
            assertEquals("邀请码错误", ShadowToast.getTextOfLatestToast());
            modify.findViewById(R.id.Iv_code).performClick();
            StartDriver.settle();
            AccountDriver.type(modify, R.id.cet_invitation_code, "CLS201");
            AccountDriver.type(modify, R.id.Et_validate, servers.api.accounts.lastCode());
            AccountDriver.tap(modify, "确定");
            AccountDriver.tapDialog(R.id.libs_dialog_button2);
            // the school screen asks again for what it shows once the change screen closed
            StartDriver.settle();
            String shown = StartDriver.screen(school);
            assertTrue(shown, shown.contains("所属\n") && shown.contains("等待验证\n") && shown.contains("班级：一年级1班\n"));
            assertEquals("一年级1班", servers.api.accounts.applications.get(10001L).get("depName").getAsString());

            AccountDriver.tap(school, "取消申请");
            AccountDriver.tapDialog(R.id.libs_dialog_button2);
            shown = StartDriver.screen(school);
            assertTrue(shown, shown.contains("所属\n") && !shown.contains("等待验证") && !shown.contains("班级："));
            assertTrue(servers.api.accounts.applications.isEmpty());
        } finally {
            servers.stop();
        }
    }
}
