/*
 * Overlay panel that shows a finished count with the number highlighted, plus a restudy button.
 * setTotalNum fills the text with a spannable built by getShowText and hides the last-section
 * label. setIsComplete must be called before a restudy click for that click to touch the
 * screen-mode flag. A restudy click may set a flag in the shared PlayerState.screenMode, then
 * posts an IndexInfo event on the default EventBus.
 */
package com.fenvilin.player.strongclasslib.player.customView;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.PlayerState;
import com.fenvilin.player.strongclasslib.player.answer.BitUtils;
import com.fenvilin.player.strongclasslib.player.data.IndexInfo;

import de.greenrobot.event.EventBus;

/**
 * Overlay that shows the finished count with the number highlighted, plus a restudy button. It
 * consumes every ACTION_DOWN after passing it to its children, so the views beneath it do not
 * receive the down event.
 */
public class CompletionAllStudyView extends RelativeLayout implements View.OnClickListener {

    private ImageView completionImage;
    private TextView completionText;
    private Button restudyButton;
    /**
     * Count shown in the text; stays 0 until setTotalNum is called.
     */
    private int totalNum = 0;
    private TextView lastSectionText;
    /**
     * Read only by onClick; false until setIsComplete(true).
     */
    private boolean isComplete = false;

    public CompletionAllStudyView(Context context) {
        this(context, null);
    }

    public CompletionAllStudyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompletionAllStudyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // With this view as root and attachToRoot true, the layout's views are added directly
        // under this RelativeLayout, and the returned view is this layout, so the lookups below
        // find them.
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.cmake_completion_all_study_view, this, true);
        completionText = mView.findViewById(R.id.txt_completion_all_study);
        lastSectionText = mView.findViewById(R.id.txt_last_section);
        completionImage = mView.findViewById(R.id.img_completion_all_study);
        restudyButton = mView.findViewById(R.id.btn_complete_all_study_restudy);
        restudyButton.setOnClickListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true for ACTION_DOWN, whatever the children reported, makes this view the
        // touch target, so the rest of the gesture (MOVE, UP) is routed here and handed to the
        // children through super below.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            super.dispatchTouchEvent(ev);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Puts the text area into count mode: the last-section label is hidden and the completion text
     * is shown. totalNum is stored before getShowText runs because getShowText reads it.
     */
    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
        lastSectionText.setVisibility(GONE);
        completionText.setVisibility(VISIBLE);
        completionText.setText(getShowText());
    }

    private SpannableStringBuilder getShowText() {
        SpannableStringBuilder spanString = new SpannableStringBuilder();
        String textBefore = getResources().getString(R.string.txt_complete_all_study_info_pre);
        String textEnd = getResources().getString(R.string.txt_complete_all_study_info_next);
        // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, and getDimension
        // already yields pixels, so the spans use the resource's pixel size.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.completion_all_study_text_size), getResources().getDisplayMetrics());
        float textSizeNum = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.completion_all_study_text_size), getResources().getDisplayMetrics());
        // Each end index is the builder length after that append, so the parts occupy [0,end),
        // [end,endNum) and [endNum,endEnd). For example, a 4-char prefix and totalNum 12 give end
        // 4 and endNum 6.
        int end = spanString.append(textBefore).length();
        int endNum = spanString.append(totalNum + "").length();
        int endEnd = spanString.append(textEnd).length();

        //前面的文字
        spanString.setSpan(new AbsoluteSizeSpan((int) textSize), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //特殊字体样式
        spanString.setSpan(new ForegroundColorSpan(0xFFFF6F55), end, endNum, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //数字大小
        spanString.setSpan(new AbsoluteSizeSpan((int) textSizeNum), end, endNum, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //后面的文字
        spanString.setSpan(new AbsoluteSizeSpan((int) textSize), endNum, endEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_complete_all_study_restudy) {
            //点击重新学习
            if (isComplete && !BitUtils.hasFlag(PlayerState.screenMode, 16)) {
                PlayerState.screenMode = BitUtils.setFlag(PlayerState.screenMode, 16, true);
            }
            EventBus.getDefault().post(new IndexInfo(0));
        }
    }

    public void setIsComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }
}
