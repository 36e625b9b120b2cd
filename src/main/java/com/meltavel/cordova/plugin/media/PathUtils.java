package com.meltavel.cordova.plugin.media;

import android.net.Uri;

public class PathUtils {
    /**
     * Convert a file URI to a native path.
     */
    public static String toLocalPath(String path) {
        if (path.startsWith("file://")) {
            path = Uri.parse(path).getPath();
        }
        return path;
    }
}
