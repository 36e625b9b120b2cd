package com.fenvilin.player.strongclasslib.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;

/**
 * Static helpers that start image loads into an ImageView or report the result through
 * ImageCallback.
 */
public class GlideUtils {
    /**
     * The error image is 0, so an empty url hands resource id 0 to setImageResource.
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        loadImageWithFallback(context, url, imageView, 0, 0);
    }

    /**
     * A default or error image id of 0 or below is left out of the options; the disk cache
     * strategy is always applied.
     */
    public static void loadImageWithOptions(Context context, String url, ImageView imageView, com.bumptech.glide.c.b.i_2 diskCacheStrategy, int defaultImg, int errorImg) {
        com.bumptech.glide.f.e_2 requestOptions = new com.bumptech.glide.f.e_2();
        if (defaultImg > 0){
            requestOptions.b(defaultImg);
        }
        if (errorImg > 0){
            requestOptions.a(errorImg);
        }
        requestOptions.b(diskCacheStrategy);
        com.bumptech.glide.c_2.b(context).a(url).a(requestOptions).a(imageView);
    }

    private static boolean isUrl(String str) {
        if (str.startsWith("http:") || str.startsWith("https:") ){
            return true;
        }
        return false;
    }

    /**
     * A path naming no existing file makes no load request: the placeholder is set directly and
     * the method returns.
     */
    public static void loadImageOrPlaceholder(Context context, String url, ImageView imageView,int placeholder) {
        File file = toExistingFile(url);
        if (file == null) {
            imageView.setImageResource(placeholder);
            return;
        }
        com.bumptech.glide.f.e_2 requestOptions = new com.bumptech.glide.f.e_2();
        requestOptions.b(placeholder);
        com.bumptech.glide.c_2.b(context).a(file).a(requestOptions).a(imageView);
    }

    /**
     * Returns null for a missing file. Any exception is caught, including the one a null path
     * raises, and also gives null.
     */
    private static File toExistingFile(String path) {
        try {
            File file = new File(path);
            if (file.exists()){
                return file;
            }
            return null;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * An empty photoUrl or a null imageView returns at once, and the callback is never called.
     */
    public static void loadImageWithCallback(Context context, String photoUrl, com.bumptech.glide.c.b.i_2 diskCacheStrategy, int errorImg, ImageView imageView, final ImageCallback callback) {
        if (TextUtils.isEmpty(photoUrl) || imageView == null) {
            return;
        }
        com.bumptech.glide.f.e_2 requestOptions = new com.bumptech.glide.f.e_2();
        requestOptions.b(diskCacheStrategy);
        requestOptions.b(errorImg);
        com.bumptech.glide.c_2.b(context).a(photoUrl).a(requestOptions).a(new com.bumptech.glide.f.a.f_2<Drawable>() {
            @Override
            public void a(@NonNull Drawable resource, @Nullable com.bumptech.glide.f.b.b_2<? super Drawable> transition) {
                if (callback != null) {
                    callback.onSuccess(resource);
                }
                if (imageView != null) {
                    imageView.setImageDrawable(resource);
                }
            }
            @Override
            public void c(@Nullable Drawable errorDrawable) {
                super.c(errorDrawable);
                if (callback != null) {
                    callback.onError(errorDrawable);
                }
                if (imageView != null) {
                    imageView.setImageDrawable(errorDrawable);
                }
            }
        });
    }

    /**
     * Empty url: errorImg is shown with no request. http/https url: loaded from the network.
     * Anything else is treated as a local file path.
     */
    public static void loadImageWithFallback(Context context, String url, ImageView imageView, int ignore, int errorImg) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(errorImg);
        } else if (isUrl(url)) {
            com.bumptech.glide.f.e_2 requestOptions = new com.bumptech.glide.f.e_2();
            requestOptions.b(errorImg);
            requestOptions.a(errorImg);
            requestOptions.b(com.bumptech.glide.c.b.i_2.d);
            com.bumptech.glide.c_2.b(context).a(url).a(requestOptions).a(imageView);
        } else {
            loadImageOrPlaceholder(context, url, imageView, errorImg);
        }
    }

    /**
     * Any exception here is swallowed.
     */
    public static void resumeRequests(Context context) {
        try {
            if (!com.bumptech.glide.c_2.b(context).a()) {
                com.bumptech.glide.c_2.b(context).b();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Any exception here is swallowed.
     */
    public static void pauseRequests(Context context) {
        try {
            if (com.bumptech.glide.c_2.b(context).a()) {
                com.bumptech.glide.c_2.b(context).c();
            }
        } catch (Exception e) {
        }
    }

    public static void loadImageResized(Context context, String url, int defaultImg, int errorImg, ImageView imageView) {
        com.bumptech.glide.f.e_2 requestOptions = new com.bumptech.glide.f.e_2();
        requestOptions.b(defaultImg);
        requestOptions.a(errorImg);
        com.bumptech.glide.c_2.b(context).a(url).a(requestOptions).a(imageView);
    }

    public static void loadImageFromUri(Context context, Uri uri, int defaultImg, int errorImg, ImageView imageView) {
        com.bumptech.glide.f.e_2 requestOptions = new com.bumptech.glide.f.e_2();
        requestOptions.b(defaultImg);
        requestOptions.a(errorImg);
        com.bumptech.glide.c_2.b(context).a(uri).a(requestOptions).a(imageView);
    }

    /**
     * onError may receive a null drawable.
     */
    public static interface ImageCallback {
        void onError(Drawable drawable);

        void onSuccess(Drawable drawable);
    }
}
