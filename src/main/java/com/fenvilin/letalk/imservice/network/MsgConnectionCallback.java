package com.fenvilin.letalk.imservice.network;

import com.fenvilin.letalk.imservice.manager.MsgSocketManager;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

/**
 * Passes one connection's events to the socket manager. Events of a connection that has since
 * been replaced (another sequence number) are dropped.
 */
public class MsgConnectionCallback extends SimpleChannelUpstreamHandler {

    private final int seq;

    public MsgConnectionCallback(int seq) {
        this.seq = seq;
    }

    private boolean isCurrent() {
        return MsgSocketManager.getInstance().isCurrentConnection(seq);
    }

    @Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        super.channelConnected(ctx, e);
        if (isCurrent()) {
            MsgSocketManager.getInstance().onMsgServerConnected();
        }
    }

    @Override
    public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        super.channelDisconnected(ctx, e);
        if (isCurrent()) {
            MsgSocketManager.getInstance().onMsgServerDisconnected();
        }
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
        if (isCurrent()) {
            MsgSocketManager.getInstance().dispatchPacket((ChannelBuffer) e.getMessage());
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
        e.getChannel().close();
    }

    void onConnectFailed() {
        if (isCurrent()) {
            MsgSocketManager.getInstance().onConnectFailed();
        }
    }
}
