/*
 * A round 40dp-sized button that shows a progress ring around either a stop icon or an animated
 * GIF while audio plays. showPlaying and showStopped switch between these two overlaid views and
 * set the playing flag. setProgress only moves the ring while that flag is set, so progress
 * updates that arrive after a stop are ignored. setMax sets the ring's scale. setBtnGray hides
 * every child behind a grey background, and setBtnNormal returns to the stopped look with zero
 * progress.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2OralQuestion;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.custom.GifView;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2OralQuestion.custom.OralRoundPRogressBar;

public class OriginalSpeekBtn extends LinearLayout {
    private GifView gifView;
    private ImageView stopIcon;
    private OralRoundPRogressBar progressBar;
    private boolean playing = false;

    public OriginalSpeekBtn(Context context) {
        this(context, null);
    }

    public OriginalSpeekBtn(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.oral_question_origin_speek_btn, null);
        this.addView(rootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        //获取控件
        gifView = (GifView) this.findViewById(R.id.btn_oral_origin_speek);
        stopIcon = (ImageView) this.findViewById(R.id.btn_oral_origin_speek_stop);
        progressBar = (OralRoundPRogressBar) this.findViewById(R.id.btn_oral_origin_speek_pro_bar);

        //设置背景的颜色
        progressBar.setCricleColor(0xffc7e8e4);
        // The ring starts at zero progress and uses leke_green as its progress colour.
        progressBar.setProgress(0);
        progressBar.setCricleProgressColor(getResources().getColor(R.color.leke_green));
        gifView.setMovieResource(R.drawable.oral_ques_play_web_btn);
        // The GIF stays hidden until showPlaying makes it visible.
        gifView.setVisibility(View.GONE);
    }

    public void setProgress(int progress) {
        // After showStopped or setBtnNormal the flag is false, so calls here leave the ring at
        // zero.
        if (playing) progressBar.setProgress(progress);
    }

    public void showPlaying() {
        stopIcon.setVisibility(View.INVISIBLE);
        gifView.setVisibility(View.VISIBLE);
        // The animation is resumed only if it was paused; otherwise the GifView is left as it is.
        if (gifView.isPaused()) gifView.setPaused(false);
        playing = true;
    }

    public void showStopped() {
        stopIcon.setVisibility(View.VISIBLE);
        gifView.setVisibility(View.INVISIBLE);
        playing = false;
        progressBar.setProgress(0);
    }

    public void setMax(int max) {
        progressBar.setMax(max);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Sizes are reapplied only when the bounds changed, because each setLayoutParams call
        // requests another layout pass.
        if (changed) {
            ViewGroup.LayoutParams gifViewLayoutParams = gifView.getLayoutParams();
            gifViewLayoutParams.width = (int) getResources().getDimension(R.dimen.test_page_dp40);
            gifViewLayoutParams.height = (int) getResources().getDimension(R.dimen.test_page_dp40);
            gifView.setLayoutParams(gifViewLayoutParams);

            //遮罩层宽高要和gifview保持一致
            stopIcon.setLayoutParams(gifViewLayoutParams);
            ViewGroup.LayoutParams progressBarLayoutParams = progressBar.getLayoutParams();
            progressBarLayoutParams.width = (int) getResources().getDimension(R.dimen.test_page_dp40);
            progressBarLayoutParams.height = (int) getResources().getDimension(R.dimen.test_page_dp40);
            progressBar.setLayoutParams(progressBarLayoutParams);
//按钮尺寸也要改变
            ViewGroup.LayoutParams myLayoutParams = this.getLayoutParams();
            myLayoutParams.width = (int) getResources().getDimension(R.dimen.test_page_dp40);
            myLayoutParams.height = (int) getResources().getDimension(R.dimen.test_page_dp40);
            this.setLayoutParams(myLayoutParams);
        }
    }


    /**
     * The grey state hides all three children but leaves the playing flag as it was.
     */
    public void setBtnGray() {
        this.setBackgroundResource(R.drawable.btn_oral_origin_grey);
        stopIcon.setVisibility(View.INVISIBLE);
        gifView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    public void setBtnNormal() {
        this.setBackgroundResource(0);
        stopIcon.setVisibility(View.VISIBLE);
        gifView.setVisibility(View.INVISIBLE);
        // Clearing playing here means setProgress is ignored until showPlaying is called again.
        playing = false;
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
    }
}
