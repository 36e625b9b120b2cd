/*
 * Draws a circular progress ring: a faint full circle as the track and, over it, a round-capped
 * arc whose sweep is the progress share of 360 degrees. setMax stores the range, setProgress turns
 * a value into a sweep angle, and onSizeChanged sizes the rectangle that onDraw uses for the arc.
 */
package com.meltavel.media.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.meltavel.media.R;
import com.fenvilin.libs.utils.DensityUtils;

/**
 * 自定义圆形ProgressBar
 *
 */

public class CircleSeekBar extends View {

    /**
     * Canvas arc angles run clockwise from the 3 o'clock direction, so 270 is the top, 90 the
     * bottom, 180 the left and 0 the right.
     */
    public static final float START_TOP =270;
    public static final float START_BOTTOM =90;
    public static final float START_LEFT =180;
    public static final float START_RIGHT =0;

    //默认从顶部开始
    private float mStartAngle = START_TOP;
    private Paint mPaintBackground;
    private Paint mPaintProgress;
    private RectF mRect;
    private int mRadius;
    private float mSweepAngle;
    private long mMax;
    private int mPaintWidth;

    public CircleSeekBar(Context context) {
        this(context, null);
    }

    public CircleSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);

    }

    public CircleSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaintBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintBackground.setColor(ContextCompat.getColor(context,R.color.color_33ffffff));
        mPaintWidth = DensityUtils.dp2px(context, 2.0F);
        mPaintBackground.setStrokeWidth(mPaintWidth);
        mPaintBackground.setStyle(Paint.Style.STROKE);
        // Copying the track paint carries over anti-aliasing, stroke width and stroke style; only
        // the round cap and the color differ.
        mPaintProgress = new Paint(mPaintBackground);
        mPaintProgress.setStrokeCap(Paint.Cap.ROUND);
        mPaintProgress.setColor(ContextCompat.getColor(context,R.color.color_1fb5ab));
        mRect = new RectF();

    }

    public void setMax(long max){
        mMax=max;
        mSweepAngle=0;
    }

    public void setProgress(long progress){
        // With a max of 0 the previous sweep is kept. Otherwise, e.g. max 200 and progress 50:
        // 360/200 = 1.8 degrees per unit, times 50 = 90 degrees, a quarter ring.
        if(mMax!=0){
            mSweepAngle=360.0F/mMax*progress;
        }
        invalidate();
    }

    /**
     * This overload takes an int, so it changes only the track ring color, not the view's
     * background drawable.
     */
    public void setBackground(int color){
        mPaintBackground.setColor(color);
        invalidate();
    }

    public void setProgressBackground(int color){
        mPaintProgress.setColor(color);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The stroke straddles its path, so insetting the rectangle by the stroke width keeps the
        // whole arc inside the view bounds.
        mRect.set(mPaintWidth,mPaintWidth,w-mPaintWidth,h-mPaintWidth);
        mRadius=(w-mPaintWidth*2)/2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth()/2,getHeight()/2,mRadius,mPaintBackground);
        canvas.drawArc(mRect,mStartAngle,mSweepAngle,false,mPaintProgress);
    }
}
