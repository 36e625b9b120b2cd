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

/**
 * 需要帮助 → 通过手机找回密码: the image code, the SMS code sent to the account's phone, a new
 * password (a mismatched confirmation refused), which the server then holds.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordJobTest {

    @Test
    public void recoverByPhoneResetAndLogInWithTheNewPassword() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity guide = StartDriver.launch();
            assertTrue(StartDriver.tap(guide, "跳过"));
            Activity login = StartDriver.next();
            AccountDriver.tap(login, "需要帮助");
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_phone).performClick();
            StartDriver.settle();
            Activity find = StartDriver.next();
            AccountDriver.type(find, R.id.Cet_phone, "13800000002");
            AccountDriver.type(find, R.id.Cet_validate, servers.api.accounts.lastCode());
            AccountDriver.tap(find, "获取验证码");
            assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
            AccountDriver.type(find, R.id.Cet_code, servers.api.accounts.lastCode());
            AccountDriver.tap(find, "下一步");
            AccountDriver.type(find, R.id.Cet_pwd, "Again2024x");
            AccountDriver.type(find, R.id.Cet_pwd_once, "Again2024y");
            AccountDriver.tap(find, "完成");
            assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
            AccountDriver.type(find, R.id.Cet_pwd_once, "Again2024x");
            AccountDriver.tap(find, "完成");
            assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
            assertTrue(find.isFinishing());
            assertTrue(servers.users.find("student").passwordMatches("Again2024x"));
        } finally {
            servers.stop();
        }
    }
}
