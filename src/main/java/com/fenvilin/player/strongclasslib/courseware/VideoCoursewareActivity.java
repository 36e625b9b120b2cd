/*
 * Plays a single video courseware in an Mp4Player view. onCreate binds all views through
 * initViews, then arranges them for landscape or portrait; onConfigurationChanged rearranges the
 * same views instead of inflating a new layout. loadCourseware gives coursewareUrl to the player,
 * and onPrepared applies any pending seekPosition, starts playback and sets the duration. Position
 * callbacks are posted through uiHandler to move the seek bar and time text. A tap on the player
 * container toggles play and pause, and the exit buttons stop and release the player before
 * finishing.
 */
package com.fenvilin.player.strongclasslib.courseware;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.media.Mp4Player;
import com.fenvilin.player.strongclasslib.player.media.PlayerController.PlayerListener;
import com.fenvilin.player.strongclasslib.player.media.PlayerController.PlayerStatus;
import com.fenvilin.player.strongclasslib.utils.NetworkUtils;
import com.fenvilin.player.strongclasslib.utils.TimeUtils;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;

public class VideoCoursewareActivity extends MediaCoursewareActivity {

	private TextView fullButton;
	private Mp4Player player;

	private RelativeLayout playerContainer;

	private TextView playButton;

	private String videoUrl;

	private RelativeLayout loadFailLayout;

	private PlayerStatus lastStatus;

	/**
	 * Pending seek target, in player position units, stored by seekTo; onPrepared applies and
	 * clears it, and onStopped clears it.
	 */
	private int seekPosition;

	private TextView totalTimeView;
	private TextView curTimeView;
	private SeekBar seekBar;
	private RelativeLayout rootLayout;

	private TextView titleLandView;
	private TextView titlePortView;
	private RelativeLayout titleLandLayout;
	private RelativeLayout titlePortLayout;

	private RelativeLayout seekBarLayout;
	private RelativeLayout portMenu;

	private TextView exitButton;
	private TextView exitLandButton;
	private TextView listNoView;

	private boolean firstLoad = true;

