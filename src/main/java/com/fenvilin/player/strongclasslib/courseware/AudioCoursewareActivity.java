/*
 * Plays one audio courseware through an Mp3Player and keeps the play button, seek bar, time labels
 * and wave animation in step with the player's callbacks. The base onCreate sets the layout and
 * then calls initContent, which binds the views and creates the player. Next, initData either
 * fetches the courseware or restores a retained bundle, and loadCourseware then hands the URL to
 * the player. The listener is where the UI follows the player: onPrepared enables the controls,
 * position updates move the bar, and pause, stop, error and release stop the wave. Status and
 * position are saved across recreation, and startPlayback consumes the restored position once.
 */
package com.fenvilin.player.strongclasslib.courseware;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.fenvilin.player.strongclasslib.R;

import com.fenvilin.player.strongclasslib.custom.GifView;
import com.fenvilin.player.strongclasslib.player.media.Mp3Player;
import com.fenvilin.player.strongclasslib.player.media.PlayerController;
import com.fenvilin.player.strongclasslib.utils.LogUtils;
import com.fenvilin.player.strongclasslib.utils.NetworkUtils;
import com.fenvilin.player.strongclasslib.utils.TimeUtils;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;
import com.fenvilin.player.strongclasslib.utils.ViewUtils;

public class AudioCoursewareActivity extends MediaCoursewareActivity {

    private TextView listNoView;
    private TextView fullScreenButton;
    private TextView exitButton;
    private TextView titleView;
    private TextView totalTimeView;
    private SeekBar progressBar;
    private TextView curTimeView;
    private ImageView playButton;
    protected PlayerController player;
    private GifView waveGifView;
    private RelativeLayout titleLayout;

    /**
     * Status restored from the retained bundle. onPrepared reads it once to decide on auto-resume,
     * then clears it, so later prepares never start playback on their own.
     */
    private PlayerController.PlayerStatus playStatus;
    /**
     * Restored position, read by onPrepared for display and by startPlayback for the first seek;
     * startPlayback resets it to 0 so it is used once.
     */
    private int position;

    private PlayerController.PlayerListener playerListener = new PlayerController.PlayerListener() {
        @Override
        public void onSeekCompleted() {
            LogUtils.logDebug("onSeekComplete");
        }

        @Override
        public void onMuteChanged(boolean mute) {

        }

        @Override
        public void onBufferingUpdate(int percent) {

        }

        @Override
        public boolean onFullscreenRequested(boolean fullscreen) {

            return false;
        }

        @Override
        public void onBufferingStart() {

        }

        @Override
        public void onPlaying() {

            startWaveAnimation();
        }

        @Override
        public void onPaused() {

            stopWaveAnimation();

        }

        @Override
        public void onBufferingEnd() {

        }

        @Override
        public void onPositionChanged(int pos) {

            updateProgress(pos);

        }

        @Override
        public void onReleased() {

            stopWaveAnimation();
        }

        @Override
        public void onError() {

            stopWaveAnimation();
        }


        @Override
        public void onPrepared() {

            updateDuration();
            // Lengths and positions are divided by 1000 for the labels, so a total of 95500 is
            // formatted as 95.
            totalTimeView.setText(TimeUtils.formatDuration(player.getTotalLength() / 1000));
            // bindViews leaves both controls disabled, so they become usable only once the source
            // is prepared.
            progressBar.setEnabled(true);
            playButton.setEnabled(true);
            // A restored position is shown here and sought by startPlayback, since a seek makes
            // the player start.
            if (position > 0) {
                updateProgress(position);
            }
            // Resumes only when the previous instance was playing; a paused or stopped state stays
            // paused.
            if (playStatus == PlayerController.PlayerStatus.PLAYING) {
                startPlayback();
            }
            playStatus = null;
        }

        @Override
        public void onCompleted() {

            stopWaveAnimation();

            // On completion, togglePlay decides from the player's current status: it pauses when
            // the status is still PLAYING, and otherwise starts again if the network is available.
            togglePlay();

        }

        @Override
        public void onRenderStart() {

        }

        // pausePlayback runs last, so the button ends on the play icon with the bar and label back at zero.
        @Override
        public void onStopped() {

            stopWaveAnimation();

            // Resets the bar and label directly, because no further position callback is
            // guaranteed after a stop.
            progressBar.setProgress(0);
            curTimeView.setText(TimeUtils.formatDuration(0));

            pausePlayback();
        }
    };
    /**
     * The bar's max is the total length, so the raw position is used as progress and only the
     * label is scaled down to seconds.
     */
    private void updateProgress(int pos) {
        curTimeView.setText(TimeUtils.formatDuration(pos / 1000));
        progressBar.setProgress(pos);
    }

