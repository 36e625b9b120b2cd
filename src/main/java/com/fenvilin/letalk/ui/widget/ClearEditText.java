/*
 * Subclass of SearchEditText that adds an alias setter and two listener interfaces extending
 * SearchEditText's own, so either can be passed wherever the base listener type is expected.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Input field with a clear icon: SearchEditText's field, with the listener names the forms use.
 */
public class ClearEditText extends SearchEditText {

    public ClearEditText(Context context) {
        super(context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Forwards to SearchEditText's setOnTextChange.
     */
    public void setOnTextChanged(OnTextChangeListener listener) {
        setOnTextChange(listener);
    }

    public interface OnTextChangeListener extends SearchEditText.OnTextChangeListener {
    }

    public interface OnTextChangedListener extends OnTextChangeListener {
    }
}
