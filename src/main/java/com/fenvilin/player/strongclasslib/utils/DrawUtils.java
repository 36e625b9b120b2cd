/*
 * Static helpers draw shapes and lines onto an Android Canvas: a filled-and-outlined rectangle,
 * oval and six-sided callout, plus straight, dashed and arrow-headed lines. Each shape method
 * builds a fresh Paint, fills the geometry, then switches the same Paint to STROKE with the
 * outline colour and draws the geometry again, so the outline sits on top of the fill. Arrows go
 * through drawArrowHead, which finds the two leg ends by tilting lines off the shaft at the tip
 * and intersecting them with a circle around it (computeTangentPoints, circleLineIntersections,
 * nearerPoint). When the angle folds to 0 or 90 it falls back to foldedWings. Dashes come from
 * computeDashPoints, which walks from p1 toward p2 and uses getQuadrant to give each offset its
 * screen direction. No state is kept between calls, and all coordinates are screen coordinates
 * where y grows downward.
 */
package com.fenvilin.player.strongclasslib.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * 绘画相关的工具类
 */
public class DrawUtils {

    /**
     * 圆角矩形
     */
    public static void drawRoundRect(float localX, float localY, float width, float height, Canvas canvas, int fillColor, int strokeColor, float strokeWidth, float corner) {
        // Fills, then outlines, a rectangle whose top-left is (localX, localY). One Paint serves
        // both passes, so the stroke width, caps and joins set here carry into the outline pass;
        // Android centres strokes on the path, so half of strokeWidth lies outside the box.
        Paint paint = new Paint();
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setDither(true);
        // SRC_OVER is ordinary alpha blending over whatever the canvas already holds.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        // RectF takes right and bottom edges rather than a size, hence width + localX and height +
        // localY.
        RectF rectF = new RectF(localX, localY, width + localX, height + localY);
        Path path = new Path();
        // A corner of zero or less gives sharp corners through addRect. A positive value is used
        // as both the x and y radius, so corner 8 rounds each corner with an 8-pixel quarter
        // circle.
        if (corner > 0) {
            path.addRoundRect(rectF, corner, corner, Path.Direction.CCW);
        } else {
            path.addRect(rectF, Path.Direction.CCW);
        }
        canvas.drawPath(path, paint);

        // Second pass: the same Path is stroked in strokeColor over the fill, so the border covers
        // the fill's edge.
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
    }

