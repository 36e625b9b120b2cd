package com.fenvilin.letalk.protobuf;

import static org.junit.Assert.assertEquals;

import com.fenvilin.letalk.protobuf.packet.BufferReader;
import com.fenvilin.letalk.protobuf.packet.Header;
import com.google.protobuf.nano.MessageNano;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.junit.Test;

/** An IM login packet (service 1, command 259): 16-byte header plus a DeviceInfo body, read back. */
public class LoginPacketTest {

    @Test
    public void loginPacketRoundTrip() throws Exception {
        ChatProtos.DeviceInfo login = new ChatProtos.DeviceInfo();
        login.deviceId = "dev-1";
        login.model = "Pixel";
        login.platform = 2;
        login.networkType = 17;
        login.appVersion = "2.9.1";
        login.debug = true;
        byte[] body = MessageNano.toByteArray(login);

        ChannelBuffer buf = ChannelBuffers.dynamicBuffer();
        buf.writeInt(16 + body.length);
        buf.writeShort(1);   // version
        buf.writeShort(0);   // flag
        buf.writeShort(1);   // serviceId
        buf.writeShort(259); // commandId
        buf.writeShort(7);   // seq
        buf.writeShort(0);   // reserved
        buf.writeBytes(body);

        Header header = new Header();
        header.parse(new BufferReader(buf));
        assertEquals(1, header.getServiceId());
        assertEquals(259, header.getCommandId());
        assertEquals(7, header.getSeq());

        byte[] rest = new byte[buf.readableBytes()];
        buf.readBytes(rest);
        ChatProtos.DeviceInfo read = MessageNano.mergeFrom(new ChatProtos.DeviceInfo(), rest);
        assertEquals("dev-1", read.deviceId);
        assertEquals("Pixel", read.model);
        assertEquals(2, read.platform);
        assertEquals(17, read.networkType);
        assertEquals("2.9.1", read.appVersion);
        assertEquals("", read.osVersion);
        assertEquals(true, read.debug);
    }
}
