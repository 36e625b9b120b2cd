package com.fenvilin.letalk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.zbar.crypto.AesCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LeTalkCommonWebActivityTest {

    @Test
    public void loadsThePageAndAnswersThePluginCallsItMakes() throws Exception {
        String page = "http://127.0.0.1:8080/h5/index.html";
        // the app opens a page in itself with ChatUiHelper.openUrlInApp; the manifest leads it here
        Application app = RuntimeEnvironment.getApplication();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChatUiHelper.openUrlInApp(from, page);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(LeTalkCommonWebActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        intent.setClass(app, LeTalkCommonWebActivity.class);
        LeTalkCommonWebActivity activity = Robolectric.buildActivity(LeTalkCommonWebActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webView));
        assertEquals(page, web.getLastLoadedUrl());

        // what the page's cordova.exec(ok, fail, "LeTalkCorePlugin", "showToast", [{content}]) hands the host;
        // the plugin comes from res/xml/config.xml
        Object bridge = web.getJavascriptInterface("CordovaHost");
        Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
        exec.setAccessible(true);
        exec.invoke(bridge, "LeTalkCorePlugin", "showToast", "toast1", "[{\"content\":\"已保存\"}]");
        ShadowLooper.idleMainLooper();
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("javascript:cordova.callback(\"toast1\",true"));

        // the ERP plugin's phone-id check answers the page with this device's id, encrypted
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        exec.invoke(bridge, "LeTalkERPCorePlugin", "check", "erp1", "[\"checkPhoneID\"]");
        ShadowLooper.idleMainLooper();
        assertEquals("javascript: checkPhoneID('" + AesCipher.encrypt(StringUtils.getDeviceId(app)) + "')", web.getLastLoadedUrl());
    }
}
