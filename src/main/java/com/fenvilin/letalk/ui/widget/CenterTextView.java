package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A title that is centred while it fits on one line and starts at the left once it wraps, so a
 * long title reads as a paragraph.
 */
public class CenterTextView extends AppCompatTextView {

    public CenterTextView(Context context) {
        super(context);
    }

    public CenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextContent(CharSequence text) {
        setText(text);
        post(new Runnable() {
            @Override
            public void run() {
                setGravity(getLineCount() > 1 ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER);
            }
        });
    }
}
