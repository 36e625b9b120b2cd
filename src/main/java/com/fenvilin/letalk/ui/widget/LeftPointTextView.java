/*
 * AppCompatTextView that carries two flags through getters and setters: drawLine, true by default,
 * and showEnable, false by default. Nothing in this class reads them, and the setters neither
 * invalidate nor relayout the view, so setting them causes no redraw.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class LeftPointTextView extends AppCompatTextView {

    private boolean drawLine = true;
    private boolean showEnable;

    public LeftPointTextView(Context context) {
        super(context);
    }

    public LeftPointTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LeftPointTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean getShowEnable() {
        return showEnable;
    }

    public void setShowEnable(boolean showEnable) {
        this.showEnable = showEnable;
    }

    public boolean getDrawLine() {
        return drawLine;
    }

    public void setIsDrawLine(boolean drawLine) {
        this.drawLine = drawLine;
    }
}
