/*
 * Shows a notice in a dialog that cannot be cancelled. It holds a title, an HTML body drawn in a
 * WebView that serves as the header of the attachment list, and a confirm button. Views are built
 * in onCreate, and showDetail calls show first so that onCreate has run before the title, the HTML
 * and the attachments are filled in. Links tapped in the body go to ChatUiHelper.openWebLink
 * rather than loading inside the WebView.
 */
package com.fenvilin.letalk.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.affiche.AfficheDetail;
import com.fenvilin.letalk.ui.adapter.AfficheAttachmentAdapter;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.widget.CenterTextView;

/**
 * description:公告展示对话框
 */
public class AfficheDetailDialog extends Dialog{

    private Context context;
    private CenterTextView titleView;
    private WebView webView;
    private AfficheAttachmentAdapter adapter;
    private ConfirmListener confirmListener;

    public AfficheDetailDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_emergency_affiche_detail, null);
        setContentView(contentView);
        titleView = (CenterTextView)contentView.findViewById(R.id.tv_title);
        Button confirmBtn = (Button)contentView.findViewById(R.id.btn_confirm);
        // A click does nothing until a ConfirmListener is set; once one is set, the listener runs
        // and then the dialog is dismissed.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null ){
                    confirmListener.onConfirm();
                    dismiss();
                }
            }
        });
        View headView = LayoutInflater.from(context).inflate(R.layout.dialog_emergency_affiche_content, null);
        webView = (WebView)headView.findViewById(R.id.wv_view);
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above the WebView uses the platform's compatibility mode for pages
            // that mix http and https content.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // A transparent background and no off-screen layer let the dialog's own background show
        // behind the text.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Debugger.d("EmergencyAfficheDialog", "onPageStarted url");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Debugger.d("EmergencyAfficheDialog", "onPageFinished url");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    String url = request.getUrl().toString();
                    Debugger.d("EmergencyAfficheDialog", "shouldOverrideUrlLoading url:"+url);
                    if (!TextUtils.isEmpty(url)){
                        ChatUiHelper.openWebLink(getContext(), url);
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Debugger.d("EmergencyAfficheDialog", "shouldOverrideUrlLoading11 url:"+url);
                if (!TextUtils.isEmpty(url)){
                    ChatUiHelper.openWebLink(getContext(), url);
                    return true;
                }else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });
        adapter = new AfficheAttachmentAdapter(context);
        adapter.setHideDownload(true);
        ListView attachLv = (ListView)contentView.findViewById(R.id.lv_attach);
        // The WebView layout goes in as a list header so the body scrolls together with the
        // attachments. It is added before setAdapter.
        attachLv.addHeaderView(headView);
        attachLv.setAdapter(adapter);
        setCancelable(false);
        // The context must be an Activity, or this cast throws ClassCastException. On a 1081 by
        // 1921 display the width is round(972.9) = 973, and the height is 1344.7 cut down to 1344.
        Activity activity = (Activity) context;
        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = Math.round(d.getWidth() * 0.9f);
        p.height = (int) (d.getHeight() * 0.7f);
        getWindow().setAttributes(p);
    }

    public void showDetail(AfficheDetail detail){
        // show comes first because it triggers onCreate, which creates titleView, webView and
        // adapter. detail must not be null.
        show();
        titleView.setTextContent(detail.title);
        String html = buildHtml(detail);
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        adapter.setDetail(detail);
    }

    /**
     * Every imgsrc becomes img src, so <imgsrc='a.png'> turns into <img src='a.png'>. Next, any
     * style attribute followed by a space is removed: <p style="color:red" class="x"> loses its
     * style, but a style placed right before > stays. Null content gives an empty body. The result
     * is wrapped in a fixed-scale page that caps images at 280 by 210 px, centres them and puts
     * everything in one styled paragraph.
     */
    private String buildHtml(AfficheDetail detail){
        String content = detail.content;
        if (!TextUtils.isEmpty(content) && content.contains("imgsrc")){
            content = content.replace("imgsrc", "img src");
        }
        String style = content == null ? "" : content.replaceAll("style\\s*=\\s*('[^']*'|\"[^\"]*\") ", "");
        StringBuilder htmlBuilder = new StringBuilder();
        htmlBuilder.append("<!DOCTYPE html><html lang=\"zh-CN\"><head><meta charset=\"UTF-8\">");
        htmlBuilder.append("<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0\">");
        htmlBuilder.append("</head>");
        htmlBuilder.append("<body width="+320+"px>");
        htmlBuilder.append("<style>img{max-width:280px !important;max-height:210px !important;display: block;margin: 0 auto;}</style>");
        htmlBuilder.append("<p style=\"word-wrap:break-word;color:#5a5a5a;font-family:Arial;font-size:15px\">").append(style).append(" </p>");
        htmlBuilder.append("</body></html>");
        return htmlBuilder.toString();
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface ConfirmListener{
        void onConfirm();
    }
}