    /**
     * Fills, then outlines, the ellipse inscribed in the box from (localX, localY) spanning width
     * by height. The stroke width is set only before the outline pass, because the fill does not
     * use it.
     */
    public static void drawOval(float localX, float localY, float width, float height, Canvas canvas, int fillColor, int strokeColor, float strokeWidth) {
        Paint paint = new Paint();
        paint.setColor(fillColor);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setDither(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        paint.setStyle(Paint.Style.FILL);
        RectF rectF = new RectF(localX, localY, width + localX, height + localY);
        canvas.drawOval(rectF, paint);

        paint.setStrokeWidth(strokeWidth);
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawOval(rectF, paint);
    }

    /**
     * 绘制圆角六边形标注框
     */
    public static void drawCallout(float left, float top, Canvas canvas, float width, float height, int margin, float borderWidth, int borderColor, int fillColor) {
        // The whole Path is built once, so the fill and the border follow exactly the same rounded
        // hexagon.
        Path path = buildCalloutPath(left, top, width, height, margin);
        /*
         * Path上画一个区域，包括border
         */
        Paint paint = new Paint();
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setDither(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        canvas.drawPath(path, paint);

        paint.setStrokeWidth(borderWidth);
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawPath(path, paint);
    }

    /**
     * 建立path路径
     */
    private static Path buildCalloutPath(float left, float top, float width, float height, int margin) {
        // Builds a hexagon inside the box with vertices (w/6, 0), (w − w/6, 0), (w, h/2), (w −
        // w/6, h), (w/6, h) and (0, h/2), which gives pointed left and right ends. Each edge is
        // shortened by margin at both ends, and the cut corners are bridged by quadratic curves
        // whose control point is the removed vertex. Margin therefore acts as the corner radius,
        // and margin 0 leaves sharp corners.
        Path path = new Path();
        double tripHeight = height / 2.0f;
        double tripWidth = width / 6.0f;
        // triAngle is the slope of the four slanted edges from horizontal, and margin·cos and
        // margin·sin step margin pixels along such an edge. Example: width 120 and height 60 give
        // tripWidth 20, tripHeight 30 and triAngle ≈ 56.3°. Margin 10 then moves about 5.55 in x
        // and 8.32 in y, putting the upper-right edge's start at (105.55, 8.32).
        double triAngle = Math.atan((tripHeight) / tripWidth);
        ArrayList<QuadSegment> segments = new ArrayList<QuadSegment>();
        // Segments run clockwise from the top edge, and each segment's control point is the vertex
        // just before its start, i.e. the corner that is rounded before that edge begins.
        segments.add(new QuadSegment(tripWidth + margin, 0, width - tripWidth - margin, 0, tripWidth, 0));
        segments.add(new QuadSegment(width - tripWidth + Math.abs(margin * Math.cos(triAngle)), Math.abs(margin * Math.sin(triAngle)), width - Math.abs(margin * Math.cos(triAngle)), (tripHeight) - Math.abs(margin * Math.sin(triAngle)), width - tripWidth, 0));
        segments.add(new QuadSegment(width - Math.abs(margin * Math.cos(triAngle)), (tripHeight) + Math.abs(margin * Math.sin(triAngle)), width - tripWidth + Math.abs(margin * Math.cos(triAngle)), height - Math.abs(margin * Math.sin(triAngle)), width, tripHeight));
        segments.add(new QuadSegment(width - tripWidth - margin, height, tripWidth + margin, height, width - tripWidth, height));
        segments.add(new QuadSegment(tripWidth - Math.abs(margin * Math.cos(triAngle)), height - Math.abs(margin * Math.sin(triAngle)), Math.abs(margin * Math.cos(triAngle)), (tripHeight)+ Math.abs(margin * Math.sin(triAngle)), tripWidth, height));
        segments.add(new QuadSegment(Math.abs(margin * Math.cos(triAngle)), tripHeight - Math.abs(margin * Math.sin(triAngle)), tripWidth - Math.abs(margin * Math.cos(triAngle)), Math.abs(margin * Math.sin(triAngle)), 0, tripHeight));
        if (segments.size() > 0) {
            QuadSegment tempSegment = segments.get(0);
            // Geometry is computed relative to (0,0) and shifted by left and top only here, as
            // points enter the Path.
            path.moveTo((float) tempSegment.startX + left, (float) tempSegment.startY + top);
            path.lineTo((float) tempSegment.endX + left, (float) tempSegment.endY + top);
            for (int i = 1; i < segments.size(); i++) {
                tempSegment = segments.get(i);
                // The curve rounds the corner from the previous edge's end to this edge's start,
                // and the straight run of this edge follows.
                path.quadTo((float) tempSegment.controlX + left, (float) tempSegment.controlY + top, (float) tempSegment.startX + left, (float) tempSegment.startY + top);
                path.lineTo((float) tempSegment.endX + left, (float) tempSegment.endY + top);
            }
            // The closing curve rounds the top-left vertex, the first segment's control point,
            // back to where the path began.
            tempSegment = segments.get(0);
            path.quadTo((float) tempSegment.controlX + left, (float) tempSegment.controlY + top, (float) tempSegment.startX + left, (float) tempSegment.startY + top);
        }
        path.close();
        return path;
    }

    /**
     * Holds one trimmed straight edge (start to end) and the vertex (control) whose corner is
     * rounded just before it. It is a plain value holder with no behaviour.
     */
    private static class QuadSegment {
        double startX, startY, endX, endY, controlX, controlY;

        public QuadSegment(double startX, double startY, double endX, double endY, double controlX, double controlY) {
            this.startX = startX;
            this.startY = startY;
            this.controlX = controlX;
            this.controlY = controlY;
            this.endX = endX;
            this.endY = endY;
        }
    }

    /**
     * 绘制直线
     */
    public static void drawLine(PointF p1, PointF p2, Canvas canvas, Paint paint) {
        // Strokes one segment from p1 to p2 with the caller's Paint unchanged, so the Paint's own
        // style and width decide how it looks.
        Path path = new Path();
        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        canvas.drawPath(path, paint);
    }

    /**
     * 绘制不规则虚线（自定义虚线间隔）
     * @param p1           直线的起始点
     * @param p2           直线的结束点
     * @param drawArrow    是否在结束点画箭头
     * @param arrowLength  箭头腿长
     * @param arrowAngle   箭头腿长和箭头边的夹角
     * @param odd          虚线奇数段的长度
     * @param even         虚线偶数段的长度
     */
    public static void drawDashedArrow(PointF p1, PointF p2, Canvas canvas, Paint paint, Boolean drawArrow, int arrowLength, int
            arrowAngle, double odd, double even) {
        // Dash ends come back as cumulative points along the shaft. An empty list, as when p1
        // equals p2, returns before anything is drawn, including the arrow head.
        ArrayList<PointF> dashPoints = computeDashPoints(p1, p2, odd, even);
        if (dashPoints == null||dashPoints.size()==0) {
            return;
        }
        Path path = new Path();;
        path.moveTo(p1.x,p1.y);
        for(int i=0;i<dashPoints.size();i++) {
            PointF p = dashPoints.get(i);
            // An even index ends a dash drawn from the previous point, and an odd index ends a
            // gap, so the pen jumps there without drawing. With p1 (0,0), p2 (100,0) and both
            // lengths 15, the points are x = 15, 30, 45, 60, 75, 90 and 100, which gives dashes
            // 0–15, 30–45, 60–75 and 90–100.
            if (i % 2 != 0) {
                // 奇数
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        // 连接到最后一个点
        path.lineTo(dashPoints.get(dashPoints.size()-1).x, dashPoints.get(dashPoints.size()-1).y);
        canvas.drawPath(path, paint);

        // The head always uses style 0, an open V, with its tip at p2.
        if (drawArrow) {
            drawArrowHead(p1, p2, canvas, paint,0,arrowLength,arrowAngle);
        }
    }

    /**
     * Defaults are 30-pixel legs at 30° and dashes and gaps of 15 pixels each.
     */
    public static void drawDashedArrowDefault(PointF p1, PointF p2, Canvas canvas, Paint paint, Boolean drawArrow){
        drawDashedArrow(p1,p2,canvas,paint,drawArrow,30, 30,15,15);
    }

    /**
     * 计算虚线点
     * 自定义每一线段的长度
     */
      private static  ArrayList<PointF> computeDashPoints(PointF p1, PointF p2, double odd, double even) {
        // length is the full shaft length. The loop bound i < length only caps the number of
        // steps; the real stop is the break once the running total passes length.
        float length = (float) Math.sqrt(Math.pow(p1.y - p2.y, 2) + Math.pow(p1.x - p2.x, 2));

        // theta is the shaft angle from horizontal, kept within 0..π/2 by the absolute values. A
        // vertical shaft divides by zero, which gives Infinity and so theta π/2. The signs are
        // restored later from getQuadrant.
        double theta = Math.atan(Math.abs(p2.y - p1.y) / Math.abs(p2.x - p1.x));
        float lineLength = 0;

        ArrayList<PointF> points = new ArrayList<PointF>();

        for (int i = 0; i < length; i++) {
            // Index 0 adds even, index 1 adds odd, and so on. Because drawDashedArrow draws to
            // even indices, the drawn dashes take the even length and the gaps take the odd
            // length.
            if (i % 2 == 0) {
                // 偶数 实线点
                lineLength+=even;

            } else {
                // 奇数 虚线点
                lineLength+=odd;
            }
            float ofx;
            float ofy;
            // Once the running total reaches or passes the end, the point is clamped to length, so
            // the last dash stops exactly at p2.
            if (lineLength < length) {
                // 没到顶
                ofx = (float) (lineLength * Math.cos(1 * theta));
                ofy = (float) (lineLength * Math.sin(1 * theta));
            } else {
                ofx = (float) (length * Math.cos(1 * theta));
                ofy = (float) (length * Math.sin(1 * theta));
            }
            PointF point = null;
            // Turns the unsigned offset into a screen point: leftward directions subtract ofx and
            // upward ones subtract ofy, since y grows downward. In the axis cases 5 to 8 the cross
            // component is zero or negligible. Quadrant 0 gives no point.
            switch (getQuadrant(p1, p2)) {
                case 1:
                case 5:
                case 7:
                    point = new PointF(p1.x - ofx, p1.y - ofy);
                    break;
                case 2:
                    point = new PointF(p1.x + ofx, p1.y - ofy);
                    break;
                case 3:
                    point = new PointF(p1.x - ofx, p1.y + ofy);
                    break;
                case 4:
                case 6:
                case 8:
                    point = new PointF(p1.x + ofx, p1.y + ofy);
                    break;
            }
            if (point != null) {
                points.add(point);
            }
            // The test is strictly greater, so when the total lands exactly on length, one more
            // clamped copy of p2 is added on the next pass before the loop ends.
            if (lineLength > length) {
                break;
            }
        }
        return points;
    }

    /**
     * Draws a solid shaft with an open V head: style 0, with 30-pixel legs at 30° to the shaft.
     */
    public static void drawArrow(PointF p1, PointF p2, Canvas canvas, Paint paint){
        drawLineWithArrow(p1,p2,canvas,paint,0,30,30);
    }

    /**
     * 绘制带箭头的直线
     * @param p1           直线的起始点
     * @param p2           直线的结束点
     * @param style        箭头的样式
     * @param arrowLength  箭头腿长
     * @param arrowAngle   箭头腿长和箭头边的夹角
     */
    public static void drawLineWithArrow(PointF p1, PointF p2, Canvas canvas, Paint paint, int style, int arrowLength, int arrowAngle) {
        // The Paint is used unchanged for both shaft and head; an open line path only shows with a
        // stroking style.
        Path path = new Path();
        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        canvas.drawPath(path, paint);
        drawArrowHead(p1,p2,canvas,paint,style,arrowLength,arrowAngle);
    }

    /**
     * Draws the head at p2 with legs arrowLength long, each making arrowAngle degrees with the
     * shaft and pointing back toward p1.
     */
    public static void drawArrowHead(PointF p1, PointF p2, Canvas canvas, Paint paint, int style, int arrowLength, int arrowAngle){
        computeArrowWings(p1,p2, arrowLength,arrowAngle);
        // The two leg ends are read from this list. When arrowAngle is a multiple of 90 the list
        // is empty, and the legs are then built by turning the shaft direction.
        ArrayList<PointF> tangentPoints = computeTangentPoints(p1,p2, arrowLength,arrowAngle);
        // computeTangentPoints returns fewer than two points exactly when its folded angle is 0 or
        // 90, and foldedWings covers those cases.
        if (tangentPoints.size() < 2) {
            tangentPoints = foldedWings(p1, p2, arrowLength, arrowAngle);
        }
        PointF point1 = tangentPoints.get(0);
        PointF point2= tangentPoints.get(1);

        Path path = new Path();;
        if (canvas!= null) {
            // Style 0 is an open V through the tip, and style 1 is a closed triangle running tip,
            // leg, leg, tip. Any other style leaves the Path empty, so nothing is drawn.
            switch (style) {
                case 0:
                    // Regular Type
                    path.moveTo(point1.x, point1.y);
                    path.lineTo(p2.x, p2.y);
                    path.lineTo(point2.x, point2.y);
                    break;
                case 1:
                    // 闭合三角箭头
                    path.moveTo(p2.x, p2.y);
                    path.lineTo(point1.x, point1.y);
                    path.lineTo(point2.x, point2.y);
                    path.lineTo(p2.x, p2.y);
                    break;
            }
        }
        canvas.drawPath(path, paint);
    }

    /**
     * 箭头腿的起始点
     * @param arrowLength  箭头腿长
     * @param arrowAngle   箭头腿长和箭头边的夹角
     */
    private static ArrayList<PointF> computeArrowWings(PointF p1, PointF p2, int arrowLength, int arrowAngle){
        // Works in degrees, with theta as the shaft angle from horizontal (0..90) taken from
        // absolute differences. In the diagonal cases each leg end is placed arrowLength from p2.
        // The signs come from whether turning by arrowAngle carries the leg across an axis, tested
        // as 90 − theta or theta against arrowAngle. Example, case 1 with theta 60 and arrowAngle
        // 30: 90 − theta is not above 30, so newTheta 0 puts point1 at (p2.x, p2.y + 30). theta
        // above 30 gives newTheta 30 and point2 at (p2.x + 25.98, p2.y + 15).
        double theta = (Math.atan(Math.abs(p2.y - p1.y) * 1.0 / Math.abs(p2.x - p1.x) * 1.0)) / Math.PI * 180;
        PointF point1 = new PointF();
        PointF point2 = new PointF();
        switch (getQuadrant(p1, p2)) {
            case 1:
                // 角度大于arrowAngle
                if ((90 - theta) > arrowAngle) {
                    // 箭头在第二象限
                    double newTheta = ((90 - theta) - arrowAngle);
                    double xOffset = Math.cos(newTheta * 1.0 / 180 * Math.PI) * arrowLength;
                    double yOffset = Math.sin(newTheta * 1.0 / 180 * Math.PI) * arrowLength;
                    point1.x = (float) (p2.x + Math.abs(yOffset));
                    point1.y = (float) (p2.y + Math.abs(xOffset));
                } else {
                    // 箭头会跑到第三象限
                    double newTheta =  (arrowAngle-(90 - theta));
                    double xOffset = Math.cos(newTheta * 1.0 / 180 * Math.PI) * arrowLength;
                    double yOffset = Math.sin(newTheta * 1.0 / 180 * Math.PI) * arrowLength;
                    point1.x = (float) (p2.x - Math.abs(yOffset));
                    point1.y = (float) (p2.y + Math.abs(xOffset));
                }
                if (theta > arrowAngle) {
                    double newTheta = (theta - arrowAngle);
                    double xOffset = Math.sin(newTheta * 1.0 / 180 * Math.PI) * arrowLength;
                    double yOffset = Math.cos(newTheta * 1.0 / 180 * Math.PI) * arrowLength;
                    point2.x = (float) (p2.x + Math.abs(yOffset));
                    point2.y = (float)  (p2.y + Math.abs(xOffset));
                } else {
                    double newTheta = (arrowAngle - theta);
                    double xOffset = Math.sin(newTheta * 1.0 / 180 * Math.PI) * arrowLength;
                    double yOffset = Math.cos(newTheta *1.0 / 180 * Math.PI) * arrowLength;
                    point2.x = (float) (p2.x + Math.abs(yOffset));
                    // 箭头跑到x轴下方去了
                    point2.y = (float) (p2.y - Math.abs(xOffset));
                }
                break;
            case 2:
                if ((90 - theta) > arrowAngle) {
                    // 箭头在第一象限
                    double newTheta = ((90 - theta) - arrowAngle);
                    double xOffset = Math.cos(newTheta * 1.0 / 180 * Math.PI) * arrowLength;
                    double yOffset = Math.sin(newTheta * 1.0 / 180 * Math.PI) * arrowLength;
                    point1.x = (float) (p2.x -  Math.abs(yOffset));
                    point1.y = (float) (p2.y + Math.abs(xOffset));
                } else {
                    // 箭头会跑到第四象限
                    double newTheta =  (arrowAngle-(90 - theta));
                    double xOffset = Math.cos(newTheta * 1.0 / 180 * Math.PI) * arrowLength;
                    double yOffset = Math.sin(newTheta * 1.0 / 180 * Math.PI) * arrowLength;
                    point1.x = (float) (p2.x + Math.abs(yOffset));
                    point1.y = (float) (p2.y + Math.abs(xOffset));
                }
                if (theta > arrowAngle) {
                    // 箭头在第一象限
                    double newTheta = (theta - arrowAngle);
                    double xOffset = Math.sin(newTheta * 1.0 / 180 * Math.PI) * arrowLength;
                    double yOffset = Math.cos(newTheta * 1.0 / 180 * Math.PI) * arrowLength;
                    point2.x = (float) (p2.x - Math.abs(yOffset));
                    point2.y = (float) (p2.y + Math.abs(xOffset));
                } else {
                    // 箭头会跑到x轴下方
                    double newTheta = (arrowAngle - theta);
                    double xOffset = Math.sin(newTheta * 1.0 / 180 * Math.PI) * arrowLength;
                    double yOffset = Math.cos(newTheta *1.0 / 180 * Math.PI) * arrowLength;
                    point2.x = (float) (p2.x - Math.abs(yOffset));
                    point2.y = (float) (p2.y - Math.abs(xOffset));
                }
                break;
            case 3:
                if (theta > arrowAngle) {
                    // 在第四象限
                    double newTheta = (theta - arrowAngle);
                    double xOffset = Math.sin(newTheta * 1.0 / 180 * Math.PI) * arrowLength;
                    double yOffset = Math.cos(newTheta * 1.0 / 180 * Math.PI) * arrowLength;
                    point1.x = (float) (p2.x + Math.abs(yOffset));
                    point1.y = (float) (p2.y - Math.abs(xOffset));
                } else {
                    // 箭头在第一象限 y<0
                    double newTheta = (arrowAngle - theta);
                    double xOffset = Math.sin(newTheta * 1.0 / 180 * Math.PI) * arrowLength;
                    double yOffset = Math.cos(newTheta *1.0 / 180 * Math.PI) * arrowLength;
                    point1.x = (float) (p2.x + Math.abs(yOffset));
                    point1.y = (float) (p2.y + Math.abs(xOffset));
                }

                if ((90 - theta) > arrowAngle) {
                    // 箭头跑在坐标系外
                    double newTheta = ((90 - theta) - arrowAngle);
                    double xOffset = Math.cos(newTheta * 1.0 / 180 * Math.PI) * arrowLength;
                    double yOffset = Math.sin(newTheta * 1.0 / 180 * Math.PI) * arrowLength;
                    point2.x = (float) (p2.x + Math.abs(yOffset));
                    point2.y = (float) (p2.y - Math.abs(xOffset));
                } else {
                    // 箭头在第四象限
                    double newTheta =  (arrowAngle-(90 - theta));
                    double xOffset = Math.cos(newTheta * 1.0 / 180 * Math.PI) * arrowLength;
                    double yOffset = Math.sin(newTheta * 1.0 / 180 * Math.PI) * arrowLength;
                    point2.x = (float) (p2.x - Math.abs(yOffset));
                    point2.y = (float) (p2.y - Math.abs(xOffset));
                }
                break;
            case 4:
                if (theta > arrowAngle) {
                    // 在第三象限
                    double newTheta = (theta - arrowAngle);
                    double xOffset = Math.sin(newTheta * 1.0 / 180 * Math.PI) * arrowLength;
                    double yOffset = Math.cos(newTheta * 1.0 / 180 * Math.PI) * arrowLength;
                    point1.x = (float) (p2.x - Math.abs(yOffset));
                    point1.y = (float) (p2.y - Math.abs(xOffset));
                } else {
                    // 箭头在第四象限 y<0
                    double newTheta = (arrowAngle - theta);
                    double xOffset = Math.sin(newTheta * 1.0 / 180 * Math.PI) * arrowLength;
                    double yOffset = Math.cos(newTheta *1.0 / 180 * Math.PI) * arrowLength;
                    point1.x = (float) (p2.x - Math.abs(yOffset));
                    point1.y = (float) (p2.y + Math.abs(xOffset));
                }

                if ((90 - theta) > arrowAngle) {
                    // 箭头跑在坐标系外
                    double newTheta = ((90 - theta) - arrowAngle);
                    double xOffset = Math.cos(newTheta * 1.0 / 180 * Math.PI) * arrowLength;
                    double yOffset = Math.sin(newTheta * 1.0 / 180 * Math.PI) * arrowLength;
                    point2.x = (float) (p2.x - Math.abs(yOffset));
                    point2.y = (float) (p2.y - Math.abs(xOffset));
                } else {
                    // 箭头在第三象限
                    double newTheta =  (arrowAngle-(90 - theta));
                    double xOffset = Math.cos(newTheta * 1.0 / 180 * Math.PI) * arrowLength;
                    double yOffset = Math.sin(newTheta * 1.0 / 180 * Math.PI) * arrowLength;
                    point2.x = (float) (p2.x + Math.abs(yOffset));
                    point2.y = (float) (p2.y - Math.abs(xOffset));
                }
                break;
            case 5:
                // y 轴不变，直接在x轴上算
                double yOffset = Math.sin(arrowAngle / 180 * Math.PI) * arrowLength;
                double xOffset = Math.cos(arrowAngle / 180 * Math.PI) * arrowLength;
                point1.x = (float) (p2.x + Math.abs(xOffset));
                point1.y = (float) (p2.y - Math.abs(yOffset));

                double yOffset1 = Math.sin(arrowAngle / 180 * Math.PI) * arrowLength;
                double xOffset1 = Math.cos(arrowAngle / 180 * Math.PI) * arrowLength;
                point2.x = (float) (p2.x + Math.abs(xOffset1));
                point2.y = (float) (p2.y + Math.abs(yOffset1));
                break;
            case 6:
                // y 轴不变，直接在x轴上算
                double yOffset2 = Math.sin(arrowAngle / 180 * Math.PI) * arrowLength;
                double xOffset2 = Math.cos(arrowAngle / 180 * Math.PI) * arrowLength;
                point1.x = (float) (p2.x - Math.abs(xOffset2));
                point1.y = (float) (p2.y - Math.abs(yOffset2));

                double yOffset3 = Math.sin(arrowAngle / 180 * Math.PI) * arrowLength;
                double xOffset3 = Math.cos(arrowAngle / 180 * Math.PI) * arrowLength;
                point2.x = (float) (p2.x - Math.abs(xOffset3));
                point2.y = (float) (p2.y + Math.abs(yOffset3));
                break;
            case 7:
                // 箭头在x轴，且为负
                double yOffset4 = Math.cos(arrowAngle / 180 * Math.PI) * arrowLength;
                double xOffset4 = Math.sin(arrowAngle / 180 * Math.PI) * arrowLength;
                point1.x = (float) (p2.x - Math.abs(xOffset4));
                point1.y = (float) (p2.y + Math.abs(yOffset4));

                double yOffset5 = Math.cos(arrowAngle / 180 * Math.PI) * arrowLength;
                double xOffset5 = Math.sin(arrowAngle / 180 * Math.PI) * arrowLength;
                point2.x = (float) (p2.x + Math.abs(xOffset5));
                point2.y = (float) (p2.y + Math.abs(yOffset5));
                break;
            case 8:
                // x 轴不变，直接在y轴上算
                double yOffset6 = Math.cos(arrowAngle / 180 * Math.PI) * arrowLength;
                double xOffset6= Math.sin(arrowAngle / 180 * Math.PI) * arrowLength;
                point1.x = (float) (p2.x - Math.abs(xOffset6));
                point1.y = (float) (p2.y - Math.abs(yOffset6));

                double yOffset7 = Math.cos(arrowAngle / 180 * Math.PI) * arrowLength;
                double xOffset7 = Math.sin(arrowAngle / 180 * Math.PI) * arrowLength;
                point2.x = (float) (p2.x + Math.abs(xOffset7));
                point2.y = (float) (p2.y - Math.abs(yOffset7));
                break;
        }
        // Exactly two points are always returned, point1 then point2; both stay at (0,0) when the
        // quadrant is 0.
        ArrayList<PointF> points = new ArrayList<PointF>();
        points.add(point1);
        points.add(point2);
        return points;
    }

    /**
     * 计算箭头两翼的端点
     * @param arrowLength  箭头腿长
     * @param arrowAngle   箭头腿长和箭头边的夹角
     */
    private static ArrayList<PointF> computeTangentPoints(PointF p1, PointF p2, int arrowLength, int arrowAngle){
        // Finds the leg ends by intersecting two lines through the tip p2, tilted ±ag from the
        // shaft, with the circle of radius arrowLength around p2. On each line it keeps the hit
        // nearer p1, so the legs point back along the shaft.
        ArrayList<PointF> points = new ArrayList<PointF>();
        // Folds the angle into 0..90, so 150 becomes 30 and 200 becomes 20. At 0 both lines would
        // coincide with the shaft, and at 90 tan(ag) is unbounded, so an empty list is returned
        // and the caller falls back.
        int ag = arrowAngle % 180;
        if (ag > 90) {
            ag = 180 - ag;
        }

        if (ag == 90 || ag == 0) {
            return points;
        }
        double theta = ag * 1.0 / 180 * Math.PI;
        double k1;
        double k2;
        double b1;
        double b2;
        //-------------------直线变换——start------------------------------------------
        if (p2.x == p1.x) {
            k1 = Math.tan((90 - ag) * 1.0f / 180 * Math.PI);
            k2 = Math.tan((90 + ag) * 1.0f / 180 * Math.PI);
        } else {
            // y = k*x+b;
            double k = (p2.y - p1.y) / (p2.x - p1.x);
            k1 = (k - Math.tan(theta)) / (1 + Math.tan(theta)*k);
            k2 = (k + Math.tan(theta)) / (1 - k*Math.tan(theta));
        }
        //-------------------直线变换——end------------------------------------------
        b1 = p2.y - p2.x*k1;
        b2 = p2.y - p2.x*k2;
        //-------------------直线和圆求交点——start------------------------------------------
        ArrayList<PointF> intersection1 = circleLineIntersections(p2,arrowLength,k1,b1);
        ArrayList<PointF> intersection2 = circleLineIntersections(p2,arrowLength,k2,b2);

        if (intersection1.size()<2 || intersection2.size()<2) {
            return points;
        }

        //-------------------直线和圆求交点——end------------------------------------------
        PointF point1 = intersection1.get(0);
        PointF point2 = intersection1.get(1);
        // In the example the first line's hits are (74.02, 15) and (125.98, −15), and the nearer
        // one to p1, (74.02, 15), is kept; the second line keeps (74.02, −15).
        PointF endPoint1 = nearerPoint(p1,point1,point2);

        PointF point3 = intersection2.get(0);
        PointF point4 = intersection2.get(1);
        PointF endPoint2 = nearerPoint(p1,point3,point4);

        points.add(endPoint1);
        points.add(endPoint2);
        return points;
    }

    /**
     * Compares squared distances to pOut, skipping the square root since only the order matters.
     * On a tie, p1 is returned.
     */
    private static PointF nearerPoint(PointF pOut,PointF p1,PointF p2){
        double distance1 = Math.pow(p1.x-pOut.x,2)+Math.pow(p1.y-pOut.y,2);
        double distance2 = Math.pow(p2.x-pOut.x,2)+Math.pow(p2.y-pOut.y,2);
        if (distance1 > distance2) {
            return  p2;
        }
        return p1;
    }

    /**
     * Builds the legs from the unit vector u pointing from p2 to p1. c is the non-negative part
     * along u and s the non-negative part across it, and the two points differ only in the sign of
     * the sideways part. p1 and p2 must differ, because u is divided by their distance. Example:
     * p1 (0,0), p2 (100,0), length 30 and angle 90 give c ≈ 0, s 30 and legs (100, −30) and (100,
     * 30), a T-shaped head; angle 0 puts both legs on the shaft at (70, 0).
     */
    private static ArrayList<PointF> foldedWings(PointF p1, PointF p2, int arrowLength, int arrowAngle) {
        // Legs point back toward p1, turned by the angle folded into 0..90 on either side.
        double len = Math.hypot(p1.x - p2.x, p1.y - p2.y);
        double ux = (p1.x - p2.x) / len;
        double uy = (p1.y - p2.y) / len;
        double a = Math.toRadians(arrowAngle);
        double c = Math.abs(Math.cos(a)) * arrowLength;
        double s = Math.abs(Math.sin(a)) * arrowLength;
        ArrayList<PointF> points = new ArrayList<PointF>();
        points.add(new PointF((float) (p2.x + ux * c - uy * s), (float) (p2.y + uy * c + ux * s)));
        points.add(new PointF((float) (p2.x + ux * c + uy * s), (float) (p2.y + uy * c - ux * s)));
        return points;
    }
    /**
     * 计算直线和圆的交点
     * @param circleCenter 圆心
     * @param arrowLength  半径
     * @param k  直线斜率
     * @param b  截距
     */
    public static  ArrayList<PointF> circleLineIntersections(PointF circleCenter,double arrowLength, double k, double b){
        // Solves (x − cx)² + (y − cy)² = r² with y = kx + b in closed form, so each y equals k·x +
        // b for its x. point1 takes the negative square root and point2 the positive one, so
        // point1 has the smaller x. Both points are always added, and a line that misses the
        // circle yields NaN coordinates because Math.sqrt of a negative is NaN. Example: centre
        // (100,0), r 30, k −0.577 and b 57.7 give x = 100 ∓ 25.98, i.e. (74.02, 15) and (125.98,
        // −15).
        ArrayList<PointF> points = new ArrayList<PointF>();
        float cx = circleCenter.x;
        float cy = circleCenter.y;
        double x1;
        double y1;
        double x2;
        double y2;
        double radius = arrowLength;
        //        x1=-(√((k^2+1) r^2-〖cx〗^2 k^2+(2 (-cx) (-cy)+2b (-cx)) k-〖cy〗^2-2b (-cy)-b^2 )+(-cy+b) k-cx)/(k^2+1)
        x1=-(Math.sqrt((k*k+1)*radius*radius-cx*cx*k*k+( 2*(-cx)*(-cy)+2*b*(-cx))*k-cy*cy-2*b*(-cy)-b*b)+(-cy+b)*k-cx)/(k*k+1);
        //　y1=-((√( k^2 r^2+r^2-cx^2 k^2+2 cx cy k-2b cx k-cy^2+2b cy-b^2)-cx) k-cy k^2-b)/(k^2+1)
        y1=-((Math.sqrt(k*k*radius*radius + radius*radius-cx*cx*k*k+2*cx*cy*k-2*b*cx*k-cy*cy+2*b*cy-b*b)-cx)*k-cy*k*k-b)/(k*k+1);
        //x2=(√((k^2+1) r^2-〖cx〗^2 k^2+(2 cx cy-2b cx) k-〖cy〗^2+2b cy-b^2 )-(-cy+b) k+cx)/(k^2+1)
        x2=(Math.sqrt((k*k+1)*radius*radius-cx*cx*k*k+(2*cx*cy-2*b*cx)*k-cy*cy+2*b*cy-b*b)-(-cy+b)*k+cx)/(k*k+1);
        //y2=-((-cx-√( k^2 r^2+r^2-cx^2 k^2+2 cx cy k-2b cx k-cy^2+2b cy-b^2))k-cy k^2-b)/(k^2+1)
        y2=-((-cx-Math.sqrt(k*k*radius*radius+ radius*radius-cx*cx*k*k+ 2*cx*cy*k-2*b*cx*k-cy*cy+2*b*cy-b*b))*k-cy*k*k-b)/(k*k+1);
        PointF point1 = new PointF((float) x1, (float) y1);
        points.add(point1);
        PointF point2 = new PointF((float) x2, (float) y2);
        points.add(point2);
        return points;
    }

    /**
     *        Quadrant
     * +       |       +
     *  ---1---|---2---
     * -0,0    |    +0,0
     *  ---3---|---4---
     * +       |       +
     */
    private static int getQuadrant(PointF p1, PointF p2) {
        // Classifies where p2 lies relative to p1 in screen coordinates with y downward: 1
        // up-left, 2 up-right, 3 down-left, 4 down-right, 5 straight left, 6 straight right, 7
        // straight up, 8 straight down. It returns 0 only when no test matches, which happens when
        // p1 equals p2 or a coordinate is NaN.
        int quadrant = 0;
        // 笛卡尔坐标系, 向下为+

        if (p2.x<p1.x && p2.y<p1.y) {
            quadrant = 1;
        } else if(p2.x>p1.x && p2.y<p1.y) {
            quadrant = 2;
        } else if(p2.x<p1.x && p2.y>p1.y) {
            quadrant = 3;
        } else if(p2.x>p1.x && p2.y>p1.y) {
            quadrant = 4;
        }else if(p2.x<p1.x && p2.y==p1.y) {
            quadrant = 5;//左方
        }else if(p2.x>p1.x && p2.y==p1.y) {
            quadrant = 6;//右方
        }else if(p2.x==p1.x && p2.y<p1.y) {
            quadrant = 7;//正上方
        }else if(p2.x==p1.x && p2.y>p1.y) {
            quadrant = 8;//正下方
        }
        return quadrant;
    }
}
