/*
 * Draws a circular score ring with a ladder icon, a grade name and, for ladder 7, a star count.
 * setResult loads grade info and uses updateSecondary to choose between the primary fields and the
 * n-prefixed ones. It then sets max and progress from the score limit and score and requests a
 * redraw. onDraw paints background, progress arc, icon, text and stars in that order with one
 * shared Paint whose style each step resets. Sizes start from XML attributes, but onSizeChanged
 * replaces text size, ring width, star size and ladder size with dimension resources.
 */
package com.fenvilin.player.strongclasslib.custom.incentive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.entity.result.ScoreResponse;

/**
 * 带天梯图标进度条
 */
public class RingProgressCmake extends View {

    private int ringColor;
    private int ringProgressColor;
    private int textColor;
    private float textSize;
    private float ringWidth;
    private float ringPadding = 0;
    private int max;
    private int progress;
    private int ringRadius;
    private boolean textVisible;
    /**
     * Half the current width, recomputed in each onDraw and used as both the x and y of the
     * centre, so all drawing assumes a square view.
     */
    private int halfWidth;
    private int barStyle;
    private AttributeSet attributeSet;
    private int defaultSize = 0;
    private int viewWidth;
    private int viewHeight;
    private Paint paint;
    private boolean isSecondary;
    /**
     * When set, the STROKE style draws a whole ring instead of the progress arc.
     */
    private boolean fullCircle;

    private ScoreResponse.GradeInfo result;
    /**
     * Kept between draws: a ladder number outside 1 to 7 reuses whatever icon the last draw
     * decoded and scaled.
     */
    private Bitmap ladderBitmap;
    /**
     * Target pixel sides for the scaled star and ladder icons; when 0, the decoded bitmaps are
     * drawn at their own size.
     */
    private int starSize = 0;
    private int ladderSize = 0;


    public RingProgressCmake(Context context) {
        this(context, null);
    }

    public RingProgressCmake(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingProgressCmake(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        attributeSet = attrs;
        paint = new Paint();

        // Fallback side used by onMeasure when a dimension is AT_MOST.
        defaultSize = dpToPx(100);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RingProgressCmake);

        ringColor = typedArray.getColor(R.styleable.RingProgressCmake_barRingColorCmake, Color.BLACK);  //第一参数为在values/styles.xml中declare-styleable name="RingProgressCmake"中的项
        ringProgressColor = typedArray.getColor(R.styleable.RingProgressCmake_ringProgressColorCmake, Color.WHITE);
        textColor = typedArray.getColor(R.styleable.RingProgressCmake_barTextColorCmake, Color.BLACK);
        max = typedArray.getInteger(R.styleable.RingProgressCmake_barMaxCmake, 100);
        textVisible = typedArray.getBoolean(R.styleable.RingProgressCmake_textIsShowCmake, true);
        barStyle = typedArray.getInt(R.styleable.RingProgressCmake_barStyleCmake, STROKE);
        progress = typedArray.getInteger(R.styleable.RingProgressCmake_barProgressCmake, 0);
        textSize = typedArray.getDimension(R.styleable.RingProgressCmake_barTextSizeCmake, 16);
        ringWidth = typedArray.getDimension(R.styleable.RingProgressCmake_barRingWidthCmake, 5.0f);
        ringPadding = typedArray.getDimension(R.styleable.RingProgressCmake_ringPaddingCmake, 5.0f);
        starSize = typedArray.getDimensionPixelOffset(R.styleable.RingProgressCmake_ringWidthCmake, 0);
        ladderSize = typedArray.getDimensionPixelOffset(R.styleable.RingProgressCmake_ladderWidthCmake, 0);

        typedArray.recycle();  //重用

    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        halfWidth = this.getWidth() / 2;
        // Radius of the filled background, pulled in by half the ring width so the stroked ring
        // stays inside the view. For example, width 300 and ringWidth 20 give halfWidth 150 and
        // ringRadius 140.
        ringRadius = (int) (halfWidth - ringWidth / 2);

        drawBackground(canvas);
        drawRing(canvas);
        drawLadder(canvas);
        drawLevelText(canvas);
        if (result != null) {
            drawLevelStars(canvas);
        }
    }
    
