// Stand-in for the Cordova framework (a web-view host): the page-load callbacks of the WebView.
package com.meltavel.cordova.lib.engine;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SystemWebViewClient extends WebViewClient {
    protected final SystemWebViewEngine parentEngine;

    public SystemWebViewClient(SystemWebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        parentEngine.onPageFinished();
    }
}