    @Override
    protected void initContent() {
        super.initContent();
        // Views are bound before the listener is attached, since every callback writes to these
        // fields.
        bindViews();
        player = new Mp3Player(this);
        player.setOnPlayerStatusListener(playerListener);
    }

    /**
     * Runs again after each orientation change, because setContentView replaces the views.
     * Listeners are re-attached here and both controls start disabled until the player is
     * prepared.
     */
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.txt_courseware_title);
        exitButton = (TextView) findViewById(R.id.btn_exit_courseware);
        listNoView = (TextView) findViewById(R.id.txt_courseware_list_no);
        waveGifView = (GifView) findViewById(R.id.audio_wave_gif);
        titleLayout = ((RelativeLayout) findViewById(R.id.courseware_title_view));
        waveGifView.setMovieResource(R.drawable.cw_audio_wave);
        // The wave stays frozen until playback actually starts.
        waveGifView.setPaused(true);
        playButton = (ImageView) findViewById(R.id.iv_audio_play);
        totalTimeView = (TextView) findViewById(R.id.txt_total_time);
        progressBar = (SeekBar) findViewById(R.id.my_seek_bar);
        curTimeView = (TextView) findViewById(R.id.txt_cur_time);

        exitButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        progressBar.setEnabled(false);
        playButton.setEnabled(false);

        progressBar.setOnSeekBarChangeListener(seekBarListener);

        listNoView.setVisibility(View.GONE);

        // When offline the toast warns at once and the controls stay disabled.
        if (!NetworkUtils.isNetworkAvailable(this)){
            ToastUtils.showToastRes(this, R.string.network_failed);
            playButton.setEnabled(false);
            progressBar.setEnabled(false);
        }

    }

    @Override
    public void updateDuration() {
        super.updateDuration();
        // Makes seek bar progress map one to one onto player positions.
        progressBar.setMax(player.getTotalLength());
        totalTimeView.setText(TimeUtils.formatDuration(player.getTotalLength() / 1000));
    }

    @Override
    public boolean seekTo(int pos) {
        // Refuses negative targets and players that are invalid or stopped.
        // MediaCoursewareActivity then snaps the bar back to getCurrentPosition.
        if (pos < 0 || player.getStatus() == PlayerController.PlayerStatus.INVALID || player.getStatus() == PlayerController.PlayerStatus.STOPPED) return false;
        // Seeks only when the target falls in a different whole second. For example, target 12400
        // with current 12900 gives 12 for both, so the call returns false and the bar snaps back.
        if (pos >= 0 && pos / 1000 != player.getPostion() / 1000) {
            if (player.getStatus() == PlayerController.PlayerStatus.INVALID) player.play();
            player.seek(pos);
            // Shows the pause icon because the seek leaves the player running.
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.my_pause));
            return true;
        }
        return false;
    }

    @Override
    protected void saveState(Bundle bundle) {
        super.saveState(bundle);
        // These keys must match those read in restoreState; the status enum is stored as a
        // Serializable.
        bundle.putSerializable("coursewareAudioStatus", player.getStatus());
        bundle.putInt("coursewareAudioPositon", player.getPostion());
    }

    @Override
    protected void restoreState(Bundle bundle) {
        super.restoreState(bundle);
        this.playStatus = ((PlayerController.PlayerStatus) bundle
                .getSerializable("coursewareAudioStatus"));
        this.position = bundle.getInt("coursewareAudioPositon");
    }


    @Override
    protected void setLandscapeLayout() {
        super.setLandscapeLayout();
        // Both orientations use the same layout, but only the portrait path wires the full-screen
        // button.
        setContentView(R.layout.cmake_audio_courseware_view);
    }

    @Override
    protected void afterLandscapeLayout() {
        super.afterLandscapeLayout();
    }

    @Override
    protected void setPortraitLayout() {
        super.setPortraitLayout();
        setContentView(R.layout.cmake_audio_courseware_view);
        fullScreenButton = (TextView) findViewById(R.id.btn_full_courseware);
        fullScreenButton.setOnClickListener(this);
    }

    @Override
    protected void afterPortraitLayout() {
        super.afterPortraitLayout();

    }

    /**
     * Reads the URL straight from the courseware entity, so at least one file, page and URL must
     * be present. After recreation there is no entity and the retained coursewareUrl is played.
     */
    @Override
    protected void loadCourseware() {

        super.loadCourseware();
        titleView.setText(coursewareName);

        if (this.courseware != null) {
            coursewareUrl = this.courseware.files.get(0).pages.get(0).paths.get(0);
        }

        // HLS playlists are played as given, and any other URL gets ".mp3" appended; for example
        // ".../lesson1" becomes ".../lesson1.mp3".
        if (coursewareUrl.contains(".m3u8")) {
            playUrl(coursewareUrl);
        } else {
            playUrl(coursewareUrl + ".mp3");
        }
    }


    private void playUrl(String uri) {

        // Ignores the call when the player has been released or no URL is known.
        if (player == null || uri == null) return;

        player.setDataSource(uri);

    }

    @Override
    public int getCurrentPosition() {
        // Reports 0 while the player has no usable position, so a refused seek snaps the bar to
        // the start.
        return player.getStatus() == PlayerController.PlayerStatus.INVALID || player.getStatus() == PlayerController.PlayerStatus.STOPPED ? 0 : player.getPostion();
    }

    private void startWaveAnimation() {
        // Toggles only on a real change, so repeated callbacks leave the animation state alone.
        if (waveGifView.isPaused()) {
            waveGifView.setPaused(false);
        }
    }

    private void stopWaveAnimation() {
        if (!waveGifView.isPaused()) {
            waveGifView.setPaused(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // Stops before releasing. Setting the field to null lets onPause and a later onDestroy
            // skip the player.
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.btn_exit_courseware) {
            // Releases the player before finishing, so onDestroy finds null and does not stop it a
            // second time.
            releasePlayer();
            finish();
        } else if (id == R.id.btn_full_courseware) {
            rotateToLandscape();
        } else if (id == R.id.iv_audio_play) {
            togglePlay();
        }
    }

    /**
     * A PLAYING status pauses; any other status starts playback, which requires a network
     * connection, otherwise only a toast is shown.
     */
    private void togglePlay() {

        if (player.getStatus() == PlayerController.PlayerStatus.PLAYING) {
            pausePlayback();
        } else {
            if (NetworkUtils.isNetworkAvailable(this)){
                startPlayback();
            } else {
                ToastUtils.showToastRes(this, R.string.network_failed);
            }

        }

    }

    private void startPlayback() {
        // With a restored position and a prepared player, it seeks instead of calling play; for
        // example, a restored 30000 calls seek(30000). Any other state simply plays.
        if (position > 0 && player.getStatus() == PlayerController.PlayerStatus.PREPARED) {
            player.seek(position);
        } else {
            player.play();
        }
        position = 0;
        waveGifView.setPaused(false);
        playButton.setImageDrawable(getResources().getDrawable(R.drawable.my_pause));
    }

    private void pausePlayback() {
        player.pause();
        waveGifView.setPaused(true);
        playButton.setImageDrawable(getResources().getDrawable(R.drawable.my_play));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only real playback; the icon is switched here, and the wave is left to the
        // listener callbacks.
        if (player != null && player.getStatus() == PlayerController.PlayerStatus.PLAYING) {
            player.pause();
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.my_play));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the layout and rebinds the views, so every control must be restored from the
        // player's live state below.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPortraitLayout();
        } else {
            setLandscapeLayout();
        }
        bindViews();
        updateDuration();
        titleView.setText(coursewareName);
        updateProgress(player.getPostion());

        // While playing, both controls are enabled and the wave restarts. Otherwise the play
        // button stays enabled and the bar is enabled only when a network is available.
        if (player.getStatus() == PlayerController.PlayerStatus.PLAYING) {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.my_pause));
            playButton.setEnabled(true);
            startWaveAnimation();
            progressBar.setEnabled(true);
        } else {
            if (!NetworkUtils.isNetworkAvailable(this)){
                playButton.setEnabled(true);
                progressBar.setEnabled(false);
            } else {
                playButton.setImageDrawable(getResources().getDrawable(R.drawable.my_play));
                playButton.setEnabled(true);
                progressBar.setEnabled(true);
            }
        }

    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected boolean shouldHandleTouch(MotionEvent event) {
        // With the title bar shown, a tap on the play button or within the bar's height does not
        // toggle the controls. For example, with a bar 120 px high, a tap at y 80 is ignored and a
        // tap at y 300 toggles.
        if (isControlsVisible() && titleLayout != null && titleLayout.getVisibility() == View.VISIBLE) {
            if (ViewUtils.isPointVisible(playButton, event.getX(), event.getY())) {
                LogUtils.logDebug("ssssssss");
                return false;
            }
            return event.getY() >= titleLayout.getHeight();
        }
        return true;
    }

    @Override
    protected boolean isControlsVisible() {
        return titleLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void setControlsVisible(boolean state) {

        super.setControlsVisible(state);
        // INVISIBLE hides the bar but keeps its space in the layout.
        titleLayout.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
    }

}
