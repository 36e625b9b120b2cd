/*
 * Saves a throwable's stack trace as a timestamped text file under a crash folder in the app's
 * private files directory, and returns without writing when the folder cannot be made or the write
 * fails.
 */
package com.meltavel.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes a crash's stack trace to crash/crash-&lt;time&gt;.txt in the app's files folder.
 */
public class CrashReporter {

    public static void saveCrash(Context context, Throwable e) {
        File dir = new File(context.getFilesDir(), "crash");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Two crashes within one second share a name, and the later one overwrites the file.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".txt")));
            e.printStackTrace(writer);
        } catch (Exception ignored) {
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
