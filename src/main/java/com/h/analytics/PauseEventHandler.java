/*
 * Handler on the pause thread. When the session state is 1, it sends a session-end payload with
 * apiType 11 to the processing handler and marks the session paused.
 */
package com.h.analytics;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class PauseEventHandler extends Handler {
	PauseEventHandler(
			Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			Endpoint endpoint = (Endpoint) msg.obj;
			// 1: session running, 2: session paused
			if (GlobalState.sessionState == 1) {
				EventManager.EventPayload payload = new EventManager.EventPayload();
				payload.values.put("apiType", 11);
				payload.values.put("occurTime", String.valueOf(System
						.currentTimeMillis()));
				payload.values.put("sessionEnd", 1);
				payload.values.put("service", endpoint);
				Message.obtain(EventManager.getProcessingHandler(),
						102, payload)
						.sendToTarget();
				// Both flags change only after the message is queued. Because the state becomes 2,
				// a repeated message sends nothing more.
				GlobalState.sessionEndFlag.set(true);
				GlobalState.sessionState = 2;
			}
		
		} catch (Exception e) {
			ErrorUtil.report(e);
		}
	}
}
