/*
 * Runnable built by EventManager.track. When run, it encodes the event id and label, stamps the
 * current time, and sends the resulting payload as message 102 to the processing handler.
 */
package com.h.analytics;

import android.os.Message;

import java.util.Map;

class EventTask implements Runnable {
	final EventManager manager;
	final Endpoint serviceInfo;
	final String eventId;
	final String eventLabel;
	final Map eventMap;

	EventTask(EventManager eventmanager,
			Endpoint service, String theEventId,
			String theEventLabel, Map map) {
		manager = eventmanager;
		serviceInfo = service;
		eventId = theEventId;
		eventLabel = theEventLabel;
		eventMap = map;
	}

	@Override
	public void run() {
		try {
			EventManager.EventPayload payload = new EventManager.EventPayload();
			payload.values.put("service", serviceInfo);
			payload.values.put("apiType", 2);
			payload.values.put("eventId", DataEncoder.encode(eventId));
			// A null label stays null and is not passed to the encoder.
			payload.values.put("eventLabel",
					eventLabel == null ? null : DataEncoder
							.encode(eventLabel));
			payload.values.put("map", eventMap);
			// The timestamp is taken when the task runs, not when track was called, and is stored
			// as a decimal string.
			payload.values.put("occurTime", String.valueOf(System.currentTimeMillis()));
			Message.obtain(EventManager.getProcessingHandler(),
					102, payload).sendToTarget();
		} catch (Throwable e) {
		}
	}
}
