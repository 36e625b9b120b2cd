package com.meltavel.base.socket;

import android.support.annotation.NonNull;

public interface ISocket {
    
    /**
     * Each state is a distinct bit, so BaseSocket can test a state with a mask such as (status &
     * OFFLINE) != 0.
     */
    int UNOPENED = 0x1;
    int OFFLINE = 0x1 << 2;
    int ONLINE = 0x1 << 3;
    int OPENING = 0x1 << 4;
    int CLOSING = 0x1 << 5;

    /***
     * 链接 socket
     * @param host
     * @param port
     */
    void connect(@NonNull String host, int port);

    /***
     * 重新连接 socket
     * @param host
     * @param port
     */
    void reconnect(@NonNull String host, int port);

    /***
     * 刷新socket连接
     */
    void refresh();

    /***
     * 关闭socket链接
     */
    void close();

    /***
     * 往socket管道里写消息
     * @param msg
     * @return 消息是否发送成功
     */
    boolean sendMsg(@NonNull String msg);

    /**
     * socket是否连接中
     * @return
     */
    boolean isConnected();

}
