package com.fenvilin.player.strongclasslib.custom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Zoomable image view for courseware pages. The image is first placed by the scale type set on
 * the view (CENTER_INSIDE, CENTER_CROP, FIT_XY, otherwise FIT_CENTER); a pinch or double tap then
 * zooms it between 1x and 4x over that placement, and a drag moves a zoomed image.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private ScaleType fitType; // set by setScaleType, also while the ImageView constructor reads XML
    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (fitType == null) {
            fitType = ScaleType.FIT_CENTER;
        }
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(getCurrentZoom() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(getCurrentZoom() > 1.01f ? 1f : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                zoomMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }
        });
    }

    public float getCurrentZoom() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public void resetZoom() {
        zoomMatrix.reset();
        applyMatrix();
    }

    /**
     * Zooms to scale (clamped to 1..4) around a focus point given as fractions of the view's width
     * and height: 0,0 is the top left corner, 0.5,0.5 the centre.
     */
    public void setZoom(float scale, float focusX, float focusY) {
        zoomTo(scale, focusX * getWidth(), focusY * getHeight());
    }

    @Override
    public ScaleType getScaleType() {
        return fitType;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType == null || scaleType == ScaleType.MATRIX) {
            return;
        }
        fitType = scaleType;
        super.setScaleType(ScaleType.MATRIX);
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        applyMatrix();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(getCurrentZoom() > 1.01f || event.getPointerCount() > 1);
        }
        return true;
    }

    private void zoomTo(float scale, float x, float y) {
        float current = getCurrentZoom();
        float target = Math.max(1f, Math.min(MAX_ZOOM, scale));
        zoomMatrix.postScale(target / current, target / current, x, y);
        applyMatrix();
    }

    /** Places the image by the fit type, applies the zoom and keeps the image over the view. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (zoomMatrix == null || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
                || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        float vw = getWidth(), vh = getHeight();
        Matrix shown = new Matrix();
        if (fitType == ScaleType.FIT_XY) {
            shown.setScale(vw / dw, vh / dh);
        } else if (fitType == ScaleType.CENTER_CROP || fitType == ScaleType.CENTER_INSIDE) {
            float s = fitType == ScaleType.CENTER_CROP ? Math.max(vw / dw, vh / dh) : Math.min(1f, Math.min(vw / dw, vh / dh));
            shown.setScale(s, s);
            shown.postTranslate((vw - dw * s) / 2, (vh - dh * s) / 2);
        } else {
            shown.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        shown.postConcat(zoomMatrix);
        RectF rect = new RectF(0, 0, dw, dh);
        shown.mapRect(rect);
        float dx = keepInside(rect.left, rect.right, vw);
        float dy = keepInside(rect.top, rect.bottom, vh);
        zoomMatrix.postTranslate(dx, dy);
        shown.postTranslate(dx, dy);
        setImageMatrix(shown);
    }

    /** The shift that centres a side smaller than the view, or closes a gap at its edge. */
    private static float keepInside(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
