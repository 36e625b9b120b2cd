package com.fenvilin.player.strongclasslib.courseware;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fi.iki.elonen.NanoHTTPD;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PPTCoursewareActivityTest {

    @Test
    public void opensTheFileNamedByTheIntentAndListsOnePageARow() throws Exception {
        NanoHTTPD server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                String data = session.getParms().get("data");
                if (!"getFiles".equals(session.getParms().get("_m")) || data == null || !data.contains("f-77")) {
                    return newFixedLengthResponse("{\"success\":false}");
                }
                return newFixedLengthResponse("{\"success\":true,\"datas\":{\"files\":[{\"name\":\"Fractions\","
                        + "\"pageCount\":2,\"pages\":[{\"index\":1,\"paths\":[\"a1.png\",\"a2.png\"]},"
                        + "{\"index\":2,\"paths\":[\"b1.png\"]}]}]}}");
            }
        };
        server.start();
        String apiUrl = CmakeGlobalData.apiUrl;
        CmakeGlobalData.apiUrl = "http://127.0.0.1:" + server.getListeningPort() + "/api";
        try {
            Intent intent = new Intent("com.fenvilin.player.strongclasslib.courseware.PPTCoursewareActivity")
                    .putExtra("file_id", "f-77");
            PPTCoursewareActivity activity = Robolectric.buildActivity(PPTCoursewareActivity.class, intent).setup().get();
            TextView pageNo = (TextView) activity.findViewById(R.id.txt_courseware_list_no);
            long end = System.currentTimeMillis() + 10000;
            while (!"1/2".contentEquals(pageNo.getText()) && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("1/2", pageNo.getText().toString());
            assertEquals("Fractions", ((TextView) activity.findViewById(R.id.txt_courseware_title)).getText().toString());
            // portrait: one row a page, showing the page's last frame
            ListView list = (ListView) activity.findViewById(R.id.courseware_image_list);
            assertEquals(2, list.getAdapter().getCount());
            assertEquals("a2.png", list.getAdapter().getItem(0));
            assertEquals("b1.png", list.getAdapter().getItem(1));
        } finally {
            CmakeGlobalData.apiUrl = apiUrl;
            server.stop();
        }
    }
}
