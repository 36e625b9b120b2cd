/*
 * Process-wide mutable state kept in static fields and shared by the SDK classes: application
 * context, handler, session flags, counters and settings. Nothing here is guarded, except the
 * atomic fields, so changes made on one thread may not be seen promptly on others.
 */
package com.h.analytics;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class GlobalState {
	public static boolean sdkStarted = false;
	public static final AtomicBoolean dispatching = new AtomicBoolean(false);
	/**
	 * TreeMap keeps the attribute keys in sorted order.
	 */
	public static final Map sessionAttributes = new TreeMap();
	public static boolean autoTrack = false;
	public static long lastTimestamp = 0L;
	public static Context appContext = null;
	public static Handler mainHandler = null;
	public static long sessionStartTime = 0L;
	public static boolean sessionRunning = false;
	/**
	 * PauseEventHandler emits a session end only while this is 1, and then sets it to 2.
	 */
	public static int sessionState = -1;
	public static boolean sendEnabled = true;
	public static boolean cacheEnabled = true;
	public static boolean debugMode = false;
	private static HashMap sessionCache = new HashMap();
	public static String channelName;
	public static boolean debugLogEnabled = false;
	public static String deviceId = null;
	public static boolean encryptEnabled = false;
	static String networkType = "WiFi";
	public static int retryCount = 2;
	public static AtomicInteger pendingCount = new AtomicInteger(0);

	/**
	 * Set by PauseEventHandler right after it queues a session-end payload.
	 */
	public static final AtomicBoolean sessionEndFlag = new AtomicBoolean(false);
	static {
		channelName = "Default";
	}

	/**
	 * Returns two fixed intervals, 120000 then 30000. The catch branch would return two zeros
	 * instead.
	 */
	public static int[] getTimeoutIntervals() {
		try {
			return (new int[] {
					120000,
					30000
			});
		} catch (Throwable e) {
			return (new int[2]);
		}
	}

}
