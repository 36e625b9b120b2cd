/*
 * Drawing surface that can move and zoom its background when writing is off. Single-finger drags
 * and two-finger pinches build a preview transform in pendingMatrix from the committed matrix.
 * Each preview is drawn to the surface holder with the background and overlay bitmaps, and the
 * preview is copied into matrix on finger-up or at scale end, followed by undo(). When writing is
 * on, touches go to the base class. The color and size setters store values in inherited fields
 * and forward them to the base setters.
 */
package com.fenvilin.leke.customtools.drawview.paintview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.fenvilin.leke.customtools.drawview.able.BasePaintSurfaceView;
import com.fenvilin.leke.customtools.drawview.able.PaintTypes;
import com.fenvilin.leke.customtools.drawview.bitmap.BitmapUtils;

/**
 * 画板View，类Android图库，可拖动、缩放
 * 1、非书写状态时，触摸事件用于拖动、缩放背景图；
 * 2、将位图绘制到SurfaceView的Canvas中再unlockCanvasAndPost立即显示出来；
 * 3、通过Matrix矩阵控制Bitmap实现平移、缩放。
 */

public class PaintSurfaceView extends BasePaintSurfaceView {

    /**
     * The preview transform. It is rebuilt from matrix at each gesture step and becomes matrix
     * only on single-finger ACTION_UP or in onScaleEnd.
     */
    Matrix pendingMatrix = new Matrix(); // 新矩阵

    /**
     * The screen point that onScroll measures the total drag from. It is set in onDown, or again
     * at the first scroll after a scale.
     */
    float scrollOriginX, scrollOriginY;
    boolean resetScrollOrigin;

    /**
     * Scratch rect that computeBitmapBounds fills with the background's current on-screen bounds.
     */
    RectF bitmapRect = new RectF();
    /**
     * View bounds, kept up to date by onSizeChanged and used as the drag limits in onScroll.
     */
    RectF viewRect = new RectF();

    public PaintSurfaceView(Context context) {
        super(context);
        initPaint();
    }

    public PaintSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public PaintSurfaceView(Context context, Bitmap bg, PaintTypes.LayerType transType) {
        super(context, bg, transType);
        initPaint();
    }

    private Paint strokePaint; // 画笔
    private Paint whitePaint;

