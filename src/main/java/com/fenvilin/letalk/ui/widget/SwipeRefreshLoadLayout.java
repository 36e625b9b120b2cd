package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * SwipeRefreshLayout that also asks for more when the list is pulled up at its end.
 * setLoadMore(true) marks a load as running (or nothing more to load) and blocks further requests.
 */
public class SwipeRefreshLoadLayout extends SwipeRefreshLayout {
    private OnLoadMoreListener loadMoreListener;
    private boolean loadMore;
    private float downY;

    public SwipeRefreshLoadLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (downY - event.getY() > 0 && atListEnd()) {
                    requestLoadMore();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean atListEnd() {
        // The list is the last child; the first one is the refresh circle.
        View list = getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
        return list != null && !list.canScrollVertically(1);
    }

    private void requestLoadMore() {
        if (loadMoreListener != null && !loadMore && !isRefreshing()) {
            loadMore = true;
            loadMoreListener.onLoadMore();
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface LoadMoreListener extends OnLoadMoreListener {
    }
}
