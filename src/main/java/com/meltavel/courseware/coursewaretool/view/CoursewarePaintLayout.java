/*
 * Displays a courseware page bitmap behind the drawing surface and fits it to the view. setPaintBg
 * gives the bitmap to the background view and sizes the passive drawing view to it. It then builds
 * the base matrix once the background view has a width, and reports that loading is complete.
 * initMatrix has two fitting rules: PPT pages fit whole inside the view, while other documents fit
 * the width, or the whole image when isImg is set. Vertical scroll requests are therefore ignored
 * in PPT mode.
 */
package com.meltavel.courseware.coursewaretool.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.meltavel.mobilecommon.paint.ClassPaintConstants;
import com.meltavel.mobilecommon.paint.ClassPaintLayout;
import com.meltavel.mobilecommon.paint.ClassPaintViewUtil;

/**
 * 课件工具使用的画笔布局
 */
public class CoursewarePaintLayout extends ClassPaintLayout {
    /**
     * Defaults to PPT fitting. initMatrix reads this flag when it builds the matrix, so change it
     * before a background arrives.
     */
    private boolean isPPT = true;
    private boolean hasBackground;
    /**
     * When 1, onMeasure forces a 4:3 height; any other value, including the default 0, takes the
     * height from the measure spec.
     */
    private int aspectMode;
    private OnScreenListener screenListener;

    /**
     * Keeps the superclass zoom limits; only the two-argument constructor, which layout inflation
     * uses, sets the courseware limits.
     */
    public CoursewarePaintLayout(@NonNull Context context) {
        super(context);
    }

    public CoursewarePaintLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        max_scale = ClassPaintConstants.COURSEWARE_MAX_SCALE;
        min_scale = ClassPaintConstants.COURSEWARE_MIN_SCALE;
    }

    public void setIsPPT(boolean isPPT) {
        this.isPPT = isPPT;
    }

    public void setOnScreenListener(OnScreenListener screenListener) {
        this.screenListener = screenListener;
    }

    @Override
    public void setPaintBg(Bitmap bitmap) {
        // A null bitmap changes nothing: no background, no matrix, no completion callback.
        if (bitmap != null) {
            hasBackground = true;
            bgPaintView.setmPaintBg(bitmap, false);
            boolean isBitmapChange = false;

            // The first bitmap (no previous size recorded) and any bitmap whose size differs from
            // the previous one count as changed, and the flag is passed to renewPaintView.
            if (preWidth != 0 && preHeight != 0) {
                if (preWidth != bitmap.getWidth() || preHeight != bitmap.getHeight()) {
                    isBitmapChange = true;
                }
            } else {
                isBitmapChange = true;
            }
            preWidth = bitmap.getWidth();
            preHeight = bitmap.getHeight();
            passivePaintView.setBgWidth(bitmap.getWidth());
            passivePaintView.setBgHeight(bitmap.getHeight());
            passivePaintView.setWidth(bitmap.getWidth());
            passivePaintView.setHeight(bitmap.getHeight());
            // The passive view is renewed only once it already has a drawing bitmap.
            if (passivePaintView.getDrawBitmap() != null) {
                passivePaintView.renewPaintView(isBitmapChange);
                passivePaintView.invalidate();
            }
            // A zero width means the background view has not been laid out yet, and initMatrix
            // needs measured sizes, so the work is deferred to the next global layout.
            if (bgPaintView.getmWidth() == 0) {
                bgPaintView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first so that the matrix is built and
                        // completion is reported only once per bitmap, not on every later layout.
                        bgPaintView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        initMatrix();
                        bgPaintView.invalidate();
                        // Both branches end the same way: stamp the page time, clear isLoading,
                        // then notify the callback.
                        prePageTime = System.currentTimeMillis();
                        isLoading = false;
                        if (mCallback != null) {
                            mCallback.onLoadCompleted();
                        }
                    }
                });
            } else {
                initMatrix();
                bgPaintView.invalidate();
                prePageTime = System.currentTimeMillis();
                isLoading = false;
                if (mCallback != null) {
                    mCallback.onLoadCompleted();
                }
            }
        }
    }

    @Override
    protected void initMatrix() {
        if (bgPaintView != null) {
            Bitmap bitmap = bgPaintView.getmPaintBg();
            if (isPPT) {
                // The height fit is the default; the next lines switch to a width fit when the
                // view is proportionally taller than the bitmap.
                float heightScale = (float) getMeasuredHeight() / bitmap.getHeight();
                float widthScale = (float) getMeasuredHeight() / getMeasuredWidth();
                float heightWidthScale = (float) bitmap.getHeight() / bitmap.getWidth();
                // For example, a 1000x750 view (ratio 0.75) with a 1600x900 bitmap (ratio 0.5625)
                // is taller, so the scale becomes 1000/1600 = 0.625. The bitmap then shows as
                // 1000x562 and fits whole.
                boolean isWider = widthScale != 0 && heightWidthScale != 0 && widthScale > heightWidthScale;
                if (isWider)
                    heightScale = (float) getMeasuredWidth() / bitmap.getWidth();

                tempMatrix.reset();
                // The zoom limits widen to include the fitted scale, so the initial fit is never
                // clamped by them.
                if (heightScale > max_scale) {
                    max_scale = heightScale;
                }
                if (heightScale < min_scale) {
                    min_scale = heightScale;
                }
                tempMatrix.postScale(heightScale, heightScale);
                ClassPaintViewUtil.springback(tempMatrix, bitmap.getWidth(), bitmap.getHeight(), mViewWidth, mViewHeight);
            } else {
                float widthScale = (float) getMeasuredWidth() / bitmap.getWidth();
                float heightScale = (float) getMeasuredHeight() / bitmap.getHeight();
                // Images fit whole by the smaller scale; for a 1000x750 view and a 500x1000 image
                // that is min(2, 0.75) = 0.75. Other documents fit the width and overflow
                // vertically.
                if (isImg) {
                    initScale = Math.min(widthScale, heightScale);
                } else {
                    initScale = widthScale;
                }
                if (initScale > max_scale) {
                    max_scale = initScale;
                }
                if (initScale < min_scale) {
                    min_scale = initScale;
                }
                tempMatrix.reset();
                tempMatrix.postScale(initScale, initScale);
                ClassPaintViewUtil.springback(tempMatrix, bitmap.getWidth(), bitmap.getHeight(), mViewWidth, mViewHeight);
            }
            setBaseMatrix(tempMatrix);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (aspectMode == 1) {
            // Integer division happens before the multiplication, so a width of 1001 gives 250 * 3
            // = 750.
            mViewHeight = mViewWidth / 4 * 3;
        } else {
            mViewHeight = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(mViewWidth, mViewHeight);
        // Every child is measured exactly to this layout's size, so the background and drawing
        // views share one coordinate area.
        measureChildren(MeasureSpec.makeMeasureSpec(mViewWidth,
                MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                mViewHeight, MeasureSpec.EXACTLY));
    }

    @Override
    public void setBitmapScorllY(double scrollY) {
        // PPT pages fit whole inside the view, so only non-PPT content accepts vertical scroll
        // positions.
        if (!isPPT) {
            super.setBitmapScorllY(scrollY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (screenListener != null) {
            // The listener sees every touch before the superclass handles it, and it cannot
            // consume the event; the return value comes from the superclass.
            screenListener.onScreenTouch(event);
        }
        return super.onTouchEvent(event);
    }

    public interface OnScreenListener {
        void onScreenTouch(MotionEvent event);
    }
}
