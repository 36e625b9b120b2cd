/*
 * Builds and starts one FileHttpServer from the constructor, moving up one port per failed start
 * from 10086 until a start succeeds or three attempts have failed. setVideoPath and stopServer act
 * on the server field, and after stopServer that field is null.
 */
package com.fenvilin.player.strongclasslib.service;

import com.fenvilin.player.strongclasslib.utils.LogUtils;

import java.io.IOException;

/**
 * @ClassName: HlsManager
 * @PackageName: com.fenvilin.player.strongclasslib.service
 * @Description: 视频服务器
 */
public class HlsManager {
    private FileHttpServer server = null;
    private int port = 10086;
    private static int maxRetries = 3;
    private int retryCount = 0;
    private boolean started = false;

    public HlsManager() {
        while (retryCount < maxRetries && !started) {
            startServer();
            LogUtils.logDebug("HlsManager");
        }
    }

    public int getPort() {
        return port;
    }

    public void startServer() {
        try {
            server = new FileHttpServer(port);
            server.start();
            started = true;
        } catch (IOException ex) {
            // If every port is busy, the tries are 10086, 10087 and 10088, and port is left at
            // 10089.
            retryCount++;
            port++;
            started = false;
            ex.printStackTrace();
        }
    }

    public void setVideoPath(String videoPath) {
        server.setBaseDir(videoPath);
    }

    public void stopServer() {
        server.stop();
        server = null;
    }
}
