/*
 * An EditText with a clear icon in its right compound drawable slot. The icon appears only while
 * the field has focus and text, and tapping it empties the field. The class listens to its own
 * text and focus changes to toggle the icon, and it passes every text change to an optional
 * OnTextChangeListener. A static helper builds a horizontal shake animation.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.fenvilin.letalk.R;

/**
 * @info 自定义EditText
 */

public class SearchEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener {

    /**
     * Drawable shown in the right slot when visible. Its bounds must be set because
     * setCompoundDrawables draws with the drawable's existing bounds.
     */
    private Drawable clearIcon;

    private OnTextChangeListener textChangeListener;

    public SearchEditText(Context context) {
        this(context, null);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Index 2 is the right drawable. One given in XML is reused; otherwise a default is
        // loaded.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.search_clear_text);
        }
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
                clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        // The view registers itself as its own focus listener, so a caller that sets another focus
        // listener stops the icon's focus handling.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    public void setClearIcon(@DrawableRes int icon) {
        clearIcon = getResources().getDrawable(icon);
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
                clearIcon.getIntrinsicHeight());
        // Shows the new icon at once only if text is already present, matching what onTextChanged
        // would decide.
        String str = getText().toString();
        if (TextUtils.isEmpty(str)) {
            setClearIconVisible(false);
        } else {
            setClearIconVisible(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Tap handling runs only while the icon is showing, since the right slot is null when the
        // icon is hidden.
        if (getCompoundDrawables()[2] != null) {

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The hit area is the icon's width just inside the right padding. For example,
                // width 400, padding 20 and icon width 40 accept x between 340 and 380.
                boolean isInnerWidth = (event.getX() > (getWidth() - getPaddingRight() - clearIcon
                        .getIntrinsicWidth())) &&
                        (event.getX() < ((getWidth() - getPaddingRight())));

                if (isInnerWidth) {
                    // Clearing the text fires onTextChanged, which hides the icon and notifies the
                    // listener. The event still goes on to super.
                    setText("");

                }
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Gaining focus shows the icon only for non-empty text; losing focus always hides it.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Called for every edit, including setText from code.
        setClearIconVisible(s.length() > 0);
        if (textChangeListener != null) {
            textChangeListener.onTextChanged(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setOnTextChange(OnTextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    public void setShakeAnimation() {
        // Five shake cycles within one second.
        this.setAnimation(shakeAnimation(5));
    }

    /**
     * CycleInterpolator turns the 10 px translation into a sine wave, so the view swings between
     * -10 and 10 px counts times within the one-second duration.
     */
    public static Animation shakeAnimation(int counts) {
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    public interface OnTextChangeListener {
        void onTextChanged(View view);
    }
}
