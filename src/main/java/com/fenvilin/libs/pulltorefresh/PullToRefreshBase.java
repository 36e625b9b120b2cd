/*
 * Keeps a zero-height header above the refreshable view and grows it with the drag.
 * onInterceptTouchEvent takes the gesture once the finger has moved down past the touch slop while
 * isReadyForPullStart holds. onTouchEvent then sets the header to half the finger's travel and, on
 * release, either holds it at full height and notifies the listener or collapses it. While
 * refreshing, both handlers return false and leave touches to the child until onRefreshComplete.
 */
package com.fenvilin.libs.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilin.letalk.R;

/**
 * Wraps a scrolling view (the "refreshable view") under a header that a downward pull reveals
 * while the view is scrolled to its top. Released past the header's height, the pull starts a
 * refresh: the header stays showing "refreshing" and the listener's
 * {@link OnRefreshListener2#onPullDownToRefresh} runs, until {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Told when a pull starts a refresh. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2f;

    private final T refreshableView;
    private final LinearLayout header;
    private final ImageView headerImage;
    private final TextView headerText;
    /**
     * 60dp in pixels; a pull that reaches it arms a refresh. At density 2 that is 120px, which
     * needs 240px of finger travel.
     */
    private final int headerHeight;
    private final int touchSlop;
    private OnRefreshListener2<T> listener;
    /**
     * Set by a release past headerHeight and cleared only by onRefreshComplete.
     */
    private boolean refreshing;
    private boolean pulling;
    /**
     * Finger position at the gesture's down event; both handlers measure the pull from it.
     */
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        headerImage = new ImageView(context);
        headerText = new TextView(context);
        headerText.setText(R.string.libs_ptr_pull);
        header.addView(headerImage);
        header.addView(headerText);
        // Starts collapsed; setHeaderHeight changes this height as the pull moves.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its very top, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Ends a refresh: the header hides again. */
    public final void onRefreshComplete() {
        refreshing = false;
        setHeaderHeight(0);
        headerText.setText(R.string.libs_ptr_pull);
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        // Each call gives a new proxy, but all of them set the same header image.
        return new ILoadingLayout() {
            @Override
            public void setLoadingDrawable(Drawable drawable) {
                headerImage.setImageDrawable(drawable);
            }
        };
    }

    private void setHeaderHeight(int height) {
        // Writing the params back is what requests a new layout for the header.
        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        lp.height = height;
        header.setLayoutParams(lp);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward motion counts; the child keeps taps, upward drags and any move
                // made while it is not at its top.
                if (ev.getY() - downY > touchSlop && isReadyForPullStart()) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // A down that lands on this layout itself keeps the gesture only when a pull could
                // start.
                return isReadyForPullStart();
            case MotionEvent.ACTION_MOVE:
                // Travel is halved and never negative, so dragging back above the start leaves the
                // header collapsed; the text switches to release once the height reaches
                // headerHeight.
                int distance = (int) Math.max(0, (ev.getY() - downY) / FRICTION);
                setHeaderHeight(distance);
                headerText.setText(distance >= headerHeight ? R.string.libs_ptr_release : R.string.libs_ptr_pull);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                // Recomputed from the up position rather than the last move; a cancel always
                // collapses the header.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && (ev.getY() - downY) / FRICTION >= headerHeight) {
                    // Set before the listener runs, so a listener that calls onRefreshComplete at
                    // once leaves refreshing cleared and the header collapsed.
                    refreshing = true;
                    setHeaderHeight(headerHeight);
                    headerText.setText(R.string.libs_ptr_refreshing);
                    if (listener != null) {
                        listener.onPullDownToRefresh(this);
                    }
                } else {
                    setHeaderHeight(0);
                }
                return true;
            default:
                return true;
        }
    }
}
