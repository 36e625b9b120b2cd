/*
 * Android service that runs a MediaHttpServer on port 8092 and keeps its base directory in step
 * with a path sent as the mp4_url extra. The server object is built in onCreate, started once on a
 * background thread by the first onStartCommand, and stopped in onDestroy. Later start commands,
 * binds and local broadcasts only replace the base directory. Each start command unregisters the
 * previous receiver before registering a fresh one, so one receiver stays registered.
 */
package com.fenvilin.player.strongclasslib.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.IOException;

public class LocalHttpService extends Service {
    private MediaHttpServer server;
    private Thread serverThread;
    private String mp4Url = "";
    private BroadcastReceiver videoUrlReceiver;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, so binding only updates the base directory when the extra is
        // non-empty.
        mp4Url = intent.getStringExtra("mp4_url");
        if (!TextUtils.isEmpty(mp4Url)) {
            server.setBaseDir(mp4Url);
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        server = new MediaHttpServer(8092);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mp4Url = intent != null ? intent.getStringExtra("mp4_url") : "";
        // ServerStarter reads mp4Url when its thread runs, so the first start uses the value set
        // just above; later calls skip the start and set the directory directly.
        if (serverThread == null) {
            serverThread = new Thread(new ServerStarter());
            serverThread.start();
        } else if (!TextUtils.isEmpty(mp4Url)) {
            server.setBaseDir(mp4Url);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.meltavel.setvideourl");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(videoUrlReceiver);
        videoUrlReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String url = intent.getStringExtra("mp4_url");
                // Unlike the other paths, a missing or empty extra here is passed straight through
                // to setBaseDir.
                server.setBaseDir(url);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(videoUrlReceiver, intentFilter);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(videoUrlReceiver);
        server.stop();
    }

    private class ServerStarter implements Runnable {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(mp4Url)) {
                server.setBaseDir(mp4Url);
            }
            try {
                server.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
