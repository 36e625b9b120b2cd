package com.fenvilin.letalk.ui.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Compresses an image file into the cache folder: the image is scaled down by powers of two until
 * its longer side fits the level's bound, then written as JPEG. Runs on the calling thread and
 * reports through the callback.
 */
public class ImageCompressor {

    public interface CompressCallback {
        void onSuccess(File outFile);

        void onError(Exception e);
    }

    private final Context context;
    private File source;
    private int level = 1;
    private CompressCallback callback;

    private ImageCompressor(Context context) {
        this.context = context;
    }

    public static ImageCompressor with(Context context) {
        return new ImageCompressor(context);
    }

    public ImageCompressor load(File file) {
        this.source = file;
        return this;
    }

    /**
     * 1 keeps up to 2560 px on the longer side, 2 up to 1920 px, 3 and above up to 1280 px.
     */
    public ImageCompressor setLevel(int level) {
        this.level = level;
        return this;
    }

    public ImageCompressor setCallback(CompressCallback callback) {
        this.callback = callback;
        return this;
    }

    public void start() {
        try {
            File out = compress();
            if (callback != null) {
                callback.onSuccess(out);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    private File compress() throws IOException {
        if (source == null || !source.isFile()) {
            throw new IOException("no image file: " + source);
        }
        int bound = level <= 1 ? 2560 : level == 2 ? 1920 : 1280;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > bound) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + source);
        }
        File out = new File(context.getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream stream = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        } finally {
            stream.close();
            bitmap.recycle();
        }
        return out;
    }
}
