/*
 * Fills a goods share row in the same way as the course row. ShareRenderView.inflate picks the
 * mine or other layout, and onBindMessage copies the goods' picture, name and price into the
 * inherited views.
 */
package com.fenvilin.letalk.ui.widget.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.http.entity.share.GoodsShare;
import com.fenvilin.letalk.imservice.entity.ShareMessage;

/**
 * 商品分享消息行: goods picture, name and price.
 */
public class GoodsShareRenderView extends ShareRenderView {

    public static GoodsShareRenderView create(Context context, ViewGroup root, boolean isMine) {
        return inflate(context, root, isMine, R.layout.tt_mine_goods_share_message_item, R.layout.tt_other_goods_share_message_item);
    }

    public GoodsShareRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindMessage(ChatMessage data) {
        // Any other message or share type fails these checks and changes nothing.
        if (data instanceof ShareMessage && ((ShareMessage) data).share instanceof GoodsShare) {
            GoodsShare share = (GoodsShare) ((ShareMessage) data).share;
            imageView.setImageURI(share.img);
            nameView.setText(share.name);
            // The price is formatted through the chat_share_price string resource.
            describeView.setText(getContext().getString(R.string.chat_share_price, share.price));
        }
    }
}
