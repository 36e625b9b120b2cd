/*
 * Lays the content out at the row's width with the menus just outside it: the left menu at
 * negative x, the right menu past the width. A menu opens by scrolling the whole layout, where
 * positive scrollX shows the right menu and negative scrollX the left. The intercept handler
 * claims horizontal drags, and onTouchEvent scrolls within the menus' widths and snaps on release.
 * isOpen and close read and reset that scroll for the adapter and the menu bridge.
 */
package com.fenvilin.libs.swapeview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * One row of a {@link SwipeMenuRecyclerView}: the row's own view, with the left menu beside its
 * left edge and the right menu beside its right edge. A horizontal drag scrolls a menu into view;
 * on release the menu opens fully if more than half of it shows, else closes.
 */
class SwipeMenuLayout extends ViewGroup {

    final View content;
    final LinearLayout leftMenu;
    final LinearLayout rightMenu;
    private final int touchSlop;
    private float downX;
    private float downY;
    private int downScroll;
    private boolean dragging;

    SwipeMenuLayout(Context context, View content) {
        super(context);
        this.content = content;
        leftMenu = new LinearLayout(context);
        rightMenu = new LinearLayout(context);
        addView(leftMenu);
        addView(rightMenu);
        addView(content);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Takes the content's width, or fills the parent, with the height wrapped, so the
        // RecyclerView gets params for the wrapped row.
        setLayoutParams(new LayoutParams(content.getLayoutParams() != null
                ? content.getLayoutParams().width : LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    boolean isOpen() {
        return getScrollX() != 0;
    }

    void close() {
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        LayoutParams lp = content.getLayoutParams();
        // Content gets the exact row width; an exact height in its params is kept, and any other
        // height is measured unconstrained and becomes the row's height.
        int contentHeightSpec = lp != null && lp.height >= 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), contentHeightSpec);
        int height = content.getMeasuredHeight();
        int menuHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        // Menus match the row's height and take the width their buttons need, which bounds the
        // scroll.
        leftMenu.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), menuHeightSpec);
        rightMenu.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), menuHeightSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        content.layout(0, 0, width, height);
        leftMenu.layout(-leftMenu.getMeasuredWidth(), 0, 0, height);
        rightMenu.layout(width, 0, width + rightMenu.getMeasuredWidth(), height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScroll = getScrollX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A drag counts once it passes the slop and is more horizontal than vertical. The
                // parent is then barred from intercepting, so the list does not scroll vertically
                // mid-swipe.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downScroll = getScrollX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left raises the scroll and reveals the right menu. When the
                // gesture was taken by the intercept handler, downX is the original down, so the
                // slop distance is included.
                int scroll = downScroll - (int) (ev.getX() - downX);
                scrollTo(Math.max(-leftMenu.getWidth(), Math.min(rightMenu.getWidth(), scroll)), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                int x = getScrollX();
                // Opens a menu fully if more than half of it shows: with a 300px right menu, a
                // scroll of 200 opens it to 300 and a scroll of 100 closes it.
                if (x > 0) {
                    scrollTo(x > rightMenu.getWidth() / 2 ? rightMenu.getWidth() : 0, 0);
                } else if (x < 0) {
                    scrollTo(-x > leftMenu.getWidth() / 2 ? -leftMenu.getWidth() : 0, 0);
                }
                return true;
            default:
                return true;
        }
    }
}
