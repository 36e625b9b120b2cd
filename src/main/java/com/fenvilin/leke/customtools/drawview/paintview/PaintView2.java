/*
 * Extends the stroke view so local drawing is reported to a PaintListener as batches of raw touch
 * points, and teacher touches are forwarded to a RushCallback. Each touch point is appended to
 * sychroPoints. In PAINT mode at full alpha, a batch is sent with mode 1 once five points collect,
 * and touch up sends the rest with mode 2. It also handles the temporary bitmap used by hidden
 * records: merging it into the main bitmap, dropping it, or drawing a given bitmap over the main
 * one.
 */
package com.fenvilin.leke.customtools.drawview.paintview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.fenvilin.leke.customtools.drawview.model.StrokeData;
import com.fenvilin.leke.customtools.drawview.able.PaintListener;
import com.fenvilin.leke.customtools.drawview.able.PaintTypes;

import java.util.ArrayList;
import java.util.List;

public class PaintView2 extends PaintView {
    /**
     * Screen-coordinate points, truncated to int, collected since the last batch was sent.
     */
    private List<Point> sychroPoints = new ArrayList<>();
    private PaintListener drawSynchroListener;
    /**
     * One StrokeData reused for every batch.
     */
    private StrokeData mDrawData = null;

    public PaintView2(Context context) {
        super(context);
    }

    public PaintView2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onTouchDown(MotionEvent event) {
        super.onTouchDown(event);
        final Point point = new Point((int) event.getX(), (int) event.getY());
        sychroPoints.add(point);
    }

    @Override
    public void onTouchMove(MotionEvent event) {
        super.onTouchMove(event);
        final Point point = new Point((int) event.getX(), (int) event.getY());
        sychroPoints.add(point);
        // Because the list is cleared after each send, a stroke goes out in batches of about five
        // points; translucent or non-PAINT strokes are sent only at touch up.
        if (sychroPoints.size() >= 5 && alpha == 1.0f
                && getCurType() == PaintTypes.PaintMode.PAINT) {
            doSychroDraw(1);
        }
    }

    @Override
    public void onTouchUp(MotionEvent event) {
        super.onTouchUp(event);
        final Point point = new Point((int) event.getX(), (int) event.getY());
        sychroPoints.add(point);
        doSychroDraw(2);
    }

    /**
     * With no listener set, nothing is sent and points keep accumulating. The record holds the
     * live sychroPoints list, which is cleared right after onPaintRecorded returns, so the
     * listener must read or copy the points during the call. Mode 4 for rush and 0 otherwise match
     * cases that synchroDraw replays.
     */
    private void doSychroDraw(int mode) {
        if (drawSynchroListener != null) {
            if (mDrawData == null) {
                mDrawData = new StrokeData();
            }
            mDrawData.points = sychroPoints;
            mDrawData.mode = mCurType == PaintTypes.PaintMode.RUSH ? 4 : 0;
            mDrawData.erase = mCurType == PaintTypes.PaintMode.RUSH;
            mDrawData.color = paintColor;
            mDrawData.scale = alpha;
            drawSynchroListener.onPaintRecorded(mDrawData, mode);
            sychroPoints.clear();
        }
    }

    public void setDrawSynchroListener(PaintListener drawSynchroListener) {
        this.drawSynchroListener = drawSynchroListener;
    }

    @Override
    public void synchroDraw(StrokeData data) {
        if (data == null || mWidth == 0) {
            return;
        }
        super.synchroDraw(data);
    }

    private RushCallback mOnRushCallback;

    public void setOnRushCallback(RushCallback onRushCallback) {
        this.mOnRushCallback = onRushCallback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Forwarding does not consume the event; it still goes through the parent's handling.
        if (isTeacher() && getCurType() == PaintTypes.PaintMode.RUSH) {
            if (mOnRushCallback != null) {
                mOnRushCallback.onRushTouch(event);
            }
        } else if (isTeacher() && getCurType() == PaintTypes.PaintMode.PAINT) {
            if (mOnRushCallback != null) {
                mOnRushCallback.onPaintTouch(event);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void synchroAndRefresh(StrokeData data) {
        synchroDraw(data);
        invalidate();
    }

    /**
     * 将暂存笔迹画到画布上并清空暂存位图
     */
    public void removeTempStudentBitmap() {
        // Does nothing until a hidden record has created the temporary bitmap.
        if (tempCanvasBitmap != null) {
            checkPaintViewIsNull();
            Canvas canvas = new Canvas(mPaintView);
            canvas.drawBitmap(tempCanvasBitmap, 0, 0, null);
            clearBitmap(tempCanvasBitmap);
        }
    }

    /**
     * 删除暂存笔记
     */
    public void deleteTempStudentBitmap() {
        // Dropping the reference discards pending hidden strokes; the next hidden record creates a
        // fresh bitmap in synchroDraw.
        tempCanvasBitmap = null;
    }

    /**
     * Draws the bitmap at the origin without scaling and without invalidating the view.
     */
    public void drawStudentBitmap(Bitmap bitmap) {
        checkPaintViewIsNull();
        Canvas canvas = new Canvas(mPaintView);
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    public interface RushCallback {
        void onRushTouch(MotionEvent event);

        void onPaintTouch(MotionEvent event);
    }
}
