/*
 * A ScrollView that takes over a touch gesture once a move step is more vertical than horizontal,
 * leaving mostly horizontal moves to its children.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * @info 纵向移动大于横向移动时拦截事件的ScrollView
 */

public class RecycleScrollView extends ScrollView {

    /**
     * Position of the previous event. Each move is compared with it, so the test uses the step
     * between events, not the distance from the down point.
     */
    private float lastX = 0;

    private float lastY = 0;

    public RecycleScrollView(Context context) {
        super(context);
    }

    public RecycleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycleScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touch interception goes through the hover handler, so both use the same decision.
        return onInterceptHoverEvent(ev);
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent ev) {
        boolean flag = false;
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The down event is still passed to ScrollView so it records its starting state.
                // Its result is ignored, and the down event itself is not taken.
                super.onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE: {
                float dx = x - lastX;
                float dy = y - lastY;
                // For example, dx 3 and dy -8 give 3 < 8, so the gesture is intercepted; equal
                // steps are not intercepted.
                if (Math.abs(dx) < Math.abs(dy)) {
                    flag = true;
                }
            }
            break;
            case MotionEvent.ACTION_UP:


                break;
        }
        lastX = x;
        lastY = y;
        return flag;
    }
}
