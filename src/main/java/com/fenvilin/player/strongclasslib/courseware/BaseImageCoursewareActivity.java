/*
 * Loads a remote image into a TouchImageView through Glide. Any previous zoom is reset first, and
 * the scale type is chosen by whether the load fails or succeeds.
 */
package com.fenvilin.player.strongclasslib.courseware;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.custom.TouchImageView;
import com.fenvilin.player.strongclasslib.utils.GlideUtils;

/**
 * 图片课件基础类
 */
public class BaseImageCoursewareActivity extends CmakeCoursewareActivity {

    /**
     * 加载图片
     */
    protected void loadImage(String imageUrl, final TouchImageView imageView) {
        // Skips loading when the activity is already finishing.
        if (isFinishing()) {
            return;
        }
        if (imageView != null) {
            // Resets any leftover zoom so a new image never opens at the previous magnification.
            if (1.0f != imageView.getCurrentZoom()) {
                imageView.resetZoom();
            }
            // Caches the fetched data on disk and shows load_image_fail when the request fails.
            GlideUtils.loadImageWithCallback(this, imageUrl, DiskCacheStrategy.DATA, R.drawable.load_image_fail, imageView, new GlideUtils.ImageCallback() {
                @Override
                public void onError(Drawable drawable) {
                    if (imageView != null) {
                        if (imageView.getScaleType() != ImageView.ScaleType.CENTER_INSIDE) {
                            // CENTER_INSIDE shows the failure drawable whole, without cropping.
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        }
                    }
                }

                @Override
                public void onSuccess(Drawable drawable) {
                    if (imageView != null) {
                        if (imageView.getScaleType() != ImageView.ScaleType.CENTER_CROP) {
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                        // Reapplies the current zoom once the scale type has changed to
                        // CENTER_CROP.
                        imageView.setZoom(imageView.getCurrentZoom(), 0, 0);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
