/*
 * The crop rect is recomputed whenever the view size changes or a ratio is set. onDraw reads it to
 * paint dim bands around it and a stroke along its edge, using colours the constructor sets and
 * processStyledAttributes may replace.
 */
package com.fenvilin.letalk.crop.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenvilin.letalk.R;

/**
 * Dims everything but the crop area and frames it. The area is centred and as large as the view
 * allows at the target aspect ratio (the whole view when the ratio is free).
 */
public class OverlayView extends View {

    private final RectF cropRect = new RectF();
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Zero or negative means a free ratio; it starts at 0.
     */
    private float targetAspectRatio;

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default mask colour, a semi-transparent black.
        dimPaint.setColor(0x8C000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
    }

    public void processStyledAttributes(TypedArray a) {
        // A missing attribute keeps the colour set in the constructor.
        dimPaint.setColor(a.getColor(R.styleable.ucrop_UCropView_ucrop_dimmed_color, dimPaint.getColor()));
        framePaint.setColor(a.getColor(R.styleable.ucrop_UCropView_ucrop_frame_color, framePaint.getColor()));
    }

    public void setTargetAspectRatio(float targetAspectRatio) {
        this.targetAspectRatio = targetAspectRatio;
        // Before layout the size is 0x0, which gives an empty rect; onSizeChanged recomputes it
        // once the real size is known.
        updateCropRect(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateCropRect(w, h);
    }

    private void updateCropRect(int width, int height) {
        float w = width;
        float h = height;
        // The size check keeps w / h from dividing by zero.
        if (targetAspectRatio > 0 && width > 0 && height > 0) {
            // Shrinks whichever side is too long: for 1080x1920 at ratio 1, 0.5625 is not above 1,
            // so h becomes 1080, top is 420 and the rect is (0, 420, 1080, 1500).
            if (w / h > targetAspectRatio) {
                w = h * targetAspectRatio;
            } else {
                h = w / targetAspectRatio;
            }
        }
        float left = (width - w) / 2f;
        float top = (height - h) / 2f;
        cropRect.set(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Top and bottom span the full width and the left and right bands fill only between them,
        // so the four bands cover everything outside the rect without dimming any area twice.
        canvas.drawRect(0, 0, getWidth(), cropRect.top, dimPaint);
        canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
        canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, dimPaint);
        canvas.drawRect(cropRect, framePaint);
    }
}
