package com.meltavel.courseware;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.fenvilin.letalk.StartDriver;
import com.meltavel.discussionarea.realize.DiscussionAreaManager;
import com.meltavel.courseware.coursewaretool.view.CoursewareFragment;
import com.meltavel.lekemobilecoursewaremodule.R;
import com.meltavel.lekemobileclassmainmodule.ClassDriver;
import com.meltavel.lekemobileclassmainmodule.main.LekeMobileClassMainActivity;
import com.meltavel.mobilemiddle.socket.socketdata.discussionarea.bean.MessageData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The teacher's courseware in class, from the app's start: the courseware the teacher opens
 * shows, page by page as the teacher turns it; a turn of a courseware the lesson does not hold is
 * ignored.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassCoursewareTest {

    @Rule
    public final ClassDriver driver = new ClassDriver("127.0.0.7");

    @Test
    public void theTeachersCoursewareShowsPageByPage() throws Exception {
        driver.classes.addFile("page1.png", png());
        driver.classes.addFile("page2.png", png());
        LekeMobileClassMainActivity main = driver.enterSample();
        String files = System.getProperty("letalk.server") + "/lessonServer/media/";
        try (ClassDriver.Teacher teacher = driver.teacher()) {
            teacher.send("240", "{\"fileId\":\"c1\",\"count\":2,\"name\":\"古诗两首\",\"transType\":\"image\",\"filePath\":["
                    + "{\"paths\":[\"" + files + "page1.png\"]},{\"paths\":[\"" + files + "page2.png\"]}]}");
            teacher.send("241", "{\"fileId\":\"c1\",\"detail\":{\"page\":0,\"s\":0,\"y\":0}}");
            assertTrue(ClassDriver.await(() -> main.getSupportFragmentManager().findFragmentByTag("2")) instanceof CoursewareFragment);
            ClassDriver.await(() -> StartDriver.screen(main).contains("\n1/2\n") ? true : null);
            teacher.send("241", "{\"fileId\":\"c1\",\"detail\":{\"page\":1,\"s\":0,\"y\":0}}");
            ClassDriver.await(() -> StartDriver.screen(main).contains("\n2/2\n") ? true : null);
            teacher.send("241", "{\"fileId\":\"c9\",\"detail\":{\"page\":0,\"s\":0,\"y\":0}}");
            // a chat line after it: once it shows, the turn before it has been handled
            teacher.send("2", "{\"talking\":{\"t\":\"[[{\\\"msg\\\":\\\"看第二页\\\"}]]\",\"type\":0}}");
            ClassDriver.await(() -> DiscussionAreaManager.getInstance().getChatList() == null || DiscussionAreaManager.getInstance().getChatList().isEmpty() ? null : true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(StartDriver.screen(main), StartDriver.screen(main).contains("\n2/2\n"));

            // students may turn pages; of four pages the last is not loaded yet, the second one's image is not on the server
            teacher.send("240", "{\"fileId\":\"c2\",\"count\":4,\"name\":\"古诗四首\",\"transType\":\"image\",\"filePath\":["
                    + "{\"paths\":[\"" + files + "page1.png\"]},{\"paths\":[\"" + files + "none.png\"]},{\"paths\":[\"" + files + "page2.png\"]}]}");
            teacher.send("1012545", "{\"enable\":true}");
            teacher.send("241", "{\"fileId\":\"c2\",\"detail\":{\"page\":3,\"s\":0,\"y\":0}}");
            teacher.send("2", "{\"talking\":{\"t\":\"[[{\\\"msg\\\":\\\"看第四页\\\"}]]\",\"type\":0}}");
            ClassDriver.await(() -> {
                List<MessageData> chat = DiscussionAreaManager.getInstance().getChatList();
                return "看第四页".equals(chat.get(chat.size() - 1).getMsgContent().get(0).get(0).get("msg")) ? true : null;
            });
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // on the last page, not loaded yet: next does nothing, previous goes back a page
            tap(main, R.id.courseware_turn_right_iv);
            tap(main, R.id.courseware_turn_left_iv);
            ClassDriver.await(() -> StartDriver.screen(main).contains("\n3/4\n") ? true : null);
            // the second page's image fails to load: the student still turns on to the first
            tap(main, R.id.courseware_turn_left_iv);
            ClassDriver.await(() -> {
                tap(main, R.id.courseware_turn_left_iv);
                return StartDriver.screen(main).contains("\n1/4\n") ? true : null;
            });
        }
    }

    private static void tap(LekeMobileClassMainActivity main, int id) {
        View button = main.findViewById(id);
        assertTrue(button.isShown() && button.isEnabled());
        button.performClick();
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
