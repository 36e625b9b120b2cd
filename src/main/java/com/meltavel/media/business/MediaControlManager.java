/*
 * Process-wide singleton that owns the audio-live and media controls, subscribes them to the
 * socket and fans every incoming message out to both. It also keeps the media items from login and
 * from 273 messages, so other classes can look up a file's path or type by id. init runs in the
 * constructor and again after unRegister, with isRegister guarding both transitions. setMediaData
 * and setAllowControlStatus act only on the MEDIA control.
 */
package com.meltavel.media.business;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.meltavel.audio.AudioHelper;
import com.meltavel.base.lekesocket.ISocketHandler;
import com.meltavel.base.lekesocket.OnSocketCallback;
import com.meltavel.base.lekesocket.SocketManager;
import com.meltavel.media.MediaConstants;
import com.meltavel.mobilemiddle.socket.socketdata.courseware.bean.CoursewarePageData;
import com.meltavel.mobilemiddle.socket.socketdata.media.MediaBean;

import java.util.ArrayList;
import java.util.List;

final class MediaControlManager {

	/**
	 * Keys into mMediaControls.
	 */
	private static final int AUDIO_LIVE = 0;
	private static final int MEDIA = 1;

	/**
	 * Holder idiom: the instance is created on the first get(), and class initialization ensures
	 * there is only one.
	 */
	private static class Holder {
		static MediaControlManager sInstance = new MediaControlManager();
	}

	static MediaControlManager get() {
		return Holder.sInstance;
	}

	private SparseArray<IMediaControl> mMediaControls;

	/**
	 * Set true at the end of init and false at the end of unInit.
	 */
	private volatile boolean isRegister;

	private List<MediaBean> mMediaBeanList;

	private MediaControlManager() {
		init();
		AudioHelper.initAudioHelper();
	}

	private void init() {
		mMediaControls = new SparseArray<>();
		mMediaControls.put(AUDIO_LIVE, new AudioLiveControl.Factory().create());
		mMediaControls.put(MEDIA, new MediaControl.Factory().create());
		mMediaBeanList = new ArrayList<>();
		for (int i = 0; i < mMediaControls.size(); i++) {
			mMediaControls.valueAt(i).register();
		}
		// Each control receives every action and ignores ids it does not handle; the addAction
		// calls below on the returned model decide which ids are decoded.
		ISocketHandler.ActionModel actionModel = SocketManager.register(this, new OnSocketCallback() {
			@Override
			public void onCallback(@NonNull String action, @NonNull Object obj) {
				for (int i = 0; i < mMediaControls.size(); i++) {
					mMediaControls.valueAt(i).handleAction(action, obj);
				}
			}
		});
		for (int i = 0; i < mMediaControls.size(); i++) {
			mMediaControls.valueAt(i).addAction(actionModel);
		}
		isRegister = true;
	}

	private void unInit() {
		for (int i = 0; i < mMediaControls.size(); i++) {
			mMediaControls.valueAt(i).unRegister();
		}
		mMediaControls.clear();
		mMediaBeanList.clear();
		// With the list and map nulled, inertOrUpdate and getMediaBean do nothing until register
		// runs init again.
		mMediaBeanList = null;
		mMediaControls = null;
		SocketManager.unRegister(this);
		isRegister = false;
	}

	void register() {
		if (!isRegister) {
			init();
		}
	}

	void unRegister() {
		if (isRegister) {
			unInit();
		}
	}

	/**
	 * Replaces the media list, then sends a simulated 270 message to show or hide the window; when
	 * showing, it also sends a status for fileId if that id is in the list. Nothing happens when
	 * not registered.
	 */
	void setMediaData(List<MediaBean> mediaData, boolean onCreat, int mode, String fileId) {
		if (isRegister) {
			mMediaBeanList.clear();
			if (mediaData != null) {
				mMediaBeanList.addAll(mediaData);
			}
			MediaControl.simulationSendMediaWindowChanged(mMediaControls.get(MEDIA), onCreat, mode);
			if (onCreat) {
				MediaBean mediaBean = getMediaBean(fileId);
				if (mediaBean != null) {
					MediaControl.simulationSendMediaStatusChanged(mMediaControls.get(MEDIA), mediaBean, false);
				}
			}
		}
	}

	void inertOrUpdate(MediaBean mediaBean) {
		if (mMediaBeanList != null) {
			// indexOf uses MediaBean.equals, so an equal bean replaces the stored one in place
			// rather than being added twice.
			int index = mMediaBeanList.indexOf(mediaBean);
			if (index == -1) {
				mMediaBeanList.add(mediaBean);
			} else {
				mMediaBeanList.set(index, mediaBean);
			}
		}
	}

	void setAllowControlStatus(boolean isAllowControlStatus) {
		MediaControl.simulationSendAllowControlMedia(mMediaControls.get(MEDIA), isAllowControlStatus);
	}

	void simulationSendMediaStatusChanged(@MediaConstants.Play int play) {
		IMediaControl mediaControl = mMediaControls.get(MEDIA);
		if (mediaControl instanceof MediaControl) {
			((MediaControl) mediaControl).simulationSendMediaStatusChanged(play);
		}
	}

	private MediaBean getMediaBean(String fileId) {
		if (fileId == null || mMediaBeanList == null) {
			return null;
		}
		for (MediaBean mediaBean : mMediaBeanList) {
			if (mediaBean != null && fileId.equals(mediaBean.getFileId())) {
				return mediaBean;
			}
		}
		return null;
	}

	String getMediaPath(String fileId) {
		MediaBean mediaBean = getMediaBean(fileId);
		return mediaBean != null ? getPath(mediaBean.getFilePath()) : null;
	}

	/**
	 * The path is the first path of the first page; a null or empty list at either level gives
	 * null.
	 */
	private String getPath(List<CoursewarePageData> filePath) {
		return filePath != null
				&& filePath.size() > 0
				&& filePath.get(0).getPaths() != null
				&& filePath.get(0).getPaths().size() > 0
				? filePath.get(0).getPaths().get(0)
				: null;
	}

	boolean isVideo(String fileId) {
		MediaBean mediaBean = getMediaBean(fileId);
		// True only for a known file whose trans type is exactly "video".
		return mediaBean != null && "video".equals(mediaBean.getTransType());
	}

}
