/*
 * Renders a picture chat row. onFinishInflate gives the picture one click handler that, through
 * the ImageActionListener set with setBtnImageListener, asks for a retry or a preview, depending
 * on the state saved by the last onBindMessage. onBindMessage prefers a local file and falls back
 * to the message url.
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.imservice.entity.ImageMessage;
import com.fenvilin.letalk.utils.FileUtils2;

/**
 * 图片消息行: the local picture while it is sent, the uploaded one otherwise. A tap previews it,
 * or retries a picture whose upload failed.
 */
public class ImageRenderView extends BaseMsgRenderView {

    public static ImageRenderView create(Context context, ViewGroup root, boolean isMine) {
        int layoutRes = isMine ? R.layout.tt_mine_image_message_item : R.layout.tt_other_image_message_item;
        ImageRenderView instance = (ImageRenderView) LayoutInflater.from(context).inflate(layoutRes, root, false);
        instance.isMine = isMine;
        instance.parentView = root;
        return instance;
    }

    public interface ImageActionListener {
        void onRetry();

        void onPreview();
    }

    private View messageLayout;
    private SimpleDraweeView messageImage;
    private ImageActionListener btnImageListener;
    /**
     * True when the bound message has status 2, the failed state; read on every click.
     */
    private boolean failed;

    public ImageRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        messageLayout = findViewById(R.id.message_layout);
        messageImage = (SimpleDraweeView) findViewById(R.id.message_image);
        messageImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before any listener is set does nothing.
                if (btnImageListener == null) {
                    return;
                }
                if (failed) {
                    btnImageListener.onRetry();
                } else {
                    btnImageListener.onPreview();
                }
            }
        });
    }

    @Override
    public void onBindMessage(ChatMessage data) {
        // The cast is unchecked, so this row must only be bound to an ImageMessage or a
        // ClassCastException follows.
        ImageMessage image = (ImageMessage) data;
        failed = image.getStatus() == 2;
        String path = image.getPath();
        // The local file wins while it exists, for example for a picture of one's own still being
        // sent; otherwise the url is loaded.
        if (!TextUtils.isEmpty(path) && FileUtils2.fileExists(path)) {
            messageImage.setImageURI(Uri.parse("file://" + path));
        } else if (!TextUtils.isEmpty(image.getUrl())) {
            messageImage.setImageURI(Uri.parse(image.getUrl()));
        }
    }

    public void setBtnImageListener(ImageActionListener btnImageListener) {
        this.btnImageListener = btnImageListener;
    }

    public ImageView getMessageImage() {
        return messageImage;
    }

    public View getMessageLayout() {
        return messageLayout;
    }
}
