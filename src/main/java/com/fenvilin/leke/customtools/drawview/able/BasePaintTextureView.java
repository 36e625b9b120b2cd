/*
 * Draws pen strokes into a TextureView. HWPenEngine renders into a shared int pixel array, and the
 * rows each stroke touches are copied into a bitmap and posted to the texture. onGlobalLayout
 * builds the bitmap, array and engine handle once the view has a non-zero size, so engine setters
 * only reach that handle after that first layout. onTouchEvent feeds each point to the engine,
 * which fills strokeBounds with the affected area; that area is clipped to the view and redrawn.
 * Points gathered during a stroke are handed to the PaintListener in batches and once more when
 * the stroke ends.
 */
package com.fenvilin.leke.customtools.drawview.able;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.ViewTreeObserver;

import com.hanvon.penenginejni.HWPenEngine;
import com.fenvilin.leke.customtools.drawview.model.StrokeData;

import java.util.ArrayList;
import java.util.List;

public class BasePaintTextureView extends TextureView implements ViewTreeObserver.OnGlobalLayoutListener {
	protected int[] pixels; // pixel buffer shared with the pen engine
	public Paint paint;
	public int viewWidth, viewHeight;
	/**
	 * Filled by the engine with left, top, right and bottom of the area a call changed, in the
	 * order the Rect constructor takes them.
	 */
	int[] strokeBounds;
	public Bitmap bitmap;

	private long engineHandle;
	private boolean stroking;

	private PaintListener syncListener;
	/**
	 * A non-positive size means the default width of 4, as getPaintSize and notifyListener show.
	 */
	protected int paintSize = -1;
	/**
	 * The value 1 marks that no color has been set; getPaintColor reports it as black.
	 */
	protected int paintColor = 1;
	protected boolean drawing = false;
	protected boolean pressureEnabled = true;
	private List<Point> points = new ArrayList<Point>();
	private StrokeData strokeParams = null;
	protected int eraseMode = 0;
	protected boolean hoverMode = false;
	/**
	 * Number of gathered points that triggers a batch notification with status 1; zero or one
	 * notifies on every move.
	 */
	protected int batchSize = 5;
	/**
	 * Furthest x and y reached by non-erasing moves, used by getMaxWidth and getMaxHeight.
	 */
	private int maxX = 0;
	private int maxY = 0;

	private boolean changed = false;

	public BasePaintTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Reads the new bitmap's pixels into the array so the engine starts from its content. It then
	 * sets style 3, width 4 and opaque black (alpha is the last byte), and posts the whole view.
	 */
	private void initBuffers(int w, int h) {
		bitmap = Bitmap.createBitmap(viewWidth, viewHeight,
				Bitmap.Config.ARGB_8888);
		strokeBounds = new int[4];

		paint = new Paint();
		pixels = new int[this.viewWidth * this.viewHeight];
		this.bitmap.getPixels(this.pixels, 0, this.viewWidth, 0, 0,
				this.viewWidth, this.viewHeight);
		engineHandle = HWPenEngine.initialize(this.viewWidth, this.viewHeight,
				this.pixels);

		HWPenEngine.setPenStyle(engineHandle, 3);
		HWPenEngine.setSize(engineHandle, 4f);
		HWPenEngine.setColor(engineHandle, (byte) 0, (byte) 0, (byte) 0,
				(byte) 255);

		redrawAll();
	}

