// Stand-in for ExoPlayer 2.8 (not served; a media engine is not rebuilt): plays nothing.
package com.google.android.exoplayer2.trackselection;

import android.util.SparseBooleanArray;

public class DefaultTrackSelector extends TrackSelector {
    private final SparseBooleanArray disabled = new SparseBooleanArray();

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }

    public final void setRendererDisabled(int rendererIndex, boolean disabled) {
        this.disabled.put(rendererIndex, disabled);
    }
}
