/*
 * Guide pager built on BaseIndicatorBanner with bitmaps as data: each page is a FrameLayout
 * holding a centre-cropped image, and only the last page also gets a bottom-centred enter button
 * that calls the jump listener. getData hands back the banner's own list.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvilin.letalk.R;
import com.fenvilin.libs.banner.BaseIndicatorBanner;

import java.util.List;

/**
 * 首次启动的引导图: one page per guide image; the last page has the button that leaves the guide.
 */
public class GuideBanner extends BaseIndicatorBanner<Bitmap, GuideBanner> {

    private OnJumpClickListener onJumpClickListener;

    public GuideBanner(Context context) {
        // Both shorter constructors chain to the three-argument one, passing null attributes and
        // style 0.
        this(context, null);
    }

    public GuideBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View onCreateItemView(int position) {
        FrameLayout page = new FrameLayout(context);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageBitmap(dataList.get(position));
        page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only the last index gets the button; with one image that single page has it.
        if (position == dataList.size() - 1) {
            Button enter = new Button(context);
            enter.setText(R.string.guide_enter);
            enter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, the button does nothing.
                    if (onJumpClickListener != null) {
                        onJumpClickListener.onJump();
                    }
                }
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // 48 dp turned into pixels; at density 3.0 that is 144 px above the bottom edge.
            params.bottomMargin = (int) (48 * getResources().getDisplayMetrics().density);
            page.addView(enter, params);
        }
        return page;
    }

    public List<Bitmap> getData() {
        // Returns the list itself, so changes made by the caller show up in the banner's data.
        return dataList;
    }

    public void setOnJumpClickL(OnJumpClickListener listener) {
        this.onJumpClickListener = listener;
    }

    public interface OnJumpClickListener {
        void onJump();
    }
}
