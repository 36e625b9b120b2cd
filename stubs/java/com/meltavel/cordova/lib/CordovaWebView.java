// Stand-in for the Cordova framework (a web-view host): the web view as plugins and hosts use it.
package com.meltavel.cordova.lib;

import android.content.Intent;
import android.view.View;

import java.util.List;

public interface CordovaWebView {
    void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences);

    boolean isInitialized();

    View getView();

    PluginManager getPluginManager();

    void loadUrlIntoView(String url, boolean recreatePlugins);

    String getUrl();

    void sendJavascript(String statement);

    void sendPluginResult(PluginResult result, String callbackId);

    void handleStart();

    void handleResume(boolean keepRunning);

    void handlePause(boolean keepRunning);

    void handleStop();

    void handleDestroy();

    void onNewIntent(Intent intent);
}
