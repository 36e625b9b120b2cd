/*
 * Called once a refresh starts after scrolling stops at the top.
 */
package com.fenvilin.letalk.ui.widget.pull;

public interface RefreshListener {
    void onRefresh(); //刷新最上方回调

}
