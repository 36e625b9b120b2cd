package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 表情面板: the grid in the chat screen's emoji panel.
 */
public class BaoBaoEmoGridView extends GridView {

    public BaoBaoEmoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
