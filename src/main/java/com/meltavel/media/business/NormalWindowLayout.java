/*
 * Full-size player window with two seek bars: an interactive one shown when control is allowed and
 * a disabled mirror shown otherwise. initView finds the views, hides the player view and schedules
 * the control bar to hide after 3000 ms; a touch brings the bar back and schedules another hide.
 * setStatus binds the player output for video or shows the audio background for audio. detach
 * clears the display and cancels any pending hide before releasing the player view.
 */
package com.meltavel.media.business;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meltavel.base.media.MediaManager;
import com.meltavel.media.R;
import com.google.android.exoplayer2.ui.PlayerView;

public class NormalWindowLayout extends BaseWindowLayout {

    private AppCompatSeekBar mSeekBar;
    private AppCompatSeekBar mSeekBarEnable;
    private PlayerView mPlayerView;
    private View mLlControl;
    /**
     * Hides the control bar; posted with a 3000 ms delay from initView and from the touch handler.
     */
    private Runnable mControlGoneRunnable = new Runnable() {
        @Override
        public void run() {
            if (mLlControl != null) {
                mLlControl.setVisibility(View.INVISIBLE);
            }
        }
    };
    private ImageView mIvAudioBg;

    /**
     * Both bars get the same range and progress, so swapping their visibility never shows a stale
     * value.
     */
    @Override
    void setMax(int max) {
        mSeekBar.setMax(max);
        mSeekBarEnable.setMax(max);
    }

    @Override
    void setProgress(int progress) {
        mSeekBar.setProgress(progress);
        mSeekBarEnable.setProgress(progress);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.media_normal_window_layout;
    }

    @Override
    protected void initView() {
        super.initView();
        mPlayerView = (PlayerView) findViewById(R.id.media_player_view);
        mSeekBar = (AppCompatSeekBar) findViewById(R.id.media_seek_bar);
        mSeekBarEnable = (AppCompatSeekBar) findViewById(R.id.media_seek_bar_enable);
        mIvAudioBg = (ImageView) findViewById(R.id.media_audio_bg_iv);
        mPlayerView.setVisibility(View.INVISIBLE);
        // Only the interactive bar gets the change listener; the mirror is disabled and only
        // displays progress.
        setOnSeekBarChangeListener(mSeekBar);
        mSeekBarEnable.setEnabled(false);
        mLlControl = findViewById(R.id.media_ll_control);
        findViewById(R.id.media_touch_view).setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A new hide is scheduled only when the bar was hidden, and returning false lets
                // the touch continue to other views.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mLlControl.getVisibility() == View.INVISIBLE) {
                    mLlControl.setVisibility(View.VISIBLE);
                    mLlControl.postDelayed(mControlGoneRunnable, 3000);
                }
                return false;
            }
        });
        mLlControl.postDelayed(mControlGoneRunnable, 3000);
        View view = findViewById(R.id.media_root_layout);
        view.setBackgroundResource(R.mipmap.media_video_bg);
        // The empty listener makes the root clickable, so taps are consumed here instead of
        // reaching views beneath.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    protected int getControlImageResource(boolean isAllowControlStatus, boolean isEnable) {
        // Four icons: the allow flag picks the set and isEnable picks the pause or the play image
        // within it.
        if (isAllowControlStatus) {
            return isEnable ?
                    R.mipmap.media_normal_pause_icon
                    :
                    R.mipmap.media_normal_play_icon;
        } else {
            return isEnable ?
                    R.mipmap.media_normal_pause_enable_icon
                    :
                    R.mipmap.media_normal_play_enable_icon;
        }
    }

    @Override
    public void setStatus(boolean video, boolean changedFile, int status, int position) {
        super.setStatus(video, changedFile, status, position);
        // Any status replaces the background image with a solid color; onCompletion puts the image
        // back.
        findViewById(R.id.media_root_layout).setBackgroundColor(ContextCompat.getColor(mPlayerView.getContext(), R.color.color_000000));
        // Only statuses 1 and 2 change the display: video binds the player view, while audio
        // clears it and shows the audio background.
        if (status == 1 || status == 2) {
            if (video) {
                mPlayerView.setVisibility(View.VISIBLE);
                MediaManager.setDisPlay(mPlayerView);
            } else {
                mPlayerView.setVisibility(View.INVISIBLE);
                MediaManager.clearDisplay(mPlayerView);
            }
            //仅仅是音频文件显示
            if (video) {
                mIvAudioBg.setVisibility(View.GONE);
            } else {
                mIvAudioBg.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void seekTo(boolean video, int position) {
        // The position is not used; the call only rebinds the display for video or clears it for
        // audio.
        if (video) {
            MediaManager.setDisPlay(mPlayerView);
        } else {
            MediaManager.clearDisplay(mPlayerView);
        }
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        mPlayerView.setVisibility(View.INVISIBLE);
        findViewById(R.id.media_root_layout).setBackgroundResource(R.mipmap.media_video_bg);
    }

    @Override
    public void setAllowControlStatus(boolean allowControlStatus) {
        super.setAllowControlStatus(allowControlStatus);
        if (allowControlStatus) {
            mSeekBarEnable.setVisibility(View.GONE);
            mSeekBar.setVisibility(View.VISIBLE);
        } else {
            mSeekBarEnable.setVisibility(View.VISIBLE);
            mSeekBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void detach(@NonNull ViewGroup parent) {
        // The display is cleared while the view reference is still set, and the pending hide is
        // removed so it cannot run after detach.
        MediaManager.clearDisplay(mPlayerView);
        mLlControl.removeCallbacks(mControlGoneRunnable);
        mPlayerView = null;
        super.detach(parent);
    }

}
