package com.fenvilin.libs.graphics;

import android.content.Context;
import android.graphics.Typeface;

import com.fenvilin.libs.utils.FontUtils;

/** The library's typeface cache under this name: see {@link FontUtils}. */
public class TypefaceCache extends FontUtils {

    public static Typeface loadTypeface(Context context, String fontFile) {
        return getTypeface(context, fontFile);
    }
}
