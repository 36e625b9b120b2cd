package com.fenvilin.player.strongclasslib.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class FileHttpServer extends d.a.a.a_2 {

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
    public d.a.a.a_2.n serve(d.a.a.a_2.l session) {
        d.a.a.a_2.n response = null;
        String uri = session.f();
        // Reject paths that would leave the base directory
        if (uri != null && uri.contains("..")) {
            return response;
        }
        if(getBaseDir() != null) {
            File baseFile = new File(getBaseDir() + uri);
            try {
                FileInputStream fis = new FileInputStream(baseFile);
                response = newChunkedResponse(d.a.a.a_2.n.c_2.OK, "application/octet-stream", fis);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        return response;
    }
}
