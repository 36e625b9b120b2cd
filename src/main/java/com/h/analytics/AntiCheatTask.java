/*
 * Runnable that, when run, posts a parameter object whose eventType entry is 12 to the shared
 * event bus.
 */
package com.h.analytics;

import com.talkingdata.sdk.TDAntiCheatingService;

public class AntiCheatTask implements Runnable {

	final TDAntiCheatingService service;

	public AntiCheatTask(TDAntiCheatingService antiCheatService) {
		service = antiCheatService;
	}

	@Override
	public void run() {

		// Any failure while building or posting is dropped, so the running thread is not
		// disturbed.
		try {
			EventParams params = new EventParams();
			params.values.put("eventType", 12);
			EventBus2.getInstance().post(params);
		} catch (Throwable e) {
		}
	}
}
