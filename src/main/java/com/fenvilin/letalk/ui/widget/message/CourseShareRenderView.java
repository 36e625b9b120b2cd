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
import com.fenvilin.letalk.http.entity.share.CourseShare;
import com.fenvilin.letalk.imservice.entity.ShareMessage;

/**
 * 课程分享消息行: course picture, name and price.
 */
public class CourseShareRenderView extends BaseMsgRenderView {

    public static CourseShareRenderView create(Context context, ViewGroup root, boolean isMine) {
        int layoutRes = isMine ? R.layout.tt_mine_course_share_message_item : R.layout.tt_other_course_share_message_item;
        CourseShareRenderView instance = (CourseShareRenderView) LayoutInflater.from(context).inflate(layoutRes, root, false);
        instance.isMine = isMine;
        instance.parentView = root;
        return instance;
    }

    public CourseShareRenderView(Context context, AttributeSet attrs) {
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
        if (data instanceof ShareMessage && ((ShareMessage) data).share instanceof CourseShare) {
            CourseShare share = (CourseShare) ((ShareMessage) data).share;
            imageView.setImageURI(share.img);
            nameView.setText(share.name);
            describeView.setText(getContext().getString(R.string.chat_share_price, share.price));
        }
    }

    public RelativeLayout getMessageContent() {
        return messageContent;
    }
}
