/*
 * A ScrollView that takes the gesture from its children once the finger has moved vertically
 * farther than the system touch slop from where it went down. Otherwise ScrollView's own rules
 * decide.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * @info 竖直滑动距离超过touchSlop时拦截触摸事件的ScrollView
 */

public class RecyclerScrollView extends ScrollView {

    /**
     * Scaled touch slop for this device, in pixels, set in every constructor.
     */
    private int touchSlop;

    private int downY;

    public RecyclerScrollView(Context context) {
        super(context);
        setSlop(context);
    }

    public RecyclerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSlop(context);
    }

    public RecyclerScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSlop(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y is used, so the distance stays correct even while this view scrolls
                // its content.
                downY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveY = (int) ev.getRawY();
                // For example, with a slop of 24, a down at 500 and a move at 530 give 30 > 24, so
                // the rest of the gesture goes to this view. Horizontal movement is not
                // considered.
                if (Math.abs(moveY - downY) > touchSlop) {
                    // 表明用户正在滚动的
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 初始化touchSlop
     *
     * @param context context
     */
    private void setSlop(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
}
