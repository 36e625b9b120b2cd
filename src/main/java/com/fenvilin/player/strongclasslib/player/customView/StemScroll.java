/*
 * ScrollView that works out from each move whether the finger is going mostly sideways or mostly
 * up and down. An OnTouchListener set in initView tracks the last touch point, updates touchState
 * and feeds every event to a GestureDetector driven by a PageGestureListener. When the detector
 * consumes an event, the view's onTouchEvent is skipped. Otherwise onTouchEvent lets ScrollView
 * scroll only while touchState marks vertical movement.
 */
package com.fenvilin.player.strongclasslib.player.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ScrollView;

import com.fenvilin.player.strongclasslib.player.pages.PageGestureListener;

public class StemScroll extends ScrollView {

    private String logTag = "MultiScroll";

    private GestureDetector gestureDetector;

    private int touchSlop;

    /**
     * Holds 1 after a mostly horizontal move and -1 after a mostly vertical one. It starts at -1,
     * and ACTION_DOWN does not reset it, so a new gesture begins with the direction of the
     * previous one.
     */
    private int touchState = -1;

    private PageGestureListener gestureListener;

    /**
     * Last point used for movement deltas. Each axis advances only when its own delta passes
     * touchSlop, so slow drift builds up until it crosses the slop.
     */
    private float lastTouchY;
    private float lastTouchX;

    public StemScroll(Context context) {
        super(context);
        initView();
    }

    public StemScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StemScroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(dm);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // A delta counts as movement only when its truncated int value exceeds 1. For example, 1.9
        // px truncates to 1 and does not count, while 2.0 px does.
        touchSlop = 1;
        gestureListener = new PageGestureListener();
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean xMoved = false;
                boolean yMoved = false;
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        lastTouchY = event.getY();
                        lastTouchX = event.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float newTouchX = event.getX();
                        int xDiff = (int) Math.abs(newTouchX - lastTouchX);
                        if (xDiff > touchSlop) {
                            xMoved = true;
                        }

                        float newTouchY = event.getY();
                        int yDiff = (int) Math.abs(newTouchY - lastTouchY);
                        if (yDiff > touchSlop) {
                            yMoved = true;
                        }

                        if (xMoved) {
                            Log.e(logTag, "onTouch: xMoved");
                            // Ties go horizontal. xDiff 5 and yDiff 3 set touchState to 1, and
                            // xDiff 4 and yDiff 4 also give 1. xDiff 3 and yDiff 5 skip this
                            // branch, and the vertical check below sets -1.
                            if (xDiff >= yDiff) {
                                Log.e(logTag, "onTouch: xDiff >= yDiff");
                                touchState = 1;
                            }
                            lastTouchX = newTouchX;
                        }
                        if (yMoved) {
                            Log.e(logTag, "onTouch: yMoved");
                            if (yDiff > xDiff) {
                                Log.e(logTag, "onTouch: yDiff > xDiff");
                                touchState = -1;
                            }
                            lastTouchY = newTouchY;
                        }
                        break;
                }
                if (touchState == 1) {
                    Log.e(logTag, "onTouch: touchstate = TOUCH_STATE_HORIZONTAL_SCROLLING");
                } else if (touchState == -1) {
                    Log.e(logTag, "onTouch: touchstate = TOUCH_STATE_VERTICAL_SCROLLING");
                }
                // The detector's result becomes the listener's result. True makes
                // View.dispatchTouchEvent skip onTouchEvent, so scrolling happens only for events
                // the detector leaves unconsumed.
                boolean consumed = gestureDetector.onTouchEvent(event);
                Log.e(logTag, "onTouch: iscomsumed = " + consumed);
                return consumed;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        if (touchState == 1) {
            Log.e(logTag, "onTouchEvent: touchstate = TOUCH_STATE_HORIZONTAL_SCROLLING");
        } else if (touchState == -1) {
            Log.e(logTag, "onTouchEvent: touchstate = TOUCH_STATE_VERTICAL_SCROLLING");
        }
        // Only the vertical state lets ScrollView handle every event. In the horizontal state
        // ScrollView receives just ACTION_DOWN, while MOVE and UP return false untouched.
        if (touchState == -1) {
            handled = super.onTouchEvent(ev);
            Log.e(logTag, "onTouchEvent: " + handled);
            Log.e(logTag, "===========onTouchEvent: end");
        } else if (touchState == 1) {
            Log.e(logTag, "onTouchEvent: false");
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                handled = super.onTouchEvent(ev);
            }
        } else {
            Log.e(logTag, "onTouchEvent: false");
            Log.e(logTag, "===========onTouchEvent: end");
        }
        return handled;
    }
}
