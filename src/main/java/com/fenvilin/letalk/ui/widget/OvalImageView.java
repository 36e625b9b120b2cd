/*
 * Clips an image view to a rounded rectangle whose four corner radii can be set separately. The
 * setters only store values and mark the radii as stale. onDraw copies them into the radius array,
 * builds the rounded path for the full view size and clips the canvas before the image is drawn.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * @info 圆角Image
 */

public class OvalImageView extends AppCompatImageView {
    /**
     * Path radius pairs (x, y) in the order top-left, top-right, bottom-right, bottom-left. Until
     * a setter runs, only the two top corners are rounded, by 16 px.
     */
    private float[] roundRadii = { 16, 16, 16, 16, 0, 0, 0, 0 };
    /**
     * Starts true so the defaults above are used. Any setter clears it, and then all four fields
     * overwrite the array: setLeftTopRoundRadius(10) alone gives {10,10,0,0,0,0,0,0}, which drops
     * the default top-right 16.
     */
    private boolean cornersUpToDate = true;

    private float leftTopRadius = 0f;
    private float rightTopRadius = 0f;
    private float leftBottomRadius = 0f;
    private float rightBottomRadius = 0f;

    public OvalImageView(Context context) {
        super(context);
    }

    public OvalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OvalImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLeftTopRoundRadius(float leftTopRadius) {
        this.leftTopRadius = leftTopRadius;
        cornersUpToDate = false;
    }

    public void setRightTopRoundRadius(float rightTopRadius) {
        this.rightTopRadius = rightTopRadius;
        cornersUpToDate = false;
    }

    public void setLeftBottomRoundRadius(float leftBottomRadius) {
        this.leftBottomRadius = leftBottomRadius;
        cornersUpToDate = false;
    }

    public void setRightBottomRoundRadius(float rightBottomRadius) {
        this.rightBottomRadius = rightBottomRadius;
        cornersUpToDate = false;
    }

    /**
     * 设置圆角半径
     *
     * @param radius 圆角半径
     */
    public void setRadius(float radius) {
        // For example, setRadius(8) makes every corner 8 px once the next onDraw applies it.
        cornersUpToDate = false;
        leftTopRadius = radius;
        rightTopRadius = radius;
        leftBottomRadius = radius;
        rightBottomRadius = radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!cornersUpToDate) applyRadii();
        Path path = new Path();
        int width = getWidth(), height = getHeight();

        path.addRoundRect(new RectF(0, 0, width, height), roundRadii, Path.Direction.CW);
        // Adds anti-alias and bitmap filtering flags to everything drawn on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Clipping happens before super.onDraw so that the image is painted only inside the
        // rounded path.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

    private void applyRadii() {
        roundRadii[0] = leftTopRadius;
        roundRadii[1] = leftTopRadius;
        roundRadii[2] = rightTopRadius;
        roundRadii[3] = rightTopRadius;
        roundRadii[4] = rightBottomRadius;
        roundRadii[5] = rightBottomRadius;
        roundRadii[6] = leftBottomRadius;
        roundRadii[7] = leftBottomRadius;
    }
}
