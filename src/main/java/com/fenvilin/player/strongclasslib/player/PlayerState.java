/*
 * Holds playback state in static fields that any code in the process can read and write. reset
 * restores the defaults of every field except screenBrightness.
 */
package com.fenvilin.player.strongclasslib.player;

public class PlayerState {
    public static int playStatus = 0;
    public static BasePlayerActivity playerActivity = null;
    public static String videoUrl = "";
    public static int playPosition = 0;
    public static float playSpeed = 0.0f;
    public static int volume = 0;
    public static int screenBrightness = 0;
    public static int duration = 0;
    public static int repeatMode = 1;
    public static int screenMode = 0;
    public static long recordedTimeMs = -1;

    /**
     * A recordedTimeMs of -1 and a null playerActivity are the reset values.
     */
    public static void reset() {
        playStatus = 0;
        playPosition = 0;
        playSpeed = 0f;
        volume = 0;
        duration = 0;
        videoUrl = "";
        playerActivity = null;
        screenMode = 0;
        repeatMode = 1;
        recordedTimeMs = -1;
    }
}
