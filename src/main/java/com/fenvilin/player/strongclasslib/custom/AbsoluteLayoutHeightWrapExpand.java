/*
 * After the normal measure, the measured height is replaced with the lowest bottom edge among the
 * children that are not GONE, plus the vertical padding. The width from the normal measure is
 * kept.
 */
package com.fenvilin.player.strongclasslib.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * AbsoluteLayoutExpand whose height wraps its children: the lowest child edge.
 */
public class AbsoluteLayoutHeightWrapExpand extends AbsoluteLayoutExpand {

    public AbsoluteLayoutHeightWrapExpand(Context context) {
        super(context);
    }

    public AbsoluteLayoutHeightWrapExpand(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int bottom = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // A child without AbsoluteLayout params counts as starting at y 0. A child at y 40
            // with a measured height of 60 gives a bottom of 100.
            int top = child.getLayoutParams() instanceof LayoutParams ? ((LayoutParams) child.getLayoutParams()).y : 0;
            bottom = Math.max(bottom, top + child.getMeasuredHeight());
        }
        // The parent's height limit is not applied here. With a bottom of 100 and padding of 8 at
        // the top and bottom, the height is 116.
        setMeasuredDimension(getMeasuredWidth(), bottom + getPaddingTop() + getPaddingBottom());
    }
}
