/*
 * Serves each request path from a local directory and falls back to the same path on the remote
 * origin when the local file is missing or empty. A path that resolves outside the directory, or
 * any I/O failure, produces a 404 "no file" reply. A success is streamed back as a chunked
 * octet-stream.
 */
package com.meltavel.base.media;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class HlsWeb extends NanoHTTPD {

    private String mLocalDir;

    HlsWeb(int port, String localDir) {
        super(port);
        this.mLocalDir = localDir;
    }

    @Override
    public Response serve(IHTTPSession session) {
        return proxy(session);
    }

    private Response proxy(IHTTPSession session) {
        String uri = session.getUri();
        Response response;
        try {
            InputStream stream;
            // Both paths are made canonical before the containment check so that ".." segments are
            // resolved first. Example: base "/cache" with uri "/../x" resolves to "/x" and is
            // refused as not found.
            File base = new File(mLocalDir).getCanonicalFile();
            File file = new File(mLocalDir + uri).getCanonicalFile();
            if (!isInside(base, file)) {
                throw new FileNotFoundException(uri);
            }
            // A zero-length file counts as absent, so an empty cached segment is fetched remotely
            // instead.
            if (file.exists() && file.length() > 0) {
                stream = new FileInputStream(file);
            } else {
                String urlStr = "https://cdn.example" + uri;
                URL url = new URL(urlStr);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Connect and read timeouts are 15 seconds each. A timeout surfaces as an
                // IOException and becomes the 404 below.
                connection.setConnectTimeout(15 * 1000);
                connection.setReadTimeout(15 * 1000);
                stream = connection.getInputStream();
            }
            response = newChunkedResponse(Response.Status.OK, "application/octet-stream", stream);
        } catch (IOException e) {
            e.printStackTrace();
            response = newFixedLengthResponse(Response.Status.NOT_FOUND, "text/html", "no file");
        }
        return response;
    }

    /**
     * Appending the separator before the prefix test keeps a sibling such as "/cache2/a" from
     * matching the base "/cache".
     */
    private static boolean isInside(File base, File file) {
        String basePath = base.getPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        String filePath = file.getPath();
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }
}
