/*
 * A compound view that plays one audio clip from a test page. It shows a play button, a stop
 * button and an animated image. The constructor inflates the layout and creates an Mp3Player whose
 * status callbacks switch between the playing look (stop button and running animation) and the
 * stopped look (play button, animation hidden). Call setUrl before the first play click, because
 * the source is only handed to the player while its status is INVALID. After destroy the player
 * reference is null, and the next play click builds a new player. On every layout pass the button
 * and icon sizes are picked again from the screen mode flag.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.AppConfig;
import com.fenvilin.player.strongclasslib.player.PlayerState;
import com.fenvilin.player.strongclasslib.player.answer.BitUtils;
import com.fenvilin.player.strongclasslib.player.media.Mp3Player;
import com.fenvilin.player.strongclasslib.player.media.PlayerController;
import com.fenvilin.player.strongclasslib.utils.FileUtils2;

/**
 * 该类主要是测试页面上 点击播放音频
 */
public class AudioView extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private RelativeLayout playLayout;
    private RelativeLayout stopLayout;
    /**
     * Holds the url as given or, in local mode, the path of the resolved local file, and this
     * value is what onClick passes to setDataSource. Empty means no source, so play clicks are
     * ignored.
     */
    protected String  url       = "";
    /**
     * 播放器
     */
    protected PlayerController    player;
    private   ImageView           animImage;
    private   ImageView           playIcon;
    /**
     * Re-read from animImage's drawable on every state change, so that drawable must be an
     * AnimationDrawable or the cast throws.
     */
    private   AnimationDrawable   animation;


    public AudioView(Context context) {
        this(context, null);
    }

    public AudioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.select_page_audio_view, this, true);
        // Created before any url is known, so its status starts out as whatever Mp3Player reports
        // before setDataSource. onClick uses that status to decide whether to set the source. The
        // listener field is already set here because field initializers run before the constructor
        // body reaches init().
        player = new Mp3Player(getContext());
        player.setOnPlayerStatusListener(statusListener);
        playLayout = (RelativeLayout) v.findViewById(R.id.voice_play);
        stopLayout = (RelativeLayout) v.findViewById(R.id.voice_stop);
        animImage = (ImageView) v.findViewById(R.id.iv_video_url);
        playIcon = (ImageView) v.findViewById(R.id.iv_video_play);
        animImage.setOnClickListener(this);
        playLayout.setOnClickListener(this);
        stopLayout.setOnClickListener(this);
    }

    /**
     * Stops, releases and drops the player. A later play click then builds a fresh one with the
     * listener attached again.
     */
    public void destroy() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Unlike destroy, this keeps the player reference, so a later play click reuses the same
     * released instance instead of creating a new one.
     */
    public void release() {
        if (player != null) {
            player.stop();
            player.release();
        }
    }
    public void setUrl(String url) {
        this.url = url;
        /**播放本地文件 */
        if(AppConfig.isLocal && url!= null &&!url.equals("")&&PlayerState.playerActivity!= null&&PlayerState.playerActivity.getPlayerView()!=null ){
            this.url= FileUtils2.getLocalFile(PlayerState.playerActivity.getPlayerView().getSavePath(), url).getPath();
        }
    }
    /**
     * The url is handed to the player only while its status is INVALID. Once a source is set,
     * play() reuses it, so a later setUrl is not picked up. With a null or empty url, a play
     * click on an INVALID player does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.voice_play) {
            if (player == null) {
                // Rebuilds the player after destroy, wiring the same statusListener so the visuals
                // still follow playback.
                player = new Mp3Player(getContext());
                player.setOnPlayerStatusListener(statusListener);
            }

            if (player.getStatus() == PlayerController.PlayerStatus.INVALID) {
                if (url != null && !url.equals("")) {
                    player.setDataSource(url);
                    player.play();
                }
            } else {
                player.play();
            }
        } else if (v.getId() == R.id.voice_stop) {
            if (player != null) {
                // Stop only acts on a PLAYING player, so a click while paused or idle has no
                // effect.
                if (player.getStatus() == PlayerController.PlayerStatus.PLAYING) {
                    player.stop();
                }
            }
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

    }

    /**
     * Stop, pause and completion all show the stopped look, and only onPlaying shows the playing
     * look. Every other callback is ignored, and fullscreen requests are refused by returning
     * false.
     */
    private PlayerController.PlayerListener statusListener = new PlayerController.PlayerListener() {

        @Override
        public void onPositionChanged(int progress) {
        }

        @Override
        public void onStopped() {
            showStoppedState();
        }

        @Override
        public void onReleased() {
        }

        @Override
        public void onPaused() {
            showStoppedState();
        }

        @Override
        public void onBufferingStart() {
        }

        @Override
        public void onPlaying() {
            showPlayingState();
        }

        @Override
        public void onCompleted() {
            showStoppedState();
        }

        @Override
        public void onPrepared() {
        }

        @Override
        public boolean onFullscreenRequested(boolean result) {
            return false;
        }

        @Override
        public void onBufferingUpdate(int seek) {

        }

        @Override
        public void onMuteChanged(boolean isPraise) {

        }

        @Override
        public void onError() {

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
    };

    /**
     * The same check as the stop click, for callers outside the view such as a page that stops
     * audio when it finishes.
     */
    public void stopIfPlaying() {
        if (player != null) {
            if (player.getStatus() == PlayerController.PlayerStatus.PLAYING) {
                player.stop();
            }
        }
    }

    /**
     * Shows the stop button and the animation and starts it. This runs on each onPlaying callback,
     * so a resume restarts the animation.
     */
    private void showPlayingState() {
        playLayout.setVisibility(View.GONE);
        stopLayout.setVisibility(View.VISIBLE);
        animImage.setVisibility(View.VISIBLE);

        animation = (AnimationDrawable) animImage.getDrawable();
        animation.start();

    }

    /**
     * Stops the animation before hiding the image, so it does not keep running while invisible.
     */
    private void showStoppedState() {
        playLayout.setVisibility(View.VISIBLE);
        stopLayout.setVisibility(View.GONE);

        animation = (AnimationDrawable) animImage.getDrawable();
        animation.stop();
        animImage.setVisibility(View.GONE);
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 设置播放布局容器的宽高
        updateLayoutSize();
    }
    /**
     * Runs from onLayout, so it follows screen mode changes on the next layout pass. The play and
     * stop layouts share a single LayoutParams object, as do animImage and playIcon, so each pair
     * always ends up the same size. For example, with flag 8 set both buttons get the dp80 by dp26
     * dimens and both icons get the dp10 by dp18 dimens.
     */
    public void updateLayoutSize(){
        LayoutParams pVideoLayout = (LayoutParams) playLayout.getLayoutParams();
        // The value is tested against PlayerState.screenMode with BitUtils.hasFlag. When the flag
        // is set the larger dimens are chosen, otherwise the smaller ones.
        int isLandscape = 8;
        if (BitUtils.hasFlag(PlayerState.screenMode, isLandscape)) {
            pVideoLayout.width = (int) getResources().getDimension(R.dimen.dp80);
            pVideoLayout.height = (int) getResources().getDimension(R.dimen.dp26);
        } else {
            pVideoLayout.width = (int) getResources().getDimension(R.dimen.dp54);
            pVideoLayout.height = (int) getResources().getDimension(R.dimen.dp18);
        }
        playLayout.setLayoutParams(pVideoLayout);
        stopLayout.setLayoutParams(pVideoLayout);

        LayoutParams iVideoLayout = (LayoutParams) animImage.getLayoutParams();
        if (BitUtils.hasFlag(PlayerState.screenMode, isLandscape)) {
            iVideoLayout.width = (int) getResources().getDimension(R.dimen.dp10);
            iVideoLayout.height = (int) getResources().getDimension(R.dimen.dp18);
        } else {
            iVideoLayout.width = (int) getResources().getDimension(R.dimen.dp7);
            iVideoLayout.height = (int) getResources().getDimension(R.dimen.dp12);
        }
        animImage.setLayoutParams(iVideoLayout);
        playIcon.setLayoutParams(iVideoLayout);
    }
}
