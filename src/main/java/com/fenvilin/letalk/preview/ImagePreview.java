package com.fenvilin.letalk.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenvilin.letalk.ui.activity.LeTalkCommonWebActivity;

/**
 * The in-app browser for an H5 link (UrlJumpProtocol's H5 and plain links, a shared course or
 * goods): the address opens in LeTalkCommonWebActivity.
 */
public class ImagePreview {

    private ImagePreview() {
    }

    /**
     * Collects the browser's animations; show(url) opens it. The web screen draws its own bars,
     * title and background, so those settings are accepted and have no effect.
     */
    public static class ImagePreviewBuilder {
        private final Context context;
        private int enterAnim;
        private int exitAnim;

        public ImagePreviewBuilder(Context context) {
            this.context = context;
        }

        public ImagePreviewBuilder setStartIndex(int startIndex) {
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
         * The first pair animates the browser in, the second one out; the browser closes itself,
         * so only the opening pair is played here.
         */
        public ImagePreviewBuilder setEnterExitAnim(int enterAnim, int exitAnim, int closeEnterAnim, int closeExitAnim) {
            this.enterAnim = enterAnim;
            this.exitAnim = exitAnim;
            return this;
        }

        public void show(String url) {
            context.startActivity(new Intent(context, LeTalkCommonWebActivity.class).setData(Uri.parse(url)));
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
            }
        }
    }
}
