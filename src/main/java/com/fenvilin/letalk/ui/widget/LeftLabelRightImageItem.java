/*
 * Horizontal row built in code: a label that fills the width and a trailing image, added in that
 * order by initViews, which every constructor calls once. The setters only forward text or a
 * drawable to the two children.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilin.libs.util.DensityUtils;
import com.fenvilin.letalk.R;

public class LeftLabelRightImageItem extends LinearLayout {
    private TextView label;
    private ImageView image;

    public LeftLabelRightImageItem(Context context) {
        super(context);
        initViews(context);
    }

    public LeftLabelRightImageItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LeftLabelRightImageItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LeftLabelRightImageItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);

        if (label == null) {
            label = new TextView(context);
            label.setTextAppearance(getContext(), R.style.LeTalk_TextAppearance_T9);
            label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // Zero width with weight 1 gives the label all width left after the image. It sets no
            // line limit or ellipsis, so long text wraps within the row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
            label.setLayoutParams(params);
        }
        if (image == null) {
            image = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            // A fixed 10dp gap before the image, converted to pixels for the screen density, and
            // the common horizontal margin after it so the image does not touch the right edge.
            params.leftMargin = DensityUtils.dp2px(context, 10f);
            params.rightMargin = getResources().getDimensionPixelSize(R.dimen.common_horizontal_margin);
            image.setLayoutParams(params);
        }
        addView(label);
        addView(image);
    }

    public void setLabel(@StringRes int id) {
        label.setText(id);
    }

    public void setLabel(String label) {
        this.label.setText(label);
    }

    /**
     * Forwards the drawable id to ImageView.setImageResource; the image wraps its content, so its
     * size follows the drawable.
     */
    public void setImageResoure(@DrawableRes int id) {
        image.setImageResource(id);
    }
}
