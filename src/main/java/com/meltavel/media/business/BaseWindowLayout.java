/*
 * Base for the media control windows. It inflates a layout once into a parent and wires a
 * play/pause button and a time label, leaving the seek bar widget, layout id and button images to
 * subclasses. setSeekBar and setStatus push playback state into the views. The button and seek bar
 * listeners drive MediaManager directly, or ask MediaControlManager for a simulated play status
 * when nothing is playing or paused. attach must run before anything that touches the views,
 * because initView looks them up.
 */
package com.meltavel.media.business;

import android.support.annotation.CallSuper;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meltavel.base.media.MediaManager;
import com.meltavel.media.MediaConstants;
import com.meltavel.media.R;

import java.util.Locale;

public abstract class BaseWindowLayout implements IWindowLayout {

	private TextView mTvTime;
	private ImageView mIvControl;

	private View mView;
	/**
	 * Last maximum passed to setMax; 0 means unknown and forces the next setSeekBar to apply it
	 * again.
	 */
	private int mMax;

	@CallSuper
	protected void initView() {
		mTvTime = findViewById(R.id.media_time_tv);
		mIvControl = findViewById(R.id.media_control_iv);
		mIvControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Paused resumes and playing pauses; in any other state, playback starts through a
				// simulated play status routed through the media control.
				if (MediaManager.isPause() || MediaManager.isPlaying()) {
					if (MediaManager.isPause()) {
						MediaManager.resume();
						mIvControl.setImageResource(getControlImageResource(true, true));
					} else {
						MediaManager.pause();
						mIvControl.setImageResource(getControlImageResource(true, false));
					}
				} else {
					MediaControlManager.get().simulationSendMediaStatusChanged(MediaConstants.STATUS_PLAY);
				}
			}
		});
	}

	void setOnSeekBarChangeListener(SeekBar seekBar) {
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Shows progress over max; for example, 65000 of 3723000 ms reads 01:05/01:02:03.
				mTvTime.setText(String.format(Locale.CANADA, "%s/%s", timeToString(progress), timeToString(seekBar.getMax())));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeking happens only when the user releases the thumb, and a seek made while
				// paused also resumes playback.
				MediaManager.seekTo(seekBar.getProgress());
				if (MediaManager.isPause()) {
					MediaManager.resume();
					mIvControl.setImageResource(getControlImageResource(true, true));
				}
			}
		});
	}

	@Override
	@CallSuper
	public void setSeekBar(long max, long position) {
		// setMax runs only when the max changes or was reset, so repeated position updates do not
		// reset the bar.
		if (mMax == 0 || mMax != max) {
			mMax = (int) max;
			setMax(mMax);
		}
		setProgress((int) position);
		mTvTime.setText(String.format(Locale.CANADA, "%s/%s", timeToString(position), timeToString(max)));
	}

	@Override
	public void onCompletion() {
		// Reset to 0 so the next setSeekBar applies the max again.
		mMax = 0;
		setSeekBar(mMax, 0);
		mIvControl.setImageResource(getControlImageResource(mIvControl.isEnabled(), false));
	}

	@Override
	@CallSuper
	public void setStatus(boolean sync, boolean changeFile, int status, int position) {
		// On a file change, mMax is cleared so the new file's length is applied on the next
		// setSeekBar.
		if (changeFile) {
			mMax = 0;
			setProgress(0);
		}
		mIvControl.setImageResource(getControlImageResource(mIvControl.isEnabled(), status == MediaConstants.STATUS_PLAY));
	}

	@Override
	public final void attach(@NonNull ViewGroup group) {
		// Inflates only once; repeated attach calls while attached do nothing, including adding
		// the view again.
		if (mView == null) {
			mView = LayoutInflater.from(group.getContext()).inflate(getLayoutId(), group, false);
			group.addView(mView);
			initView();
		}
	}

	@Override
	public void setAllowControlStatus(boolean isAllowControlStatus) {
		// Before attach the views do not exist, so the call is ignored.
		if (mIvControl == null) {
			return;
		}
		mIvControl.setEnabled(isAllowControlStatus);
		mIvControl.setImageResource(getControlImageResource(mIvControl.isEnabled(), MediaManager.isPlaying()));
		if (isAllowControlStatus){
			mTvTime.setTextColor(ContextCompat.getColor(mTvTime.getContext(), R.color.color_ffffff));
		}else {
			mTvTime.setTextColor(ContextCompat.getColor(mTvTime.getContext(), R.color.color_cccccc));
		}
	}

	abstract void setMax(int max);

	abstract void setProgress(int position);

	@DrawableRes
	protected abstract int getControlImageResource(boolean isEnabled, boolean isPlaying);

	@LayoutRes
	protected abstract int getLayoutId();

	@Override
	@CallSuper
	public void detach(@NonNull ViewGroup viewGroup) {
		viewGroup.removeView(mView);
		// Cleared so a later attach inflates a fresh view and runs initView again.
		mView = null;
	}

	<T extends View> T findViewById(@IdRes int id) {
		// Depends on attach having set mView.
		return mView.findViewById(id);
	}

	/**
	 * Formats milliseconds as mm:ss, prefixed with hh: only from one hour up; each part is padded
	 * to two digits, and hours above 99 print in full.
	 */
	private String timeToString(long time) {
		int second = (int) (time / 1000 % 60);
		int minute = (int) (time / 1000 / 60 % 60);
		int hour = (int) (time / 1000 / 60 / 60);
		StringBuilder builder = new StringBuilder(16);
		if (hour > 0) {
			builder.append(hour > 9 ? hour : ("0" + hour)).append(":");
		}
		builder.append(minute > 9 ? minute : ("0" + minute)).append(":");
		builder.append(second > 9 ? second : ("0" + second));
		return builder.toString();
	}

}
