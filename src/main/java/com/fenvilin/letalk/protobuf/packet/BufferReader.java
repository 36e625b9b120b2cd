package com.fenvilin.letalk.protobuf.packet;

import org.b.a.b.d_2;
import org.b.a.b.f_2;

/**
 * 封装缓冲区的帮助类，可以方便的读取所需要的数据
 * 
 */
public class BufferReader {

	public d_2 buffer;

	public BufferReader()  {
		buffer=f_2.a();
	}

	public BufferReader(d_2 buffer) {
		this.buffer = buffer;
	}

	/**
	 * Yields 0 when buffer.c() is false, which callers cannot tell apart from a real zero.
	 */
	public int readInt() {
		if (buffer.c()) {
			return buffer.g();
		}
		return 0;
	}

	public short readShort() {
		if (buffer.c()) {
			return buffer.f();
		}
		return 0;
	}

}
