/*
 * A round overlay that draws a translucent filled disc, a white ring and a pie wedge growing
 * clockwise from the top in proportion to a 0-100 progress value; setting the value triggers a
 * redraw.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.fenvilin.libs.utils.DensityUtils;

public class VideoCircleProgressView extends View {

    private int progress = 0;
    private Context context;

    // 边框Paint
    private Paint borderPaint;
    // 圆心背景Paint
    private Paint backgroundPaint;
    // 进度条颜色Paint
    private Paint progressPaint;

    // 边框宽度
    private float strokeWidth;


    public VideoCircleProgressView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }

    public VideoCircleProgressView(Context context) {
        this(context, null);
    }

    public VideoCircleProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaints(Context context) {
        this.context = context;
        // Ring thickness is 2dp converted to pixels; both circle radii and the wedge inset derive
        // from it.
        strokeWidth = DensityUtils.dp2px(context, 2.0F);

        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL); // 设置实心
        backgroundPaint.setColor(Color.parseColor("#000000"));
        backgroundPaint.setAlpha(153);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE); // 设置空心
        borderPaint.setStrokeWidth(strokeWidth); // 设置线宽
        borderPaint.setColor(Color.parseColor("#ffffff"));
        borderPaint.setAlpha(153);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 消除锯齿
        progressPaint.setStyle(Paint.Style.FILL); // 设置实心
        progressPaint.setColor(Color.parseColor("#e5e5e5"));
        progressPaint.setAlpha(153);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The x center is reused for y, so drawing assumes a square view.
        int center = getWidth() / 2; //获取圆心的x坐标
        canvas.drawCircle(center, center, center - strokeWidth, backgroundPaint); //画中心背景

        // The stroke is centered on the path, so a radius of center minus half the width puts the
        // ring's outer edge at the view edge.
        canvas.drawCircle(center, center, center - strokeWidth / 2, borderPaint); //画出圆圈

        // The wedge is inset by twice the ring width so it sits inside the ring.
        RectF oval = new RectF(strokeWidth * 2, strokeWidth * 2, getWidth() - strokeWidth * 2, getHeight() - strokeWidth * 2);
        // Integer math: progress 37 gives 37*360/100 = 133 degrees, starting at -90 (twelve
        // o'clock); useCenter true draws a pie slice rather than an arc.
        canvas.drawArc(oval, -90, progress * 360 / 100, true, progressPaint);

    }


    /**
     * 设置当前时间进度
     *
     * @param currentProgress 当前进度（0-100）
     */
    public void setCurrentProgress(int currentProgress) {
        // The value is not clamped; above 100 the sweep exceeds a full turn.
        this.progress = currentProgress;
        invalidate();

    }



}
