/*
 * Logs in on the stub servers as demo and checks the 我的 tab text, then walks from the discover tab
 * to the chat limits screen. It limits the second class, confirms, and opens the screen a second
 * time to read back which class is marked. Both visits go through openChatLimits, so the discover
 * tab must already be showing. The servers are stopped in finally even when an assertion fails.
 */
package com.fenvilin.letalk.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.fragment.setting.AccountDriver;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The teacher's school info on 我的 (subjects, taught classes), then the chat time limits of the
 * classes it leads, opened from the link its discover page offers: one class limited, saved, and shown so again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SchoolInfoJobTest {

    /**
     * Taps the link on the main screen, failing if it isn't found, and returns the screen that tap
     * started.
     */
    private static Activity openChatLimits(Activity main) {
        assertTrue(StartDriver.tap(main, "亲子聊天管理"));
        return StartDriver.next();
    }

    @Test
    public void subjectsClassesAndTheChatLimitsOfLedClasses() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity main = AccountDriver.myTab("demo", "demo1234");
            String my = StartDriver.screen(main);
            // Each text is matched with its trailing newline, so a longer line that only begins
            // with it does not pass.
            assertTrue(my, my.contains("小学语文、小学数学\n") && my.contains("一年级1班、一年级2班\n"));

            assertTrue(StartDriver.tap(main, "发现"));
            Activity limits = openChatLimits(main);
            String classes = StartDriver.screen(limits);
            // Both classes must appear in this order, one right after the other, which fixes the
            // grid positions read at the end.
            assertTrue(classes, classes.contains("一年级1班\n一年级2班\n"));
            AccountDriver.tap(limits, "一年级2班");
            AccountDriver.tap(limits, "确定");
            assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
            // Confirming both reports success and closes the screen.
            assertTrue(limits.isFinishing());

            limits = openChatLimits(main);
            // With the h2000dp screen, both cells are laid out, so child 0 is 一年级1班 and child 1 is
            // 一年级2班.
            ViewGroup grid = (ViewGroup) limits.findViewById(R.id.gv_class_list);
            assertFalse(grid.getChildAt(0).findViewById(R.id.tv_class_name).isSelected());
            assertTrue(grid.getChildAt(1).findViewById(R.id.tv_class_name).isSelected());
        } finally {
            servers.stop();
        }
    }
}
