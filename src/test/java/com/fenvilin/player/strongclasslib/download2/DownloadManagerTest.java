package com.fenvilin.player.strongclasslib.download2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.database.DownloadInfoDao;
import com.fenvilin.player.strongclasslib.database.ResourceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import fi.iki.elonen.NanoHTTPD;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {

    @Test
    public void downloadedPackageIsUnzippedAndMarkedDone() throws Exception {
        NanoHTTPD server = servePackage(packageBytes());
        try {
            // User id 43 is the one assertUnzippedAndDone queries, so the download's row has to be
            // written under the user set here.
            CmakeGlobalData.init(RuntimeEnvironment.getApplication(), "", 43L, "Ann", "tk", 3L);
            File dir = Files.createTempDirectory("cw").toFile();
            DownloadManager.getInstance().startDownloadTask(9L,
                    "http://127.0.0.1:" + server.getListeningPort() + "/9.zip", dir.getPath(), "9.zip", true);
            assertUnzippedAndDone(9L, dir);
        } finally {
            server.stop();
            CmakeGlobalData.logout();
        }
    }

    /** A download stopped one byte short of its end fetches that byte before it is unzipped. */
    @Test
    public void resumedPackageOneByteShortIsCompletedAndUnzipped() throws Exception {
        byte[] body = packageBytes();
        NanoHTTPD server = servePackage(body);
        try {
            CmakeGlobalData.init(RuntimeEnvironment.getApplication(), "", 43L, "Ann", "tk", 3L);
            File dir = Files.createTempDirectory("cw").toFile();
            String url = "http://127.0.0.1:" + server.getListeningPort() + "/8.zip";
            // The part file gets every byte but the last. For a body of n bytes it is n-1 long,
            // which matches the n-1 values saved in the DownloadInfo. That leaves the manager one
            // byte to ask for, and servePackage answers the Range request with a 206 carrying that
            // single byte.
            Files.write(new File(dir, "8.zip.part0").toPath(), Arrays.copyOf(body, body.length - 1));
            DownloadInfoDao.saveDownloadInfo(new DownloadInfo(0, 0, body.length - 1, body.length - 1, url, dir.getPath()));
            DownloadManager.getInstance().startDownloadTask(8L, url, dir.getPath(), "8.zip", true);
            assertUnzippedAndDone(8L, dir);
        } finally {
            server.stop();
            CmakeGlobalData.logout();
        }
    }

    /** A second user on the device downloading a courseware the first user holds keeps both rows. */
    @Test
    public void secondUserDownloadingTheSameCoursewareKeepsTheFirstUsersRow() throws Exception {
        NanoHTTPD server = servePackage(packageBytes());
        try {
            CmakeGlobalData.init(RuntimeEnvironment.getApplication(), "", 42L, "Tom", "tk", 3L);
            // The first user's row for courseware 7 is written under user 42 before switching to
            // user 43. The later download must therefore add a second row, and the final assertion
            // checks that the first row still holds its own savePath.
            ResourceDao.addResource(7L, 42L, "/tmp/cw", "7.zip", 3);
            CmakeGlobalData.init(RuntimeEnvironment.getApplication(), "", 43L, "Ann", "tk2", 3L);
            File dir = Files.createTempDirectory("cw").toFile();
            DownloadManager.getInstance().startDownloadTask(7L,
                    "http://127.0.0.1:" + server.getListeningPort() + "/7.zip", dir.getPath(), "7.zip", true);
            assertUnzippedAndDone(7L, dir);
            assertEquals("/tmp/cw", ResourceDao.queryResource(7L, 42L).savePath);
        } finally {
            server.stop();
            CmakeGlobalData.logout();
        }
    }

    /** A part whose answer ends before the part's last byte is not taken as done. */
    @Test
    public void partCutShortIsNotFinished() throws Exception {
        final byte[] body = packageBytes();
        // This server ignores any Range header and always sends all but the last byte as a chunked
        // 206. A chunked answer carries no Content-Length, so the client can only notice the
        // shortfall from the bytes it actually receives.
        NanoHTTPD server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                return newChunkedResponse(Response.Status.PARTIAL_CONTENT, "application/zip",
                        new ByteArrayInputStream(body, 0, body.length - 1));
            }
        };
        server.start();
        try {
            CmakeGlobalData.init(RuntimeEnvironment.getApplication(), "", 43L, "Ann", "tk", 3L);
            File dir = Files.createTempDirectory("cw").toFile();
            String url = "http://127.0.0.1:" + server.getListeningPort() + "/6.zip";
            // The part spans bytes 0 to n-1 but the answer holds only n-1 bytes. run is called on
            // the test thread, not start, so isFinished and the error code can be read as soon as
            // it returns.
            DownloadThread thread = new DownloadThread(
                    new DownloadInfo(0, 0, body.length - 1, 0, url, dir.getPath()), new File(dir, "6.zip.part0"));
            thread.run();
            assertFalse(thread.isFinished());
            assertEquals(1, thread.getErrorCode());
        } finally {
            server.stop();
            CmakeGlobalData.logout();
        }
    }

    /**
     * Closing the ZipOutputStream inside the try writes the archive's central directory before
     * toByteArray reads the buffer. Without that, the bytes would not form a complete zip for the
     * unzip step to open.
     */
    private static byte[] packageBytes() throws Exception {
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            zip.putNextEntry(new ZipEntry("json_info.txt"));
            zip.write("{}".getBytes("UTF-8"));
            zip.closeEntry();
        }
        return zipBytes.toByteArray();
    }

    /** Serves body, or its tail from the first byte a Range header asks for. */
    private static NanoHTTPD servePackage(final byte[] body) throws Exception {
        NanoHTTPD server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                String range = session.getHeaders().get("range");
                // A header such as bytes=123- is cut between index 6, just after "bytes=", and the
                // first dash, giving 123. Only the start offset is read, and with no Range header
                // from is 0.
                int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
                // Offset 0 gets a 200 with the whole body. Any other offset gets a 206 whose fixed
                // length is body.length - from, for example 1 byte when from is n-1.
                return newFixedLengthResponse(from == 0 ? Response.Status.OK : Response.Status.PARTIAL_CONTENT,
                        "application/zip", new ByteArrayInputStream(body, from, body.length - from), body.length - from);
            }
        };
        server.start();
        return server;
    }

    private static void assertUnzippedAndDone(long cwId, File dir) throws Exception {
        // The download finishes off the test thread, so the status is polled every 100 ms for up
        // to 15 seconds. It is asserted once more after the loop, so a timeout fails showing the
        // last status seen.
        long end = System.currentTimeMillis() + 15000;
        while (ResourceDao.queryResource(cwId, 43L).status != 3 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(3, ResourceDao.queryResource(cwId, 43L).status);
        assertTrue(new File(dir, "json_info.txt").exists());
    }
}
