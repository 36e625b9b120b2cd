/*
 * Loads two code-to-picture tables from paired resource arrays once, then turns bracketed codes in
 * message text into inline pictures. The singleton keeps one table for still pictures and one for
 * animated ones. filter uses only the still table. isGifEmoji and getResourceName consult the
 * animated one, and getResourceName checks it first, so it wins when a code is in both.
 */
package com.fenvilin.letalk.media;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.fenvilin.letalk.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情: the emoji codes such as "[微笑]" and their pictures (res/values/emoji_chat.xml). Text shows
 * each known code as its picture; a message whose whole text is one animated code is shown as a
 * sticker.
 */
public class EmojiFilter {

    /**
     * Matches one bracketed run with no bracket inside, so in "[[微笑]" the match is "[微笑]",
     * starting at the second bracket.
     */
    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");
    private static EmojiFilter instance;

    private final Context context;
    private final Map<String, Integer> pictures = new HashMap<>();
    private final Map<String, Integer> gifPictures = new HashMap<>();

    public static synchronized EmojiFilter getInstance(Context context) {
        if (instance == null) {
            // Storing the application context keeps the long-lived singleton from holding on to
            // whichever screen called first.
            instance = new EmojiFilter(context.getApplicationContext());
        }
        return instance;
    }

    private EmojiFilter(Context context) {
        this.context = context;
        load(R.array.chat_emoji_codes, R.array.chat_emoji_pictures, pictures);
        load(R.array.chat_gif_emoji_codes, R.array.chat_gif_emoji_pictures, gifPictures);
    }

    private void load(int codesRes, int picturesRes, Map<String, Integer> into) {
        Resources res = context.getResources();
        String[] codes = res.getStringArray(codesRes);
        TypedArray drawables = res.obtainTypedArray(picturesRes);
        // Codes and pictures are paired by index, so both arrays must list entries in the same
        // order; a slot with no resource yields id 0.
        for (int i = 0; i < codes.length; i++) {
            into.put(codes[i], drawables.getResourceId(i, 0));
        }
        // The TypedArray has to be recycled once all ids are read.
        drawables.recycle();
    }

    public boolean isGifEmoji(String code) {
        return code != null && gifPictures.containsKey(code);
    }

    /**
     * The picture of a code as Fresco's res:// path segment (the resource id), or "0" when the
     * code is unknown.
     */
    public String getResourceName(String code) {
        Integer id = gifPictures.containsKey(code) ? gifPictures.get(code) : pictures.get(code);
        return String.valueOf(id == null ? 0 : id);
    }

    public CharSequence filter(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = CODE.matcher(text);
        // Icons are 20 dp square: at density 2.0 that is 40 pixels, and fractional results are
        // truncated.
        int size = (int) (context.getResources().getDisplayMetrics().density * 20);
        while (matcher.find()) {
            // Only still pictures are inlined; an animated or unknown code stays as plain text.
            Integer id = pictures.get(matcher.group());
            if (id == null) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(id);
            drawable.setBounds(0, 0, size, size);
            spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
