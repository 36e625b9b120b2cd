/*
 * Drives the chat as demo while a raw socket acts as the student. The student sends a text, a
 * voice message and an encrypted video message, and then the test opens that chat. It checks that
 * the unfetched video shows no spinner and starts the player, and that the voice message's
 * long-press menu switches the audio route both ways. It also checks that demo's own sent texts
 * can be collected while the student's cannot, and that both collected texts appear in the
 * favourites list.
 */
package com.fenvilin.letalk.ui.widget.message;

import static com.fenvilin.letalk.imservice.manager.ChatJobTest.read;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.readPush;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.studentSent;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.write;
import static com.fenvilin.letalk.ui.activity.message.MessageActivityTest.longPress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.message.VideoMessageEntity;
import com.fenvilin.letalk.imservice.manager.ChatJobTest;
import com.fenvilin.letalk.media.AudioRouteHelper;
import com.fenvilin.letalk.protobuf.ProtoMessages;
import com.fenvilin.letalk.security.Security;
import com.fenvilin.letalk.ui.activity.MediaPlayerActivity;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
import java.util.UUID;

/**
 * The chat's long-press menu beyond copy, forward and recall: a voice "student" sent switches
 * playback to the earpiece and back; demo's own two texts are collected (student's offers no
 * collect) and listed under 我的 -> 我的收藏. A video student sent, not yet fetched, shows its play
 * icon and no spinner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MessagePopupTest {

    @Test
    public void voiceSwitchesToTheEarpieceAndBackAndOwnTextsAreCollected() throws Exception {
        StubServers servers = StartDriver.startServers();
        // The socket connects to the IM stub server's port and acts as the student;
        // try-with-resources closes it before the stub servers are stopped in finally.
        try (Socket student = new Socket("127.0.0.1", servers.im.getPort())) {
            Activity main = StartDriver.logInOnScreen();
            // studentSent sends the first text from the student and returns the streams that every
            // later frame is written to and read from.
            ChatJobTest.Streams streams = studentSent(student, "明天交作业吗");
            ProtoMessages.Device voice = new ProtoMessages.Device();
            voice.timestamp = 10002;
            voice.sessionId = 10001;
            voice.category = 2;
            voice.token = new byte[] {0, 0, 0, 3, 1, 2, 3};   // 3 seconds, then the recording
            voice.model = UUID.randomUUID().toString();
            // Each frame written is followed by a read of the server's reply, so the stream stays
            // in step before the next frame goes out.
            write(streams.out(), 3, 769, voice);
            read(streams.in());
            VideoMessageEntity entity = new VideoMessageEntity();
            // The video URL points at the API stub server, and the entity is sent as its JSON
            // encrypted with EncryptMsg.
            entity.videoUrl = "http://127.0.0.1:" + servers.api.getPort() + "/clip.mp4";
            ProtoMessages.Device video = new ProtoMessages.Device();
            video.timestamp = 10002;
            video.sessionId = 10001;
            video.category = 6;
            video.token = Security.getInstance().EncryptMsg(JsonParser.toJson(entity));
            video.model = UUID.randomUUID().toString();
            write(streams.out(), 3, 769, video);
            read(streams.in());
            // settle lets the pushed messages reach the session list before 演示学生 is tapped there.
            StartDriver.settle();
            assertTrue(StartDriver.tap(main, "演示学生"));
            Activity chat = StartDriver.next();

            // the video is not on the phone yet and the phone is off wifi: no spinner, the play
            // icon opens the player, which fetches it
            View play = chat.findViewById(R.id.iv_play);
            assertFalse(((View) play.getParent()).findViewById(R.id.progress).isShown());
            assertTrue(StartDriver.tap(play));
            // The player is checked only as a started intent; Robolectric records the intent
            // rather than running the player.
            Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MediaPlayerActivity.class.getName(), player.getComponent().getClassName());

            String[] routes = {"听筒播放", "扬声器播放"};
            // Long-pressing the first message_layout found opens the popup menu. Tapping 听筒播放 must
            // give route type 1 and 扬声器播放 type 0, hence 1 - route, so the second pass switches
            // back.
            for (int route = 0; route < 2; route++) {
                chat.findViewById(R.id.message_layout).performLongClick();
                StartDriver.settle();
                assertTrue(StartDriver.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), routes[route]));
                assertEquals(1 - route, AudioRouteHelper.getInstance().getRouteType(chat));
            }

            // Each text is sent and the push it causes is read off the student's stream; only then
            // is its message long-pressed and collected, and each collect must raise the 收藏成功
            // toast.
            for (String text : new String[] {"要交", "周五见"}) {
                ((EditText) chat.findViewById(R.id.message_text)).setText(text);
                chat.findViewById(R.id.send_message_btn).performClick();
                StartDriver.settle();
                readPush(streams.in(), 769);
                assertTrue(StartDriver.tap(longPress(chat, text), "收藏"));
                assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
            }
            // The student's text offers no 收藏 entry, so the tap finds nothing; the still open
            // popup is then dismissed before leaving the chat.
            assertFalse(StartDriver.tap(longPress(chat, "明天交作业吗"), "收藏"));
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

            StartDriver.back(chat);
            StartDriver.tab(main, R.id.tabbutton_my);
            assertTrue(StartDriver.tap(main, "我的收藏"));
            // Each collected text must be listed followed by the sender's name 演示老师, in either
            // order.
            String favorites = StartDriver.screen(StartDriver.next());
            assertTrue(favorites, favorites.contains("周五见\n演示老师\n") && favorites.contains("要交\n演示老师\n"));
        } finally {
            servers.stop();
        }
    }
}