    private void initPaint() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true); // 设置画笔抗锯齿
        // Positive values, including 1, become opaque black. Zero or negative values are used as
        // they are, so an opaque color, whose 0xFF alpha makes the int negative, is kept.
        strokePaint.setColor((colorIndex > 0) ? Color.parseColor("#000000") : colorIndex);
        strokePaint.setStyle(Paint.Style.STROKE); // 设置空心
        strokePaint.setDither(true);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // Uses width 4 when strokeWidth is not positive, the same default that getPaintSize
        // reports.
        strokePaint.setStrokeWidth((strokeWidth > 0) ? strokeWidth : 4);

        whitePaint = new Paint(); // 画笔
        whitePaint.setStyle(Paint.Style.STROKE); // 设置空心
        whitePaint.setAntiAlias(true); // 设置画笔抗锯齿
        whitePaint.setDither(true);// 防抖动
        whitePaint.setStrokeJoin(Paint.Join.ROUND);
        whitePaint.setStrokeCap(Paint.Cap.ROUND);
        whitePaint.setColor(Color.WHITE);
    }

    // 16进制的颜色字符串设置画笔颜色
    public void setPaintColor(String hexString) {
        try {
            // Color.parseColor throws IllegalArgumentException on a string it doesn't recognize,
            // and the catch turns that into black.
            setPaintColor(Color.parseColor(hexString));
        } catch (Exception ex) {
            setPaintColor(Color.BLACK);
        }
    }

    // 直接指定颜色值
    public void setPaintColor(int color) {
        this.colorIndex = color;
        int[] rgb = BitmapUtils.splitRgb(color);
        if (rgb != null) {
            // Each 0–255 channel is cast to byte, so values above 127 go negative with the same
            // bits (200 becomes -56). Alpha is always 0xff, so the color's own alpha is dropped.
            setPaintColor((byte) rgb[0], (byte) rgb[1], (byte) rgb[2], (byte) 0xff);
        }
    }

    // 设置画笔样式，开启压感
    public void setStyle4Paint() {
        setPressureStatus(true);
        penStyle = 0;
        setPaintSytle(3);
        strokeWidth = (strokeWidth > 0) ? strokeWidth : 4;
        setPaintSize(strokeWidth);

        // A colorIndex of 1 is treated as black, as it is in getPaintColor.
        if (colorIndex != 1) {
            setPaintColor(colorIndex);
        } else {
            setPaintColor("#000000");
        }
    }
    @Override
    public void setPaintSize(int strokeSize) {
        super.setPaintSize(strokeSize);
        // Copies the size into strokeWidth so that getPaintSize returns it.
        this.strokeWidth = strokeSize;
    }

    /** 修改画笔状态：true为书写，false为拖动、缩放 */
    public void setDrawStatus(boolean isDrawStatus) {
        this.enabled = isDrawStatus;
        if (!enabled) {
            // Only leaving writing changes penStyle here; setStyle4Paint sets it back to 0.
            penStyle = -1;
        }
    }
    /** 获取画笔大小 */
    public int getPaintSize() {
        return (strokeWidth > 0) ? strokeWidth : 4;
    }
    /** 获取画笔颜色，对应手机中的颜色值  */
    public int getPaintColor() {
        return (colorIndex == 1) ? Color.parseColor("#000000") : colorIndex;
    }
    /** 是否处于书写状态 */
    public boolean getDrawStatus() {
        return enabled;
    }
    /** 实时 获取View宽度 */
    public int getViewWidth() {
        return getWidth();
    }
    /** 实时 获取View高度 */
    public int getViewHeight() {
        return getHeight();
    }
    /** 获取背景图片宽度 */
    public int getBackgroundWidth() {
        // -1 means there is no background bitmap.
        return (bgBitmap != null) ? bgBitmap.getWidth() : -1;
    }
    /** 获取背景图片高度 */
    public int getBackgroundHeight() {
        return (bgBitmap != null) ? bgBitmap.getHeight() : -1;
    }

    private Matrix getInvertMartrix() { // 缩放
        int matrixWidth = bgBitmap.getWidth(); // 获取图片宽度
        int matrixHeight = bgBitmap.getHeight(); // 获取图片高度

        Matrix invertMatrix = new Matrix();
        // A scale of 1000/width by 1000/height maps the bitmap onto a 1000-by-1000 space, and
        // inverting it gives the way back. For a 2000x1500 bitmap the result scales by 2 and 1.5,
        // so (500,500) maps to (1000,750).
        float scaleWidth = 1000.0F / matrixWidth;
        float scaleHeight = 1000.0F / matrixHeight;
        invertMatrix.postScale(scaleWidth, scaleHeight);// 获取缩放比例
        invertMatrix.invert(invertMatrix);

        return invertMatrix;
    }

    /** 获取位置信息 */
    public Matrix getBaseMatrix() {
        // Returns the field itself, so changes the caller makes to it also change the view's
        // transform.
        return matrix;
    }

    /** 设置位置信息：平移、缩放 */
    public void setMatrix(Matrix matrix) {
        // set copies the values, so the caller's Matrix is not held after this call.
        this.matrix.set(matrix);
        redraw();
    }

    /** surfaceView显示位置改变 */
    private void drawToSurface(Matrix matrix) {
        // lockCanvas returns null when the surface is not available, and then the frame is
        // skipped.
        Canvas canvas = holder.lockCanvas(); // 检视Canvas是否能够获得，null则存在平台问题

        if (canvas != null) {
            // CLEAR erases every pixel, so nothing from the last frame remains around a smaller or
            // shifted bitmap.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); // 清空画布

            if (bgBitmap != null) {
                canvas.drawBitmap(bgBitmap, matrix, null);
            }

            // The overlay uses the same matrix, so strokes stay lined up with the background.
            canvas.drawBitmap(overlayBitmap, matrix, null);

            holder.unlockCanvasAndPost(canvas);
        }
    }

    /** 非书写状态时处理拖动、缩放手势，否则交给父类书写 */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stays true while writing is off, so the view keeps receiving the rest of the gesture.
        boolean result = true;

        if (!enabled) {
            // Multi-finger events go only to the scale detector, and single-finger events go only
            // to the gesture detector.
            if (event.getPointerCount() > 1) {
                scaleDetector.onTouchEvent(event);
            } else {
                gestureDetector.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Commits the last preview. If nothing moved, pendingMatrix still holds
                        // the copy made in onDown.
                        matrix.set(pendingMatrix);
                        undo();
                }
            }
        } else {
            result = super.onTouchEvent(event);
        }

        return result;
    }

    /** 计算BG位图大小 */
    private void computeBitmapBounds(Matrix matrix, Bitmap bitmap, RectF rect) {
        // Resets bitmapRect to the bitmap size and maps rect in place. Every caller passes
        // bitmapRect as rect, so it ends up holding the on-screen bounds. With a null bitmap it
        // keeps its old value.
        if (bitmap != null) {
            bitmapRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(rect);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        viewRect.set(0, 0, width, height);
    }

    public class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        float values[] = new float[9];

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            pendingMatrix.set(matrix);
            matrix.getValues(values);

            float scaleFactor = detector.getScaleFactor();

            // maxSize is the background's longer side in bitmap pixels, and viewSize is the larger
            // of the width and height fields.
            int maxSize = Math.max(bgBitmap.getWidth(), bgBitmap.getHeight());
            int viewSize = Math.max(width, height);

            if (scaleFactor > 1) { // 放大
                // values[0] is the committed x scale. Zoom-in is capped at 2: with scale 1.6 and a
                // factor of 1.5 the result would be 2.4, so the limit factor 2/1.6 = 1.25 is
                // applied instead, giving exactly 2.
                if (values[0] >= 2 || values[0] * scaleFactor >= 2) {
                    float limitFactor = 2 / values[0];
                    pendingMatrix.postScale(limitFactor, limitFactor);
                    drawToSurface(pendingMatrix);
                } else {
                    pendingMatrix.postScale(scaleFactor, scaleFactor);
                    drawToSurface(pendingMatrix);
                }
            } else if (scaleFactor < 1) { // 缩小
                // BG图缩小到屏幕之内
                if (maxSize * values[0] < viewSize) {
                    // 已小于屏幕，不再缩小
                } else if (values[0] * scaleFactor * maxSize < viewSize) {
                    // Zoom-out stops when the longer side fills viewSize. Example: maxSize 2000,
                    // viewSize 1000, scale 0.6 and factor 0.8 would reach 960, so the limit is
                    // 1000/2000/0.6 ≈ 0.833, giving a scale of 0.5. A factor of exactly 1 draws
                    // nothing.
                    float limitFactor = (float) viewSize / maxSize / values[0];
                    pendingMatrix.postScale(limitFactor, limitFactor);
                    drawToSurface(pendingMatrix);
                } else {
                    pendingMatrix.postScale(scaleFactor, scaleFactor);
                    drawToSurface(pendingMatrix);
                }
            }

            // Returning false tells ScaleGestureDetector the event was not handled, so
            // getScaleFactor keeps accumulating from the gesture start. That matches rebuilding
            // pendingMatrix from the unchanged matrix on every call.
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            computeBitmapBounds(matrix, bgBitmap, bitmapRect); // 计算背景图当前位置
            // Moving the background's top-left corner to the view origin makes the later
            // pivot-less postScale calls grow and shrink the background from that corner.
            matrix.postTranslate(0 - bitmapRect.left, 0 - bitmapRect.top); // 放在缩放、平移之前，表示非中心点缩放
            drawToSurface(matrix);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            matrix.set(pendingMatrix);
            // A scroll later in the same touch must measure from where the finger is now, because
            // matrix has just changed.
            resetScrollOrigin = true;
            undo();
        }
    }

    /**
     * These are field initializers, which run after the View constructor has set the context and
     * before initPaint.
     */
    ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
    GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getContext(), new MyGestureListener());

    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            Log.d("MyGestureListener", "onDown(): Action：" + e.getAction() );
            // Starts each drag from the committed transform and records the touch point as the
            // drag origin.
            pendingMatrix.set(matrix);
            scrollOriginX = e.getX();
            scrollOriginY = e.getY();
            resetScrollOrigin = false;
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.d("MyGestureListener", "onScroll(): Action：" + e2.getAction() );
            pendingMatrix.set(matrix);
            // e1是down事件，e2是最后一个move事件

            computeBitmapBounds(matrix, bgBitmap, bitmapRect);

            // Total drag since touch-down, or since the last committed scale. It is applied to
            // the committed matrix, not to the last preview.
            if (resetScrollOrigin) {
                scrollOriginX = e2.getX();
                scrollOriginY = e2.getY();
                resetScrollOrigin = false;
            }
            float order_dx = e2.getX() - scrollOriginX;
            float order_dy = e2.getY() - scrollOriginY;

            float left = bitmapRect.left + order_dx;
            float right = bitmapRect.right + order_dx;
            float top = bitmapRect.top + order_dy;
            float bottom = bitmapRect.bottom + order_dy;

            // Example: view width 1080 and bounds -200..1400. A drag of +300 would put the left
            // edge at 100, so dx becomes 200 and the edge stops at 0. A drag of -400 gives dx
            // -320, so the right edge stops at 1080.
            if (bitmapRect.width() > viewRect.width()) { // 图片比View宽时才可水平移动
                if (order_dx > 0) {
                    if (left > viewRect.left) {
                        order_dx = viewRect.left - bitmapRect.left; // 恰好移动到临界点
                    }
                } else {
                    if (right < viewRect.right) {
                        order_dx = viewRect.right - bitmapRect.right;
                    }
                }
            } else {
                order_dx = 0;
            }

            // The same clamp applies vertically. The drag is zero when the image is no taller than
            // the view.
            if (bitmapRect.height() > viewRect.height()) {
                if (order_dy > 0) {
                    if (top > viewRect.top) {
                        order_dy = viewRect.top - bitmapRect.top;
                    }
                } else {
                    if (bottom < viewRect.bottom) {
                        order_dy = viewRect.bottom - bitmapRect.bottom;
                    }
                }
            } else {
                order_dy = 0;
            }

            // When both clamps give zero nothing is drawn, and the last preview stays on screen.
            if (order_dx != 0 || order_dy != 0) {
                pendingMatrix.postTranslate(order_dx, order_dy);
                drawToSurface(pendingMatrix);
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Only logs; a double tap does not change the matrix.
            Log.d("MyGestureListener", "onDoubleTap(): Action：" + e.getAction() );
            return super.onDoubleTap(e);
        }

    }
}
