/*
 * Turns each confirmed single tap into an EmptyModel event posted on the default EventBus, so
 * subscribers can react to taps on a page.
 */
package com.fenvilin.player.strongclasslib.player.pages;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.fenvilin.player.strongclasslib.player.data.EmptyModel;

import de.greenrobot.event.EventBus;

/**
 * 监听Page内的点击事件
 *
 */
public class PageGestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        EventBus.getDefault().post(new EmptyModel());
        return true;
    }
}
