/*
 * Handles socket action 207 by starting or stopping an audio stream keyed by the message id, and
 * stops streams when the audio network callback reports certain states. The manager calls
 * addAction to map 207 to its response type and then passes every decoded message to handleAction.
 * register and unRegister attach and clear the network callback.
 */
package com.meltavel.media.business;

import android.support.annotation.NonNull;

import com.meltavel.audio.AudioHelper;
import com.meltavel.base.lekesocket.ISocketHandler;
import com.meltavel.media.bean.AudioLiveSocketResponse;
import com.meltavel.media.rtmp.business.audio.AudioPlayControlImpl;

public class AudioLiveControl implements IMediaControl {

	public static class Factory implements IMediaControl.Factory {

		@Override
		public IMediaControl create() {
			return new AudioLiveControl();
		}

	}

	private AudioPlayControlImpl mAudioPlay;

	private AudioLiveControl() {
		mAudioPlay = new AudioPlayControlImpl();
	}

	@Override
	public void addAction(@NonNull ISocketHandler.ActionModel model) {
		model.addAction("207", AudioLiveSocketResponse.class);
	}

	@Override
	public void handleAction(@NonNull String actionId, @NonNull Object obj) {
		switch (actionId) {
			case "207":
				AudioLiveSocketResponse response = (AudioLiveSocketResponse) obj;
				// A missing url and the literal text "null" both mean no stream, so the stream
				// with this id is stopped.
				if (response.getUrl() != null && !"null".equals(response.getUrl())) {
					mAudioPlay.start(response.getId(), response.getUrl());
				} else {
					mAudioPlay.stop(response.getId());
				}
				break;
		}
	}

	@Override
	public void register() {
		AudioHelper.getInstance().setNetworkCallback(new AudioHelper.NetworkStatusCallback() {
			@Override
			public void doNetWorkStatus(int code, int networkStatus) {
				AudioLiveControl.this.doNetWorkStatus(code, networkStatus);
			}
		});
	}

	@Override
	public void unRegister() {
		if (mAudioPlay != null){
			mAudioPlay.stopAll();
		}
		// Once this is null, a network callback that still arrives does nothing.
		mAudioPlay = null;
		AudioHelper.getInstance().setNetworkCallback(null);
	}

	/**
	 * Only network states 0, 1 and 4 act, and only when code is above 1; for example, code 2 with
	 * state 1 calls stopToStream(2), while code 1 does nothing.
	 */
	private void doNetWorkStatus(int code, int networkStatus) {
		switch (networkStatus) {
			// network states in which the stream is stopped
			case 0:
			case 1:
			case 4:
				if (mAudioPlay != null && code > 1) {
					mAudioPlay.stopToStream(code);
				}
				break;
		}
	}

}
