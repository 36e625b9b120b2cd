/*
 * Shows a modal loading dialog with a rotating image and a message, and hides it again through a
 * timer. show starts the animation and the timer only when the dialog is not already visible. The
 * timer's first update and dismiss both stop the timer, and dismiss skips the window removal while
 * the owning Activity is finishing.
 */
package com.meltavel.mobilecommon.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavel.mobilecommon.R;
import com.meltavel.mobilecommon.util.TimerUtils;

public class LekeProgressDialog extends Dialog {
    //定时自动隐藏loading
    private  TimerUtils mAndroidTimerUtil;
    private ImageView mImageView;
    private TextView mMessage;

    private Context context;

    public LekeProgressDialog(Context context) {
        super(context, R.style.lekeMobileHintDialogStyle);
        this.context=context;
        this.setContentView(R.layout.lekemobile_common_progress_dialog);
        mImageView = findViewById(R.id.lekemobile_common_rotate_iv);
        mMessage = findViewById(R.id.lekemobile_common_pregross_message_tv);
        mAndroidTimerUtil=new TimerUtils();
        // Not cancelable, so the back key and outside touches do not close it; only dismiss or the
        // timer do.
        this.setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 设置提示语
     */
    public void setMessage(int id){
        mMessage.setText(id);
    }

    /**
     * 设置提示语
     */
    public void setMessage(String msg){
        mMessage.setText(msg);
    }

    @Override
    public void show() {
        try{
            if(isShowing()){
                //已经在显示就不再执行
            }else{
                super.show();

                // The cast requires the animation resource to be a set; a failure here is caught
                // below along with any other exception from showing.
                AnimationSet aniSet = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.lekemobile_common_loading_anim);
                mImageView.startAnimation(aniSet);

                mAndroidTimerUtil.setBlankTime(60);
                mAndroidTimerUtil.setTimerListener(new TimerUtils.TimerListener() {
                    @Override
                    public void onUpdate(int downTime) {
                        // The first timer update stops the timer and dismisses, so the dialog
                        // closes after the interval TimerUtils derives from setBlankTime(60).
                        mAndroidTimerUtil.stop();
                        dismiss();
                    }
                });
                mAndroidTimerUtil.startTimer();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void dismiss() {
        if(mAndroidTimerUtil!=null){
            mAndroidTimerUtil.stop();
        }
        // Non-Activity contexts, including null, always dismiss; an Activity context dismisses
        // only while it is not finishing.
        if(context!=null && context instanceof  Activity) {
            if(!((Activity)context).isFinishing()){
                super.dismiss();
            }
        }else{
            super.dismiss();
        }
    }
}