    public void drawLevelStars(Canvas canvas) {
        int level = isSecondary ? result.nLadderNum : result.ladderNum;
        // Only ladder 7 shows the star count; other levels draw nothing here.
        switch (level) {
            case 7:
                drawStarsWithCount(canvas);
                break;
            default:
                break;
        }
    }

    private void drawBackground(Canvas canvas) {
        //绘制背景圈
        paint.setColor(ringColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);  //消除锯齿
        canvas.drawCircle(halfWidth, halfWidth, ringRadius, paint);
    }
    
    private void drawLevelText(Canvas canvas) {
        String strPercent = "暂无段位等级信息";
        paint.setStrokeWidth(0);
        paint.setFakeBoldText(true);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // Without grade info the fixed placeholder string is drawn; with it, isSecondary chooses
        // between the primary and the n-prefixed grade name.
        if (result != null) {
            strPercent = isSecondary ? result.nGradeName : result.gradeName;
        }
        float textWidth = paint.measureText(strPercent);

        if (textVisible && barStyle == STROKE) {
            // Drawn only in STROKE style; centred horizontally, with its baseline half a ladder
            // icon below the centre so the text sits under the icon.
            canvas.drawText(strPercent, halfWidth - textWidth / 2, halfWidth + ladderSize/2, paint);   //绘制文字
        }

    }


