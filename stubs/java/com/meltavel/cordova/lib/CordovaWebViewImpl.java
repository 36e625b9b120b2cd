// Stand-in for the Cordova framework (a web-view host): a plain android.webkit.WebView with the plugin bridge.
package com.meltavel.cordova.lib;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.meltavel.cordova.lib.engine.SystemWebViewEngine;

import org.json.JSONObject;

import java.util.List;

public class CordovaWebViewImpl implements CordovaWebView {
    private final SystemWebViewEngine engine;
    private CordovaInterface cordova;
    private CordovaPreferences preferences;
    private PluginManager pluginManager;

    public CordovaWebViewImpl(SystemWebViewEngine engine) {
        this.engine = engine;
    }

    @Override
    public void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences) {
        this.cordova = cordova;
        this.preferences = preferences;
        this.pluginManager = new PluginManager(this, cordova, pluginEntries);
        engine.init(this);
    }

    @Override
    public boolean isInitialized() {
        return pluginManager != null;
    }

    @Override
    public View getView() {
        return engine.getView();
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public CordovaPreferences getPreferences() {
        return preferences;
    }

    @Override
    public void loadUrlIntoView(String url, boolean recreatePlugins) {
        // recreatePlugins is ignored here, while Cordova's own view restarts its plugins when it
        // is true.
        engine.getView().loadUrl(url);
    }

    @Override
    public String getUrl() {
        return engine.getView().getUrl();
    }

    /** Runs a javascript: url (or a bare statement) in the page, on the UI thread. */
    @Override
    public void sendJavascript(String statement) {
        final String url = statement.startsWith("javascript:") ? statement : "javascript:" + statement;
        final WebView view = engine.getView();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                view.loadUrl(url);
            }
        });
    }

    @Override
    public void sendPluginResult(PluginResult result, String callbackId) {
        sendJavascript(SystemWebViewEngine.BRIDGE_JS_OBJECT + ".callback(" + JSONObject.quote(callbackId) + ","
                + (result.getStatus() == PluginResult.Status.OK) + "," + result.getMessage() + ","
                + result.getKeepCallback() + ")");
    }

    /**
     * Empty here, as is handleStop, while Cordova's own view passes start and stop on to its
     * plugins.
     */
    @Override
    public void handleStart() {
    }

    @Override
    public void handleResume(boolean keepRunning) {
        engine.getView().onResume();
        if (pluginManager != null) {
            pluginManager.onResume(keepRunning);
        }
    }

    @Override
    public void handlePause(boolean keepRunning) {
        if (!keepRunning) {
            engine.getView().onPause();
        }
    }

    @Override
    public void handleStop() {
    }

    @Override
    public void handleDestroy() {
        // Only the WebView is destroyed; Cordova's own view also tells its plugins of the destroy.
        engine.getView().destroy();
    }

    /** No plugin here reads new intents. */
    @Override
    public void onNewIntent(Intent intent) {
    }
}
