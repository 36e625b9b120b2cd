/*
 * Gets a success flag and datas. Transport and parse failures pass false with null.
 */
package com.fenvilin.player.strongclasslib.entity;

/**
 * 结果返回
 */
public interface ResultCallback {
	public void onResult(boolean success, String datas);
}
