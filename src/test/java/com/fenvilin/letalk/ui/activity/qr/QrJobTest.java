package com.fenvilin.letalk.ui.activity.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.imservice.manager.ChatJobTest;
import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.ui.GroupChatTest;
import com.fenvilin.letalk.ui.GroupLeaveTest;
import com.fenvilin.letalk.security.Security;
import com.fenvilin.letalk.ui.activity.CaptureActivity;
import com.fenvilin.letalk.ui.activity.ErpWebLoginConfirmActivity;
import com.fenvilin.letalk.ui.activity.MainActivity;
import com.fenvilin.letalk.ui.activity.contact.FriendInfoActivity;
import com.fenvilin.letalk.ui.activity.group.GroupQrInfoActivity;
import com.fenvilin.letalk.ui.activity.group.GroupQrQuestionActivity;
import com.fenvilin.letalk.ui.activity.message.MessageActivity;
import com.fenvilin.letalk.ui.activity.setting.UserInfoActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import javax.imageio.ImageIO;

/**
 * The QR scanner from the chat tab's "+" popup, "demo" logged in: the code of my QR card (from 添加朋友)
 * and of a group's card, picked from the album, open my info and the group's chat, a group's code before
 * the camera too (a gone group's code: the join page finds no data); the codes of groups another user made
 * show their info, and joining one lands in its chat, the server telling its members (one dissolved
 * before the join: a new code is asked for); a user's code from the album and before
 * the camera opens the user's info (an ERP code there is not read: the album reads only user and group codes); ERP codes
 * before the camera are scanned on the stub server and confirmed (an expired one refused), and a web
 * page's login code is scanned and cancelled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class QrJobTest {

    @Test
    public void scanCodesFromTheAlbumAndTheCameraAndConfirmOrCancelAWebLogin() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            // the phone is on silent: the scanner vibrates and does not beep
            ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
            GroupChatTest.befriend(servers, 10002, "student", "stud1234");
            GroupChatTest.befriend(servers, 10003, "parent", "pare1234");
            Activity main = StartDriver.mainScreen(UserStore.SAMPLE_ACCOUNT, UserStore.SAMPLE_PASSWORD);

            // my QR card, from the "+" popup's 添加朋友: its code, picked from the album, opens my info
            Activity addFriend = plusPopup(main, "添加朋友");
            assertTrue(StartDriver.tap(addFriend, "我的乐号：demo"));
            Activity card = StartDriver.next();
            assertTrue(StartDriver.screen(card), StartDriver.screen(card).contains("我的二维码\n保存\n演示老师(老师)\n"));
            File picture = cardPicture(card);
            StartDriver.back(card);
            StartDriver.back(addFriend);
            Activity next = scanFromAlbum(main, picture);
            assertEquals(UserInfoActivity.class, next.getClass());
            assertTrue(StartDriver.screen(next).contains("演示老师\ndemo\n"));
            next.finish();

            // the QR card of a group made from the "+" popup: its code from the album, then before the camera, opens the group's chat
            Activity chat = GroupChatTest.startGroup(main, "学习小组");
            assertTrue(StartDriver.tap(chat, "更多"));
            Activity info = StartDriver.next();
            info.findViewById(R.id.iv_group_qrcode).performClick();
            StartDriver.settle();
            card = StartDriver.next();
            picture = cardPicture(card);
            StartDriver.back(card);
            StartDriver.back(info);
            StartDriver.back(chat);
            next = scanFromAlbum(main, picture);
            assertEquals(MessageActivity.class, next.getClass());
            assertTrue(StartDriver.screen(next).contains("学习小组\n"));
            StartDriver.back(next);
            long group = servers.im.groups.get(20001).id;
            next = scanFromCamera(main, "{\"type\":2,\"content\":{\"groupId\":" + group + ",\"groupName\":\"学习小组\",\"sharerUserId\":10001}}");
            assertEquals(MessageActivity.class, next.getClass());
            assertTrue(StartDriver.screen(next).contains("学习小组\n"));
            StartDriver.back(next);
            // the code of a group that is gone: the join page says the group's data is wrong
            next = scanFromCamera(main, "{\"type\":2,\"content\":{\"groupId\":29999,\"groupName\":\"旧群\",\"sharerUserId\":10001}}");
            assertEquals(GroupQrInfoActivity.class, next.getClass());
            assertTrue(StartDriver.screen(next).contains("群数据异常"));
            next.finish();

            // groups student made without demo: a code from the album shows the group's info and joining lands in its chat;
            // one dissolved before the join button is tapped ends on the page that asks for a new code
            try (Socket student = new Socket("127.0.0.1", servers.im.getPort())) {
                student.setSoTimeout(20000);
                DataOutputStream studentOut = new DataOutputStream(student.getOutputStream());
                DataInputStream studentIn = new DataInputStream(student.getInputStream());
                ChatJobTest.logIn(studentOut, studentIn, "student", "stud1234");
                long weekend = GroupLeaveTest.create(studentOut, studentIn, "周末小组", 10003);
                long reading = GroupLeaveTest.create(studentOut, studentIn, "读书小组", 10003);
                next = scanFromAlbum(main, "{\"type\":2,\"content\":{\"groupId\":" + weekend + ",\"groupName\":\"周末\",\"sharerUserId\":10002}}");
                assertEquals(GroupQrInfoActivity.class, next.getClass());
                assertTrue(StartDriver.screen(next), StartDriver.screen(next).contains("群资料\n周末小组\n<申请加入群聊>\n"));
                assertTrue(StartDriver.tap(next, "申请加入群聊"));
                assertEquals("演示老师通过扫描二维码加入了群聊", GroupLeaveTest.tip(studentIn));
                assertTrue(servers.im.groups.get(weekend).members.contains(10001L));
                chat = StartDriver.next();
                StartDriver.closeFinished();   // the group's info screen, finished by the join, is destroyed
                assertEquals(MessageActivity.class, chat.getClass());
                assertTrue(StartDriver.screen(chat).contains("周末小组\n"));
                assertTrue(StartDriver.tap(chat, "更多"));
                info = StartDriver.next();
                assertTrue(StartDriver.screen(info), StartDriver.screen(info).contains("群成员\n3人\n"));
                StartDriver.back(info);
                StartDriver.back(chat);

                next = scanFromCamera(main, "{\"type\":2,\"content\":{\"groupId\":" + reading + ",\"groupName\":\"读书小组\",\"sharerUserId\":10002}}");
                assertTrue(StartDriver.screen(next).contains("读书小组\n<申请加入群聊>\n"));
                LetalkMessages.BlobRecord dissolve = new LetalkMessages.BlobRecord();
                dissolve.version = reading;
                ChatJobTest.write(studentOut, 4, 1097, dissolve);
                ChatJobTest.read(studentIn);
                assertTrue(StartDriver.tap(next, "申请加入群聊"));
                Activity question = StartDriver.next();
                assertEquals(GroupQrQuestionActivity.class, question.getClass());
                assertTrue(StartDriver.screen(question).contains("请联系群主重新生成二维码"));
                question.finish();
                next.finish();
            }

            // a user's card from the album opens the user's info
            next = scanFromAlbum(main, "{\"type\":1,\"content\":{\"userId\":10002}}");
            assertEquals(FriendInfoActivity.class, next.getClass());
            assertEquals(10002, next.getIntent().getLongExtra("key_peerid", 0));
            next.finish();
            // and before the camera
            next = scanFromCamera(main, "{\"type\":1,\"content\":{\"userId\":10003}}");
            assertEquals(FriendInfoActivity.class, next.getClass());
            assertEquals(10003, next.getIntent().getLongExtra("key_peerid", 0));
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

            // a confirm screen left open while the same code is confirmed on another: refused, and may be tried again
            Activity first = scanFromCamera(main, erp("e3", "2099/01/01 00:00:00"));
            assertTrue(StartDriver.tap(scanFromCamera(main, erp("e3", "2099/01/01 00:00:00")), "确认登录"));
            assertEquals(MainActivity.class, StartDriver.next().getClass());
            assertTrue(StartDriver.tap(first, "确认登录"));
            assertEquals("二维码已失效", ShadowToast.getTextOfLatestToast());
            assertTrue(StartDriver.tap(first, "确认登录"));
            first.finish();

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

    /** The chat tab's "+" popup, one of its items tapped; the screen it opens. */
    static Activity plusPopup(Activity main, String item) {
        StartDriver.tab(main, R.id.tabbutton_chat);
        assertTrue(StartDriver.tapMenu(main, R.id.menu_add_friend));
        assertTrue(StartDriver.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item));
        return StartDriver.next();
    }

    /** Opens the scanner from the chat tab's "+" popup, picks a picture of the code from the album; the screen that opens. */
    static Activity scanFromAlbum(Activity main, String content) throws Exception {
        return scanFromAlbum(main, qrPicture(main, content));
    }

    /** The same with a picture file. */
    static Activity scanFromAlbum(Activity main, File picture) throws Exception {
        CaptureActivity capture = (CaptureActivity) plusPopup(main, "扫一扫");
        assertTrue(StartDriver.tapMenu(capture, R.id.menu_confirm));
        Intent picker = shadowOf(capture).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getPath());
        shadowOf(capture).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", picked));
        StartDriver.settle();
        Activity next = StartDriver.next();
        return next == null ? capture : next;
    }

    /** Opens the scanner from the chat tab's "+" popup and holds the code before the camera; the screen that opens. */
    static Activity scanFromCamera(Activity main, String content) throws Exception {
        CaptureActivity capture = (CaptureActivity) plusPopup(main, "扫一扫");
        SurfaceView preview = capture.findViewById(R.id.capture_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        Point size = CameraManager.get().getCameraResolution();
        // a frame of the camera's preview (luma, then chroma) with the code inside the crop box
        byte[] frame = new byte[size.x * size.y * 3 / 2];
        Arrays.fill(frame, 0, size.x * size.y, (byte) 255);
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

    /** A picture file of the code a QR card shows. */
    private static File cardPicture(Activity card) throws Exception {
        Bitmap code = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
        File file = File.createTempFile("card", ".png", card.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            code.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A picture file of the code the app makes of this content. */
    static File qrPicture(Activity activity, String content) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(encrypted(content), BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("code", ".png", activity.getCacheDir());
        ImageIO.write(image, "png", file);
        return file;
    }
}
