package com.fenvilin.libs.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Bitmaps for toolbar icons and dividers: a drawable resource redrawn in one colour (its shape kept
 * by its alpha), and a vertical gradient strip. The other bitmap helper names extend this class.
 */
public class BitmapUtil {

    protected BitmapUtil() {
    }

    /** Draws the drawable resource at its own size, every visible pixel painted in {@code color}. */
    public static Bitmap getTintedBitmap(Context context, int resId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, resId).mutate();
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap tintBitmap(Context context, int resId, int color) {
        return getTintedBitmap(context, resId, color);
    }

    public static Bitmap tintResource(Context context, int resId, int color) {
        return getTintedBitmap(context, resId, color);
    }

    /** A width x height strip fading from {@code color} at the top to transparent at the bottom. */
    public static Bitmap createGradientBitmap(int width, int height, int color) {
        width = Math.max(1, width);
        height = Math.max(1, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, 0, 0, height, color, color & 0x00FFFFFF, Shader.TileMode.CLAMP));
        new Canvas(bitmap).drawRect(0, 0, width, height, paint);
        return bitmap;
    }
}
