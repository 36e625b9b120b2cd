/*
 * Fills a share row for any other kind of share. ShareRenderView.inflate chooses the layout, and
 * onBindMessage writes the share's picture, name and description text, not a price, into the
 * inherited views.
 */
package com.fenvilin.letalk.ui.widget.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.http.entity.share.OtherShare;
import com.fenvilin.letalk.imservice.entity.ShareMessage;

/**
 * 其他分享消息行: picture, title and description.
 */
public class OtherShareRenderView extends ShareRenderView {

    public static OtherShareRenderView create(Context context, ViewGroup root, boolean isMine) {
        return inflate(context, root, isMine, R.layout.tt_mine_other_share_message_item, R.layout.tt_other_other_share_message_item);
    }

    public OtherShareRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindMessage(ChatMessage data) {
        // The type checks guard the cast; messages of any other type leave the row unchanged.
        if (data instanceof ShareMessage && ((ShareMessage) data).share instanceof OtherShare) {
            OtherShare share = (OtherShare) ((ShareMessage) data).share;
            imageView.setImageURI(share.img);
            nameView.setText(share.name);
            describeView.setText(share.describe);
        }
    }
}
