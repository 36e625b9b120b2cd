/*
 * Integer constants for the media window size and playback state, with IntDef annotations limiting
 * annotated parameters to them.
 */
package com.meltavel.media;

import android.support.annotation.IntDef;

public interface MediaConstants {

	int WINDOW_NORMAL = 0;
	int WINDOW_BIG = 1;
	int WINDOW_SMALL = 2;

	@IntDef({
			WINDOW_NORMAL,
			WINDOW_BIG,
			WINDOW_SMALL
	})
	@interface Window {

	}

	/**
	 * STATUS_NONE is not part of the Play IntDef.
	 */
	int STATUS_NONE = -1;
	int STATUS_STOP = 0;
	int STATUS_PLAY = 1;
	int STATUS_PAUSE = 2;

	@IntDef({
			STATUS_STOP,
			STATUS_PLAY,
			STATUS_PAUSE
	})
	@interface Play {

	}

}
