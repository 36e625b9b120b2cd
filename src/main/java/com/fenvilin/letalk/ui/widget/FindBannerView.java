/*
 * Banner row built on BaseIndicatorBanner: onCreateItemView inflates one page per FindBanner in
 * dataList, loads its image and forwards taps to the listener. The loop flag records which setter
 * was used last, so resumeLoop restarts the banner only for a looping source, while pauseLoop
 * always stops scrolling.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.find.FindBanner;
import com.fenvilin.libs.banner.BaseIndicatorBanner;

import java.util.List;

/**
 * The banner row of the find tab: one image per banner, turning by itself when there are several
 * (setLoopFindBanner) or standing still (setNotLoopFindBanner). A tap hands the banner to the
 * listener.
 */
public class FindBannerView extends BaseIndicatorBanner<FindBanner, FindBannerView> {
    /**
     * Optional; taps do nothing while it is null.
     */
    private OnBannerClickListener listener;
    private boolean loop;

    public FindBannerView(Context context) {
        super(context);
    }

    public FindBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FindBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View onCreateItemView(final int position) {
        View item = View.inflate(context, R.layout.find_banner, null);
        SimpleDraweeView image = (SimpleDraweeView) item.findViewById(R.id.sdv);
        // A null entry gives a page with no image that ignores taps.
        final FindBanner banner = dataList.get(position);
        // An empty URL leaves the image unset.
        if (banner != null && !TextUtils.isEmpty(banner.getImageUrl())) {
            image.setImageURI(banner.getImageUrl());
        }
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && banner != null) {
                    listener.onBannerClick(banner);
                }
            }
        });
        return item;
    }

    public void setLoopFindBanner(List<FindBanner> banners) {
        loop = true;
        // setSource returns the banner itself, so setup can be chained.
        setSource(banners).setup();
    }

    public void setNotLoopFindBanner(List<FindBanner> banners) {
        loop = false;
        setSource(banners).setup();
        // Stopped right after setup so a non-looping banner stays where it is.
        stopScroll();
    }

    public void pauseLoop() {
        stopScroll();
    }

    /**
     * After setNotLoopFindBanner this does nothing, so a paused still banner is not set turning.
     */
    public void resumeLoop() {
        if (loop) {
            setup();
        }
    }

    public void setListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    public interface OnBannerClickListener {
        void onBannerClick(FindBanner banner);
    }
}
