/*
 * Presents an inline MP3 player with a play/pause button, a seek bar and an elapsed/total timer,
 * driven by a PlayerController that the constructor creates as an Mp3Player. User input flows from
 * onClick and onStopTrackingTouch into the controller. The controller reports back through
 * statusListener, which moves the seek bar and posts icon and timer refreshes. Automatic playback
 * happens only when the XML enabled autoPlay: stop() starts it for elements whose effect is 0, and
 * setState() starts it for other effects when the state matches the effect type. resume() and
 * pause() pause a playing track, while start() and reset() stop and release the controller, and
 * reset() also drops it.
 */
package com.fenvilin.player.strongclasslib.player.control.core;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.AppConfig;
import com.fenvilin.player.strongclasslib.player.PlayerState;
import com.fenvilin.player.strongclasslib.player.control.PlayerElement;
import com.fenvilin.player.strongclasslib.player.data.CountInfo;
import com.fenvilin.player.strongclasslib.player.media.Mp3Player;
import com.fenvilin.player.strongclasslib.player.media.PlayerController;
import com.fenvilin.player.strongclasslib.player.media.PlayerController.PlayerListener;
import com.fenvilin.player.strongclasslib.player.media.PlayerController.PlayerStatus;
import com.fenvilin.player.strongclasslib.utils.FileUtils2;
import com.fenvilin.player.strongclasslib.utils.LogUtils;
import com.fenvilin.player.strongclasslib.utils.TimeUtils;
import com.fenvilin.player.strongclasslib.utils.XmlUtils;

import de.greenrobot.event.EventBus;

import org.w3c.dom.Element;

