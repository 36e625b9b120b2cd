// Stand-in for the Cordova framework (a web-view host): joins the WebView to the plugins through a JavaScript interface.
package com.meltavel.cordova.lib.engine;

import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;

import com.meltavel.cordova.lib.CordovaWebView;
import com.meltavel.cordova.lib.ICordovaCookieManager;

/**
 * Unlike Cordova's own engine, which leaves cordova.exec to the page's cordova.js, this one writes
 * a small cordova.exec into a finished page and sends its calls through a JavaScript interface to
 * the plugin manager.
 */
public class SystemWebViewEngine {
    /** The page-side object: cordova.exec(success, fail, service, action, args). */
    public static final String BRIDGE_JS_OBJECT = "cordova";
    private static final String BRIDGE_NATIVE_OBJECT = "CordovaHost";
    private static final String BRIDGE_JS = "(function(){if(window." + BRIDGE_JS_OBJECT + ")return;var cbs={},n=0;"
            + "window." + BRIDGE_JS_OBJECT + "={exec:function(ok,fail,service,action,args){var id=service+(n++);"
            + "cbs[id]={ok:ok,fail:fail};" + BRIDGE_NATIVE_OBJECT + ".exec(service,action,id,JSON.stringify(args||[]));},"
            + "callback:function(id,success,msg,keep){var c=cbs[id];if(!c)return;if(!keep)delete cbs[id];"
            + "var f=success?c.ok:c.fail;if(f)f(msg);}};})()";

    protected final SystemWebView webView;
    protected CordovaWebView parentWebView;

    public SystemWebViewEngine(SystemWebView webView) {
        this.webView = webView;
        webView.setWebViewClient(new SystemWebViewClient(this));
        webView.setWebChromeClient(new SystemWebChromeClient(this));
    }

    public void init(final CordovaWebView parentWebView) {
        this.parentWebView = parentWebView;
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void exec(String service, String action, String callbackId, String args) {
                parentWebView.getPluginManager().exec(service, action, callbackId, args);
            }
        }, BRIDGE_NATIVE_OBJECT);
    }

    public SystemWebView getView() {
        return webView;
    }

    public void clearCache() {
        webView.clearCache(true);
    }

    public ICordovaCookieManager getCookieManager() {
        return new ICordovaCookieManager() {
            @Override
            public void setCookiesEnabled(boolean accept) {
                CookieManager.getInstance().setAcceptCookie(accept);
            }
        };
    }

    /** Puts cordova.exec into a finished page that has JavaScript on. */
    void onPageFinished() {
        if (parentWebView != null && webView.getSettings().getJavaScriptEnabled()) {
            webView.loadUrl("javascript:" + BRIDGE_JS);
        }
    }
}
