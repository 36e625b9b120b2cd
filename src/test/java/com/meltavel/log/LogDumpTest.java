/*
 * Exercises two log collection paths under Robolectric with a plain Application. One test feeds
 * two memory samples to ExcelMemory and reads the sheet back with jxl. Another runs DumpUploadTask
 * against a loopback HttpServer whose address reaches the app through the ServerConfig.PROPERTY
 * system property, checking the upload, the report, removal of the uploaded zip and the failure
 * without a token. The last runs CacheInspect with the host on a port nothing listens on. Each
 * test that sets the property clears it in finally, because it is process-wide and would leak into
 * later tests.
 */
package com.meltavel.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Debug;

import com.fenvilin.letalk.http.ServerConfig;
import com.meltavel.log.cache.CacheInspect;
import com.meltavel.log.dump.DumpUploadTask;
import com.meltavel.log.excel.ExcelMemory;
import com.meltavel.log.listener.IUploadTaskListener;
import com.meltavel.log.watcher.DebuggerManager;
import com.meltavel.resources.ResourceIds;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

/**
 * The log collection jobs: memory samples written to mem.xls, and the on-demand upload of the
 * dumped log zips to the log server (here on loopback through the host setting).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogDumpTest {

    @Test
    public void memorySamplesAreWrittenToExcel() throws Exception {
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        // Only two fields are set, so every other column of this row stays at its default.
        info.dalvikPss = 1200;
        info.otherPrivateDirty = 34;
        ExcelMemory excel = new ExcelMemory();
        excel.addMemoryInfo(info);
        // A default MemoryInfo gives an all-zero second data row.
        excel.addMemoryInfo(new Debug.MemoryInfo());
        File xls = new File(RuntimeEnvironment.getApplication().getCacheDir(), "log/mem.xls");
        excel.dumpMemoryInfoIntoExcel(xls);

        Sheet sheet = Workbook.getWorkbook(xls).getSheet("memory");
        // One header row plus one row per sample: 1 + 2 = 3.
        assertEquals(3, sheet.getRows());
        assertEquals("dalvikPss", sheet.getCell(0, 0).getContents());
        // Column positions come from ExcelMemory: dalvikPss is column 0 and otherPrivateDirty
        // column 8, so row 1 reads "1200" and "34" there.
        assertEquals("otherPrivateDirty", sheet.getCell(8, 0).getContents());
        assertEquals("1200", sheet.getCell(0, 1).getContents());
        assertEquals("34", sheet.getCell(8, 1).getContents());
        assertEquals("0", sheet.getCell(0, 2).getContents());
    }

    @Test
    public void dumpedZipsAreUploadedWithTicketThenReported() throws Exception {
        final List<String> requests = new ArrayList<>();
        // Port 0 lets the system pick a free port, read back when the property is set.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/binary.htm") || path.endsWith("/forword.htm")) {
                // the app's own start may call the same host meanwhile
                requests.add(path + "?" + exchange.getRequestURI().getQuery());
            }
            // The upload answers with a file url, which the report request must then carry as its
            // content parameter.
            byte[] body = (path.endsWith("/binary.htm")
                    ? "{\"success\":true,\"datas\":{\"url\":\"http://files/log.zip\"}}"
                    : "{\"success\":true}").getBytes("UTF-8");
            // The declared length must match the body's byte count, or the client may read a cut
            // or hanging response.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty(ServerConfig.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            Application app = RuntimeEnvironment.getApplication();
            DebuggerManager manager = DebuggerManager.getDefault();
            manager.init(app, DebuggerManager.TYPE_LOG_APP);
            // -1 marks that no callback has come yet; success sets 0 and failure sets its code.
            final int[] result = {-1};
            IUploadTaskListener listener = new IUploadTaskListener() {
                public void onUploadSuccess(DumpUploadTask task) { result[0] = 0; }
                public void onUploadFailure(DumpUploadTask task, int code) { result[0] = code; }
            };

            manager.setAppToken("T-1");
            manager.setEmailContent("log of user 7");
            // an earlier run's log.zip has the same entry name, so it cannot join this archive and
            // its folder is kept for a later upload
            File older = dumpZip(manager.getParentCacheDir(), "2020_01_01_10_00_00");
            File dumped = dumpZip(manager.getParentCacheDir(), "2020_01_02_10_00_00");
            DumpUploadTask task = new DumpUploadTask(app);
            task.setUploadFinishCallback(listener);
            // run is called on the test thread, and the assertions right after rely on the
            // callback having fired by the time it returns.
            task.run();
            assertEquals(0, result[0]);
            assertTrue(older.exists());
            // Exactly one upload followed by one report: the kept older folder added no second
            // upload.
            assertEquals(2, requests.size());
            assertTrue(requests.get(0), requests.get(0).startsWith("/api/w/upload/file/binary.htm?ticket=T-1"));
            assertTrue(requests.get(1), requests.get(1).startsWith("/padlog/forword.htm?"));
            assertTrue(requests.get(1), requests.get(1).contains("content=http://files/log.zip"));
            // A zip that was uploaded and reported is deleted.
            assertFalse(dumped.exists());
            // the policy reports the outcome through the string ids fixed in ResourceIds
            assertEquals("日志上传成功", app.getText(ResourceIds.StringIds.log_upload_success).toString());

            // no app token: nothing is sent, and the failure is reported as a push error
            manager.setAppToken(null);
            dumpZip(manager.getParentCacheDir(), "2020_01_03_10_00_00");
            task = new DumpUploadTask(app);
            task.setUploadFinishCallback(listener);
            task.run();
            // Code 2 is the push error, given here because no token was set.
            assertEquals(2, result[0]);
            // An unchanged count shows that no request reached the server.
            assertEquals(2, requests.size());
        } finally {
            System.clearProperty(ServerConfig.PROPERTY);
            // stop(0) closes the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void startInspectionKeepsLogFoldersBesideManyZips() throws Exception {
        // more than five zips wait for the upload, which fails here (nothing listens on port 1)
        System.setProperty(ServerConfig.PROPERTY, "http://127.0.0.1:1");
        try {
            Application app = RuntimeEnvironment.getApplication();
            DebuggerManager manager = DebuggerManager.getDefault();
            manager.init(app, DebuggerManager.TYPE_LOG_APP);
            manager.setAppToken("T-1");
            manager.setEmailContent("log of user 7");
            File root = new File(app.getCacheDir(), "inspect");
            // getParentFile gives the named folder holding log.zip, which must survive the
            // inspection.
            File logs = dumpZip(root, "2019_01_01_10_00_00").getParentFile();
            // Six more zips lie beside that folder, more than five in all.
            for (int day = 2; day <= 7; day++) {
                // createNewFile returns false for an existing file, so each zip is asserted to be
                // new.
                assertTrue(new File(root, "2019_01_0" + day + "_10_00_00.zip").createNewFile());
            }
            // run is called directly, so the inspection is finished before the check below.
            new CacheInspect(app, root).run();
            assertTrue(logs.exists());
        } finally {
            System.clearProperty(ServerConfig.PROPERTY);
        }
    }

    /**
     * Makes root/dirName/log.zip holding a few bytes and returns the zip; mkdirs also creates a
     * missing root, and an existing folder is reused.
     */
    private static File dumpZip(File root, String dirName) throws Exception {
        File dir = new File(root, dirName);
        dir.mkdirs();
        File zip = new File(dir, "log.zip");
        try (FileOutputStream out = new FileOutputStream(zip)) {
            out.write("logcat".getBytes("UTF-8"));
        }
        return zip;
    }
}
