/*
 * Renders a notice chat row. create inflates the mine or other layout and sets the base fields,
 * and onFinishInflate finds the content, title and text views. onBindMessage, reached through
 * BaseMsgRenderView.bind, copies the notice's title and content into them.
 */
package com.fenvilin.letalk.ui.widget.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.http.entity.message.NoticeEntity;
import com.fenvilin.letalk.imservice.entity.NoticeMessage;

/**
 * 通知消息行: title and text of a class notice.
 */
public class NoticeRenderView extends BaseMsgRenderView {

    public static NoticeRenderView create(Context context, ViewGroup root, boolean isMine) {
        int layoutRes = isMine ? R.layout.tt_mine_notice_message_item : R.layout.tt_other_notice_message_item;
        // The layout root must be a NoticeRenderView for this cast to hold.
        NoticeRenderView instance = (NoticeRenderView) LayoutInflater.from(context).inflate(layoutRes, root, false);
        instance.isMine = isMine;
        instance.parentView = root;
        return instance;
    }

    public NoticeRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private RelativeLayout messageContent;
    private TextView titleView;
    private TextView contentView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        messageContent = (RelativeLayout) findViewById(R.id.message_content);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_msg);
    }

    @Override
    public void onBindMessage(ChatMessage data) {
        // Only a NoticeMessage carries a notice; for any other message, or a null notice, the
        // title and text keep their old values.
        NoticeEntity notice = data instanceof NoticeMessage ? ((NoticeMessage) data).noticeEntity : null;
        if (notice != null) {
            titleView.setText(notice.title);
            contentView.setText(notice.content);
        }
    }

    public RelativeLayout getMessageContent() {
        return messageContent;
    }
}
