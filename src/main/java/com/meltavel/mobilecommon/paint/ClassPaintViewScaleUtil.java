/*
 * Static helpers for board zoom and pan. getScaleFactor turns the detector's cumulative pinch
 * factor into a new scale, clamped to a range. getPositions takes the original corners of the
 * mapped bitmap and the corners after a trial move, and cancels or replaces the x and y step where
 * an edge already sits inside the view.
 */
package com.meltavel.mobilecommon.paint;

import android.view.ScaleGestureDetector;

/**
 * desc   :画板缩放、移动的帮助类
 *
 */

public class ClassPaintViewScaleUtil {
    /**
     * 设置缩放倍數
     *
     * @param oldScale
     * @param detector
     * @return
     */
    public static float getScaleFactor(float oldScale, ScaleGestureDetector detector, float max, float min) {
        float scale = detector.getScaleFactor();
        // 设置缩放因子
        if (scale > 1.0f) {
            // The change is added, not multiplied: old 1.5 with factor 1.2 gives 1.7, and factor
            // 0.8 gives 1.3.
            oldScale = scale - 1.0f + oldScale;
        } else if (scale < 1.0f) {
            oldScale = oldScale - (1 - scale);
        }
        // 设置缩放范围
        if (oldScale > max) {
            // Example: max 3.0 turns 3.4 into 3.0, so pinching further has no effect.
            oldScale = max;
        } else if (oldScale < min) {
            oldScale = min;
        }
        return oldScale;
    }
    
    /**
     * 缩放后图片左侧大于0，所以移动不能向右移动
     * 右侧小于屏幕不能向左移动 或者 > 0 不能向右移动
     * 顶部 > 0 不能向下移动 或 < 屏幕高度不能向上移动
     * xPoints, yPoints 原来的数组
     * xpValue, ypValue 新的数组值
     * disX，disY增量
     *
     * @return 设置后最终移动的距离
     */
    public static int[] getPositions(float[] xPoints, float[] yPoints, float[] xpValue, float[] ypValue, int disX, int disY, int layout_w, int layout_h) {
        // Corner indices follow getFourPoint: 0 top-left, 1 top-right, 2 bottom-left, 3
        // bottom-right.
        int[] dis = new int[2];
        // 当原图左侧距离边框距离大于0时，移动距离为0
        if((xPoints[0] > 0 && xPoints[2] > 0)) {
            // 原图左侧距离大于0时向右移动
            if (disX > 0) {
                // The left edge is already inside the view, so a rightward step would open a gap
                // and is dropped.
                disX = 0;
            }
            // 当新值小于0  向左移动增量为新值的绝对值
            if((xpValue[0] < 0 && xpValue[2] < 0)) {
                disX = (int) Math.abs(xpValue[0]);
            }
        }
        // 当原图右侧距离边框距离小于控件宽度值时，移动距离为0
        if((xPoints[1] < layout_w && xPoints[3] < layout_w)) {
            // 当原图右侧距离小于边框大于0时向左移动
            if(disX < 0) {
                // The right edge is already inside the view, so a leftward step is dropped.
                disX = 0;
            }
            // 当新值大于屏幕宽度  向左移动增量为屏幕宽度 - 新数组宽度值
            if((xpValue[1] > layout_w && xpValue[3] > layout_w)) {
                disX = (int) (layout_w - xpValue[1]);
            }
        }
        // 当原图顶边距离大于0时，移动距离为0
        if ((yPoints[0] > 0) && (yPoints[1] > 0)) {
            // 当原图顶边距离大于0时向下滑动
            if (disY > 0) {
                // The top edge is inside the view, so a downward step is dropped.
                disY = 0;
            }

            if ((ypValue[0] < 0) && (ypValue[1] < 0)) {
                disY = (int) Math.abs(ypValue[0]);
            }
        }
        // 当原图底边距离小于view高度时，移动距离为0
        if ((yPoints[2] < layout_h) && (yPoints[3] < layout_h)) {
            // 当原图底边距离小于view高度时向上滑动
            if (disY < 0) {
                // The bottom edge is inside the view, so an upward step is dropped.
                disY = 0;
            }

            if ((ypValue[2] > layout_h) && (ypValue[3] > layout_h)) {
                disY = (int) (layout_h - ypValue[2]);
            }
        }
        // The x and y results are set on their own, so a blocked axis does not stop motion on the
        // other axis.
        dis[0] = disX;
        dis[1] = disY;
        return dis;
    }
}
