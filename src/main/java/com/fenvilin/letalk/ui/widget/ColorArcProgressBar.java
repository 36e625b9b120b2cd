/*
 * Draws a gauge: a thin background arc from 160° over sweepAngle degrees and a thicker gradient
 * arc over currentAngle, then an icon, an optional title and two count strings near the centre.
 * The constructors set the field defaults, read XML attributes when given, and call initPaints,
 * which fixes the geometry once from the screen width. setMaxValues turns the range into degrees
 * per unit. setCurrentValues clamps a value and runs a ValueAnimator whose updates move
 * currentAngle and redraw. The layout of the count strings depends on their character counts.
 */
package com.fenvilin.letalk.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.fenvilin.letalk.R;

public class ColorArcProgressBar extends View {
    /**
     * Without attributes, the colours, angle, widths and values keep their field defaults, and
     * title stays null.
     */
    public ColorArcProgressBar(Context context) {
        super(context, null);

        // as initAttrs does, so setCurrentValues has the degrees per unit of the default maxValue
        setMaxValues(maxValue);

        // init paint
        initPaints();
    }

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // init AttributeSet
        initAttrs(context, attrs);

        // init paint
        initPaints();
    }

    /**
     * init AttributeSet
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        // Colours 2 and 3 fall back to colour 1, which gives a single-colour arc.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ColorArcProgressBar);
        int color1 = typedArray.getColor(R.styleable.ColorArcProgressBar_capbFrontColor1, Color.GREEN);
        int color2 = typedArray.getColor(R.styleable.ColorArcProgressBar_capbFrontColor2, color1);
        int color3 = typedArray.getColor(R.styleable.ColorArcProgressBar_capbFrontColor3, color1);
        // The last colour appears twice because the SweepGradient spreads the four colours evenly
        // round the circle, at 0, 1/3, 2/3 and 1. As a result, the final third stays colour 3.
        gradientColors = new int[]{color1, color2, color3, color3};
        sweepAngle = typedArray.getInteger(R.styleable.ColorArcProgressBar_capbTotalAngle, 220);
        bgArcWidth = typedArray.getDimension(R.styleable.ColorArcProgressBar_capbBackWidth, dpToPx(2));
        progressWidth = typedArray.getDimension(R.styleable.ColorArcProgressBar_capbFrontWidth, dpToPx(10));
        title = typedArray.getString(R.styleable.ColorArcProgressBar_capbTitle);
        currentValue = typedArray.getFloat(R.styleable.ColorArcProgressBar_capbCurrentValue, 0);
        maxValue = typedArray.getFloat(R.styleable.ColorArcProgressBar_capbMaxValue, 60);
        setMaxValues(maxValue);
        // Set after degreesPerUnit is known, which turns the value into the arc's angle.
        setCurrentValues(currentValue);

        typedArray.recycle();
    }

    /**
     * Ignores both measure specs. Width is the diameter plus the stroke and both paddings on each
     * side. At density 3 on a 1080px screen this gives 648 + 30 + 78 + 48 = 804 wide and 648 - 48
     * = 600 high.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (hintPadding * 2 + progressWidth + diameter + innerPadding * 2);
        int height = diameter - innerPadding * 2;
        setMeasuredDimension(width, height);
    }

    // #总的圆直径
    private int diameter = dpToPx(120);
    // #起始角度
    private float startAngle = 160;
    // #总角度
    private float sweepAngle = 220;
    // #当前角度
    private float currentAngle = 0;
    // #颜色渐变数组
    private int[] gradientColors = {Color.GREEN, Color.YELLOW, Color.RED, Color.RED};
    // #最大进度
    private float maxValue = 60;
    // #当前进度
    private float currentValue = 0;
    // #背景弧线宽度
    private float bgArcWidth = dpToPx(2);
    // #前景进度弧线宽度
    private float progressWidth = dpToPx(10);
    // #绘制进度文本大小
    private float textSize = dpToPx(50);
    /**
     * onDraw resets this to 56dp and behindHintSize to 36dp each frame, so the values from their
     * setters are replaced on the next draw.
     */
    private float frontHintSize = dpToPx(56);
    private float behindHintSize = dpToPx(36);
    // #绘制单位文本大小
    private float unitTextSize = dpToPx(15);
    // #单位文本
    private String unit;
    // #动画执行时间
    private int animDuration = 1000;
    // #标题文本
    private String title;
    // #距离顶部和底部的padding
    private float hintPadding = dpToPx(13);
    // #中间留多点空隙
    private final int innerPadding = dpToPx(8);
    private String frontHintColor = "#333333";
    private String behindHintColor = "#666666";
    private String unitColor = "#666666";
    private String bgArcColor = "#edf7f9";

    /**
     * groupCount keeps a leading slash, and onDraw counts that slash in the length it switches on.
     */
    private String punchCount = "0";
    private String groupCount = "/0";

    /**
     * 总角度与最大进度比值
     */
    private float degreesPerUnit;

    /**
     * 中心点坐标
     */
    private float centerX, centerY;

    private Paint arcPaint;
    private Paint progressPaint;
    private Paint frontHintPaint;
    private Paint behindHintPaint;
    private Paint unitPaint;
    private RectF arcRect;
    private ValueAnimator animator;
    // #绘图过滤器
    private PaintFlagsDrawFilter drawFilter;

    private SweepGradient sweepGradient;
    private Matrix gradientMatrix;
    /**
     * The angle the arc showed when setCurrentValues was last called; the next animation starts
     * from it.
     */
    private float lastProgressAngle;

    /**
     * 获取屏幕宽度
     */
    private int getScreenWidth() {
        // Returns the width of the whole display in pixels, not this view's width.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public ColorArcProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // init AttributeSet
        initAttrs(context, attrs);

        // init paint
        initPaints();
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        // Both count paints use this font; unitPaint keeps the default typeface.
        Typeface lightFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/din_bold.otf");

        // The geometry is fixed here. diameter, arcRect and the centre come from the screen width
        // and from the current padding and width fields, so the later setters don't move them.
        diameter = getScreenWidth() * 3 / 5;
        arcRect = new RectF();
        // Each side is inset by hintPadding, half the stroke and innerPadding, because a stroke is
        // drawn centred on the oval's edge. With the numbers above the inset is 39 + 15 + 24 = 78,
        // so the oval spans 78 to 726.
        arcRect.top = hintPadding + progressWidth / 2 + innerPadding;

        arcRect.left = hintPadding + progressWidth / 2 + innerPadding;

        arcRect.right = diameter + (hintPadding + progressWidth / 2 + innerPadding);
        arcRect.bottom = diameter + (hintPadding + progressWidth / 2 + innerPadding);

        // #中心点坐标
        centerX = (hintPadding * 2 + progressWidth + diameter + innerPadding * 2) / 2;
        centerY = (hintPadding * 2 + progressWidth + diameter + innerPadding * 2) / 2;

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(bgArcWidth);
        arcPaint.setColor(Color.parseColor(bgArcColor));
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        // #画笔
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(progressWidth);
        // The shader that onDraw attaches overrides this colour.
        progressPaint.setColor(Color.GREEN);

        frontHintPaint = new Paint();
        frontHintPaint.setTextSize(frontHintSize);
        frontHintPaint.setColor(Color.parseColor(frontHintColor));
        frontHintPaint.setTypeface(lightFace);
        frontHintPaint.setTextAlign(Paint.Align.CENTER);

        behindHintPaint = new Paint();
        behindHintPaint.setTextSize(behindHintSize);
        behindHintPaint.setColor(Color.parseColor(behindHintColor));
        behindHintPaint.setTypeface(lightFace);
        behindHintPaint.setTextAlign(Paint.Align.CENTER);

        unitPaint = new Paint();
        unitPaint.setTextSize(unitTextSize);
        unitPaint.setColor(Color.parseColor(unitColor));
        unitPaint.setTextAlign(Paint.Align.CENTER);

        // Turns on anti-aliasing and bitmap filtering for everything drawn while the filter is set
        // on the canvas.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        sweepGradient = new SweepGradient(centerX, centerY, gradientColors, null);
        gradientMatrix = new Matrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The sizes are reset here because the branch for the longest counts shrinks them to 38dp
        // and 30dp. Without the reset, a later shorter count would keep the small size.
        frontHintSize = dpToPx(56);
        behindHintSize = dpToPx(36);
        frontHintPaint.setTextSize(frontHintSize);
        behindHintPaint.setTextSize(behindHintSize);

        canvas.setDrawFilter(drawFilter);

        // 绘制背景弧线与进度弧线
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, arcPaint);
        // Turns the gradient's start to 130°, just before the arc's 160° start, so colour 1 sits
        // at the arc's beginning.
        gradientMatrix.setRotate(130, centerX, centerY);
        sweepGradient.setLocalMatrix(gradientMatrix);
        progressPaint.setShader(sweepGradient);
        // currentAngle is a sweep measured from startAngle, so the progress arc starts where the
        // background arc does.
        canvas.drawArc(arcRect, startAngle, currentAngle, false, progressPaint);

        // draw head portrait
        canvas.drawBitmap(getBitmap(), centerX - (getBitmap().getWidth() / 2), centerY - textSize - (textSize / 3), null);

        // draw name; without capbTitle there is none, and a null text can't be drawn
        if (!TextUtils.isEmpty(title)) {
            canvas.drawText(title, centerX, (centerY - (textSize / 5)), unitPaint);
        }

        // draw punch record
        if (!TextUtils.isEmpty(groupCount)) {
            // Length 2 means one digit after the slash, such as /8. This branch draws whatever the
            // length of punchCount.
            if (groupCount.length() == 2) {//0~10 available
                canvas.drawText(punchCount, centerX - frontHintSize / 3, centerY + textSize * 3 / 2 - textSize / 2, frontHintPaint);
                canvas.drawText(groupCount, centerX + frontHintSize / 4, centerY + textSize * 3 / 2 - textSize / 2, behindHintPaint);
            } else if (groupCount.length() == 3) {//10~100 availbale
                if (!TextUtils.isEmpty(punchCount)) {
                    if (punchCount.length() == 1) {
                        canvas.drawText(punchCount, centerX - frontHintSize / 2, centerY + textSize * 3 / 2 - textSize / 2, frontHintPaint);
                        canvas.drawText(groupCount, centerX + frontHintSize / 4, centerY + textSize * 3 / 2 - textSize / 2, behindHintPaint);
                    } else if (punchCount.length() == 2) {
                        canvas.drawText(punchCount, centerX - (frontHintSize / 2), centerY + textSize * 3 / 2 - textSize / 2, frontHintPaint);
                        canvas.drawText(groupCount, centerX + (frontHintSize / 2), centerY + textSize * 3 / 2 - textSize / 2, behindHintPaint);
                    }
                }
            } else if (groupCount.length() == 4) {//100~1000 availble
                if (!TextUtils.isEmpty(punchCount)) {
                    if (punchCount.length() == 1) {
                        canvas.drawText(punchCount, centerX - (frontHintSize / 2) - frontHintSize / 4, centerY + textSize * 3 / 2 - textSize / 2, frontHintPaint);
                        canvas.drawText(groupCount, centerX + (frontHintSize / 3), centerY + textSize * 3 / 2 - textSize / 2, behindHintPaint);
                    } else if (punchCount.length() == 2) {
                        canvas.drawText(punchCount, centerX - (frontHintSize / 2) - frontHintSize / 4, centerY + textSize * 3 / 2 - textSize / 2, frontHintPaint);
                        canvas.drawText(groupCount, centerX + (frontHintSize / 2), centerY + textSize * 3 / 2 - textSize / 2, behindHintPaint);
                    } else if (punchCount.length() == 3) {
                        canvas.drawText(punchCount, centerX - (frontHintSize / 2) - frontHintSize / 5, centerY + textSize * 3 / 2 - textSize / 2, frontHintPaint);
                        canvas.drawText(groupCount, centerX + frontHintSize - behindHintSize / 3, centerY + textSize * 3 / 2 - textSize / 2, behindHintPaint);
                    }
                }
            } else if (groupCount.length() == 5) {//1000~10000 available
                if (!TextUtils.isEmpty(punchCount)) {
                    if (punchCount.length() == 1) {
                        canvas.drawText(punchCount, centerX - (frontHintSize / 2) - frontHintSize / 3, centerY + textSize * 3 / 2 - textSize / 2, frontHintPaint);
                        canvas.drawText(groupCount, centerX + (frontHintSize / 3), centerY + textSize * 3 / 2 - textSize / 2, behindHintPaint);
                    } else if (punchCount.length() == 2) {
                        canvas.drawText(punchCount, centerX - (frontHintSize / 2) - frontHintSize / 3, centerY + textSize * 3 / 2 - textSize / 2, frontHintPaint);
                        canvas.drawText(groupCount, centerX + (frontHintSize / 2), centerY + textSize * 3 / 2 - textSize / 2, behindHintPaint);
                    } else if (punchCount.length() == 3) {
                        canvas.drawText(punchCount, centerX - (frontHintSize / 2) - frontHintSize / 5, centerY + textSize * 3 / 2 - textSize / 2, frontHintPaint);
                        canvas.drawText(groupCount, centerX + frontHintSize - behindHintSize / 3, centerY + textSize * 3 / 2 - textSize / 2, behindHintPaint);
                    } else if (punchCount.length() > 3) {
                        // Four or more digits get smaller sizes for this frame only, placed one
                        // font size to each side of the centre.
                        frontHintSize = dpToPx(38);
                        behindHintSize = dpToPx(30);
                        frontHintPaint.setTextSize(frontHintSize);
                        behindHintPaint.setTextSize(behindHintSize);
                        canvas.drawText(punchCount, centerX - frontHintSize, centerY + textSize * 3 / 2 - textSize / 2, frontHintPaint);
                        canvas.drawText(groupCount, centerX + frontHintSize, centerY + textSize * 3 / 2 - textSize / 2, behindHintPaint);
                    }
                }
            }
        }
        //invalidate：重新绘制
        invalidate();
    }

    private Bitmap getBitmap() {
        return BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_people);
    }

    /**
     * Only updates the ratio; the arc already drawn keeps its angle until setCurrentValues runs.
     * 220° over 60 gives about 3.67° per unit. A maxValues of 0 makes the ratio infinite under
     * float division rather than throwing.
     */
    public void setMaxValues(float maxValues) {
        this.maxValue = maxValues;
        degreesPerUnit = sweepAngle / maxValues;
    }

    /**
     * Clamps to 0..maxValue: with a max of 60, 75 becomes 60 and draws the full 220°, while 30
     * draws 110°. The animation starts from currentAngle, so a call made mid-animation continues
     * from where the arc is now.
     */
    public void setCurrentValues(float currentValues) {
        if (currentValues > maxValue) {
            currentValues = maxValue;
        }

        if (currentValues < 0) {
            currentValues = 0;
        }
        this.currentValue = currentValues;
        lastProgressAngle = currentAngle;
        animateProgress(lastProgressAngle, currentValue * degreesPerUnit, animDuration);
    }

    public void setBgArcWidth(int progressWidth) {
        this.bgArcWidth = progressWidth;
    }

    /**
     * Only onMeasure reads this after construction; the stroke width and arcRect were taken from
     * it in initPaints.
     */
    public void setProgressWidth(int progressWidth) {
        this.progressWidth = progressWidth;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setFrontHintSize(int size) {
        this.frontHintSize = size;
    }

    public void setBehindtHintSize(int size) {
        this.behindHintSize = size;
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    /**
     * Takes dp and stores pixels. onMeasure uses the new value, but arcRect and the centre keep
     * the size set in initPaints.
     */
    public void setDiameter(int diameter) {
        this.diameter = dpToPx(diameter);
    }

    private void setTitle(String title) {
        this.title = title;
    }

    public void setPunchCount(String punchCount) {
        this.punchCount = punchCount;
    }

    public void setGroupCount(String groupCount) {
        this.groupCount = groupCount;
    }

    /**
     * 属性动画动态设置角度
     */
    private void animateProgress(float last, float current, int delayMillis) {
        // The third argument is used as the duration. Each frame sets currentAngle, derives
        // currentValue back from it by dividing by degreesPerUnit, and invalidates.
        animator = ValueAnimator.ofFloat(last, current);
        animator.setDuration(delayMillis);
        animator.setTarget(currentAngle);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentAngle = (float) animation.getAnimatedValue();
                currentValue = currentAngle / degreesPerUnit;
                invalidate();
            }
        });
        animator.start();
    }

    private int dpToPx(float dp) {
        // Adds 0.5, or -0.5 for negative dp, before the int cast, so halves round away from zero.
        // For example, 2dp at density 1.75 is 3.5, which becomes 4.0 and casts to 4. The field
        // initializers can call this because they run after super has stored the context.
        return (int) (((dp >= 0) ? 0.5f : -0.5f) + dp * (getContext().getResources().getDisplayMetrics().density));
    }
}
