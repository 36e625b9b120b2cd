/*
 * Draws on a plain View and keeps finished ink in an offscreen ARGB_4444 bitmap the size of the
 * view. Strokes from addStroke or setStrokes wait in a queue and are burnt into that bitmap on the
 * next onDraw. The finger's live path shows on the screen canvas until touch-up commits it. In
 * preview mode a single stroke is shown without being committed, except an eraser stroke, which
 * clears bitmap pixels. clear() drops the bitmap, and the next draw rebuilds it.
 */
package com.fenvilin.player.strongclasslib.drawboard.board;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenvilin.player.strongclasslib.drawboard.DrawStroke;
import com.fenvilin.player.strongclasslib.drawboard.DrawTool;
import com.fenvilin.player.strongclasslib.drawboard.brush.Brush;
import com.fenvilin.player.strongclasslib.drawboard.brush.PenBrush;

import java.util.ArrayList;

/**
 * 画板：View方式
 */
public class DrawBoardView extends View implements DrawBoardController {
	private Path path;
	private Paint paint;
	private DrawTool tool;
	/**
	 * Queue of strokes not yet drawn into the bitmap; onDraw empties it.
	 */
	private ArrayList<DrawStroke> strokes;
	/**
	 * Preview strokes. In preview mode addStroke keeps at most one, replacing the previous one.
	 */
	private ArrayList<DrawStroke> tempStrokes;
	/**
	 * Draws into bitmap; it is null until the view has a size, and again after clear().
	 */
	private Canvas canvas;
	private Bitmap bitmap;
	private boolean previewMode;
	private boolean touchEnabled = true;
	/** 上次落笔 */
	private float lastX = 0;
	private float lastY = 0;

	public DrawBoardView(Context context) {
		super(context);
		initView();
	}

	public DrawBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public DrawBoardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		// 初始化
		this.previewMode = false;
		this.paint = null;
		this.path = null;
		this.tool = DrawTool.PEN;
		this.strokes = new ArrayList<DrawStroke>();
		this.tempStrokes = new ArrayList<DrawStroke>();

