package com.fenvilin.player.strongclasslib.download2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import fi.iki.elonen.NanoHTTPD;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {

    @Test
    public void downloadedPackageIsUnzippedAndMarkedDone() throws Exception {
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            zip.putNextEntry(new ZipEntry("json_info.txt"));
            zip.write("{}".getBytes("UTF-8"));
            zip.closeEntry();
        }
        final byte[] body = zipBytes.toByteArray();
        NanoHTTPD server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                return newFixedLengthResponse(Response.Status.OK, "application/zip",
                        new ByteArrayInputStream(body), body.length);
            }
        };
        server.start();
        try {
            CmakeGlobalData.init(RuntimeEnvironment.getApplication(), "", 43L, "Ann", "tk", 3L);
            File dir = Files.createTempDirectory("cw").toFile();
            DownloadManager.getInstance().startDownloadTask(9L,
                    "http://127.0.0.1:" + server.getListeningPort() + "/9.zip", dir.getPath(), "9.zip", true);
            long end = System.currentTimeMillis() + 15000;
            while (ResourceDao.queryResource(9L, 43L).status != 3 && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            assertEquals(3, ResourceDao.queryResource(9L, 43L).status);
            assertTrue(new File(dir, "json_info.txt").exists());
        } finally {
            server.stop();
            CmakeGlobalData.logout();
        }
    }
}
