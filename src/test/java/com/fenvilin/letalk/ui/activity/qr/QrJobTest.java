package com.fenvilin.letalk.ui.activity.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.security.Security;
import com.fenvilin.letalk.ui.activity.CaptureActivity;
import com.fenvilin.letalk.ui.activity.ErpWebLoginConfirmActivity;
import com.fenvilin.letalk.ui.activity.MainActivity;
import com.fenvilin.letalk.ui.activity.contact.FriendInfoActivity;
import com.fenvilin.letalk.zbar.camera.CameraManager;
import com.fenvilin.stubserver.StubServers;
import com.fenvilin.stubserver.UserStore;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The QR scanner from the main screen, "demo" logged in: a user's code from an album picture opens
 * the user's info (an ERP code there is not read); ERP codes before the camera are scanned on the
 * stub server and confirmed (an expired one refused), and a web page's login code is scanned and
 * cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class QrJobTest {

    @Test
    public void scanCodesFromTheAlbumAndTheCameraAndConfirmOrCancelAWebLogin() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            // the phone is on silent: the scanner vibrates and does not beep
            ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
            Activity main = StartDriver.mainScreen(UserStore.SAMPLE_ACCOUNT, UserStore.SAMPLE_PASSWORD);

            // a user's card from the album opens the user's info
            Activity next = scanFromAlbum(main, "{\"type\":1,\"content\":{\"userId\":10002}}");
            assertEquals(FriendInfoActivity.class, next.getClass());
            assertEquals(10002, next.getIntent().getLongExtra("key_peerid", 0));
            next.finish();
            // the album reads only user and group codes
            next = scanFromAlbum(main, erp("e1", "2099/01/01 00:00:00"));
            assertEquals(CaptureActivity.class, next.getClass());
            assertEquals(next.getString(R.string.qr_code_get_fail), ShadowToast.getTextOfLatestToast());
            next.finish();

            // an ERP code before the camera: scanned on the server, confirmed on the confirm screen
            next = scanFromCamera(main, erp("e1", "2099/01/01 00:00:00"));
            assertEquals(ErpWebLoginConfirmActivity.class, next.getClass());
            assertTrue(StartDriver.screen(next).contains("demo"));
            assertTrue(StartDriver.tap(next, "确认登录"));
            assertEquals(4, servers.api.scanLogins.state("e1", "demo"));
            assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
            assertEquals(MainActivity.class, StartDriver.next().getClass());
            // an expired one is refused on the spot
            next = scanFromCamera(main, erp("e2", "2020/01/01 00:00:00"));
            assertEquals(CaptureActivity.class, next.getClass());
            assertTrue(StartDriver.screen(next).contains(next.getString(R.string.qr_code_expire_time_please_refresh)));
            assertEquals(0, servers.api.scanLogins.state("e2", "demo"));
            next.finish();

            // a web page's login code: scanned, then cancelled on the confirm screen
            String web = "{\"type\":4,\"content\":{\"expireTime\":\"2099/01/01 00:00:00\"}}";
            next = scanFromCamera(main, web);
            assertEquals(ErpWebLoginConfirmActivity.class, next.getClass());
            // the scanned text is the login's id
            String id = next.getIntent().getStringExtra("uuid");
            assertEquals(1, servers.api.scanLogins.state(id, null));
            assertTrue(StartDriver.tap(next, "取消登录"));
            assertEquals(5, servers.api.scanLogins.state(id, null));
        } finally {
            servers.stop();
        }
    }

    private static String erp(String id, String expires) {
        return "{\"type\":3,\"content\":{\"erp_id\":\"" + id + "\",\"expire_time\":\"" + expires + "\"}}";
    }

    /** Opens the scanner as the chat tab's "+" popup does, picks a picture of the code from the album; the screen that opens. */
    static Activity scanFromAlbum(Activity main, String content) throws Exception {
        main.startActivity(new Intent(main, CaptureActivity.class));
        CaptureActivity capture = (CaptureActivity) StartDriver.next();
        shadowOf(capture).clickMenuItem(R.id.menu_confirm);
        Intent picker = shadowOf(capture).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(qrPicture(capture, content).getPath());
        shadowOf(capture).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", picked));
        StartDriver.settle();
        Activity next = StartDriver.next();
        return next == null ? capture : next;
    }

    /** Opens the scanner as the chat tab's "+" popup does and holds the code before the camera; the screen that opens. */
    static Activity scanFromCamera(Activity main, String content) throws Exception {
        main.startActivity(new Intent(main, CaptureActivity.class));
        CaptureActivity capture = (CaptureActivity) StartDriver.next();
        SurfaceView preview = capture.findViewById(R.id.capture_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        Point size = CameraManager.get().getCameraResolution();
        // a frame of the camera's preview (luma, then chroma) with the code inside the crop box
        byte[] frame = new byte[size.x * size.y * 3 / 2];
        java.util.Arrays.fill(frame, 0, size.x * size.y, (byte) 255);
        int side = Math.min(capture.getCropWidth(), capture.getCropHeight());
        BitMatrix matrix = new QRCodeWriter().encode(encrypted(content), BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                frame[(capture.getCropTop() + y) * size.x + capture.getCropLeft() + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        shadowOf(camera).invokePreviewCallback(frame);
        StartDriver.settle();
        Activity next = StartDriver.next();
        return next == null ? capture : next;
    }

    private static String encrypted(String content) {
        return new String(Security.getInstance().EncryptMsg(content), StandardCharsets.UTF_8);
    }

    /** A picture file of the code the app makes of this content. */
    static File qrPicture(Activity activity, String content) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(encrypted(content), BarcodeFormat.QR_CODE, 300, 300);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(300, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("code", ".png", activity.getCacheDir());
        javax.imageio.ImageIO.write(image, "png", file);
        return file;
    }
}
