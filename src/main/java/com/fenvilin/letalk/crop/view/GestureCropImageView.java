/*
 * Lets the user drag the crop picture with one finger and pinch-zoom it with two. Every touch
 * event goes to both a scale detector and a scroll detector. Each callback edits the one shared
 * matrix and pushes it to the view at once, so moves and zooms add up on top of each other.
 */
package com.fenvilin.letalk.crop.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The crop picture moved with one finger and zoomed with two.
 */
public class GestureCropImageView extends CropImageView {

    /**
     * Starts as identity and is never reset, so each pan and zoom is applied after all earlier
     * ones.
     */
    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector moveDetector;

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales around the pinch focus, so the point between the fingers stays put while
                // the picture grows or shrinks.
                imageMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                setImageMatrix(imageMatrix);
                return true;
            }
        });
        moveDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous position minus the current one, so it is negated to
                // move the picture with the finger: a 30px drag to the right gives -30 and
                // translates by +30.
                imageMatrix.postTranslate(-distanceX, -distanceY);
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, so a two-finger gesture can scale and pan at once;
        // returning true claims the whole gesture so later move events keep arriving.
        scaleDetector.onTouchEvent(event);
        moveDetector.onTouchEvent(event);
        return true;
    }
}
