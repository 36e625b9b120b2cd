package com.fenvilin.letalk.protobuf;

import com.google.a.a.a_2;
import com.google.a.a.b_2;
import com.google.a.a.e_2;
import com.google.a.a.g_2;

import java.io.IOException;

public interface LongMessages {

	public static final class LongMessage extends e_2 {
		public long value = 0L;

		@Override
		public e_2 a(a_2 input) throws IOException {
			return mergeFrom(input);
		}

		public LongMessage() {
			reset();
		}

		/**
		 * The default 0 is exactly what a(b_2) skips writing, so a reset message and one holding 0
		 * produce the same output.
		 */
		public LongMessage reset() {
			value = 0L;
			// clear the cached serialized size
			a = -1;
			return this;
		}

		@Override
		public void a(b_2 output) throws IOException {
			// field 1 is only written when it is not the default value
			if (value != 0L) {
				output.a(1, value);
			}
			super.a(output);
		}

		@Override
		protected int c() {
			int size = super.c();
			// This must test the same condition as a(b_2), or the computed size disagrees with the
			// bytes actually written.
			if (value != 0L) {
				size += b_2.b(1, value);
			}
			return size;
		}

		/**
		 * Merging into an existing message keeps its old value when tag 8 is absent. parseFrom
		 * avoids that by starting from a fresh instance.
		 */
		public LongMessage mergeFrom(a_2 input) throws IOException {
			while (true) {
				int keyTag = input.a();
				switch (keyTag) {
				case 0:
					// end of input
					return this;
				case 8: {
					// field 1, varint
					this.value = input.c();
					break;
				}
				default: {
					if (!g_2.a(input, keyTag)) {
						return this;
					}
					break;
				}
				}
			}
		}

		public static LongMessage parseFrom(a_2 input) throws IOException {
			return new LongMessage().mergeFrom(input);
		}
	}
}
