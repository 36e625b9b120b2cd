/*
 * Draws a circle made of four cubic Bezier segments around the view's center, with y flipped to
 * point up, and marks its anchor and handle points. Each onDraw then adds 10 to progress and,
 * until progress reaches 1000, moves some points and schedules another draw 10 ms later, so the
 * shape deforms over time. The anchors and handles arrays are the only shape state, and onDraw
 * changes them in place. onSizeChanged supplies the center that both drawing passes translate to.
 */
package com.fenvilin.leke.customtools.drawview.paintview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 贝塞尔曲线实验视图
 */

public class BezierView1 extends View {
	
	private PointF origin = new PointF(0f, 0f);
	/**
	 * Half the view size, set in onSizeChanged; before the first size change both are 0, so
	 * drawing starts at the top-left corner.
	 */
	private int centerX;
	private int centerY;
	//圆的半径
	private float radius = 200f;
	//贝塞尔曲线
	//锚点1，锚点2...
	private float[] anchors = new float[8];
	//锚点1句柄1，锚点1句柄1控制点...
	private float[] handles = new float[16];
	
	/**
	 * Field initializers run in the order they are written, so radius is already 200 here and the
	 * offset is about 110.38. 0.5519 is the usual factor that makes a cubic Bezier quarter arc
	 * closely follow a circle.
	 */
	private float handleOffset = 0.55191505f * radius;

	private Paint paint;

	private float progress = 0;
	private float maxProgress = 1000;

	private float unitScale = 100;
	/**
	 * Evaluates to 10. It is both the amount progress grows per frame and the redraw delay in
	 * milliseconds.
	 */
	private float progressStep = maxProgress/unitScale;

	public BezierView1(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(8);
		paint.setStyle(Paint.Style.STROKE);
		paint.setTextSize(60);

		//定义4个锚点
		//上 右 下 左（顺时针）
		anchors[0] = 0;
		// The anchors are x,y pairs in y-up coordinates: top (0,200), right (200,0), bottom
		// (0,-200) and left (-200,0).
		anchors[1] = radius;
		anchors[2] = radius;
		anchors[3] = 0;
		anchors[4] = 0;
		anchors[5] = -radius;
		anchors[6] = -radius;
		anchors[7] = 0;
		
		//圆形对应的控制点偏移属于无限逼近法模拟
		//在12点位，锚点第一个句柄，在x轴正方向开始
		handles[0] = anchors[0] + handleOffset;
		// The handles are x,y pairs, two per anchor, each offset along the tangent. Segment j uses
		// pair 2j, which leaves anchor j, and pair 2j+1, which enters the next anchor clockwise.
		handles[1] = anchors[1];

		//锚点2第一个句柄，在y轴正方向开始
		handles[2] = anchors[2];
		handles[3] = anchors[3] + handleOffset;

		handles[4] = anchors[2];
		handles[5] = anchors[3] - handleOffset;

		handles[6] = anchors[4] + handleOffset;
		handles[7] = anchors[5];

		handles[8] = anchors[4] - handleOffset;
		handles[9] = anchors[5];

		handles[10] = anchors[6];
		handles[11] = anchors[7] - handleOffset;

		handles[12] = anchors[6];
		handles[13] = anchors[7] + handleOffset;

		handles[14] = anchors[0] - handleOffset;
		handles[15] = anchors[1];
	}

	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		centerX = w / 2;
		centerY = h / 2;
	}

	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawAxes(canvas);

		// This is the same transform as drawAxes but without save/restore, so the rest of this
		// frame is drawn in y-up coordinates around the center.
		canvas.translate(centerX, centerY);
		canvas.scale(1f, -1f);

		drawControlPoints(canvas);

		//模拟运动
		paint.setColor(Color.RED);
		// drawControlPoints leaves the shared paint gray with width 4, so the curve's color and
		// width are set again on every frame.
		paint.setStrokeWidth(8);
		Path path = new Path();
		path.moveTo(anchors[0], anchors[1]);
		//使用第一个锚点的第一个句柄和第二个锚点的第一个句柄（12-3点位）
		path.cubicTo(handles[0], handles[1], handles[2], handles[3], anchors[2], anchors[3]);

		path.cubicTo(handles[4], handles[5], handles[6], handles[7], anchors[4], anchors[5]);
		path.cubicTo(handles[8], handles[9], handles[10], handles[11], anchors[6], anchors[7]);
		path.cubicTo(handles[12], handles[13], handles[14], handles[15], anchors[0], anchors[1]);

		canvas.drawPath(path, paint);

		// Trace: progress is 10 on the first frame, so points move on frames 1 to 99. By then the
		// top anchor's y has dropped by 99 × 1.2 = 118.8, to 81.2.
		progress += progressStep;
		if (progress < maxProgress) {

			// The top anchor moves while its own handles, handles[1] and handles[15], stay at y
			// 200. Both bottom handles rise by 0.8 per frame, and the lower handles of the right
			// and left anchors move 0.2 toward the y axis.
			anchors[1] -= 120/unitScale;
			handles[7] += 80/unitScale;
			handles[9] += 80/unitScale;
			
			handles[4] -= 20/unitScale;
			handles[10] += 20/unitScale;
			
			// The counter advances on every onDraw, so any other invalidation also moves the
			// animation forward.
			postInvalidateDelayed((long) progressStep);
		}
	}

	//画锚点和句柄
	private void drawControlPoints(Canvas canvas) {

		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(20);
		// drawPoint takes its dot size from the 20-pixel stroke width.
		for (int i = 0; i < 8; i += 2) {
			canvas.drawPoint(anchors[i], anchors[i + 1], paint);
		}
		for (int i = 0; i < 16; i += 2) {
			canvas.drawPoint(handles[i], handles[i + 1], paint);
		}

		paint.setStrokeWidth(4);
		//锚点2到锚点4各连左右2个句柄
		//锚点1单独连接首尾两个句柄(句柄共8个，锚点4个)
		int handleIndex = 2;
		// handleIndex steps by 4, so the right anchor connects to handles 2–5, the bottom anchor
		// to 6–9 and the left anchor to 10–13.
		for (int i = 2; i < 8; i += 2) {
			canvas.drawLine(anchors[i], anchors[i + 1], handles[handleIndex], handles[handleIndex + 1],
					paint);
			canvas.drawLine(anchors[i], anchors[i + 1], handles[handleIndex + 2],
					handles[handleIndex + 3], paint);
			handleIndex += 4;
		}
		canvas.drawLine(anchors[0], anchors[1], handles[0], handles[1], paint);
		canvas.drawLine(anchors[0], anchors[1], handles[14], handles[15], paint);
	}

	//画坐标轴
	private void drawAxes(Canvas canvas) {
		// save/restore keeps this translate and flip from stacking with the one onDraw applies
		// right after.
		canvas.save();
		canvas.translate(centerX, centerY);
		//坐标系y轴翻转下
		//向上为y轴正坐标，向右为x轴正坐标
		canvas.scale(1f, -1f);

		// A separate Paint keeps the axes from changing the shared paint's color and width.
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStrokeWidth(5);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawLine(0, -2000, 0, 2000, paint);
		canvas.drawLine(-2000, 0, 2000, 0, paint);

		canvas.restore();
	}
}
