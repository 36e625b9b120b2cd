/*
 * Pairs a drawn path with the brush whose paint renders it.
 */
package com.fenvilin.player.strongclasslib.drawboard;

import android.graphics.Path;

import com.fenvilin.player.strongclasslib.drawboard.brush.Brush;

/** 
 * 笔画
 */
public class DrawStroke {
	public Path path;
	public Brush brush;
}
