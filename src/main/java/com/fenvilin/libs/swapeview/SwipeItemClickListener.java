package com.fenvilin.libs.swapeview;

import android.view.View;

/** Called when a row (not its menu) of a {@link SwipeMenuRecyclerView} is clicked. */
public interface SwipeItemClickListener {
    void onItemClick(View itemView, int position);
}
