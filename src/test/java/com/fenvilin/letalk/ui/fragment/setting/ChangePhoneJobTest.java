package com.fenvilin.letalk.ui.fragment.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 设置 → 账号与安全 → 手机号 → 更换手机号: the password asked first (a wrong one refused; the
 * server's refusal of the key it is checked with, for a third-party login, shown, and dropped once
 * the settings were left before it came), the image code, the SMS code sent to the new phone, and
 * the server then holds the new phone; then
 * 解绑 (password, image code) leaves the account with none, and 手机号 then opens the bind page.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneJobTest {

    @Test
    public void changeThenUnbindTheBoundPhone() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity main = AccountDriver.myTab("student", "stud1234");
            // logged in through a third party, the password is checked by the server after a key it gives
            SharedPreferences login = RuntimeEnvironment.getApplication().getSharedPreferences("login.ini", Context.MODE_PRIVATE);
            login.edit().putInt("login_type", 2).commit();
            // the settings left with Back before the server answers: the answer comes to a page no longer shown
            Activity settings = AccountDriver.tap(main, "设置");
            AccountDriver.tap(AccountDriver.tap(settings, "账号与安全"), "手机号");
            AccountDriver.tap(settings, "更换手机号");
            AccountDriver.type(settings, R.id.cet_content, "stud1234");
            ShadowDialog.getLatestDialog().findViewById(R.id.libs_dialog_button2).performClick();
            settings.onBackPressed();
            settings.onBackPressed();
            StartDriver.back(settings);
            settings = AccountDriver.tap(main, "设置");
            AccountDriver.tap(AccountDriver.tap(settings, "账号与安全"), "手机号");
            assertTrue(StartDriver.screen(settings).contains("当前绑定的手机号：13800000002\n"));
            // the key refused
            AccountDriver.tap(settings, "更换手机号");
            AccountDriver.confirmPassword(settings, "stud1234");
            assertEquals("网络超时，请稍后再试", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, settings.findViewById(R.id.fl_progress).getVisibility());
            login.edit().putInt("login_type", 0).commit();
            AccountDriver.tap(settings, "更换手机号");
            AccountDriver.confirmPassword(settings, "stud9999");
            assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
            AccountDriver.confirmPassword(settings, "stud1234");
            AccountDriver.type(settings, R.id.cet_phone, "13700000007");
            AccountDriver.type(settings, R.id.Cet_validate, servers.api.accounts.lastCode());
            AccountDriver.tap(settings, "获取验证码");
            assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
            AccountDriver.type(settings, R.id.Cet_code, servers.api.accounts.lastCode());
            AccountDriver.tapMenu(settings, R.id.menu_next);
            assertEquals("手机号绑定成功", ShadowToast.getTextOfLatestToast());
            assertEquals("13700000007", servers.users.find("student").phone);

            assertTrue(StartDriver.screen(settings).contains("13700000007\n"));
            AccountDriver.tap(settings, "手机号");
            assertTrue(StartDriver.screen(settings).contains("当前绑定的手机号：13700000007\n"));
            AccountDriver.tap(settings, "解绑");
            AccountDriver.confirmPassword(settings, "stud1234");
            AccountDriver.type(settings, R.id.Cet_validate, servers.api.accounts.lastCode());
            // the page's button, below the title of the same words
            settings.findViewById(R.id.bt_unbind_num).performClick();
            StartDriver.settle();
            assertEquals("手机号已解绑", ShadowToast.getTextOfLatestToast());
            assertEquals("", servers.users.find("student").phone);
            assertTrue(StartDriver.screen(settings).contains("未绑定\n"));
            // with no phone, 手机号 opens the bind page and its tip
            AccountDriver.tap(settings, "手机号");
            assertTrue(StartDriver.screen(settings).contains("《平台用户服务协议》"));
        } finally {
            servers.stop();
        }
    }
}
