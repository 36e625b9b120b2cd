package com.fenvilin.letalk.ui.widget.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.http.entity.share.GoodsShare;
import com.fenvilin.letalk.imservice.entity.ShareMessage;

/**
 * 商品分享消息行: goods picture, name and price.
 */
public class GoodsShareRenderView extends BaseMsgRenderView {

    public static GoodsShareRenderView create(Context context, ViewGroup root, boolean isMine) {
        int layoutRes = isMine ? R.layout.tt_mine_goods_share_message_item : R.layout.tt_other_goods_share_message_item;
        GoodsShareRenderView instance = (GoodsShareRenderView) LayoutInflater.from(context).inflate(layoutRes, root, false);
        instance.isMine = isMine;
        instance.parentView = root;
        return instance;
    }

    public GoodsShareRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private RelativeLayout messageContent;
    private SimpleDraweeView imageView;
    private TextView nameView;
    private TextView describeView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        messageContent = (RelativeLayout) findViewById(R.id.message_content);
        imageView = (SimpleDraweeView) findViewById(R.id.iv_img);
        nameView = (TextView) findViewById(R.id.tv_name);
        describeView = (TextView) findViewById(R.id.tv_describe);
    }

    @Override
    public void onBindMessage(ChatMessage data) {
        if (data instanceof ShareMessage && ((ShareMessage) data).share instanceof GoodsShare) {
            GoodsShare share = (GoodsShare) ((ShareMessage) data).share;
            imageView.setImageURI(share.img);
            nameView.setText(share.name);
            describeView.setText(getContext().getString(R.string.chat_share_price, share.price));
        }
    }

    public RelativeLayout getMessageContent() {
        return messageContent;
    }
}
