/*
 * Drives a pull-to-refresh list with synthetic touch events. A long downward pull must start a
 * refresh, reported to the pull-down listener, that lasts until onRefreshComplete; a short pull
 * must do nothing. setUp registers the listener and gives the view a fixed size before each test.
 */
package com.fenvilin.libs.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshListViewTest {

    private PullToRefreshListView view;
    /**
     * Set by the pull-down callback; JUnit makes a new instance for each test, so it starts null
     * every time.
     */
    private PullToRefreshBase<ListView> refreshed;

    @Before
    public void setUp() {
        view = new PullToRefreshListView(RuntimeEnvironment.getApplication());
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshed = refreshView;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        // Measuring and laying out at 480 by 800 gives the view and its header real sizes before
        // any touch arrives.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private void pull(float distance) {
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 10, moves 30 pixels to 40, then ends at 10 plus distance, so
        // pull(400) ends 400 pixels below the start and pull(60) only 60.
        float[] ys = {10, 40, 10 + distance};
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, ys[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, ys[2], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, ys[2], 0));
    }

    @Test
    public void pullPastHeaderRefreshesUntilComplete() {
        pull(400);
        // The listener received this very view.
        assertSame(view, refreshed);
        assertTrue(view.isRefreshing());

        view.onRefreshComplete();
        assertFalse(view.isRefreshing());
    }

    @Test
    public void shortPullDoesNotRefresh() {
        // A 60-pixel pull ends without a refresh, and the listener is never called.
        pull(60);
        assertEquals(null, refreshed);
        assertFalse(view.isRefreshing());
    }
}
