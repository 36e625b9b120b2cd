/*
 * Breaks text into hard lines by measured width. setTextInfo adds a one-shot global layout
 * listener and sets the text. On the next layout, adjustText removes the listener and measures
 * each line with the view's paint. It inserts newlines where a line would pass the content width,
 * then sets the result. Text set through plain setText is not rewrapped.
 */
package com.fenvilin.letalk.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class JustifyTextView extends TextView implements ViewTreeObserver.OnGlobalLayoutListener {

    public JustifyTextView(Context context) {
        super(context);
    }

    public JustifyTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public JustifyTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextInfo(String text) {
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        setText(text);
    }

    @Override
    public void onGlobalLayout() {
        adjustText();
    }

    /**
     * 按控件宽度手动换行
     */
    private void adjustText() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Removing the listener first keeps the setText below from triggering another wrap; a
            // zero width then leaves the text unwrapped.
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        String text = getText().toString();
        float boxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (boxWidth <= 0) {
            return;
        }

        // 处理换行
        Paint paint = getPaint();
        // The -1 limit keeps trailing empty strings, so blank lines at the end survive.
        String[] lines = text.replaceAll("\r", "").split("\n", -1);

        // split yields at least one element, so at least one newline is appended and the trailing
        // deletion always has a character to remove.
        StringBuilder strBuilder = new StringBuilder();
        for (String line : lines) {
            if (paint.measureText(line) <= boxWidth) {
                strBuilder.append(line);
            } else {
                // 这一行超出了控件宽度的情况

                float lineWidth = 0;
                // 一行当中的字符
                for (int i = 0; i != line.length(); ++i) {
                    char ch = line.charAt(i);
                    float charWidth = paint.measureText(String.valueOf(ch));
                    lineWidth += charWidth;
                    // The second test places a character wider than the box alone on a line;
                    // without it, the loop would break before that character forever.
                    if (lineWidth <= boxWidth || lineWidth == charWidth) {
                        strBuilder.append(ch);
                    } else {
                        strBuilder.append("\n");
                        lineWidth = 0;
                        // Steps back so the overflowing character starts the new line: with a
                        // 100px box and 30px characters, the fourth reaches 120, a newline goes
                        // in, and that character is placed again at width 30.
                        --i;
                    }
                }
            }
            // Every source line gets a newline. The final one is removed below, since a trailing
            // newline in the text already yields an empty last line.
            strBuilder.append("\n");
        }

        // 处理换行符的情况
        strBuilder.deleteCharAt(strBuilder.length() - 1);

        setText(strBuilder.toString());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
