/*
 * Renders a reminder chat message as a title, a detail line and an action button. `create`
 * inflates one of two layouts, depending on whether the current user sent the message.
 * `onFinishInflate` caches the child views and wires the button. `bind` copies the title, detail,
 * reminder type and url from a `RemindMessage` into the view. The button reads `remindType` and
 * `url` when it is clicked, so its action always follows the message bound most recently.
 */
package com.fenvilin.letalk.ui.widget.message;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.imservice.entity.RemindMessage;
import com.fenvilin.letalk.imservice.manager.UnreadMsgManager;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;

public class RemindRenderView extends BaseMsgRenderView {
    private LinearLayout rlContent;
    private TextView titleView;
    private TextView detailView;
    private TextView nextButton;
    /**
     * Written only by `bind` and read by the click listener. It stays 0 until a `RemindMessage` is
     * bound, and the listener takes no action for 0.
     */
    private int remindType;
    /**
     * Null until a `RemindMessage` is bound. Type-2 clicks are ignored while it is empty.
     */
    private String url;

    public RemindRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates with `attachToRoot` false, so the caller adds the view to its parent. The cast
     * needs the layout root to be a `RemindRenderView`. The mine flag and parent are set before
     * the view is returned.
     */
    public static RemindRenderView create(Context context, ViewGroup parentViewGroup, boolean isSelfSend) {
        int resource = isSelfSend ? R.layout.tt_mine_remind_message_item :
                R.layout.tt_other_remind_message_item;
        RemindRenderView v = (RemindRenderView) LayoutInflater.from(context).inflate(resource,
                parentViewGroup, false);
        v.setMine(isSelfSend);
        v.setParentView(parentViewGroup);
        return v;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only once inflation has finished, so the lookups are made here and
        // the fields are null before this point.
        rlContent = (LinearLayout) findViewById(R.id.rl_content);
        titleView = (TextView) findViewById(R.id.tv_title);
        detailView = (TextView) findViewById(R.id.tv_detail);
        nextButton = (TextView) findViewById(R.id.tv_next_btn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 opens field sign-in, and type 2 opens the form preview for the stored
                // url. Any other value, including the initial 0, does nothing.
                if (remindType == 1) {
                    ChatUiHelper.openFieldSignIn(getContext());
                } else if (remindType == 2) {
                    if (!TextUtils.isEmpty(url)) {
                        ChatUiHelper.openFormPreview(getContext(), url);
                    }
                }
            }
        });
    }


    /**
     * These three hooks only delegate to the superclass; the message-specific content is filled in
     * `bind`.
     */
    @Override
    public void onBindMessage(ChatMessage data) {
        super.onBindMessage(data);

    }

    @Override
    public void onAttachMessage(ChatMessage data) {
        super.onAttachMessage(data);
    }

    @Override
    public void onRecycleMessage(ChatMessage data) {
        super.onRecycleMessage(data);
    }

    @Override
    public void bind(ChatMessage messageEntity, GroupMemberEntity groupMemberEntity, ContactEntity
            userEntity, Context ctx, UnreadMsgManager.SyncMessage syncMessage) {
        super.bind(messageEntity, groupMemberEntity, userEntity, ctx,syncMessage);

        // A message that is not a `RemindMessage` leaves the text, type and url from the previous
        // bind in place. The null checks let `bind` run even if a layout lacks either text view.
        if(messageEntity != null && messageEntity instanceof RemindMessage){
            if(titleView != null){
                titleView.setText(((RemindMessage)messageEntity).getTitle());
            }

            if(detailView != null){
                detailView.setText(((RemindMessage)messageEntity).getDetail());
            }
            remindType = ((RemindMessage)messageEntity).getRemindType();
            url = ((RemindMessage)messageEntity).getUrl();
        }
    }



    /**
     * Writes the inherited `isMine` field.
     */
    public void setMine(boolean mine) {
        isMine = mine;
    }

    public ViewGroup getParentView() {
        return parentView;
    }

    /**
     * Stores the parent group given to `create`; the view is not attached to it here.
     */
    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }

    /**
     * Exposes the content container so callers can reach the message bubble.
     */
    public LinearLayout getRlContent() {
        return rlContent;
    }
}
