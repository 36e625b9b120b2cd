/*
 * Supplies a menu action view, inflated from a layout, that shows a title and a badge, and
 * forwards clicks on it with a caller-chosen integer. Title and badge values are kept in fields,
 * so the setters may be called before the view exists. onCreateActionView applies the stored
 * values, and setter calls made after that update the views at once.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v4.view.ActionProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilin.libs.util.DensityUtils;
import com.fenvilin.letalk.R;

public class TextViewActionProvider extends ActionProvider {

    /**
     * Creates a new instance.
     *
     * @param context Context for accessing resources.
     */
    public TextViewActionProvider(Context context) {
        super(context);
    }

    /**
     * Null until onCreateActionView runs; until then the setters only store their value.
     */
    private TextView mTvTitle;
    private TextView mTvBadge;
    private String mTitle;
    private int mBadge;
    private boolean isShowNum;

    private int mWhat;
    private OnViewClickListener mOnClickListener;

    @Override
    public View onCreateActionView() {

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Inflated without a parent, so the params built above are attached by hand.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.menu_text_badge_provider, null, false);
        view.setLayoutParams(params);

        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvBadge = (TextView) view.findViewById(R.id.tv_badge);
        mTvTitle.setText(mTitle);
        // Replays the badge state stored by any earlier setTvBadge call.
        setTvBadge(mBadge, isShowNum);
        view.setOnClickListener(mViewClickListener);

        return view;
    }

    /**
     * Text to show.
     *
     * @param resId Text resId.
     */
    public void setText(@StringRes int resId) {
        // The resolved string is kept so that an action view created later shows it too.
        mTitle = getContext().getResources().getString(resId);
        if (mTvTitle != null) {
            mTvTitle.setText(resId);
        }
    }

    /**
     * Text to show.
     *
     * @param title Text.
     */
    public void setText(String title) {
        mTitle = title;
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    /**
     * Added variable badge.
     *
     * @param module_mail_num  Variable badger.
     * @param isShowNum whether show number.
     */
    public void setTvBadge(int module_mail_num, boolean isShowNum) {
        mBadge = module_mail_num;
        this.isShowNum = isShowNum;
        // Counts above 99 show "99+" in a 30dp-wide badge with 4dp side padding; smaller counts use
        // a 20dp by 14dp badge; without numbers the badge is a 12dp dot with no text.
        if (mTvBadge != null) {
            // A count of zero or below hides the badge with GONE and leaves its size unchanged.
            if (module_mail_num > 0) {
                if (isShowNum) {
                    // For example, 150 shows "99+" and 7 shows "7".
                    mTvBadge.setText(module_mail_num > 99 ? "99+" : module_mail_num + "");
                    mTvBadge.getLayoutParams().height = DensityUtils.dip2px(getContext(), 14.0F);
                    if (module_mail_num > 99) {
                        mTvBadge.getLayoutParams().width = DensityUtils.dip2px(getContext(), 30.0F);
                        mTvBadge.setPadding(DensityUtils.dip2px(getContext(), 4.0F), 0,
                                DensityUtils.dip2px(getContext(), 4.0F), 0);
                    } else {
                        mTvBadge.getLayoutParams().width = DensityUtils.dip2px(getContext(), 20.0F);
                        mTvBadge.setPadding(0, 0, 0, 0);
                    }
                } else {
                    mTvBadge.setText("");
                    mTvBadge.getLayoutParams().height = DensityUtils.dip2px(getContext(), 12.0F);
                    mTvBadge.getLayoutParams().width = DensityUtils.dip2px(getContext(), 12.0F);
                    mTvBadge.setPadding(0, 0, 0, 0);
                }
                // The layout params were changed in place, so a layout pass is requested for them
                // to take effect.
                mTvBadge.requestLayout();
                mTvBadge.setVisibility(View.VISIBLE);
            } else {
                mTvBadge.setVisibility(View.GONE);
            }
        }
    }

    private View.OnClickListener mViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // mWhat is read at click time, so the value from the latest setOnViewClickListener
            // call is reported.
            if (mOnClickListener != null) {
                mOnClickListener.onClick(mWhat, v);
            }
        }
    };

    public void setOnViewClickListener(int what, OnViewClickListener listener) {
        // Replaces any previous listener; passing null stops click reports.
        mWhat = what;
        mOnClickListener = listener;
    }

    /**
     * Callback for clicks on the action view.
     */
    public interface OnViewClickListener {
        void onClick(int what, View v);
    }
}
