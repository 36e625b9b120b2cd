/*
 * Singleton event sink that checks that the SDK is initialized and the event id is present, logs a
 * one-line summary, and then hands an EventTask to DataEncoder.post. When that task runs, it puts
 * an EventPayload on the processing handler as message 102. The static initializer starts both
 * named handler threads once, so their handlers exist before any instance is created. EventPayload
 * is a plain map holder used by the classes that build these messages.
 */
package com.h.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class EventManager implements EventSink {
	/**
	 * Until this is set, every track call only logs an error and returns.
	 */
	public static volatile boolean initialized = false;
	static boolean started = false;
	private static volatile EventManager instance = null;
	private static boolean running = false;
	private static Handler processingHandler = null;
	private static final HandlerThread processingThread = new HandlerThread(
			"ProcessingThread");
	private static Handler pauseHandler = null;
	private static final HandlerThread pauseThread = new HandlerThread(
			"PauseEventThread");
	public static volatile boolean enabled = false;

	static {

		processingThread.start();
		processingHandler = new SdkHandler(processingThread.getLooper());
		pauseThread.start();
		pauseHandler = new PauseEventHandler(pauseThread.getLooper());
	}

	/**
	 * Direct construction also replaces the singleton, which changes what getInstance returns
	 * afterwards.
	 */
	public EventManager() {
		instance = this;
	}

	static synchronized EventManager getInstance() {
		if (instance == null) {
			synchronized (EventManager.class) {
				if (instance == null) {
					instance = new EventManager();
				}
			}
		}
		return instance;
	}

	public static Handler getProcessingHandler() {
		return processingHandler;
	}

	@Override
	public void track(Context context, String eventId, String eventLabel,
			Map parameters, Endpoint service) {
		// Every failure is caught and dropped, including the exception from getType when service
		// is null.
		try {
			if (!initialized) {
				Logger.error("SDK have not been initialized");
			} else if (TextUtils.isEmpty(eventId)) {
				Logger.error("onEvent()# event id is empty.");
			} else {

				StringBuilder builder = new StringBuilder();
				builder.append("onEvent being called! eventId: ");
				builder.append(eventId);
				// For endpoints of type 3, the label is left out of the log line.
				if (service.getType() != 3) {
					builder.append(", eventLabel: ");
					if (eventLabel == null) {
						builder.append("null");
					} else {
						builder.append(eventLabel);
					}
				}
				builder.append(", eventMap: ");
				if (parameters == null) {
					builder.append("null");
				} else {
					// Only the size of the map is logged, not its contents.
					builder.append("mapSize: "
							+ String.valueOf(parameters.size()));
				}

				Logger.info(builder.toString());

				DataEncoder.post(new EventTask(this, service, eventId, eventLabel,
						parameters));
			}
		} catch (Throwable e) {

		}
	}

	public static class EventPayload {

		public HashMap values;

		public EventPayload() {
			values = new HashMap();
		}
	}
}
