/*
 * Draws a shape with DrawUtils before the element's children: a rounded rectangle, an oval, a line
 * or arrow, or a callout. loadFromXml reads the border, colour and corner values and an optional
 * ShapeInfo with line end points. onMeasure scales the element's size and position to the screen
 * and grows the view by padding on every side. dispatchDraw picks a routine from baseInfo's type
 * code and draws inside that padded area. The element takes no touches: it is disabled, not
 * clickable, and refuses ACTION_DOWN.
 */
package com.fenvilin.player.strongclasslib.player.control.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.fenvilin.player.strongclasslib.player.control.PlayerElement;
import com.fenvilin.player.strongclasslib.utils.DrawUtils;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.TimeUtils;
import com.fenvilin.player.strongclasslib.utils.XmlUtils;

import org.w3c.dom.Element;

/**
 * 形状要素
 */
public class PlayerElementShape extends PlayerElement {
    /**
     * 边框宽度，默认为0
     */
    protected float borderWidth = 0;

    /**
     * 背景色，默认为白色
     */
    protected int bgColor = 0xffffff;
    /**
     * 边框颜色，默认为白色
     */
    protected int borderColor = 0xffffff;

    /**
     * 圆角半径，默认为0，圆角矩形用，默认为0，直角矩形
     */
    protected int ellipse = 0;

    /**
     * 形状信息
     */
    protected ShapeInfo shapeInfo = null;

    //形状宽度
    private int shapeWidth;
    //形状高度
    private int shapeHeight;

    //容器内补
    private int padding = 15;

