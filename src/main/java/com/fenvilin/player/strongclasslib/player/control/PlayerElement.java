/*
 * Base ViewGroup for courseware elements that takes its size and position from a PositionedElement
 * held in baseInfo. onMeasure scales that design-space box through ScreenScaleUtils, clamps it by
 * the min and max bounds, writes it into the layout params and sets the view's x and y. The
 * lifecycle hooks start, stop, pause2, resume, setState and loadFromXml do nothing here, and
 * getOrder and getPageCount return -1, so subclasses override them. onLayout makes every child
 * fill the element.
 */
package com.fenvilin.player.strongclasslib.player.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilin.player.strongclasslib.player.model.PositionedElement;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;

import org.w3c.dom.Element;

/**
 * 课件播放控件的基类
 */
public class PlayerElement extends ViewGroup {


    /**
     * Null until setBaseInfo is called; while it is null, onMeasure leaves the layout params and
     * position unchanged.
     */
    public PositionedElement baseInfo = null;

    /**
     * These are the clamp bounds used in onMeasure: a min of 0 sets no lower limit, and a max of 0
     * or less sets no upper limit.
     */
    protected int minWidth = 0;
    protected int minHeight = 0;
    protected int maxWidth = 0;
    protected int maxHeight = 0;

    protected int pageIndex = 0;

    public PlayerElement(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PlayerElement(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerElement(Context context) {
        this(context, null);
    }

    public void start() {
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void loadFromXml(Element node) {
    }

    public void setBaseInfo(PositionedElement baseInfo) {
        this.baseInfo = baseInfo;
    }
    
    public PositionedElement getBaseInfo() {
        return this.baseInfo;
    }


    public void stop() {

    }

    /**
     * Only the page index is reset here; baseInfo and the size bounds are kept.
     */
    public void reset() {
        this.pageIndex = 0;
    }

    public void setState(int state) {
    }

    public int getOrder() {
        return -1;
    }

    public int getPageCount() {
        return -1;
    }

    public void pause2() {

    }

    public void resume() {

    }

    @Override
    protected void onMeasure(int w, int h) {
        super.onMeasure(w, h);
        measureChildren(w, h);
        LayoutParams lp = getLayoutParams();
        // The element is sized only once it has baseInfo and layout params and ScreenScaleUtils
        // holds a nonzero screen width and height.
        if (baseInfo != null && lp != null && ScreenScaleUtils.screenHeight != 0 && ScreenScaleUtils.screenWidth != 0) {
            int width = ScreenScaleUtils.scaleWidth(baseInfo.getWidth());
            int height = ScreenScaleUtils.scaleHeight(baseInfo.getHeight());
            // The min is applied first and the max second, so the max wins when they conflict: a
            // scaled height of 40 with minHeight 60 and maxHeight 50 becomes 60, then 50.
            height = Math.max(height, minHeight);
            width = Math.max(width, minWidth);
            if (maxHeight > 0) {
                height = Math.min(height, maxHeight);
            }
            if (maxWidth > 0) {
                width = Math.min(width, maxWidth);
            }

            lp.width = width;
            lp.height = height;

            setLayoutParams(lp);
            setX(ScreenScaleUtils.scaleWidth(baseInfo.getX()));
            setY(ScreenScaleUtils.scaleHeight(baseInfo.getY()));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            // Each child gets the element's whole box at the local origin, whatever its own
            // measured size.
            v.layout(0, 0, r - l, b - t);
        }
    }


}
