/*
 * Image helpers: reading dimensions without decoding pixels, decoding a file scaled to screen
 * width with its EXIF rotation applied, resolving a Uri to a filesystem path, and dp/sp
 * conversion. decodeScaledBitmap chains getExifRotation, BitmapFactory, scaleBitmap and
 * rotateBitmap, and any failure along that chain ends in a null result.
 */
package com.fenvilin.letalk.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.meltavel.log.watcher.Debugger;

import java.io.File;
import java.io.IOException;

public class ImageUtils {

    public static Pair<Integer, Integer> getImageSize(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only bounds are decoded, so no pixel memory is allocated; outWidth stays -1 when the
        // file cannot be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth == -1) {
            return null;
        }
        int width = options.outWidth;
        int height = options.outHeight;
        return new Pair<>(width, height);
    }

    public static Bitmap decodeScaledBitmap(String imagePath, Context context) {
        Bitmap bitmap;

        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }

        if (!new File(imagePath).exists()) {
            return null;
        }

        try {
            // Rotation is read before decoding; an unreadable EXIF block yields 0, so the image is
            // then only scaled.
            int rotate = getExifRotation(imagePath);

            bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap == null) {
                return null;
            }

            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Compares the image width with the screen width. A 2160-pixel-wide image on a
            // 1080-pixel screen gives scale 2 and shrinks to 1080 wide by half its height; images
            // no wider than the screen keep their size.
            float scale = (float) bitmap.getWidth() / dm.widthPixels;

            if (scale > 1) {
                int newWidth = (int) (bitmap.getWidth() / scale);
                int newHeight = (int) (bitmap.getHeight() / scale);
                Bitmap scaledBitmap = ImageUtils.scaleBitmap(bitmap, newWidth, newHeight);
                Debugger.d("ImageUtils", "getBigBitmapForDisplay  bitmap  recycle");
                // The full-size bitmap is recycled only after the scaled copy exists.
                bitmap.recycle();
                bitmap = rotateBitmap(rotate, scaledBitmap);

            } else {
                bitmap = rotateBitmap(rotate, bitmap);
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 缩放图片
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {

        if (bitmap == null) {
            return null;
        }
        try {
            int bmpWidth = bitmap.getWidth();
            int bmpHeight = bitmap.getHeight();

            // 计算缩放比
            float scaleWidth = ((float) width / bmpWidth);
            float scaleHeight = ((float) height / bmpHeight);

            // 矩阵,设置缩放比
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);

            // 生成缩放后的图片
            Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth,
                    bmpHeight, matrix, true);

            return resizeBmp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 读取图片的旋转的角度
     *
     * @param path 图片绝对路径
     * @return 图片的旋转角度
     */
    private static int getExifRotation(String path) {
        int rotate = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure rotations map to angles; mirrored and transposed orientations
            // fall through to 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                default:
                    rotate = 0;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * 旋转图片
     *
     * @param angle  角度
     * @param bitmap 图片信息
     * @return Bitmap
     */
    private static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    /**
     * 获取图片的真实路径
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        String realPath = "";
        if (null == context || null == uri) {
            return realPath;
        }

        String scheme = uri.getScheme();
        // file Uris give their path directly. Any other scheme, or none, is queried through the
        // ContentResolver for the MediaStore DATA column. The result stays "" when the cursor is
        // null, the column is absent or there is no row.
        if (!TextUtils.isEmpty(scheme) && (ContentResolver.SCHEME_FILE).equalsIgnoreCase(scheme)) {
            realPath = uri.getPath();
        } else {
            String imageColumn = MediaStore.Images.ImageColumns.DATA;
            String[] proj = {imageColumn};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, proj, null, null,
                        null);
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(proj[0]);
                    if (columnIndex >= 0 && cursor.moveToFirst()) {
                        realPath = cursor.getString(columnIndex);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return realPath;
    }

    /**
     * dip转换成px
     */
    public static int dipToPx(Context context, float dip) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values to the nearest pixel, e.g. 15 dp at
        // density 1.5 gives 22.5 + 0.5 = 23 px.
        return (int) (dip * scale + 0.5f);
    }


    /**
     * 先按dip换算成px，再转换成sp
     */

    public static int pxToSp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // The px value first goes through dipToPx, then is divided by scaledDensity and rounded.
        // With density 2, scaledDensity 2 and px 10, dipToPx gives 20 and the result is 10.
        return (int) ((ImageUtils.dipToPx(context, px) / scale) + 0.5f);
    }

}
