/*
 * Vertical loading panel made of a spinner, a loading text and a refresh button inflated from
 * tt_progress. It starts hidden. showLoading shows the spinner and, if enabled, the text; hide
 * hides everything, including the panel. A refresh click switches back to loading before calling
 * the listener.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvilin.letalk.R;

public class MGProgressbar extends LinearLayout {
    private ProgressBar progressBar;
    private TextView loadingText;
    private Button refreshButton;
    private boolean showText = true;

    public interface RefreshListener{
        void onRefresh();
    }

    public MGProgressbar(Context context){
       this(context,null);
    }

    public MGProgressbar(Context context,AttributeSet attrs){
        super(context,attrs);
        setOrientation(LinearLayout.VERTICAL);
        //初始化View，把tt_progress加入了 当前布局。
        LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the inflated children its own, so the findViewById calls
        // below find them.
        inflater.inflate(R.layout.tt_progress,this,true);

        progressBar=(ProgressBar)findViewById(R.id.progress_bar);
        loadingText=(TextView) findViewById(R.id.loading_text);
        refreshButton=(Button) findViewById(R.id.refresh_button);

        hide();
    }

    /**
     * 显示loading 效果
     */
    public void showLoading(){
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        // showText is only read here, so setShowText affects the next showLoading and does not
        // hide text already shown.
        if(showText) {
            loadingText.setVisibility(VISIBLE);
        }
        refreshButton.setVisibility(GONE);
    }

    public void hide(){
        progressBar.setVisibility(GONE);
        loadingText.setVisibility(GONE);
        refreshButton.setVisibility(GONE);
        setVisibility(GONE);
    }

    /**
     * 设置刷新按钮监听器
     */
    public void setRefreshBtnListener(final RefreshListener listener){
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before the callback, so a listener that calls hide() synchronously leaves
                // the panel hidden.
                showLoading();
                listener.onRefresh();
            }
        });
    }

    public void setShowText(boolean show){
        showText=show;
    }
    public void setText(String text){
        loadingText.setText(text);
    }
}
