package com.fenvilin.letalk.ui.widget;

import android.text.style.URLSpan;
import android.view.View;

import com.fenvilin.letalk.ui.helper.ChatUiHelper;

/**
 * A link in a text that opens inside the app (ChatUiHelper.openWebLink) instead of an outside
 * browser.
 */
public class CordovaURLSpan extends URLSpan {

    public CordovaURLSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        ChatUiHelper.openWebLink(widget.getContext(), getURL());
    }
}
