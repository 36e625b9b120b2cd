package com.h.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Contract through which Tracker forwards each event to whatever handles it.
 */
public interface EventSink {

	void track(Context ctx, String eventId, String eventLabel,
			Map parameters, Endpoint endpoint);
}
