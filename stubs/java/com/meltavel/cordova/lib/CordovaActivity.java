// Stand-in for the Cordova framework (a web-view host): an activity showing one web view with the declared plugins.
package com.meltavel.cordova.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.meltavel.cordova.lib.engine.SystemWebView;
import com.meltavel.cordova.lib.engine.SystemWebViewEngine;

/**
 * Unlike Cordova's activity, activity results and permission results are never forwarded to
 * cordovaInterface.
 */
public class CordovaActivity extends Activity {
    protected CordovaWebView appView;
    protected CordovaPreferences preferences;
    protected CordovaInterfaceImpl cordovaInterface;
    protected boolean keepRunning = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this);
        preferences = parser.getPreferences();
        preferences.setPreferencesBundle(getIntent().getExtras());
        Config.parser = parser;
        keepRunning = preferences.getBoolean("KeepRunning", true);
        cordovaInterface = new CordovaInterfaceImpl(this);
        if (savedInstanceState != null) {
            cordovaInterface.restoreInstanceState(savedInstanceState);
        }
        super.onCreate(savedInstanceState);
        appView = new CordovaWebViewImpl(new SystemWebViewEngine(new SystemWebView(this)));
        createViews();
        appView.init(cordovaInterface, parser.getPluginEntries(), preferences);
        cordovaInterface.onCordovaInit(appView.getPluginManager());
        // Loading the page named by this extra is this stub's own; Cordova's activity loads
        // nothing until loadUrl is called.
        if (getIntent().hasExtra("LANUCH_URL_KEY")) {
            loadUrl(getIntent().getStringExtra("LANUCH_URL_KEY"));
        }
    }

    protected void createViews() {
        appView.getView().setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(appView.getView());
    }

    public void loadUrl(String url) {
        appView.loadUrlIntoView(url, true);
    }

    /** Back walks the page history first. */
    @Override
    public void onBackPressed() {
        WebView view = (WebView) appView.getView();
        if (view.canGoBack()) {
            view.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        appView.handleResume(keepRunning);
    }

    @Override
    protected void onPause() {
        super.onPause();
        appView.handlePause(keepRunning);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        cordovaInterface.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appView.handleDestroy();
    }
}
