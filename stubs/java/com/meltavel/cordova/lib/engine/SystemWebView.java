// Stand-in for the Cordova framework (a web-view host): the plain android.webkit.WebView the pages run in.
package com.meltavel.cordova.lib.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SystemWebView extends WebView {
    public SystemWebView(Context context) {
        this(context, null);
    }

    /** JavaScript is on unless the host turns it off; the pages and the plugin bridge need it. */
    public SystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }
}
