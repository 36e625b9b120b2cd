/*
 * Router-registered entry point that starts media handling after login and tears it down on
 * destroy. initModule registers the manager, loads the login reply's media list and window state,
 * and then applies its allow-control flag. Because of that order, when the reply opens the window,
 * the flag and its toast reach it.
 */
package com.meltavel.media.business;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.meltavel.mobilemiddle.router.media.IMediaService;
import com.meltavel.mobilemiddle.socket.socketdata.login.response.SocketLoginFeedbackReply;

@Route(path = "/media/MediaService")
public class MediaService implements IMediaService {

	/**
	 * No setup happens here; everything waits for initModule.
	 */
	@Override
	public void init(Context context) {

	}

	@Override
	public void initModule(SocketLoginFeedbackReply loginFeedbackReply) {
		MediaControlManager.get().register();
		MediaControlManager.get().setMediaData(loginFeedbackReply.getMediaBeanList(), loginFeedbackReply.isOpenMedia(), loginFeedbackReply.getCurrentMediaMode(), loginFeedbackReply.getCurrentMediaId());
		MediaControlManager.get().setAllowControlStatus(loginFeedbackReply.isAllControlMedia());
	}

	@Override
	public void destroyModule() {
		MediaControlManager.get().unRegister();
	}

}
