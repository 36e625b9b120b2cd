package com.fenvilin.libs.overscroll;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gives a horizontally scrolling view (a pager) an elastic edge: dragged past its first or last
 * page it follows the finger at a third of the distance and springs back on release.
 */
public class OverScrollHelper {

    private static final float FRICTION = 3f;

    public static void applyOverScroll(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            private float startX;
            private boolean overScrolling;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getRawX();
                        overScrolling = false;
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - startX;
                        // dragging right shows what lies left of the first page, and the reverse
                        if (overScrolling || (dx > 0 && !v.canScrollHorizontally(-1))
                                || (dx < 0 && !v.canScrollHorizontally(1))) {
                            overScrolling = true;
                            v.setTranslationX(dx / FRICTION);
                            return true;
                        }
                        startX = event.getRawX();
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (overScrolling) {
                            overScrolling = false;
                            v.animate().translationX(0).setDuration(200).start();
                            return true;
                        }
                        return false;
                    default:
                        return false;
                }
            }
        });
    }
}
