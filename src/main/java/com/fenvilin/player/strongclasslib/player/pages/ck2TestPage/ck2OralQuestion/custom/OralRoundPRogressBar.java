/*
 * Draws a circular progress indicator: a full ring in one colour, then an arc or filled sector in
 * a second colour whose sweep is progress out of max, optionally with the whole-number percentage
 * in the middle. Colours, text size, max, text visibility and style come from the RoundProgressBar
 * styleable attributes, while the ring thickness comes from a dimension resource that is read
 * again on every measure pass. setProgress clamps its value to max and schedules a redraw; the
 * other setters only store values, which appear on the next draw.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2OralQuestion.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.utils.LogUtils;

public class OralRoundPRogressBar extends View {
    private int cricleColor;
    private int cricleProgressColor;
    private int textColor;
    private float textSize;
    private float roundWidth;
    /**
     * Replaced in the constructor, which uses 100 when no max attribute is given, so the initial
     * progress of 2 shows as 2%.
     */
    private int max=10;
    private int progress = 2;
    private boolean textIsDisplayable;//是否显示百分比
    /**
     * 0 draws a stroked arc plus the percentage text, 1 draws a filled sector with no text, and
     * any other value draws only the background ring.
     */
    private int style;//风格

    private Paint paint = new Paint();


    public OralRoundPRogressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // attrs is null when the view is built from code, and every attribute below then takes its
        // default.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

        cricleColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.RED);
        cricleProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
        textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
        textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15);

        roundWidth = getResources().getDimension(R.dimen.test_page_dp4);
        max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
        textIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);

        style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, 0);

        mTypedArray.recycle();
    }

    public OralRoundPRogressBar(Context context) {
        this(context, null);
    }

    public OralRoundPRogressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is reset here on every measure, so a value passed to setRoundWidth only lasts
        // until the next measure pass.
        roundWidth = getResources().getDimension(R.dimen.test_page_dp4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centre = getWidth() / 2; //获取圆心的x坐标
        // The ring is centred at (width/2, width/2) and inset by half the stroke so its outer edge
        // meets the view's sides; width 100 with stroke 8 gives centre 50 and radius 46, the
        // stroke covering 42 to 50 from the centre.
        int radius = (int) (centre - roundWidth / 2); //圆环的半径

        paint.setColor(cricleColor); //设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); //设置空心
        paint.setStrokeWidth(roundWidth); //设置圆环的宽度
        paint.setAntiAlias(true);  //消除锯齿
        LogUtils.logError("roundWidth="+roundWidth);
        canvas.drawCircle(centre, centre, radius, paint);

        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD); //设置字体

        // The result is truncated, so progress 33 of max 200 gives 16.
        int percent = (int) (((float) progress / (float) max) * 100);  //中间的进度百分比，先转换成float在进行除法运算，不然都为0
        float textWidth = paint.measureText(percent + "%");  //测量文字的宽度
        if (textIsDisplayable && percent >= 0 && style == 0) {
            canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize / 2, paint);
        }

        // Restore the ring thickness after it was set to 0 for the text.
        paint.setStrokeWidth(roundWidth);
        paint.setColor(cricleProgressColor);

        RectF oval = new RectF(centre - radius, centre - radius, centre
                + radius, centre + radius);  //用于定义的圆弧的形状和大小的界限

        // style 0: 空心圆弧, style 1: 实心扇形
        switch (style) {

            case 0: {

                paint.setStyle(Paint.Style.STROKE);
                // -90 starts the arc at twelve o'clock and it sweeps clockwise; integer maths
                // gives 360 * 25 / 100 = 90 degrees, and max 0 gives a sweep of 0.
                canvas.drawArc(oval, -90, max == 0 ? 0 : 360 * progress / max, false, paint);  //根据进度画圆弧

                break;
            }
            case 1: {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress != 0 && max != 0)
                    canvas.drawArc(oval, -90, 360 * progress / max, true, paint);  //根据进度画圆弧
                break;
            }
        }
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * Rejects negatives; the progress already stored is not clamped again against the new max.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Negative values throw and values above max are clamped, so 120 with max 100 stores 100;
     * postInvalidate lets this be called from any thread.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();

        }

    }

    public int getCricleColor() {
        return cricleColor;
    }

    public void setCricleColor(int cricleColor) {
        this.cricleColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return cricleProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.cricleProgressColor = cricleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }
}
