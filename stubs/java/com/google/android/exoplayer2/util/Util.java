// Stand-in for ExoPlayer 2.8 (not served; a media engine is not rebuilt): plays nothing.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

public final class Util {
    private Util() {
    }

    /** 0 DASH (.mpd), 1 SmoothStreaming (.ism), 2 HLS (.m3u8), 3 anything else: by the path's ending. */
    public static int inferContentType(Uri uri) {
        String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase();
        if (path.endsWith(".mpd")) return 0;
        if (path.endsWith(".m3u8")) return 2;
        if (path.matches(".*\\.ism(l)?(/manifest(\\(.+\\))?)?")) return 1;
        return 3;
    }

    /** "applicationName/versionName (Linux;Android release) ExoPlayerLib", as the library builds it. */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib";
    }
}
