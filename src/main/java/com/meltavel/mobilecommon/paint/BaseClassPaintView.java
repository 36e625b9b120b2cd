/*
 * Adapts the PaintView2 drawing view to the IPaintView interface and decides for each touch
 * whether it draws, erases or leaves the event to its parent. Each I-prefixed method forwards to
 * the matching PaintView2 method, and mDoWhat, set through setDoWhat, picks the touch behavior.
 */
package com.meltavel.mobilecommon.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.fenvilin.leke.customtools.drawview.model.StrokeData;
import com.fenvilin.leke.customtools.drawview.able.PaintListener;
import com.fenvilin.leke.customtools.drawview.able.PaintTypes;
import com.fenvilin.leke.customtools.drawview.paintview.PaintView2;

public class BaseClassPaintView extends PaintView2 implements IPaintView {
    /**绘图动作
     *<ul>
     *<li>{@link ClassPaintConstants#FREE_DRAW}</li>
     *<li>{@link ClassPaintConstants#RUBBER}</li>
     *<li>{@link ClassPaintConstants#SCALE}</li></ul>
     */
    private int mDoWhat = ClassPaintConstants.SCALE;

    /**
     * This constructor does not call initState, so drawing status, init flag and bitmap config
     * stay at PaintView2's defaults.
     */
    public BaseClassPaintView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseClassPaintView(Context context, boolean draw) {
        super(context);
        initState(draw);
    }

    public PaintView2 getPaintView2() {
        return this;
    }

    /**
     * 初始化绘图
     * @param draw 是否绘图
     */
    public void initState(boolean draw) {
        super.setDrawStatus(draw);
        super.setNeedInit(draw);
        // ARGB_4444 stores 16 bits per pixel, half of ARGB_8888, trading color depth for memory.
        setConfig(Bitmap.Config.ARGB_4444);
    }

    /**
     * 设置绘图类型
     *
     * @param type
     *            笔的类型
     */
    @Override
    public void setIPaintType(PaintTypes.PaintMode type) {
        super.setCurType(type);
    }

    /**
     * 设置绘图颜色
     *
     * @param color
     *            笔的颜色
     */
    @Override
    public void setIPaintColor(int color) {
        super.setPaintColor(color);
    }

    /**
     * 设置绘图透明度
     *
     * @param alpha
     *            笔的透明度
     */
    @Override
    public void setIPaintAlpha(float alpha) {
        super.setPaintAlpha(alpha);
    }

    /**
     * 设置绘图笔画宽度
     *
     * @param size
     *            笔画宽度
     */
    @Override
    public void setIPaintWidth(int size) {
        super.setPaintWidth(size);
    }

    /**
     * 设置橡皮笔画宽度
     *
     * @param size
     *            笔画宽度
     */
    @Override
    public void setIEraserWidth(int size) {
        super.setRushPaintWidth(size);
    }

    /**
     * 设置同步路径
     *
     * @param sd
     *            路径
     */
    @Override
    public void syncIPath(StrokeData sd) {
        super.synchroAndRefresh(sd);
    }

    /**
     * 清空画布
     */
    @Override
    public void cleanIView() {
        // Uses the no-argument renewPaintView, whereas the layout's clearCanvas calls
        // renewPaintView(false).
        super.renewPaintView();
        super.invalidate();
    }

    /**
     * 同步绘图
     * @param pl PaintListener实例
     */
    @Override
    public void setIDrawSyncListener(PaintListener pl) {
        super.setDrawSynchroListener(pl);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        /**不绘图就由底层处理*/
        if (mDoWhat == ClassPaintConstants.SCALE) {
            setDrawStatus(false);

        } else {
            // Stops the parent from intercepting, so its scroll or scale handling cannot take over
            // a stroke mid-gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
            setDrawStatus(true);
            // A mode other than RUBBER or FREE_DRAW still draws, but with whichever style was set
            // before.
            if (mDoWhat == ClassPaintConstants.RUBBER) {
                setRushStyle();
            } else if (mDoWhat == ClassPaintConstants.FREE_DRAW) {
                setPaintSytle();
            }
             handled = super.onTouchEvent(event);
        }
        return handled;
    }

    /**
     * 设置绘制动作
     * @param doWhat 动作标记
     */
    public void setDoWhat(int doWhat) {
        this.mDoWhat = doWhat;
    }

    public int getDoWhat() {
        return mDoWhat;
    }
}
