package com.fenvilin.letalk.ui.activity.message;

import static com.fenvilin.letalk.imservice.manager.ChatJobTest.read;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.logInAsStudent;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.sendText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.imservice.manager.ChatJobTest;
import com.fenvilin.letalk.protobuf.ProtoMessages;
import com.fenvilin.letalk.security.Security;
import com.fenvilin.letalk.ui.activity.PreviewMessageImagesActivity;
import com.fenvilin.letalk.ui.activity.group.GroupRecordQueryChatActivity;
import com.fenvilin.letalk.ui.entity.media.Photo;
import com.fenvilin.stubserver.StubServers;
import com.google.protobuf.nano.MessageNano;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The chat window through the app's screens: "student" (a plain socket) sends
 * "demo" two texts while demo is logged out; demo logs in and opens the chat from the session list,
 * which fetches them from the server. A text, a photo the camera app takes and one the
 * album hands back reach student; demo's own text is recalled by a long press (student's offers
 * no recall); the chat details lead to the chat-record search, by text, by date and to the pictures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MessageActivityTest {

    @Test
    public void chatFromTheSessionListSendsTextAndPicturesRecallsAndSearches() throws Exception {
        // the phone keeps the school's time zone, in which the app dates its messages
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        StubServers servers = StartDriver.startServers();
        try (Socket student = new Socket("127.0.0.1", servers.im.getPort())) {
            // sent while demo is logged out: the chat fetches them from the server
            ChatJobTest.Streams streams = logInAsStudent(student);
            sendText(streams.out(), streams.in(), 10002, 10001, "明天交作业吗");
            sendText(streams.out(), streams.in(), 10002, 10001, "几点交");
            DataInputStream in = streams.in();
            Activity main = StartDriver.logInOnScreen();
            assertTrue(StartDriver.tap(main, "演示学生"));
            Activity chat = StartDriver.next();
            assertEquals(MessageActivity.class, chat.getClass());
            String shown = StartDriver.screen(chat);
            assertTrue(shown, shown.indexOf("明天交作业吗") >= 0 && shown.indexOf("明天交作业吗") < shown.indexOf("几点交"));

            ((EditText) chat.findViewById(R.id.message_text)).setText("要交");
            chat.findViewById(R.id.send_message_btn).performClick();
            StartDriver.settle();
            ProtoMessages.Device sent = MessageNano.mergeFrom(new ProtoMessages.Device(), read(in));
            assertEquals("要交", content(sent));

            // the camera app writes its photo where it was asked to; "+" shows 拍照 and 相册
            assertFalse(StartDriver.tap(chat, "拍照"));
            tapPlus(chat);
            assertTrue(StartDriver.tap(chat, "拍照"));
            Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            picture(new File(chat.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()));
            shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
            StartDriver.settle();
            assertTrue(content(MessageNano.mergeFrom(new ProtoMessages.Device(), read(in))).startsWith("&$#@~^@[{:http://127.0.0.1:"));

            // the album hands back the photo picked
            assertFalse(StartDriver.tap(chat, "相册"));
            tapPlus(chat);
            assertTrue(StartDriver.tap(chat, "相册"));
            Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MessagePickPhotoActivity.class.getName(), album.getComponent().getClassName());
            ArrayList<Photo> photos = new ArrayList<>();
            photos.add(new Photo(1, picture(new File(chat.getCacheDir(), "album.png")).getPath()));
            shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("DATA", photos));
            StartDriver.settle();
            assertTrue(content(MessageNano.mergeFrom(new ProtoMessages.Device(), read(in))).startsWith("&$#@~^@[{:http://127.0.0.1:"));

            // student's message offers no recall; demo's own is recalled, and student is told
            View popup = longPress(chat, "明天交作业吗");
            assertFalse(StartDriver.tap(popup, "撤回"));
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();   // a tap beside it
            popup = longPress(chat, "要交");
            assertTrue(StartDriver.tap(popup, "撤回"));
            ProtoMessages.Setting recalled = MessageNano.mergeFrom(new ProtoMessages.Setting(), read(in));
            assertEquals(sent.platform, recalled.count);

            assertTrue(StartDriver.tap(chat, "更多"));
            Activity details = StartDriver.next();
            assertTrue(StartDriver.tap(details, "查找聊天记录"));
            Activity search = StartDriver.next();
            assertEquals(GroupRecordQueryChatActivity.class, search.getClass());
            ((EditText) search.findViewById(R.id.chat_title_search)).setText("作业");
            assertTrue(StartDriver.tap(search, "搜索“作业”"));
            String found = StartDriver.screen(search);
            assertTrue(found, found.contains("演示学生\n") && found.contains("明天交作业吗\n"));

            // emptied, the search offers its rows: a day that holds messages opens them, the pictures sent show
            ((EditText) search.findViewById(R.id.chat_title_search)).setText("");
            assertTrue(StartDriver.tap(search, "日期"));
            assertTrue(StartDriver.tap(StartDriver.next(), String.valueOf(Calendar.getInstance().get(Calendar.DATE))));
            found = StartDriver.screen(StartDriver.next());
            assertTrue(found, found.contains("明天交作业吗\n"));
            assertTrue(StartDriver.tap(search, "图片及视频"));
            ViewGroup pictures = (ViewGroup) StartDriver.next().findViewById(R.id.rv_view);
            assertEquals(3, pictures.getChildCount());   // the week's heading and the two pictures
            pictures.getChildAt(2).performClick();
            StartDriver.settle();
            Activity preview = StartDriver.next();
            assertEquals(PreviewMessageImagesActivity.class, preview.getClass());

            // swiped to the other picture, the preview shows a dot for each picture
            ViewPager pager = (ViewPager) preview.findViewById(R.id.viewpager);
            pager.setCurrentItem(1 - pager.getCurrentItem());
            assertEquals(pager.getAdapter().getCount(), ((ViewGroup) preview.findViewById(R.id.viewGroup)).getChildCount());
        } finally {
            servers.stop();
        }
    }

    private static String content(ProtoMessages.Device message) {
        return new String(Security.getInstance().DecryptMsg(new String(message.token, StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }

    /** Taps the input bar's "+", a picture a user sees. */
    private static void tapPlus(Activity chat) {
        ImageView plus = (ImageView) chat.findViewById(R.id.show_add_photo_btn);
        assertTrue(plus.isShown() && plus.getDrawable() != null && plus.getWidth() > 0);
        plus.performClick();
        StartDriver.settle();
    }

    /** A small picture saved to the file. */
    static File picture(File file) throws IOException {
        try (FileOutputStream stream = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return file;
    }

    /** Long-presses the message showing this text (the text, or the card around it); the content of the popup that opens. */
    public static View longPress(Activity chat, String message) {
        ArrayList<View> found = new ArrayList<>();
        chat.getWindow().getDecorView().findViewsWithText(found, message, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown() && message.contentEquals(((TextView) view).getText())) {
                while (!view.isLongClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performLongClick();
                StartDriver.settle();
                return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            }
        }
        throw new AssertionError("no message " + message);
    }
}
