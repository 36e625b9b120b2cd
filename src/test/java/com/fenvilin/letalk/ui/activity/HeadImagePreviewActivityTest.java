/*
 * Drives the app under Robolectric against stub servers, from the logged-in main screen through
 * the profile to the head-image preview. From there it opens the change menu, delivers a fake
 * album result and confirms the crop. It then polls the contact manager until the avatar points at
 * the stub server's file area, and checks that the login info, the stored file and the served
 * bytes all agree.
 */
package com.fenvilin.letalk.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.imservice.manager.IMContactManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.stubserver.StubServers;
import com.fenvilin.stubserver.UserStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The head image of "demo"'s profile (the "my" tab's user row): its menu asks how to get a new one,
 * 拍照, 从相册选择 or 取消; a picture picked from the album and cropped is sent to the server, which holds
 * it, and becomes the user's head image.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadImagePreviewActivityTest {

    @Test
    public void aNewHeadImageIsPickedFromTheAlbumCroppedAndSent() throws Exception {
        // Started before the try, so the finally block only stops servers that actually came up.
        StubServers servers = StartDriver.startServers();
        try {
            Activity main = StartDriver.mainScreen(UserStore.SAMPLE_ACCOUNT, UserStore.SAMPLE_PASSWORD);
            StartDriver.tab(main, R.id.tabbutton_my);
            main.findViewById(R.id.user_container).performClick();
            StartDriver.settle();
            Activity profile = StartDriver.next();
            profile.findViewById(R.id.rl_userfoto).performClick();
            StartDriver.settle();
            Activity head = StartDriver.next();
            assertEquals(HeadImagePreviewActivity.class, head.getClass());
            assertTrue(StartDriver.tapMenu(head, R.id.menu_more));
            Dialog choose = ShadowDialog.getLatestDialog();
            String shown = StartDriver.texts(choose.getWindow().getDecorView());
            assertEquals("<取消>\n<从相册选择>\n<拍照>\n", shown);

            assertTrue(StartDriver.tap(choose.getWindow().getDecorView(), "从相册选择"));
            assertTrue(!choose.isShowing());
            // The album request is kept so its result can be delivered back to the same intent;
            // the queue is then cleared so that the next started activity is the crop screen.
            Intent picker = shadowOf(head).getNextStartedActivityForResult().intent;
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            File picture = new File(head.getCacheDir(), "album.png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                // A real 40x30 PNG is written so that the crop screen gets a decodable image file
                // at a plain path.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ArrayList<String> picked = new ArrayList<>();
            picked.add(picture.getPath());
            // The picker's answer carries the chosen paths as a string list under
            // "SELECTED_PHOTOS"; here it holds one entry.
            shadowOf(head).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", picked));
            StartDriver.settle();
            Activity crop = StartDriver.next();
            assertEquals(CropActivityNew.class, crop.getClass());
            // The crop input is the plain file path parsed as a Uri, with no file scheme added.
            assertEquals(Uri.parse(picture.getPath()), crop.getIntent().getParcelableExtra("com.fenvilin.letalk.crop.InputUri"));
            // the crop taken: the head image goes to the server, and the profile's contact and the login keep the server's url of it
            crop.findViewById(R.id.confirm).performClick();
            StartDriver.closeFinished();
            // Prefix of every URL the stub API server hands out for stored files, built from its
            // live port.
            String url = "http://127.0.0.1:" + servers.api.getPort() + "/files/0/";
            String avatar = null;
            // The upload runs asynchronously, so the avatar is polled up to 50 times, 100 ms apart
            // (about 5 s), settling the main looper each round.
            for (int i = 0; i < 50 && (avatar == null || !avatar.startsWith(url)); i++) {
                Thread.sleep(100);
                StartDriver.settle();
                avatar = IMContactManager.getInstance().getUser(10001).getAvatar();
            }
            // The avatar is passed as the message so that a failure shows the value actually seen.
            assertTrue(avatar, avatar.startsWith(url));
            assertEquals(avatar, IMLoginManager.getInstance().getLoginInfo().getAvatar());
            // The path after the prefix is taken as the name of the stored copy under
            // java.io.tmpdir.
            File sent = new File(System.getProperty("java.io.tmpdir"), avatar.substring(url.length()));
            // Bytes served from the avatar URL must match that stored copy exactly.
            try (InputStream held = new URL(avatar).openStream()) {
                assertArrayEquals(Files.readAllBytes(sent.toPath()), held.readAllBytes());
            }
            // Once the upload has finished, the preview's progress overlay is hidden again.
            assertEquals(View.GONE, head.findViewById(R.id.fl_progress).getVisibility());
        } finally {
            servers.stop();
        }
    }
}
