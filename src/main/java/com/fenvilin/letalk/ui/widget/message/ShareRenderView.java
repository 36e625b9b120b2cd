/*
 * Base of the share rows. Its inflate helper does the work that each subclass's create needs: it
 * picks the mine or other layout, casts the root to the caller's type and sets isMine and
 * parentView. onFinishInflate then finds the picture, name, description and content views that
 * subclasses fill in onBindMessage.
 */
package com.fenvilin.letalk.ui.widget.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;

/**
 * 分享消息行的共同部分: picture, name and a line of description.
 */
public abstract class ShareRenderView extends BaseMsgRenderView {

    static <T extends ShareRenderView> T inflate(Context context, ViewGroup root, boolean isMine, int mineLayout, int otherLayout) {
        // The cast is unchecked: T is inferred from the caller, so a layout whose root is another
        // class throws only where the caller receives the result as its own type.
        @SuppressWarnings("unchecked")
        T instance = (T) LayoutInflater.from(context).inflate(isMine ? mineLayout : otherLayout, root, false);
        instance.isMine = isMine;
        instance.parentView = root;
        return instance;
    }

    public ShareRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private RelativeLayout messageContent;
    protected SimpleDraweeView imageView;
    protected TextView nameView;
    protected TextView describeView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        messageContent = (RelativeLayout) findViewById(R.id.message_content);
        imageView = (SimpleDraweeView) findViewById(R.id.iv_img);
        nameView = (TextView) findViewById(R.id.tv_name);
        describeView = (TextView) findViewById(R.id.tv_describe);
    }

    public RelativeLayout getMessageContent() {
        return messageContent;
    }
}
