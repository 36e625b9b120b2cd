// Stand-in for Umeng analytics (not served): events are accepted and dropped; nothing is reported.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static class UMAnalyticsConfig {
        final Context context;
        final String appKey;
        final String channelId;

        /**
         * The type and isCrashEnable arguments are dropped, so they change nothing here, unlike
         * Umeng.
         */
        public UMAnalyticsConfig(Context context, String appKey, String channelId, EScenarioType type,
                                 boolean isCrashEnable) {
            this.context = context;
            this.appKey = appKey;
            this.channelId = channelId;
        }
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
        AnalyticsConfig.channel = config.channelId;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onProfileSignIn(String id) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> params, int value) {
    }
}
