/*
 * Thin layer over android.util.Log. When enabled, the single-string info and error methods split
 * the message into chunks and log each chunk under a tag taken from the calling class. The varargs
 * overloads do nothing.
 */
package com.h.analytics;

import android.util.Log;

public class Logger {
	public static boolean enabled = true;

	public static void info(String... logs) {
	}

	public static void debug(String... logs) {
	}

	public static void warn(String... logs) {
	}

	public static void info(String log) {
		if (enabled)
			printChunks(log, 4);
	}

	public static void error(String log) {
		if (enabled)
			printChunks(log, 6);
	}

	// Splits long messages into chunks of at most 2000 characters, up to 100 chunks
	private static void printChunks(String s, int logLevel) {
		if (s != null) {
			try {
				int len = s.length();
				int max = 2000;
				int start = 0;
				// Worked case: a 4500-character message prints ranges 0–2000 and 2000–4000, then
				// 4000–4500, and then breaks.
				int end = max;
				// Text beyond 200000 characters is never printed, because the loop stops after 100
				// chunks.
				for (int i = 0; i < 100; i++) {
					if (len > end) {
						printLog(s.substring(start, end), logLevel);
						start = end;
						end = end + max;
					} else {
						printLog(s.substring(start, len), logLevel);
						break;
					}
				}
			} catch (Throwable e) {
				ErrorUtil.report(e);
			}
		}
	}

	private static void printLog(String s, int logLevel) {
		String className = callerTag();
		// The levels match the android.util.Log priority numbers. Any other value prints nothing.
		switch (logLevel) {
		case 2:
			Log.v(className, s);
			break;

		case 3:
			Log.d(className, s);
			break;

		case 4:
			Log.i(className, s);
			break;

		case 5:
			Log.w(className, s);
			break;

		case 6:
			Log.e(className, s);
			break;
		}
	}

	private static synchronized String callerTag() {
		String className = "TDLog";
		try {
			StackTraceElement callStack[] = (new Exception()).getStackTrace();
			// Frames 0 to 3 are callerTag, printLog, printChunks and info or error, so index 4 is
			// the class that called Logger.
			String name = callStack[4].getClassName();
			// Keeps only the simple class name after the last dot. On any failure the tag stays
			// TDLog.
			className = name.substring(name.lastIndexOf(".") + 1);
		} catch (Throwable e) {
			ErrorUtil.report(e);
		}
		return className;
	}

}
