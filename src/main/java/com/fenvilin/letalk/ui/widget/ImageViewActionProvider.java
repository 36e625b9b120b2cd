/*
 * Builds the custom action view for a menu item: a Fresco-loaded icon, a badge and a title, with a
 * click callback that reports an integer code. Each setter stores its value in a field, and also
 * updates the view once onCreateActionView has created it. Values set before the view exists are
 * therefore applied when it is built. A non-empty uri takes priority over a drawable resource id;
 * with neither, the icon is hidden.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v4.view.ActionProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.libs.util.DensityUtils;
import com.fenvilin.letalk.R;

public class ImageViewActionProvider extends ActionProvider {

    private String mUri;
    private int mResId;
    private int mBadge;
    private String mTitle;
    private SimpleDraweeView mIvIcon;
    private TextView mTvBadge;
    private TextView mTvTitle;
    private boolean isShowNum;
    private OnViewClickListener mOnClickListener;
    private int mWhat;

    public ImageViewActionProvider(Context context) {
        super(context);
    }

    @Override
    public View onCreateActionView() {
        // The item view is a square whose side is the default action bar height.
        int widthAndHeight = getContext().getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(widthAndHeight, widthAndHeight);
        // 用于创建一个View
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.menu_image_vew_badge_provider, null, false);
        // Inflating with a null root discards the root's XML layout params, so the square params
        // are set here explicitly.
        itemView.setLayoutParams(layoutParams);
        mIvIcon = (SimpleDraweeView) itemView.findViewById(R.id.iv_icon);
        if (!TextUtils.isEmpty(mUri)) {
            mIvIcon.setImageURI(mUri);
            mIvIcon.setVisibility(View.VISIBLE);
        } else if (mResId > 0) {
            mIvIcon.setImageURI("res:///" + mResId);
            mIvIcon.setVisibility(View.VISIBLE);
        } else {
            mIvIcon.setVisibility(View.GONE);
        }
        mTvBadge = (TextView) itemView.findViewById(R.id.tv_badge);
        setTvBadge(mBadge, isShowNum);
        mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        mTvTitle.setText(mTitle);
        itemView.setOnClickListener(mViewClickListener);
        return itemView;
    }

    /**
     * Shows a badge only when num is above zero. With isShowNum, 5 shows "5" in a 14dp square, and
     * 120 shows "99+" in a box 24dp wide with 2dp side padding; otherwise a blank 12dp dot
     * appears. The values are stored first, so a call made before the view exists still takes
     * effect.
     */
    public void setTvBadge(int num, boolean isShowNum) {
        this.mBadge = num;
        this.isShowNum = isShowNum;
        if (mTvBadge != null) {
            if (num > 0) {
                if (isShowNum) {
                    mTvBadge.setText(num > 99 ? "99+" : (num + ""));
                    mTvBadge.getLayoutParams().height = DensityUtils.dp2px(getContext(), 14f);
                    mTvBadge.getLayoutParams().width = DensityUtils.dp2px(getContext(), num > 99 ? 24f : 14f);
                    int padding = num > 99 ? DensityUtils.dp2px(getContext(), 2f) : 0;
                    mTvBadge.setPadding(padding, 0, padding, 0);
                } else {
                    // Only a dot, with no text.
                    mTvBadge.setText("");
                    mTvBadge.getLayoutParams().height = DensityUtils.dp2px(getContext(), 12f);
                    mTvBadge.getLayoutParams().width = DensityUtils.dp2px(getContext(), 12f);
                    mTvBadge.setPadding(0, 0, 0, 0);
                }
                // The layout params were changed in place, which does not trigger a new layout by
                // itself.
                mTvBadge.requestLayout();
                mTvBadge.setVisibility(View.VISIBLE);
            } else {
                mTvBadge.setVisibility(View.GONE);
            }
        }
    }

    public void setImageResource(@DrawableRes int resId) {
        if (mIvIcon != null) {
            mIvIcon.setImageURI("res:///" + resId);
            mIvIcon.setVisibility(View.VISIBLE);
        }
        this.mResId = resId;
    }

    /**
     * An empty or null uri hides the icon rather than falling back to the stored resource id.
     */
    public void setImage(String uri) {
        this.mUri = uri;
        if (mIvIcon != null) {
            if (!TextUtils.isEmpty(mUri)) {
                mIvIcon.setImageURI(mUri);
                mIvIcon.setVisibility(View.VISIBLE);
            } else {
                mIvIcon.setVisibility(View.GONE);
            }
        }
    }

    public void setTitle(String title) {
        this.mTitle = title;
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    public void setOnViewClickListener(int what, OnViewClickListener l) {
        this.mWhat = what;
        this.mOnClickListener = l;
    }

    /**
     * Reads mOnClickListener at click time, so a listener set after the view was created is still
     * used; with none set, a click does nothing.
     */
    private View.OnClickListener mViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(mWhat, v);
            }
        }
    };

    public interface OnViewClickListener {
        void onClick(int what, View v);
    }
}
