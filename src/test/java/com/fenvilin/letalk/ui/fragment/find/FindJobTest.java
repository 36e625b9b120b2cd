package com.fenvilin.letalk.ui.fragment.find;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.activity.setting.RelatedBindActivity;
import com.fenvilin.stubserver.StubServers;
import com.fenvilin.stubserver.UserStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The find tab's discover page built from the stub server for the logged-in role, here a parent's:
 * under the child's name, with the links the school set up for parents, one opening the children
 * screen (the teacher's page leads to the OA jobs, see OaJobTest).
 */
@RunWith(RobolectricTestRunner.class)
public class FindJobTest {

    @Test
    public void theParentsDiscoverPageUnderTheChildsName() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity main = StartDriver.mainScreen("parent", "pare1234");
            assertTrue(StartDriver.tap(main, "发现"));
            String shown = StartDriver.screen(main);
            assertTrue(shown, shown.contains("演示学生的家长\n"));
            assertTrue(shown, shown.contains("家校\n我的孩子\n亲子聊天管理\n"));
            assertTrue(StartDriver.tap(main, "我的孩子"));
            assertEquals(RelatedBindActivity.class, StartDriver.next().getClass());
        } finally {
            servers.stop();
        }
    }
}
