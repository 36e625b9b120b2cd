/*
 * Wraps the platform length filter and shows a short toast with the limit whenever that filter
 * changes the input.
 */
package com.fenvilin.player.strongclasslib.custom;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.fenvilin.player.strongclasslib.R;

/**
 * Keeps the text to max characters and says so when input is cut.
 */
public class LengthInputFilter extends InputFilter.LengthFilter {

    private final Context context;
    private final int max;

    public LengthInputFilter(int max, Context context) {
        super(max);
        this.max = max;
        this.context = context;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence kept = super.filter(source, start, end, dest, dstart, dend);
        // LengthFilter returns null when the input fits whole and a shortened replacement
        // otherwise, so a non-null result means input was cut. Without a context only the cut
        // happens.
        if (kept != null && context != null) {
            Toast.makeText(context, context.getString(R.string.input_length_limit, max), Toast.LENGTH_SHORT).show();
        }
        return kept;
    }
}
