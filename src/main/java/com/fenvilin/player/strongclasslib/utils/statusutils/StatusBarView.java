/*
 * A plain View with the two standard constructors, so it can be created in code or inflated from
 * layout XML.
 */
package com.fenvilin.player.strongclasslib.utils.statusutils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * View occupying the status bar area.
 */
public class StatusBarView extends View {
    
    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public StatusBarView(Context context) {
        super(context);
    }
}
