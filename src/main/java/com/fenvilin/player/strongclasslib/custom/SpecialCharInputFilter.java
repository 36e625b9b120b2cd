/*
 * Removes, from each edit, characters in the surrogate or other-symbol categories plus the two
 * listed code points.
 */
package com.fenvilin.player.strongclasslib.custom;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops emoji and other symbols (surrogate pairs, variation selector, joiner) from typed or pasted text.
 */
public class SpecialCharInputFilter implements InputFilter {

    public SpecialCharInputFilter(Context context) {
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // This stays null while nothing is dropped, which tells the framework to keep the input as
        // is. At the first dropped character it is seeded with the characters before it, so a, b,
        // symbol, c yields "abc".
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            int type = Character.getType(c);
            if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL || c == 0xFE0F || c == 0x200D) {
                if (kept == null) kept = new StringBuilder(source.subSequence(start, i));
            } else if (kept != null) {
                kept.append(c);
            }
        }
        return kept;
    }
}
