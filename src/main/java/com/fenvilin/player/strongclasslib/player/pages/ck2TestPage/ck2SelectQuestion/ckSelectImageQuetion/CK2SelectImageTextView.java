/*
 * Shows an option's letter label and, on every draw, sets its text size in pixels from a dimension
 * resource.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2SelectQuestion.ckSelectImageQuetion;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;

/**
 * 用来显示图片的代号
 */
public class CK2SelectImageTextView extends TextView {
    public CK2SelectImageTextView(Context context) {
        super(context);
    }

    public CK2SelectImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CK2SelectImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Applied after super.onDraw, so the frame being drawn still uses the previous size; when
        // the size differs, TextView requests a new layout and redraw.
        applyTextSize();
    }

    private void applyTextSize() {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ck2_image_text_view_text_size));
    }
}
