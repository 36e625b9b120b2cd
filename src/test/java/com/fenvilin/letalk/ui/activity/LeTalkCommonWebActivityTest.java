package com.fenvilin.letalk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.activity.MainActivity;
import com.fenvilin.letalk.zbar.crypto.AesCipher;
import com.fenvilin.stubserver.StubServers;
import com.fenvilin.stubserver.UserStore;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The web-page host as the app opens it (a link the app is started from, after login): the page's
 * plugin calls are answered back to the page; an app link it opens loads no page of another host.
 */
@RunWith(RobolectricTestRunner.class)
public class LeTalkCommonWebActivityTest {

    /**
     * From the app's start, opened by a link to the page at this path of the stub server: guide,
     * login, main screen, which opens the link; the page.
     */
    public static LeTalkCommonWebActivity openFromStart(String account, String password, String path) {
        String page = System.getProperty("letalk.server") + path;
        JsonObject segment = new JsonObject();
        segment.addProperty("url", page);
        Activity main = StartDriver.logIn("ltnative://open?data=" + segment, account, password);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        Activity web = StartDriver.next();
        assertTrue(String.valueOf(web), web instanceof LeTalkCommonWebActivity);
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        return (LeTalkCommonWebActivity) web;
    }

    /** What the page's cordova.exec(ok, fail, service, action, args) hands the host. */
    public static void exec(Activity page, String service, String action, String callbackId, String args) throws Exception {
        exec((WebView) page.findViewById(R.id.webView), service, action, callbackId, args);
    }

    public static void exec(WebView web, String service, String action, String callbackId, String args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("CordovaHost");
        Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
        exec.setAccessible(true);
        exec.invoke(bridge, service, action, callbackId, args);
    }

    /** The script the host last ran in the page. */
    public static String lastScript(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void thePagesPluginCallsAreAnsweredBackToThePage() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            LeTalkCommonWebActivity page = openFromStart(UserStore.SAMPLE_ACCOUNT, UserStore.SAMPLE_PASSWORD, "/erp-sign/index.html");

            exec(page, "LeTalkCorePlugin", "showTitle", "title1", "[\"考勤签到\"]");
            assertEquals("考勤签到\n", StartDriver.barTitle(page));
            exec(page, "LeTalkCorePlugin", "showToast", "toast1", "[{\"content\":\"已保存\"}]");
            StartDriver.settle();
            assertEquals("已保存", ShadowToast.getTextOfLatestToast());
            assertTrue(lastScript(page), lastScript(page).startsWith("javascript:cordova.callback(\"toast1\",true"));
            exec(page, "LeTalkCorePlugin", "showShadowView", "shadow1", "[]");
            StartDriver.settle();
            assertTrue(lastScript(page), lastScript(page).startsWith("javascript:cordova.callback(\"shadow1\",false"));

            exec(page, "LeTalkCorePlugin", "queryDeviceInfo", "device1", "[]");
            assertTrue(lastScript(page), lastScript(page).startsWith("javascript: queryDeviceInfo({"));

            // the location: first the permission's reason, then, granted, this device's fix
            Application app = RuntimeEnvironment.getApplication();
            LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(30.25);
            fix.setLongitude(120.5);
            fix.setTime(System.currentTimeMillis());
            shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
            exec(page, "LeTalkERPCorePlugin", "check", "erp1", "[\"checkLatLon\"]");
            StartDriver.settle();
            TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
            assertEquals(app.getString(R.string.common_dialog_permission_title_location), title.getText().toString());
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
            StartDriver.settle();
            assertEquals(99, shadowOf(page).getLastRequestedPermission().requestCode);
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            page.onRequestPermissionsResult(99, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            StartDriver.settle();
            String answer = lastScript(page);
            assertTrue(answer, answer.startsWith("javascript: checkLatLon(\""));
            String location = AesCipher.decrypt(answer.substring("javascript: checkLatLon(\"".length(), answer.length() - 2));
            assertTrue(location, location.contains("latlon:'120.5,30.25'"));

            // an app link the page opens, naming a page on another host: that page is not loaded
            JsonObject segment = new JsonObject();
            segment.addProperty("url", "letalk://page?uri=http://www.example.com/x");
            JsonArray link = new JsonArray();
            link.add("lthtml://open?data=" + segment);
            exec(page, "LeTalkCorePlugin", "openNative", "native1", link.toString());
            StartDriver.settle();
            Activity opened = StartDriver.next();
            assertEquals("letalk://page?uri=http://www.example.com/x", lastScript(opened));
            StartDriver.back(opened);

            // menu entries sent without a count: a single text one and a group of two
            exec(page, "LeTalkCorePlugin", "showMenu", "menu1", "[[{\"id\":1,\"groupId\":1,\"title\":\"保存\"},"
                    + "{\"id\":2,\"groupId\":2,\"title\":\"分享\"},{\"id\":3,\"groupId\":2,\"title\":\"复制\"}]]");
            StartDriver.settle();
            assertEquals(2, ((Toolbar) page.findViewById(R.id.toolbar)).getMenu().size());

            // a recording ended with the end button while the microphone's read is still under way
            // is handed to the upload only once that read is in and the encoder has written the file
            AtomicBoolean reading = new AtomicBoolean();
            CountDownLatch micHeld = new CountDownLatch(1);
            ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                    reading.set(true);
                    try {
                        micHeld.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    reading.set(false);
                    return sizeInShorts;
                }
            });
            exec(page, "LeTalkCorePlugin", "recordAudio", "record1", "[]");
            StartDriver.settle();
            Thread.sleep(1500);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_end).performClick();
            Intent upload = null;
            for (int i = 0; i < 250 && upload == null; i++) {
                for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                    upload = started.hasExtra("UPLOAD_RECORD_FILE") ? started : upload;
                }
                if (upload == null) {
                    micHeld.countDown();
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                    Thread.sleep(20);
                }
            }
            boolean stillReading = reading.get();
            micHeld.countDown();
            ShadowAudioRecord.clearSource();
            assertNotNull(upload);
            assertFalse(stillReading);

            // with its own back asked for, the back key hands the page its back handler
            exec(page, "LeTalkCorePlugin", "customBack", "back1", "[\"1\"]");
            page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertEquals("javascript: clickBack()", lastScript(page));
            assertFalse(page.isFinishing());

            // close does nothing until the page has asked for its own close button; then it closes
            exec(page, "LeTalkCorePlugin", "close", "close1", "[]");
            assertFalse(page.isFinishing());
            exec(page, "LeTalkCorePlugin", "customClose", "close2", "[\"1\"]");
            exec(page, "LeTalkCorePlugin", "close", "close3", "[]");
            assertTrue(page.isFinishing());
        } finally {
            servers.stop();
        }
    }
}
