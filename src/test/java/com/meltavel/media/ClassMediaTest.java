package com.meltavel.media;

import static org.junit.Assert.assertEquals;

import android.os.Message;
import android.widget.TextView;

import com.meltavel.lekemobileclassmainmodule.ClassDriver;
import com.meltavel.lekemobileclassmainmodule.main.LekeMobileClassMainActivity;
import com.meltavel.media.rtmp.AbstractAVPlayControl;
import com.meltavel.media.rtmp.IAVPlayFlow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The class media window, from the app's start: the teacher plays a file of the lesson (an HLS
 * playlist the class server holds), the window shows its length and position to the end; a stop
 * ends it; a file the lesson does not hold is refused with the code's toast; another file played
 * while one is paused is loaded; a file that can't be read is tried once, with one toast; a burst
 * of the teacher's live audio streams is queued without breaking the window; a live player
 * destroyed and asked for a stream again starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassMediaTest {

    @Rule
    public final ClassDriver driver = new ClassDriver("127.0.0.5");

    @Test
    public void theTeacherPlaysAndStopsAFileOfTheLesson() throws Exception {
        driver.classes.addFile("tone.m3u8", ("#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\nseg0.ts\n"
                + "#EXTINF:1.0,\nseg1.ts\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8));
        driver.classes.addFile("seg0.ts", new byte[188 * 4]);
        driver.classes.addFile("seg1.ts", new byte[188 * 2]);
        driver.classes.addFile("long.m3u8", ("#EXTM3U\n#EXT-X-TARGETDURATION:5\n#EXTINF:5.0,\nseg0.ts\n"
                + "#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8));
        driver.classes.addFile("noise.m3u8", "not a playlist".getBytes(StandardCharsets.UTF_8));
        LekeMobileClassMainActivity main = driver.enterSample();
        String url = System.getProperty("letalk.server") + "/lessonServer/media/tone.m3u8";
        String longer = System.getProperty("letalk.server") + "/lessonServer/media/long.m3u8";
        String noise = System.getProperty("letalk.server") + "/lessonServer/media/noise.m3u8";
        try (ClassDriver.Teacher teacher = driver.teacher()) {
            teacher.send("273", "{\"fileId\":\"m1\",\"transType\":\"audio\",\"filePath\":[{\"paths\":[\"" + url + "\"]}]}");
            teacher.send("270", "{\"enable\":true,\"mode\":1}");
            teacher.send("272", "{\"changeFile\":true,\"fileId\":\"m1\",\"status\":1,\"position\":0}");
            TextView time = ClassDriver.await(() -> main.findViewById(R.id.media_time_tv));
            ClassDriver.await(() -> "00:01/00:03".equals(time.getText().toString()) ? true : null);
            // played to its end: the window is back at its start
            ClassDriver.await(() -> "00:00/00:00".equals(time.getText().toString()) ? true : null);

            teacher.send("272", "{\"changeFile\":true,\"fileId\":\"m1\",\"status\":1,\"position\":0}");
            ClassDriver.await(() -> "00:01/00:03".equals(time.getText().toString()) ? true : null);
            teacher.send("272", "{\"changeFile\":false,\"fileId\":\"m1\",\"status\":0,\"position\":1000}");
            ClassDriver.await(() -> "00:00/00:00".equals(time.getText().toString()) ? true : null);

            teacher.send("272", "{\"changeFile\":true,\"fileId\":\"m9\",\"status\":1,\"position\":0}");
            ClassDriver.await(() -> "本地没有获取到该多媒体资源".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
            assertEquals("00:00/00:00", time.getText().toString());

            // another file played while one is paused is loaded, not the paused one resumed
            teacher.send("273", "{\"fileId\":\"m2\",\"transType\":\"audio\",\"filePath\":[{\"paths\":[\"" + longer + "\"]}]}");
            teacher.send("272", "{\"changeFile\":true,\"fileId\":\"m1\",\"status\":1,\"position\":0}");
            ClassDriver.await(() -> "00:01/00:03".equals(time.getText().toString()) ? true : null);
            teacher.send("272", "{\"changeFile\":false,\"fileId\":\"m1\",\"status\":2,\"position\":1000}");
            teacher.send("272", "{\"changeFile\":true,\"fileId\":\"m2\",\"status\":1,\"position\":0}");
            ClassDriver.await(() -> time.getText().toString().endsWith("/00:05") ? true : null);

            // a file that can't be read is tried once, with one toast
            teacher.send("273", "{\"fileId\":\"m3\",\"transType\":\"audio\",\"filePath\":[{\"paths\":[\"" + noise + "\"]}]}");
            int toasts = ShadowToast.shownToastCount();
            teacher.send("272", "{\"changeFile\":true,\"fileId\":\"m3\",\"status\":1,\"position\":0}");
            ClassDriver.await(() -> "媒体资源加载失败".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
            for (int i = 0; i < 20; i++) {
                ClassDriver.await(() -> true);
                Thread.sleep(50);
            }
            assertEquals(toasts + 1, ShadowToast.shownToastCount());

            // a burst of live audio streams is queued without breaking the class's media
            for (int id = 1; id <= 30; id++) {
                teacher.send("207", "{\"id\":" + id + ",\"url\":\"rtmp://127.0.0.1/live/" + id + "\"}");
            }
            teacher.send("272", "{\"changeFile\":true,\"fileId\":\"m1\",\"status\":1,\"position\":0}");
            ClassDriver.await(() -> "00:01/00:03".equals(time.getText().toString()) ? true : null);
        }

        // a live player destroyed and at once asked for another stream still starts that stream
        CountingPlayer player = new CountingPlayer();
        player.play("rtmp://127.0.0.1/live/31");
        ClassDriver.await(() -> player.started.get() == 1 ? true : null);
        player.onDestroy();
        player.play("rtmp://127.0.0.1/live/32");
        ClassDriver.await(() -> player.started.get() == 2 ? true : null);
    }

    /** A live player whose worker only counts the streams it is asked to start. */
    private static final class CountingPlayer extends AbstractAVPlayControl<String> {
        final AtomicInteger started = new AtomicInteger();

        void play(String url) {
            startTask(url);
        }

        @Override
        protected boolean isContain(boolean isStartTask, String startT, String dstT) {
            return startT.equals(dstT);
        }

        @Override
        public void startPlay(IAVPlayFlow.Task<String> task) {
            started.incrementAndGet();
        }

        @Override
        public void stopPlay(IAVPlayFlow.Task<String> task) {
        }

        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    }
}