    private void drawRing(Canvas canvas) {
        paint.setStrokeWidth(ringWidth);
        paint.setColor(ringProgressColor);
        // oval is the stroke path, inset half the ring width from ringRadius; fillOval sits a
        // further ring width plus padding inside it and is used for the pie style.
        RectF oval = new RectF(halfWidth - ringRadius + ringWidth / 2, halfWidth - ringRadius + ringWidth / 2, halfWidth + ringRadius - ringWidth / 2, halfWidth + ringRadius - ringWidth / 2);
        RectF fillOval = new RectF(halfWidth - ringRadius + ringWidth + ringPadding, halfWidth - ringRadius + ringWidth + ringPadding, halfWidth + ringRadius - ringWidth - ringPadding, halfWidth + ringRadius - ringWidth - ringPadding);

        switch (barStyle) {
            //空心圆，根据进度画出外圈圆弧
            case STROKE: {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND); //设置线冒样式，空心时有效
                if (max > 0) {
                    if (fullCircle) {
                        canvas.drawArc(oval, 90, 360, false, paint);
                    } else {
                        // Android angles run clockwise from 3 o'clock, so the arc starts at the
                        // bottom. The sweep uses integer math: progress 30 of max 120 gives 10800
                        // / 120 = 90 degrees. A max of 0 or less skips the arc.
                        canvas.drawArc(oval, 90, 360 * progress / max, false, paint);  //根据进度画圆弧
                    }

                }
                break;
            }

            //实心圆，画出扇形
            case FILL: {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                if (max > 0 && progress != 0) {
                    // The pie starts at the top (-90 degrees) and is skipped when progress is 0.
                    canvas.drawArc(fillOval, -90, 360 * progress / max, true, paint);
                }
                break;
            }

            default:
                break;
        }
    }

    protected void drawLadder(Canvas canvas) {
        if (result != null) {
            Resources resources = this.getResources();
            // Ladder numbers 1 to 7 select an icon; other values fall through and keep the
            // previous ladderBitmap.
            int ladderNum = isSecondary ? result.nLadderNum : result.ladderNum;
            switch (ladderNum) {
                case 1 :
                    ladderBitmap = BitmapFactory.decodeResource(resources, R.drawable.ladder_1);
                    break;
                case 2 :
                    ladderBitmap = BitmapFactory.decodeResource(resources, R.drawable.ladder_2);
                    break;
                case 3 :
                    ladderBitmap = BitmapFactory.decodeResource(resources, R.drawable.ladder_3);
                    break;
                case 4 :
                    ladderBitmap = BitmapFactory.decodeResource(resources, R.drawable.ladder_4);
                    break;
                case 5 :
                    ladderBitmap = BitmapFactory.decodeResource(resources, R.drawable.ladder_5);
                    break;
                case 6 :
                    ladderBitmap = BitmapFactory.decodeResource(resources, R.drawable.ladder_6);
                    break;
                case 7 :
                    ladderBitmap = BitmapFactory.decodeResource(resources, R.drawable.ladder_7);
                    break;
                default :
                    break;
            }

            if (ladderBitmap == null) {
                return;
            }

            // The scaled copy replaces the icon only when ladderSize is positive and scaling
            // returned a bitmap; otherwise the decoded size is drawn.
            Bitmap bitmap = scaleBitmap(ladderBitmap, ladderSize, ladderSize);
            if (ladderSize > 0 && bitmap != null) {
                ladderBitmap = bitmap;
            }

            int left = halfWidth - ladderBitmap.getWidth()/2;   //计算起始位置横坐标
            // Centred horizontally, and raised by an eighth of its height above vertical centring.
            // With halfWidth 150 and an 80-pixel icon: left 110, top 150 - 40 - 10 = 100.
            int top = halfWidth - ladderBitmap.getHeight()/2 - ladderBitmap.getHeight() / 8; //计算起始位置纵坐标
            Rect src = new Rect(0, 0, ladderBitmap.getWidth(), ladderBitmap.getHeight());   //获取完整图
            Rect dsc = new Rect(left, top, left + ladderBitmap.getWidth(), top +ladderBitmap.getHeight());  //输出图
            canvas.drawBitmap(ladderBitmap, src, dsc , paint);   //绘制图片，Rect的作用是指定绘制的图片区间
        }
    }

    protected void drawStarsWithCount(Canvas canvas) {
        // Local Paint, so the colour and text size set here do not leak into the shared paint used
        // by the other draw steps.
        Paint paint = new Paint();
        paint.setAntiAlias(true);   //消除锯齿

        // Any exception while decoding or drawing is swallowed, and the rest of the frame stays as
        // already drawn.
        try {
            Resources resources = this.getResources();
            Bitmap yellow = BitmapFactory.decodeResource(resources, R.drawable.star_yellow);
            Bitmap bitmap = scaleBitmap(yellow, starSize, starSize);
            if (starSize > 0 && bitmap != null) {
                yellow =  bitmap;
            }

            // The star, the '×' and the number sit in the upper third around the centre line. With
            // halfWidth 150 and a 40-pixel star: left = 150 - 80 + 10 = 80 and top = 50 - 20 = 30,
            // so the star is drawn at y 22. The '×' is at x 140 and the count at x 180, both on
            // baseline 30 + 10 * 3 = 60.
            int left = halfWidth - yellow.getWidth()*2 + yellow.getWidth() / 4;   //计算起始位置横坐标
            int top = halfWidth / 3 - yellow.getHeight() / 2; //计算起始位置纵坐标

            canvas.drawBitmap(yellow, left, top - yellow.getHeight() / 5 , paint);   //绘制星星图片

            paint.setStrokeWidth(0);
            paint.setColor(resources.getColor(R.color.btn_submit_result_next_section_bg));
            paint.setTextSize(resources.getDimension(R.dimen.star_num_text_size_cmake));
            canvas.drawText("×", halfWidth - yellow.getWidth() / 4, top + yellow.getHeight() / 4 * 3, paint);   //绘制文字
            canvas.drawText(result.stars+"", halfWidth + yellow.getWidth() / 4 * 3, top + yellow.getHeight() / 4 * 3, paint);   //绘制文字
        } catch (Exception e) {
        }
    }

    /**
     * Scales each axis independently to exactly w by h, with filtering. For example, a 200 by 100
     * bitmap scaled to 80 by 80 uses factors 0.4 and 0.8. Returns null if createBitmap throws.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap scaled = null;
        try {
            scaled = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }catch (Exception e) {

        }

        return scaled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // AT_MOST, as with wrap_content, falls back to 100dp; EXACTLY and UNSPECIFIED take the
        // spec size as given.
        if (widthMode == MeasureSpec.AT_MOST) {
            viewWidth = defaultSize;
        } else {
            viewWidth = widthSize;
        }
        if (heightMode == MeasureSpec.AT_MOST) {
            viewHeight = defaultSize;
        } else {
            viewHeight = heightSize;
        }
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);
        this.viewWidth = w;
        this.viewHeight = h;
        // Runs on every size change and overwrites the XML values of text size, ring width, star
        // size and ladder size with dimension resources.
        loadDimensions();
    }

    private void loadDimensions() {
        textSize = getResources().getDimension(R.dimen.bar_text_size_cmake);
        // Ring width is truncated to whole pixels, unlike textSize.
        ringWidth = (int) getResources().getDimension(R.dimen.bar_ring_width_cmake);
        starSize = (int) getResources().getDimension(R.dimen.ring_width_cmake);
        ladderSize = (int) getResources().getDimension(R.dimen.ladder_width_cmake);
    }


    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * With result2 true the primary fields are forced; otherwise the n-prefixed fields are used
     * when the grade shows a star or grade raise. Reads this.result, so grade info must be set
     * first.
     */
    public boolean updateSecondary(boolean result2) {
        if (result2) {
            isSecondary = false;
        } else {
            isSecondary = this.result.starRaise || this.result.gradeRaise;
        }
        return isSecondary;
    }

    public synchronized void setResult(ScoreResponse response, boolean result2) {
        if (response != null) {
            this.result = response.getResult();
            updateSecondary(result2);
        }

        if (result != null) {
            if (isSecondary) {
                setMax(this.result.nScoreLimit);
            } else {
                setMax(this.result.scoreLimit);
            }

            // Both checks below test the progress left from the previous call or the XML
            // attribute, before it is replaced by the new score.
            if (progress < 0) {
                throw new IllegalArgumentException("The progress of 0");
            }

            if (progress > max) {
                progress = max;
            }
            if (progress <= max) {
                if (isSecondary) {
                    // The new progress is the score when both limit and score are non-zero, and 0
                    // otherwise; only the completion check below compares it with max.
                    progress = (result.nScoreLimit != 0 && result.nScore != 0) ? result.nScore : 0;
                } else {
                    progress = (result.scoreLimit != 0 && result.score != 0) ? result.score : 0;
                }

                // postInvalidate allows calls from a non-UI thread; the redraw happens later.
                postInvalidate();
            }
            // Fires when the score reaches the limit, for example score 100 of limit 100. A limit
            // of 0 gives max 0 and progress 0, which also fires.
            if (progress == max) {
                if (progressListener != null) {
                    progressListener.onComplete();
                }
            }
        }
    }




    public int getRingColor() {
        return ringColor;
    }

    /**
     * Colour and size setters only store the value; nothing redraws until the next invalidate.
     */
    public void setRingColor(int ringColor) {
        this.ringColor = ringColor;
    }

    public int getRingProgressColor() {
        return ringProgressColor;
    }

    public void setRingProgressColor(int ringProgressColor) {
        this.ringProgressColor = ringProgressColor;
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

    public float getRingWidth() {
        return ringWidth;
    }

    /**
     * A later size change replaces this value with the dimension resource.
     */
    public void setRingWidth(float ringWidth) {
        this.ringWidth = ringWidth;
    }


    // END 外部可调接口

    /*
     * 实心，空心圆圈参数
     */

    public final static int STROKE = 0;
    public final static int FILL = 1;

    /*
     *各种自适应参数
     */

    public int dpToPx(int dp) {
        // Rounds to the nearest pixel: 100dp at density 1.5 gives 150.5, truncated to 150.
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) ((dp) * density + 0.5f);
    }

    /*
     * 回调接口
     */
    private OnProgressListener progressListener;

    /**
     * onComplete is called synchronously from setResult, on the caller's thread, when progress
     * equals max.
     */
    public interface OnProgressListener {
        void onComplete();
    }

    public void setOnProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Read by drawRing in STROKE style only; no redraw is requested here.
     */
    public void setFullCircle(boolean fullCircle) {
        this.fullCircle = fullCircle;
    }

}
