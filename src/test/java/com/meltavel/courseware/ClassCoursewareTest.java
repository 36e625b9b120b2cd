package com.meltavel.courseware;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvilin.letalk.StartDriver;
import com.meltavel.discussionarea.realize.DiscussionAreaManager;
import com.meltavel.courseware.coursewaretool.view.CoursewareFragment;
import com.meltavel.lekemobileclassmainmodule.ClassDriver;
import com.meltavel.lekemobileclassmainmodule.main.LekeMobileClassMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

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
        }
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
