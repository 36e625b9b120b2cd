package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import com.fenvilin.letalk.R;

/**
 * Description : listView maxHeight auto constraint
 */
public class ConstraintHeightListView extends ListView {

    private float maxHeight;

    public ConstraintHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // get constraint height
        maxHeight = 100.0f;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ConstraintHeightListView, 0, defStyle);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);

            switch (attr) {
                case R.styleable.ConstraintHeightListView_chlvMaxHeight:
                    maxHeight = a.getDimension(attr, -1.0f);
                    break;

            }
        }
        a.recycle();
    }

    public ConstraintHeightListView(Context context) {
        this(context, null);
    }

    public ConstraintHeightListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int newHeight = heightMeasureSpec;
        // No cap is applied when the parent already sets a bound below maxHeight, or when maxHeight
        // is -1 or lower. For example, with maxHeight 300 and an offer of 800, the list gets at
        // most 300.
        if (maxHeight <= -1.0f
                || (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && maxHeight > height)) {
            // using the default
        } else {
            newHeight = MeasureSpec.makeMeasureSpec(Float.valueOf(maxHeight).intValue(), MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, newHeight);
    }
}
