// Stand-in for the Cordova framework (a web-view host): the title and progress callbacks of the WebView.
package com.meltavel.cordova.lib.engine;

import android.webkit.WebChromeClient;

public class SystemWebChromeClient extends WebChromeClient {
    protected final SystemWebViewEngine parentEngine;

    public SystemWebChromeClient(SystemWebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
    }
}
