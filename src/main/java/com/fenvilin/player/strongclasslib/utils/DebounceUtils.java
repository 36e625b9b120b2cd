/*
 * Global click throttling kept in two static timestamps shared by all callers. isWithinInterval
 * records the current time on every call, so fast repeated calls keep being rejected; markDelay
 * makes isRapidClick return true outright until its deadline.
 */
package com.fenvilin.player.strongclasslib.utils;

public class DebounceUtils {
    private static long lastCallTime;
    private static long delayUntil;

    public static boolean isWithinInterval(long interval) {
        boolean flag = true;
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastCallTime;
        if (0 < timeD && timeD < interval) {
            lastCallTime = currentTime;// 两次相隔太近不生效
            flag = true;
        } else {
            lastCallTime = currentTime;// 更新最近一次生效的时间
            flag = false;
        }
        return flag;
    }

    public static boolean isRapidClick() {
        if (System.currentTimeMillis() < delayUntil) {
            return true;
        }
        return isWithinInterval(500);
    }

    public static void markDelay(long interval) {
        delayUntil = System.currentTimeMillis() + interval;
    }
}
