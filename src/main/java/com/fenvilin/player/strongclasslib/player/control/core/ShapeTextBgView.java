/*
 * Draws a non-interactive background shape: an oval for shape 60 and a rounded rectangle for 61 or
 * 62, through DrawUtils with the stroke and fill colors and the screen-scaled stroke width. Any
 * other shape value draws nothing. The setters only store values and do not invalidate, so changes
 * appear on the next draw.
 */
package com.fenvilin.player.strongclasslib.player.control.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenvilin.player.strongclasslib.utils.DrawUtils;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;

class ShapeTextBgView extends View {
    private float strokeWidth = 0;
    /**
     * 0xffffff has zero alpha, so the default stroke and fill colors are fully transparent.
     */
    private int strokeColor = 0xffffff;
    private int fillColor = 0xffffff;
    private int cornerRadius = 0;

    private Paint paint;
    private int shape;

    public ShapeTextBgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public ShapeTextBgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeTextBgView(Context context) {
        this(context, null);
    }

    private void initPaint() {
        this.paint = new Paint();
        // Disabled and not clickable, so the view does not react to taps itself.
        setEnabled(false);
        setClickable(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        this.paint.setAntiAlias(true);
        this.paint.setColor(fillColor);
        // The stroke width is scaled like a font size before drawing, so a width of 2 is drawn as
        // scaleFont(2).
        final float strokeWidth = ScreenScaleUtils.scaleFont(this.strokeWidth);
        this.paint.setStrokeWidth(strokeWidth);
        this.paint.setDither(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.BUTT);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        switch (shape) {
            case 60:
                DrawUtils.drawOval(0, 0, getWidth(), getHeight(), canvas, strokeColor, fillColor, strokeWidth);
                break;
            case 61:
            case 62:
                // As in PlayerElementText, the corner radius is scaled and then halved: 20 becomes
                // scaleFont(20) / 2.
                final float radius = ScreenScaleUtils.scaleFont(cornerRadius) / 2f;
                DrawUtils.drawRoundRect(0, 0, getWidth(), getHeight(), canvas, strokeColor, fillColor, strokeWidth, radius);
                break;
        }
        super.dispatchDraw(canvas);
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }
}
