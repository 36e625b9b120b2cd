/*
 * SeekBar that reports touches to an optional TouchListener and can be made undraggable with
 * setDrag(false).
 */
package com.fenvilin.player.strongclasslib.player.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class CustomSeekBar extends SeekBar {

    private boolean drag = true;
    TouchListener listener;
    public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrag(boolean drag) {
        this.drag = drag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The listener runs before the drag check, so it fires even when dragging is off. In that
        // case, returning false on ACTION_DOWN stops the later events of the gesture, so it fires
        // once per touch rather than once per event.
        if (listener != null) {
            listener.onTouched();
        }
        return drag && super.onTouchEvent(event);
    }

    public void setListener(TouchListener listener) {
        this.listener = listener;
    }

    public interface TouchListener {
        void onTouched();
    }
}
