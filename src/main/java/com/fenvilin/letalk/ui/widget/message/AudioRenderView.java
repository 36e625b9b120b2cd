package com.fenvilin.letalk.ui.widget.message;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.imservice.entity.AudioMessage;
import com.fenvilin.letalk.imservice.manager.UnreadMsgManager;
import com.fenvilin.letalk.media.AudioRouteHelper;
import com.fenvilin.libs.utils.DensityUtils;
import com.fenvilin.libs.view.ToastUtils;

import java.io.File;

/**
 * Chat row for a voice message. Tapping the bubble plays the file through the shared
 * AudioRouteHelper and runs a frame animation; the bubble's width grows with the clip length.
 */
public class AudioRenderView extends BaseMsgRenderView {
    private View messageLayout;
    private View animView;
    private TextView durationView;
    private View unreadNotifyView;
    private AudioPlayListener btnImageListener;
    private int maxBubbleWidth;

    public void setBtnImageListener(AudioPlayListener btnImageListener) {
        this.btnImageListener = btnImageListener;
    }

    /**
     * Inflates the mine or other layout without attaching it to root. The root layout must be an
     * AudioRenderView or the cast fails.
     */
    public static AudioRenderView create(Context context, ViewGroup root, boolean isMine) {
        int layoutRes = isMine ? R.layout.tt_mine_audio_message_item : R.layout.tt_other_audio_message_item;
        AudioRenderView instance = (AudioRenderView) LayoutInflater.from(context).inflate(layoutRes, root, false);
        instance.setMine(isMine);
        instance.setParentView(root);
        return instance;
    }

    public AudioRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface AudioPlayListener {
        void onPlay(ChatMessage chatMessage);

        void onStop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        messageLayout = findViewById(R.id.message_layout);
        animView = findViewById(R.id.audio_antt_view);
        durationView = (TextView) findViewById(R.id.audio_duration);
        unreadNotifyView = findViewById(R.id.audio_unread_notify);
        // Computed once per inflation. The bubble may never be wider than the screen less 181dp.
        // At 1080px width and density 3 that is 1080 - 543 = 537px.
        maxBubbleWidth = DensityUtils.getScreenWidth(getContext()) - DensityUtils.dipToPx(getContext(), 181.0F);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void bindMessage(final ChatMessage chatMessage, GroupMemberEntity groupMemberEntity, ContactEntity peerEntity, final Context context, UnreadMsgManager.SyncMessage syncMessage) {
        super.bindMessage(chatMessage, groupMemberEntity, peerEntity, context, syncMessage);

        // Only AudioMessage instances may be bound here; any other ChatMessage throws
        // ClassCastException.
        AudioMessage audioMessage = (AudioMessage) chatMessage;
        final String audioPath = audioMessage.getAudioPath();
        final int readStatus = audioMessage.getReadStatus();
        final int msgId = audioMessage.getMsgId();
        if (((AudioMessage) chatMessage).getReadStatus() == 2) {
            unreadNotifyView.setVisibility(View.GONE);
        }
        // The listener captures path, status and id as they were at bind time. A later bind
        // replaces it, so a reused row never plays an older message.
        messageLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!new File(audioPath).exists()) {
                    ToastUtils.makeText(context, context.getResources().getString(R.string.chat_not_found_audio_file), Toast.LENGTH_LONG).show();
                    return;
                }

                // Status 1 hands the message to onPlay and status 2 calls onStop. Case 2 falls
                // into default, which only breaks. With no listener set, playback below still
                // runs.
                switch (readStatus) {
                    case 1:
                        if (btnImageListener != null) {
                            btnImageListener.onPlay(chatMessage);
                        }
                        break;
                    case 2:
                        if (btnImageListener != null) {
                            btnImageListener.onStop();
                        }
                    default:
                        break;
                }

                //停止当前声音
                String currentPath = AudioRouteHelper.getInstance().getCurrentPath();
                // Any clip that is playing is stopped first. Tapping the clip that is already
                // playing acts as a stop toggle and returns before it can restart.
                if (currentPath != null) {
                    if (AudioRouteHelper.getInstance().isPlaying()) {
                        AudioRouteHelper.getInstance().stop();
                        if (currentPath.equals(audioPath)) {
                            return;
                        }
                    }
                }

                //开启帧动画
                final AnimationDrawable clickDrawable = (AnimationDrawable) animView.getBackground();
                AudioRouteHelper.getInstance().setOnPlayFinishListener(new AudioRouteHelper.OnPlayFinishListener() {
                    @Override
                    public void onFinish() {
                        // Posting to the main looper keeps the drawable calls on the UI thread,
                        // whichever thread calls onFinish. Frame 0 is the idle image.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (clickDrawable != null) {
                                    clickDrawable.stop();
                                    clickDrawable.selectDrawable(0);
                                }
                            }
                        });

                    }
                });
                clickDrawable.start();

                //开始播放语音
                AudioRouteHelper.getInstance().play(msgId, audioPath, context);

            }
        });

        if (audioPath == null) {
            return;
        }
        int res = isMine ? R.anim.tt_voice_play_mine : R.anim.tt_voice_play_other;
        animView.setBackgroundResource(res);
        AnimationDrawable indicatorDrawable = (AnimationDrawable) animView.getBackground();
        // A reused row must match the player's state. It animates only if this exact path is the
        // one playing, and otherwise it is reset to frame 0.
        if (AudioRouteHelper.getInstance().getCurrentPath() != null
                && AudioRouteHelper.getInstance().getCurrentPath().equals(audioPath)
                && AudioRouteHelper.getInstance().isPlaying()) {
            indicatorDrawable.start();
        } else {
            if (indicatorDrawable.isRunning()) {
                indicatorDrawable.stop();
                indicatorDrawable.selectDrawable(0);
            }
        }

        // Status 1 shows the unread dot and status 2 hides it. Any other value leaves the
        // visibility as it was.
        switch (readStatus) {
            case 1:
                showUnreadNotify();
                break;
            case 2:
                hideUnreadNotify();
                break;
            default:
                break;
        }

        int duration = audioMessage.getAudiolength();
        durationView.setText(duration + "\"");
        //动态调整宽度
        int bubbleWidth = (int) ((57 + 3.0f * duration) * context.getResources().getDisplayMetrics().density);

        if (bubbleWidth > maxBubbleWidth) {
            bubbleWidth = maxBubbleWidth;
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(bubbleWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Rules are added to lp after it is set. It is the same object, so they take effect on the
        // next layout.
        messageLayout.setLayoutParams(lp);

        if (isMine) {
            lp.addRule(RelativeLayout.RIGHT_OF, R.id.audio_duration);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) durationView.getLayoutParams();
            params.addRule(RelativeLayout.RIGHT_OF, R.id.message_state_failed);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.progressBar1);
        }
    }

    /**
     * Your own messages never show the unread dot, even when the status says unread.
     */
    private void showUnreadNotify() {
        if (isMine) {
            unreadNotifyView.setVisibility(View.GONE);
        } else {
            unreadNotifyView.setVisibility(View.VISIBLE);
        }

    }

    private void hideUnreadNotify() {
        unreadNotifyView.setVisibility(View.GONE);
    }


    public View getMessageLayout() {
        return messageLayout;
    }

    public void setMine(boolean mine) {
        isMine = mine;
    }

    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }
}
