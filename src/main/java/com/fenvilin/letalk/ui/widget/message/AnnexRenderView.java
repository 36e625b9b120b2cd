/*
 * Renders a file-attachment chat row. create inflates the mine or other layout and sets the base
 * fields. onFinishInflate finds the content, name and size views, and onBindMessage, reached
 * through BaseMsgRenderView.bind, fills them from the message's annex. getMessageContent hands the
 * content area to callers.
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
import com.fenvilin.letalk.http.entity.setting.AnnexEntity;
import com.fenvilin.letalk.imservice.entity.TextMessage;
import com.fenvilin.letalk.utils.FileUtils2;

/**
 * 附件消息行: file name and size; a click opens the download screen.
 */
public class AnnexRenderView extends BaseMsgRenderView {

    public static AnnexRenderView create(Context context, ViewGroup root, boolean isMine) {
        int layoutRes = isMine ? R.layout.tt_mine_annex_message_item : R.layout.tt_other_annex_message_item;
        // The root of the inflated layout must be an AnnexRenderView, or this cast throws.
        AnnexRenderView instance = (AnnexRenderView) LayoutInflater.from(context).inflate(layoutRes, root, false);
        // isMine and parentView are set only after inflation, so they are not yet known while
        // onFinishInflate runs.
        instance.isMine = isMine;
        instance.parentView = root;
        return instance;
    }

    public AnnexRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private RelativeLayout messageContent;
    private TextView nameView;
    private TextView sizeView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        messageContent = (RelativeLayout) findViewById(R.id.message_content);
        nameView = (TextView) findViewById(R.id.tv_name);
        sizeView = (TextView) findViewById(R.id.tv_size);
    }

    @Override
    public void onBindMessage(ChatMessage data) {
        // Only a TextMessage carries an annex; for any other message, or a null annex, the name
        // and size views keep whatever text they held.
        AnnexEntity annex = data instanceof TextMessage ? ((TextMessage) data).mAnnexEntity : null;
        if (annex != null) {
            nameView.setText(annex.name);
            sizeView.setText(FileUtils2.formatFileSizeShort(annex.size));
        }
    }

    public RelativeLayout getMessageContent() {
        return messageContent;
    }
}
