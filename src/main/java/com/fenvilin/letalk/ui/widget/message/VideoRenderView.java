/*
 * Renders a video chat message as a thumbnail with a play icon, progress bar, duration and size.
 * `bind` shows the duration and size only for status 3 and tags the layout with the message id. It
 * then either shows the play icon for a local file or starts a load through `IMMessageManager`
 * with the progress bar visible. `onBindMessage` and `onRecycleMessage` pick the thumbnail from a
 * local image first and a remote url second, while `onAttachMessage` uses only the local image.
 * The caller sets `scrollFling` and the play listener, and `scrollFling` matters only if it is set
 * before `bind`.
 */
package com.fenvilin.letalk.ui.widget.message;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.http.entity.message.VideoMessageEntity;
import com.fenvilin.letalk.imservice.entity.VideoMessage;
import com.fenvilin.letalk.imservice.manager.IMMessageManager;
import com.fenvilin.letalk.imservice.manager.UnreadMsgManager;
import com.fenvilin.letalk.utils.FileUtils2;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.TimeFormatUtils;

public class VideoRenderView extends BaseMsgRenderView {
    /**
     * UI
     */
    private View messageLayout;
    private SimpleDraweeView imageView;
    private ImageView playIcon;
    private TextView sizeView;
    private TextView timeView;
    private ProgressBar progressBar;
    /**
     * Set by the list; while true, `bind` starts no load for a video that is not stored locally.
     */
    private boolean scrollFling;
    /**
     * May be null, in which case taps on the play icon do nothing.
     */
    private OnPlayClickListener listener;

    /**
     * Chooses the mine or other layout, inflates it without attaching, and records the mine flag
     * and parent.
     */
    public static VideoRenderView create(Context context, ViewGroup viewGroup, boolean isMine) {
        int resource = isMine ? R.layout.tt_mine_video_message_item
                : R.layout.tt_other_video_message_item;
        VideoRenderView v = (VideoRenderView) LayoutInflater.from(context).inflate(resource,
                viewGroup, false);
        v.setMine(isMine);
        v.setParentView(viewGroup);
        return v;
    }

