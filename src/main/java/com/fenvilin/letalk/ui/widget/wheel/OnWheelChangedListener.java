package com.fenvilin.letalk.ui.widget.wheel;

import com.fenvilin.letalk.ui.widget.WheelTimeView;

/**
 * Told each time a wheel's current item changes, with the item before and after.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelTimeView wheel, int oldValue, int newValue);
}
