/*
 * Reports whether a call comes within 500 ms of the last accepted call; only accepted calls update
 * the shared static timestamp.
 */
package com.fenvilin.letalk.utils;

public class ClickThrottle {

    private static long lastClickTime;

    public static boolean isRapidClick() {
        long current = System.currentTimeMillis();
        boolean isClick;
        if (0 < current - lastClickTime && current - lastClickTime < 500) {
            isClick = true;
        } else {
            lastClickTime = current;
            isClick = false;
        }
        return isClick;
    }
}
