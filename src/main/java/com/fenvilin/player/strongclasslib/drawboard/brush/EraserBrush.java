/*
 * Eraser brush whose CLEAR transfer mode turns every pixel its stroke covers transparent. Only the
 * stroke width can change, starting at 1; the color and alpha setters keep the base no-ops.
 */
package com.fenvilin.player.strongclasslib.drawboard.brush;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.fenvilin.player.strongclasslib.drawboard.DrawTool;

/**
 * 画笔：橡皮擦
 */
public class EraserBrush extends Brush {

	public EraserBrush() {
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setDither(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStyle(Paint.Style.STROKE);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		this.tool = DrawTool.EARSER;
	}

	@Override
	public Brush setStrokeWidth(float width) {
		paint.setStrokeWidth(width);
		return this;
	};
}
