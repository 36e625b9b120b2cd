/*
 * Arranges children in a grid of colNum equal-width columns, filling rows left to right in child
 * order. onMeasure and onLayout both take the cell width from cellWidth and walk the children the
 * same way, so each setter only stores its value and asks for a new layout pass.
 */
package com.fenvilin.player.strongclasslib.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Grid of colNum equal columns with fixed gaps; rows are as tall as their tallest child.
 */
public class CustomGridLayout extends ViewGroup {

    /**
     * setColNum raises this to at least 1, which keeps the division in cellWidth and the modulo in
     * both loops away from zero.
     */
    private int colNum = 1;
    private int horGap;
    private int verGap;

    public CustomGridLayout(Context context) {
        super(context);
    }

    public CustomGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColNum(int colNum) {
        this.colNum = Math.max(1, colNum);
        requestLayout();
    }

    public void setHorGap(int horGap) {
        this.horGap = horGap;
        requestLayout();
    }

    public void setVerGap(int verGap) {
        this.verGap = verGap;
        requestLayout();
    }

    private int cellWidth(int width) {
        // The width left after padding and the colNum - 1 gaps, split evenly, with integer
        // division dropping the remainder; for example 100 px, no padding, gap 5 and 3 columns
        // give (100 - 10) / 3 = 30.
        return (width - getPaddingLeft() - getPaddingRight() - horGap * (colNum - 1)) / colNum;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A negative cell width, which comes from gaps or padding wider than the view, is raised
        // to 0 so the exact spec stays valid.
        int childSpec = MeasureSpec.makeMeasureSpec(Math.max(0, cellWidth(width)), MeasureSpec.EXACTLY);
        int height = getPaddingTop() + getPaddingBottom(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            // A row ends at its last column or at the last child, so a short final row still
            // counts; the vertical gap is added above every row after the first.
            if (i % colNum == colNum - 1 || i == getChildCount() - 1) {
                height += rowHeight + (i >= colNum ? verGap : 0);
                rowHeight = 0;
            }
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellWidth(r - l);
        int y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int x = getPaddingLeft() + (i % colNum) * (cell + horGap);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (i % colNum == colNum - 1) {
                y += rowHeight + verGap;
                rowHeight = 0;
            }
        }
    }
}
