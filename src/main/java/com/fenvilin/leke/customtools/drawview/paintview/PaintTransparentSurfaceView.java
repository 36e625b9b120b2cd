/*
 * Variant of PaintSurfaceView with a transparent pixel format drawn above the window, so content
 * beneath shows through cleared areas.
 */
package com.fenvilin.leke.customtools.drawview.paintview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;

public class PaintTransparentSurfaceView extends PaintSurfaceView {

	public PaintTransparentSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		transparentBg = true;

		holder.setFormat(PixelFormat.TRANSPARENT);
		setZOrderOnTop(true);
	}
}