		if (this.paint == null) {
			Brush pen = new PenBrush();
			this.paint = pen.getPaint();
		}
		if (this.path == null) {
			this.path = new Path();
		}
	}

	/**
	 * Runs on every onDraw. Width and height are 0 before layout, so the bitmap can only be made
	 * once the view is sized. If allocation fails, both fields become null and onDraw returns
	 * early.
	 */
	private void ensureBitmap() {
		int width = this.getWidth();
		int height = this.getHeight();

		try {
			if (this.bitmap != null && width > 0 && height > 0
					&& (this.bitmap.getWidth() != width || this.bitmap.getHeight() != height)) {
				// The view was resized: copy what is drawn so far onto a bitmap of the new size.
				Bitmap old = this.bitmap;
				this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
				this.canvas = new Canvas(this.bitmap);
				this.canvas.drawBitmap(old, 0, 0, null);
				old.recycle();
			}
			if (this.bitmap == null && width > 0 && height > 0) {
				this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
				this.canvas = new Canvas(this.bitmap);
			}
		} catch (Exception e) {
			this.bitmap = null;
			this.canvas = null;
		}
	}

	@Override
	public void clear() {
		// 清空画板暂留
		if (this.strokes != null) {
			this.strokes.clear();
		}
		if (this.tempStrokes != null) {
			this.tempStrokes.clear();
		}

		// 初始化画板
		this.previewMode = false;

		// 清空画板
		if (this.canvas != null) {
			if (this.path != null) {
				this.path = new Path();
			}
			this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

			this.invalidate();
		}

		// 清除画布
		if (this.canvas != null) {
			this.canvas = null;
		}

		if (this.bitmap != null) {
			if (!this.bitmap.isRecycled()) {
				this.bitmap.recycle();
			}
			this.bitmap = null;
		}
	}

	@Override
	public void destroy() {
		this.clear();

		// 释放路径和画笔
		if (this.path != null) {
			this.path.reset();
			this.path = null;
		}
		if (this.paint != null) {
			this.paint.reset();
			this.paint = null;
		}
	}

	@Override
	public void stopPreview() {
		this.previewMode = false;
		if (this.tempStrokes != null) {
			this.tempStrokes.clear();
		}
	}

	@Override
	public void startPreview() {
		this.previewMode = true;
		if (this.tempStrokes != null) {
			this.tempStrokes.clear();
		}
	}

	@Override
	public void addStroke(DrawStroke stroke) {
		if (this.previewMode) {
			this.tempStrokes.clear();
			this.tempStrokes.add(stroke);
		} else {
			this.strokes.add(stroke);
		}
		this.invalidate();
	}

	@Override
	public void setStrokes(ArrayList<DrawStroke> strokes) {
		// clear() empties the queue and the bitmap, so the given strokes replace everything drawn
		// so far.
		this.clear();
		this.strokes.addAll(strokes);
		this.invalidate();
	}

	public void setPaint(Brush brush) {
		this.paint = brush.getPaint();
		this.tool = brush.getTool();
	}

	@Override
	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		ensureBitmap();

		if (canvas == null || this.bitmap == null || this.canvas == null) {
			return;
		}

		// 正式画布
		while (this.strokes.size() > 0) {
			DrawStroke stroke = this.strokes.remove(0);
			this.canvas.drawPath(stroke.path, stroke.brush.getPaint());
		}

		// 临时笔画：有橡皮擦时
		for (DrawStroke stroke : this.tempStrokes) {
			// Eraser preview strokes go into the bitmap so their CLEAR paint wipes committed ink.
			// They are drawn again each frame, over the same pixels.
			if (stroke.brush.getTool() == DrawTool.EARSER) {
				this.canvas.drawPath(stroke.path, stroke.brush.getPaint());
			}
		}

		// 正式画布
		canvas.drawBitmap(this.bitmap, 0, 0, null);

		// 手动笔画
		if (this.tool != DrawTool.EARSER) {
			canvas.drawPath(this.path, this.paint);
		}

		// 临时笔画
		for (DrawStroke stroke : this.tempStrokes) {
			if (stroke.brush.getTool() != DrawTool.EARSER) {
				canvas.drawPath(stroke.path, stroke.brush.getPaint());
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!this.touchEnabled) {
			return false;
		}

		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDown(x, y);
				break;
			case MotionEvent.ACTION_UP:
				touchUp(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				touchMove(x, y);
				break;
		}
		return true;
	}

	/**
	 * 落笔事件
	 * 
	 * @param x
	 * @param y
	 */
	private void touchDown(float x, float y) {
		if (this.path != null) {
			this.path.reset();
			this.path.moveTo(x, y);
			this.lastX = x;
			this.lastY = y;
		}
	}

	/**
	 * 笔迹结束
	 * 
	 * @param x
	 * @param y
	 */
	private void touchUp(float x, float y) {
		// Commits the finished path into the bitmap, then resets it so later frames show it only
		// from there.
		if (this.path != null && this.canvas != null) {
			this.canvas.drawPath(this.path, this.paint);
			this.path.reset();

			this.invalidate();
		}
	}

	/**
	 * 笔迹移动
	 * 
	 * @param x
	 * @param y
	 */
	private void touchMove(float x, float y) {
		if (this.path != null) {

			float dx = Math.abs(x - this.lastX);
			float dy = Math.abs(y - this.lastY);

			// Example: with the last point at (10,10), a move to (10,15) gives dy 5 and so
			// quadTo(10,12.5,10,15). A move to (12,11) would add lineTo(12,11).
			if (dx >= 3 || dy >= 3) {
				float cx = (this.lastX + x) / 2;
				float cy = (this.lastY + y) / 2;
				this.path.quadTo(cx, cy, x, y);
			} else {
				this.path.lineTo(x, y);
			}

			this.lastX = x;
			this.lastY = y;

			// 橡皮擦直接擦除正式画布
			if (this.tool == DrawTool.EARSER && this.canvas != null) {
				this.canvas.drawPath(this.path, this.paint);
			}

			this.invalidate();
		}
	}
}
