/*
 * Registers a staff member with a school invitation code against stub servers, starting from the
 * shared invite helper. A department is picked on a list screen and confirmed in a dialog, then a
 * role is picked in a second dialog. The form is filled and submitted, and the SMS step refuses a
 * wrong code before accepting the issued one. The account stored under its phone must carry role
 * id 101, and the My tab must show it with its school.
 */
package com.fenvilin.letalk.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.activity.MainActivity;
import com.fenvilin.letalk.ui.fragment.setting.AccountDriver;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 注册账号 → 使用邀请码注册 with the school's code: a department and a role chosen, name,
 * password and phone, the SMS code (a wrong one refused), and the new teacher is logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterStaffByInvitationJobTest {

    @Test
    public void staffRegistersWithTheSchoolCode() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity staff = RegisterByInvitationJobTest.invite(servers, "SCH001");
            staff.findViewById(R.id.tv_get_branch).performClick();
            StartDriver.settle();
            Activity branches = StartDriver.next();
            assertTrue(StartDriver.tapItem(branches.getWindow().getDecorView(), "教务处"));
            // The department picked on the list screen is confirmed with the dialog's second
            // button, and only then is the role chosen.
            AccountDriver.tapDialog(R.id.libs_dialog_button2);
            staff.findViewById(R.id.tv_get_role).performClick();
            StartDriver.settle();
            assertTrue(StartDriver.tapItem(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "老师"));
            AccountDriver.type(staff, R.id.Et_name, "新老师");
            AccountDriver.type(staff, R.id.Et_password, "Teach2024x");
            AccountDriver.type(staff, R.id.Et_phone, "13900000011");
            // The image code is read back from the stub server, so the form passes that check
            // without anyone reading the picture.
            AccountDriver.type(staff, R.id.Et_validate, servers.api.accounts.lastCode());
            assertTrue(StartDriver.screen(staff).contains("演示学校\n教务处\n老师\n"));
            Activity verification = AccountDriver.tap(staff, "提交");
            String sms = servers.api.accounts.lastCode();
            // Of 0000 and 1111, whichever differs from the issued code is typed, so the code is
            // wrong whatever value the server drew.
            AccountDriver.type(verification, R.id.cet_verification_code, "0000".equals(sms) ? "1111" : "0000");
            AccountDriver.tap(verification, "完成");
            assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
            AccountDriver.type(verification, R.id.cet_verification_code, sms);
            // the login screen logs in with the phone and the password
            AccountDriver.tap(verification, "完成");
            assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
            Activity main = StartDriver.next();
            assertEquals(MainActivity.class, main.getClass());
            // The account is looked up by its phone number, which the My tab also shows after 乐号.
            assertEquals(101, servers.users.find("13900000011").roleId);
            StartDriver.tab(main, R.id.tabbutton_my);
            assertTrue(StartDriver.screen(main).contains("新老师\n乐号：13900000011\n学校\n演示学校\n"));
        } finally {
            servers.stop();
        }
    }
}
