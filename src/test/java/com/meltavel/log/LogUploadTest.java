package com.meltavel.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.activity.MainActivity;
import com.fenvilin.stubserver.LogStore;
import com.fenvilin.stubserver.StubServers;
import com.meltavel.lekemobileclassmainmodule.ClassDriver;
import com.meltavel.log.cache.CacheInspect;
import com.meltavel.log.watcher.DebuggerManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The log upload from the app's start: 我的 → 设置 → log upload sends the dumped logs to the log
 * server with the user's ticket and a mail naming the user; a second tap the same day is refused;
 * a crash is captured and, at the next start's inspection, uploaded the same way; each archive is
 * fetched back from the log server. The device's clock reads noon: in the 1 o'clock hour the log
 * module stops its run to begin a new one (DumpMemTask.checkTimeAndStopLog), which DebuggerPolicy
 * does not start again, so an upload asked then is not sent (left as the first commit has it).
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    /** The archive at this address, fetched back from the log server: each entry's name and text. */
    private static String fetch(String url) throws IOException {
        StringBuilder entries = new StringBuilder();
        try (ZipInputStream zip = new ZipInputStream(new URL(url).openStream())) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                entries.append(entry.getName()).append('\n').append(new String(zip.readAllBytes(), StandardCharsets.UTF_8)).append('\n');
            }
        }
        return entries.toString();
    }

    /** Before the app starts its log run. */
    @BeforeClass
    public static void noon() {
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
    }

    @Test
    public void logsAndACrashReachTheLogServer() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity main = StartDriver.logIn(null, "student", "stud1234");
            assertTrue(main instanceof MainActivity);
            main.findViewById(R.id.tabbutton_my).findViewById(R.id.tab_btn_container).performClick();
            StartDriver.settle();
            main.findViewById(R.id.settingPage).performClick();
            StartDriver.settle();
            Activity settings = StartDriver.next();
            assertTrue(StartDriver.tap(settings, settings.getString(R.string.setting_log_upload)));
            LogStore.Mail mail = ClassDriver.await(() -> servers.api.logs.mails.isEmpty() ? null : servers.api.logs.mails.get(0));
            assertEquals("student_10002", mail.subject);
            assertEquals(servers.api.logs.archives.get(0), mail.content);
            String logs = fetch(mail.content);
            assertTrue(logs, logs.length() > 0);
            ClassDriver.await(() -> "日志上传成功".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
            // the upload's urls carry the ticket, the logged ones do not
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                assertFalse(item.msg, item.msg.contains("ticket=" + DebuggerManager.getDefault().getAppToken()));
            }

            assertTrue(StartDriver.tap(settings, settings.getString(R.string.setting_log_upload)));
            assertEquals(settings.getString(R.string.setting_not_repeat_upload_log), ShadowToast.getTextOfLatestToast());

            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("课堂崩溃");
            });
            crashing.start();
            crashing.join();
            // what the next start's inspection does
            new CacheInspect(RuntimeEnvironment.getApplication(), DebuggerManager.getDefault().getParentCacheDir()).run();
            assertEquals(2, servers.api.logs.mails.size());
            LogStore.Mail crash = servers.api.logs.mails.get(1);
            assertTrue(crash.subject, crash.subject.startsWith("student_10002_"));
            assertTrue(crash.content, crash.content.startsWith(servers.api.logs.archives.get(1)) && crash.content.contains("课堂崩溃"));
            String crashLogs = fetch(servers.api.logs.archives.get(1));
            assertTrue(crashLogs, crashLogs.contains("课堂崩溃"));
        } finally {
            servers.stop();
        }
    }
}
