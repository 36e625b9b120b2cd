/*
 * Checks that the PowerPoint courseware screen, started with a file id in its intent, shows the
 * file returned for that id. The JSON registered through api for getFiles under f-77 holds one
 * file with two pages. The test builds the activity with Robolectric and waits until the page
 * counter reads 1/2. It then checks the title and the list adapter, which has one row per page.
 */
package com.fenvilin.player.strongclasslib.courseware;

import static com.fenvilin.player.strongclasslib.courseList.CourseListActivityTest.api;
import static com.fenvilin.player.strongclasslib.courseList.CourseListActivityTest.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PPTCoursewareActivityTest {

    @Test
    public void opensTheFileNamedByTheIntentAndListsOnePageARow() throws Exception {
        // The answer gives page 1 two frame paths and page 2 one path. Its pageCount of 2 is the
        // denominator the counter must show. The try-with-resources closes what api returns once
        // the assertions finish, even when one fails.
        try (AutoCloseable api = api("getFiles", "f-77", "{\"success\":true,\"datas\":{\"files\":[{\"name\":\"Fractions\","
                + "\"pageCount\":2,\"pages\":[{\"index\":1,\"paths\":[\"a1.png\",\"a2.png\"]},"
                + "{\"index\":2,\"paths\":[\"b1.png\"]}]}]}}")) {
            Intent intent = new Intent("com.fenvilin.player.strongclasslib.courseware.PPTCoursewareActivity")
                    .putExtra("file_id", "f-77");
            PPTCoursewareActivity activity = Robolectric.buildActivity(PPTCoursewareActivity.class, intent).setup().get();
            TextView pageNo = (TextView) activity.findViewById(R.id.txt_courseware_list_no);
            // The counter is compared only after await returns on it, since its text is set once
            // the file answer is handled rather than during setup.
            await(() -> "1/2".contentEquals(pageNo.getText()));
            assertEquals("1/2", pageNo.getText().toString());
            assertEquals("Fractions", ((TextView) activity.findViewById(R.id.txt_courseware_title)).getText().toString());
            // portrait: one row a page, showing the page's last frame
            ListView list = (ListView) activity.findViewById(R.id.courseware_image_list);
            assertEquals(2, list.getAdapter().getCount());
            // Row 0 holds a2.png, the last of page 1's two paths, not a1.png. Row 1 holds b1.png,
            // the only path of page 2.
            assertEquals("a2.png", list.getAdapter().getItem(0));
            assertEquals("b1.png", list.getAdapter().getItem(1));
        }
    }
}
