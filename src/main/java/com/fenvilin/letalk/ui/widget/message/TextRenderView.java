/*
 * Renders a text chat row. create inflates the mine or other text layout and sets the base fields,
 * onFinishInflate finds the text view, and onBindMessage hands the message to
 * ChatTextRenderer.setMessageText to fill it.
 */
package com.fenvilin.letalk.ui.widget.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.utils.ChatTextRenderer;

/**
 * 文本消息行: the text with its emoji and @ spans.
 */
public class TextRenderView extends BaseMsgRenderView {

    public static TextRenderView create(Context context, ViewGroup root, boolean isMine) {
        int layoutRes = isMine ? R.layout.tt_mine_text_message_item : R.layout.tt_other_text_message_item;
        // The layout root has to be a TextRenderView, or this cast throws.
        TextRenderView instance = (TextRenderView) LayoutInflater.from(context).inflate(layoutRes, root, false);
        instance.isMine = isMine;
        instance.parentView = root;
        return instance;
    }

    public TextRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private TextView messageContent;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Here message_content is the TextView itself, not a container as in the other rows.
        messageContent = (TextView) findViewById(R.id.message_content);
    }

    @Override
    public void onBindMessage(ChatMessage data) {
        ChatTextRenderer.setMessageText(messageContent, data);
    }

    public TextView getMessageContent() {
        return messageContent;
    }
}
