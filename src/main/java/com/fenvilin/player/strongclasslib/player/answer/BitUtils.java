/*
 * Static helpers that test, set or clear one or more bits in an int flag mask.
 */
package com.fenvilin.player.strongclasslib.player.answer;

public class BitUtils {
    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) > 0;
    }

    public static int setFlag(int flags, int flag, boolean value) {
        return value ? (flags | flag) : (flags & (~flag));
    }
}