public class PlayerElementAudioPlayer extends PlayerElement implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, Pausable {
    /**
     * Shared by every method here. reset() sets it to null, after which each guarded method does
     * nothing and the icon and timer fall back to their idle values.
     */
    protected PlayerController mediaPlayer;
    /**
     * Media source read from the XML url child. In local mode it is rewritten to a path under the
     * player view's save directory.
     */
    protected String url = "";
    private ImageView playButton;
    private SeekBar progressBar;
    private TextView timerText;
    /**
     * Set from the XML auto attribute. When false, neither stop() nor setState() starts playback,
     * so only the button can.
     */
    private boolean autoPlay = false;
    /**
     * Receives controller events. Changes that read player state (icon, timer) are queued with
     * post() so they run on the view's UI thread, while the seek bar is updated directly inside
     * the callback.
     */
    private PlayerListener statusListener = new PlayerListener() {
        @Override
        public void onPlaying() {
            post(new Runnable() {
                public void run() {
                    updateButtonIcon();
                }
            });
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onPrepared() {
            // The bar's range is the total length, and onPositionChanged feeds positions in the
            // same unit, so progress and max give the elapsed and total time for the timer.
            progressBar.setMax(mediaPlayer.getTotalLength());
            post(new Runnable() {
                @Override
                public void run() {
                    updateTimerText();
                    updateButtonIcon();

                }
            });
            // Seeking becomes possible only once the track is prepared; onStopped and onReleased
            // disable the bar again.
            progressBar.setEnabled(true);
            // The play paths also post CountInfo(1) just before play(), in addition to this post
            // after preparation.
            EventBus.getDefault().post(new CountInfo(1));
        }

        @Override
        public void onStopped() {
            // Rewinds the bar, so the posted refresh shows zero elapsed time against the last
            // known total.
            progressBar.setProgress(0);
            post(new Runnable() {
                @Override
                public void run() {
                    updateTimerText();
                    updateButtonIcon();
                }
            });
            progressBar.setEnabled(false);
        }

        @Override
        public void onReleased() {
            progressBar.setProgress(0);
            post(new Runnable() {
                @Override
                public void run() {
                    updateTimerText();
                    updateButtonIcon();
                }
            });
            progressBar.setEnabled(false);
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
        public void onRenderStart() {
        }

        @Override
        public void onError() {
        }

        @Override
        public boolean onFullscreenRequested(boolean isServer) {
            return false;
        }

        @Override
        public void onBufferingUpdate(int what) {
        }

        @Override
        public void onPositionChanged(int time) {
            LogUtils.logDebug("mp3 time:" + time);
            // Called repeatedly during playback. The timer refresh is posted after the bar moves,
            // so it reads the new progress.
            progressBar.setProgress(time);
            post(new Runnable() {
                @Override
                public void run() {
                    updateTimerText();
                }
            });
        }


        @Override
        public void onPaused() {
            post(new Runnable() {
                @Override
                public void run() {
                    updateButtonIcon();
                }
            });
        }

        @Override
        public void onMuteChanged(boolean isServer) {
        }
    };

    public PlayerElementAudioPlayer(Context context) {
        this(context, null);
    }

    public PlayerElementAudioPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerElementAudioPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Inflated without a parent and added with MATCH_PARENT params, so the layout fills this
        // element.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.audio_player_view, null);
        addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mediaPlayer = new Mp3Player(getContext());
        mediaPlayer.setOnPlayerStatusListener(statusListener);


        playButton = (ImageView) root.findViewById(R.id.audioPlayerBtn);
        timerText = (TextView) root.findViewById(R.id.audioPlayerTimer);
        progressBar = (SeekBar) root.findViewById(R.id.audioPlayerBar);
        progressBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this);
        // Matches the text that updateTimerText shows while no controller exists.
        timerText.setText("00:00/00:00");
        // Disabled until onPrepared, so the user cannot seek a track that has not loaded.
        progressBar.setEnabled(false);
        // 音频播放控件的最小高度
        minHeight = getContext().getResources().getDimensionPixelSize(R.dimen.dp40);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 横屏时字体大一点
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            timerText.setTextSize(12);
        } else {
            timerText.setTextSize(7);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    @Override
    public void loadFromXml(Element element) {
        super.loadFromXml(element);
        url = XmlUtils.getChildText(element, "url");
        // 设置能否自动播放
        if (element.hasAttribute("auto")) {
            // Any nonzero integer enables autoplay and 0 disables it. A missing attribute keeps
            // false, while a non-numeric value makes Integer.parseInt throw NumberFormatException.
            autoPlay = Integer.parseInt(element.getAttribute("auto")) == 0 ? false : true;
        }
        // Local mode needs a player view to resolve the save path. Without one, the URL from the
        // XML is used as is.
        if (AppConfig.isLocal && PlayerState.playerActivity != null && PlayerState.playerActivity.getPlayerView() != null) {
            url = FileUtils2.getLocalFile(PlayerState.playerActivity.getPlayerView().getSavePath(), url).getPath();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks once, when the finger lifts, to the bar's position; onProgressChanged ignores the
        // intermediate drag values.
        mediaPlayer.seek(seekBar.getProgress());
    }

    @Override
    public void stop() {
        // Starts playback here only for autoplay elements whose effect is 0; setState starts
        // elements with any other effect. A controller with no source gets the URL first, and one
        // already playing is left alone.
        if (autoPlay && baseInfo != null && baseInfo.getEffect() == 0) {
            if (mediaPlayer != null) {
                if (mediaPlayer.getStatus() == PlayerStatus.INVALID) {
                    mediaPlayer.setDataSource(url);
                    EventBus.getDefault().post(new CountInfo(1));
                    mediaPlayer.play();
                } else {
                    if (mediaPlayer.getStatus() != PlayerStatus.PLAYING) {
                        EventBus.getDefault().post(new CountInfo(1));
                        mediaPlayer.play();
                    }
                }

            }
        }
    }

    @Override
    public void setState(int state) {
        super.setState(state);
        // Runs after super.setState. Plays when the new state equals the element's effect type:
        // for example, effect 1 with effect type 3 starts on setState(3) and ignores every other
        // state.
        if (autoPlay && baseInfo != null && baseInfo.getEffect() != 0 && baseInfo.getEffectType() == state) {
            if (mediaPlayer != null) {
                if (mediaPlayer.getStatus() == PlayerStatus.INVALID) {
                    mediaPlayer.setDataSource(url);
                    EventBus.getDefault().post(new CountInfo(1));
                    mediaPlayer.play();
                } else {
                    if (mediaPlayer.getStatus() != PlayerStatus.PLAYING) {
                        EventBus.getDefault().post(new CountInfo(1));
                        mediaPlayer.play();
                    }
                }

            }
        }
    }


    @Override
    public void resume() {
        super.resume();
        if (mediaPlayer != null) {
            // Only a playing track is paused; a paused or stopped controller is left as it is.
            if (mediaPlayer.getStatus() == PlayerStatus.PLAYING) {
                mediaPlayer.pause();
            }
        }
    }

    /**
     * Cycles through three cases: with no source it loads and plays, while playing it pauses, and
     * otherwise it continues with play(). Only the first case posts CountInfo(1).
     */
    @Override
    public void onClick(View v) {
        // The id check limits this listener to the play button. After reset() nulls the
        // controller, the button does nothing.
        if (v.getId() == R.id.audioPlayerBtn && mediaPlayer != null) {
            // 点击了播放按钮
            if (mediaPlayer.getStatus() == PlayerStatus.INVALID) {
                mediaPlayer.setDataSource(url);
                EventBus.getDefault().post(new CountInfo(1));
                mediaPlayer.play();
            } else if (mediaPlayer.getStatus() == PlayerStatus.PLAYING) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.play();
            }
        }
    }

    // 更新按钮背景
    private void updateButtonIcon() {
        // A released controller shows the play icon, as does any status other than PLAYING.
        if (mediaPlayer == null) {
            playButton.setBackgroundResource(R.drawable.icon_green_play);
        } else {
            if (mediaPlayer.getStatus() == PlayerStatus.PLAYING) {
                playButton.setBackgroundResource(R.drawable.icon_green_pause);
            } else {
                playButton.setBackgroundResource(R.drawable.icon_green_play);
            }
        }
    }

    // 更新时间
    private void updateTimerText() {
        String text = "00:00/00:00";
        if (mediaPlayer != null) {
            // Progress and max are divided by 1000 before formatting. For example, progress 65000
            // and max 180000 pass 65 and 180 to TimeUtils.formatDuration, and integer division
            // drops the remainder.
            text = TimeUtils.formatDuration(progressBar.getProgress() / 1000) + "/"
                    + TimeUtils.formatDuration(progressBar.getMax() / 1000);
        }
        timerText.setText(text);
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            // Same rule as resume(): a controller that is not playing is not touched.
            if (mediaPlayer.getStatus() == PlayerStatus.PLAYING) {
                mediaPlayer.pause();
            }
        }
    }
}
