/*
 * Presents every integer from min to max inclusive as text for a chooser: getCount gives how many
 * values there are, getItem turns a zero-based index into the text of min plus that index, and
 * getLimit gives the character width of the widest bound.
 */
package com.fenvilin.letalk.ui.adapter;

import java.text.DecimalFormat;

public class NumericRangeAdapter implements WrongChooseSource {

    private int min;
    private int max;
    private String format;

    public NumericRangeAdapter(int min, int max){
        this(min, max, null);
    }

    public NumericRangeAdapter(int min, int max, String format) {

        this.min = min;
        this.max = max;
        this.format = format;
    }

    @Override
    public int getCount() {

        return (max - min) + 1;
    }

    @Override
    public String getItem(int i) {

        String str = null;
        // Indexes outside 0..getCount()-1 return null; values below ten are zero-padded to two
        // digits unless a format is set, e.g. min 1, index 0 gives "01".
        if (i >= 0 && i < getCount()) {
            i += min;
            if(i<10){
                DecimalFormat df=new DecimalFormat("00");
                str=df.format(i);
                if (format != null) {
                    str = String.format(format, i);
                }
            }else {
                if (format != null) {
                    str = String.format(format, i);
                } else {
                    str = Integer.toString(i);
                }
            }

        }

        return str;
    }

    @Override
    public int getLimit() {

        // Digits of the larger absolute bound, plus one for a minus sign, e.g. min -12, max 5
        // gives 2 + 1 = 3.
        int maxSize = Integer.toString(Math.max(Math.abs(max), Math.abs(min))).length();
        if (min < 0) {
            maxSize++;
        }

        return maxSize;
    }
}
