/*
 * Draws the image as usual, then strokes a rectangle in one fixed colour along the view's edges
 * whenever a positive border width is set.
 */
package com.meltavel.mobilecommon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView framed by a border of the given width (0: none), as the courseware list marks its
 * current page.
 */
public class BorderImageView extends ImageView {

    private final Paint mBorderPaint = new Paint();
    private int mBorderWidth;

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.parseColor("#1FB5AB"));
    }

    public void setBorderWidth(int borderWidth) {
        mBorderWidth = borderWidth;
        mBorderPaint.setStrokeWidth(borderWidth);
        // Invalidating redraws the view, so a new width shows right away.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A width of zero or less draws no border at all.
        if (mBorderWidth > 0) {
            // A stroke is centred on its path, so insetting by half the width keeps it inside the
            // view. Width 4 on a 100×50 view draws from (2,2) to (98,48), and the stroke covers 0
            // to 100.
            float half = mBorderWidth / 2f;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mBorderPaint);
        }
    }
}
