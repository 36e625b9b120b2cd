/*
 * Draws a column of dots at a fixed distance from the left edge, joined by vertical line segments.
 * Each dot belongs to one visible LeftPointTextView inside an on-screen LeftPointLinearLayout
 * item. Every draw rebuilds the point list from those children, placing each point at the child's
 * top plus topOffset along with its showEnable and drawLine flags. The points are then drawn in
 * list order: each dot's color comes from its flag, and a segment links it to the previous dot
 * when its line flag is set.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.fenvilin.letalk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 垂直点+线列表
 */

public class VerticalLineRecycleView extends RecyclerView {
    private static final int DEFAULT_GREEN = Color.parseColor("#39b881");
    private static final int DEFAULT_GRAY = Color.parseColor("#dbdbdb");

    /**
     * Overwritten in readAttributes, whose default is 3 px.
     */
    private int dotRadius = 15;         // 画筆半径
    private int dotColor;               // 画笔颜色状态1
    private int rightDotColor;          // 画笔颜色状态2
    private int lineColor;              // 线颜色
    private Paint dotPaint, linePaint;  // 点画笔、线画笔
    private int horizontalOffset;       // 水平偏移，用于调整点与左边界距离
    private int topOffset;              // 线与条目顶部距离，即点 y 坐标向下偏移
    private int lineWidth;              // 线宽

    public VerticalLineRecycleView(Context context) {
        this(context, null);
    }

    public VerticalLineRecycleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalLineRecycleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);

        dotPaint = new Paint();
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWidth);

        points = new ArrayList<>();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerticalLineRecycleView);
        dotRadius = typedArray.getDimensionPixelSize(R.styleable.VerticalLineRecycleView_vlrvDotRadius, 3);
        dotColor = typedArray.getColor(R.styleable.VerticalLineRecycleView_vlrvDotColor, DEFAULT_GREEN);
        rightDotColor = typedArray.getColor(R.styleable.VerticalLineRecycleView_vlrvRightDotColor, DEFAULT_GRAY);
        lineColor = typedArray.getColor(R.styleable.VerticalLineRecycleView_vlrvLineColor, DEFAULT_GRAY);
        lineWidth = typedArray.getDimensionPixelSize(R.styleable.VerticalLineRecycleView_vlrvLineWidth, 8);

        // Defaults to dotRadius, and the check below keeps it at least dotRadius so the whole dot
        // stays right of the left edge.
        horizontalOffset = typedArray.getDimensionPixelSize(R.styleable.VerticalLineRecycleView_vlrvHorizontalOffset, dotRadius);
        topOffset = typedArray.getDimensionPixelSize(R.styleable.VerticalLineRecycleView_vlrvTopOffset, 6);
        if (horizontalOffset < dotRadius) horizontalOffset = dotRadius;
        typedArray.recycle();
    }

    /**
     * Each entry is {x, y, line} with the sign of x as a flag: negative x selects dotColor, line 0
     * means no line to the previous dot. Rebuilt on every draw.
     */
    private List<int[]> points;

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        LayoutManager manager = getLayoutManager();
        Adapter adapter = getAdapter();
        // With no adapter nothing is drawn, and the list from the previous draw is left as it is.
        if (adapter == null) return;
        points.clear();
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            // Positions that are not laid out return null and add no points, so dots appear only
            // for items on screen.
            View view = manager.findViewByPosition(i);
            if (view instanceof LeftPointLinearLayout) {
                int childCount = ((LeftPointLinearLayout) view).getChildCount();
                for (int j = 0; j < childCount; j++) {
                    View childAt = ((LeftPointLinearLayout) view).getChildAt(j);
                    if (childAt instanceof LeftPointTextView && childAt.getVisibility() == VISIBLE) {
                        boolean showEnable = ((LeftPointTextView) childAt).getShowEnable();
                        boolean drawLine = ((LeftPointTextView) childAt).getDrawLine();
                        // The offsets add up to the child's top in this view's coordinates. For
                        // example, item top 100, item padding 10, child top 20, child padding 4
                        // and topOffset 6 give y = 140.
                        int y = view.getTop() + view.getPaddingTop() + childAt.getTop() + childAt.getPaddingTop() + topOffset;
                        int x = horizontalOffset;
                        // The sign works as a flag only while horizontalOffset is above zero. At
                        // zero, every dot takes dotColor and no line is drawn.
                        if (showEnable) x = -horizontalOffset;
                        int[] ints = {x, y, drawLine ? 1 : 0};
                        points.add(ints);
                    }
                }
            }
        }

        // draw point and line
        if (points.size() > 0) {
            // -1 marks that there is no previous dot, so the first dot never gets a line.
            float preX = -1;
            float preY = -1;
            for (int i = 0; i < points.size(); i++) {
                float x = points.get(i)[0];
                float y = points.get(i)[1];
                // A positive x, from showEnable false, uses rightDotColor; a negative x uses
                // dotColor.
                if (x > 0) {
                    dotPaint.setColor(rightDotColor);
                } else {
                    dotPaint.setColor(dotColor);
                }
                boolean drawLine = points.get(i)[2] != 0; // 第三个值决定是否连线，0 则不画线
                x = Math.abs(x);
                c.drawCircle(x, y, dotRadius, dotPaint);

                if (preX > 0 && drawLine) {
                    // The segment runs from the bottom of the previous dot to the top of this one.
                    // With dotRadius 3, a previous y of 140 and a y of 200 give a line from 143 to
                    // 197.
                    c.drawLine(preX, preY + dotRadius, x, y - dotRadius, linePaint);
                }
                preX = x;
                preY = y;
            }
        }
    }
}
