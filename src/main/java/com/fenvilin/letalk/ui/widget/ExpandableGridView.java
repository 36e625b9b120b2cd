/*
 * GridView that, when expanded, measures against an effectively unbounded AT_MOST height, so it
 * reports the height of all its rows and leaves scrolling to its parent.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that, once expanded, is as tall as all its rows, for use inside a scrolling parent.
 */
public class ExpandableGridView extends GridView {

    private boolean expanded;

    public ExpandableGridView(Context context) {
        super(context);
    }

    public ExpandableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // A new layout pass is needed for the changed mode to take effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // Integer.MAX_VALUE >> 2 is the largest size that fits in the 30 bits a MeasureSpec
            // keeps for size; AT_MOST lets GridView size to the sum of its rows.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
