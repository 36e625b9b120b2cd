package com.fenvilin.letalk.ui.widget.message;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.imservice.entity.TextMessage3;
import com.fenvilin.letalk.imservice.manager.UnreadMsgManager;
import com.fenvilin.letalk.media.EmojiFilter;

public class EmojiRenderView extends BaseMsgRenderView {

    /**
     * Inflates without attaching to root, so the caller adds the view; root is also remembered as
     * the parent view.
     */
    public static EmojiRenderView create(Context context, ViewGroup root, boolean isMine) {
        int layoutRes = isMine ? R.layout.tt_mine_emoji_message_item : R.layout.tt_other_emoji_message_item;
        EmojiRenderView instance = (EmojiRenderView) LayoutInflater.from(context).inflate(layoutRes, root, false);
        instance.setMine(isMine);
        instance.setParentView(root);
        return instance;
    }

    private SimpleDraweeView imageView;
    private String packageName;

    public EmojiRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (SimpleDraweeView) findViewById(R.id.message_content);
        // Cached once here because bindMessage builds every URI from it.
        packageName = getContext().getPackageName();
    }

    @Override
    public void bindMessage(final ChatMessage chatMessage, GroupMemberEntity groupMemberEntity, ContactEntity peerEntity, final Context context, UnreadMsgManager.SyncMessage syncMessage) {
        super.bindMessage(chatMessage, groupMemberEntity, peerEntity, context, syncMessage);
        // The message must be a TextMessage3; any other ChatMessage subtype makes this cast throw
        // ClassCastException.
        String emojiCode = ((TextMessage3) chatMessage).getContent();
        // The URI is built from the cached package name and the resource name that EmojiFilter
        // returns for the emoji code.
        String resUrl = "res://" + packageName + "/" + EmojiFilter.getInstance(getContext().getApplicationContext()).getResourceName(emojiCode);
        Uri uri = Uri.parse(resUrl);

        // Each bind builds a new controller, which replaces the image from a previous bind;
        // auto-play starts animated images as soon as they load.
        DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
        // FIT_CENTER scales the whole image into the view without cropping and keeps its aspect
        // ratio.
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        imageView.setController(controller);
    }

    @Override
    public void bindMessage(ChatMessage chatMessage) {
        super.bindMessage(chatMessage);
    }

    public ImageView getMessageContent() {
        return imageView;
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
}
