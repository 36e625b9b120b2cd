package com.fenvilin.player.strongclasslib.custom;

import android.widget.AbsListView;

import com.fenvilin.player.strongclasslib.utils.GlideUtils;

/**
 * Scroll listener for image lists: image requests pause while the list flings and resume once it
 * comes to rest or is dragged by touch.
 */
public class ListScrollListener implements AbsListView.OnScrollListener {

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_FLING) {
            GlideUtils.pauseRequests(view.getContext());
        } else {
            GlideUtils.resumeRequests(view.getContext());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
