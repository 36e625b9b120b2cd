package com.fenvilin.libs.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces loaded from font files in the app's assets, each file loaded once. A file the assets
 * don't hold gives the default typeface.
 */
public class FontUtils {

    private static final Map<String, Typeface> CACHE = new HashMap<>();

    protected FontUtils() {
    }

    public static synchronized Typeface getTypeface(Context context, String fontFile) {
        Typeface typeface = CACHE.get(fontFile);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), fontFile);
            } catch (RuntimeException e) {
                typeface = Typeface.DEFAULT;
            }
            CACHE.put(fontFile, typeface);
        }
        return typeface;
    }
}
