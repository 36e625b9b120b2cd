package com.fenvilin.player.strongclasslib.utils;

import android.app.Activity;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Some camera apps also file a copy of a capture in their own folder; release() removes the
 * pictures that appeared there since the helper was made, as the capture is read from EXTRA_OUTPUT.
 */
public class ImageCaptureHelper {

    private final File cameraDir;
    private final Set<String> before = new HashSet<>();

    public ImageCaptureHelper(File cameraDir, Activity activity) {
        this.cameraDir = cameraDir;
        String[] names = cameraDir.list();
        if (names != null) before.addAll(Arrays.asList(names));
    }

    public void release() {
        File[] files = cameraDir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (!before.contains(f.getName()) && f.getName().toLowerCase().endsWith(".jpg")) f.delete();
        }
    }
}
