/*
 * Draws on a transparent SurfaceView kept above the window, repainted by a background thread.
 * Touch events grow a single live path under the view's own lock. The render thread redraws that
 * path and the held strokes about every 50 ms; it starts when the surface is created and stops
 * when running turns false. clear() and setStrokes() do not touch the surface themselves. Instead
 * they set a flag that makes the render thread wipe two frames before drawing resumes.
 */
package com.fenvilin.player.strongclasslib.drawboard.board;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenvilin.player.strongclasslib.drawboard.DrawStroke;
import com.fenvilin.player.strongclasslib.drawboard.DrawTool;
import com.fenvilin.player.strongclasslib.drawboard.brush.Brush;
import com.fenvilin.player.strongclasslib.drawboard.brush.PenBrush;

import java.util.ArrayList;

/**
 * 画板：SurfaceView方式
 */
public class DrawBoardSurfaceView extends SurfaceView implements DrawBoardController
		, SurfaceHolder.Callback, Runnable {
	private Path path;
	private Paint paint;
	private DrawTool tool;
	private SurfaceHolder holder;
	/**
	 * Strokes shown besides the live path. Every access locks the list, since callers may add to
	 * it while the render thread iterates it.
	 */
	private ArrayList<DrawStroke> strokes;
	private boolean touchEnabled = true;
	private float lastX = 0;
	private float lastY = 0;
	/**
	 * Set by clear(). While true, the render thread wipes frames instead of drawing and counts
	 * them in clearCount.
	 */
	private boolean redrawing = false;
	private boolean running = false;
	private int clearCount = 0;

	public DrawBoardSurfaceView(Context context) {
		super(context);
		initView();
	}

	public DrawBoardSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public DrawBoardSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		strokes = new ArrayList<DrawStroke>();

		if (this.paint == null) {
			Brush pen = new PenBrush();
			this.paint = pen.getPaint();
		}
		if (this.path == null) {
			this.path = new Path();
		}

		this.holder = getHolder();
		this.holder.setFormat(PixelFormat.TRANSPARENT);
		this.holder.addCallback(this);
		// Puts the surface on top of the window so the transparent board overlays what is beneath
		// it.
		this.setZOrderOnTop(true);
		this.setFocusable(true);
	}

	private void clearCanvas() {
		if (this.holder != null && this.path != null) {
			Canvas canvas = null;
			try {
				canvas = this.holder.lockCanvas();
				if (canvas == null) {
					return;
				}
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				// Swapping the path under the same lock as touchDown and touchMove keeps a touch
				// from editing it mid-swap.
				synchronized (this) {
					this.path = new Path();
				}
			} catch (Exception e) {
				// 忽略绘制异常
			} finally {
				if (canvas != null) {
					this.holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	private void drawContent() {
		if (this.holder != null && this.path != null && this.paint != null) {
			Canvas canvas = null;
			try {
				canvas = this.holder.lockCanvas();
				if (canvas == null) {
					return;
				}
				// The live path and the held strokes are redrawn every frame, so each buffer
				// shows them.
				synchronized (this) {
					canvas.drawPath(this.path, this.paint);
				}

				synchronized (this.strokes) {
					for (DrawStroke stroke : this.strokes) {
						canvas.drawPath(stroke.path, stroke.brush.getPaint());
					}
				}
			} catch (Exception e) {
				// 忽略绘制异常
			} finally {
				if (canvas != null) {
					this.holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The render thread loops until surfaceDestroyed or destroy() sets running to false.
		this.running = true;
		new Thread(this).start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.running = false;
	}

	@Override
	public void clear() {
		this.redrawing = true;
		// Resetting the count means a clear issued during an earlier clear still gets two full
		// wipes.
		this.clearCount = 0;
		synchronized (this.strokes) {
			this.strokes.clear();
		}
	}

	@Override
	public void destroy() {
		this.clear();

		// Once path and paint are null, clearCanvas and drawContent skip their work and touches no
		// longer change the path.
		this.running = false;
		if (this.path != null) {
			this.path.reset();
			this.path = null;
		}
		if (this.paint != null) {
			this.paint.reset();
			this.paint = null;
		}
		super.destroyDrawingCache();
	}

	@Override
	public void stopPreview() {
	}

	@Override
	public void startPreview() {
	}

	@Override
	public void addStroke(DrawStroke stroke) {
		synchronized (this.strokes) {
			this.strokes.add(stroke);
		}
	}

	@Override
	public void setStrokes(ArrayList<DrawStroke> strokes) {
		// clear() empties the list first, so these strokes replace any that are held.
		this.clear();
		synchronized (this.strokes) {
			this.strokes.addAll(strokes);
		}
	}

	public void setPaint(Brush brush) {
		// Only the live path's paint changes; held strokes keep their own brushes' paints.
		this.paint = brush.getPaint();
		this.tool = brush.getTool();
	}

	@Override
	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the gesture unconsumed, so this view gets no further events of
		// it.
		if (!this.touchEnabled) {
			return false;
		}

		float x = event.getX();
		float y = event.getY();

		// Only down and move are handled. Lifting the finger leaves the live path as it is, and it
		// keeps being redrawn until the next touchDown resets it.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDown(x, y);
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
	private synchronized void touchDown(float x, float y) {
		if (this.path != null) {
			this.path.reset();
			this.path.moveTo(x, y);
			this.lastX = x;
			this.lastY = y;
		}
	}

	/**
	 * 笔迹移动
	 * 
	 * @param x
	 * @param y
	 */
	private synchronized void touchMove(float x, float y) {
		if (this.path != null) {

			float dx = Math.abs(x - this.lastX);
			float dy = Math.abs(y - this.lastY);

			// Example: from (10,10) to (16,10), dx is 6, so quadTo(13,10,16,10) is used. From
			// (10,10) to (11,12) both deltas are under 3, so lineTo(11,12) is used.
			if (dx >= 3 || dy >= 3) {
				float cx = (this.lastX + x) / 2;
				float cy = (this.lastY + y) / 2;
				this.path.quadTo(cx, cy, x, y);
			} else {
				this.path.lineTo(x, y);
			}

			this.lastX = x;
			this.lastY = y;
		}
	}

	@Override
	public void run() {
		while (this.running) {
			try {
				if (this.holder != null) {
					synchronized (this.holder) {
						if (this.redrawing) {
							clearCanvas();
							this.clearCount++;
							// Example: clear() sets the count to 0. The next frame makes it 1 and
							// the one after makes it 2, after which normal drawing resumes.
							if (this.clearCount == 2) {
								this.redrawing = false;
							}
						} else {
							drawContent();
						}
						Thread.sleep(50);
					}
				}
			} catch (Exception e) {
				// Any failure, including an interrupted sleep, is printed, and the loop goes on
				// while running is true.
				e.printStackTrace();
			}
		}
	}
}
