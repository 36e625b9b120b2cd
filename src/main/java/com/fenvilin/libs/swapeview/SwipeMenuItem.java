package com.fenvilin.libs.swapeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/** One button of a swipe menu: its background, text, size in pixels and a tag. */
public class SwipeMenuItem {

    final Context context;
    Drawable background;
    String text;
    int textSize;
    int textColor = Color.WHITE;
    int width;
    int height = -1;
    Object tag;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public SwipeMenuItem setBackground(Drawable background) {
        this.background = background;
        return this;
    }

    public SwipeMenuItem setText(String text) {
        this.text = text;
        return this;
    }

    /** The text size in pixels. */
    public SwipeMenuItem setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public SwipeMenuItem setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public SwipeMenuItem setWidth(int width) {
        this.width = width;
        return this;
    }

    /** The height in pixels, -1 for the row's height. */
    public SwipeMenuItem setHeight(int height) {
        this.height = height;
        return this;
    }

    public SwipeMenuItem setTag(Object tag) {
        this.tag = tag;
        return this;
    }
}
