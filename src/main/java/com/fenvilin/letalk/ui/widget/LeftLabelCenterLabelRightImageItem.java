/*
 * Horizontal row built entirely in code: a single-line left label, a right-aligned grey center
 * label that fills the leftover space, and a trailing image. Every constructor calls initViews
 * once, which creates the three children with their layout params and adds them in left-to-right
 * order. The setters forward text and the image to those children. setImageNextVisible rebuilds
 * the center label's params so the right margin sits on whichever view is last visible.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.os.Build;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilin.libs.util.DensityUtils;
import com.fenvilin.letalk.R;

/**
 * 左侧标签、中间标签（右对齐）、右侧图片组成的条目
 */
public class LeftLabelCenterLabelRightImageItem extends LinearLayout {
    private TextView leftLabel;
    private TextView centerLabel;
    private ImageView rightImage;

    public LeftLabelCenterLabelRightImageItem(Context context) {
        super(context);
        initViews(context);
    }

    public LeftLabelCenterLabelRightImageItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LeftLabelCenterLabelRightImageItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LeftLabelCenterLabelRightImageItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);

        if (leftLabel == null) {
            leftLabel = new TextView(context);
            leftLabel.setTextAppearance(getContext(), R.style.LeTalk_TextAppearance_T9);
            leftLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            leftLabel.setMaxLines(1);
            leftLabel.setEllipsize(TextUtils.TruncateAt.END);
            // With wrap-content width, LinearLayout measures this unweighted child first, so the
            // left label gets its full text width and the center label takes what remains.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.common_horizontal_margin);
            leftLabel.setLayoutParams(params);
        }
        if (centerLabel == null) {
            centerLabel = new TextView(context);
            centerLabel.setTextAppearance(getContext(), R.style.LeTalk_TextAppearance_T10);
            centerLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            centerLabel.setMaxLines(1);
            centerLabel.setEllipsize(TextUtils.TruncateAt.END);
            // Set after setTextAppearance so this grey replaces any color the T10 style applies.
            centerLabel.setTextColor(getResources().getColor(R.color.color_999999));
            // Zero width with weight 1 makes the center label absorb all leftover width; its text
            // is right-aligned and ellipsized at the end when it does not fit.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            params.weight = 1.0f;
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
            params.gravity = Gravity.CENTER_VERTICAL;
            centerLabel.setLayoutParams(params);
        }
        if (rightImage == null) {
            rightImage = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            // The image's left margin is a fixed 10dp, converted to pixels for the current
            // density.
            params.leftMargin = DensityUtils.dp2px(context, 10f);
            params.rightMargin = getResources().getDimensionPixelSize(R.dimen.common_horizontal_margin);
            rightImage.setLayoutParams(params);
        }
        addView(leftLabel);
        addView(centerLabel);
        addView(rightImage);
    }

    public void setLabel(@StringRes int id) {
        leftLabel.setText(id);
    }

    public void setLabel(String label) {
        leftLabel.setText(label);
    }

    public void setImageResoure(@DrawableRes int id) {
        rightImage.setImageResource(id);
    }

    /**
     * Takes a View visibility constant. For GONE, the center label gets the right margin the image
     * would have carried, so its text keeps its distance from the edge. For VISIBLE or INVISIBLE,
     * the image keeps that margin and the label's right margin is zero. Fresh params are built on
     * each call, so earlier params are fully replaced.
     */
    public void setImageNextVisible(int view) {
        rightImage.setVisibility(view);
        if (view == View.GONE) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            params.weight = 1.0f;
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
            params.rightMargin = getResources().getDimensionPixelSize(R.dimen.common_horizontal_margin);
            params.gravity = Gravity.CENTER_VERTICAL;
            centerLabel.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            params.weight = 1.0f;
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
            params.rightMargin = 0;
            params.gravity = Gravity.CENTER_VERTICAL;
            centerLabel.setLayoutParams(params);
        }
    }

    public void setCenterLabel(@StringRes int id) {
        centerLabel.setText(id);
    }

    public void setCenterLabel(String label) {
        centerLabel.setText(label);
    }

    /**
     * Both overrides only delegate. The children are created without ids, and Android saves view
     * state only for views with ids, so label text and the image are not kept across a state
     * restore through this view.
     */
    @Override
    @Nullable
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }
}
