/*
 * ClearEditText whose every constructor installs one InputFilter that removes each character
 * isEmoji flags from typed or pasted text and keeps the rest in order.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

/**
 * ClearEditText that drops emoji (surrogate pairs, other symbols, variation selector, joiner)
 * from what is typed or pasted.
 */
public class ContainsEmojiEditText extends ClearEditText {

    public ContainsEmojiEditText(Context context) {
        super(context);
        init();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * setFilters replaces the whole filter array, so filters applied before it, such as one from
     * android:maxLength, no longer apply.
     */
    private void init() {
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Stays null until the first flagged character; from then on it collects
                // everything unflagged. Example: "a😀b" has a surrogate pair at indices 1 and 2, so
                // kept becomes "a", then "ab".
                StringBuilder kept = null;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (isEmoji(c)) {
                        if (kept == null) {
                            kept = new StringBuilder(source.subSequence(start, i));
                        }
                    } else if (kept != null) {
                        kept.append(c);
                    }
                }
                // null keeps the source unchanged.
                return kept;
            }
        }});
    }

    static boolean isEmoji(char c) {
        int type = Character.getType(c);
        // Characters outside the basic plane arrive as two surrogates, each removed here on its
        // own; OTHER_SYMBOL also covers non-emoji symbols such as ©.
        return type == Character.SURROGATE || type == Character.OTHER_SYMBOL || c == 0xFE0F || c == 0x200D;
    }
}
