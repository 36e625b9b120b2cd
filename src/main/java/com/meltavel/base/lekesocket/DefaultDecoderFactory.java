/*
 * Turns each outgoing string into one length-prefixed frame and cuts incoming bytes back into
 * strings, one complete frame per decode call; an incomplete frame stays in the buffer for a later
 * call to finish.
 */
package com.meltavel.base.lekesocket;

import com.meltavel.base.socket.DecoderFactory;

import java.nio.charset.Charset;
import java.util.List;

/**
 * The frame of the class socket: a 4-byte big-endian length, then that many bytes of UTF-8 text
 * (one JSON message).
 */
public class DefaultDecoderFactory extends DecoderFactory {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    @Override
    protected void encode(String msg, Buffer byteBuf) throws Exception {
        byte[] body = msg.getBytes(UTF_8);
        // The prefix counts UTF-8 bytes, not characters, so text with multi-byte characters gets a
        // length larger than msg.length().
        int length = body.length;
        // The length goes out high byte first, as readInt reads it back: a 300-byte body writes
        // 0x00 0x00 0x01 0x2C.
        byteBuf.writeByte((byte) (length >>> 24))
                .writeByte((byte) (length >>> 16))
                .writeByte((byte) (length >>> 8))
                .writeByte((byte) length)
                .writeBytes(body);
    }

    @Override
    protected void decode(Buffer in, List<Object> out) throws Exception {
        if (in.readableBytes() < 4)
            return;
        // Marking before the length is read lets the reset put the prefix back when the body has
        // not fully arrived, so the next call starts again at the same frame.
        in.markReaderIndex();
        int length = in.readInt();
        if (in.readableBytes() < length) {
            in.resetReaderIndex();
            return;
        }
        byte[] body = new byte[length];
        in.readBytes(body);
        out.add(new String(body, UTF_8));
    }
}