    /**
     * The same Paint is reused and fully reconfigured on every draw.
     */
    private Paint paint = new Paint();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for ACTION_DOWN means the view does not take the gesture, so Android
        // sends the rest of it elsewhere and never to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return false;
        }
        return super.onTouchEvent(event);
    }



    public PlayerElementShape(Context context) {
        super(context);
        setEnabled(false);
        setClickable(false);
    }

    @Override
    public void loadFromXml(Element elem) {
        if (elem.hasAttribute("bw")) {
            // bw uses Float.parseFloat and ellipse uses Integer.parseInt, and both throw on
            // malformed text, while the colours use parseIntSafe.
            borderWidth = Float.parseFloat(elem.getAttribute("bw"));
        }
        if (elem.hasAttribute("bgc")) {
            bgColor = TimeUtils.parseIntSafe(elem.getAttribute("bgc"));
        }
        if (elem.hasAttribute("color")) {
            borderColor = TimeUtils.parseIntSafe(elem.getAttribute("color"));
        }
        if (elem.hasAttribute("ellipse")) {
            ellipse = Integer.parseInt(elem.getAttribute("ellipse"));
        }

        // Without an info child, shapeInfo keeps its previous value, which is null on the first
        // load, and type 16 then draws nothing.
        Element shapeInfoElem = XmlUtils.getChildElement(elem, "info");
        if (shapeInfoElem != null) {
            shapeInfo = new ShapeInfo();
            if (shapeInfoElem.hasAttribute("sx")) {
                shapeInfo.startX = Float.parseFloat(shapeInfoElem.getAttribute("sx"));
            }
            if (shapeInfoElem.hasAttribute("sy")) {
                shapeInfo.startY = Float.parseFloat(shapeInfoElem.getAttribute("sy"));
            }
            if (shapeInfoElem.hasAttribute("ex")) {
                shapeInfo.endX = Float.parseFloat(shapeInfoElem.getAttribute("ex"));
            }
            if (shapeInfoElem.hasAttribute("ey")) {
                shapeInfo.endY = Float.parseFloat(shapeInfoElem.getAttribute("ey"));
            }
            if (shapeInfoElem.hasAttribute("sty")) {
                // Only styles 0 to 3 are handled in dispatchDraw; any other value draws no line,
                // and attributes that are missing leave their field at 0.
                shapeInfo.style = Integer.parseInt(shapeInfoElem.getAttribute("sty"));
            }
        }

        // Requests a redraw so the new values are painted.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams vlp = this.getLayoutParams();
        // Scaling is skipped until baseInfo, layout params and the screen size are all available;
        // until then the view keeps its default measured size.
        if (baseInfo != null && vlp != null && ScreenScaleUtils.screenHeight != 0 && ScreenScaleUtils.screenWidth != 0) {
            shapeWidth = ScreenScaleUtils.scaleWidth(baseInfo.getWidth());
            shapeHeight = ScreenScaleUtils.scaleHeight(baseInfo.getHeight());
            float x = ScreenScaleUtils.scaleWidth(baseInfo.getX());
            float y = ScreenScaleUtils.scaleHeight(baseInfo.getY());
            // Example: with a scaled width of 200 and padding 15, the view becomes 230 wide and
            // setX moves it 15 left, so the shape's own left edge still falls at the scaled x.
            vlp.width = shapeWidth + padding * 2;
            vlp.height = shapeHeight + padding * 2;
            this.setLayoutParams(vlp);
            this.setX(x - padding);
            this.setY(y - padding);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas){
        paint.setAntiAlias(true);
        paint.setColor(borderColor);
        // The border width is scaled with scaleFont and passed to every drawing routine, while
        // paint itself is used only by the line styles.
        float borderWidthScaled = ScreenScaleUtils.scaleFont(borderWidth);
        paint.setStrokeWidth(borderWidthScaled); // 线宽
        paint.setDither(true); // 获取跟清晰的图像采样
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStrokeJoin(Paint.Join.ROUND);

        // 按形状类型绘制
        if (baseInfo != null) {
            // Type 19 draws a rounded rectangle, 17 an oval, 16 a line or arrow from shapeInfo,
            // and 22 a callout; any other type draws nothing but the children.
            switch (baseInfo.getType()) {
                case 19:
                	DrawUtils.drawRoundRect(padding, padding, shapeWidth, shapeHeight, canvas, bgColor, borderColor, borderWidthScaled, ellipse);
                    break;
                case 17:
                	DrawUtils.drawOval(padding, padding, shapeWidth, shapeHeight, canvas, bgColor, borderColor, borderWidthScaled);
                    break;
                case 16:
                    if (shapeInfo != null) {
                        // End points are relative to the shape's top-left, so after scaling they
                        // are shifted by padding to match the padded view.
                        PointF pointStart = new PointF(padding + ScreenScaleUtils.scaleWidth(shapeInfo.startX),
                                padding + ScreenScaleUtils.scaleHeight(shapeInfo.startY));
                        PointF pointEnd = new PointF(padding + ScreenScaleUtils.scaleWidth(shapeInfo.endX),
                                padding + ScreenScaleUtils.scaleHeight(shapeInfo.endY));
                    	/** 常规线 */
                        if (shapeInfo.style == 0) {
                        	DrawUtils.drawLine(pointStart, pointEnd, canvas, paint);
                        }
                        /** 箭头实线 */
                        else if (shapeInfo.style == 1) {
                        	DrawUtils.drawDashedArrowDefault(pointStart, pointEnd, canvas, paint, false);
                        }
                        else if (shapeInfo.style == 2) {
                        	DrawUtils.drawArrow(pointStart, pointEnd, canvas, paint);
                        }
                        /** 箭头虚线 */
                        else if (shapeInfo.style == 3) {
                        	DrawUtils.drawDashedArrowDefault(pointStart, pointEnd, canvas, paint, true);
                        }

                    }
                    break;
                case 22:
                    DrawUtils.drawCallout(padding, padding, canvas, shapeWidth, shapeHeight, ellipse, borderWidthScaled, borderColor, bgColor);
                break;
            }
        }
        // Children are drawn after the shape, so they appear on top of it.
        super.dispatchDraw(canvas);
    }


    /**
     * 线条起止坐标及样式
     */
    protected class ShapeInfo {
        /**
         * Coordinates are in the same unscaled units as baseInfo, relative to the shape's
         * top-left, and are scaled only when drawn.
         */
        float startX;
        float startY;
        float endX;
        float endY;

        /**
         * 常规线|箭头实线|箭头虚线
         */
        int style;
    }
}
