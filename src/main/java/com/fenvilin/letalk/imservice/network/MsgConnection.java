package com.fenvilin.letalk.imservice.network;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/**
 * One TCP connection to the message server. Every packet is a 16-byte header (int length of the
 * whole packet, then shorts version, flag, serviceId, commandId, seq, reserved) and a protobuf
 * body; whole packets are handed to the {@link MsgConnectionCallback}.
 */
public class MsgConnection {

    private static final int HEADER_LENGTH = 16;
    private static final short VERSION = 1;
    private static final int MAX_PACKET_LENGTH = 8 * 1024 * 1024;

    private final String ip;
    private final int port;
    private final MsgConnectionCallback callback;
    private final int seq;

    private ClientBootstrap bootstrap;
    private volatile Channel channel;
    private volatile boolean closed;

    public MsgConnection(String ip, int port, MsgConnectionCallback callback, int seq) {
        this.ip = ip;
        this.port = port;
        this.callback = callback;
        this.seq = seq;
    }

    public int getSeq() {
        return seq;
    }

    public void start() {
        bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(
                Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
        bootstrap.setOption("tcpNoDelay", true);
        bootstrap.setOption("keepAlive", true);
        bootstrap.setOption("connectTimeoutMillis", 10000);
        bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
            @Override
            public ChannelPipeline getPipeline() {
                return Channels.pipeline(
                        new LengthFieldBasedFrameDecoder(MAX_PACKET_LENGTH, 0, 4, -4, 0),
                        callback);
            }
        });
        ChannelFuture future = bootstrap.connect(new InetSocketAddress(ip, port));
        channel = future.getChannel();
        future.addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture f) {
                if (!f.isSuccess()) {
                    closed = true;
                    callback.onConnectFailed();
                }
            }
        });
    }

    /** Sends one packet; false when the connection is not open. */
    public boolean sendData(byte[] body, int serviceId, int cmdId, short seqNo) {
        Channel ch = channel;
        if (closed || ch == null || !ch.isConnected()) {
            return false;
        }
        ChannelBuffer buffer = ChannelBuffers.buffer(HEADER_LENGTH + body.length);
        buffer.writeInt(HEADER_LENGTH + body.length);
        buffer.writeShort(VERSION);
        buffer.writeShort(0);
        buffer.writeShort(serviceId);
        buffer.writeShort(cmdId);
        buffer.writeShort(seqNo);
        buffer.writeShort(0);
        buffer.writeBytes(body);
        ch.write(buffer);
        return true;
    }

    public boolean isClosed() {
        Channel ch = channel;
        return closed || ch == null || !(ch.isOpen());
    }

    public void close() {
        closed = true;
        final Channel ch = channel;
        final ClientBootstrap oldBootstrap = bootstrap;
        if (ch != null) {
            ch.close().addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) {
                    if (oldBootstrap != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                oldBootstrap.releaseExternalResources();
                            }
                        }).start();
                    }
                }
            });
        }
    }
}
