/*
 * Befriends a student and a parent with the account that logs in, then empties the organisation
 * cache both in memory and in the user_org folder. With the cache empty, the picker first opens
 * without the school. The organisation query is started only once the picker shows, so its answer
 * arrives late. The test then checks that taps by name still pick the right rows.
 */
package com.fenvilin.letalk.ui.fragment.group;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.LongSparseArray;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.chat.OaSignRepository;
import com.fenvilin.letalk.ui.GroupChatTest;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;

/** The group member picker (发起群聊) when the organisation's answer comes while it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class GroupMemberSelectFragmentTest {

    /** The school's row then shows above the list, and each tap picks the row it lands on. */
    @Test
    public void theOrganisationArrivingLateShowsAboveThePicks() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            GroupChatTest.befriend(servers, 10002, "student", "stud1234");
            GroupChatTest.befriend(servers, 10003, "parent", "pare1234");
            Activity main = StartDriver.logInOnScreen();
            // The field is read through reflection with setAccessible, whatever its access.
            Field known = OaSignRepository.class.getDeclaredField("cacheOrgInfoArray");
            known.setAccessible(true);
            ((LongSparseArray<?>) known.get(OaSignRepository.getInstance())).clear();
            // listFiles gives null when the folder is missing, so login must have created it.
            for (File kept : new File(RuntimeEnvironment.getApplication().getCacheDir(), "user_org").listFiles()) {
                // Each delete must succeed, so no stored answer can show the school early.
                assertTrue(kept.delete());
            }
            Activity select = GroupChatTest.openPicker(main);
            assertFalse(StartDriver.screen(select), StartDriver.screen(select).contains("演示学校"));

            // Pending work is run right after, so the answer is in before the taps.
            OaSignRepository.getInstance().queryOrgStructure(10001);
            StartDriver.settle();
            // The school's row now sits above the list, so tapping by name shows whether taps
            // still land on the intended rows.
            assertTrue(StartDriver.tapItem(select.getWindow().getDecorView(), "演示家长"));
            assertTrue(StartDriver.tapItem(select.getWindow().getDecorView(), "演示学生"));
            String shown = StartDriver.screen(select);
            // 确定(2) counts both picks.
            assertTrue(shown, shown.contains("演示学校\n选择一个群\n发起群聊\n") && shown.contains("确定(2)"));
        } finally {
            servers.stop();
        }
    }
}
