/*
 * Notified when a WheelTimeView value changes, with old and new values.
 */
package com.fenvilin.letalk.ui.widget.callback;

import com.fenvilin.letalk.ui.widget.WheelTimeView;

/**
 * 单行纵向滚轮转变时间点
 *
 */

public interface WheelChangeListener {
    void onWheelChanged(WheelTimeView view, int oldValue, int newValue);
}
