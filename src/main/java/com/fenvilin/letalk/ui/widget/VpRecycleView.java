/*
 * Turns the list into a horizontal pager: a horizontal LinearLayoutManager plus a PagerSnapHelper
 * makes scrolling settle on one item, with a divider between items. A scroll listener reads the
 * first visible position on every scroll state change and tells the OnPagerChangeListener when it
 * differs from the stored page. A touch listener set on the view itself measures horizontal drag
 * distance and reports slides right or left, with the stored page, to an OnSlideTouchListener. It
 * then hands the event to the normal touch handling.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VpRecycleView  extends RecyclerView{

    public VpRecycleView(Context context){
        this(context,null);
    }

    public VpRecycleView(Context context, @Nullable AttributeSet attrs){
        this(context, attrs,0);
    }

    public VpRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
        init();
    }

    /**
     * Last page reported to the pager listener. It starts at 0 without a report, so landing on
     * page 0 first produces no callback.
     */
    private int currentPosition = 0;
    private  OnPagerChangeListener pagerListener;
    private void init(){
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(manager);
        SnapHelper helper = new PagerSnapHelper();
        helper.attachToRecyclerView(this);
        addItemDecoration(new DividerItemDecoration(getContext(),DividerItemDecoration.HORIZONTAL));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    // Runs on every state change, including dragging and settling, and takes the
                    // first item even if it is only partly visible. The reported page can
                    // therefore change before scrolling stops; the value is -1 when nothing is
                    // laid out.
                    int position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    if (currentPosition != position) {
                        currentPosition = position;
                        if (pagerListener != null) {
                            pagerListener.onPageChanged(currentPosition);
                        }
                    }
                }
            }
        });
        setOnTouchListener(touchListener);
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        // Hover events are never intercepted here and go on to the children.
        return false;
    }

    /**
     * Scrolls to the given page.
     * @param offset page position
     */
    public void setOnPagerPosition(int offset){
        LayoutManager manager = getLayoutManager();
        // Delegates to the layout manager, which jumps to the position without animation.
        manager.scrollToPosition(offset);
    }

    public int getOnPagerPosition(){
        // Reads the current layout, so the result can differ from currentPosition between scroll
        // state changes. The cast relies on the manager set in init still being in place.
        return ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
    }

    public void setOnPagerChangeListener(OnPagerChangeListener listener){
        pagerListener = listener;
    }

    public interface OnPagerChangeListener{
        void onPageChanged(int position);
    }

    // modify list drag event
    private float downX;
    /**
     * True between gestures; the first MOVE of a gesture resets downX.
     */
    private boolean idle = true;
    private OnSlideTouchListener slideListener;

    public void setSlideTouchListener(OnSlideTouchListener listener){
        slideListener = listener;
    }

    public View.OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // The first MOVE after an UP or CANCEL replaces downX, so distance is measured
                    // from that move rather than from DOWN.
                    if (idle) {
                        idle = false;
                        downX = event.getRawX();
                    }

                    float diffX = event.getRawX() - downX;
                    if (diffX > 0) {
                        // The threshold is 10 raw pixels, and every MOVE past it calls the
                        // listener again, so one drag can report many times. For example, a first
                        // move at 305 sets downX, and a later move at 320 gives 15 and reports a
                        // right slide.
                        if (Math.abs(diffX) > 10 && slideListener != null) {
                            slideListener.onSlideRight(currentPosition);
                        }
                    } else {
                        if (Math.abs(diffX) > 10 && slideListener != null) {
                            slideListener.onSlideLeft(currentPosition);
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    idle = true;
                    break;
            }
            // Passing the event on keeps normal scrolling and page snapping working.
            return  onTouchEvent(event);
        }
    };


    public interface OnSlideTouchListener {
        void onSlideRight(int position);

        void onSlideLeft(int position);
    }
}
