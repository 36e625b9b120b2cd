/*
 * Sets up a WebView with JavaScript, file access, a wide viewport and overview mode, and installs
 * its own chrome client and view client. The chrome client shows page alert() calls as native
 * dialogs and forwards load progress. The view client keeps navigation inside this view and
 * reports both kinds of load error. Progress and errors go to the one ErrorListener set through
 * setOnWebViewErrorListener, and are dropped while it is null.
 */
package com.fenvilin.player.strongclasslib.player.webView;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvilin.player.strongclasslib.R;

public class BaseWebView extends WebView {
    /**
     * The constructor's context is kept because the alert dialog and subclasses build UI from it.
     */
    protected Context context;

    public BaseWebView(Context context) {
        this(context, null);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // The settings and clients are applied during construction, so subclasses that call their
        // own setup from their constructors run after this and can override it.
        setupWebView();
    }

    protected ErrorListener errorListener;

    @TargetApi(19)
    private void setupWebView() {
        //让WebView支持JavaScript
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(true);
        //设置适应Html5
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);

        //为WebView添加客户端
        setWebChromeClient(new BaseChromeClient());
        setWebViewClient(new BaseViewClient());
    }

    public void setOnWebViewErrorListener(ErrorListener listener) {
        // Only one listener is held; a new call replaces the old one, and null turns reporting
        // off.
        errorListener = listener;
    }

    /**
     * onError reports a failed load; onProgress gets the page progress from 0 to 100.
     */
    public interface ErrorListener {
        void onError();

        void onProgress(int progress);
    }

    public class BaseChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.course_detail_activity_alter_title);
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            // Back and outside touches are disabled, so the OK button, which confirms the
            // JsResult, is the only way to close the dialog.
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (errorListener != null) {
                errorListener.onProgress(newProgress);
            }
        }
    }

    public class BaseViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps followed links inside this WebView
            // instead of passing them to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This request-based callback is used on newer Android versions, while the overload
            // below serves older ones. Both report to the same listener.
            super.onReceivedError(view, request, error);
            if (errorListener != null) {
                errorListener.onError();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (errorListener != null) {
                errorListener.onError();
            }
        }
    }
}
