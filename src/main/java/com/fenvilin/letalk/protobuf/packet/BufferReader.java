package com.fenvilin.letalk.protobuf.packet;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

/**
 * 封装缓冲区的帮助类，可以方便的读取所需要的数据
 * 
 */
public class BufferReader {

	public ChannelBuffer buffer;

	public BufferReader()  {
		buffer=ChannelBuffers.dynamicBuffer();
	}

	public BufferReader(ChannelBuffer buffer) {
		this.buffer = buffer;
	}

	/**
	 * Yields 0 when fewer than four bytes are readable, which callers cannot tell apart from a real zero.
	 */
	public int readInt() {
		if (buffer.readableBytes() >= 4) {
			return buffer.readInt();
		}
		return 0;
	}

	public short readShort() {
		if (buffer.readableBytes() >= 2) {
			return buffer.readShort();
		}
		return 0;
	}

}
