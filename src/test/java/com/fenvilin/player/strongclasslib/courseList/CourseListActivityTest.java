/*
 * Points CmakeGlobalData.apiUrl at a local NanoHTTPD server that answers the course-list method,
 * opens CourseListActivity, and waits until both the list and the course cache have filled. Of the
 * two courses in the answer, only the one with type 0 is kept, both on screen and in CourseDao.
 * The AutoCloseable returned by api restores the previous apiUrl and stops the server, and
 * try-with-resources ties that to the end of the test.
 */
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

import java.io.IOException;
import java.util.function.BooleanSupplier;

import fi.iki.elonen.NanoHTTPD;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CourseListActivityTest {

    @Test
    public void showsTheUsersVodCoursesAndCachesThemForOffline() throws Exception {
        // type 0 = vod course, type 1 is neither vod nor live and is left out
        try (AutoCloseable api = api("getStudentCourse4Pad", null, "{\"success\":true,\"datas\":{\"list\":["
                + "{\"courseId\":5,\"courseName\":\"Algebra\",\"type\":0,\"joinDate\":2},"
                + "{\"courseId\":6,\"courseName\":\"Closed\",\"type\":1,\"joinDate\":1}]}}")) {
            CmakeGlobalData.init(RuntimeEnvironment.getApplication(), "", 51L, "Ann", "tk", 3L);
            CourseListActivity activity = Robolectric.buildActivity(CourseListActivity.class).setup().get();
            ListView list = (ListView) activity.findViewById(R.id.courselist);
            // await does not fail at its deadline, so the assertions that follow are what fail
            // when the data never arrives.
            await(() -> list.getAdapter().getCount() > 0 && !CourseDao.loadCourses(51L, false).isEmpty());
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("Algebra", ((CourseInfo) list.getAdapter().getItem(0)).courseName);
            assertEquals(1, CourseDao.loadCourses(51L, false).size());
        } finally {
            CmakeGlobalData.logout();
        }
    }

    /**
     * A stand-in for the player's API server, which it is pointed at until closed: a call of this
     * method (its data holding this text, when one is given) gets the answer, any other call fails.
     */
    public static AutoCloseable api(String method, String data, String answer) throws IOException {
        // Port 0 lets the system pick a free port, which getListeningPort reads back below.
        NanoHTTPD server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                String given = session.getParms().get("data");
                // && binds tighter than ||, so a null data accepts any request whose _m matches;
                // otherwise the data parameter must be present and contain the text. Here, any
                // request with _m equal to getStudentCourse4Pad gets the answer.
                boolean asked = method.equals(session.getParms().get("_m")) && (data == null || given != null && given.contains(data));
                return newFixedLengthResponse(asked ? answer : "{\"success\":false}");
            }
        };
        server.start();
        // The previous URL is saved so that close can put it back for later tests.
        String apiUrl = CmakeGlobalData.apiUrl;
        CmakeGlobalData.apiUrl = "http://127.0.0.1:" + server.getListeningPort() + "/api";
        return () -> {
            CmakeGlobalData.apiUrl = apiUrl;
            server.stop();
        };
    }

    /** Lets the main looper run until the condition holds, for ten seconds at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, and each round sleeps 50 ms and then idles the main
        // looper, so answers posted from background work get delivered.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
