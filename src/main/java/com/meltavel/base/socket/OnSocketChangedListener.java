/*
 * Declares the callbacks Socket forwards from BaseSocket: connect and reconnect results, manual
 * and unexpected closures, errors, idle events, received messages and the retry delay.
 */
package com.meltavel.base.socket;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

public interface OnSocketChangedListener {
    /***
     * socket读空闲，一般用于心跳
     */
    int READ_IDEA = 0;
    /***
     * socket发送空闲
     */
    int WRITE_IDEA = 1;
    /***
     * socket全部空闲
     */
    int ALL_IDEA   = 2;

    /**
     * Limits idle codes to 0, 1 and 2, the values userEventTriggered sends for reader, writer and
     * all idle.
     */
    @IntDef({READ_IDEA, WRITE_IDEA, ALL_IDEA})
    @interface Idea {}

    /***
     * 处理读写空闲
     * @param idea
     */
    void handleWriteAndReadIdea(@Idea int idea);

    /***
     * 首次连接socket服务器结果的回调
     */
    void onConnected(boolean isSuccessful);

    /***
     * 重新连接socket服务器结果的回调
     */
    void onReConnected(boolean isSuccessful);

    /***
     * 手动关闭socket链接，被回调
     */
    void onConnectClosed();

    /***
     * 意外关闭socket链接，被回调（网络由通到断或则服务器断开TCP）
     */
    void onConnectedInterrupt();

    /***
     * socket 链接异常
     * @param cause
     */
    void onConnectException(Throwable cause);

    /***
     * 用于处理接收server返回的消息
     * @param msg 传回的消息
     */
    void handleReceiveMsg(@NonNull String msg);

    /***
     * 设置重连延时时间
     * @return 延时重连的时间单位：秒
     */
    int getRetryDelayTime();

}
