/*
 * Walks the 我的 tab and the 设置 rows as the demo teacher against stub servers. Each check reads the
 * screen text, a view's state, or a file on disk. The settings rows open inside one settings
 * activity, and Back leads from each row to the list. Preference rows are therefore reopened after
 * Back to show that their values were kept. Clearing the cache is checked on a file the test
 * creates in the logged-in account's own cache folder. The IM service loss is simulated by calling
 * the proxy's disconnect callback directly.
 */
package com.fenvilin.letalk.ui.fragment.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.GridView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.ui.activity.MainActivity;
import com.fenvilin.letalk.ui.activity.login.LoginActivity;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingRowsJobTest {

    /**
     * 我的: the profile's school and roles, the favorites the server holds; 设置: a notification
     * switch kept, a chat background saved, about, clear cache (the account's cached files gone);
     * 新消息通知 once the IM service is gone (its process died) goes back to 设置.
     */
    @Test
    public void profileFavoritesAndSettingRows() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity main = AccountDriver.myTab("demo", "demo1234");
            String my = StartDriver.screen(main);
            // These details come from the stub server's seed data for the demo account.
            assertTrue(my, my.contains("学校\n演示学校\n") && my.contains("所教科目\n小学语文、小学数学\n") && my.contains("任教班级\n一年级1班、一年级2班\n"));
            Activity profile = AccountDriver.tap(main, "演示老师");
            String school = StartDriver.screen(AccountDriver.tap(profile, "学校"));
            assertTrue(school, school.contains("学校：演示学校\n") && school.contains("角色：老师\n"));
            String roles = StartDriver.screen(AccountDriver.tap(profile, "角色"));
            assertTrue(roles, roles.contains("老师\n") && roles.contains("学生\n") && roles.contains("家长\n"));
            String favorites = StartDriver.screen(AccountDriver.tap(main, "我的收藏"));
            assertTrue(favorites, favorites.contains("明天交作业\n") && favorites.contains("下午三点开会\n"));

            Activity settings = AccountDriver.tap(main, "设置");
            assertEquals("设置\n", StartDriver.barTitle(settings));
            AccountDriver.tap(settings, "新消息通知");
            assertEquals("新消息通知\n", StartDriver.barTitle(settings));
            CheckBox voice = (CheckBox) settings.findViewById(R.id.cb_voice);
            // Each switch's state is read before its click, so the later assertions hold whatever
            // the stored starting value was.
            boolean sound = voice.isChecked();
            voice.performClick();
            boolean vibration = ((CheckBox) settings.findViewById(R.id.cb_vibration)).isChecked();
            settings.findViewById(R.id.cb_vibration).performClick();
            StartDriver.settle();
            // Leaving and reopening the page makes it read the switches again rather than keep the
            // clicked views.
            settings.onBackPressed();
            StartDriver.settle();
            AccountDriver.tap(settings, "新消息通知");
            assertEquals(!sound, ((CheckBox) settings.findViewById(R.id.cb_voice)).isChecked());
            assertEquals(!vibration, ((CheckBox) settings.findViewById(R.id.cb_vibration)).isChecked());
            settings.onBackPressed();
            StartDriver.settle();

            AccountDriver.tap(settings, "聊天背景");
            GridView grid = (GridView) settings.findViewById(R.id.gv_image);
            // Picks the third background, at position 2 with id 2, as a tap on that cell would.
            grid.performItemClick(grid.getChildAt(2), 2, 2);
            // The title bar's right button saves the choice; without it the reopened grid would
            // not show cell 2 checked.
            settings.findViewById(R.id.right_text_btn).performClick();
            StartDriver.settle();
            AccountDriver.tap(settings, "聊天背景");
            grid = (GridView) settings.findViewById(R.id.gv_image);
            assertTrue(((CheckBox) grid.getChildAt(2).findViewById(R.id.checkBox)).isChecked());
            settings.onBackPressed();
            StartDriver.settle();

            AccountDriver.tap(settings, "关于乐课");
            assertTrue(StartDriver.screen(settings).contains("《乐课用户服务协议》和《隐私保护政策》\n"));
            settings.onBackPressed();
            StartDriver.settle();
            // the account's folder in the cache goes with what it holds
            File cached = new File(IMLoginManager.getInstance().getCacheDir2() + File.separator + IMLoginManager.getInstance().getPeerId(), "voice.amr");
            cached.getParentFile().mkdirs();
            // A new file proves the file did not exist before, so its removal comes from the
            // clear.
            assertTrue(cached.createNewFile());
            AccountDriver.tap(settings, "清除缓存");
            AccountDriver.tapDialog(R.id.libs_dialog_button2);
            assertEquals("清除完成", ShadowToast.getTextOfLatestToast());
            // The whole account folder must be removed, not only the file inside it.
            assertFalse(cached.getParentFile().exists());

            // Calls the proxy's disconnect callback with no component name, as the system would
            // when the service's process dies.
            IMProxy.getInstance().onServiceDisconnected(null);
            AccountDriver.tap(settings, "新消息通知");
            StartDriver.settle();
            assertEquals("设置\n", StartDriver.barTitle(settings));
        } finally {
            servers.stop();
        }
    }
}
