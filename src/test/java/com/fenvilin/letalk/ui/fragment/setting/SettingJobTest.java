/*
 * Changes the password through 设置 → 账号与安全 → 修改密码, then logs out and back in. The step checks that
 * the server now refuses the old password and accepts the new one. Each step's outcome is read
 * from the latest toast, the toolbar title, or the stub user record.
 */
package com.fenvilin.letalk.ui.fragment.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.activity.MainActivity;
import com.fenvilin.letalk.ui.activity.login.LoginActivity;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingJobTest {

    @Test
    public void modifyPasswordInSettingsThenLogInWithTheNewOne() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity settings = AccountDriver.accountAndSecurity("demo", "demo1234", "修改密码");
            // The form for the new password opens only after the current one is confirmed in a
            // dialog.
            AccountDriver.confirmPassword(settings, "demo1234");
            assertEquals("修改密码\n完成\n", StartDriver.barTitle(settings));
            assertTrue(StartDriver.screen(settings).contains("乐号：demo\n"));
            AccountDriver.type(settings, R.id.cet_set_password, "newpass99");
            AccountDriver.type(settings, R.id.cet_again_set_password, "newpass98");
            AccountDriver.tapMenu(settings, R.id.menu_complete);
            assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
            // Only the repeat field is retyped; the first still holds newpass99.
            AccountDriver.type(settings, R.id.cet_again_set_password, "newpass99");
            AccountDriver.tapMenu(settings, R.id.menu_complete);
            assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
            assertTrue(servers.users.find("demo").passwordMatches("newpass99"));
            assertEquals("账号与安全\n", StartDriver.barTitle(settings));

            // Back returns from 账号与安全 to the 设置 page, where 退出登录 is shown.
            settings.onBackPressed();
            StartDriver.settle();
            AccountDriver.tap(settings, "退出登录");
            AccountDriver.tapDialog(R.id.libs_dialog_button2);
            Activity login = StartDriver.next();
            assertEquals(LoginActivity.class, login.getClass());
            // The login screen stays open after the refused attempt, so the same activity is
            // reused for the second.
            StartDriver.login(login, "demo", "demo1234");
            assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
            StartDriver.login(login, "demo", "newpass99");
            assertEquals(MainActivity.class, StartDriver.next().getClass());
        } finally {
            servers.stop();
        }
    }
}
