package com.fenvilin.player.strongclasslib.courseList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.course.model.CourseInfo;
import com.fenvilin.player.strongclasslib.database.CourseDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import fi.iki.elonen.NanoHTTPD;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CourseListActivityTest {

    @Test
    public void showsTheUsersVodCoursesAndCachesThemForOffline() throws Exception {
        NanoHTTPD server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                if (!"getStudentCourse4Pad".equals(session.getParms().get("_m"))) {
                    return newFixedLengthResponse("{\"success\":false}");
                }
                // type 0 = vod course, type 1 is neither vod nor live and is left out
                return newFixedLengthResponse("{\"success\":true,\"datas\":{\"list\":["
                        + "{\"courseId\":5,\"courseName\":\"Algebra\",\"type\":0,\"joinDate\":2},"
                        + "{\"courseId\":6,\"courseName\":\"Closed\",\"type\":1,\"joinDate\":1}]}}");
            }
        };
        server.start();
        String apiUrl = CmakeGlobalData.apiUrl;
        CmakeGlobalData.apiUrl = "http://127.0.0.1:" + server.getListeningPort() + "/api";
        CmakeGlobalData.init(RuntimeEnvironment.getApplication(), "", 51L, "Ann", "tk", 3L);
        try {
            CourseListActivity activity = Robolectric.buildActivity(CourseListActivity.class).setup().get();
            ListView list = (ListView) activity.findViewById(R.id.courselist);
            long end = System.currentTimeMillis() + 10000;
            while ((list.getAdapter().getCount() == 0 || CourseDao.loadCourses(51L, false).isEmpty())
                    && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("Algebra", ((CourseInfo) list.getAdapter().getItem(0)).courseName);
            assertEquals(1, CourseDao.loadCourses(51L, false).size());
        } finally {
            CmakeGlobalData.logout();
            CmakeGlobalData.apiUrl = apiUrl;
            server.stop();
        }
    }
}
