package com.fenvilin.letalk.ui.fragment.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
public class SettingRowsJobTest {

    @Test
    public void settingRowsProfileAndFavorites() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity main = AccountDriver.myTab("demo", "demo1234");
            Activity profile = AccountDriver.tap(main, "演示老师");
            System.out.println("EXPLORE " + StartDriver.screen(profile));
            profile.onBackPressed();
            Activity favorites = AccountDriver.tap(main, "我的收藏");
            System.out.println("EXPLORE " + StartDriver.screen(favorites));
            favorites.onBackPressed();
            Activity settings = AccountDriver.tap(main, "设置");
            AccountDriver.tap(settings, "新消息通知");
            System.out.println("EXPLORE " + StartDriver.screen(settings));
            AccountDriver.tap(settings, "声音");
            System.out.println("EXPLORE " + StartDriver.screen(settings));
            settings.onBackPressed();
            StartDriver.settle();
            AccountDriver.tap(settings, "聊天背景");
            System.out.println("EXPLORE " + StartDriver.screen(settings));
            settings.onBackPressed();
            StartDriver.settle();
            AccountDriver.tap(settings, "关于乐课");
            System.out.println("EXPLORE " + StartDriver.screen(settings));
            settings.onBackPressed();
            StartDriver.settle();
            AccountDriver.tap(settings, "清除缓存");
            System.out.println("EXPLORE " + StartDriver.screen(settings));
            AccountDriver.tapDialog(R.id.libs_dialog_button2);
            System.out.println("EXPLORE " + StartDriver.screen(settings));
        } finally {
            servers.stop();
        }
    }
}
