package com.fenvilin.letalk.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenvilin.letalk.ui.activity.PreviewMessageImagesActivity;

import java.util.ArrayList;

/**
 * Full-screen preview of a picture given by its address (H5 links, payment codes), shown in the
 * app's image pager (PreviewMessageImagesActivity, with the address as its only image).
 */
public class ImagePreview {

    private ImagePreview() {
    }

    /**
     * Collects the preview's start page and animations; show(url) opens it. The pager draws its
     * own bars, title and background, so those settings are accepted and have no effect.
     */
    public static class ImagePreviewBuilder {
        private final Context context;
        private int startIndex;
        private int enterAnim;
        private int exitAnim;

        public ImagePreviewBuilder(Context context) {
            this.context = context;
        }

        public ImagePreviewBuilder setStartIndex(int startIndex) {
            this.startIndex = startIndex;
            return this;
        }

        public ImagePreviewBuilder setTopBarColor(int colorRes) {
            return this;
        }

        public ImagePreviewBuilder setBottomBarColor(int colorRes) {
            return this;
        }

        public ImagePreviewBuilder setTitleColor(int colorRes) {
            return this;
        }

        public ImagePreviewBuilder setSubTitleColor(int colorRes) {
            return this;
        }

        public ImagePreviewBuilder setTitleSize(float titleSize) {
            return this;
        }

        public ImagePreviewBuilder setShowIndicator(boolean showIndicator) {
            return this;
        }

        public ImagePreviewBuilder setShowBottomBar(boolean showBottomBar) {
            return this;
        }

        public ImagePreviewBuilder setSaveEnabled(boolean saveEnabled) {
            return this;
        }

        public ImagePreviewBuilder setShowCount(boolean showCount) {
            return this;
        }

        public ImagePreviewBuilder setBackground(int colorRes) {
            return this;
        }

        public ImagePreviewBuilder setEmptyIcon(int drawableRes) {
            return this;
        }

        public ImagePreviewBuilder setDividerColor(int colorRes) {
            return this;
        }

        public ImagePreviewBuilder setPageMargin(int pageMargin) {
            return this;
        }

        public ImagePreviewBuilder setFullScreen(boolean fullScreen) {
            return this;
        }

        /**
         * The first pair animates the preview in, the second one out; the pager closes itself,
         * so only the opening pair is played here.
         */
        public ImagePreviewBuilder setEnterExitAnim(int enterAnim, int exitAnim, int closeEnterAnim, int closeExitAnim) {
            this.enterAnim = enterAnim;
            this.exitAnim = exitAnim;
            return this;
        }

        public void show(String url) {
            ArrayList<String> images = new ArrayList<>();
            images.add(url);
            Intent intent = new Intent(context, PreviewMessageImagesActivity.class);
            intent.putStringArrayListExtra("KEY_IMAGES", images);
            intent.putExtra("KEY_CUR_IMAGES", images.get(startIndex));
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
            }
        }
    }
}
