/*
 * Column layout that remeasures each child against the full parent spec, ignoring padding. Before
 * the normal LinearLayout pass, it sets each child's top margin so the children are spread down
 * the column.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2TextPairQuestion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {
    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams childParams = child.getLayoutParams();
            // Each child is measured from its own layout params with zero used space, replacing
            // the sizes the LinearLayout pass gave it.
            child.measure(
                    getChildMeasureSpec(widthMeasureSpec, 0, childParams.width),
                    getChildMeasureSpec(heightMeasureSpec, 0, childParams.height));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // spread the children evenly over the available height
        for (int i = 0; i < getChildCount(); i++) {
            // Example: height 600 and three children of 100 give (600 - 300) / 4 = 75 as each top
            // margin. Child i's height stands in for every child, so uneven heights give uneven
            // gaps.
            int spaceH = (b - t - (getChildAt(i).getMeasuredHeight() * (getChildCount()))) / (getChildCount()  + 1);
            LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
            lp.topMargin = spaceH;
        }
        // The margins are set before super places the children, which is when they take effect.
        super.onLayout(changed, l, t, r, b);
    }
}
