// Stand-in for the Cordova framework (a web-view host): base of a plugin the page calls by service name.
package com.meltavel.cordova.lib;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {
    public CordovaWebView webView;
    public CordovaInterface cordova;

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.webView = webView;
    }

    /** Returns false when the action is unknown. */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    public void onResume(boolean multitasking) {
    }

    /** null: the plugin has no opinion on opening the url outside the app. */
    public Boolean shouldOpenExternalUrl(String url) {
        return null;
    }
}
