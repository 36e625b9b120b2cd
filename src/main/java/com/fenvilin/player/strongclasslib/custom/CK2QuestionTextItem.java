/*
 * Builds a horizontal row in code: a letter view of wrapped width, then a content view that takes
 * the rest of the width by weight. The content is HTML, converted by HtmlUtils.fromHtml. setStyle
 * switches the background and the letter colour between the selected look and the plain one.
 */
package com.fenvilin.player.strongclasslib.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.utils.HtmlUtils;

/**
 * Option row of a CK2 question: its letter, then its (HTML) text.
 */
public class CK2QuestionTextItem extends LinearLayout {

    private final TextView textNo;
    private final TextView textContent;

    public CK2QuestionTextItem(Context context) {
        this(context, null);
    }

    public CK2QuestionTextItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        textNo = new TextView(context);
        // 16 px of right padding separates the letter from the text. The value is in raw pixels,
        // not dp, so the gap varies with density.
        textNo.setPadding(0, 0, 16, 0);
        textContent = new TextView(context);
        addView(textNo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // A width of 0 with a weight of 1 lets the text fill the remaining width and wrap within
        // it.
        addView(textContent, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setTextNo(String no) {
        textNo.setText(no);
    }

    public void setTextNoColor(int color) {
        textNo.setTextColor(color);
    }

    public void setTextContent(String content) {
        // Null content shows an empty text instead of being passed to the HTML converter.
        textContent.setText(content == null ? "" : HtmlUtils.fromHtml(content));
    }

    /** true: the selected look (green); false: the plain one. */
    public void setStyle(boolean selected) {
        setBackgroundResource(selected ? R.drawable.round_green_rect_bj : R.drawable.round_gray_rect_bj);
        // Only the letter changes colour, and the content text keeps its own colour.
        setTextNoColor(getResources().getColor(selected ? R.color.leke_green : R.color.black));
    }
}
