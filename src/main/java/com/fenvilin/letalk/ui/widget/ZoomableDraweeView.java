/*
 * An image view for pinch-zoom and pan that keeps its own transform matrix and applies it around
 * the normal drawing. Touches go first to a scale detector, which multiplies the matrix and a
 * running scale, and otherwise to a gesture detector that pans when zoomed in and reports single
 * taps and long presses to optional listeners. After a pinch or pan the matrix is shifted so the
 * transformed view rectangle leaves no gap at the edges, and setting a new image resets the zoom.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

public class ZoomableDraweeView extends SimpleDraweeView {


    private OnTapListener clickListener;


    /**
     * Zoom center; each axis is set to the view's middle the first time it is found zero and then
     * kept, so later pinches zoom about the same point.
     */
    private float pivotX, pivotY;
    /**
     * Product of all scale factors since the last reset, e.g. two pinches of 1.5 and 0.8 give 1.2.
     */
    private float scale = 1f;

    private Matrix matrix;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    private OnLongClickListener longClickListener;

    public ZoomableDraweeView(Context context) {
        super(context);
        init();
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        matrix = new Matrix();

        ScaleGestureDetector.SimpleOnScaleGestureListener detector = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                scale *= scaleFactor;

                if (pivotX == 0) {
                    pivotX = getWidth() / 2f;
                }
                if (pivotY == 0) {
                    pivotY = getHeight() / 2f;
                }

                matrix.postScale(scaleFactor, scaleFactor, pivotX, pivotY);
                invalidate();

                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                super.onScaleEnd(detector);

                // Zooming out below the original size snaps back to the identity matrix instead of
                // leaving a shrunken image.
                if (scale < 1) {
                    resetMatrix();
                }
                keepInBounds();
            }
        };
        scaleDetector = new ScaleGestureDetector(getContext(), detector);

        GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {

                if (clickListener != null) {
                    clickListener.onClick();
                }
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                if (longClickListener != null) {
                    longClickListener.onLongClick();
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging moves the image only when zoomed in; the distances are negated because
                // the detector reports them opposite to the finger's motion.
                if (scale > 1) {
                    matrix.postTranslate(-distanceX, -distanceY);
                    invalidate();
                    keepInBounds();
                }
                return true;
            }
        };
        gestureDetector = new GestureDetector(getContext(), listener);

    }

    /**
     * Maps the view rectangle through the matrix and shifts back any edge that leaves a gap: with
     * a 1000-wide view at scale 2, a rect from 50 to 2050 gets xOffset -50. When opposite edges
     * both gap, the right or bottom check wins since it runs later.
     */
    private void keepInBounds() {
        // set when any edge has to be moved back
        boolean inBounds = false;
        RectF bounds = getMatrixRect(matrix);
        float xOffset = 0f;
        float yOffset = 0f;
        if (bounds.left > 0) {
            xOffset = -bounds.left;
            inBounds = true;
        }
        if (bounds.top > 0) {
            yOffset = -bounds.top;
            inBounds = true;
        }
        if (bounds.right < getWidth()) {
            xOffset = getWidth() - bounds.right;
            inBounds = true;
        }
        if (bounds.bottom < getHeight()) {
            yOffset = getHeight() - bounds.bottom;
            inBounds = true;
        }
        if (inBounds) {
            matrix.postTranslate(xOffset, yOffset);
            invalidate();
        }
    }

    private RectF getMatrixRect(Matrix matrix) {
        // Bounds use the view size, so gaps are measured against the view rather than the image
        // content.
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(rect);
        return rect;
    }

    @Override
    public void setImageURI(Uri uri) {
        // Zoom is cleared before a new image loads so it starts unscaled.
        resetMatrix();
        super.setImageURI(uri);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        resetMatrix();
        super.setImageBitmap(bitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and restoring around concat confines the matrix to this drawing pass.
        int count = canvas.save();
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);

        // Gestures are skipped during a pinch so two-finger moves do not also pan or fire taps.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }

        // Always true, so this view receives every event of each touch sequence.
        return true;
    }

    private void resetMatrix() {
        matrix.reset();
        scale = 1f;
        invalidate();
    }


    public OnTapListener getListener() {
        return clickListener;
    }

    public void setListener(OnTapListener listener) {
        this.clickListener = listener;
    }

    public interface OnTapListener {
        void onClick();
    }

    public OnLongClickListener getLongClickListener() {
        return longClickListener;
    }

    public void setLongClickListener(OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public interface OnLongClickListener {
        void onLongClick();
    }
}
