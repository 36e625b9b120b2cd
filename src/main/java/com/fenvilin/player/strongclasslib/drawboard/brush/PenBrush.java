/*
 * Opaque black, round-capped pen of width 1 that draws over existing pixels. Its color, alpha and
 * width setters change its Paint and return the brush for chaining.
 */
package com.fenvilin.player.strongclasslib.drawboard.brush;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.fenvilin.player.strongclasslib.drawboard.DrawTool;

/**
 * 画笔：画笔
 */
public class PenBrush extends Brush {

	public PenBrush() {
		paint.setAntiAlias(true);
		paint.setAlpha(255);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(1);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setDither(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStyle(Paint.Style.STROKE);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

		this.tool = DrawTool.PEN;
	}

	@Override
	public Brush setColor(int color) {
		paint.setColor(color);
		return this;
	};

	@Override
	public Brush setAlpha(float alpha) {
		// The alpha fraction is scaled to 0..255 and clamped, so 0.5 gives 127, 1.5 gives 255 and
		// -0.2 gives 0.
		int a = Math.min(255, Math.max(0, (int) (alpha * 255)));
		paint.setAlpha(a);
		return this;
	};

	@Override
	public Brush setStrokeWidth(float width) {
		paint.setStrokeWidth(width);
		return this;
	};
}
