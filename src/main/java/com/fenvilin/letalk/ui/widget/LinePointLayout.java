/*
 * LinearLayout that, when showLine is set, draws a filled dot to the left of each visible child.
 * It also draws grey connector lines between consecutive dots, ending with a line from the last
 * dot downward. Dot color, radius and offsets come from XML attributes. Positions are computed
 * from each child's current left, top and padding on every draw, so the dots follow layout
 * changes. GONE children and RecyclerViews get no dot and are skipped by the connectors.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvilin.letalk.R;
import com.fenvilin.libs.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 线性布局前面小圆点，主要示意图标，可以实现按照实际子控件位置按照设置偏移量来绘制线条
 */
public class LinePointLayout extends LinearLayout {

    private static final int defaultColor = Color.parseColor("#39b881");
    private Paint paint;
    private boolean showLine;
    private int radius;
    private int offsetX;
    private int offsetY;
    private int color;

    /**
     * Only stores the flag; it takes effect on the next draw, since no invalidate is requested
     * here.
     */
    public void setIsNeedShowLine(boolean showLine) {
        this.showLine = showLine;
    }

    public LinePointLayout(Context context) {
        this(context, null);
    }

    public LinePointLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinePointLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true); // 消除边缘锯齿
        paint.setColor(color);
        // A layout without a background skips onDraw unless it says it draws; the dots are drawn there.
        setWillNotDraw(false);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.LinePointLayout);
        color = a.getColor(R.styleable.LinePointLayout_lplColor, defaultColor);
        // These fallback values are raw pixels, not dp.
        radius = a.getDimensionPixelSize(R.styleable.LinePointLayout_lplRadius, 3);
        offsetX = a.getDimensionPixelSize(R.styleable.LinePointLayout_lplOffsetX, 8);
        offsetY = a.getDimensionPixelSize(R.styleable.LinePointLayout_lplOffsetY, 6);
        a.recycle();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (showLine) {
            int iCount = getChildCount();
            // 记录每个圆点顶部的坐标，用于连线
            List<int[]> circlePoints = new ArrayList<>();
            if (iCount > 0) {
                // Reset on each draw because the connector pass below leaves the paint grey.
                paint.setColor(color);
                for (int i = 0; i < iCount; i++) {
                    View view = getChildAt(i);
                    if (view.getVisibility() == View.GONE) {
                        continue;
                    }

                    // 跳过Recyclerview
                    if (view instanceof RecyclerView) {
                        continue;
                    }

                    int cx = view.getLeft() + view.getPaddingLeft();
                    // 圆点相对子控件顶部有3dp偏移
                    int cy = view.getTop() + view.getPaddingTop() + DensityUtils.dp2px(getContext(), 3f);
                    // 如果是ViewGroup，再加上第一个子控件的顶部位置和上内边距
                    if (view instanceof ViewGroup) {
                        ViewGroup viewGroup = (ViewGroup) view;
                        View childView = viewGroup.getChildAt(0);
                        // For a ViewGroup child, the dot lines up with its first child's content
                        // top instead of its own.
                        cy = childView.getTop() + cy;
                        cy = childView.getPaddingTop() + cy;
                    }

                    // Moves the dot left of the child's content by radius plus offsetX, and down
                    // by radius plus offsetY: with a child at left 40, no padding, radius 3 and
                    // offsetX 8, cx is 29.
                    cx = cx - radius - offsetX;
                    cy = cy + radius + offsetY;

                    // Stores the dot's top point, which the connector pass uses as a line end.
                    circlePoints.add(new int[]{cx, cy - radius});

                    // 绘制圆点
                    canvas.drawCircle(cx, cy, radius, paint);
                }
            }
            if (circlePoints.size() > 0) {
                paint.setColor(Color.parseColor("#cccccc"));
                int x1 = 0, y1 = 0, x = 0, y = 0;
                for (int i = 0; i < circlePoints.size(); i++) {
                    int[] point = circlePoints.get(i);
                    // 从上一个圆点的底部连线到当前圆点的顶部
                    if (x1 != 0) {
                        // x1 starts at 0, so the first dot gets no incoming line. Each line runs
                        // from the previous dot's bottom, at its top plus twice the radius, to the
                        // current dot's top.
                        canvas.drawLine(x1, y1 + radius * 2, point[0], point[1], paint);
                    }
                    x1 = point[0];
                    y1 = point[1];
                    if (i == circlePoints.size() - 1) {
                        x = point[0];
                        y = point[1];
                    }
                }
                // 进行最后节点到父容器底部画线
                canvas.drawLine(x, y + radius * 2, x, getTop() + getHeight(), paint);
            }
        }
    }
}
