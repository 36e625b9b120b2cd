/*
 * Wraps Glide image loading into ImageViews, choosing a placeholder, an error image and a disk
 * cache strategy for each call. loadImage and loadImageWithFallback route by the string: an empty
 * one sets the error resource directly, an http: or https: prefix goes to Glide as a remote URL,
 * and anything else is treated as a local file path that must exist. loadImageWithCallback hands
 * the loaded drawable to an ImageCallback before setting it on the view. pauseRequests and
 * resumeRequests toggle the request state of the Glide manager for a context.
 */
package com.fenvilin.player.strongclasslib.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;

public class GlideUtils {
    public static void loadImage(Context context, String url, ImageView imageView) {
        // Delegates to loadImageWithFallback with error image 0, so an empty url calls
        // setImageResource(0).
        loadImageWithFallback(context, url, imageView, 0, 0);
    }

    public static void loadImageWithOptions(Context context, String url, ImageView imageView, com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy, int defaultImg, int errorImg) {
        com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();
        // Resource ids of 0 or less leave the option unset, so passing 0 keeps Glide's default for
        // that state.
        if (defaultImg > 0){
            requestOptions.placeholder(defaultImg);
        }
        if (errorImg > 0){
            requestOptions.error(errorImg);
        }
        requestOptions.diskCacheStrategy(diskCacheStrategy);
        com.bumptech.glide.Glide.with(context).load(url).apply(requestOptions).into(imageView);
    }

    private static boolean isUrl(String str) {
        if (str.startsWith("http:") || str.startsWith("https:") ){
            return true;
        }
        return false;
    }

    public static void loadImageOrPlaceholder(Context context, String url, ImageView imageView,int placeholder) {
        // A missing or unreadable path shows the placeholder directly without starting a Glide
        // request.
        File file = toExistingFile(url);
        if (file == null) {
            imageView.setImageResource(placeholder);
            return;
        }
        com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();
        requestOptions.placeholder(placeholder);
        com.bumptech.glide.Glide.with(context).load(file).apply(requestOptions).into(imageView);
    }

    /**
     * Returns the File only when it exists. A null path makes the File constructor throw
     * NullPointerException, which is caught and yields null.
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

    public static void loadImageWithCallback(Context context, String photoUrl, com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy, int errorImg, ImageView imageView, final ImageCallback callback) {
        // Returns without invoking the callback when the url is empty or the view is null, so
        // callers cannot rely on onSuccess or onError firing.
        if (TextUtils.isEmpty(photoUrl) || imageView == null) {
            return;
        }
        com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();
        requestOptions.diskCacheStrategy(diskCacheStrategy);
        // errorImg is used only as the placeholder; no error drawable is set in these options.
        requestOptions.placeholder(errorImg);
        // A custom target is used instead of into(imageView) so the callback sees the drawable;
        // the target sets the view itself after notifying the callback.
        com.bumptech.glide.Glide.with(context).load(photoUrl).apply(requestOptions).into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                if (callback != null) {
                    callback.onSuccess(resource);
                }
                if (imageView != null) {
                    imageView.setImageDrawable(resource);
                }
            }
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // The failure drawable goes to the callback first and is then set on the view.
                super.onLoadFailed(errorDrawable);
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
     * For remote loads errorImg serves as both placeholder and error image, and the RESOURCE
     * strategy caches the decoded resource on disk.
     */
    public static void loadImageWithFallback(Context context, String url, ImageView imageView, int ignore, int errorImg) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(errorImg);
        } else if (isUrl(url)) {
            com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();
            requestOptions.placeholder(errorImg);
            requestOptions.error(errorImg);
            requestOptions.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE);
            com.bumptech.glide.Glide.with(context).load(url).apply(requestOptions).into(imageView);
        } else {
            loadImageOrPlaceholder(context, url, imageView, errorImg);
        }
    }

    public static void resumeRequests(Context context) {
        try {
            // Checking isPaused first avoids redundant state changes; any exception from Glide is
            // swallowed, so the call becomes a no-op.
            if (com.bumptech.glide.Glide.with(context).isPaused()) {
                com.bumptech.glide.Glide.with(context).resumeRequests();
            }
        } catch (Exception e) {
        }
    }

    public static void pauseRequests(Context context) {
        try {
            if (!com.bumptech.glide.Glide.with(context).isPaused()) {
                com.bumptech.glide.Glide.with(context).pauseRequests();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only placeholder and error are set, so Glide's default disk cache strategy applies.
     */
    public static void loadImageResized(Context context, String url, int defaultImg, int errorImg, ImageView imageView) {
        com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();
        requestOptions.placeholder(defaultImg);
        requestOptions.error(errorImg);
        com.bumptech.glide.Glide.with(context).load(url).apply(requestOptions).into(imageView);
    }

    public static void loadImageFromUri(Context context, Uri uri, int defaultImg, int errorImg, ImageView imageView) {
        com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();
        requestOptions.placeholder(defaultImg);
        requestOptions.error(errorImg);
        com.bumptech.glide.Glide.with(context).load(uri).apply(requestOptions).into(imageView);
    }

    /**
     * Receives the result of loadImageWithCallback; onError gets whatever failure drawable Glide
     * supplies, which is marked nullable.
     */
    public static interface ImageCallback {
        void onError(Drawable drawable);

        void onSuccess(Drawable drawable);
    }
}
