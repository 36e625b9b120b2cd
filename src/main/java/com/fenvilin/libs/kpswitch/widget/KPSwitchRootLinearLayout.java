package com.fenvilin.libs.kpswitch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The root of a chat screen that holds the input bar and the panel switched with the keyboard. */
public class KPSwitchRootLinearLayout extends LinearLayout {

    public KPSwitchRootLinearLayout(Context context) {
        super(context);
    }

    public KPSwitchRootLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
