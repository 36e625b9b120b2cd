package com.fenvilin.letalk.ui.activity.login;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.fragment.setting.AccountDriver;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 需要帮助 → 通过邮箱找回密码: the code mailed to the account's address (a page left before it is sent), a wrong code refused, a new password. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordByEmailJobTest {

    @Test
    public void recoverByEmailCodeAndReset() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity login = FindPasswordJobTest.forgotten();
            Activity find = FindPasswordJobTest.openRecovery(login, R.id.tv_email);
            // left with Back before the server answers 获取验证码: the answer comes to a page no longer shown
            AccountDriver.type(find, R.id.Cet_email, "student@school.example");
            find.findViewById(R.id.Tv_code_nub).performClick();
            StartDriver.back(find);
            find = FindPasswordJobTest.openRecovery(login, R.id.tv_email);
            // an address with a dot before the @ and a subdomain after it can be sent a code
            AccountDriver.type(find, R.id.Cet_email, "stu.dent@mail.school.example");
            assertTrue(find.findViewById(R.id.Tv_code_nub).isEnabled());
            AccountDriver.type(find, R.id.Cet_email, "student@school.example");
            AccountDriver.tap(find, "获取验证码");
            String code = servers.api.accounts.lastCode();
            FindPasswordJobTest.answer(find, R.id.Cet_code_email, "0000".equals(code) ? "1111" : "0000", "验证码错误", code);
            FindPasswordJobTest.reset(find, servers, "Mail2024xx");
        } finally {
            servers.stop();
        }
    }
}
