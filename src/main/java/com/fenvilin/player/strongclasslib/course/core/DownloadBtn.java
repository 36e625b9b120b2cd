/*
 * A compound button that shows one icon per download state, with a round progress bar while a
 * download is active. The three active show methods set the icon and raise the downloading flag.
 * setProgress forwards values to the bar only while that flag is up. So after showPlay the bar
 * stays hidden at zero and ignores progress until another show method is called.
 */
package com.fenvilin.player.strongclasslib.course.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2OralQuestion.custom.OralRoundPRogressBar;

public class DownloadBtn extends LinearLayout {
    private OralRoundPRogressBar progressBar;
    private ImageView icon;
    /**
     * Gates setProgress: true after showDownloading, showPaused or showWaiting, and false after
     * showPlay.
     */
    private boolean downloading=false;
    public DownloadBtn(Context context) {
        this(context, null);
    }
    public DownloadBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public DownloadBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }
    private void initView(){
        // Inflated without a parent and then added with match-parent params, so the inflated root
        // fills this layout whatever its own root params say.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.download_btn_view,null);
        addView(view,new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        icon=(ImageView) findViewById(R.id.download_btn_icon);
        progressBar=(OralRoundPRogressBar) findViewById(R.id.download_btn_pro_bar);
    }
    public void showDownloading(){
        icon.setImageResource(R.drawable.offline_downloading_selector);
        downloading=true;
        progressBar.setVisibility(VISIBLE);
    }
    public void showPaused(){
        icon.setImageResource(R.drawable.offline_pause_selector);
        downloading=true;
        progressBar.setVisibility(VISIBLE);
    }
    public void showWaiting(){
        icon.setImageResource(R.drawable.offline_wait_selector);
        downloading=true;
        progressBar.setVisibility(VISIBLE);
    }
    public void showPlay(){
        icon.setImageResource(R.drawable.offline_play_selector);
        downloading=false;
        // Resets the bar so the next download starts drawing from zero instead of the last value.
        progressBar.setProgress(0);
        progressBar.setVisibility(INVISIBLE);
    }
    public void setProgress(int progress){
        // Progress arriving after showPlay is dropped, so a late update cannot redraw the hidden
        // bar with a stale value.
        if(downloading) {
            progressBar.setProgress(progress);
        }
    }
    public void setMax(int max){
        progressBar.setMax(max);
    }
}
