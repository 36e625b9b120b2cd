/*
 * Notified when scrolling of a WheelTimeView starts and again when it ends.
 */
package com.fenvilin.letalk.ui.widget.callback;

import com.fenvilin.letalk.ui.widget.WheelTimeView;

/**
 *  单行纵向滚轮滚动回调
 *
 */

public interface WheelScrollListener {
    void onWheelScrollStart(WheelTimeView view);
    void onWheelScrollEnd(WheelTimeView view);
}
