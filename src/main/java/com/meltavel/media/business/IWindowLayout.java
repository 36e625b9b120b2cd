/*
 * Contract for one window layout that a factory creates for each window size. It is attached to
 * and detached from a parent view, and it receives seek bar values, play status, completion and
 * the allow-control flag.
 */
package com.meltavel.media.business;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.meltavel.media.MediaConstants;

public interface IWindowLayout {

	interface Factory {

		IWindowLayout create(@MediaConstants.Window int window);

	}

	void setSeekBar(long max, long position);

	void setStatus(boolean sync, boolean changeFile, @MediaConstants.Play int status, int position);

	void attach(@NonNull ViewGroup viewGroup);

	void detach(@NonNull ViewGroup viewGroup);

	void onCompletion();

	void seekTo(boolean fromUser, int position);

	void setAllowControlStatus(boolean isAllowControlStatus);

}
