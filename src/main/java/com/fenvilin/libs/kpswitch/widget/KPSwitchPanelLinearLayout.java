package com.fenvilin.libs.kpswitch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The panel (emoji, more actions) shown in place of the soft keyboard on a chat screen. */
public class KPSwitchPanelLinearLayout extends LinearLayout {

    public KPSwitchPanelLinearLayout(Context context) {
        super(context);
    }

    public KPSwitchPanelLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
