/*
 * Tells a single tap from a double tap by counting ACTION_DOWN events on a view. The first down
 * starts a 200 ms timer on a new Handler. A second down before the timer fires reports a double
 * tap, consumes the event and resets the count. A timer that still finds a count of one resets it
 * and reports a single click.
 */
package com.fenvilin.letalk.ui.widget.callback;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

/**
 * 有的时候需要实现单击和双击两个功能，这种情况，难题是不能将单击与双击进行区分。
 */
public abstract class DoubleTapListener implements View.OnTouchListener {

    private volatile int tapCount = 0;
    private final int tapThreshold;

    public DoubleTapListener() {
        tapThreshold = 1;
    }

    @Override
    public boolean onTouch(final View view, MotionEvent event) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // 累计计算点击的次数，就是action_down事件
            tapCount++;
            if (tapCount == 1) {
                // 如果只点击了一次，则启动一个Handler，进行双击的检测，超过200毫秒则为单击
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 1:
                                if (tapCount == 1) {
                                    tapCount = 0;
                                    onClick(view);
                                }
                                break;
                        }
                    }
                };
                Message message = Message.obtain(handler);
                message.what = 1;
                // Example: downs at 0 and 150 ms give onDoubleTap at 150 ms, and the timer at 200
                // ms then sees a count of 0 and does nothing. A lone down at 0 gives onClick at
                // 200 ms.
                handler.sendMessageDelayed(message, 200L);
            } else if (tapCount == 2) {
                // 如果在规定时间内，连续点击了两次，则进入这里
                tapCount = 0;
                onDoubleTap(view);
                return true;//拦截事件，不继续向下传递
            }
        }
        return false;//继续分发事件
    }

    public abstract void onDoubleTap(View v);

    public abstract void onClick(View view);
}
