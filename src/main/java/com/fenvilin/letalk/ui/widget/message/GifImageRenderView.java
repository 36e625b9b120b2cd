/*
 * Displays an image message, including animated GIFs, by loading the message's URL through Fresco
 * into a SimpleDraweeView. The factory inflates a sender-side or receiver-side layout and sets the
 * direction. onFinishInflate finds the image view, and bindMessage builds a fresh controller on
 * each bind.
 */
package com.fenvilin.letalk.ui.widget.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.imservice.entity.ImageMessage;
import com.fenvilin.letalk.imservice.manager.UnreadMsgManager;

public class GifImageRenderView extends BaseMsgRenderView {

    private SimpleDraweeView imageView;

    public SimpleDraweeView getMessageContent() {
        return imageView;
    }

    /**
     * Leaves the parent view unset; callers that need it call setParentView after creation.
     */
    public static GifImageRenderView create(Context context, ViewGroup root, boolean isMine) {
        int layoutRes = isMine ? R.layout.tt_mine_gifimage_message_item : R.layout.tt_other_gifimage_message_item;
        GifImageRenderView instance = (GifImageRenderView) LayoutInflater.from(context).inflate(layoutRes, root, false);
        instance.setMine(isMine);
        return instance;
    }

    public GifImageRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (SimpleDraweeView) findViewById(R.id.message_image);
    }

    @Override
    public void bindMessage(final ChatMessage chatMessage, GroupMemberEntity groupMemberEntity, ContactEntity peerEntity, final Context context, UnreadMsgManager.SyncMessage syncMessage) {
        super.bindMessage(chatMessage, groupMemberEntity, peerEntity, context, syncMessage);

        // The message must be an ImageMessage or this cast throws; its URL string goes straight to
        // Fresco as the image source.
        String imageUrl = ((ImageMessage) chatMessage).getUrl();

        // Auto-play starts a GIF's animation once it loads, and the new controller replaces
        // whatever an earlier bind showed.
        DraweeController controller = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setUri(imageUrl).build();
        // FIT_CENTER fits the whole image inside the view without cropping and keeps its aspect
        // ratio.
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        imageView.setController(controller);
    }

    @Override
    public void bindMessage(ChatMessage chatMessage) {
        super.bindMessage(chatMessage);
    }

    public void setMine(boolean mine) {
        isMine = mine;
    }

    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }

}
