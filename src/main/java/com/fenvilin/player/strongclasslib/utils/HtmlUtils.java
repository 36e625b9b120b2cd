package com.fenvilin.player.strongclasslib.utils;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;

/**
 * Turns HTML snippets of the courseware into styled text. parseHtml runs the player's own
 * HtmlParser over an HTML-tolerant SAX reader; context serves its placeholder image.
 */
public class HtmlUtils {

    public static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Spanned fromHtml(String source) {
        return Html.fromHtml(source);
    }

    public static Spanned parseHtml(String source) {
        Object reader;
        try {
            // The platform's HTML-tolerant SAX parser (the one Html.fromHtml uses).
            reader = Class.forName("org.ccil.cowan.tagsoup.Parser").newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return new HtmlParser(source, null, null, reader).parse();
    }

    public static Spannable toSpannable(String source) {
        return new SpannableString(parseHtml(source));
    }
}
