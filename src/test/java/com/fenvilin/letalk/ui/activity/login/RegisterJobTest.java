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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 注册账号 from the login screen, without an invitation code: the image code and then the SMS
 * code the server issued (a wrong image code refused), then the new user logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

    @Test
    public void registerByPhoneThenLogInAsTheNewUser() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity register = AccountDriver.tap(StartDriver.loginScreen(null), "注册账号");
            // the invitation-code form opens with its agreement links, and back leads to the plain form
            AccountDriver.tap(register, "使用邀请码注册");
            assertTrue(StartDriver.screen(register).contains("[请输入邀请码]"));
            register.onBackPressed();
            StartDriver.settle();
            AccountDriver.type(register, R.id.Et_name, "新同学");
            AccountDriver.type(register, R.id.Et_password, "Newpass88");
            AccountDriver.type(register, R.id.Et_phone, "13900000009");
            AccountDriver.type(register, R.id.Et_validate, "abcd");
            register.findViewById(R.id.cb_agree_fr).performClick();
            AccountDriver.tap(register, "注册");
            assertEquals("图片验证码错误", ShadowToast.getTextOfLatestToast());
            AccountDriver.type(register, R.id.Et_validate, servers.api.accounts.lastCode());
            Activity verification = AccountDriver.tap(register, "注册");
            assertTrue(StartDriver.screen(verification).contains("13900000009\n"));
            AccountDriver.type(verification, R.id.cet_verification_code, servers.api.accounts.lastCode());
            Activity back = AccountDriver.tap(verification, "完成");
            assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
            StartDriver.login(back, "13900000009", "Newpass88");
            Activity main = StartDriver.next();
            assertEquals(MainActivity.class, main.getClass());
            // turned, the screen still holds one form: one Back closes it
            Activity turned = Robolectric.buildActivity(RegisterActivity.class).setup().recreate().get();
            StartDriver.settle();
            turned.onBackPressed();
            assertTrue(turned.isFinishing());
        } finally {
            servers.stop();
        }
    }
}
