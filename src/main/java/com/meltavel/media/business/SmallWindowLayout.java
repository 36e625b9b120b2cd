/*
 * Compact window that shows progress on a circular bar instead of a linear one. Its progress color
 * shows whether control is allowed, it never binds a video display, and seekTo does nothing.
 */
package com.meltavel.media.business;

import android.support.v4.content.ContextCompat;

import com.meltavel.media.R;
import com.meltavel.media.widget.CircleSeekBar;

public class SmallWindowLayout extends BaseWindowLayout {

    private CircleSeekBar mCircleSeekBar;

    @Override
    void setMax(int max) {
        mCircleSeekBar.setMax(max);
    }

    @Override
    void setProgress(int progress) {
        mCircleSeekBar.setProgress(progress);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.media_small_window_layout;
    }

    @Override
    public void setAllowControlStatus(boolean allowControlStatus) {
        super.setAllowControlStatus(allowControlStatus);
        if (allowControlStatus) {
            // Allowed control uses an accent progress color and disallowed control a grey one,
            // while the track color is set once in initView.
            mCircleSeekBar.setProgressBackground(ContextCompat.getColor(mCircleSeekBar.getContext(), R.color.color_1fb5ab));
        } else {
            mCircleSeekBar.setProgressBackground(ContextCompat.getColor(mCircleSeekBar.getContext(), R.color.color_cccccc));
        }
    }

    @Override
    protected int getControlImageResource(boolean isAllowControlStatus, boolean isEnable) {
        // Picks one of four small icons from the allow flag and isEnable, mirroring the normal
        // window's choice.
        if (isAllowControlStatus) {
            return isEnable ?
                    R.mipmap.media_small_pause_icon
                    :
                    R.mipmap.media_small_play_icon;
        } else {
            return isEnable ?
                    R.mipmap.media_small_pause_enable_icon
                    :
                    R.mipmap.media_small_play_enable_icon;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mCircleSeekBar = (CircleSeekBar) findViewById(R.id.media_circle_seek_bar);
        mCircleSeekBar.setBackground(ContextCompat.getColor(mCircleSeekBar.getContext(), R.color.color_33ffffff));
    }

    /**
     * Left empty because this window shows no video, so there is no display to rebind.
     */
    @Override
    public void seekTo(boolean video, int position) {

    }

}
