/*
 * Sets Glide's cache sizes when Glide loads this module: a 250 MB internal disk cache, plus a
 * memory cache and a bitmap pool that are each sized to an eighth of the heap limit. It registers
 * no extra components.
 */
package com.fenvilin.player.strongclasslib.common;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.GlideBuilder;

public class CmakeGlideModelConfig implements com.bumptech.glide.module.GlideModule {

    //缓存图片的最大值
    int diskCacheSize = 250 * 1024 * 1024;
    /**
     * The cast applies before the division, so this is the int heap limit divided by 8; a 256 MB
     * limit gives 32 MB.
     */
    int memoryCacheSize = (int) Runtime.getRuntime().maxMemory() / 8;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        //设置磁盘缓存空间大小
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, diskCacheSize));
        //设置内存缓存空间大小
        builder.setMemoryCache(new LruResourceCache(memoryCacheSize));
        // The pool gets the same size as the memory cache, so together they can hold up to a
        // quarter of the heap.
        builder.setBitmapPool(new LruBitmapPool(memoryCacheSize));
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull com.bumptech.glide.Glide glide, @NonNull com.bumptech.glide.Registry registry) {

    }
}