	// 10091: playback position update, 10092: hide the menu
	private Handler uiHandler = new Handler() {
		// The Handler is created with the activity, so its messages run on the thread that built
		// the activity rather than the one that sent them.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 10091) {
				updateProgress(msg.arg1);
			} else if (msg.what == 10092) {
				portMenu.setVisibility(View.INVISIBLE);
			}
		};
	};

	private PlayerListener playerListener = new PlayerListener() {

		@Override
		public void onReleased() {

		}

		@Override
		public void onRenderStart() {

		}

		@Override
		public void onMuteChanged(boolean bMute) {

		}

		@Override
		public void onSeekCompleted() {

		}

		@Override
		public void onPrepared() {
			// The container was disabled in initViews, so taps are ignored until the source is
			// prepared.
			playerContainer.setEnabled(true);
			playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_pause_port_video));
			
			// Applied before play so a position chosen earlier takes effect, then cleared so it is
			// used only once.
			if (seekPosition > 0) {
				player.seek(seekPosition);
				seekPosition = 0;
			}
			player.play();

			updateDuration();
			totalTimeView.setText(TimeUtils.formatDuration(player.getTotalLength() / 1000));
		}

		@Override
		public void onPlaying() {

		}

		@Override
		public void onPositionChanged(int curPos) {
			// Posted instead of updating views directly; the position travels in arg1 and is
			// applied by updateProgress.
			Message message = uiHandler.obtainMessage();
			message.arg1 = curPos;
			message.what = 10091;
			uiHandler.sendMessage(message);
		}

		@Override
		public void onPaused() {
		}

		@Override
		public void onError() {
			loadFailLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onCompleted() {
			// Completion resets the bar and current time to zero as well as the play icon.
			updatePlayButton();
			seekBar.setProgress(0);
			curTimeView.setText(TimeUtils.formatDuration(0));
		}

		@Override
		public void onStopped() {
			updatePlayButton();
			seekPosition = 0;
		}

		@Override
		public void onBufferingUpdate(int percent) {

		}

		@Override
		public void onBufferingEnd() {

		}

		@Override
		public void onBufferingStart() {

		}

		@Override
		public boolean onFullscreenRequested(boolean bEnterFullscreen) {
			return false;
		}
	};

	@Override
	protected void setControlsVisible(final boolean visible) {
		super.setControlsVisible(visible);
		View controls = controlsView();
		if (controls != null) {
			controls.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	protected boolean isControlsVisible() {
		View controls = controlsView();
		return controls != null && controls.getVisibility() == View.VISIBLE;
	}

	// The menu in landscape and the portrait title otherwise, the view both methods above use.
	private View controlsView() {
		return isLandscape ? portMenu : titlePortLayout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();

		// isLandscape comes from the base class at this point; the layout methods below set it
		// again themselves.
		if (isLandscape) {
			setLandscapeLayout2();
		} else {
			setPortraitLayout2();
		}

		// Without a network the failure view replaces the player; playVideo checks the network
		// again before setting a source.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			loadFailLayout.setVisibility(View.VISIBLE);
			player.setVisibility(View.GONE);
		} else {
			loadFailLayout.setVisibility(View.GONE);
			player.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	protected void setLoadFailed(boolean loadFail) {
		super.setLoadFailed(loadFail);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the play icon and pauses on every resume, so playback does not restart by itself
		// when the user returns.
		playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_play_port_video));
        player.pause();
	}

	// Touches on the title bar or the seek bar don't toggle the controls
	@Override
	protected boolean shouldHandleTouch(MotionEvent event) {

		// A touch with Y above the title's height is on the title bar.
		if (titleLandLayout != null && titleLandLayout.getVisibility() == View.VISIBLE) {
			if (event.getY() < titleLandLayout.getHeight()) {
				return false;
			}
		}

		if (seekBarLayout != null && seekBarLayout.getVisibility() == View.VISIBLE) {
			if (event.getY() > seekBarLayout.getY()) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (player != null) {
			lastStatus = player.getStatus();
			player.pause();
		}
	}

	protected void initViews() {

		setContentView(R.layout.cmake_video_courseware_view);

		rootLayout = (RelativeLayout) findViewById(R.id.rl_video_courseware);

		titleLandLayout = (RelativeLayout) findViewById(R.id.courseware_title_land);
		titlePortLayout = (RelativeLayout) findViewById(R.id.courseware_title_port);

		seekBarLayout = (RelativeLayout) findViewById(R.id.rl_seek_bar);

		portMenu = (RelativeLayout) findViewById(R.id.port_menu);

		titleLandView = (TextView) findViewById(R.id.txt_courseware_title1);
		titlePortView = (TextView) findViewById(R.id.txt_courseware_title_port);
		exitLandButton = (TextView) findViewById(R.id.btn_exit_courseware_land);
		exitLandButton.setOnClickListener(this);

		exitButton = (TextView) findViewById(R.id.btn_exit_courseware);
		listNoView = (TextView) findViewById(R.id.txt_courseware_list_no);

		player = (Mp4Player) findViewById(R.id.videoPlayer);

		playerContainer = (RelativeLayout) findViewById(R.id.rl_player);
		// Stays disabled until onPrepared enables it.
		playerContainer.setEnabled(false);
		playButton = (TextView) findViewById(R.id.btn_play);
		totalTimeView = (TextView) findViewById(R.id.txt_total_time);
		seekBar = (SeekBar) findViewById(R.id.my_seek_bar);
		curTimeView = (TextView) findViewById(R.id.txt_cur_time);
		loadFailLayout = (RelativeLayout) findViewById(R.id.courseware_load_fail);

		player.setOnPlayerStatusListener(playerListener);
		seekBar.setOnSeekBarChangeListener(seekBarListener);
		playerContainer.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		fullButton = (TextView) findViewById(R.id.btn_full_courseware);
		fullButton.setOnClickListener(this);
		curTimeView.setTextColor(0xFF4EA375);
	}

	private void setLandscapeLayout2() {
		// Set here so controlsView and updatePlayButton follow the new arrangement.
		isLandscape = true;

		titlePortLayout.setVisibility(View.INVISIBLE);
		titleLandLayout.setVisibility(View.VISIBLE);

		ViewGroup.LayoutParams playerParams = player.getLayoutParams();
		// The player fills the screen height in landscape; portrait restores a fixed dimension
		// height.
		playerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		player.setLayoutParams(playerParams);
		portMenu.setVisibility(View.VISIBLE);

		seekBarLayout.setBackgroundColor(getResources().getColor(R.color.mask_color));
		RelativeLayout.LayoutParams seekBarLandParams = (RelativeLayout.LayoutParams) seekBarLayout
				.getLayoutParams();
		seekBarLandParams.bottomMargin = (int) getResources().getDimension(R.dimen.dp0);
		seekBarLayout.setLayoutParams(seekBarLandParams);

		curTimeView.setTextColor(Color.WHITE);
		totalTimeView.setTextColor(Color.WHITE);
		playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_play_port_video));

	}

	private void setPortraitLayout2() {
		ViewGroup.LayoutParams videoParams = player.getLayoutParams();
		if (videoParams != null) {
			videoParams.height = (int) getResources().getDimension(R.dimen.dp210);
			player.setLayoutParams(videoParams);
		}
		titlePortLayout.setVisibility(View.VISIBLE);
		portMenu.setVisibility(View.VISIBLE);
		titleLandLayout.setVisibility(View.INVISIBLE);

		playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_play_port_video));

		RelativeLayout.LayoutParams controlsPortParams = (RelativeLayout.LayoutParams) seekBarLayout
				.getLayoutParams();
		controlsPortParams.bottomMargin = (int) getResources().getDimension(R.dimen.dp20);
		seekBarLayout.setLayoutParams(controlsPortParams);

		// 0xFFFFFF has an alpha of zero, so the bar's background is fully transparent in portrait.
		seekBarLayout.setBackgroundColor(0xFFFFFF);
		curTimeView.setTextColor(0xFF4EA375);
		totalTimeView.setTextColor(0xFF666666);
		isLandscape = false;
	}

	@Override
	protected void loadCourseware() {
		super.loadCourseware();

		titleLandView.setText(coursewareName);
		titlePortView.setText(coursewareName);
		// Kept so a tap from the INVALID state can set the same source again.
		videoUrl = coursewareUrl;
		playVideo();
	}

	private void playVideo() {

		// Without a network only a toast is shown; a later tap on the player, when its status is
		// INVALID, sets the source again.
		if (NetworkUtils.isNetworkAvailable(this)) {
			player.setDataSource(videoUrl);
		} else {
			ToastUtils.showToastRes(this, R.string.network_failed);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		int id = v.getId();
		if (id == R.id.rl_player) {
			if (player.getStatus() == PlayerStatus.PLAYING) {
				player.pause();
				updatePlayButton();
			} else {
				if (NetworkUtils.isNetworkAvailable(this)) {
					// From INVALID the source is set again before play is called.
					if (player.getStatus() == PlayerStatus.INVALID) {
						player.setDataSource(videoUrl);
						player.play();
					} else {
						player.play();
					}

				} else {
					seekBar.setEnabled(false);
					ToastUtils.showToastRes(this, R.string.network_failed);
				}
				updatePlayButton();
			}
		} else if (id == R.id.btn_full_courseware) {
			rotateToLandscape();
		} else if (id == R.id.btn_exit_courseware) {
			// The player is stopped, released and nulled first, so onPause, which runs as the
			// activity finishes, skips it.
			releasePlayer();
			
			finish();
		} else if (id == R.id.btn_exit_courseware_land) {
			releasePlayer();
			
			finish();
		}
	}

	private void releasePlayer() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	private void updatePlayButton() {
		// Both branches of each orientation use the same drawables: pause while playing, play
		// otherwise.
		if (player.getStatus() == PlayerStatus.PLAYING) {
			if (!isLandscape) {

				playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_pause_port_video));

			} else {
				playButton
						.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_pause_port_video));

			}
		} else {
			if (isLandscape) {
				playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_play_port_video));
			} else {
				playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_play_port_video));
			}
		}
	}

	public void updateProgress(int position) {
		// The text shows whole seconds, e.g. 65000 gives formatDuration(65), while the bar takes
		// the raw position to match the max set in updateDuration.
		curTimeView.setText(TimeUtils.formatDuration(position / 1000));
		seekBar.setProgress(position);
	}

	@Override
	public void updateDuration() {
		super.updateDuration();
		seekBar.setMax(player.getTotalLength());
		totalTimeView.setText(TimeUtils.formatDuration(player.getTotalLength() / 1000));
	}

	/**
	 * Stores pos as the pending position and returns false when no seek is issued. That happens
	 * for a negative pos, an INVALID player, or a target in the same whole second as the current
	 * position (12300 and 12900 both give 12). From STOPPED it only calls play, leaving the
	 * position for onPrepared to apply.
	 */
	@Override
	public boolean seekTo(int pos) {
		boolean seek = true;

		seekPosition = pos;

		if (pos < 0 || player.getStatus() == PlayerStatus.INVALID) {

			seek = false;
		} else if (player.getStatus() == PlayerStatus.STOPPED) {

			// From STOPPED only play is called; seekPosition stays set for onPrepared to apply.
			player.play();

		} else {
			if (pos < 0) {
				seek = false;
			} else if (pos / 1000 == player.getPostion() / 1000) {
				seek = false;
			} else {

				// A seek also switches the button to the pause icon.
				player.seek(pos);
				playButton
						.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_pause_port_video));
			}
		}

		return seek;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			setLandscapeLayout2();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

			setPortraitLayout2();
		}

		// After rearranging, the position, play icon and duration are written again so the new
		// arrangement shows the current state.
		updateProgress(player.getPostion());
		updatePlayButton();
		updateDuration();

	}
}
