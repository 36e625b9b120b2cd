/*
 * Provides a fill-in-the-blank input. loadFromXml reads the content and result children, and takes
 * the expected answer as the plain text of the content after HTML parsing and span scaling.
 * getResult compares the typed text with that answer, ignoring whitespace and letter case, and
 * markAnswer colours the field green or red from that result. Newlines cannot be typed, and
 * clearFocus also makes the field unfocusable.
 */
package com.fenvilin.player.strongclasslib.player.control.core;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.control.PlayerElement;
import com.fenvilin.player.strongclasslib.utils.HtmlUtils;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.XmlUtils;

import org.w3c.dom.Element;

public class PlayerElementInput extends PlayerElement {
    public EditText editText;
    protected String content;
    /**
     * Plain text of content after HTML parsing and span scaling; getResult compares the input
     * against it.
     */
    private String expectedAnswer; // 期望回答
    /**
     * Raw text of the result child. It is returned by getmRightItemAnswer and not used in grading
     * here.
     */
    private String rightItemAnswer;

    public PlayerElementInput(Context context) {
        this(context, null);
    }

    public PlayerElementInput(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initView();
    }

    public PlayerElementInput(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initView() {
        editText = new EditText(getContext());
        addView(editText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        editText.setSingleLine(false);
        editText.setTextSize(14);
        editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text_bj));
        editText.setTextColor(getResources().getColor(R.color.black));
        editText.setPadding(6, 2, 6, 2);
        editText.setGravity(Gravity.TOP | Gravity.LEFT);
        InputFilter[] t = new InputFilter[1];
        // 不允许输入换行
        t[0] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // If any character in the inserted range is a newline, the whole insertion is
                // dropped: for example, pasting "ab" newline "cd" inserts nothing. Returning null
                // keeps the input as typed.
                for (int i = start; i < end; i++) {
                    if (Character.toString(source.charAt(i)).equals("\n")) {
                        return "";
                    }
                }
                return null;
            }
        };
        editText.setFilters(t);
    }

    @Override
    public void loadFromXml(Element element) {
        super.loadFromXml(element);
        content = XmlUtils.getChildText(element, "content");
        rightItemAnswer = XmlUtils.getChildText(element, "result");
        expectedAnswer = ScreenScaleUtils.scaleSpans(HtmlUtils.parseHtml(content)).toString();
    }

    public void setEditTextValue(String value) {
        editText.setText(value);
    }

    public String getEditTextValue() {
        return editText.getText().toString();
    }

    public int getResult() {
        // 去掉空格和回车
        String inputResult = editText.getText().toString().replaceAll("\\s", "").toLowerCase();
        String realResult = expectedAnswer.replaceAll("\\s", "").toLowerCase();
        // Empty input, including input of only whitespace, scores 3 before any comparison; a
        // mismatch scores 2.
        if (TextUtils.isEmpty(inputResult)) {
            return 3;
        } else {
            return realResult.equals(inputResult) ? 1 : 2;
        }
    }

    public void markAnswer() {
        // Only a result of 1 is marked correct. Results 2 and 3, including an empty field, get the
        // wrong styling.
        if (getResult() == 1) {
            // 右
            editText.setTextColor(getResources().getColor(R.color.leke_green));
            editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_test_right_bj));
        } else {
            editText.setTextColor(getResources().getColor(R.color.leke_red));
            editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_test_wrong_bj));
        }
    }

    @Override
    public void clearFocus() {
        super.clearFocus();
        editText.clearFocus();
        // Beyond super.clearFocus, setFocusable(false) keeps the field from taking focus again
        // until it is made focusable elsewhere.
        editText.setFocusable(false);
    }

    public String getmRightItemAnswer() {
        return rightItemAnswer;
    }
}
