/*
 * Provides a page element that fills its bounds with a centred, green-styled TextView, which
 * subclasses reach through the protected textView field. setText passes text straight to that
 * view. Each measure pass may replace the initial 12sp size with a pixel size taken from a
 * dimension resource.
 */
package com.fenvilin.player.strongclasslib.player.control.core;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.control.PlayerElement;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;

public class PlayerElementButton extends PlayerElement {
    protected TextView textView;

    public PlayerElementButton(Context context) {
        this(context, null);
    }

    public PlayerElementButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerElementButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        textView = new TextView(getContext());
        addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_green_rect_bj));
        textView.setTextColor(getContext().getResources().getColor(R.color.leke_green));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setGravity(Gravity.CENTER);

    }

    public void setText(String text) {
        textView.setText(text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // When ScreenScaleUtils.scale is 0, the text keeps the 12sp set in initView. Otherwise
        // every measure pass sets the size from player_test_page_size_sp14.
        if (ScreenScaleUtils.scale != 0) {
            updateTextSize();
        }
    }

    private void updateTextSize() {
        // getDimension already returns pixels, so the unit is COMPLEX_UNIT_PX to keep the value
        // from being scaled a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.player_test_page_size_sp14));
    }
}
