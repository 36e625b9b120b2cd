/*
 * Saves one object per file as UTF-8 JSON through a shared Gson, gzip-compressed when asked, and
 * loads it back by the same name, directory and gzip flag. Both methods catch every exception, so
 * a failure shows only as a null result or false.
 */
package com.fenvilin.letalk.utils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Keeps one object as a JSON file under a name in a directory (gzipped when asked), and reads it
 * back; a missing or unreadable file reads as null.
 */
public class FileCacheUtils {

    private static final Gson GSON = new Gson();
    private static final Charset UTF8 = Charset.forName("utf-8");

    public static <T> T readObject(String name, File dir, Class<T> clazz, boolean gzip) {
        File file = new File(dir, name);
        // A missing path, or a directory, gives null before any stream is opened.
        if (!file.isFile()) {
            return null;
        }
        // The gzip flag must match the one used to write; reading a plain file with gzip true
        // fails in GZIPInputStream and returns null.
        try (InputStream fileIn = new FileInputStream(file);
             InputStream in = gzip ? new GZIPInputStream(fileIn) : fileIn;
             Reader reader = new InputStreamReader(in, UTF8)) {
            return GSON.fromJson(reader, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean writeObject(Object object, File dir, String name, boolean gzip) {
        // A null object writes nothing. The directory, with its parents, is created when missing,
        // and false is returned if that fails.
        if (object == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return false;
        }
        // An existing file under the name is overwritten.
        try (OutputStream out = gzip ? new GZIPOutputStream(new FileOutputStream(new File(dir, name))) : new FileOutputStream(new File(dir, name));
             Writer writer = new OutputStreamWriter(out, UTF8)) {
            GSON.toJson(object, writer);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
