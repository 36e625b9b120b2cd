/*
 * A banner whose pages each show one entry's image from the inherited data list and report taps on
 * that image to a registered listener.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.BannerEntity;
import com.fenvilin.letalk.utils.AvatarLoader;
import com.fenvilin.libs.banner.BaseIndicatorBanner;

public class FindBanner extends BaseIndicatorBanner<BannerEntity, FindBanner> {

    private OnBannerClickListener listener;

    public FindBanner(Context context) {
        this(context, null);
    }

    public FindBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FindBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View onCreateItemView(final int position) {
        // A fresh page view is inflated on each call; the image is loaded only when the entry is
        // non-null and its URL is non-empty.
        View inflate = View.inflate(context, R.layout.find_banner, null);
        SimpleDraweeView sdv = (SimpleDraweeView) inflate.findViewById(R.id.sdv);
        if (dataList != null && !dataList.isEmpty()) {
            BannerEntity data = dataList.get(position);
            if (data != null && !TextUtils.isEmpty(data.imageUrl)) {
                AvatarLoader.loadImage(sdv, data.imageUrl);
            }
            // The click listener is attached even when the entry has no image, as long as the list
            // is non-empty.
            sdv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The entry is looked up again at tap time, so it reflects the list as it
                        // is then, and the listener is null-checked then too, so it can be set
                        // after pages are built.
                        listener.onItemClick(dataList.get(position));
                    }
                }
            });
        }
        return inflate;
    }

    public interface OnBannerClickListener {
        void onItemClick(BannerEntity entity);
    }

    public void setListener(OnBannerClickListener listener) {
        this.listener = listener;
    }
}
