/*
 * Serves files over HTTP by appending each request URI to a settable base directory and streaming
 * the file found there back as a chunked application/octet-stream response with status OK. The
 * base directory is read on every request, so changing it later affects later requests; while it
 * is unset, or when the file cannot be opened, serve returns null.
 */
package com.fenvilin.player.strongclasslib.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class FileHttpServer extends fi.iki.elonen.NanoHTTPD {

    private String baseDir = null;

    public String getBaseDir() {
        return baseDir;
    }
    public void setBaseDir(String baseDir) {
        this.baseDir = baseDir;
    }

    public FileHttpServer(int port) {
        super(port);
    }

    @Override
    public fi.iki.elonen.NanoHTTPD.Response serve(fi.iki.elonen.NanoHTTPD.IHTTPSession session) {
        fi.iki.elonen.NanoHTTPD.Response response = null;
        String uri = session.getUri();
        // Reject paths that would leave the base directory
        if (uri != null && uri.contains("..")) {
            return response;
        }
        if(getBaseDir() != null) {
            // With base /sdcard/v and URI /a.ts this opens /sdcard/v/a.ts.
            File baseFile = new File(getBaseDir() + uri);
            try {
                FileInputStream fis = new FileInputStream(baseFile);
                response = newChunkedResponse(fi.iki.elonen.NanoHTTPD.Response.Status.OK, "application/octet-stream", fis);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        return response;
    }
}
