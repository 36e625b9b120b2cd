/*
 * A ListView that reports the combined height of all its rows, so that a surrounding scroll
 * container does the scrolling instead of the list.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * @info 不可滑动的ListView，动态设置高度
 */

public class NoScrollListView extends ListView {

    private Context context;

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public NoScrollListView(Context context) {
        super(context);
        this.context = context;
    }

    public NoScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is replaced with AT_MOST and the largest size a MeasureSpec can hold,
        // since its mode takes the top two bits. The list then measures every item and wraps to
        // their total height, and the parent's height limit is ignored.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
