/*
 * Holds int state codes as public mutable statics; values repeat across names, with 1 used three
 * times and 0 twice.
 */
package com.fenvilin.player.strongclasslib.course.constants;

public class StatusConstants {
	public static int STATE_IDLE = 1;
	public static int STATE_WAITING = 0;
	public static int STATE_DOWNLOADING = 2;

	public static int STATE_NONE = 1;
	public static int STATE_READY = 2;
	public static int STATE_PAUSED = 0;
	public static int STATE_DONE = 1;
}
