/*
 * Builds ShowBranchActivity from a flat list of branches linked by parent id, drills from a
 * top-level branch into its one child, and confirms the leaf in a dialog. It then reads the result
 * the activity sets before it finishes. The click steps depend on the tree built here: two roots
 * with parent 0, and one child of branch 1.
 */
package com.fenvilin.letalk.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.contact.InvitationCodeInfoNoStu;
import com.fenvilin.letalk.imservice.service.IMProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShowBranchActivityTest {

    /**
     * id and keyId get the same value, so a returned id can't tell the two fields apart.
     */
    private static InvitationCodeInfoNoStu branch(int id, int parentId, String name) {
        InvitationCodeInfoNoStu info = new InvitationCodeInfoNoStu();
        info.id = id;
        info.keyId = id;
        info.pId = parentId;
        info.name = name;
        return info;
    }

    @Test
    public void drillsDownToALeafAndReturnsItsNameAndId() {
        ArrayList<InvitationCodeInfoNoStu> tree = new ArrayList<>();
        tree.add(branch(1, 0, "内科"));
        tree.add(branch(2, 0, "外科"));
        tree.add(branch(3, 1, "心内科"));
        IMProxy.getInstance().initialize(RuntimeEnvironment.getApplication(), null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowBranchActivity.class)
                .putParcelableArrayListExtra("codeInfo", tree).putExtra("branch", 2);
        // setup() carries the activity through create, start and resume, so the list and its
        // adapter exist before they are read.
        Activity activity = Robolectric.buildActivity(ShowBranchActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_branch);
        // Only 内科 and 外科 have parent 0; 心内科, whose parent is 1, is not listed yet.
        assertEquals(2, list.getAdapter().getCount());

        // a branch with children opens its level
        list.performItemClick(null, 0, 0);
        // Position 0 is 内科 (id 1), so the list now holds just its child.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("心内科", ((InvitationCodeInfoNoStu) list.getAdapter().getItem(0)).getName());

        // a leaf asks for confirmation and hands its name and id back
        list.performItemClick(null, 0, 0);
        // Runs pending main-thread work so the confirmation dialog exists before it is fetched.
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.libs_dialog_button2).performClick();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("心内科", result.getStringExtra("NAME"));
        // The default 0 makes a missing extra fail; 3 is 心内科's id and keyId.
        assertEquals(3, result.getIntExtra("id", 0));
    }
}
