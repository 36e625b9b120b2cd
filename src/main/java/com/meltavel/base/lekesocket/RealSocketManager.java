/*
 * Backs the public SocketManager facade with a single process-wide instance that owns a lazily
 * built socket, a heartbeat tracker and the tag registry. Commands such as connect, sendMsg and
 * refresh are forwarded to the socket. The socket is created on first use from the builder's
 * timeouts and decoder factory, and it receives this object as its change listener. Events coming
 * back from the socket take two paths. Idle and heartbeat traffic is handled on the calling
 * thread. Connection events and ordinary messages are reposted to the main looper, so the user's
 * connect listener and registered callbacks run on the main thread.
 */
package com.meltavel.base.lekesocket;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.meltavel.base.socket.ISocket;
import com.meltavel.base.socket.OnSocketChangedListener;
import com.meltavel.base.socket.Socket;

class RealSocketManager implements ISocket, OnSocketChangedListener {

    /**
     * Set by init and cleared by unInit; it is volatile so the unlocked read in init sees a fully
     * constructed instance.
     */
    private static volatile RealSocketManager sInstance;
    private SocketManager.Builder mBuilder;
    private ISocket mSocket;
    private ISocketHandler mSocketHandler;
    private SocketHeartBeat mHeartBeat;

    private RealSocketManager(@NonNull SocketManager.Builder builder) {
        mBuilder = builder;
        mSocketHandler = new SocketHandler();
        mMainHandler = new Handler(Looper.getMainLooper());
        mSocketConnectListener = builder.socketConnectListener;
    }

    /**
     * If an instance already exists, the call keeps the first builder and ignores this one; call
     * unInit first for new settings to take effect.
     */
    static void init(@NonNull SocketManager.Builder builder) {
        if (sInstance == null) {
            synchronized (RealSocketManager.class) {
                if (sInstance == null)
                    sInstance = new RealSocketManager(builder);
            }
        }
    }

    /**
     * After this, get throws until init runs again, and the first command after a new init builds
     * a fresh socket and heartbeat.
     */
    static void unInit() {
        if (sInstance != null) {
            sInstance.mSocket = null;
            sInstance.mBuilder = null;
            sInstance = null;
        }
    }

    /**
     * Every facade and heartbeat call passes through here, so any use before init or after unInit
     * throws IllegalArgumentException.
     */
    static RealSocketManager get() {
        checkInit();
        return sInstance;
    }

    private static void checkInit() {
        if (sInstance == null) throw new IllegalArgumentException("must invoke init method");
    }

    ISocketHandler.ActionModel register(@NonNull Object tag, @NonNull OnSocketCallback callback) {
        return mSocketHandler.register(tag, callback);
    }

    void unRegister(@NonNull Object tag) {
        mSocketHandler.unRegister(tag);
    }

    void removeAction(@NonNull Object tag, String... actions) {
        mSocketHandler.removeAction(tag, actions);
    }

    @Override
    public void connect(@NonNull String ip, int port) {
        LogUtils.i("ip = %s port = %d", ip, port);
        getSocket().connect(ip, port);
    }

    @Override
    public void reconnect(@NonNull String ip, int port) {
        LogUtils.i("ip = %s port = %d", ip, port);
        getSocket().reconnect(ip, port);
    }

    @Override
    public void close() {
        LogUtils.i("close");
        getSocket().close();
    }

    @Override
    public void refresh() {
        LogUtils.i("refresh");
        getSocket().refresh();
    }

    @Override
    public boolean sendMsg(@NonNull String msg) {
        LogUtils.i(msg);
        return getSocket().sendMsg(msg);
    }

    @Override
    public boolean isConnected() {
        return getSocket().isConnected();
    }

    /**
     * Builder values are read only here, at the first command, so later builder changes do not
     * reach an existing socket. The heartbeat is created together with the socket. That is why
     * handleWriteAndReadIdea and handleReceiveMsg can use mHeartBeat: those callbacks come from
     * the socket built here.
     */
    private ISocket getSocket() {
        if (mSocket == null) {
            synchronized (ISocket.class) {
                if (mSocket == null) {
                    mSocket = new Socket(this,
                            mBuilder.connectTime, mBuilder.readerIdleTime, mBuilder.writerIdleTime, mBuilder.allIdleTime, mBuilder.factory);
                    // The heartbeat interval is readerIdleTime / maxHeartCount with integer
                    // division, e.g. 10000 / 3 = 3333, in milliseconds like readerIdleTime.
                    // A maxHeartCount of 0 throws ArithmeticException here.
                    mHeartBeat = new SocketHeartBeat(mBuilder.maxHeartCount, mBuilder.readerIdleTime / mBuilder.maxHeartCount);
                }
            }
        }
        return mSocket;
    }

    private OnSocketConnectListener mSocketConnectListener;
    private Handler mMainHandler;

    /**
     * The socket may call this from another thread, whose name is logged. Posting to the main
     * looper makes the builder's listener run on the main thread, in the order the events arrived.
     */
    @Override
    public void onConnected(final boolean isConnected) {
        LogUtils.i("isConnected = %s  threadName = %s", isConnected, Thread.currentThread().getName());
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mSocketConnectListener.onConnected(isConnected);
            }
        });
    }

    @Override
    public void onReConnected(final boolean isConnected) {
        LogUtils.i("isConnected = %s  threadName = %s", isConnected, Thread.currentThread().getName());
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mSocketConnectListener.onReConnected(isConnected);
            }
        });
    }

    @Override
    public void onConnectClosed() {
        LogUtils.i("threadName = %s", Thread.currentThread().getName());
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mSocketConnectListener.onConnectClosed();
            }
        });
    }

    @Override
    public void onConnectedInterrupt() {
        LogUtils.i("threadName = %s", Thread.currentThread().getName());
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mSocketConnectListener.onConnectedInterrupt();
            }
        });
    }

    @Override
    public void onConnectException(final Throwable throwable) {
        LogUtils.i("threadName = %s", Thread.currentThread().getName());
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mSocketConnectListener.onConnectException(throwable);
            }
        });
    }

    @Override
    public void handleWriteAndReadIdea(@Idea int status) {
        LogUtils.i("status = %d", status);
        mHeartBeat.handleIdea(status);
    }

    /**
     * Heartbeat frames are matched by exact string and consumed on this thread, including the
     * reply to a request. Only other messages are posted to the main thread and routed through the
     * tag registry, so registered callbacks never receive heartbeat frames.
     */
    @Override
    public void handleReceiveMsg(@NonNull final String msg) {
        LogUtils.i(msg);
        if (!mHeartBeat.handleHeartBeat(msg))
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSocketHandler.handleMessage(msg);
                }
            });
    }

    /**
     * Fixed value handed to the socket; the builder has no setting for it.
     */
    @Override
    public int getRetryDelayTime() {
        return 3;
    }
}
