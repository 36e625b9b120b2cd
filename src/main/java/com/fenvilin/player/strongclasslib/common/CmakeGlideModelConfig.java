package com.fenvilin.player.strongclasslib.common;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.c.b.a.k;
import com.bumptech.glide.c.b.b.f_2;
import com.bumptech.glide.c.b.b.h_2;
import com.bumptech.glide.d_2;

public class CmakeGlideModelConfig implements com.bumptech.glide.d.c_2 {

    //缓存图片的最大值
    int diskCacheSize = 250 * 1024 * 1024;
    /**
     * Heap limit divided by eight: a 256 MB heap gives 33,554,432 bytes. The disk limit above is
     * 262,144,000 bytes.
     */
    int memoryCacheSize = (int) Runtime.getRuntime().maxMemory() / 8;

    @Override
    public void a(Context context, d_2 builder) {
        //设置磁盘缓存空间大小
        builder.a(new f_2(context, diskCacheSize));
        //设置内存缓存空间大小
        builder.a(new h_2(memoryCacheSize));
        builder.a(new k(memoryCacheSize));
    }

    @Override
    public void a(@NonNull Context context, @NonNull com.bumptech.glide.c_2 glide, @NonNull com.bumptech.glide.h_2 registry) {

    }
}
