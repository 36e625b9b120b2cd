/*
 * A chat-list row showing a text tip and a divider whose visibility can be toggled; the factory
 * inflates it unattached, and onFinishInflate caches the text view.
 */
package com.fenvilin.letalk.ui.widget.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilin.letalk.R;

public class FriendTipRenderView extends LinearLayout {

    public FriendTipRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static FriendTipRenderView create(Context context, ViewGroup root) {
        return (FriendTipRenderView) LayoutInflater.from(context).inflate(R.layout.message_friend_tip, root, false);
    }

    private TextView timeTitleView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        timeTitleView = (TextView) findViewById(R.id.time_title);
    }

    /**
     * Works only after inflation, since timeTitleView stays null until onFinishInflate runs.
     */
    public void setMessage(String message) {
        timeTitleView.setText(message);
    }

    /**
     * Expects a View visibility constant such as View.GONE. The divider is looked up on every call
     * rather than cached.
     */
    public void setNewMsgVisiable(int visiable) {
        findViewById(R.id.ll_new_msg_divider).setVisibility(visiable);

    }
}
