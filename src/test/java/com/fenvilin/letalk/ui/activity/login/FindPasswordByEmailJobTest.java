package com.fenvilin.letalk.ui.activity.login;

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
import org.robolectric.shadows.ShadowToast;

/** 需要帮助 → 通过邮箱找回密码: the code mailed to the account's address, a wrong code refused, a new password. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordByEmailJobTest {

    @Test
    public void recoverByEmailCodeAndReset() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity guide = StartDriver.launch();
            assertTrue(StartDriver.tap(guide, "跳过"));
            Activity login = StartDriver.next();
            AccountDriver.tap(login, "需要帮助");
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_email).performClick();
            StartDriver.settle();
            Activity find = StartDriver.next();
            AccountDriver.type(find, R.id.Cet_email, "student@school.example");
            AccountDriver.tap(find, "获取验证码");
            AccountDriver.type(find, R.id.Cet_code_email, "0000".equals(servers.api.accounts.lastCode()) ? "1111" : "0000");
            AccountDriver.tap(find, "下一步");
            assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
            AccountDriver.type(find, R.id.Cet_code_email, servers.api.accounts.lastCode());
            AccountDriver.tap(find, "下一步");
            AccountDriver.type(find, R.id.Cet_pwd, "Mail2024xx");
            AccountDriver.type(find, R.id.Cet_pwd_once, "Mail2024xx");
            AccountDriver.tap(find, "完成");
            assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
            assertTrue(servers.users.find("student").passwordMatches("Mail2024xx"));
        } finally {
            servers.stop();
        }
    }
}
