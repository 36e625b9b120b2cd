/*
 * Embeds an Mp4Player with a play button and a read-only progress bar as a page element.
 * loadFromXml reads the auto flag and the video url; when AppConfig.isLocal is set, it maps the
 * url to a local file under the player view's save path. Playback starts lazily: when the player
 * status is INVALID the url is set as the data source before play, otherwise play is called
 * directly. A button click, setState for an auto element whose effect type matches the new state,
 * and stop for an auto element without an effect can all start playback. Player callbacks move the
 * progress bar, refresh the button on the UI thread and post CountInfo events (1 for starts, 2 for
 * completion).
 */
package com.fenvilin.player.strongclasslib.player.control.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.AppConfig;
import com.fenvilin.player.strongclasslib.player.PlayerState;
import com.fenvilin.player.strongclasslib.player.control.PlayerElement;
import com.fenvilin.player.strongclasslib.player.data.CountInfo;
import com.fenvilin.player.strongclasslib.player.media.Mp4Player;
import com.fenvilin.player.strongclasslib.player.media.PlayerController;
import com.fenvilin.player.strongclasslib.utils.FileUtils2;
import com.fenvilin.player.strongclasslib.utils.LogUtils;
import com.fenvilin.player.strongclasslib.utils.XmlUtils;

import de.greenrobot.event.EventBus;

import org.w3c.dom.Element;

/**
 * 视频播放器（类似于mp4）
 */
public class PlayerElementVideoPlayer extends PlayerElement implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, Pausable {
    /**
     * Set by loadFromXml and used as the data source the first time playback starts from INVALID.
     */
    private String url = "";
    /**
     * Becomes null after reset, which turns every null-guarded method into a no-op and makes
     * updatePlayButton show the play icon.
     */
    private Mp4Player player;
    private ImageView playButton;
    private SeekBar progressBar;
    private boolean autoPlay = false;


