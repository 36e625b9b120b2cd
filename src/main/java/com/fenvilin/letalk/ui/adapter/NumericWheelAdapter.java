package com.fenvilin.letalk.ui.adapter;

import java.util.Locale;

/**
 * The whole numbers from min to max (both included) as wheel items, two digits at least: item 0
 * is min, so a 0..23 adapter's item 9 reads "09".
 */
public class NumericWheelAdapter {

    private final int min;
    private final int max;

    public NumericWheelAdapter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int getItemsCount() {
        return max - min + 1;
    }

    public String getItem(int index) {
        return String.format(Locale.US, "%02d", min + index);
    }
}
