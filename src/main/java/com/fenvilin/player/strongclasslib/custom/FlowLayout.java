/*
 * Places visible children in reading order and starts a new row when the next child would pass the
 * right padding edge. onMeasure and onLayout repeat the same wrapping walk over the measured
 * sizes, so they agree on where each row breaks, and both skip GONE children. The spacing floats
 * are cast to int at each use.
 */
package com.fenvilin.player.strongclasslib.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, wrapping to a new row when the width is used up.
 */
public class FlowLayout extends ViewGroup {

    private float horizontalSpacing;
    private float verticalSpacing;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHorizontalSpacing(float spacing) {
        horizontalSpacing = spacing;
        requestLayout();
    }

    public void setVerticalSpacing(float spacing) {
        verticalSpacing = spacing;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int maxRight = width - getPaddingRight();
        // usedWidth tracks the rightmost child edge, which is needed only when the width is
        // unbounded.
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // Wrapping happens only once something is already on the row, so a child wider than
            // the row still gets placed, alone, at x = paddingLeft.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + (int) verticalSpacing;
                rowHeight = 0;
            }
            usedWidth = Math.max(usedWidth, x + w);
            x += w + (int) horizontalSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
        int height = y + rowHeight + getPaddingBottom();
        // With an UNSPECIFIED width the layout takes the widest row plus right padding; otherwise
        // it takes the size from the spec.
        setMeasuredDimension(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? usedWidth + getPaddingRight() : width,
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows here break against the laid-out width minus right padding.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + (int) verticalSpacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + (int) horizontalSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
