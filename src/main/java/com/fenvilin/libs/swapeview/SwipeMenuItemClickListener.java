package com.fenvilin.libs.swapeview;

/** Called when an item of an open swipe menu is clicked. */
public interface SwipeMenuItemClickListener {
    void onMenuItemClick(SwipeMenuBridge menuBridge);
}
