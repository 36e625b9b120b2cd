/*
 * A fixed-size round button with one icon that shows either a play or a pause drawable, or can be
 * greyed out. The caller sets every state. showPauseIcon and showPlayIcon swap the icon and set
 * the playing flag. setBtnGray hides the icon behind a grey background, and setBtnNormal clears
 * that background and restores the play icon. Each measure pass then forces both the icon and the
 * button to the test_page_dp40 dimension.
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

public class NativeSpeekBtn extends LinearLayout{
    private ImageView speekIcon;
    private boolean playing = false;
    public String label="";
    private String mp3Url="";
    private NativeSpeekBtnListener listener=null;
    public void setNativeSpeekBtnListener(NativeSpeekBtnListener listener) {
        this.listener = listener;
    }
    public NativeSpeekBtn(Context context) {
        this(context,null);
    }

    public NativeSpeekBtn(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    private void initView(){
        //加载layout
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.oral_question_native_speek_btn,null);
        // The layout was inflated without a parent, so its root's XML layout params are not
        // applied; it is attached here with explicit MATCH_PARENT params instead.
        this.addView(rootView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT) );
        //获取控件
        speekIcon = (ImageView) this.findViewById(R.id.btn_oral_natice_speek);
    }
    public void setNativeMp3Url(String mp3){
        this.mp3Url=mp3;
    }
    public void showPauseIcon(){
        speekIcon.setBackgroundResource(R.drawable.btn_oral_native_speek_pause);
        playing=true;
    }
    public void showPlayIcon(){
        speekIcon.setBackgroundResource(R.drawable.btn_oral_native_speek_play);
        playing=false;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This runs after super.onMeasure, so the new icon and button sizes only take effect after
        // setLayoutParams requests another layout pass.
        ViewGroup.LayoutParams speekIconLayoutParams = speekIcon.getLayoutParams();
        speekIconLayoutParams.width=(int)getResources().getDimension(R.dimen.test_page_dp40);
        speekIconLayoutParams.height=(int)getResources().getDimension(R.dimen.test_page_dp40);
        speekIcon.setLayoutParams(speekIconLayoutParams);
        ViewGroup.LayoutParams myLayoutParams = this.getLayoutParams();
        myLayoutParams.width=(int)getResources().getDimension(R.dimen.test_page_dp40);
        myLayoutParams.height=(int)getResources().getDimension(R.dimen.test_page_dp40);
        this.setLayoutParams(myLayoutParams);
    }

    public void setBtnGray(){
        this.setBackgroundResource(R.drawable.btn_oral_native_grey);
        speekIcon.setVisibility(View.INVISIBLE);
    }
    public void setBtnNormal(){
        // Resource id 0 removes the grey background that setBtnGray set.
        this.setBackgroundResource(0);
        speekIcon.setBackgroundResource(R.drawable.btn_oral_native_speek_play);
        speekIcon.setVisibility(View.VISIBLE);

    }

    public interface NativeSpeekBtnListener {

    }

}
