/*
 * Shows a picture through two matrices: base fits the drawable into the view, zoom holds the
 * user's scale and pan, and update combines and clamps them into the image matrix. Detectors turn
 * pinches, drags and double taps into zoom changes. fitPicture clears zoom and refits base when
 * the drawable or the view size changes.
 */
package com.fenvilin.libs.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view for looking at a picture: the picture is fitted to the view, a pinch zooms it
 * (1x to 4x), a drag moves a zoomed picture, a double tap zooms in or back out. Taps and long
 * presses still reach the click listeners.
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix base = new Matrix();
    /**
     * Only ever scaled uniformly or translated, so its X scale entry is the zoom factor that
     * getScale reads.
     */
    private final Matrix zoom = new Matrix();
    private final Matrix shown = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Scale never drops below 1, so above 1.01 means zoomed in: reset to the fitted
                // picture, else double the scale around the tap point.
                if (getScale() > 1.01f) {
                    zoom.reset();
                    update();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // These distances run against the finger, hence the negation; update's clamp then
                // keeps an unzoomed picture centred, so dragging it has no effect.
                zoom.postTranslate(-dx, -dy);
                update();
                return true;
            }
        });
        fitPicture();
    }

    /** The zoom factor over the fitted picture. */
    public float getScale() {
        float[] values = new float[9];
        zoom.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float x, float y) {
        float scale = getScale();
        // At 3x a pinch factor of 2 asks for 6x and is clamped to 4x, so zoom is scaled by 4/3
        // about the focus.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        zoom.postScale(target / scale, target / scale, x, y);
        update();
    }

    /** Applies the zoom, keeping the picture over the view (centred where it is smaller). */
    private void update() {
        Drawable d = getDrawable();
        shown.set(base);
        shown.postConcat(zoom);
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            shown.mapRect(rect);
            float dx = fit(rect.left, rect.right, getWidth());
            float dy = fit(rect.top, rect.bottom, getHeight());
            // Added to zoom too, so the clamp persists and later drags start from the clamped
            // position.
            zoom.postTranslate(dx, dy);
            shown.postTranslate(dx, dy);
        }
        setImageMatrix(shown);
    }

    /**
     * Centres a picture no longer than the view: view 1000 and picture 100..700 give 100, moving
     * it to 200..800. A longer picture is shifted to close a gap at either edge (start 50 gives
     * -50); otherwise the shift is 0.
     */
    private static float fit(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    private void fitPicture() {
        Drawable d = getDrawable();
        base.reset();
        zoom.reset();
        // Width is 0 before layout, so the constructor's call leaves base as identity until
        // onSizeChanged refits.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0) {
            base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        update();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (gestureDetector != null) { // the ImageView constructor sets android:src before our fields exist
            fitPicture();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitPicture();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitPicture();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true keeps the gesture here.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Two pointers also keep it, so a pinch that starts unzoomed is not taken by the parent.
        if (getParent() != null) {
            // a zoomed picture keeps the drag; the pager behind it takes it otherwise
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f || event.getPointerCount() > 1);
        }
        return true;
    }
}