    public PlayerElementVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public PlayerElementVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerElementVideoPlayer(Context context) {
        this(context, null);
    }

    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View videoPlayerView = layoutInflater.inflate(R.layout.video_player_view, null);
        addView(videoPlayerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        player = (Mp4Player) videoPlayerView.findViewById(R.id.videoPlayer);
        playButton = (ImageView) videoPlayerView.findViewById(R.id.videoPlayerBtnPlay);
        progressBar = (SeekBar) videoPlayerView.findViewById(R.id.videoPlayerBar);
        // playerListener is a field initializer, which runs before this constructor body, so the
        // listener passed here is non-null.
        player.setOnPlayerStatusListener(playerListener);
        progressBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this);
        progressBar.setEnabled(false); //防止拖动
        // Sets the initial icon and visibility before any player status change arrives.
        updatePlayButton();
    }

    /**
     * 触摸页面时 隐藏或者显示视频播放按钮
     */
    private void togglePlayButton() {
        if (player != null) {
            // Only VISIBLE and GONE are swapped; an INVISIBLE button is left as it is.
            if (playButton.getVisibility() == VISIBLE) {
                playButton.setVisibility(GONE);
            } else if (playButton.getVisibility() == GONE) {
                playButton.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Returning false on ACTION_DOWN means this view gets no later events of the gesture,
            // so each tap toggles the button once and the touch can still be handled by the
            // parent.
            togglePlayButton();
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void start() {
        if (player != null) {
            // Starting the element stops the player without releasing it, unlike reset.
            player.stop();
        }
    }

    @Override
    public void reset() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void loadFromXml(Element node) {
        if (node.hasAttribute("auto")) {
            // Any non-zero integer enables autoplay; a non-numeric value throws
            // NumberFormatException.
            autoPlay = Integer.parseInt(node.getAttribute("auto")) != 0;
        }
        url = XmlUtils.getChildText(node, "url");

        if (AppConfig.isLocal && PlayerState.playerActivity != null &&
                PlayerState.playerActivity.getPlayerView() != null) {
            // The url text is looked up under the save path, and the resulting local file path
            // replaces it.
            url = FileUtils2.getLocalFile(PlayerState.playerActivity.getPlayerView().getSavePath(), url).getPath();
        }

        // measure(0, 0) passes UNSPECIFIED specs, so the measured height is the button's natural
        // height; copying it into the width makes the button square.
        playButton.measure(0, 0);
        RelativeLayout.LayoutParams layParams = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
        layParams.width = playButton.getMeasuredHeight();
        playButton.setLayoutParams(layParams);
    }

    @Override
    public void setState(final int state) {
        super.setState(state);
        // Autoplay here needs a non-zero effect whose type equals the new state; stop covers auto
        // elements with no effect.
        if (autoPlay && baseInfo != null && baseInfo.getEffect() != 0 && baseInfo.getEffectType() == state && player != null) {
            // The first play from INVALID loads the url; otherwise play is only called when the
            // player is not already playing, so a repeated state does not restart it. CountInfo(1)
            // is posted on each request, and onPlaying posts it again.
            if (player.getStatus() == PlayerController.PlayerStatus.INVALID) {
                player.setDataSource(url);
                EventBus.getDefault().post(new CountInfo(1));
                player.play();
            } else if (player.getStatus() != PlayerController.PlayerStatus.PLAYING) {
                EventBus.getDefault().post(new CountInfo(1));
                player.play();
            }
        }
    }

    @Override
    public void stop() {
        // Counterpart of setState: an auto element with effect 0 starts playing when the element
        // is stopped.
        if (autoPlay && baseInfo != null && baseInfo.getEffect() == 0 && player != null) {
            if (player.getStatus() == PlayerController.PlayerStatus.INVALID) {
                player.setDataSource(url);
                EventBus.getDefault().post(new CountInfo(1));
                player.play();
            } else if (player.getStatus() != PlayerController.PlayerStatus.PLAYING) {
                EventBus.getDefault().post(new CountInfo(1));
                player.play();
            }
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.videoPlayerBtnPlay && player != null) {
            // The click toggles playback: INVALID loads the url and plays, PLAYING pauses, and any
            // other status resumes. Only the INVALID branch posts CountInfo(1) directly.
            if (player.getStatus() == PlayerController.PlayerStatus.INVALID) {
                player.setDataSource(url);
                EventBus.getDefault().post(new CountInfo(1));
                player.play();
            } else if (player.getStatus() == PlayerController.PlayerStatus.PLAYING) { // 播放状态下 那么需要进行暂停的操作
                player.pause();
            } else {
                player.play();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Same squaring as in loadFromXml, but it uses the laid-out height rather than the
        // measured one.
        playButton.measure(0, 0);
        RelativeLayout.LayoutParams layParams = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
        layParams.width = playButton.getHeight();
        playButton.setLayoutParams(layParams);
    }


    private PlayerController.PlayerListener playerListener = new PlayerController.PlayerListener() {

        @Override
        public void onPrepared() {

        }

        @Override
        public void onBufferingUpdate(int percent) {

        }

        @Override
        public void onBufferingStart() {

        }

        @Override
        public void onBufferingEnd() {

        }

        @Override
        public void onSeekCompleted() {

        }

        @Override
        public void onPositionChanged(int curPosMs) {
            LogUtils.logDebug("mp4 time:" + curPosMs);
            // The bar's max comes from getTotalLength in onPlaying, and each position callback
            // moves the bar to that position.
            progressBar.setProgress(curPosMs);
        }

        @Override
        public void onRenderStart() {

        }

        @Override
        public boolean onFullscreenRequested(boolean enable) {
            return false;
        }

        @Override
        public void onError() {

        }

        @Override
        public void onStopped() {
            progressBar.setProgress(0);
            // View.post runs the icon update on the UI thread, whichever thread delivers this
            // callback.
            post(new Runnable() {

                @Override
                public void run() {
                    updatePlayButton();
                }

            });
        }

        @Override
        public void onPlaying() {
            progressBar.setMax(player.getTotalLength());
            EventBus.getDefault().post(new CountInfo(1));
            post(new Runnable() {

                @Override
                public void run() {
                    updatePlayButton();
                }

            });
        }

        @Override
        public void onPaused() {
            post(new Runnable() {

                @Override
                public void run() {
                    updatePlayButton();
                }

            });
        }

        @Override
        public void onMuteChanged(boolean isMuted) {

        }

        @Override
        public void onCompleted() {
            // CountInfo(2) marks completion; starts are counted with 1.
            EventBus.getDefault().post(new CountInfo(2));
        }

        @Override
        public void onReleased() {
            progressBar.setProgress(0);
            post(new Runnable() {

                @Override
                public void run() {
                    updatePlayButton();
                }

            });
        }

    };

    /**
     * While playing, the button gets the pause icon but is hidden, so a tap handled by
     * togglePlayButton reveals a pause icon. In any other status, or with no player, the play icon
     * is visible.
     */
    private void updatePlayButton() {
        if (player == null) {
            playButton.setBackgroundResource(R.drawable.pic_mp4_play);
            playButton.setVisibility(View.VISIBLE);
        } else if (player.getStatus()
                == PlayerController.PlayerStatus.PLAYING) {
            playButton.setBackgroundResource(R.drawable.pic_mp4_pause);
            playButton.setVisibility(View.GONE);
        } else {
            playButton.setBackgroundResource(R.drawable.pic_mp4_play);
            playButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void resume() {
        super.resume();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        player.seek(seekBar.getProgress());
    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }
}
