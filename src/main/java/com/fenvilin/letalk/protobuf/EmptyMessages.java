package com.fenvilin.letalk.protobuf;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface EmptyMessages {

	/**
	 * Carries no fields. mergeFrom loops until a zero tag or until WireFormatNano.parseUnknownField returns false, and no tag
	 * it reads changes this message.
	 */
	public static final class EmptyMessage extends MessageNano {
		public EmptyMessage(){
			reset();
		}
		public EmptyMessage reset(){
			// clear the cached serialized size
			cachedSize = -1;
			return this;
		}
		public EmptyMessage mergeFrom(CodedInputByteBufferNano input)throws IOException{
			while (true) {
				int keyTag = input.readTag();
				switch (keyTag) {
				case 0:
					// end of input
					return this;
				default:
					if (!WireFormatNano.parseUnknownField(input, keyTag)) {
						return this;
					}
					break;
				}
			}
		}
	}
}
