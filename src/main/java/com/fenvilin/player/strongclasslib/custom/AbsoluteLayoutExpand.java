/*
 * Keeps a flag that, when false, makes the layout claim every touch before its children see it.
 * When true, touches are dispatched as in a plain AbsoluteLayout.
 */
package com.fenvilin.player.strongclasslib.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

/**
 * AbsoluteLayout whose children can be switched off as a whole: while disabled, touches stop here.
 */
public class AbsoluteLayoutExpand extends AbsoluteLayout {

    private boolean childrenEnable = true;

    public AbsoluteLayoutExpand(Context context) {
        super(context);
    }

    public AbsoluteLayoutExpand(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildrenEnable(boolean enable) {
        childrenEnable = enable;
    }

    public boolean isChildrenEnable() {
        return childrenEnable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, the layout intercepts the gesture, so the events reach this layout's own
        // onTouchEvent and no child gets them.
        return !childrenEnable || super.onInterceptTouchEvent(ev);
    }
}