	public void redrawRegion(Rect rect) {
		if ((rect != null) && !rect.isEmpty()) {
			try {
				// The array is row-major with stride viewWidth, so the region starts at
				// top*width+left; for width 100 and a rect at (10, 20), the offset is 2010.
				this.bitmap.setPixels(this.pixels, rect.top * this.viewWidth
						+ rect.left, this.viewWidth, rect.left, rect.top,
						rect.width(), rect.height());
				Canvas canvas = lockCanvas(rect);
				canvas.save();
				drawBitmapOn(canvas);
				canvas.restore();
				unlockCanvasAndPost(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void redrawAll() {
		redrawRegion(new Rect(0, 0, this.viewWidth, this.viewHeight));
	}

	private void drawBitmapOn(Canvas canvas) {
		if (canvas != null) {
			// The bitmap has transparency, so the texture is cleared first or its old pixels would
			// show through.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			canvas.drawBitmap(this.bitmap, 0.0f, 0.0f, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Point p = new Point((int) event.getX(), (int) event.getY());
		float pressure = 1.0f;
		// Pressure is read only for stylus and eraser tools while pressure is enabled; fingers and
		// other cases use 1.0.
		if ((pressureEnabled) && (event.getToolType(0) != MotionEvent.TOOL_TYPE_FINGER)) {
			if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
				pressure = event.getPressure();
			} else if (event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER) {
				pressure = event.getPressure();
				System.out.println("");
			}
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A second down event during an active stroke is ignored.
			if (stroking) {
				break;
			} else {
				if (hoverMode) {
				}
			}
			Rect updateBox;
			drawing = true;
			stroking = true;
			points.clear();
			points.add(p);
			HWPenEngine.beginStroke(engineHandle);
			HWPenEngine.strokePoint(this.engineHandle, p.x, p.y, pressure,
					strokeBounds);
			updateBox = new Rect(strokeBounds[0], strokeBounds[1],
					strokeBounds[2], strokeBounds[3]);
			updateBox.intersect(0, 0, this.viewWidth, this.viewHeight);
			redrawRegion(updateBox);
			break;
		case MotionEvent.ACTION_MOVE:
			if (stroking) {
				points.add(p);
				if (points.size() >= batchSize) {
					notifyListener(1);
				}
				HWPenEngine.strokePoint(this.engineHandle, p.x, p.y, pressure,
						strokeBounds);
				updateBox = new Rect(strokeBounds[0], strokeBounds[1],
						strokeBounds[2], strokeBounds[3]);
				updateBox.intersect(0, 0, this.viewWidth, this.viewHeight);
				redrawRegion(updateBox);

				// the hard eraser does not extend the drawn area
				if (eraseMode != 4) {
					setMaxWidth(p.x);
					setMaxHeight(p.y);
				}

				// Stays true until setChange resets it.
				if (!changed)
					changed = true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		// A cancelled gesture finishes the stroke just like lifting the pen.
		case MotionEvent.ACTION_UP:
			if (stroking) {
				stroking = false;
				// The last points are sent with status 2 before the engine closes the stroke.
				notifyListener(2);
				HWPenEngine.endStroke(engineHandle, strokeBounds);
				updateBox = new Rect(strokeBounds[0], strokeBounds[1],
						strokeBounds[2], strokeBounds[3]);
				updateBox.intersect(0, 0, this.viewWidth, this.viewHeight);
				redrawRegion(updateBox);

			}
			break;
		default:
			break;
		}
		return true;
	}

	@SuppressLint("WrongCall")
	private void notifyListener(int paintingStatus) {
		if (null == syncListener) {
			return;
		}

		if (null == this.strokeParams) {
			this.strokeParams = new StrokeData();
		}
		// The same StrokeData object and the live points list are passed on every call, and the
		// list is cleared right after the callback returns. A listener must copy the points during
		// the callback.
		this.strokeParams.points = points;
		this.strokeParams.width = paintSize > 0 ? paintSize : 4.0;
		this.strokeParams.mode = eraseMode;
		this.strokeParams.erase = eraseMode == 4;
		this.strokeParams.color = paintColor > 0 ? Color.parseColor("#000000")
				: paintColor;

		syncListener.onPaintRecorded(this.strokeParams, paintingStatus);
		points.clear();
	}

	public void setPaintColor(byte r, byte g, byte b, byte a) {
		// The engine receives the channels as blue, green, red, alpha.
		HWPenEngine.setColor(engineHandle, b, g, r, a);
		// Masking turns signed bytes into 0 to 255, so (byte) -1 becomes 255.
		this.paintColor = Color.argb(a & 0xff, r & 0xff, g & 0xff, b & 0xff);
	}

	/**
	 * Mode 4 is what onTouchEvent and notifyListener treat as erasing. Pressure is turned off, so
	 * erasing uses 1.0.
	 */
	public void setHardErase() {
		this.eraseMode = 4;
		this.pressureEnabled = false;
		HWPenEngine.setPenStyle(engineHandle, 10);
	}

	public void setHardErase(float size) {
		this.eraseMode = 4;
		this.pressureEnabled = false;
		HWPenEngine.setPenStyle(engineHandle, 10);
		HWPenEngine.setSize(engineHandle, size);
	}

	public void setPaintSize(int size) {
		HWPenEngine.setSize(engineHandle, size);
		this.paintSize = size;
	}

	protected void setPaintSytle(int stylevalue) {
		HWPenEngine.setPenStyle(this.engineHandle, stylevalue);
	}

	public void setPressureStatus(boolean status) {
		this.pressureEnabled = status;
	}

	public boolean getPressureStatus() {
		return pressureEnabled;
	}

	public boolean getIsDraw() {
		return this.drawing;
	}

	public int getPaintSize() {
		return paintSize > 0 ? paintSize : 4;
	}

	public int getPaintColor() {
		return paintColor == 1 ? Color.parseColor("#000000") : paintColor;
	}

	/**
	 * Returns the current layout width, not the cached viewWidth.
	 */
	public int getViewWidth() {
		return getWidth();
	}

	public int getViewHeight() {
		return getHeight();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Listening only while attached lets size changes rebuild the buffers.
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getViewTreeObserver().removeOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		// A global layout rebuilds the bitmap, pixel buffer and engine handle only when the size
		// has changed to a non-zero value.
		int w = getWidth();
		int h = getHeight();
		if (w <= 0 || h <= 0 || (bitmap != null && w == viewWidth && h == viewHeight)) {
			return;
		}
		viewWidth = w;
		viewHeight = h;
		// A new blank bitmap and engine replace the old ones, so earlier strokes are not carried
		// over.
		initBuffers(viewWidth, viewHeight);
	}

	public void setDrawSynchroListener(PaintListener listener, int batchSize) {
		this.batchSize = batchSize;
		this.syncListener = listener;
	}

	public void setChange(boolean changed) {
		this.changed = changed;
	}

	private void setMaxWidth(int x) {
		if (x > maxX) {
			maxX = x;
		}
	}

	private void setMaxHeight(int y) {
		if (y > maxY) {
			maxY = y;
		}
	}

	public int getMaxWidth() {
		// Adds a 10 pixel margin, clamped to the view. For width 500: maxX 300 gives 310, 495
		// stays 495, and 600 gives 499.
		return (maxX >= getWidth()) ? getWidth() - 1 : (maxX <= getWidth() - 10 ? maxX + 10
				: maxX);
	}

	public int getMaxHeight() {
		return (maxY >= getHeight()) ? getHeight() - 1 : (maxY <= getHeight() - 10 ? maxY + 10
				: maxY);
	}

}
