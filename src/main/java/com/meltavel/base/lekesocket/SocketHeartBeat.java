package com.meltavel.base.lekesocket;

import android.support.annotation.NonNull;

import com.meltavel.base.socket.OnSocketChangedListener;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Counts unanswered keep-alive requests and refreshes the socket after mMaxHeartCount of them.
 */
class SocketHeartBeat {

    private static final String ALIVE_REQUEST = "{\"alive\":\"request\"}";
    private static final String ALIVE_RESPONSE = "{\"alive\":\"response\"}";

    private int mHeartTimeOut;  // 心跳超时次数
    private int mMaxHeartCount; // 心跳超时最大次数
    private int mSingleHeartTime; // 单次心跳间隔时间
    private ScheduledExecutorService mScheduled;

    SocketHeartBeat(int maxHeartCount, int singleHeartTime) {
        this.mMaxHeartCount = maxHeartCount;
        this.mSingleHeartTime = singleHeartTime;
        mScheduled = Executors.newScheduledThreadPool(1);
    }

    private synchronized int getHeartTimeOut() {
        return mHeartTimeOut;
    }

    private synchronized void setHeartTimeOut(int heartTimeOut) {
        this.mHeartTimeOut = heartTimeOut;
    }

    boolean handleHeartBeat(@NonNull String msg) {
        boolean isHeartBeat = true;
        // Only the exact JSON text matches. Any other spelling is passed on as a normal message.
        switch (msg) {
            case ALIVE_REQUEST:
                RealSocketManager.get().sendMsg(ALIVE_RESPONSE);
                break;
            case ALIVE_RESPONSE:
                setHeartTimeOut(0);
                break;
            default:
                isHeartBeat = false;
                break;
        }
        return isHeartBeat;
    }

    /**
     * Only READ_IDEA starts a heartbeat; other idle states are ignored.
     */
    void handleIdea(@OnSocketChangedListener.Idea int status) {
        if (status == OnSocketChangedListener.READ_IDEA)
            sendHeart();
    }

    /**
     * Runs one interval after each request. A response resets the count to 0 and ends the chain;
     * otherwise the request repeats until the count reaches the maximum (a reader-idle event during
     * the chain adds a request). With the default of 3, three unanswered requests trigger refresh.
     */
    private void handleHeartCount() {
        if (getHeartTimeOut() >= mMaxHeartCount) {
            setHeartTimeOut(0);
            RealSocketManager.get().refresh();
        } else if (getHeartTimeOut() > 0)
            sendHeart();
    }

    private void sendHeart() {
        synchronized (this) {
            setHeartTimeOut(getHeartTimeOut() + 1);
        }
        RealSocketManager.get().sendMsg(ALIVE_REQUEST);
        mScheduled.schedule(new Runnable() {
            @Override
            public void run() {
                handleHeartCount();
            }
        }, mSingleHeartTime, TimeUnit.MILLISECONDS);
    }


}
