/*
 * Contract for the on-screen media window driven by MediaControl. It shows or hides the window,
 * changes its size and applies status and position updates for a file. It also builds a status
 * message that MediaControl can handle as if it came from the socket.
 */
package com.meltavel.media.business;

import android.support.annotation.NonNull;

import com.meltavel.media.MediaConstants;
import com.meltavel.media.bean.MediaControlStatusSocketResponse;

public interface IMediaViewControl {

	interface Factory {

		IMediaViewControl create();

	}

	void changedWindow(@MediaConstants.Window int window, boolean isAllowControlStatus);

	void changedStatus(boolean isChanged, @NonNull String id, @MediaConstants.Play int status, int position);

	void changedPosition(@NonNull String id, int position);

	boolean isChangeFile(@NonNull String fileId);

	MediaControlStatusSocketResponse simulationSendMediaStatusChanged(int play);

	void setAllowControlStatus(boolean isAllowControlStatus);

	void showWindow();

	void hideWindow();

}
