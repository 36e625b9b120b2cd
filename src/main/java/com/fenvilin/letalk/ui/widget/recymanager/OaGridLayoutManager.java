/*
 * GridLayoutManager whose vertical scrolling can be switched off and on at runtime through a flag.
 */
package com.fenvilin.letalk.ui.widget.recymanager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class OaGridLayoutManager extends GridLayoutManager {

    /**
     * Defaults to true. A grid whose orientation forbids vertical scrolling stays non-scrolling
     * whatever this flag is set to.
     */
    private boolean scrollEnabled = true;

    public OaGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public OaGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public OaGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setScrollEnabled(boolean flag) {
        this.scrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        //重点在这里，在需要滚动的时候就让canScrollVertically()这个方法返回super.canScrollVertically()，即true。
        // 而在不需要滚动的时候就让这个方法返回false
        return scrollEnabled && super.canScrollVertically();
    }


}
