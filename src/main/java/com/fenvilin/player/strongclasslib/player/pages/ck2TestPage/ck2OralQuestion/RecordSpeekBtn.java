/*
 * A 60dp-sized record button that swaps its start icon for one of two looping volume animations
 * while recording. showVolume is fed a level and shows the high animation above 20 and the low one
 * otherwise. resetView stops both animations and brings back the start icon. setBtnGray and
 * setBtnNormal only change the start image and hide the volume icons. Creating the view also hands
 * its context to the shared SpeechRecorder instance.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2OralQuestion;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2OralQuestion.speech.SpeechRecorder;

public class RecordSpeekBtn extends LinearLayout {
    private ImageView startIcon, highVolumeIcon, lowVolumeIcon;
    private AnimationDrawable highAnim, lowAnim;
    private RecordSpeekBtnListener listener = null;
    private String type, text;
    private boolean recording = false;

    /**
     * This changes the start icon's image but not its visibility, so after showVolume the grey
     * image stays hidden until resetView runs.
     */
    public void setBtnGray() {
        startIcon.setImageResource(R.drawable.btn_oral_record_grey);
        highVolumeIcon.setVisibility(View.INVISIBLE);
        lowVolumeIcon.setVisibility(View.INVISIBLE);
    }

    public void setBtnNormal() {
        startIcon.setImageResource(R.drawable.btn_oral_question_record);
        highVolumeIcon.setVisibility(View.INVISIBLE);
        lowVolumeIcon.setVisibility(View.INVISIBLE);
    }

    public void setRecordSpeekBtnListener(RecordSpeekBtnListener listener) {
        this.listener = listener;
    }

    public RecordSpeekBtn(Context context) {
        this(context, null);
    }

    public RecordSpeekBtn(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        //加载layout
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.oral_question_record_speek_btn, null);
        this.addView(rootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        //获取控件
        startIcon = (ImageView) this.findViewById(R.id.btn_record_start);
        lowVolumeIcon = (ImageView) this.findViewById(R.id.btn_record_recording_low);
        highVolumeIcon = (ImageView) this.findViewById(R.id.btn_record_recording_high);
        //获取anim
        highAnim = (AnimationDrawable) highVolumeIcon.getDrawable();
        lowAnim = (AnimationDrawable) lowVolumeIcon.getDrawable();
        SpeechRecorder.getInstance().setContext(getContext());
    }

    public void showVolume(double vol) {
        startIcon.setVisibility(View.INVISIBLE);
        // Example: a level of 35 shows the high animation, while 20 or less, including 0 or
        // negative values, shows the low one. The other icon is hidden, but its animation is not
        // stopped.
        if (vol > 20) {
            lowVolumeIcon.setVisibility(View.INVISIBLE);
            highVolumeIcon.setVisibility(View.VISIBLE);
            // Starting an AnimationDrawable that is already running does not restart it, so
            // repeated calls during recording keep one animation going.
            highAnim.start();
        } else {
            highVolumeIcon.setVisibility(View.INVISIBLE);
            lowVolumeIcon.setVisibility(View.VISIBLE);
            lowAnim.start();
        }
    }

    public void resetView() {
        // Both animations are stopped because showVolume may have started each of them during a
        // single recording.
        highAnim.stop();
        lowAnim.stop();
        lowVolumeIcon.setVisibility(View.GONE);
        highVolumeIcon.setVisibility(View.GONE);
        startIcon.setVisibility(View.VISIBLE);
    }

    public void setRecord(boolean record) {
        recording = record;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each measure pass forces the start and volume icons to test_page_dp60; unlike the other
        // buttons, this one does not change its own size.
        ViewGroup.LayoutParams startIconLayoutParams = startIcon.getLayoutParams();
        startIconLayoutParams.width = (int) getResources().getDimension(R.dimen.test_page_dp60);
        startIconLayoutParams.height = (int) getResources().getDimension(R.dimen.test_page_dp60);
        startIcon.setLayoutParams(startIconLayoutParams);

        ViewGroup.LayoutParams lowVolumeIconLayoutParams = lowVolumeIcon.getLayoutParams();
        lowVolumeIconLayoutParams.width = (int) getResources().getDimension(R.dimen.test_page_dp60);
        lowVolumeIconLayoutParams.height = (int) getResources().getDimension(R.dimen.test_page_dp60);
        lowVolumeIcon.setLayoutParams(lowVolumeIconLayoutParams);

        ViewGroup.LayoutParams highVolumeIconLayoutParams = lowVolumeIconLayoutParams;
        highVolumeIconLayoutParams.width = (int) getResources().getDimension(R.dimen.test_page_dp60);
        highVolumeIconLayoutParams.height = (int) getResources().getDimension(R.dimen.test_page_dp60);
        highVolumeIcon.setLayoutParams(highVolumeIconLayoutParams);
    }

    public void setText(String text) {
        this.text = text;
    }

    interface RecordSpeekBtnListener {


    }
}
