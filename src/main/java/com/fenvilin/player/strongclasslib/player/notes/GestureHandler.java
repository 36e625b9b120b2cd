/*
 * Turns raw touch events into scroll reports: dispatchTouch forwards events to a GestureDetector,
 * thinning ACTION_MOVE events by moveThreshold. Each resulting onScroll is classified into a
 * direction, a distance and a horizontal third of the view before reaching the callback. Touch-up
 * events go straight to the callback. setWidth must be called with the view width for zone
 * detection to work, since width starts at 0.
 */
package com.fenvilin.player.strongclasslib.player.notes;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureHandler {

    public static interface GestureCallback {
        void onScrolled(MotionEvent downEvent, MotionEvent curEvent,
                        TouchZone zone, GestureDirection direction, float distance);

        void onTouchUp(MotionEvent ev);
    }

    /**
     * No-op implementation so callers override only the callback they need.
     */
    public static class GestureAdapter implements GestureCallback {
        @Override
        public void onScrolled(MotionEvent downEvent, MotionEvent curEvent,
                               TouchZone zone, GestureDirection direction, float distance) {
        }

        @Override
        public void onTouchUp(MotionEvent ev) {
        }
    }

    public enum GestureDirection {
        LEFT, RIGHT, UP, DOWN, OUTSIDE, INVAILD
    }

    public enum TouchZone {
        LEFT, MID, RIGHT, NONE
    }

    private Activity activity;
    private GestureCallback callback;
    private GestureDetector detector;
    /**
     * Number of move events swallowed between two that reach the detector; 0 forwards every move.
     */
    private int moveThreshold = 0;
    private int moveCount = 0;
    /**
     * Width used to split the view into thirds; while it is 0, any touch with x above 0 resolves
     * to NONE.
     */
    private int width = 0;

    public GestureHandler(Activity activity, GestureCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.detector = new GestureDetector(activity, gestureListener);
    }

    public void setMoveThreshold(int moveThreshold) {
        this.moveThreshold = moveThreshold;
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent downEvent, MotionEvent curEvent,
                                float distanceX, float distanceY) {
            if (callback != null) {
                GestureDirection direction = resolveDirection(distanceX, distanceY);
                TouchZone zone = resolveZone(curEvent);
                float distance = computeDistance(distanceX, distanceY, direction);
                callback.onScrolled(downEvent, curEvent, zone, direction, distance);
            }
            return true;
        }
    };

    /**
     * Down and up both restart the move count, so thinning starts fresh for each gesture; the
     * return value is the detector's, or true for a swallowed move.
     */
    public boolean dispatchTouch(MotionEvent ev) {
        boolean result = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moveCount = 0;
                break;
            case MotionEvent.ACTION_UP:
                moveCount = 0;
                if (callback != null)
                    callback.onTouchUp(ev);
                break;
        }

        // Only every (moveThreshold + 1)-th move event reaches the detector
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (moveCount < moveThreshold) {
                ++moveCount;
                result = true;
            } else {
                moveCount = 0;
                result = detector.onTouchEvent(ev);
            }
        } else
            result = detector.onTouchEvent(ev);

        return result;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * deltaX and deltaY are GestureDetector scroll distances, previous position minus current, so
     * a positive deltaX means the finger moved left. The |dy/dx| slope picks the axis: dx=10, dy=3
     * gives 0.3 and LEFT; dx=1, dy=4 gives 4 and UP; dx=4, dy=4 gives 1 and OUTSIDE. With both
     * zero the slope is NaN, both comparisons fail and the result is OUTSIDE.
     */
    private GestureDirection resolveDirection(float deltaX, float deltaY) {
        GestureDirection dir = GestureDirection.INVAILD;
        float slope = Math.abs(deltaY / deltaX);
        if (slope <= 0.5) {
            if (deltaX > 0)
                dir = GestureDirection.LEFT;
            else if (deltaX < 0)
                dir = GestureDirection.RIGHT;
            else
                dir = GestureDirection.INVAILD;
        } else if (slope >= 2.0) {
            if (deltaY > 0)
                dir = GestureDirection.UP;
            else if (deltaY < 0)
                dir = GestureDirection.DOWN;
            else
                dir = GestureDirection.INVAILD;
        } else
            dir = GestureDirection.OUTSIDE;

        return dir;
    }

    /**
     * Uses only the component along the resolved axis, the full Euclidean length for OUTSIDE (3
     * and 4 give 5), and 0 for INVAILD.
     */
    private float computeDistance(float deltaX, float deltaY,
                                  GestureDirection dir) {
        float distance = 0;
        if (dir == GestureDirection.DOWN || dir == GestureDirection.UP) {
            distance = Math.abs(deltaY);
        } else if (dir == GestureDirection.LEFT || dir == GestureDirection.RIGHT) {
            distance = Math.abs(deltaX);
        } else if (dir == GestureDirection.OUTSIDE) {
            distance = (float) Math.sqrt(Math.pow(deltaX, 2)
                    + Math.pow(deltaY, 2));
        }

        return distance;
    }

    /**
     * Uses the current event's x, not the down event's. With width 300 each zone is 100 wide:
     * x=100 is LEFT, x=150 MID, x=200 RIGHT and x=301 NONE.
     */
    private TouchZone resolveZone(MotionEvent ev) {
        TouchZone zone = TouchZone.NONE;
        float zoneWidth = width * 1.0f / 3;
        float downX = ev.getX();
        if (downX <= zoneWidth)
            zone = TouchZone.LEFT;
        else if (downX < zoneWidth * 2)
            zone = TouchZone.MID;
        else if (downX <= width)
            zone = TouchZone.RIGHT;
        else
            zone = TouchZone.NONE;

        return zone;
    }
}
