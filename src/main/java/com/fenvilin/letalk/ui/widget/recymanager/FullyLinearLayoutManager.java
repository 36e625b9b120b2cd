/*
 * LinearLayoutManager that sizes the RecyclerView to its content by measuring every item through
 * the recycler. onMeasure calls measureItem for each position, which fills the shared measuredSize
 * array with the item's size including margins. It sums those sizes along the orientation and
 * takes the cross size from item 0. An EXACTLY spec from the parent replaces either total.
 */
package com.fenvilin.letalk.ui.widget.recymanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Reused by each measureItem call, holding width then height; a call that throws leaves the
     * previous item's values in place.
     */
    private int[] measuredSize = new int[2];//存储测量后的View宽高
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);

        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;

        // Every item is measured, so the cost grows with the item count.
        for (int i = 0; i < getItemCount(); i++) {
            //得到view的高度
            measureItem(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredSize);
            // In a vertical list with items 40, 60 and 50 high, height becomes 150 and width is
            // item 0's width.
            if (getOrientation() == LinearLayoutManager.HORIZONTAL) {
                width = width + measuredSize[0];
                if (i == 0) {
                    height = measuredSize[1];
                }
            } else {
                height = height + measuredSize[1];
                if (i == 0) {
                    width = measuredSize[0];
                }
            }
        }

        // The cases fall through, but only EXACTLY changes the value, so AT_MOST and UNSPECIFIED
        // keep the summed size.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Gets the view for a position, measures it against the given specs less padding, adds its
     * margins and returns it to the recycler. Exceptions are printed and swallowed, leaving
     * measuredDimension unchanged.
     */
    private void measureItem(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
        try {
            View view = recycler.getViewForPosition(position);

            if (view != null) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();

                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                        getPaddingLeft() + getPaddingRight(), p.width);

                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                        getPaddingTop() + getPaddingBottom(), p.height);

                view.measure(childWidthSpec, childHeightSpec);
                measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                recycler.recycleView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
