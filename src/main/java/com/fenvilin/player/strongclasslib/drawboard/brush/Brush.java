/*
 * Base brush holding a fresh Paint and a tool. Its setters change nothing and return this, so
 * subclasses override only what applies to them.
 */
package com.fenvilin.player.strongclasslib.drawboard.brush;

import android.graphics.Paint;

import com.fenvilin.player.strongclasslib.drawboard.DrawTool;

/**
 * 画笔：基类
 */
public class Brush {
	protected Paint paint;
	protected DrawTool tool;

	public Brush() {
		this.paint = new Paint();
	}

	public DrawTool getTool() {
		return this.tool;
	};

	public Brush setColor(int color) {
		return this;
	};

	public Brush setAlpha(float alpha) {
		return this;
	};

	public Brush setStrokeWidth(float width) {
		return this;
	};

	public Paint getPaint() {
		return this.paint;
	}
}
