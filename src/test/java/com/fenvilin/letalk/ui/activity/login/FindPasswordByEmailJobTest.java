package com.fenvilin.letalk.ui.activity.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.fragment.setting.AccountDriver;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 需要帮助 → 通过邮箱找回密码: the code mailed to the account's address, a wrong code refused, a new password. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordByEmailJobTest {

    @Test
    public void recoverByEmailCodeAndReset() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity find = FindPasswordJobTest.openRecovery(R.id.tv_email);
            AccountDriver.type(find, R.id.Cet_email, "student@school.example");
            AccountDriver.tap(find, "获取验证码");
            AccountDriver.type(find, R.id.Cet_code_email, "0000".equals(servers.api.accounts.lastCode()) ? "1111" : "0000");
            AccountDriver.tap(find, "下一步");
            assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
            AccountDriver.type(find, R.id.Cet_code_email, servers.api.accounts.lastCode());
            AccountDriver.tap(find, "下一步");
            FindPasswordJobTest.reset(find, servers, "Mail2024xx");
        } finally {
            servers.stop();
        }
    }
}
