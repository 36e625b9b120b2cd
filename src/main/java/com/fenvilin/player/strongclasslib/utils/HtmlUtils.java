package com.fenvilin.player.strongclasslib.utils;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;

/**
 * Turns HTML snippets of the courseware into styled text. parseHtml runs the player's own
 * HtmlParser over an HTML-tolerant SAX reader; context serves its placeholder image.
 */
public class HtmlUtils {

    public static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static SpannableStringBuilder fromHtml(String source) {
        return new SpannableStringBuilder(Html.fromHtml(source));
    }

    public static SpannableStringBuilder parseHtml(String source) {
        Object reader;
        try {
            // The platform's HTML-tolerant SAX parser (the one Html.fromHtml uses).
            reader = Class.forName("org.ccil.cowan.tagsoup.Parser").newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return new HtmlParser(source, null, null, reader).parse();
    }

    public static SpannableStringBuilder toSpannable(String source) {
        return parseHtml(source);
    }
}
