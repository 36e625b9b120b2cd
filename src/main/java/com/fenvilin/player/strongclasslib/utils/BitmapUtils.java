/*
 * Static helpers that produce and reshape Android bitmaps: a video frame, a view snapshot, encoded
 * bytes, a JPEG round trip, scaling and rotation through one Matrix transform, and a file decode
 * downsampled toward a target box. decodeSampledBitmap reads the image bounds, derives the box,
 * and gets the sample factor from calculateInSampleSize, which builds on computeRawSampleSize.
 * Several helpers swallow exceptions and return null.
 */
package com.fenvilin.player.strongclasslib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.support.annotation.IntRange;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

public class BitmapUtils {
    /**
     * 截取视频帧
     *
     * @param time 帧的位置（毫秒）
     */
    public static Bitmap extractFrame(String dataSource, long time) {
        Bitmap frame = null;
        if (dataSource == null) return frame;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                retriever.setDataSource(dataSource, new HashMap<String, String>());
            } else {
                retriever.setDataSource(dataSource);
            }
            // getFrameAtTime takes microseconds, hence the multiply by 1000; OPTION_CLOSEST_SYNC
            // returns the sync frame nearest that time, not always the exact one.
            frame = retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (IllegalArgumentException ex) {

        } catch (RuntimeException ex) {

        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {

            }
        }
        return frame;
    }

    /**
     * 截取View图片
     *
     * @param view View
     * @return Bitmap
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = null;
        try {
            view.setDrawingCacheEnabled(true);
            Bitmap bmp = view.getDrawingCache();
            // If getDrawingCache returns null, createBitmap throws and the method returns null.
            bitmap = Bitmap.createBitmap(bmp);
            bmp.recycle();
            view.setDrawingCacheEnabled(false);
            view.destroyDrawingCache();
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    public static byte[] bitmapToBytes(final Bitmap bitmap, Bitmap.CompressFormat format) {
        return bitmapToBytes(bitmap, 100, format);
    }

    public static byte[] bitmapToBytes(final Bitmap bitmap, int compress, Bitmap.CompressFormat format) {
        byte[] data = null;
        if (bitmap == null) return data;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(format, compress, output);
        data = output.toByteArray();
        return data;
    }

    public static final Bitmap scaleBitmap(Bitmap source, float w, float h,
                                           boolean recycleSrc) {
        int sw = source.getWidth();
        int sh = source.getHeight();
        // The smaller ratio keeps the aspect ratio and fits inside w by h: 400x200 into 200x200
        // gives sx 0.5, sy 1, so 200x100.
        float sx = w / sw;
        float sy = h / sh;
        return transformBitmap(source, 0, 0, sw, sh, 0, sx < sy ? sx : sy,
                recycleSrc);
    }

    public static final Bitmap rotateBitmap(Bitmap source, int rotateInDegree) {
        int sw = source.getWidth();
        int sh = source.getHeight();
        return transformBitmap(source, 0, 0, sw, sh, rotateInDegree, 1,
                true);
    }

    public static final Bitmap transformBitmap(Bitmap source, int left, int top,
                                               int width, int height, int rotateInDegree, float scale,
                                               boolean recycleSrc) {
        Matrix m = new Matrix();
        m.postRotate(rotateInDegree);
        m.postScale(scale, scale);
        Bitmap newBitmap = Bitmap.createBitmap(source, left, top, width, height,
                m, false);
        if (recycleSrc && newBitmap != source && !source.isRecycled()) {
            source.recycle();
        }
        return newBitmap;
    }


    public static int
    calculateInSampleSize(
            BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeRawSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        // Raw factors up to 8 round up to a power of two (3 to 4, 5 to 8); larger ones round up to
        // a multiple of 8 (9 to 16).
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    private static int
    computeRawSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // lowerBound is the smallest factor bringing the pixel count under the cap; upperBound is
        // the largest keeping both sides at least minSideLength, or 128 without one. -1 disables
        // either constraint.
        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 :
                (int) Math.min(Math.floor(w / minSideLength),
                        Math.floor(h / minSideLength));

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // When both constraints are given and they overlap, upperBound wins.
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    public static Bitmap decodeSampledBitmap(File imgFile, float ww, float hh, Bitmap.Config config) {
        Bitmap bitmap = null;
        if (imgFile == null || !imgFile.exists()) return null;
        BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
        bfoOptions.inJustDecodeBounds = true;
        // This bounds-only pass fills outWidth and outHeight and returns no pixels.
        bitmap = BitmapFactory.decodeFile(imgFile.getPath(), bfoOptions);
        if (ww > 0 || hh > 0) {
            float scale = 0;
            // A zero side follows from the other by aspect ratio: a 1000x500 image with ww 200 and
            // hh 0 gets hh 100.
            if (ww == 0 || hh == 0) {
                if (ww == 0) ww = hh * bfoOptions.outWidth / bfoOptions.outHeight;
                if (hh == 0) hh = ww * bfoOptions.outHeight / bfoOptions.outWidth;
            } else {

                float wfw = 0;
                // An oversized image shrinks the box to its own aspect ratio: 2000x1000 into
                // 800x800 gives scale 2 and wfw 1600 > 800, so hh becomes 400. An image already
                // inside the box keeps its size and ends with factor 1.
                if (bfoOptions.outHeight > hh || bfoOptions.outWidth > ww) {
                    scale = (bfoOptions.outWidth * 1.0f) / (bfoOptions.outHeight * 1.0f);
                    wfw = scale * hh;
                    if (wfw > ww) {
                        hh = ww / scale;
                    } else {
                        ww = wfw;
                    }
                } else {
                    ww = bfoOptions.outWidth;
                    hh = bfoOptions.outHeight;
                }
            }
            // For the 800x400 box: lowerBound ceil(sqrt(2000000/320000)) = 3 exceeds upperBound
            // min(5, 2) = 2, so 3 is returned and rounds to 4.
            bfoOptions.inSampleSize = calculateInSampleSize(bfoOptions, (int) Math.min(ww, hh), (int) (ww * hh));
        }
        bfoOptions.inJustDecodeBounds = false;
        bfoOptions.inInputShareable = true;
        bfoOptions.inPreferredConfig = config;
        bfoOptions.inPurgeable = true;
        bitmap = BitmapFactory.decodeFile(imgFile.getPath(), bfoOptions);
        return bitmap;
    }

    /**
     * 无效的bitmap
     */
    private static boolean isEmptyBitmap(Bitmap src) {
        return src == null || src.getWidth() == 0 || src.getHeight() == 0;
    }

    /**
     * 通过JPEG压缩Bitmap
     */
    public static Bitmap compressToJpeg(Bitmap bitmap, @IntRange(from = 0, to = 100) int quality, boolean recycle) {
        Bitmap resultBitmap = null;
        try {
            if (!isEmptyBitmap(bitmap)) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The bitmap is encoded, optionally recycled only after its bytes are taken, then
                // decoded back, giving a new bitmap with the JPEG loss of that quality.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                byte[] bytes = baos.toByteArray();
                if (recycle && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                resultBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        } catch (Exception e) {
        }
        return resultBitmap;
    }

}
