/*
 * Starts an HlsManager over a temporary cache directory that holds seg0.ts with the body
 * "segment", and places secret.txt beside that directory rather than inside it. dealUrl rewrites a
 * CDN URL to one on 127.0.0.1. Fetching the rewritten URL must return the cached bytes, and a URL
 * that climbs out with ../ must get 404. destroy in the finally block stops the server even when
 * an assertion fails.
 */
package com.meltavel.base.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * The local HLS proxy of the class media: a CDN url is turned to the proxy, which serves the
 * cached copy of the file and nothing outside the cache directory.
 */
public class HlsManagerTest {

    /**
     * TemporaryFolder creates a fresh directory before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void cachedSegmentsAreServedLocally() throws Exception {
        File cache = folder.newFolder("cache");
        try (FileOutputStream out = new FileOutputStream(new File(cache, "seg0.ts"))) {
            out.write("segment".getBytes("UTF-8"));
        }
        folder.newFile("secret.txt");
        HlsManager manager = new HlsManager(cache.getAbsolutePath());
        manager.start();
        try {
            assertTrue(manager.isRunning());
            String url = manager.dealUrl("https://cdn.example/seg0.ts");
            assertTrue(url.startsWith("http://127.0.0.1:"));
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                // Scanner with the \A delimiter returns the whole stream as one token.
                assertEquals("segment", new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
            HttpURLConnection outside = (HttpURLConnection) new URL(manager.dealUrl("https://cdn.example/../secret.txt")).openConnection();
            // getResponseCode returns 404 without throwing, unlike getInputStream.
            assertEquals(404, outside.getResponseCode());
        } finally {
            manager.destroy();
        }
    }
}
