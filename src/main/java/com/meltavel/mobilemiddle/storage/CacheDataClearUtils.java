/*
 * Deletes and measures this app's cache and data directories, leaving the file walking to
 * FileUtil. clearApplicationData chains the single-directory helpers and then empties any extra
 * paths. clearCache and getCacheCount run the same work on an RxJava io thread and deliver the
 * result on the Android main thread. They return the Disposable so a caller can cancel delivery.
 */
package com.meltavel.mobilemiddle.storage;

import android.content.Context;
import android.os.Environment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class CacheDataClearUtils {

    /**
     * 清除本应用内部缓存(/data/data/com.xxx.xxx/cache)
     */
    public static void clearInternalCache(Context context) {
        FileUtil.deleteDir(context.getCacheDir());
    }


    /**
     * 清除本应用内部文件(/data/data/com.xxx.xxx/files)
     */
    public static void clearFiles(Context context) {
        FileUtil.deleteDir(context.getFilesDir());
    }

    /**
     * 清除本应用外部缓存(/mnt/sdcard/Android/data/com.xxx.xxx/cache)
     */
    public static void clearExternalCache(Context context) {
        // With external storage not in the MEDIA_MOUNTED state, this method does nothing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            FileUtil.deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * 清除自定义目录下的缓存
     */
    public static void clearCustomCache(String dirPath) {
        // Unlike the other clear methods, this keeps the directory itself and deletes only its
        // contents.
        FileUtil.deleteDirWithoutSelf(dirPath);
    }

    /**
     * 清除本应用所有数据缓存
     */
    public static void clearApplicationData(Context context, String... filePaths) {
        // The three built-in directories are removed entirely, while custom paths keep their top
        // folder. A call with no varargs passes an empty array, which the length check skips.
        clearInternalCache(context);
        clearExternalCache(context);
        clearFiles(context);
        if (filePaths != null && filePaths.length > 0) {
            for (String filePath : filePaths) {
                clearCustomCache(filePath);
            }
        }
    }

    /**
     * 获取缓存大小
     */
    public static long getTotalCacheSize(Context context) {
        // The files directory is not counted. So with 3 MB of internal cache, 2 MB of mounted
        // external cache and 4 MB of files, this reports 5 MB, although clearApplicationData
        // removes all 9 MB.
        long cacheSize = FileUtil.getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheSize += FileUtil.getFolderSize(context.getExternalCacheDir());
        }
        return cacheSize;
    }


    /**
     * Clears without custom paths. An exception during deletion reaches the error consumer, which
     * reports false instead of true. A null consumer simply discards the result.
     */
    public static Disposable clearCache(Context context, final Consumer<Boolean> consumer) {
        return Observable.just(context)
                .subscribeOn(Schedulers.io())
                .map(new Function<Context, Boolean>() {
                    @Override
                    public Boolean apply(Context context) throws Exception {
                        CacheDataClearUtils.clearApplicationData(context);
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (consumer != null) {
                            consumer.accept(aBoolean);
                        }
                    }
                }, new Consumer<Throwable>() {@Override
                public void accept(Throwable throwable) throws Exception {
                    if (consumer != null) {
                        consumer.accept(false);
                    }
                }
                });
    }

    /**
     * Errors are reported as 0, so a caller cannot tell a failure from an empty cache.
     */
    public static Disposable getCacheCount(Context context, final Consumer<Long> consumer) {
        return Observable.just(context)
                .subscribeOn(Schedulers.io())
                .map(new Function<Context, Long>() {
                    @Override
                    public Long apply(Context context) throws Exception {
                        return CacheDataClearUtils.getTotalCacheSize(context);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long size) throws Exception {
                        if (consumer != null) {
                            consumer.accept(size);
                        }
                    }
                }, new Consumer<Throwable>() {@Override
                    public void accept(Throwable throwable) throws Exception {
                        if (consumer != null) {
                            consumer.accept(0L);
                        }
                    }
                });
    }

}
