/*
 * LinearLayout subclass that only forwards its three constructors; it adds no fields or overrides,
 * so it measures, lays out and draws as a plain LinearLayout.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LeftPointLinearLayout extends LinearLayout {

    public LeftPointLinearLayout(Context context) {
        super(context);
    }

    public LeftPointLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LeftPointLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
