/*
 * Swaps the default smooth scroll for one that moves at a fixed pace set by screen density and, in
 * horizontal lists, lines the target item up with the start edge.
 */
package com.fenvilin.player.strongclasslib.custom.chaplist;

import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class SmoothScrollLayoutManager extends LinearLayoutManager {

    private Context context;

    public SmoothScrollLayoutManager(Context context) {
        super(context);
        this.context = context;
    }

    public SmoothScrollLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.context = context;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(context) {
            @Nullable
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Uses the layout manager's own scroll vector, so the direction follows its
                // orientation and reverseLayout.
                return SmoothScrollLayoutManager.this
                        .computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // The value is milliseconds per pixel. At 480 dpi, each pixel takes 1/480 ms, so
                // scrolling 480 pixels takes about 1 ms at any density.
                return 1f / displayMetrics.densityDpi;
            }

            @Override
            protected int getHorizontalSnapPreference() {
                // Only the horizontal preference is overridden. Vertical scrolls keep
                // LinearSmoothScroller's default, which follows the scroll vector.
                return SNAP_TO_START;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

}
