/*
 * Image view that always measures as a square whose side is the ring_width_cmake dimension,
 * whatever the parent asks.
 */
package com.fenvilin.player.strongclasslib.custom.incentive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenvilin.player.strongclasslib.R;

@SuppressLint("AppCompatCustomView")
public class StarImageView extends ImageView {

    public StarImageView(Context context) {
        this(context,null);
    }

    public StarImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super.onMeasure runs first and its result is then replaced. RingProgressCmake takes its
        // star size from the same dimension after a size change, so these icons match the drawn
        // star.
        setMeasuredDimension(getResources().getDimensionPixelSize(R.dimen.ring_width_cmake),
                getResources().getDimensionPixelSize(R.dimen.ring_width_cmake));
    }
}
