/*
 * Seeds the database of a logged-in user directly: one course, one section under it, and a
 * resource row with status 3 that points at a temporary directory. It then opens
 * OfflineDownloadActivity and checks that the course appears as a list group. After the edit
 * button is pressed, the section's delete button is visible, and tapping it must empty the list,
 * drop the resource row and remove the directory on disk. logout in the finally block ends the
 * session even when an assertion fails.
 */
package com.fenvilin.player.strongclasslib.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.course.model.CourseInfo;
import com.fenvilin.player.strongclasslib.course.model.CourseWare;
import com.fenvilin.player.strongclasslib.database.CourseDao;
import com.fenvilin.player.strongclasslib.database.ResourceDao;
import com.fenvilin.player.strongclasslib.database.SectionTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineDownloadActivityTest {

    @Test
    public void listsAStoredDownloadAndDeletesIt() throws Exception {
        CmakeGlobalData.init(RuntimeEnvironment.getApplication(), "", 51L, "Ann", "tk", 3L);
        try {
            CourseInfo course = new CourseInfo();
            course.courseId = 5L;
            course.courseName = "Algebra";
            course.stuCid = 1L;
            course.subjectId = 2L;
            course.joinDate = 0L;
            // Course id 5 and user 51 here must match the ids given to insertSection and to init.
            CourseDao.saveCourse(course, 51L);
            CourseWare section = new CourseWare();
            section.cwId = 12L;
            section.csId = 1L;
            section.cwName = "Lesson 1";
            SectionTable.insertSection(section, 3L, 5L, 51L);
            File saved = Files.createTempDirectory("cw12").toFile();
            // Status 3 is the value that CourseDriver.download waits for before it treats a
            // package as in place.
            ResourceDao.addResource(12L, 51L, saved.getPath(), "12.zip", 3);

            OfflineDownloadActivity activity = Robolectric.buildActivity(OfflineDownloadActivity.class).setup().get();
            ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list_download_section_view);
            ExpandableListAdapter adapter = list.getExpandableListAdapter();
            assertEquals(1, adapter.getGroupCount());
            // With a null convertView the adapter builds a fresh group view, whose name comes from
            // the course saved above.
            View group = adapter.getGroupView(0, false, null, list);
            assertEquals("Algebra", ((TextView) group.findViewById(R.id.txt_download_course_name)).getText().toString());

            activity.findViewById(R.id.btn_offline_download_edit).performClick();
            // The child view is built after the edit tap, so it shows the edit state and its
            // delete button reads VISIBLE.
            View row = adapter.getChildView(0, 0, true, null, list);
            assertEquals("Lesson 1", ((TextView) row.findViewById(R.id.txt_download_section_name)).getText().toString());
            assertEquals(View.VISIBLE, row.findViewById(R.id.btn_download_section_del).getVisibility());
            row.findViewById(R.id.btn_download_section_del).performClick();

            // With its only section deleted, the course leaves the list, and the group count drops
            // to 0.
            assertEquals(0, list.getExpandableListAdapter().getGroupCount());
            assertNull(ResourceDao.queryResource(12L, 51L));
            assertFalse(saved.exists());
        } finally {
            CmakeGlobalData.logout();
        }
    }
}
