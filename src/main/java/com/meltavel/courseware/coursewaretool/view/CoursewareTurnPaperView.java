/*
 * Page-turning bar for courseware: a page label between previous and next arrows. Arrow taps go to
 * one TurnPageListener, while the label takes its own ordinary click listener.
 */
package com.meltavel.courseware.coursewaretool.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavel.lekemobilecoursewaremodule.R;

/**
 * 课件翻页控件
 */
public class CoursewareTurnPaperView extends LinearLayout {
    private ImageView prevButton;
    private ImageView nextButton;
    private TextView pageText;

    private TurnPageListener listener;

    public CoursewareTurnPaperView(Context context) {
        super(context);
        initViews();
    }

    public CoursewareTurnPaperView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Attaching to this layout makes the inflated views children of it, so the findViewById
        // calls below search this view.
        LayoutInflater.from(getContext()).inflate(R.layout.courseware_turn_page_view, this, true);
        prevButton = findViewById(R.id.courseware_turn_left_iv);
        nextButton = findViewById(R.id.courseware_turn_right_iv);
        pageText = findViewById(R.id.courseware_turn_page_tv);

        // Both arrows start hidden and appear only after setTurnPageBtnVisible is called.
        prevButton.setVisibility(View.GONE);
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a listener is set are ignored.
                if (listener != null) {
                    listener.onPrevClick();
                }
            }
        });

        nextButton.setVisibility(View.GONE);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNextClick();
                }
            }
        });
    }

    public void setTurnPageText(String text) {
        pageText.setText(text);
    }

    public void setTurnPageTvClickListener(OnClickListener listener) {
        pageText.setOnClickListener(listener);
    }

    public void setTurnPageBtnClickListener(TurnPageListener listener) {
        this.listener = listener;
    }

    public interface TurnPageListener {
        void onPrevClick();

        void onNextClick();
    }

    /**
     * Both arrows always share one visibility; pass View.VISIBLE, INVISIBLE or GONE.
     */
    public void setTurnPageBtnVisible(int visible) {
        prevButton.setVisibility(visible);
        nextButton.setVisibility(visible);
    }

    /**
     * Sets both flags, so a disabled label ignores taps and also draws in its disabled state.
     */
    public void setTurnPageTvEnable(boolean enable) {
        pageText.setClickable(enable);
        pageText.setEnabled(enable);
    }

}
