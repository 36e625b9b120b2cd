/*
 * Reads a stored long from preferences through the global app context. Returns 0 when there is no
 * context or when the read fails.
 */
package com.h.analytics;

public class TimePrefs {

	public static long getLongTime() {
		if (GlobalState.appContext != null) {
			try {
				return PrefsStore.getLong(GlobalState.appContext,
						"TDpref_longtime",
						"TDpref.init.key", 0L);
			} catch (Throwable e) {
			}
		}
		return 0L;
	}
}
