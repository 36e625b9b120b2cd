/*
 * Draws a white rectangle with a blurred shadow behind each visible child, then draws the children
 * on top of it. The shadow colour and size live in two fields, and applyShadow pushes them into
 * the paint and the padding. The constructor and both setters call applyShadow, so a change shows
 * on the next draw.
 */
package com.fenvilin.libs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvilin.letalk.R;

/** A FrameLayout that draws a drop shadow of a set colour and size under each child. */
public class ShadowLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int shadowColor;
    private float shadowSize;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // A shadow layer on a rectangle is drawn by the software renderer, so without this layer
        // the shadow may not appear when hardware acceleration is on.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        shadowColor = getResources().getColor(R.color.libs_shadow);
        shadowSize = 4 * getResources().getDisplayMetrics().density;
        applyShadow();
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        applyShadow();
    }

    public void setShadowSize(float size) {
        shadowSize = size;
        applyShadow();
    }

    private void applyShadow() {
        // The padding is rounded up so the children sit inside the blur. For example, a size of
        // 4.5 px gives 5 px of padding on each side.
        int pad = (int) Math.ceil(shadowSize);
        setPadding(pad, pad, pad, pad);
        paint.setColor(Color.WHITE);
        if (shadowSize > 0) {
            // The blur radius is the size, and the shadow is moved down by half of it: an 8 px
            // shadow falls 4 px lower.
            paint.setShadowLayer(shadowSize, 0, shadowSize / 2, shadowColor);
        } else {
            paint.clearShadowLayer();
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                // This rectangle is drawn before super.dispatchDraw, so the child covers the white
                // and only the shadow edge shows.
                canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), paint);
            }
        }
        super.dispatchDraw(canvas);
    }
}
