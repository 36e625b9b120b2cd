/*
 * Picks photos from the chat's album against stub servers, while a student on a raw socket
 * receives what demo sends. A content provider registered under the media store authority supplies
 * the album's rows. The test walks the grid and the preview through picking and unpicking, then
 * sends both photos. It reads and decrypts two pushes on the student's socket and counts the
 * picture rows in the chat.
 */
package com.fenvilin.letalk.ui.activity.message;

import static com.fenvilin.letalk.imservice.manager.ChatJobTest.logInAsStudent;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.readPush;
import static com.fenvilin.letalk.imservice.manager.ChatJobTest.sendText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Checkable;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.imservice.manager.ChatJobTest;
import com.fenvilin.letalk.protobuf.ProtoMessages;
import com.fenvilin.letalk.security.Security;
import com.fenvilin.letalk.ui.widget.message.ImageRenderView;
import com.fenvilin.stubserver.StubServers;
import com.google.protobuf.nano.MessageNano;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * The album from the chat window's "+": the phone's camera folder lists two photos; 预览 with none
 * picked is refused; one picked and unticked in 预览 shows unticked in the album; both picked, 预览
 * shows them, its 发送 with both unpicked there is refused, and with both picked again sends them,
 * which reach student, two pictures, and show in the chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AlbumPickJobTest {

    @Test
    public void twoPhotosArePickedPreviewedAndSent() throws Exception {
        StubServers servers = StartDriver.startServers();
        // Registering this provider under the media store authority makes the album's queries
        // reach PhoneGallery.
        Robolectric.setupContentProvider(PhoneGallery.class, MediaStore.AUTHORITY);
        try (Socket student = new Socket("127.0.0.1", servers.im.getPort())) {
            ChatJobTest.Streams streams = logInAsStudent(student);
            sendText(streams.out(), streams.in(), 10002, 10001, "发照片来");
            Activity main = StartDriver.logInOnScreen();
            assertTrue(StartDriver.tap(main, "演示学生"));
            Activity chat = StartDriver.next();
            assertTrue(StartDriver.tap(chat.findViewById(R.id.show_add_photo_btn)));
            assertTrue(StartDriver.tap(chat, "相册"));
            Activity album = StartDriver.next();
            assertTrue(StartDriver.screen(album), StartDriver.tapItem(album.getWindow().getDecorView(), "相机"));
            Activity grid = StartDriver.next();

            assertTrue(StartDriver.tap(grid, "预览"));
            assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast());
            ViewGroup photos = (ViewGroup) grid.findViewById(R.id.gridview);
            assertEquals(2, photos.getChildCount());
            // The first photo is ticked, then unticked in its preview; once the preview is closed,
            // the grid must show it unticked.
            assertTrue(StartDriver.tap(photos.getChildAt(0).findViewById(R.id.isselected)));
            assertTrue(StartDriver.tap(grid, "预览"));
            Activity unpick = StartDriver.next();
            assertTrue(StartDriver.tap(unpick.findViewById(R.id.select_btn)));
            assertTrue(StartDriver.tap(unpick.findViewById(R.id.back_btn)));
            StartDriver.closeFinished();
            assertFalse(((Checkable) photos.getChildAt(0).findViewById(R.id.isselected)).isChecked());
            for (int i = 0; i < 2; i++) {
                assertTrue(StartDriver.tap(photos.getChildAt(i).findViewById(R.id.isselected)));
            }
            assertTrue(StartDriver.screen(grid), StartDriver.tap(grid, "预览"));
            Activity preview = StartDriver.next();
            assertEquals(MessagePreviewActivity.class, preview.getClass());
            ViewPager pager = (ViewPager) preview.findViewById(R.id.viewPager);
            // Four taps on select while paging 0, 1, 0, 1: at i 0 and 1 both photos are unpicked,
            // so 发送 at i 2 must leave the preview open; i 2 and 3 pick both again, and the button
            // then reads 发送(2).
            for (int i = 0; i < 4; i++) {
                if (i == 2) {
                    assertTrue(StartDriver.tap(preview, "发送"));
                    assertFalse(preview.isFinishing());
                }
                pager.setCurrentItem(i % 2);
                assertTrue(StartDriver.tap(preview.findViewById(R.id.select_btn)));
            }
            assertTrue(StartDriver.screen(preview), StartDriver.tap(preview, "发送(2)"));
            // One close for each of the three screens stacked over the chat: the album, the grid
            // and the preview.
            for (int i = 0; i < 3; i++) {
                StartDriver.closeFinished();
            }
            Set<String> urls = new HashSet<>();
            for (int i = 0; i < 2; i++) {
                ProtoMessages.Device sent = MessageNano.mergeFrom(new ProtoMessages.Device(), readPush(streams.in(), 769));
                String content = new String(Security.getInstance().DecryptMsg(new String(sent.token, StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
                // Each content must start with the expected prefix, and urls.add returns false on
                // a duplicate, so the two sends must differ.
                assertTrue(content, content.startsWith("&$#@~^@[{:http://127.0.0.1:") && urls.add(content));
            }
            ViewGroup rows = (ViewGroup) chat.findViewById(R.id.message_list);
            int pictures = 0;
            for (int i = 0; i < rows.getChildCount(); i++) {
                pictures += rows.getChildAt(i) instanceof ImageRenderView ? 1 : 0;
            }
            assertEquals(2, pictures);
        } finally {
            servers.stop();
        }
    }

    /** The phone's media store: two photos in its camera folder. */
    public static class PhoneGallery extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor's columns are the caller's projection, and RowBuilder.add by name ignores
            // any column not in it, so one way of building rows serves any query.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Rows are added with id 2 first, then id 1; DATE_ADDED and DATE_TAKEN are both the
            // id, so the cursor's order and its date order agree.
            for (int id = 2; id >= 1; id--) {
                File file;
                try {
                    // Each query writes the file again, so the path in DATA exists when the album
                    // reads it.
                    file = MessageActivityTest.picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + id + ".png"));
                } catch (IOException e) {
                    // query may not throw a checked exception, so a failed write is rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                }
                MatrixCursor.RowBuilder row = cursor.newRow();
                row.add(MediaStore.Images.ImageColumns._ID, id);
                row.add(MediaStore.Images.ImageColumns.DATA, file.getPath());
                // Both rows share one bucket, so the album shows a single 相机 folder that holds two
                // photos.
                row.add(MediaStore.Images.ImageColumns.BUCKET_ID, "camera");
                row.add(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, "相机");
                row.add(MediaStore.Images.ImageColumns.DATE_ADDED, id);
                row.add(MediaStore.Images.ImageColumns.SIZE, file.length());
                // WIDTH and HEIGHT match the 40 by 30 bitmap that picture writes.
                row.add(MediaStore.Images.ImageColumns.WIDTH, 40);
                row.add(MediaStore.Images.ImageColumns.HEIGHT, 30);
                row.add(MediaStore.Images.ImageColumns.DATE_TAKEN, String.valueOf(id));
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only query supplies data; getType, insert, delete and update answer null or zero.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
