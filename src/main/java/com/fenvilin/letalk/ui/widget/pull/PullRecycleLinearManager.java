/*
 * LinearLayoutManager that declines every request to scroll a child rectangle onto the screen, so
 * focus changes and child requests do not move the list.
 */
package com.fenvilin.letalk.ui.widget.pull;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class PullRecycleLinearManager extends LinearLayoutManager {

    public PullRecycleLinearManager(Context context) {
        super(context);
    }

    public PullRecycleLinearManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public PullRecycleLinearManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Routes the four-argument form to the five-argument override, so both forms return false.
     */
    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate) {
        return requestChildRectangleOnScreen(parent, child, rect, immediate, false);
    }

    /**
     * Returning false reports that no scroll took place.
     */
    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate,
                                                 boolean focusedChildVisible) {
        return false;
    }
}
