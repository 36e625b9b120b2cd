/*
 * Renders a shared contact card inside a chat bubble. The static factory inflates a sender-side or
 * receiver-side layout, onFinishInflate caches the avatar, name and description views and fixes
 * the content width, and bindMessage fills them from a CardShare payload. The displayed name
 * prefers the local remark for the shared user when one exists. Views are looked up only once, at
 * inflation, so bindMessage depends on onFinishInflate having run first.
 */
package com.fenvilin.letalk.ui.widget.message;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.http.entity.share.CardShare;
import com.fenvilin.letalk.imservice.entity.ShareMessage;
import com.fenvilin.letalk.imservice.manager.UnreadMsgManager;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.libs.graphics.ScreenUtil;

public class CardShareRenderView extends BaseMsgRenderView {

    /**
     * Inflates against root without attaching, so root only supplies layout params and the caller
     * must add the view itself; the cast holds only while the layout's root element is this class.
     */
    public static CardShareRenderView create(Context context, ViewGroup root, boolean isMine) {
        int layoutRes = isMine ? R.layout.tt_mine_card_share_message_item : R.layout.tt_other_card_share_message_item;
        CardShareRenderView instance = (CardShareRenderView) LayoutInflater.from(context).inflate(layoutRes, root, false);
        instance.setMine(isMine);
        instance.setParentView(root);
        return instance;
    }

    private SimpleDraweeView imageView;
    private TextView nameView;
    private TextView describeView;
    private LinearLayout contentLayout;

    public CardShareRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentLayout = (LinearLayout) this.findViewById(R.id.Ll_content);
        // The content width is 61% of the screen width, truncated to an int: a 1080 px screen
        // gives 658 px. The height wraps the content.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                (int) (ScreenUtil.getScreenWidth(getContext()) * 0.61),
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        contentLayout.setLayoutParams(layoutParams);

        imageView = (SimpleDraweeView) findViewById(R.id.iv_img);
        nameView = (TextView) findViewById(R.id.tv_name);
        describeView = (TextView) findViewById(R.id.tv_describe);
    }

    @Override
    public void bindMessage(final ChatMessage chatMessage,
                            GroupMemberEntity groupMemberEntity,
                            ContactEntity peerEntity,
                            final Context context,
                            UnreadMsgManager.SyncMessage syncMessage) {
        super.bindMessage(chatMessage, groupMemberEntity, peerEntity, context, syncMessage);
        // These defaults survive when the message is not a card share, so any other message still
        // overwrites whatever the views showed before with empty values.
        String name = "";
        String img = "";
        String describe = "";
        // -1 marks "no user" and makes the remark lookup below skip.
        long userId = -1;
        if (chatMessage instanceof ShareMessage) {
            ShareMessage shareMessage = (ShareMessage) chatMessage;
            if (shareMessage.share != null && shareMessage.share instanceof CardShare) {
                int shareType = shareMessage.share.type;
                // 40964: card share type
                if (40964 == shareType) {
                    CardShare shareEntity = (CardShare) shareMessage.share;
                    name = shareEntity.name;
                    img = shareEntity.img;
                    describe = shareEntity.describe;
                    userId = shareEntity.id;
                }
            }
        }
        // Only a positive id triggers the lookup. A non-empty remark replaces the card's own name,
        // while a null or empty remark leaves it unchanged.
        if (userId > 0) {
            String remark = UserNameUtils.getRemarkByPeerId(userId);
            if (!TextUtils.isEmpty(remark)) {
                name = remark;
            }
        }

        imageView.setImageURI(img);
        nameView.setText(name);
        describeView.setText(describe);
    }

    @Override
    public void bindMessage(ChatMessage chatMessage) {
        super.bindMessage(chatMessage);
    }

    public void setMine(boolean mine) {
        isMine = mine;
    }

    public ViewGroup getParentView() {
        return parentView;
    }

    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }

    public LinearLayout getMessageContent() {
        return contentLayout;
    }
}
