/*
 * Draws a text view's left compound drawable and its text as one block shifted toward the
 * horizontal center, by translating the canvas before the normal drawing.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class DrawableCenterEditText extends AppCompatTextView {


    public DrawableCenterEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DrawableCenterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterEditText(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            // Only the left drawable (index 0) triggers centering; without it the view draws as
            // usual.
            Drawable drawableLeft = drawables[0];
            if (drawableLeft != null) {

                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidth = drawableLeft.getIntrinsicWidth();
                float bodyWidth = textWidth + drawableWidth + drawablePadding;

                // Example: width 300, text 100, icon 24 and padding 8 give a body of 132 and a
                // shift of (300-132)/2-20 = 64 pixels; the fixed 20 is in raw pixels.
                canvas.translate((getWidth() - bodyWidth) / 2 - 20, 0);

            }
        }
        super.onDraw(canvas);
    }
}
