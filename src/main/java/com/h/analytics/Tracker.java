/*
 * Static entry point that makes sure a sink is attached and then forwards each event to it. Errors
 * are printed, not thrown to the caller.
 */
package com.h.analytics;

import android.content.Context;

import java.util.Map;

public final class Tracker {
	private static EventSink sink = null;

	public static final boolean enabled = SdkFlags.enabled;

	public static void track(Context ctx, String eventId,
			String eventLabel, Map parameters, Endpoint endpoint) {
		try {
			initialize(ctx, endpoint);
			// If no context has ever been supplied, sink is still null here, and the resulting
			// exception is caught and printed.
			sink.track(ctx, eventId, eventLabel, parameters, endpoint);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private static synchronized void initialize(Context ctx,
			Endpoint serviceInfo) {
		if (ctx != null) {
			// The application context is stored, so later calls may pass a null context and still
			// work.
			GlobalState.appContext = ctx.getApplicationContext();
		}
		if (GlobalState.appContext == null) {
			Logger.error("Init failed Context is null ");
		} else {
			if (sink == null) {
				System.currentTimeMillis();
				sink = EventManager.getInstance();
			}
		}
	}

}
