/*
 * Lets a caller supply message framing as two methods over a narrow Buffer view, and adapts them
 * into a Netty ByteToMessageCodec for String messages. Outbound Strings reach encode with the
 * output buffer; inbound bytes reach decode, which adds whole messages to out and can rewind with
 * markReaderIndex and resetReaderIndex when a frame is incomplete.
 */
package com.meltavel.base.socket;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageCodec;

import java.util.List;

public abstract class DecoderFactory {

    private ByteToMessageCodec mCodec;

    protected abstract void encode(String msg, Buffer byteBuf) throws Exception;

    /**
     * Objects added to out travel up the pipeline; the socket's inbound handler only takes
     * Strings.
     */
    protected abstract void decode(Buffer in, List<Object> out) throws Exception;

    /**
     * Builds a new codec on each call, because the channel initializer asks once per channel and
     * the codec keeps per-channel state.
     */
    final ByteToMessageCodec getChannel() {

        mCodec = new ByteToMessageCodec<String>() {
            @Override
            protected void encode(ChannelHandlerContext ctx, String msg, ByteBuf out) throws Exception {
                DecoderFactory.this.encode(msg, new Buffer(out));
            }

            @Override
            protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
                DecoderFactory.this.decode(new Buffer(in), out);
            }
        };

        return mCodec;
    }

    /**
     * Wraps the channel's buffer for one encode or decode call; reads and writes move the ByteBuf
     * indexes directly.
     */
    public static class Buffer {

        private ByteBuf byteBuf;

        Buffer(ByteBuf byteBuf) {
            this.byteBuf = byteBuf;
        }

        public Buffer writeByte(byte value) {
            byteBuf.writeByte(value);
            return this;
        }

        public Buffer writeBytes(byte[] src) {
            byteBuf.writeBytes(src);
            return this;
        }

        public Buffer markReaderIndex() {
            byteBuf.markReaderIndex();
            return this;
        }

        public int readableBytes() {
            return byteBuf.readableBytes();
        }

        public byte readByte() {
            return byteBuf.readByte();
        }

        public Buffer resetReaderIndex() {
            byteBuf.resetReaderIndex();
            return this;
        }

        public Buffer readBytes(byte[] src){
            byteBuf.readBytes(src);
            return this;
        }

        public int readInt() {
            return byteBuf.readInt();
        }
    }
}
