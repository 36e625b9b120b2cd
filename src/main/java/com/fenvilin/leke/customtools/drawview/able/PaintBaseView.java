/*
 * Stroke view that hands rendering to the native HWPenEngine: once layout gives a non-zero size,
 * it creates an ARGB bitmap and a same-size int pixel array, passes the array to the engine, and
 * each draw copies the array into the bitmap and paints it at the origin. Touch down, move and up
 * or cancel become one engine stroke, with pressure from stylus or eraser tools and 1 for fingers.
 * Color, size and style setters pass engineHandle, which is assigned only in initEngine.
 */
package com.fenvilin.leke.customtools.drawview.able;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.hanvon.penenginejni.HWPenEngine;

public class PaintBaseView extends View implements
            ViewTreeObserver.OnGlobalLayoutListener {

    /*************数据区*************/
    private long engineHandle;
    /**
     * When false, onTouchEvent returns false and sends nothing to the engine.
     */
    protected boolean drawOpen = true;
    public int viewWidth;
    public int viewHeight;

    //paint
    protected String paintColorHex;
    protected int paintAlpha;
    public Paint penPaint;
    protected int paintSize;
    //canvas
    public Bitmap penBitmap;
    /**
     * Keeps beginStroke and endStroke paired; moves and ups without an active stroke are ignored.
     */
    private boolean strokeActive;
    int[] dirtyRect;
    protected int[] pixels;

    /*************生命周期、构造函数等重要方法*************/
    public PaintBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The blank bitmap's pixels seed the array before the engine receives it, and a re-init builds
     * a new bitmap, array and handle, then applies the default style, size 4 and black.
     */
    private void initEngine() {
        penBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        dirtyRect = new int[4];
        penPaint = new Paint();
        pixels = new int[viewWidth * viewHeight];
        penBitmap.getPixels(pixels, 0, viewWidth, 0, 0, viewWidth, viewHeight);
        engineHandle = HWPenEngine.initialize(viewWidth, viewHeight, pixels);
        HWPenEngine.setPenStyle(engineHandle, 3);//设置画笔类型
        HWPenEngine.setSize(engineHandle, 4f);
        setPaintColor("#000000");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Copied on every frame, so the view shows whatever the engine calls have left in pixels.
        penBitmap.setPixels(pixels, 0, viewWidth, 0, 0, viewWidth, viewHeight);
        drawPenBitmap(canvas);
    }

    private void drawPenBitmap(Canvas canvas) {
        if (canvas != null) {
            // Forces full opacity so the bitmap is drawn exactly as stored.
            penPaint.setAlpha(255);
            canvas.drawBitmap(penBitmap, 0, 0, penPaint);
        }
    }

    @SuppressLint({"NewApi", "ClickableViewAccessibility"})
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawOpen) {
            return false;
        }

        // Coordinates are truncated to whole pixels before reaching the engine.
        Point point = new Point((int) event.getX(), (int) event.getY());
        float pressure = 1.0f;

        if (event.getToolType(0) != MotionEvent.TOOL_TYPE_FINGER) {
            if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
                pressure = event.getPressure();
            } else if (event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER) {
                pressure = event.getPressure();
            }
        }

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // A second down while a stroke is active is ignored rather than starting a new
                // stroke.
                if (!strokeActive) {
                    strokeActive = true;
                    HWPenEngine.beginStroke(engineHandle);
                    HWPenEngine.strokePoint(engineHandle, point.x, point.y, pressure, this.dirtyRect);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (strokeActive) {
                    HWPenEngine.strokePoint(engineHandle, point.x, point.y, pressure, this.dirtyRect);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (strokeActive) {
                    strokeActive = false;
                    HWPenEngine.endStroke(engineHandle, this.dirtyRect);
                    invalidate();
                }
                break;
            default:
                break;
        }

        return true;
    }

    /*************功能函数*************/
    public void setPaintColor(String hex) {
        setPaintColor(hex, 255);
    }

    public void setPaintColor(String colorHex, int colorAlpha) {
        this.paintAlpha = colorAlpha;
        this.paintColorHex = colorHex;
        applyHexColor(colorHex, colorAlpha);
    }

    /**
     * Expects "#RRGGBB": "#1A2B3C" gives red 26, green 43 and blue 60, and characters after the
     * seventh are ignored. Shorter input throws StringIndexOutOfBoundsException and non-hex digits
     * throw NumberFormatException. The byte casts keep the bits, so 255 becomes -1, and the engine
     * gets blue, green, red, alpha in that order.
     */
    public void applyHexColor(String colorHex, int colorAlpha) {
        String red = colorHex.substring(1, 3);
        String green = colorHex.substring(3, 5);
        String blue = colorHex.substring(5, 7);
        int redValue = Integer.parseInt(red, 16);
        int greenValue = Integer.parseInt(green, 16);
        int blueValue = Integer.parseInt(blue, 16);
        setPaintColor((byte) blueValue, (byte) greenValue, (byte) redValue, (byte) colorAlpha);
    }

    public void setPaintColor(byte blue, byte green, byte red, byte alpha) {
        HWPenEngine.setColor(engineHandle, blue, green, red, alpha);
    }

    public void setPaintSize(int paintSize) {
        this.paintSize = paintSize;
        HWPenEngine.setSize(engineHandle, paintSize);
    }

    /**
     * A size of 0 falls back to 4 and is stored; the color returns to the last stored hex and
     * alpha, with -1 meaning full alpha, or to black when none is stored.
     */
    public void setStyle4Paint() {
        HWPenEngine.setPenStyle(engineHandle, 3);
        paintSize = paintSize > 0 ? paintSize : 4;
        HWPenEngine.setSize(engineHandle, paintSize);
        if (!TextUtils.isEmpty(paintColorHex)) {
            if (paintAlpha == -1) {
                setPaintColor(paintColorHex);
            } else {
                setPaintColor(paintColorHex, paintAlpha);
            }
        } else {
            setPaintColor("#000000");
        }
    }

    /**
     * Changes only the pen style; size and color stay until setStyle4Paint reapplies them.
     */
    public void setStyle4Rubber() {
        HWPenEngine.setPenStyle(engineHandle, 10);
    }

    public void setDrawOpenStatus(boolean isPaintOpen) {
        this.drawOpen = isPaintOpen;
    }

    /*************View监听方法*************/
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // This listener is not removed, so the bitmap and the engine are re-created only when
        // the size changes to a non-zero value.
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0
                || (penBitmap != null && width == viewWidth && height == viewHeight)) {
            return;
        }
        viewWidth = width;
        viewHeight = height;
        initEngine();
    }
}
