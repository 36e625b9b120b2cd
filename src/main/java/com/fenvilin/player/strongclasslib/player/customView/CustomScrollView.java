/*
 * ScrollView whose own touch handling can be switched off through setIntercept; measuring is left
 * to ScrollView unchanged.
 */
package com.fenvilin.player.strongclasslib.player.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    private boolean intercept = false;
    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With intercept true, the event is refused before ScrollView sees it, so touch scrolling
        // stops. Returning false on ACTION_DOWN also means the rest of that gesture is not
        // delivered here.
        return !intercept && super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


}
