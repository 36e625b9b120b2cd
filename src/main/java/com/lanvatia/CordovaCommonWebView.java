package com.lanvatia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvilin.letalk.cordova.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.ICordovaCookieManager;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class CordovaCommonWebView extends LinearLayout implements View.OnClickListener {

    private static String versionCode = "2.0.1";
    private Context mContext;
    private CordovaWebView cordovaWebView;
    private ICordovaCookieManager cordovaCookieManager;
    private SystemWebView mWebView;
    private SystemWebViewEngine engine;
    private FrameLayout mHeadViewContainer;
    private ProgressBar mProgressBar;
    private long lastTime;
    private ImageView backButton;
    private Stack<String> urls;
    private String[] exitUrls;
    private TextView close;
    private TextView mtitle;
    private BackListener listener;
    private HashMap<String, String[]> backStatus;
    Map<String, String> extraHeaders = new HashMap<String, String>();

    public CordovaCommonWebView(Context context) {
        super(context);
        this.init(context);
    }

    public CordovaCommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public CordovaCommonWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        LayoutInflater.from(this.mContext).inflate(R.layout.cordova_common_webview, this, true);
        this.mWebView = (SystemWebView) this.findViewById(R.id.cordova_system_webview);
        this.mHeadViewContainer = (FrameLayout) this.findViewById(R.id.fl_head_view);
        this.mProgressBar = (ProgressBar) this.findViewById(R.id.web_progress_bar);
        this.backButton = (ImageView) this.findViewById(R.id.iv_back_data);
        this.mtitle = (TextView) this.findViewById(R.id.tv_head_title);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CordovaCommonWebView.this.backOperation();
            }
        });
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this.mContext);
        this.engine = new SystemWebViewEngine(this.mWebView);
        this.engine.clearCache();
        this.cordovaWebView = new CordovaWebViewImpl(this.engine);
        this.cordovaWebView.init(new CordovaInterfaceImpl((Activity) this.mContext), parser.getPluginEntries(), parser.getPreferences());
        this.cordovaCookieManager = this.engine.getCookieManager();
        this.cordovaCookieManager.setCookiesEnabled(true);
        this.urls = new Stack();
        this.backStatus = new HashMap();
        this.initWebViewSet();
        extraHeaders.put("VersionCode", versionCode);
    }

    private void initWebViewSet() {
        this.mWebView.setWebViewClient(new SystemWebViewClient(this.engine) {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isPortalHost(url)) {
                    view.loadUrl(url,extraHeaders);
                }
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(GONE);
                if (view.getTitle() != null && !view.getTitle().contains(".htm")
                        &&  mtitle!= null) {
                    mtitle.setText(view.getTitle());
                }
                super.onPageFinished(view, url);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                long curTime = System.currentTimeMillis();
                if (curTime - lastTime >= 500L) {
                    lastTime = curTime;
                    if (urls.size() < 1) {
                        urls.push(url);
                    } else if (!url.equals(urls.get(urls.size() - 1))) {
                        urls.push(url);
                    }
                    mProgressBar.setVisibility(VISIBLE);
                }
                super.onPageStarted(view, url, favicon);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                view.loadUrl("file:///android_asset/www/no_title_error.html");
            }
        });
        this.mWebView.setWebChromeClient(new SystemWebChromeClient(this.engine) {
            public void onProgressChanged(WebView view, int newProgress) {
                Log.d("tag", "CommonWebView===onProgressChanged" + newProgress);
                CordovaCommonWebView.this.mProgressBar.setProgress(newProgress);
            }
        });
    }

    private void backOperation() {
        String url = "";
        if (this.urls.size() > 0) {
            url = (String) this.urls.pop();
        }

        if (this.urls.size() == 0) {
            ((Activity) this.mContext).finish();
        } else if (url.contains("file:///android_asset/www/error.html")
                || url.contains("file:///android_asset/www/no_title_error.html")) {
            ((Activity) this.mContext).finish();
        } else {
            if (this.listener != null) {
                this.listener.goBack(url);
            }

            if (this.exitUrls != null) {
                for (int isGo = 0; isGo < this.exitUrls.length; ++isGo) {
                    if (url.contains(this.exitUrls[isGo])) {
                        ((Activity) this.mContext).finish();
                        return;
                    }
                }
            }

            boolean noMatch = true;
            String matchedKey = null;
            if (this.backStatus != null) {
                Iterator keySet = this.backStatus.keySet().iterator();

                while (keySet.hasNext()) {
                    String key = (String) keySet.next();
                    if (key != null && url.contains(key)) {
                        noMatch = false;
                        matchedKey = key;
                        break;
                    }
                }
            }

            if (noMatch) {
                if (this.urls.size() > 0) {
                    this.mWebView.loadUrl((String) this.urls.pop(), extraHeaders);
                } else {
                    ((Activity) this.mContext).finish();
                }
            } else {
                String[] backUrls = (String[]) this.backStatus.get(matchedKey);

                // pop history until an entry matches one of the registered back urls
                String target = "";
                while (!this.checkUrl(target, backUrls) && this.urls.size() > 0) {
                    target = (String) this.urls.pop();
                }

                this.mWebView.loadUrl(target, extraHeaders);
            }
        }
    }

    private static boolean isPortalHost(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        return host.equals("portal.example") || host.endsWith(".portal.example");
    }

    private boolean checkUrl(String url, String[] exitUrls) {
        boolean isGo = false;
        if (exitUrls != null) {
            for (int i = 0; i < exitUrls.length; ++i) {
                if (url.contains(exitUrls[i])) {
                    isGo = true;
                    break;
                }
            }
        }

        return isGo;
    }

    public void setCookie(String cookie, String infos) {
        this.cordovaCookieManager.setCookie(cookie, infos);
    }

    public void loadUrl(String url) {
        this.mWebView.loadUrl(url);
    }

    public void loadUrl(String url,Map<String, String> extraHeaders) {
        this.mWebView.loadUrl(url,extraHeaders);
    }

    public void goBack() {
        this.backOperation();
    }

    public void addBackUrl(String url, String[] earlyUrls) {
        this.backStatus.put(url, earlyUrls);
    }

    public void setExitUrl(String[] backUrls) {
        this.exitUrls = backUrls;
    }

    public void onClick(View v) {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            this.backOperation();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void destroy() {
        if (this.cordovaWebView != null) {
            this.cordovaWebView.handleDestroy();
        }

    }

    public void setBackListener(BackListener listener) {
        this.listener = listener;
    }

    public interface BackListener {
        void goBack(String url);
    }
}
