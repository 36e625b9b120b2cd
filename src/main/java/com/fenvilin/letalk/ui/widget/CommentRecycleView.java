/*
 * A RecyclerView that ignores the parent's height limit and measures against a very large AT_MOST
 * bound, so it grows to fit its content.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class CommentRecycleView extends RecyclerView {


    public CommentRecycleView(Context context) {
        super(context);
    }

    public CommentRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentRecycleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // The width spec passes through unchanged; Integer.MAX_VALUE >> 2 fits within a
        // MeasureSpec's size bits.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
