package com.fenvilin.leke.customtools.drawview.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.fenvilin.leke.customtools.drawview.able.PaintTypes;

/**
 * 图片处理的工具类
 */
public class BitmapUtils {
	/**
	 * 将颜色值拆分为R、G、B三个分量
	 * */
	public static int[] splitRgb(int color) {
		// Alpha is dropped. 0xFF3366CC gives {0x33, 0x66, 0xCC}, and each part is in 0 to 255.
		return new int[] { (color & 0x00FF0000) >> 16, (color & 0x0000FF00) >> 8, color & 0x000000FF };
	}

	/**
	 * Bitmap按指定matrixType 缩放至 指定宽度、高度
	 * 
	 * @param bitmap 源图
	 * @param width 指定宽度
	 * @param height 指定高度
	 * @param matrixType bitmap缩放类型
	 * */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, PaintTypes.MatrixType matrixType) {
		// Stays null, and null is returned, when width or height is zero or negative.
		Bitmap scale = null;

		if (width > 0 && height > 0) {
			scale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444); // 上下文画布
			Canvas canvas = new Canvas(scale); // canvas上画的东西，存储在scale中
			canvas.drawColor(Color.WHITE); // 清空画布，背景为白色

			// Any type not listed leaves the white canvas. COVER and RATIO both stretch to the
			// exact size without keeping the aspect ratio. DOT draws at source size from the
			// top-left, and the canvas crops what does not fit.
			switch (matrixType) {
			case COVER:
				bitmap = resizeBitmap(bitmap, width, height);
				canvas.drawBitmap(bitmap, 0, 0, null);
				break;
			case DOT:
				canvas.drawBitmap(bitmap, 0, 0, null);
				break;
			case DOT_CENTER:
				canvas.drawBitmap(bitmap, computeCenterMatrix(bitmap, width, height, true, true), null);
				break;
			case WIDTH:
				bitmap = scaleToWidth(bitmap, width);
				canvas.drawBitmap(bitmap, 0, 0, null);
				break;
			case WIDTH_CENTER:
				// 居中矩阵按缩放后尺寸计算
				bitmap = scaleToWidth(bitmap, width);
				canvas.drawBitmap(bitmap, computeCenterMatrix(bitmap, width, height, true, true), null);
				break;
			case RATIO:
				bitmap = resizeBitmap(bitmap, width, height);
				canvas.drawBitmap(bitmap, 0, 0, null);
				break;
			case SMALLER:
				bitmap = scaleToFit(bitmap, width, height);
				canvas.drawBitmap(bitmap, 0, 0, null);
				break;
			case SMALLER_CENTER:
				// 居中矩阵按缩放后尺寸计算
				bitmap = scaleToFit(bitmap, width, height);
				canvas.drawBitmap(bitmap, computeCenterMatrix(bitmap, width, height, true, true), null);
				break;
			default:
				break;
			}
		}

		return scale;
	}

	/**
	 * Each axis scales on its own. A 400x200 source asked for 800x600 uses factors 2.0 and 3.0, so
	 * the aspect ratio is not kept.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();

		Matrix matrix = new Matrix(); // 矩阵对象
		matrix.postScale(width / w, height / h); // 宽高变换

		return Bitmap.createBitmap(bitmap, 0, 0, (int) w, (int) h, matrix, true); // 根据指点的矩阵对象生成新Bitmap
	}

	// 等比缩放
	public static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
		Bitmap pictureBitmap = bitmap;

		// The factor is target size over source size, taking the smaller of the two. 800x600 with
		// 400x400 gives min(0.5, 0.667) = 0.5, applied to both axes.
		float scale = Math.min((float) width / pictureBitmap.getWidth(), (float) height / pictureBitmap.getHeight()); // 缩放比例

		Matrix matrix = new Matrix(); // 矩阵对象
		matrix.postScale(scale, scale); // 宽高变换

		return Bitmap.createBitmap(pictureBitmap, 0, 0, pictureBitmap.getWidth(), pictureBitmap.getHeight(), matrix, true); // 根据指点的矩阵对象生成新Bitmap
	}

	// 指点宽度
	public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
		Bitmap pictureBitmap = bitmap;

		// Target width over source width, applied to both axes. 600 wide with width 300 gives 0.5.
		float scale = (float) width / pictureBitmap.getWidth(); // 缩放比例

		Matrix matrix = new Matrix(); // 矩阵对象
		matrix.postScale(scale, scale); // 宽高变换

		return Bitmap.createBitmap(pictureBitmap, 0, 0, pictureBitmap.getWidth(), pictureBitmap.getHeight(), matrix, true); // 根据指点的矩阵对象生成新Bitmap
	}

	/**
	 * Bitmap 重复平铺
	 * 
	 * @param baseBitmap: 来源
	 * @param targetBitmap: 生成平铺了的图
	 * */
	public static void tileBitmap(Bitmap baseBitmap, Bitmap targetBitmap) {
		// Ceiling division so a last, partial tile still reaches the edge. A target of 100 with
		// tiles of 30 gives 4 columns. A base bitmap with zero width or height throws
		// ArithmeticException here.
		int xCount = (targetBitmap.getWidth() + baseBitmap.getWidth() - 1) / baseBitmap.getWidth();
		int yCount = (targetBitmap.getHeight() + baseBitmap.getHeight() - 1) / baseBitmap.getHeight();

		Canvas canvas = new Canvas(targetBitmap);

		for (int y = 0; y < yCount; ++y) {
			for (int x = 0; x < xCount; ++x) {
				canvas.drawBitmap(baseBitmap, x * baseBitmap.getWidth(), y * baseBitmap.getHeight(), null);
			}
		}

		// baseBitmap cannot be drawn or reused by the caller after this call.
		baseBitmap.recycle(); // 使用完后回收baseBitmap
	}

	/**
	 * 可进行裁剪后的bitmap按需要进行居中显示(生成的Matrix为裁剪后图片进行平移的矩阵，
	 * 该矩阵将原始的点坐标转换成平移后的点坐标)
	 * 
	 * @param bitmap 需显示的bitmap
	 * @param viewWidth view的宽度
	 * @param viewHeight view的高度
	 * @param horizonCenter 是否水平居中
	 * @param verticalCenter 是否垂直居中
	 * 
	 * @return 平移矩阵
	 * */
	private static Matrix computeCenterMatrix(Bitmap bitmap, int viewWidth, int viewHeight, boolean horizonCenter, boolean verticalCenter) {
		float dx = 0; // X轴需要平移的量
		float dy = 0; // Y轴需要平移的量

		// The matrix starts as identity, so the mapped rect equals the bitmap bounds with top and
		// left at 0.
		Matrix matrix = new Matrix();

		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(rect); // 该矩阵将来源矩形映射到结果矩形
		float height = rect.height(); // 映射后的高度
		float width = rect.width(); // 映射后的宽度

		// Centering only applies when the bitmap is smaller than the view. 300 high in a 500 view
		// gives dy = 100. Otherwise dy stays 0.
		if (verticalCenter) {
			if (height < viewHeight) { // 可以垂直居中
				dy = (viewHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < viewHeight) {
				dy = viewHeight - rect.bottom;
			}
		}
		if (horizonCenter) {
			if (width < viewWidth) { // 可以水平居中
				dx = (viewWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < viewWidth) {
				dx = viewWidth - rect.right;
			}
		}

		matrix.postTranslate(dx, dy);

		return matrix;
	}
}
