/*
 * Texture-based drawing view that stores the chosen pen color and size in inherited fields and
 * forwards them to the base setters. setStyle4Paint turns on pressure, sets eraseMode 0 and style
 * 3, and reapplies the size and color, defaulting to 4 and black.
 */
package com.fenvilin.leke.customtools.drawview.paintview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.fenvilin.leke.customtools.drawview.able.BasePaintTextureView;
import com.fenvilin.leke.customtools.drawview.bitmap.BitmapUtils;

/**
 * 画板TextureView
 */

public class PaintTextureView extends BasePaintTextureView {

	public PaintTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/* ************************** 画图的参数等 ********************************* */

	// 16进制的颜色字符串设置画笔颜色
	public void setPaintColor(String hexString) {
		try {
			setPaintColor(Color.parseColor(hexString));
		} catch (Exception ex) {
			setPaintColor(Color.BLACK);
		}
	}

	// 直接指定颜色值
	public void setPaintColor(int color) {
		this.paintColor = color;
		int[] rgb = BitmapUtils.splitRgb(color);
		if (rgb != null) {
			// Channels are cast to byte, so 200 becomes -56 with the same bits. Alpha is always
			// 0xff, and a paintColor of 1 means black.
			setPaintColor((byte) rgb[0], (byte) rgb[1], (byte) rgb[2], (byte) 0xff);
		}
	}

	// 设置画笔样式，开启压感
	public void setStyle4Paint() {
		setPressureStatus(true);
		eraseMode = 0;
		setPaintSytle(3);
		paintSize = (paintSize > 0) ? paintSize : 4;
		setPaintSize(paintSize);

		if (paintColor != 1) {
			setPaintColor(paintColor);
		} else {
			setPaintColor("#000000");
		}
	}
}
