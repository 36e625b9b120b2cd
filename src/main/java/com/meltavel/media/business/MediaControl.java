/*
 * Turns media socket actions into calls on an on-screen window. 270 shows, resizes or hides the
 * window, 271 and 272 push position and play status, 273 stores media data in MediaControlManager,
 * and 1002612 sets whether local control is allowed. The window exists only between an enabled 270
 * message and either a disabled one or unRegister, and position or status messages that arrive
 * without it are dropped. The static simulation helpers build the same response objects locally
 * and feed them through handleAction, so local changes take the same path as socket messages.
 */
package com.meltavel.media.business;

import android.support.annotation.NonNull;

import com.meltavel.base.lekesocket.ISocketHandler;
import com.meltavel.toast.ToastUtils;
import com.meltavel.media.MediaConstants;
import com.meltavel.media.R;
import com.meltavel.media.bean.MediaControlPositionSocketResponse;
import com.meltavel.media.bean.MediaControlSocketResponse;
import com.meltavel.media.bean.MediaControlStatusSocketResponse;
import com.meltavel.media.bean.MediaControlWindowSocketResponse;
import com.meltavel.mobilemiddle.socket.socketdata.media.MediaBean;

public class MediaControl implements IMediaControl {

	public static class Factory implements IMediaControl.Factory {

		@Override
		public IMediaControl create() {
			return new MediaControl();
		}

	}

	/**
	 * Whether the local user may control playback; false until a 1002612 message or a simulated
	 * allow message sets it.
	 */
	private boolean isAllowControlStatus;
	private IMediaViewControl mMediaViewControl;

	private MediaControl() {

	}

	/**
	 * Builds a new window controller on each call; callers keep the result in mMediaViewControl.
	 */
	private IMediaViewControl getMediaViewControl() {
		return new MediaViewControl.Factory().create();
	}

	@Override
	public void addAction(@NonNull ISocketHandler.ActionModel model) {
		model.addAction("270", MediaControlWindowSocketResponse.class);
		model.addAction("271", MediaControlPositionSocketResponse.class);
		model.addAction("272", MediaControlStatusSocketResponse.class);
		model.addAction("273", MediaBean.class);
		// 1002612 and 1002632 decode to the same response type and are told apart only by action
		// id in handleAction.
		model.addAction("1002612", MediaControlSocketResponse.class);
		model.addAction("1002632", MediaControlSocketResponse.class);
	}

	@Override
	public void handleAction(@NonNull String actionId, @NonNull Object obj) {
		// Unknown ids have no effect here, since the manager forwards every message to every
		// control.
		switch (actionId) {
			case "270":
				handleWindowChanged((MediaControlWindowSocketResponse) obj);
				break;
			case "271":
				handlePositionChanged((MediaControlPositionSocketResponse) obj);
				break;
			case "272":
				handleStatusChanged((MediaControlStatusSocketResponse) obj);
				break;
			case "1002612":
				handleOperationEnableChanged((MediaControlSocketResponse) obj);
				break;
			case "1002632":
				handleVolumeEnableChanged((MediaControlSocketResponse) obj);
				break;
			case "273":
				handleMediaDataChanged((MediaBean) obj);
				break;
		}
	}

	private void handleMediaDataChanged(MediaBean obj) {
		MediaControlManager.get().inertOrUpdate(obj);
	}

	@Override
	public void register() {

	}

	@Override
	public void unRegister() {
		if (mMediaViewControl != null) {
			mMediaViewControl.hideWindow();
			mMediaViewControl = null;
		}
	}

	private void handleWindowChanged(MediaControlWindowSocketResponse response) {
		if (response.isEnable()) {
			// The window is created and shown only on the first enabled message; later enabled
			// messages only change its mode.
			if (mMediaViewControl == null) {
				mMediaViewControl = getMediaViewControl();
				mMediaViewControl.showWindow();
			}
			mMediaViewControl.changedWindow(response.getMode(), isAllowControlStatus);
		} else {
			if (mMediaViewControl != null) {
				mMediaViewControl.hideWindow();
				mMediaViewControl = null;
			}
		}
	}

	private void handlePositionChanged(MediaControlPositionSocketResponse response) {
		if (mMediaViewControl != null) {
			mMediaViewControl.setAllowControlStatus(isAllowControlStatus);
			// While local control is allowed, remote positions are not applied, though the allow
			// flag is still pushed each time.
			if (!isAllowControlStatus) {
				mMediaViewControl.changedPosition(response.getFileId(), response.getPosition());
			}
		}
	}

	private void handleStatusChanged(MediaControlStatusSocketResponse response) {
		if (mMediaViewControl != null) {
			mMediaViewControl.setAllowControlStatus(isAllowControlStatus);
			// A status is applied when local control is off, when isChangeFile reports true for
			// its file id, or when the message is marked local.
			if (!isAllowControlStatus || mMediaViewControl.isChangeFile(response.getFileId()) || response.isLocal()) {
				mMediaViewControl.changedStatus(response.isChangeFile(), response.getFileId(), response.getStatus(), response.getPosition());
			}
		}
	}

	private void handleOperationEnableChanged(MediaControlSocketResponse response) {
		// The flag is stored even without a window, so a window created later receives it through
		// changedWindow.
		isAllowControlStatus = response.isEnable();
		if (mMediaViewControl != null) {
			mMediaViewControl.setAllowControlStatus(isAllowControlStatus);
			// The toast appears only while a window is open.
			ToastUtils.showToast((isAllowControlStatus ? R.string.media_allow_control_play : R.string.media_not_allow_control_play));
		}
	}

	private void handleVolumeEnableChanged(MediaControlSocketResponse response) {

	}

	/**
	 * The window builds a status message for the given play value, and it is applied through the
	 * same 272 path as a socket message; without a window nothing happens.
	 */
	void simulationSendMediaStatusChanged(@MediaConstants.Play int play) {
		if (mMediaViewControl != null) {
			handleAction("272", mMediaViewControl.simulationSendMediaStatusChanged(play));
		}
	}

	/**
	 * Builds a 270 message: onCreat true shows or resizes the window with mode, and false hides
	 * it.
	 */
	static void simulationSendMediaWindowChanged(@NonNull IMediaControl mediaControl, boolean onCreat, int mode) {
		MediaControlWindowSocketResponse response = new MediaControlWindowSocketResponse();
		response.setMode(mode);
		response.setEnable(onCreat);
		mediaControl.handleAction("270", response);
	}

	/**
	 * Builds a 272 message that always marks a file change and copies status, file id and position
	 * from the bean.
	 */
	static void simulationSendMediaStatusChanged(@NonNull IMediaControl mediaControl, MediaBean mediaBean, boolean local) {
		MediaControlStatusSocketResponse response = new MediaControlStatusSocketResponse();
		response.setChangeFile(true);
		response.setStatus(mediaBean.getStatus());
		response.setFileId(mediaBean.getFileId());
		response.setPosition(mediaBean.getPosition());
		response.setLocal(local);
		mediaControl.handleAction("272", response);
	}

	/**
	 * Builds a 1002612 message so a local allow change follows the same path as one from the
	 * socket.
	 */
	static void simulationSendAllowControlMedia(@NonNull IMediaControl mediaControl, boolean allow) {
		MediaControlSocketResponse response = new MediaControlSocketResponse();
		response.setEnable(allow);
		mediaControl.handleAction("1002612", response);
	}

}
