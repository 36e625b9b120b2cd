/*
 * A LinearLayout that inflates a title bar, back button, progress bar and Cordova system WebView,
 * and sets up the Cordova engine from the parsed config. It keeps its own stack of page-start URLs
 * instead of the WebView's back list. navigateBack pops that stack and then finishes the activity,
 * notifies the back listener, skips back to a redirect target, or reloads the previous URL. Link
 * clicks load only when the host is the app host or one of its subdomains, and those loads carry
 * the VersionCode header.
 */
package com.meltavel.cordova.plugin.spoken;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavel.cordova.R;
import com.meltavel.cordova.lib.ConfigXmlParser;
import com.meltavel.cordova.lib.CordovaInterfaceImpl;
import com.meltavel.cordova.lib.CordovaWebView;
import com.meltavel.cordova.lib.CordovaWebViewImpl;
import com.meltavel.cordova.lib.engine.SystemWebChromeClient;
import com.meltavel.cordova.lib.engine.SystemWebView;
import com.meltavel.cordova.lib.engine.SystemWebViewClient;
import com.meltavel.cordova.lib.engine.SystemWebViewEngine;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class SpokenWebView extends LinearLayout {

    private SystemWebView webView;
    private Context context;
    private TextView titleView;
    private CordovaWebView cordovaWebView;
    private SystemWebViewEngine engine;
    /**
     * Sent with link loads and back navigation inside this view.
     */
    private Map<String, String> headers = new HashMap<>();
    /**
     * The top entry is the current page; entries are pushed in onPageStarted and popped in
     * navigateBack.
     */
    private Stack<String> history;
    /**
     * Maps a URL fragment of the page being left to the fragments of pages that back navigation
     * should land on. When a URL contains several keys, HashMap iteration order decides which rule
     * applies.
     */
    private HashMap<String, String[]> redirectRules;
    /**
     * Starts at 0, so the first page start is always recorded.
     */
    private long lastPageStart;
    private String[] exitUrls;
    private BackListener backListener;
    private SpokenProgressBar progressBar;

    public SpokenWebView(Context context) {
        super(context);
        initView(context);
    }

    public SpokenWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SpokenWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.spoken_webview, this, true);
        webView = findViewById(R.id.cordova_system_webview);
        progressBar = findViewById(R.id.web_progress_bar);
        titleView = findViewById(R.id.tv_head_title);
        findViewById(R.id.iv_back_data).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateBack();
            }
        });

        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this.context);

        engine = new SystemWebViewEngine(webView);
        engine.clearCache();
        cordovaWebView = new CordovaWebViewImpl(engine);
        // The cast requires the view to be inflated with an Activity context; any other context
        // throws ClassCastException.
        cordovaWebView.init(new CordovaInterfaceImpl((Activity) this.context),
                parser.getPluginEntries(), parser.getPreferences());

        engine.getCookieManager().setCookiesEnabled(true);

        history = new Stack<>();
        redirectRules = new HashMap<>();
        initWebClients();
        headers.put("VersionCode", "2.0.1");
    }

    private void initWebClients() {
        webView.setWebViewClient(new SystemWebViewClient(engine) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true for every URL stops the WebView from loading on its own. App-host
                // links are loaded again with the headers, and all other links are dropped.
                if (isAppHost(url)) {
                    webView.loadUrl(url, headers);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                progressBar.setVisibility(GONE);
                // 页面有title时显示title
                if (webView.getTitle() != null && !webView.getTitle().contains(".htm")) {
                    if (titleView != null) {
                        titleView.setText(webView.getTitle());
                    }
                }
                super.onPageFinished(webView, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                // Starts within 500 ms of the last recorded one add no history entry and show no
                // progress bar, so a fast redirect chain records only its first URL.
                long now = System.currentTimeMillis();
                // Example: a start at 1000 ms is recorded, one at 1300 ms is skipped, and one at
                // 1600 ms is recorded, because lastPageStart moves only when a start is accepted.
                if (now - lastPageStart >= 500) {
                    lastPageStart = now;
                    // 记录每个页面的地址
                    if (history.size() < 1) {
                        history.push(url);
                    }
                    // 防止重定向重复的记录同一个页面
                    else if (!url.equals(history.get(history.size() - 1))) {
                        history.push(url);
                    }
                    progressBar.setVisibility(VISIBLE);
                }
                super.onPageStarted(webView, url, favicon);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // The error page itself starts loading and is pushed onto history, so the next
                // back press finds it on top and finishes the activity.
                webView.loadUrl("file:///android_asset/www/no_title_error.html");
            }
        });

        webView.setWebChromeClient(new SystemWebChromeClient(engine) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar's setProgress stores 0 and hides it.
                progressBar.animateProgress(newProgress);
            }
        });
    }

    private void navigateBack() {
        if (history != null && history.size() != 0) {
            // The popped entry is the page now shown; whatever remains on top is the previous
            // page.
            String lastHistory = history.pop();
            if (lastHistory.contains("file:///android_asset/www/no_title_error.html")) {
                ((Activity) context).finish();
                return;
            }
            // Called before the exit check, so the listener runs even when the activity is about
            // to finish.
            if (backListener != null) {
                backListener.onPageBack(lastHistory);
            }
            if (exitUrls != null) {
                for(String url : exitUrls) {
                    if (lastHistory.contains(url)) {
                        ((Activity) context).finish();
                        return;
                    }
                }
            }
            boolean shouldKeepGoing = true;
            String redirectKey = null;
            if (redirectRules != null) {
                for(String key : redirectRules.keySet()) {
                    if (key != null && lastHistory.contains(key)) {
                        redirectKey = key;
                        shouldKeepGoing = false;
                        break;
                    }
                }
            }
            // Example: with history list, unit, other and playWord, popping playWord matches a
            // rule, other is popped and skipped, and unit matches and loads. If nothing matches,
            // the last entry popped is loaded anyway.
            if (!shouldKeepGoing && history.size() > 0) {
                String[] rules = redirectRules.get(redirectKey);
                boolean hasBackRule = false;
                do {
                    lastHistory = history.pop();
                    hasBackRule = matchesAny(lastHistory, rules);
                } while (!hasBackRule && history.size() > 0);
                webView.loadUrl(lastHistory, headers);
            } else {
                if (history.size() > 0) {
                    // The loaded page is pushed again when it starts, so the stack top is once
                    // more the page on screen.
                    webView.loadUrl(history.pop(), headers);
                } else {
                    ((Activity) context).finish();
                }
            }
        } else {
            ((Activity) context).finish();
        }
    }

    private static boolean isAppHost(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        // Requiring an exact match or a dot before the suffix rejects hosts such as
        // otherapp.example.
        return host.equals("app.example") || host.endsWith(".app.example");
    }

    private boolean matchesAny(String url, String[] rules) {
        boolean match = false;
        // A null rule array never matches; the url itself must be non-null.
        if (rules != null) {
            for(String s : rules) {
                if (url.contains(s)) {
                    match = true;
                    break;
                }
            }
        }
        return match;
    }

    /**
     * This overload sends no headers, unlike the link and back loads inside this view.
     */
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void loadUrl(String url, Map<String, String> headers) {
        webView.loadUrl(url, headers);
    }

    public void goBack() {
        navigateBack();
    }

    /**
     * Registering the same fragment again replaces its earlier targets.
     */
    public void registerRedirect(String matchUrl, String[] targetUrl) {
        redirectRules.put(matchUrl, targetUrl);
    }

    /**
     * Replaces the whole array; null means no page finishes the activity on back.
     */
    public void setExitUrl(String[] urls) {
        exitUrls = urls;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigateBack();
            ret = true;
        }
        else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    public void destroy() {
        if (cordovaWebView != null) {
            cordovaWebView.handleDestroy();
        }
    }

    /**
     * Receives the URL of the page being left on each back step, except when that page is the
     * error page.
     */
    public interface BackListener {
        void onPageBack(String url);
    }

    public void setBackListener(BackListener listener) {
        backListener = listener;
    }
}
