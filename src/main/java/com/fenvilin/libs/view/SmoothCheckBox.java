/*
 * A Checkable view drawn wholly in onDraw from the single checked flag. setChecked redraws only
 * when the state changes, and both toggle and the default click listener go through it. The size
 * defaults to 22 dp, and every shape is scaled from the radius.
 */
package com.fenvilin.libs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.fenvilin.letalk.R;

/**
 * A round check box: a grey ring when unchecked, a green disc with a white tick when checked.
 * A click toggles it unless the caller sets its own click listener.
 */
public class SmoothCheckBox extends View implements Checkable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private boolean checked;

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A caller's setOnClickListener replaces this listener, and the box then no longer toggles
        // on its own.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    @Override
    public void setChecked(boolean checked) {
        // A redraw happens only on a real change, so setting the same state again costs nothing.
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This converts 22 dp to pixels, so density 3.0 gives 66 px. resolveSize keeps an EXACTLY
        // spec from the parent and caps the size at an AT_MOST spec.
        int size = (int) (22 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The radius comes from the shorter side so the circle fits bounds that are not square.
        // The stroke is an eighth of the radius, so r = 33 gives 4.125 px.
        float r = Math.min(w, h) / 2f;
        float stroke = r / 8f;
        if (checked) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.libs_checkbox_checked));
            canvas.drawCircle(w / 2, h / 2, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke * 1.5f);
            paint.setColor(Color.WHITE);
            tick.reset();
            // The tick's three points are fractions of r around the centre: a left point, a low
            // point below the centre, and a raised right end. This lets the tick scale with the
            // view.
            tick.moveTo(w / 2 - r * 0.45f, h / 2);
            tick.lineTo(w / 2 - r * 0.1f, h / 2 + r * 0.35f);
            tick.lineTo(w / 2 + r * 0.5f, h / 2 - r * 0.3f);
            canvas.drawPath(tick, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(getResources().getColor(R.color.libs_checkbox_unchecked));
            // The ring radius is reduced by the stroke, because the stroke straddles the path and
            // would otherwise reach past the bounds.
            canvas.drawCircle(w / 2, h / 2, r - stroke, paint);
        }
    }
}
