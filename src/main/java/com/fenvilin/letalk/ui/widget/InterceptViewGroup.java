/*
 * A FrameLayout that takes every touch event at the intercept stage and consumes it itself, so
 * none of its children ever receive touch input.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 拦截并消费所有触摸事件，子控件收不到任何触摸事件
 */

public class InterceptViewGroup extends FrameLayout {

    public InterceptViewGroup(@NonNull Context context) {
        super(context);
    }

    public InterceptViewGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptViewGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 拦截所有事件，不分发给子控件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * 自行消费所有事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for the down event keeps the rest of the gesture coming here instead of
        // passing back to the parent.
        return true;
    }
}
