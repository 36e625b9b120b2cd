/*
 * Finds the channel stored in the installed APK by taking the APK path from the context's
 * application info and handing that file to ChannelInfoReader, falling back to a default name when
 * no channel info comes back.
 */
package com.welnora.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;

public final class ApkChannelHelper {

    @Nullable
    public static String getChannel(@NonNull Context context) {
        return getChannelOrDefault(context, null);
    }

    @Nullable
    public static String getChannelOrDefault(@NonNull Context context, @NonNull String defaultChannelName) {
        ChannelInfo channelInfo = findChannelInfo(context);
        return channelInfo != null ? channelInfo.getChannel() : defaultChannelName;
    }

    @Nullable
    public static ChannelInfo findChannelInfo(@NonNull Context context) {
        String sourceApk = getApkPath(context);
        // An empty or null path, such as when application info is unavailable, skips reading and
        // yields null.
        return TextUtils.isEmpty(sourceApk) ? null : ChannelInfoReader.read(new File(sourceApk));
    }

    @Nullable
    private static String getApkPath(@NonNull Context context) {
        String sourceApk = null;

        // Any failure while reading application info is swallowed, so callers just see a null
        // path.
        try {
            ApplicationInfo ai = context.getApplicationInfo();
            if (ai != null) {
                sourceApk = ai.sourceDir;
            }
        } catch (Throwable e) {
        }

        return sourceApk;
    }
}
