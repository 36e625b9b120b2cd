/*
 * Common base of the chat message rows. A factory in each subclass inflates the row and sets
 * isMine and parentView. onFinishInflate then looks up the shared avatar, name, failed mark and
 * progress views, any of which a layout may lack. bind fills these from the sender and the message
 * status, then calls onBindMessage, where each subclass fills its own content. Here,
 * onAttachMessage, onRecycleMessage and bindMessage(ChatMessage) do nothing.
 */
package com.fenvilin.letalk.ui.widget.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.imservice.manager.UnreadMsgManager;

/**
 * 消息行基类: the sender's avatar and name, and the sending / failed state of a message. The
 * row layout's root is the subclass.
 */
public abstract class BaseMsgRenderView extends RelativeLayout {

    /**
     * Set by the subclass factories; true marks the user's own messages, which never show the
     * sender name.
     */
    protected boolean isMine;
    protected ViewGroup parentView;
    /*列表快速滑动中*/
    protected boolean scrollFling;

    private SimpleDraweeView portraitView;
    private TextView nameView;
    private View messageFailed;
    private View sendingProgress;

    public BaseMsgRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Any of these lookups may return null when the layout has no such view, so bind checks
        // each one before use.
        portraitView = (SimpleDraweeView) findViewById(R.id.user_portrait);
        nameView = (TextView) findViewById(R.id.name);
        messageFailed = findViewById(R.id.message_state_failed);
        sendingProgress = findViewById(R.id.progressBar1);
    }

    /**
     * groupMember is set for group sessions only; there the sender's name is shown above others'
     * messages.
     */
    public void bindMessage(ChatMessage chatMessage, GroupMemberEntity groupMember, ContactEntity sender,
                            Context context, UnreadMsgManager.SyncMessage syncMessage) {
        bind(chatMessage, groupMember, sender, context, syncMessage);
    }

    public void bindMessage(ChatMessage chatMessage) {
    }

    public void bind(ChatMessage chatMessage, GroupMemberEntity groupMember, ContactEntity sender,
                     Context context, UnreadMsgManager.SyncMessage syncMessage) {
        // With no sender, the avatar keeps its previous image.
        if (portraitView != null && sender != null) {
            portraitView.setImageURI(sender.getAvatar());
        }
        if (nameView != null) {
            // The name shows only on others' messages in a group session with a known sender; in a
            // one-to-one chat groupMember is null, so the name is hidden.
            boolean showName = !isMine && groupMember != null && sender != null;
            nameView.setVisibility(showName ? View.VISIBLE : View.GONE);
            if (showName) {
                nameView.setText(sender.getMainName());
            }
        }
        // 1 发送中, 2 发送失败
        if (messageFailed != null) {
            // Status 2 shows the failed mark and status 1 the progress; any other status hides
            // both.
            messageFailed.setVisibility(chatMessage.getStatus() == 2 ? View.VISIBLE : View.GONE);
        }
        if (sendingProgress != null) {
            sendingProgress.setVisibility(chatMessage.getStatus() == 1 ? View.VISIBLE : View.GONE);
        }
        // Subclass content is filled last, after the shared parts.
        onBindMessage(chatMessage);
    }

    public void onBindMessage(ChatMessage data) {
    }

    public void onAttachMessage(ChatMessage data) {
    }

    public void onRecycleMessage(ChatMessage data) {
    }

    public View getMessageFailed() {
        return messageFailed;
    }

    public void setScrollFling(boolean scrollFling) {
        this.scrollFling = scrollFling;
    }
}
