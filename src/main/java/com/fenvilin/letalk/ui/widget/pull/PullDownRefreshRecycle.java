/*
 * RecyclerView for a bottom-anchored list that asks for older content when scrolling stops at the
 * top. setupRecycler installs a stack-from-end PullRecycleLinearManager and a scroll listener.
 * When scrolling goes idle with row 0 visible and no refresh running, the listener marks the
 * adapter's refresh state, inserts the footer through addFooter and calls the RefreshListener. The
 * caller ends the refresh through the adapter's finishLoading. The view also scrolls to its last
 * row when its bottom edge moves up, and it can measure itself with the smallest height spec it
 * has seen.
 */
package com.fenvilin.letalk.ui.widget.pull;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.View;

import com.meltavel.log.watcher.Debugger;

public class PullDownRefreshRecycle extends RecyclerView {
    /**
     * Last values read from the layout manager; they stay at -1 until a getter succeeds once.
     */
    private int firstVisiblePosition = -1;
    private int lastVisiblePosition = -1;
    /**
     * When false, onMeasure reuses the cached height spec instead of the one passed in by the
     * parent.
     */
    private boolean autoOpenRestDraw = true;
    private RefreshListener refreshListener;
    private ScrollCallback scrollCallback;
    /**
     * Holds a packed MeasureSpec, not a pixel height; 0 means none has been cached yet.
     */
    private int cachedHeight;

    public void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public void setScrollCallback(ScrollCallback callback) {
        this.scrollCallback = callback;
    }


    public PullDownRefreshRecycle(Context context) {
        this(context, null);
    }

    public PullDownRefreshRecycle(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullDownRefreshRecycle(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupRecycler();
    }

    public void setupRecycler() {
        RecyclerView.LayoutManager layoutManager = new PullRecycleLinearManager(getContext(), LinearLayoutManager.VERTICAL, false);
        ((PullRecycleLinearManager) layoutManager).setStackFromEnd(true);
        setLayoutManager(layoutManager);
        setHasFixedSize(true);
        ((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
        Debugger.d("PullDownRefreshRecycle", "START");
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Debugger.d("PullDownRefreshRecycle", "onScrollStateChanged newState:" + newState);
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (manager instanceof LinearLayoutManager) {
                    // Positions are read on every state change but are only used once the scroll
                    // is idle.
                    int firstPosition = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
                    int lastPosition = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                    if (newState == SCROLL_STATE_IDLE) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter instanceof PullDownRefreshAdapter) {
                            PullDownRefreshAdapter pullAdapter = (PullDownRefreshAdapter) adapter;
                            Debugger.d("PullDownRefreshRecycle", "onScrollStateChanged" + " firstPosition:" + firstPosition);
                            // Scrolled to the top: insert the loading item and request a refresh unless one is running
                            if (firstPosition == 0) {
                                if (pullAdapter.getRefreshState() != 100 && pullAdapter.getRefreshState() != 500) {
                                    // No refresh starts on an empty adapter or when no listener is
                                    // set.
                                    if (refreshListener != null && pullAdapter.getItemCount() != 0) {
                                        pullAdapter.setRefreshState(100);
                                        pullAdapter.setRefreshState(500);
                                        // The last visible position plus two becomes the adapter's
                                        // pendingCount; with rows 0 to 5 visible it is 7.
                                        lastPosition = lastPosition + 2;
                                        pullAdapter.addFooter(lastPosition);
                                        refreshListener.onRefresh();
                                    }
                                }
                            }
                        } else {
                            // An adapter that is not a PullDownRefreshAdapter fails here at the
                            // first idle state.
                            throw new IllegalStateException("PullDownRefreshRecycle must be set adapter PullDownRefreshAdapter");
                        }
                    }
                } else {
                    // A layout manager set from outside that is not linear fails here on every
                    // state change.
                    throw new IllegalStateException("PullDownRefreshRecycle must be set LinearLayoutManager");
                }
                // Callers receive the state after the refresh check has run.
                if (scrollCallback != null) {
                    scrollCallback.onScrollState(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (scrollCallback != null) {
                    // Total is 0 when there is no adapter, and dy is passed through unchanged so
                    // callers can read the scroll direction.
                    scrollCallback.onScrollPositions(recyclerView,getFirstVisableItemPosition(), getLastVisiblePosition(), getAdapter() == null ? 0 : getAdapter().getItemCount(), dy);
                }

            }
        });

        // When the view shrinks (e.g. the keyboard opens), keep the last item in sight
        addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int
                    oldRight, int oldBottom) {
                Debugger.d("PullDownRefreshRecycle", "onScrollStateChanged bottom:" + bottom + ";oldBottom:" + oldBottom);
                // A smaller bottom means the view lost height at its lower edge.
                if (bottom < oldBottom) {
                    // Posting defers the scroll until after the current layout pass.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (getAdapter() != null && getAdapter().getItemCount() > 0) {
                                smoothScrollToPosition(getAdapter().getItemCount() - 1);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Updates the cached field when the layout manager is linear; otherwise it returns the last
     * cached value.
     */
    public int getLastVisiblePosition() {
        RecyclerView.LayoutManager manager = getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            lastVisiblePosition = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        return lastVisiblePosition;
    }

    public int getFirstVisableItemPosition() {
        RecyclerView.LayoutManager manager = getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            firstVisiblePosition = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        }
        return firstVisiblePosition;
    }

    /**
     * A null adapter is ignored, so this overload cannot clear the current adapter.
     */
    public void setAdapter(PullDownRefreshAdapter adapter) {
        if (adapter != null) {
            super.setAdapter(adapter);
        }
    }

    public void setIsAutoOpenRestDraw(boolean openRestDraw) {
        autoOpenRestDraw = openRestDraw;
    }

    public boolean isAutoOpenRestDraw() {
        return autoOpenRestDraw;
    }

    /**
     * Caches the smallest positive height spec it sees. With the same mode, specs of 800 and then
     * 500 pixels leave 500 cached, and a later 900 does not replace it.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int heightSpecSize = MeasureSpec.getSize(heightSpec);

        if (heightSpec != 0) {
            if (cachedHeight == 0 || cachedHeight > heightSpec) {
                if (heightSpecSize > 0) {
                    cachedHeight = heightSpec;
                }
            }
        }

        // If no spec has been cached yet, 0 is passed, which is an UNSPECIFIED spec of size zero.
        if (!autoOpenRestDraw) {
            super.onMeasure(widthSpec, cachedHeight);
        } else {
            super.onMeasure(widthSpec, heightSpec);
        }
    }

    /**
     * onScrollState fires on each scroll-state change, and onScrollPositions fires on each scroll
     * with freshly read first and last positions.
     */
    public interface ScrollCallback {
         void onScrollState(RecyclerView recyclerView, int newState);

         void onScrollPositions(RecyclerView recyclerView, int first, int last, int total, int dy);
    }


}
