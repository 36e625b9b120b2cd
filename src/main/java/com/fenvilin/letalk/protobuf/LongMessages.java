package com.fenvilin.letalk.protobuf;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface LongMessages {

	public static final class LongMessage extends MessageNano {
		public long value = 0L;


		public LongMessage() {
			reset();
		}

		/**
		 * The default 0 is exactly what writeTo(CodedOutputByteBufferNano) skips writing, so a reset message and one holding 0
		 * produce the same output.
		 */
		public LongMessage reset() {
			value = 0L;
			// clear the cached serialized size
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			// field 1 is only written when it is not the default value
			if (value != 0L) {
				output.writeInt64(1, value);
			}
			super.writeTo(output);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			// This must test the same condition as writeTo(CodedOutputByteBufferNano), or the computed size disagrees with the
			// bytes actually written.
			if (value != 0L) {
				size += CodedOutputByteBufferNano.computeInt64Size(1, value);
			}
			return size;
		}

		/**
		 * Merging into an existing message keeps its old value when tag 8 is absent. parseFrom
		 * avoids that by starting from a fresh instance.
		 */
		public LongMessage mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while (true) {
				int keyTag = input.readTag();
				switch (keyTag) {
				case 0:
					// end of input
					return this;
				case 8: {
					// field 1, varint
					this.value = input.readInt64();
					break;
				}
				default: {
					if (!WireFormatNano.parseUnknownField(input, keyTag)) {
						return this;
					}
					break;
				}
				}
			}
		}

		public static LongMessage parseFrom(CodedInputByteBufferNano input) throws IOException {
			return new LongMessage().mergeFrom(input);
		}
	}
}
