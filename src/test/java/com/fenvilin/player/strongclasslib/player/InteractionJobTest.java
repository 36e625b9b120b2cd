/*
 * Drives the tabs under a playing lesson through its WebView and the script bridges it exposes.
 * Each tab label must load its own page for node 301. The homework bridge opens a Cordova activity
 * on the homework URL, and the courseware bridge opens a Word courseware screen. The notes bridge
 * opens an editor: its text and a gallery picture, returned as an activity result, are saved and
 * checked on the stub server down to the picture's first bytes. The discussion bridge refuses an
 * empty submit, then posts a question and a reply tied to it by queId.
 */
package com.fenvilin.player.strongclasslib.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.player.strongclasslib.CourseDriver;
import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.cordova.CmakeCordovaActivity;
import com.fenvilin.stubserver.StubServers;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The tabs under the playing lesson load their own pages; a note with text and a picture from the
 * gallery, asked from the notes page, is saved; a question asked on the discussion page and a reply
 * to it reach the server; the homework page opens a homework, the courseware page a Word file.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractionJobTest {

    @Test
    public void tabsNotesAndDiscussion() throws Exception {
        StubServers servers = CourseDriver.startServers(12000);
        try {
            Activity player = CourseDriver.play("认识几分之一");
            WebView tabPage = (WebView) player.findViewById(R.id.view_discuss_note_webview);
            // Each pair is a tab label and the prefix its page URL must start with. Only the
            // prefix is compared, so anything the page appends after nodeId=301& is allowed.
            String[][] tabs = {{"讨论", "https://resource.learnhub.example/auth/m/common/discuss/discuss.htm?nodeId=301&"},
                    {"笔记", "https://note.learnhub.example/auth/m/common/vodNote.htm?nodeId=301&"},
                    {"作业", "https://resource.learnhub.example/auth/m/common/study/studyHomeworkList.htm?nodeId=301&"},
                    {"课件", "https://resource.learnhub.example/auth/m/common/study/studyCoursewareList.htm?nodeId=301&"}};
            for (String[] tab : tabs) {
                assertTrue(tab[0], StartDriver.tap(player, tab[0]));
                // The loaded URL is passed as the failure message, so a wrong tab reports the
                // address it actually loaded.
                assertTrue(shadowOf(tabPage).getLastLoadedUrl(), shadowOf(tabPage).getLastLoadedUrl().startsWith(tab[1]));
            }

            // the homework page's answer button opens the homework in the Cordova page; the courseware page opens a Word file
            assertTrue(StartDriver.tap(player, "作业"));
            String homework = "https://homework.learnhub.example/auth/m/student/doWork.htm?homeworkDtlId=72";
            // doHomeWork is called on the HomeWork bridge the way the page's script would call it.
            // The next started activity must be the Cordova page, and the first child of its
            // content view must be the WebView that loaded the homework URL.
            CourseDriver.call(CourseDriver.bridge(tabPage, "HomeWork"), "doHomeWork", homework, "分数作业");
            Activity work = StartDriver.next();
            assertEquals(CmakeCordovaActivity.class, work.getClass());
            assertEquals(homework, shadowOf((WebView) ((ViewGroup) work.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
            assertTrue(StartDriver.tap(player, "课件"));
            CourseDriver.call(CourseDriver.bridge(tabPage, "CourseWare"), "openCourseware", "doc", 301L, "f-doc");
            // The Word screen is read as text, and its class name, the counter 1/2 and the file
            // title must appear in that order.
            assertTrue(StartDriver.screen(StartDriver.next()).contains("WordCoursewareActivity\n1/2\n分数讲义\n"));

            // the notes page's "add a note" button: a note with a word and a picture from the gallery
            assertTrue(StartDriver.tap(player, "笔记"));
            // addNote with an empty argument opens the note editor. Its save, camera and picture
            // buttons and its title must appear in that order.
            CourseDriver.call(CourseDriver.bridge(tabPage, "Note"), "addNote", "");
            String screen = StartDriver.screen(player);
            assertTrue(screen, screen.contains("保存\n拍照\n图片\n添加笔记\n"));
            // The editor's buttons are looked up under the root view that holds the content field,
            // so taps go to that view rather than to the player.
            View editor = player.findViewById(R.id.et_discuss_content).getRootView();
            ((EditText) editor.findViewById(R.id.et_discuss_content)).setText("二分之一就是一半");
            assertTrue(StartDriver.tap(editor, "图片"));
            // The picture button must start a pick request for a result. The test answers that
            // request itself with a 40 by 30 red JPEG written to the cache directory.
            ShadowActivity.IntentForResult pick = shadowOf(player).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "half.jpg");
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Save is tapped only after the result has been delivered and settle has run, so the
            // note is saved with the picture already attached.
            shadowOf(player).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            StartDriver.settle();
            assertTrue(StartDriver.tap(editor, "保存"));
            assertEquals(1, servers.api.courses.notes.size());
            JsonObject note = servers.api.courses.notes.values().iterator().next();
            assertEquals(301, note.get("csId").getAsLong());
            JsonObject record = note.getAsJsonObject("record");
            assertEquals("二分之一就是一半", record.get("content").getAsString());
            // The saved imageUrl is fetched, and its first two bytes must be 0xFF 0xD8, the JPEG
            // start-of-image marker. That shows the server holds the picture data and not just a
            // link to it.
            try (InputStream picture = new URL(record.get("imageUrl").getAsString()).openStream()) {
                assertEquals(0xFF, picture.read());
                assertEquals(0xD8, picture.read());
            }
            // Only the last entry in the reward list is read, and it must be the one for writing
            // this note in the lesson.
            assertTrue(servers.api.courses.incentives.get(servers.api.courses.incentives.size() - 1).get("detail").getAsString().endsWith("《认识几分之一》记笔记一份"));

            // the discussion page: an empty question is refused, then a question and a reply to it
            assertTrue(StartDriver.tap(player, "讨论"));
            CourseDriver.call(CourseDriver.bridge(tabPage, "Discuss"), "addDiscuss", "");
            editor = player.findViewById(R.id.et_discuss_content).getRootView();
            assertTrue(StartDriver.screen(player).contains("发起讨论"));
            // The empty submit must raise the toast asking for content. The question count of one
            // checked later shows that nothing was posted for it.
            assertTrue(StartDriver.tap(editor, "提交"));
            assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
            submit(player, "为什么要平均分？");
            assertEquals(1, servers.api.courses.questions.size());
            JsonObject question = servers.api.courses.questions.get(0);
            assertEquals("为什么要平均分？", question.get("content").getAsString());
            assertEquals(301, question.get("nodeId").getAsLong());

            // replyDiscuss takes URL-encoded JSON. With replyId 0 and the question's queId, the
            // reply must reach the server carrying that same queId.
            CourseDriver.call(CourseDriver.bridge(tabPage, "Discuss"), "replyDiscuss",
                    URLEncoder.encode("{\"replyId\":0,\"queId\":" + question.get("queId").getAsLong() + "}", "UTF-8"));
            submit(player, "不平均就不是几分之一");
            assertEquals(2, servers.api.courses.questions.size());
            JsonObject reply = servers.api.courses.questions.get(1);
            assertEquals("不平均就不是几分之一", reply.get("content").getAsString());
            assertEquals(question.get("queId"), reply.get("queId"));
        } finally {
            servers.stop();
        }
    }

    /** Writes the words in the open editor and taps its button. */
    private static void submit(Activity player, String words) {
        // The root view is taken from the player on each call, so the helper works on whichever
        // editor is open at the time.
        View editor = player.findViewById(R.id.et_discuss_content).getRootView();
        ((EditText) editor.findViewById(R.id.et_discuss_content)).setText(words);
        assertTrue(StartDriver.tap(editor, "提交"));
    }
}