    public VideoRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        messageLayout = findViewById(R.id.message_layout);
        imageView = (SimpleDraweeView) findViewById(R.id.message_image);
        playIcon = (ImageView) findViewById(R.id.iv_play);
        timeView = (TextView) findViewById(R.id.tv_time);
        sizeView = (TextView) findViewById(R.id.tv_size);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        // The callback receives no arguments, so the listener must know which message it belongs
        // to.
        playIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onPlayClick();
            }
        });
    }

    @Override
    public void bind(ChatMessage messageEntity, GroupMemberEntity groupMemberEntity, ContactEntity
                     userEntity, Context ctx, UnreadMsgManager.SyncMessage syncMessage) {
        super.bind(messageEntity, groupMemberEntity, userEntity, ctx, syncMessage);


        // Any other message type gets only the base binding from the superclass.
        if (messageEntity instanceof VideoMessage) {
            VideoMessage msg = (VideoMessage) messageEntity;

            if (msg != null && msg.videoMessageEntity != null) {

                // With status 3, duration and size become visible. Other statuses use `INVISIBLE`
                // rather than `GONE`, so the labels keep their space.
                if (3 == msg.getStatus()) {
                    VideoMessageEntity videoMessageEntity = msg.videoMessageEntity;
                    String sizeText = FileUtils2.formatFileSizeShort(videoMessageEntity.videoSize);
                    String  timeText = TimeFormatUtils.formatDuration(videoMessageEntity.videoDuration);
                    timeView.setText(timeText);
                    sizeView.setText(sizeText);
                    timeView.setVisibility(View.VISIBLE);
                    sizeView.setVisibility(View.VISIBLE);

                } else {
                    timeView.setVisibility(View.INVISIBLE);
                    sizeView.setVisibility(View.INVISIBLE);
                }


                // The message id is stored as the tag on the same layout that is passed to
                // `enqueueVideoUpload` below.
                messageLayout.setTag(msg.getMsgId());


                // A non-empty path to an existing file counts as local; then only the play icon
                // shows.
                String videoPath = msg.getVideoPath();
                if(!TextUtils.isEmpty(videoPath) && FileUtils2.fileExists(videoPath)){
                    playIcon.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }else{
                    /**本地无视频文件时,仅在未快速滑动且网络类型为 1 时加载*/
                    if (!scrollFling && 1 == NetworkUtils.getNetworkType(ctx)) {
                        playIcon.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        // Called on every bind that reaches this branch, so the icon is replaced
                        // by the progress bar until something else changes them.
                        IMMessageManager.getInstance().enqueueVideoUpload(msg, messageLayout);
                    } else {
                        // Nothing loads, so no progress shows; the player downloads the video on a
                        // tap of the icon.
                        playIcon.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }


            }
        }
    }

    /**
     * Casts without a check, so a message that is not a `VideoMessage` throws
     * `ClassCastException`. The thumbnail prefers a local image file and falls back to the
     * entity's remote url. `uri` stays null when neither source is available.
     */
    @Override
    public void onBindMessage(ChatMessage data) {
        super.onBindMessage(data);
        VideoMessage msg = (VideoMessage) data;
        String imagePath = msg.getImagePath();
        String content;
        Uri uri = null;
        if(!TextUtils.isEmpty(imagePath) && FileUtils2.fileExists(imagePath)){
            content = "file://" + msg.getImagePath();
            uri = Uri.parse(content);
        }else{
            VideoMessageEntity entity = msg.videoMessageEntity;
            if(entity != null && !TextUtils.isEmpty(entity.imageUrl)){
                String url = entity.imageUrl;
                uri = Uri.parse(url);
            }
        }


        imageView.setImageURI(uri);
    }

    /**
     * Unlike bind and recycle, this never falls back to the remote url, so a message with no local
     * image passes a null `uri`.
     */
    @Override
    public void onAttachMessage(ChatMessage data) {
        super.onAttachMessage(data);
        VideoMessage msg = (VideoMessage) data;
        String content;
        Uri uri = null;
        String imagePath = msg.getImagePath();
        if(!TextUtils.isEmpty(imagePath) && FileUtils2.fileExists(imagePath)){
            content = "file://" + msg.getImagePath();
            uri = Uri.parse(content);
        }

        imageView.setImageURI(uri);
    }

    /**
     * Same source order as `onBindMessage`: a local image file first, then the remote url.
     */
    @Override
    public void onRecycleMessage(ChatMessage data) {
        super.onRecycleMessage(data);
        String content;
        Uri uri = null;
        VideoMessage msg = (VideoMessage) data;
        String imagePath = msg.getImagePath();
        if(!TextUtils.isEmpty(imagePath) && FileUtils2.fileExists(imagePath)){
            content = "file://" + msg.getImagePath();
            uri = Uri.parse(content);
        }else{
            VideoMessageEntity entity = msg.videoMessageEntity;
            if(entity != null && !TextUtils.isEmpty(entity.imageUrl)){
                uri = Uri.parse(entity.imageUrl);
            }
        }


        imageView.setImageURI(uri);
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

    /**
     * Returns the play icon, whose click handler was set in `onFinishInflate`.
     */
    public ImageView getIvPaly() {
        return playIcon;
    }

    /**
     * Replaces only the field. The click listener stays on the originally inflated icon, and
     * `bind` changes the visibility of the new view.
     */
    public void setIvPaly(ImageView ivPaly) {
        this.playIcon = ivPaly;
    }

    /**
     * Returns the layout tagged with the message id in `bind`.
     */
    public View getMessageContent() {
        return messageLayout;
    }

    /**
     * Read only inside `bind`, so it affects the next bind and not one already done.
     */
    public void setScrollFling(boolean scrollFling) {
        this.scrollFling = scrollFling;
    }

    public void setListener(OnPlayClickListener listener) {
        this.listener = listener;
    }

    public interface OnPlayClickListener {
        void onPlayClick();
    }
}
