/*
 * Popup window built from XML attributes and set up to take touches and to close on touches
 * outside it.
 */
package com.fenvilin.letalk.ui.widget.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

public class PopBottomToUpWindow extends PopupWindow {

    private Context context;

    public PopBottomToUpWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopBottomToUpWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initWindow();
    }

    private void initWindow() {
        setTouchable(true);
        setOutsideTouchable(true);
        // A non-null background drawable, here a BitmapDrawable with no bitmap, is what lets
        // PopupWindow handle outside touches on older platforms.
        setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        View contentView = getContentView();
        // The content view may not be set yet when the constructor runs; in that case the focus
        // setup is skipped.
        if (contentView != null) {
            contentView.setFocusableInTouchMode(true);
            contentView.setFocusable(true);
        }
    }
}
