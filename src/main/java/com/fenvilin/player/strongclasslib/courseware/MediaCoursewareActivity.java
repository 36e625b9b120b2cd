/*
 * Shared seek bar handling for media courseware. Dragging is tracked, and on release seekTo is
 * asked to move; when it refuses, the bar snaps back to getCurrentPosition. Subclasses override
 * the default hooks.
 */
package com.fenvilin.player.strongclasslib.courseware;

import android.widget.SeekBar;

public class MediaCoursewareActivity extends CmakeCoursewareActivity {

    /**
     * True only while the user is dragging the bar.
     */
    protected boolean isSeeking = false;

    protected SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && isSeeking) {
                seekBar.setProgress(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isSeeking = false;
            int pos = seekBar.getProgress();
            // A refused seek restores the bar to the player's position, so it never shows a spot
            // that was not played.
            if (!seekTo(pos)) {
                seekBar.setProgress(getCurrentPosition());
            }
        }
    };

    public int getCurrentPosition() {
        return 0;
    }

    public void updateDuration() {

    }

    public boolean seekTo(int pos) {
        return false;
    }

}
