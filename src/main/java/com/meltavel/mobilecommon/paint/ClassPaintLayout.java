/*
 * Handles touch on a layout that holds a background board and a front board. Each event goes first
 * to a pinch detector and then to a one-finger pan handler. Both write a new base matrix through
 * setBaseMatrix. Panning only runs while the mapped background bitmap does not already sit inside
 * bgPaintView, and each step is clamped by ClassPaintViewScaleUtil.getPositions. The pan shares
 * mStartX/mStartY, touchTime, scaleBegin and tempMatrix with the inherited layout.
 * getBitmapScrollY and setBitmapScorllY convert between the bitmap's top-edge offset and a
 * fraction of its mapped height.
 */
package com.meltavel.mobilecommon.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.fenvilin.leke.customtools.drawview.model.StrokeData;

/**
 * desc   :父布局，包含背景画板和前景画板，并设置放大缩小监听
 *
 */

public abstract class ClassPaintLayout extends BaseClassPaintLayout {
    /**
     * Fed every event in onTouchEvent, before the pan logic sees it.
     */
    private ScaleGestureDetector mScaleGestureDetector;
    
    public ClassPaintLayout(@NonNull Context context) {
        this(context, null);
    }
    
    public ClassPaintLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
    }
    
    /**
     * 同步画板数据
     *
     * @param ipath 画板数据
     */
    @Override
    protected void syncDraw(StrokeData ipath) {
        // Only the passive board receives synced strokes; bgPaintView is not touched here.
        passivePaintView.syncIPath(ipath);
    }
    
    /**
     * 移动
     *
     * @param event
     */
    @Override
    protected void onMoveTouch(MotionEvent event) {
        float[] pointsX = new float[4];
        float[] pointsY = new float[4];
        float[] pointsXTemp = new float[4];
        float[] pointsYTemp = new float[4];
        // Without a background bitmap there is nothing to pan, so every gesture is ignored.
        Bitmap bitmap = bgPaintView.getmPaintBg();
        if (bitmap == null) {
            return;
        }
        ClassPaintViewUtil.getFourPoint(pointsX, pointsY, bgPaintView.getBaseMatrix(), bitmap.getWidth(), bitmap.getHeight());
        int layout_w = bgPaintView.getWidth();
        int layout_h = bgPaintView.getHeight();
        // If the mapped top-left corner is at or past the origin and the bottom-right corner is
        // within the view, the whole image is visible and panning is skipped.
        if (!(pointsX[0] >= 0 && pointsY[0] >= 0 &&
                pointsX[3] <= layout_w && pointsY[3] <= layout_h)) {
            // Only one pointer, and not during a pinch, so zoom and pan never fight over the
            // matrix.
            if (event.getPointerCount() == 1 && !scaleBegin) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mStartX = event.getX();
                    mStartY = event.getY();
                    touchTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Moves within 50 ms of ACTION_DOWN are ignored, and a touchTime of 0 also
                    // skips the move.
                    if (System.currentTimeMillis() - touchTime >= 50L && touchTime != 0) {
                        // Delta since the last anchor point, truncated to whole pixels.
                        int disX = (int)(event.getX() - mStartX);
                        int disY = (int)(event.getY() - mStartY);
                        Matrix matrix = bgPaintView.getBaseMatrix();
                        tempMatrix.set(matrix);
                        tempMatrix.postTranslate((float)disX, (float)disY);
                        // Corners after a trial translation, so getPositions can compare the
                        // before and after edges.
                        ClassPaintViewUtil.getFourPoint(pointsXTemp, pointsYTemp, tempMatrix, bitmap.getWidth(), bitmap.getHeight());
                        
                        int[] dis = ClassPaintViewScaleUtil.getPositions(pointsX, pointsY, pointsXTemp, pointsYTemp, disX, disY, layout_w, layout_h);
                        // The clamped offset is applied to the untouched base matrix, not on top
                        // of the trial translation.
                        tempMatrix.set(matrix);
                        tempMatrix.postTranslate((float)dis[0], (float)dis[1]);
                        setBaseMatrix(tempMatrix);
                        // The anchor is reset after each applied step, so the next move measures
                        // only the new delta.
                        mStartX = event.getX();
                        mStartY = event.getY();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A drag longer than 50 ms reports a scroll change on release.
                    if (System.currentTimeMillis() - touchTime >= 50L && touchTime != 0) {
                        if (mScaleChangeListener != null) {
                            mScaleChangeListener.onScrollChange();
                        }
                    }
                }
            }
        }
    }
    
    // 处理放大缩小、移动的手势监听回调
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is what this view returns, whatever the pan code did.
        boolean handled = mScaleGestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // When a finger lifts, the anchor moves to a finger that stays: if index 0 lifts,
            // index 1 is used, otherwise index 0. Without this the next move would jump by the gap
            // between the two fingers.
            int keep = event.getActionIndex() == 0 ? 1 : 0;
            mStartX = event.getX(keep);
            mStartY = event.getY(keep);
        }
        onMoveTouch(event);
        return handled;
    }
    
    // 获取图片距离上边距离百分比
    public double getBitmapScrollY () {
        float[] ypoints = new float[4];
        float[] xpoints = new float[4];
        Bitmap bitmap = bgPaintView.getmPaintBg();
        if (bitmap == null) {
            return 0;
        }
        ClassPaintViewUtil.getFourPoint(xpoints, ypoints, bgPaintView.getBaseMatrix(), bitmap.getWidth(), bitmap.getHeight());
        // Distance of the top edge from the view top, divided by the mapped height. Example: top
        // at -300 and mapped height 1500 give 0.2. Because of abs, an image pushed down by 300
        // also gives 0.2.
        return Math.abs(ypoints[0])/ClassPaintViewUtil.getBitmapMatrixHeight(bitmap, bgPaintView.getBaseMatrix());
    }
    
    // 根据距离上边距离百分比设置图片位置
    public void setBitmapScorllY (double height) {
        Bitmap bitmap = bgPaintView.getmPaintBg();
        if (bitmap != null) {
            tempMatrix.set(bgPaintView.getBaseMatrix());
            // Fraction back to pixels: 0.2 of a 1500 mapped height gives mScrollY 300.
            mScrollY = ClassPaintViewUtil.getBitmapMatrixHeight(bitmap, tempMatrix)*height;
            float[] ypoints = new float[4];
            float[] xpoints = new float[4];
            ClassPaintViewUtil.getFourPoint(xpoints, ypoints, tempMatrix, bitmap.getWidth(), bitmap.getHeight());
            // Shifts the image so its top edge lands exactly at -mScrollY: -300 - ypoints[0] added
            // to ypoints[0] leaves -300.
            tempMatrix.postTranslate(0, (float)(- mScrollY - ypoints[0]));
            // Springback may then pull the image back if that offset leaves a gap or the image
            // fits the view.
            ClassPaintViewUtil.springback(tempMatrix, bitmap.getWidth(), bitmap.getHeight(), mViewWidth, mViewHeight);
            setBaseMatrix(tempMatrix);
        }
    }

    // 放大缩小监听回调
    private class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener{
        /**
         * Scale at the start of the current pinch, taken from the matrix in onScaleBegin.
         */
        private float scale = 1.0f;//当前的缩放的比例
        /**
         * setScale below wipes any earlier translation, so the zoom is anchored at the origin
         * until springback repositions it.
         */
        Matrix matrix = new Matrix();
        
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Zoom only works once the background has a size.
            if (getBgWidth()!= 0 || getBgHeight() != 0) {
                //缩放因子
                float newScale = ClassPaintViewScaleUtil.getScaleFactor(scale, detector, max_scale, min_scale);
                // The matrix is rebuilt only when the clamped scale actually changes.
                if (newScale != scale) {
                    matrix.setScale(newScale, newScale);
                    ClassPaintViewUtil.springback(matrix, getBgWidth(), getBgHeight(), getWidth(), getHeight());
                    setBaseMatrix(matrix);
                    invalidate();
                }
            }
            // Returning false makes the detector keep measuring from the pinch start, so
            // getScaleFactor is cumulative and matches the fixed starting scale. Example: start
            // 1.0 and factor 1.3 give 1.3.
            return false;
        }
        
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Also marks the pinch as active, which blocks panning in onMoveTouch.
            scale = getMatrixScale();
            setScaleBegin();
            return true;
        }
        
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Pen width is matched to the final zoom only once the pinch ends, not on every step.
            changePaintWidthByScale(getMatrixScale());
            setScaleEnd();
        }
    }
}
