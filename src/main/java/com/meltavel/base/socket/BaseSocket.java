/*
 * Wraps a Netty client channel in a small state machine that connects, reconnects, refreshes and
 * closes one TCP connection and reports each outcome through abstract callbacks. The state lives
 * in mStatus as one of the ISocket bit constants, and each public call first moves it by
 * compare-and-set from an expected state, so a call made in the wrong state does nothing. Connect
 * results arrive on the event loop through the connect listener, and closures arrive through
 * ClientInboundHandler.channelInactive, where the hand-closed and refresh flags pick the callback.
 * Unexpected drops and failed reconnects move to OFFLINE and report after getRetryDelayTime
 * seconds; reconnect() is accepted only from OFFLINE.
 */
package com.meltavel.base.socket;

import android.support.annotation.NonNull;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPromise;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.VoidChannelPromise;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.concurrent.ScheduledFuture;

import java.net.ConnectException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

abstract class BaseSocket implements ISocket {

    /**
     * Set as soon as a connect starts, before it completes, so close() can cancel a pending
     * attempt; isConnected and sendMsg therefore also check isActive.
     */
    private Channel mChannel;
    private Bootstrap mBootstrap;
    /**
     * Pending delayed callback after a failed reconnect or an unexpected drop; close() from
     * OFFLINE cancels it, and it is null when the retry delay is zero or less.
     */
    private ScheduledFuture<?> mReconnectFuture;
    /**
     * Connect future of the latest attempt; close() fails it to cancel an attempt still in
     * OPENING.
     */
    private ChannelFuture mChannelFuture;

    /**
     * The flags are volatile because they are written on caller threads and read by the handlers
     * on the event loop thread.
     */
    private volatile boolean isHandClosed;
    /**
     * True when the current attempt came from reconnect(), so its result goes to onReConnected
     * instead of onConnected.
     */
    private volatile boolean isReconnected;
    private volatile boolean isRefresh; // 标记当前关闭是否由 refresh() 触发

    /**
     * Always one of the single-bit ISocket constants, so masking with OFFLINE works as an equality
     * test.
     */
    private AtomicInteger mStatus = new AtomicInteger(UNOPENED);

    /**
     * The bootstrap is built once and reused by every connect; each new channel gets a fresh codec
     * from the factory, an IdleStateHandler with times in milliseconds, and ClientInboundHandler
     * last.
     */
    BaseSocket(int connectTimeoutMillis,
               final long readerIdleTime,
               final long writerIdleTime,
               final long allIdleTime, final @NonNull DecoderFactory factory) {
        // 配置客户端NIO线程组(这里是客户端，客户端只需要一个Group，服务端是两个！)
        NioEventLoopGroup eventExecutors = new NioEventLoopGroup();

        // 配置客户端启动引导类
        mBootstrap = new Bootstrap();

        mBootstrap.group(eventExecutors).channel(NioSocketChannel.class)

                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectTimeoutMillis) // 连接的超时时间

                .option(ChannelOption.SO_KEEPALIVE, true)    // Socket参数, 连接保活, 默认值为False。启用该功能时，TCP会主动探测空闲连接的有效性。

