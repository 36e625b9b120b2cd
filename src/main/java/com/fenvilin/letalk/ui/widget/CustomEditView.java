package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * 输入框: tells its back listener when the back key is pressed while the keyboard is up, so the
 * screen can close its input panel first.
 */
public class CustomEditView extends AppCompatEditText {

    public interface OnBackListener {
        void onBack();
    }

    private OnBackListener backListener;

    public CustomEditView(Context context) {
        super(context);
    }

    public CustomEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackListener(OnBackListener backListener) {
        this.backListener = backListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backListener != null) {
            backListener.onBack();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
