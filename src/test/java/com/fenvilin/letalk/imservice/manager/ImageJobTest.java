/*
 * Checks the image-send path end to end against stub servers started in-process. A small PNG is
 * written to the app cache, wrapped in an ImageMessage addressed to the student, and handed to the
 * message manager for upload. After the work settles, the student's socket reads the delivered
 * message and decrypts its token. The decrypted text must be a local URL between fixed markers,
 * and an HTTP request to that URL must return the stored file.
 */
package com.fenvilin.letalk.imservice.manager;

import static com.fenvilin.letalk.imservice.manager.ChatJobTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.imservice.entity.ImageMessage;
import com.fenvilin.letalk.protobuf.ProtoMessages;
import com.fenvilin.letalk.security.Security;
import com.fenvilin.stubserver.StubServers;
import com.google.protobuf.nano.MessageNano;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * An image message over the stub servers: "demo" (the app) sends a picture to "student" (a plain
 * socket). UpLoadImageService uploads it to the file server; the message carrying its URL reaches
 * student, and the file is there.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageJobTest {

    /**
     * Peer id of the student account, used as the recipient of the image.
     */
    private static final long STUDENT = 10002;

    @Test
    public void imageIsUploadedAndItsUrlReachesThePeer() throws Exception {
        StubServers servers = StartDriver.startServers();
        // The student's Streams is closed by try-with-resources before the finally block stops the
        // servers.
        try (ChatJobTest.Streams student = ChatJobTest.logInDemoAndStudent(servers)) {
            File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
            // A 40 by 30 solid red bitmap gives non-empty PNG bytes, so the content-length check
            // at the end has something to measure.
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            try (FileOutputStream file = new FileOutputStream(picture)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
            }
            ContactEntity peer = new ContactEntity();
            peer.setPeerId(STUDENT);
            ImageMessage image = ImageMessage.buildForTranspond(new ImageMessage(picture.getPath()),
                    IMLoginManager.getInstance().getLoginInfo(), peer, true);
            // The upload and the send that follows it run off the test thread; settle lets both
            // finish before the student reads its socket.
            IMMessageManager.getInstance().uploadImageMessages(Collections.singletonList(image));
            StartDriver.settle();

            ProtoMessages.Device received = MessageNano.mergeFrom(new ProtoMessages.Device(), read(student.in()));
            String content = new String(Security.getInstance().DecryptMsg(new String(received.token, StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
            // The prefix is 10 characters and the suffix 9, which is why the URL is cut out with
            // substring(10, length - 9); on failure the assertion message prints the whole
            // content.
            assertTrue(content, content.startsWith("&$#@~^@[{:http://127.0.0.1:") && content.endsWith(":}]&$~@#@"));
            HttpURLConnection file = (HttpURLConnection) new URL(content.substring(10, content.length() - 9)).openConnection();
            // A 200 response together with a positive length shows the file server holds bytes
            // under the URL the peer received.
            assertEquals(200, file.getResponseCode());
            assertTrue(file.getContentLength() > 0);
        } finally {
            servers.stop();
        }
    }
}
