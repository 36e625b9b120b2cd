/*
 * Runs a local HTTP server over a directory and rewrites remote HLS URLs to point at it. start
 * tries up to three ports, isRunning tells whether one of them bound, and dealUrl uses the port
 * that was chosen.
 */
package com.meltavel.base.media;

import java.io.IOException;

public class HlsManager {

    private static final int INIT_PORT = 9033;
    private static final int MAX_TIMES = 3;

    private int mPort;
    private HlsWeb mHlsWeb;
    private boolean mHlsRunning;
    private String mLocalDir;

    public HlsManager(String localDir) {
        this.mLocalDir = localDir;
    }

    /**
     * Example: if 9033 is taken and 9034 binds, mPort stays 9034. If all three attempts fail,
     * mHlsWeb is null and isRunning returns false.
     */
    public void start() {
        this.mPort = INIT_PORT;
        for (int i = 0; i < MAX_TIMES; i++) {
            if (startHlsWeb(mPort)) {
                break;
            }
            mPort++;
        }
        this.mHlsRunning = mHlsWeb != null;
    }

    public String dealUrl(String url) {
        return url.replace("https://cdn.example", "http://127.0.0.1:" + mPort);
    }

    public boolean isRunning() {
        return mHlsRunning;
    }

    public void destroy() {
        if (mHlsWeb != null) {
            mHlsWeb.stop();
        }
        this.mHlsRunning = false;
    }

    private boolean startHlsWeb(int port) {
        this.mHlsWeb = new HlsWeb(port, mLocalDir);
        boolean run = true;
        try {
            mHlsWeb.start();
        } catch (IOException e) {
            e.printStackTrace();
            mHlsWeb.stop();
            run = false;
            mHlsWeb = null;
        }
        return run;
    }
}