                // 设置请求处理器
                .handler(new ChannelInitializer<SocketChannel>() {
                    // Runs once per new channel, so each reconnect gets new handler instances;
                    // inbound bytes pass the codec before ClientInboundHandler sees them as
                    // Strings, and a zero idle time disables that kind of idle event.
                    @Override
                    protected void initChannel(SocketChannel ch) throws Exception {

                        // 添加客户端处理器
                        ch.pipeline().addLast(factory.getChannel());

                        // 添加状态处理器
                        ch.pipeline().addLast(new IdleStateHandler(readerIdleTime, writerIdleTime, allIdleTime, TimeUnit.MILLISECONDS));
                        // Placed after the idle handler so its IdleStateEvents reach
                        // userEventTriggered.
                        ch.pipeline().addLast(new ClientInboundHandler());

                    }
                });

    }

    private boolean isHandClosed() {
        return isHandClosed;
    }

    private void setHandClosed(boolean handClosed) {
        isHandClosed = handClosed;
    }

    private boolean isReconnected() {
        return isReconnected;
    }

    private void setReconnected(boolean reconnected) {
        isReconnected = reconnected;
    }

    private boolean isRefresh() {
        return isRefresh;
    }

    private void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }

    @Override
    public final boolean isConnected() {
        // Needs an active channel and any state other than OFFLINE, since (status & OFFLINE) is
        // non-zero only for OFFLINE.
        return mChannel != null && mChannel.isActive() && (mStatus.get() & OFFLINE) == 0;
    }

    private boolean isWritable(){
        return mChannel != null && mChannel.isWritable();
    }

    @Override
    public final synchronized void connect(@NonNull String host, int port) {
        // Only accepted from UNOPENED; after a drop the socket must go through reconnect() or
        // close() first.
        if (mStatus.compareAndSet(UNOPENED, OPENING)) {
            setReconnected(false);
            realConnect(host, port);
        }
    }

    @Override
    public final synchronized void reconnect(@NonNull String host, int port) {
        // Only accepted from OFFLINE, the state after a failed reconnect, a refresh or an
        // unexpected drop.
        if (mStatus.compareAndSet(OFFLINE, OPENING)) {
            setReconnected(true);
            realConnect(host, port);
        }
    }

    @Override
    public final void refresh() {
        // Not synchronized, but the compare-and-set lets only one caller leave ONLINE; the flag
        // makes channelInactive set OFFLINE and call onConnectedInterrupt at once, ready for
        // reconnect().
        if (mStatus.compareAndSet(ONLINE, CLOSING)) {
            setRefresh(true);
            mChannel.close(); // 关闭socket连接，则会自动回调监听器
        }
    }

    @Override
    public final synchronized void close() {

        // Three cases by current state; in UNOPENED or CLOSING nothing happens.
        if (mStatus.compareAndSet(OPENING, CLOSING)) {

            setHandClosed(true);

            // tryFailure succeeds only if the connect has not finished; the channel is then closed
            // through unsafe with a void promise and the listener sees ConnectCancelException. If
            // the connect already succeeded, handleConnectedSuccessful finds the state changed and
            // closes the channel.
            if (((ChannelPromise) mChannelFuture).tryFailure(new ConnectCancelException("connection canceled"))) {
                mChannel.unsafe().close(new VoidChannelPromise(mChannel, false));
            }

            mStatus.compareAndSet(CLOSING, UNOPENED); //  连接已被取消，恢复为初始未连接状态

        } else if (mStatus.compareAndSet(ONLINE, CLOSING)) {

            // Marks the close as manual so channelInactive sets UNOPENED and calls onConnectClosed
            // instead of scheduling a delayed callback.
            setHandClosed(true);
            mChannel.close();

        } else if (mStatus.compareAndSet(OFFLINE, CLOSING)) {

            // No open channel here; cancelling keeps the pending delayed callback from firing
            // after the close.
            if (mReconnectFuture != null && mReconnectFuture.isCancellable())
                mReconnectFuture.cancel(true);

            mStatus.set(UNOPENED);

        }

    }

    @Override
    public final boolean sendMsg(@NonNull String msg) {
        // True only means the message was handed to the asynchronous writeAndFlush, not delivered;
        // false when not connected or the outbound buffer is above its high-water mark.
        boolean success = false;
        if (isConnected() && isWritable()){
            mChannel.writeAndFlush(msg);
            success = true;
        }
        return success;
    }

    /***
     * 真正启动客户端连接的
     * @param host
     * @param port
     */
    private void realConnect(@NonNull String host, int port) {
        // Cleared because a close() during OPENING leaves it set with no channelInactive to reset
        // it, which would mark this connection's later drop as manual.
        setHandClosed(false);

        // The listener runs on the event loop when the attempt ends, whether by success, failure,
        // the CONNECT_TIMEOUT_MILLIS timeout or a cancel from close().
        mChannelFuture = mBootstrap.connect(host, port).addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) throws Exception {
                handleConnected(future);
            }
        });

        // Taken from the future at once, while still OPENING, so close() and createScheduledFuture
        // have a channel to use.
        mChannel = mChannelFuture.channel();


    }

    private void handleConnected(ChannelFuture future) {
        if (future.isSuccess()) {
            handleConnectedSuccessful();
        } else {
            handleConnectedFailed(future.cause());
        }
    }

    private void handleConnectedSuccessful() {

        // Fails when the state has left OPENING, as after close(); forcing ONLINE makes the
        // close() below take its ONLINE branch and shut the now-open channel as a manual close.
        if (mStatus.compareAndSet(OPENING, ONLINE)) {

            if (isReconnected()) {
                onReConnected(true);
            } else {
                onConnected(true);
            }

        } else {

            mStatus.set(ONLINE);
            close();  //   此时手动调用了关闭，并且连接处于成功状态，则手动关闭
        }

    }

    private void handleConnectedFailed(Throwable cause) {

        // close() during OPENING already set UNOPENED, and a cancelled attempt makes no callback.
        if (cause instanceof ConnectCancelException) {

            mStatus.compareAndSet(CLOSING, UNOPENED);   //   手动调用了 cancel 取消了连接,此时不应该回掉监听器，
            // 但应该修改成初始状态让 isConnected 返回 false

        } else if (isReconnected() && mStatus.compareAndSet(OPENING, OFFLINE)) {  //  重连失败 && 当前状态为连接中

            // A failed reconnect goes to OFFLINE and reports onReConnected(false) after the delay
            // unless the state changed first; with a delay of 3 the callback runs 3 seconds later
            // on the channel's event loop.
            mReconnectFuture = createScheduledFuture(new Runnable() {
                @Override
                public void run() {
                    if ((mStatus.get() & OFFLINE) != 0)
                        onReConnected(false);
                }
            });

        } else {

            // A failed first connect returns to UNOPENED so connect() can be called again.
            mStatus.set(UNOPENED);
            onConnected(false);

        }

    }

    private void handleCloseListener() {

        // Every channel closure lands here; the manual-close flag is checked before the refresh
        // flag.
        if (isHandClosed()) {  //  此时手动调用了close()方法

            isHandClosed = false;
            mStatus.set(UNOPENED);

            onConnectClosed();  //   由于手动关闭而被回掉

        } else if (isRefresh()) { // 调用了 refresh() 刷新连接

            // A refresh reports the interruption immediately, without the retry delay.
            setRefresh(false);
            mStatus.set(OFFLINE);

            onConnectedInterrupt(); //  由于刷新连接而被回调

        } else {   //  由于其他原因被关闭

            // An unexpected drop reports onConnectedInterrupt only after the delay, and only if
            // the state is still OFFLINE then.
            mStatus.set(OFFLINE);

            mReconnectFuture = createScheduledFuture(new Runnable() {
                @Override
                public void run() {  // 进入重新连接状态
                    if ((mStatus.get() & OFFLINE) != 0)  //  仍处于离线状态时才回调
                        onConnectedInterrupt();
                }
            });
        }

    }

    private ScheduledFuture<?> createScheduledFuture(Runnable runnable){
        // The delay is in seconds on the channel's event loop; zero or less returns null and no
        // delayed callback runs.
        return getRetryDelayTime() > 0 ? mChannel.eventLoop().schedule(runnable, getRetryDelayTime(), TimeUnit.SECONDS) : null;
    }


    protected abstract void handleWriteAndReadIdea(@OnSocketChangedListener.Idea int idea);

    /**
     * Seconds before the delayed callbacks after a drop or failed reconnect; zero or less turns
     * them off.
     */
    protected abstract int getRetryDelayTime();

    protected abstract void onConnected(boolean isSuccessful);

    protected abstract void onReConnected(boolean isSuccessful);

    protected abstract void onConnectClosed();

    protected abstract void onConnectedInterrupt();

    protected abstract void onConnectException(Throwable cause);

    protected abstract void handleReceiveMsg(@NonNull String msg);



    /**
     * Last handler in the pipeline; runs on the event loop and forwards channel events to the
     * abstract callbacks.
     */
    private class ClientInboundHandler extends SimpleChannelInboundHandler<String> {

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, String msg) throws Exception {
            handleReceiveMsg(msg);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            super.channelInactive(ctx);
            // Every closure, whether manual, refresh or drop, passes through here.
            handleCloseListener();
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            super.channelActive(ctx);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
                throws Exception {
            // super forwards the exception down the pipeline before the callback; nothing here
            // closes the channel.
            super.exceptionCaught(ctx, cause);
            cause.printStackTrace();
            onConnectException(cause);
        }

        @Override
        public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
            super.channelRegistered(ctx);
        }

        @Override
        public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
            super.channelUnregistered(ctx);
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            super.userEventTriggered(ctx, evt);

            if (evt instanceof IdleStateEvent) {

                IdleStateEvent e = (IdleStateEvent) evt;

                // Maps each idle state to the listener constant: reader 0, writer 1, all 2.
                if (e.state() == IdleState.READER_IDLE) {

                    handleWriteAndReadIdea(OnSocketChangedListener.READ_IDEA);

                } else if (e.state() == IdleState.WRITER_IDLE) {

                    handleWriteAndReadIdea(OnSocketChangedListener.WRITE_IDEA);

                } else if (e.state() == IdleState.ALL_IDLE) {

                    handleWriteAndReadIdea(OnSocketChangedListener.ALL_IDEA);

                }

            }

        }
    }


    /**
     * Extends ConnectException so it travels as an ordinary connect failure; handleConnectedFailed
     * tells it apart by type and skips the callbacks.
     */
    public class ConnectCancelException extends ConnectException {
        ConnectCancelException(String message) {
            super(message);
        }
    }
}
