/*
 * Displays a membership or join-group request row with a message, a pass button and a new-message
 * divider. The divider is hidden once inflation finishes. Callers then set the text, the button
 * state, the divider visibility and the click listener. A join-group message can travel on the
 * button's tag to a shared listener.
 */
package com.fenvilin.letalk.ui.widget.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.imservice.entity.ApplyJoinGroupMessage;

public class VerifyMemberRenderView extends RelativeLayout {
    private TextView messageView;
    private TextView passButton;
    private LinearLayout newMsgDivider;

    public VerifyMemberRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static VerifyMemberRenderView create(Context context, ViewGroup parentViewGroup) {
        return (VerifyMemberRenderView) LayoutInflater.from(context).inflate(R.layout
                        .tt_verify_member_message_item,
                parentViewGroup, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        messageView = (TextView) findViewById(R.id.tv_msg);
        passButton = (TextView) findViewById(R.id.tv_pass);
        newMsgDivider = (LinearLayout) findViewById(R.id.ll_new_msg_divider);
        // The divider starts hidden; only `setNewMsgTipEnableVisiable` shows it.
        newMsgDivider.setVisibility(View.GONE);
    }

    public void setMessageContent(String defaultContent) {
        messageView.setText(defaultContent);
    }

    /**
     * `enable` is passed straight to `setVisibility`, so it must be `View.VISIBLE`, `INVISIBLE` or
     * `GONE`.
     */
    public void setNewMsgTipEnableVisiable(int enable) {
        newMsgDivider.setVisibility(enable);
    }

    /**
     * Only status 0 enables the pass button; 1 and every other value disable it, so a status of 2
     * behaves like 1.
     */
    public void setVerifyStatus(int status) {
        switch (status) {
            case 0:
                passButton.setEnabled(true);
                break;
            case 1:
                passButton.setEnabled(false);
                break;
            default:
                passButton.setEnabled(false);
                break;
        }
    }

    /**
     * A null listener is ignored, which leaves any listener set earlier in place.
     */
    public void setOnVerifyClick(OnClickListener listener) {
        if (listener != null) {
            passButton.setOnClickListener(listener);
        }
    }

    /**
     * The message is stored as the button's tag, so one listener can read it back from the clicked
     * view. Both the tag and the listener are set only when the listener is non-null.
     */
    public void setOnApplyJoinGroup(OnClickListener listener, ApplyJoinGroupMessage msg) {
        if (listener != null) {
            passButton.setTag(msg);
            passButton.setOnClickListener(listener);
        }

    }

}
