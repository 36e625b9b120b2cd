/*
 * Single-method callback, onRefresh, taking no arguments and returning nothing.
 */
package com.fenvilin.leke.customtools.drawview.able;

public interface RefreshCallback {
	public void onRefresh();
}
