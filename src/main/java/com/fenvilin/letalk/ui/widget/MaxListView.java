/*
 * ListView whose measured height is capped at the screen height minus 392dp whenever
 * listViewHeight is not negative, which includes its default of 0.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.fenvilin.libs.util.DensityUtils;

/**
 * 自定义高度ListView
 */
public class MaxListView extends ListView {

    private int listViewHeight;

    public int getListViewHeight() {
        return listViewHeight;
    }

    public void setListViewHeight(int listViewHeight) {
        this.listViewHeight = listViewHeight;
    }

    public MaxListView(Context context) {
        super(context);
    }

    public MaxListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // AT_MOST lets the list be shorter than the cap: on a 1920px screen at density 3, 392dp is
        // 1176px and the cap is 744px. A negative listViewHeight passes the parent's spec through
        // unchanged.
        heightMeasureSpec = listViewHeight > -1 ? View.MeasureSpec.makeMeasureSpec(DensityUtils.getScreenHeight(getContext()) - DensityUtils.dp2px(getContext(), 392f), View.MeasureSpec.AT_MOST) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
