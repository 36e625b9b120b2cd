/*
 * Declares protocol-buffer message classes on the nano runtime, each keeping its fields as public
 * members and converting them to and from the protobuf wire format. Every class follows the same
 * cycle: clear() sets defaults and marks the cached size stale, writeTo() emits fields in
 * field-number order, computeSerializedSize() must predict exactly the bytes writeTo() emits, and
 * mergeFrom() reads tags until readTag yields 0 or parseUnknownField declines a tag. Fields are
 * written onto the current instance rather than a fresh one, so values from an earlier parse
 * survive. Some messages nest others: GroupInfo holds Member entries, and ConversationInfo holds a
 * UserInfo owner and Attachment items, so a parent's output and size depend on its children's own
 * methods. Classes with emptyArray() hand out one shared zero-length array per type, created under
 * the runtime's common lock.
 */
package com.fenvilin.letalk.protobuf;

import java.io.IOException;

public interface ChatProto {

	/**
	 * Carries an opaque payload with version, channel, sequence, flags, encoding and send time. No
	 * field is skipped at its default, so even a cleared instance serializes to a non-zero length.
	 */
	public static final class Envelope extends com.google.protobuf.nano.MessageNano {

		/**
		 * The single shared zero-length array returned by emptyArray(). It is volatile so that a
		 * thread passing the unsynchronized null test sees a fully published array.
		 */
		private static volatile Envelope[] cachedArray;

		public int version;
		public int channel;
		public int sequence;
		public int flags;
		public byte[] payload;
		public int encoding;
		public long sendTime;

		public static Envelope[] emptyArray() {
			// Lazily initializes the empty array
			if (cachedArray == null) {
				// Double-checked locking: the second null test inside the lock stops two threads
				// that both passed the outer test from each creating an array. The lock object is
				// the one used by every emptyArray() in this interface.
				synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
					if (cachedArray == null) {
						cachedArray = new Envelope[0];
					}
				}
			}
			return cachedArray;
		}

		/**
		 * Starts from clear(), so a new instance already holds the defaults, including channel 1
		 * and a non-null empty payload.
		 */
		public Envelope() {
			clear();
		}

		/**
		 * Returns this so calls can be chained. channel starts at 1, one of the only two values (1
		 * and 2) that mergeFrom stores for it.
		 */
		public Envelope clear() {
			version = 0;
			channel = 1;
			sequence = 0;
			flags = 0;
			payload = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
			encoding = 0;
			sendTime = 0;
			// Marks the cached serialized size as stale so the next size request recomputes it
			// from the reset fields.
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
			// Writes fields 1 to 7 with no default test. Each field of a cleared Envelope takes
			// two bytes (one tag byte, one value or length byte), so the whole message is 14
			// bytes, which computeSerializedSize must also return.
			output.writeUInt32(1, version);
			output.writeInt32(2, channel);
			output.writeUInt32(3, sequence);
			output.writeUInt32(4, flags);
			output.writeBytes(5, payload);
			output.writeInt32(6, encoding);
			output.writeInt64(7, sendTime);
			super.writeTo(output);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(1, version);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(2, channel);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(3, sequence);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(4, flags);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(5, payload);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(6, encoding);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(7, sendTime);
			return size;
		}

		/**
		 * Each tag is the field number shifted left by three plus the wire type. For example, 42
		 * is field 5 as length-delimited (5 << 3 | 2) and 8 is field 1 as a varint. Fields missing
		 * from the input keep whatever the instance already held.
		 */
		public Envelope mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
				throws IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
				case 0:
					return this;
				// Unknown tags are skipped and their contents dropped, not stored. A false result
				// ends parsing and returns the message as filled so far.
				default: {
					if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
						return this;
					}
					break;
				}
				case 8: {
					version = input.readUInt32();
					break;
				}
				case 16: {
					// The varint is consumed either way, but only 1 or 2 is stored. Any other
					// number, such as 3, leaves channel at its earlier value and raises no error.
					int value = input.readInt32();
					switch (value) {
					case 1:
					case 2: {
						channel = value;
						break;
					}
					}
					break;
				}
				case 24: {
					sequence = input.readUInt32();
					break;
				}
				case 32: {
					flags = input.readUInt32();
					break;
				}
				case 42: {
					payload = input.readBytes();
					break;
				}
				case 48: {
					// Only the listed values are stored; anything else, such as 7, is read and
					// discarded, leaving encoding unchanged. The same accepted list appears for
					// SyncState.syncFlag and MediaFile.codec.
					int value = input.readInt32();
					switch (value) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 17:
					case 18:
					case 19:
					case 20:
					case 21:
					case 22:
					case 23:
					case 24:
					case 25:
					case 26:
					case 27:
					case 28:
					case 96:
					case 97:
					case 112:
					case 113:
					case 114:
					case 115:
					case 116:
					case 128:
					case 129:
					case 130:
					case 131:
					case 132:
					case 134:
					case 135:
					case 136: {
						encoding = value;
						break;
					}
					}
					break;
				}
				case 56: {
					// A repeated scalar tag overwrites the earlier value, so the last occurrence
					// on the wire wins.
					sendTime = input.readInt64();
					break;
				}
				}
			}
		}


	}

	/**
	 * Carries a 64-bit id, three range-checked int fields, two unsigned counters, an opaque
	 * cursor, a second 64-bit value and a count. Every field except count is written even at its
	 * default.
	 */
	public static final class SyncState extends com.google.protobuf.nano.MessageNano {

		/**
		 * Shared zero-length array for emptyArray(), published the same way as in Envelope.
		 */
		private static volatile SyncState[] cachedArray;

		public long syncId;
		public int direction;
		public int scope;
		public int offset;
		public int limit;
		public byte[] cursor;
		public int syncFlag;
		public long lastTime;
		public int count;

		public static SyncState[] emptyArray() {
			if (cachedArray == null) {
				synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
					if (cachedArray == null) {
						cachedArray = new SyncState[0];
					}
				}
			}
			return cachedArray;
		}

		public SyncState() {
			clear();
		}

		public SyncState clear() {
			syncId = 0L;
			// direction starts at 1, one of the two values mergeFrom stores for it. scope starts
			// at 0, which is inside its accepted pair 0 and 1.
			direction = 1;
			scope = 0;
			offset = 0;
			limit = 0;
			cursor = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
			syncFlag = 0;
			lastTime = 0L;
			count = 0;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
			output.writeInt64(1, syncId);
			output.writeInt32(2, direction);
			output.writeInt32(3, scope);
			output.writeUInt32(4, offset);
			output.writeUInt32(5, limit);
			output.writeBytes(6, cursor);
			output.writeInt32(7, syncFlag);
			output.writeInt64(8, lastTime);
			// count is written only when non-zero, and computeSerializedSize() applies the same test; every other
			// field here is written even at zero.
			if (count != 0) {
				output.writeUInt32(9, count);
			}
			super.writeTo(output);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, syncId);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(2, direction);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(3, scope);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(4, offset);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(5, limit);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(6, cursor);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(7, syncFlag);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(8, lastTime);
			if (count != 0) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(9, count);
			}
			return size;
		}

		public SyncState mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
				throws IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
				case 0:
					return this;
				default: {
					if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
						return this;
					}
					break;
				}
				case 8: {
					syncId = input.readInt64();
					break;
				}
				case 16: {
					int value = input.readInt32();
					// Only 1 or 2 is stored. Other numbers are consumed and dropped, keeping the
					// previous direction.
					switch (value) {
					case 1:
					case 2: {
						direction = value;
						break;
					}
					}
					break;
				}
				case 24: {
					// Only 0 or 1 is stored. A value such as 2 is consumed and dropped without
					// error.
					int value = input.readInt32();
					switch (value) {
					case 0:
					case 1: {
						scope = value;
						break;
					}
					}
					break;
				}
				case 32: {
					offset = input.readUInt32();
					break;
				}
				case 40: {
					limit = input.readUInt32();
					break;
				}
				case 50: {
					cursor = input.readBytes();
					break;
				}
				case 56: {
					// Same accepted list as Envelope.encoding; an unlisted value leaves syncFlag
					// unchanged.
					int value = input.readInt32();
					switch (value) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 17:
					case 18:
					case 19:
					case 20:
					case 21:
					case 22:
					case 23:
					case 24:
					case 25:
					case 26:
					case 27:
					case 28:
					case 96:
					case 97:
					case 112:
					case 113:
					case 114:
					case 115:
					case 116:
					case 128:
					case 129:
					case 130:
					case 131:
					case 132:
					case 134:
					case 135:
					case 136: {
						syncFlag = value;
						break;
					}
					}
					break;
				}
				case 64: {
					lastTime = input.readInt64();
					break;
				}
				case 72: {
					// An explicit 0 read here is stored, but writeTo leaves count out at zero, so
					// the field disappears after a re-serialize.
					count = input.readUInt32();
					break;
				}
				}
			}
		}


	}

	/**
	 * Carries an id, two strings and three unsigned values, all written every time. readString
	 * decodes UTF-8, so title and link hold text rather than raw bytes.
	 */
	public static final class Notice extends com.google.protobuf.nano.MessageNano {

		private static volatile Notice[] cachedArray;

		public long noticeId;
		public String title;
		public int noticeType;
		public int priority;
		public String link;
		public int readFlag;

		public static Notice[] emptyArray() {
			if (cachedArray == null) {
				synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
					if (cachedArray == null) {
						cachedArray = new Notice[0];
					}
				}
			}
			return cachedArray;
		}

		public Notice() {
			clear();
		}

		public Notice clear() {
			noticeId = 0L;
			// Strings default to the empty string rather than null; writeTo passes them to the
			// encoder with no null test.
			title = "";
			noticeType = 0;
			priority = 0;
			link = "";
			readFlag = 0;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
			output.writeInt64(1, noticeId);
			output.writeString(2, title);
			output.writeUInt32(3, noticeType);
			output.writeUInt32(4, priority);
			output.writeString(5, link);
			output.writeUInt32(6, readFlag);
			super.writeTo(output);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, noticeId);
			// A string costs a tag byte, a varint length and its UTF-8 bytes. Example: title "Hi"
			// adds 1 + 1 + 2 = 4 bytes.
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(2, title);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(3, noticeType);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(4, priority);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(5, link);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(6, readFlag);
			return size;
		}

		public Notice mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
				throws IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
				case 0:
					return this;
				default: {
					if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
						return this;
					}
					break;
				}
				case 8: {
					noticeId = input.readInt64();
					break;
				}
				// Tag 18 is field 2 with wire type 2 (2 << 3 | 2), the length-delimited form
				// strings use.
				case 18: {
					title = input.readString();
					break;
				}
				case 24: {
					noticeType = input.readUInt32();
					break;
				}
				case 32: {
					priority = input.readUInt32();
					break;
				}
				case 42: {
					link = input.readString();
					break;
				}
				case 48: {
					readFlag = input.readUInt32();
					break;
				}
				}
			}
		}


	}

	/**
	 * Carries a 64-bit timestamp, a mode limited to 1 or 2, and an unsigned interval. All three
	 * are written every time, so a cleared Heartbeat is 6 bytes.
	 */
	public static final class Heartbeat extends com.google.protobuf.nano.MessageNano {

		private static volatile Heartbeat[] cachedArray;

		public long timestamp;
		public int mode;
		public int interval;

		public static Heartbeat[] emptyArray() {
			if (cachedArray == null) {
				synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
					if (cachedArray == null) {
						cachedArray = new Heartbeat[0];
					}
				}
			}
			return cachedArray;
		}

		public Heartbeat() {
			clear();
		}

		public Heartbeat clear() {
			timestamp = 0L;
			// mode starts at 1, one of the two values mergeFrom stores for it.
			mode = 1;
			interval = 0;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
			output.writeInt64(1, timestamp);
			output.writeInt32(2, mode);
			output.writeUInt32(3, interval);
			super.writeTo(output);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, timestamp);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(2, mode);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(3, interval);
			return size;
		}

		public Heartbeat mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
				throws IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
				case 0:
					return this;
				default: {
					if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
						return this;
					}
					break;
				}
				case 8: {
					timestamp = input.readInt64();
					break;
				}
				case 16: {
					// Only 1 or 2 reaches mode; any other number is read and ignored.
					int value = input.readInt32();
					switch (value) {
					case 1:
					case 2: {
						mode = value;
						break;
					}
					}
					break;
				}
				case 24: {
					interval = input.readUInt32();
					break;
				}
				}
			}
		}


	}

	/**
	 * Carries an unsigned type, a 64-bit size, a width, a range-checked codec, raw data bytes, and
	 * mime and duration fields that are omitted when empty or zero.
	 */
	public static final class MediaFile extends com.google.protobuf.nano.MessageNano {

		private static volatile MediaFile[] cachedArray;

		public int mediaType;
		/**
		 * Shares its name with the running total in computeSerializedSize(), which must therefore
		 * read this field as this.size.
		 */
		public long size;
		public int width;
		public int codec;
		public byte[] data;
		public String mime;
		public int duration;

		public static MediaFile[] emptyArray() {
			if (cachedArray == null) {
				synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
					if (cachedArray == null) {
						cachedArray = new MediaFile[0];
					}
				}
			}
			return cachedArray;
		}

		public MediaFile() {
			clear();
		}

		public MediaFile clear() {
			mediaType = 0;
			size = 0L;
			width = 0;
			codec = 0;
			// data starts as a shared empty byte array; mergeFrom replaces the reference rather
			// than writing into it.
			data = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
			mime = "";
			duration = 0;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
			output.writeUInt32(1, mediaType);
			output.writeInt64(2, size);
			output.writeUInt32(3, width);
			output.writeInt32(4, codec);
			output.writeBytes(5, data);
			// mime and duration are left out at their empty or zero value. computeSerializedSize() uses the same two
			// tests and must change with these.
			if (!mime.equals("")) {
				output.writeString(6, mime);
			}
			if (duration != 0) {
				output.writeUInt32(7, duration);
			}
			super.writeTo(output);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(1, mediaType);
			// this.size selects the field. The bare name is the local total declared just above,
			// so dropping this. would add the running total to itself.
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(2, this.size);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(3, width);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(4, codec);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(5, data);
			if (!mime.equals("")) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(6, mime);
			}
			if (duration != 0) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(7, duration);
			}
			return size;
		}

		public MediaFile mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
				throws IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
				case 0:
					return this;
				default: {
					if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
						return this;
					}
					break;
				}
				case 8: {
					mediaType = input.readUInt32();
					break;
				}
				case 16: {
					size = input.readInt64();
					break;
				}
				case 24: {
					width = input.readUInt32();
					break;
				}
				case 32: {
					// Same accepted list as Envelope.encoding. An unlisted value is consumed and
					// codec keeps its earlier value.
					int value = input.readInt32();
					switch (value) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 17:
					case 18:
					case 19:
					case 20:
					case 21:
					case 22:
					case 23:
					case 24:
					case 25:
					case 26:
					case 27:
					case 28:
					case 96:
					case 97:
					case 112:
					case 113:
					case 114:
					case 115:
					case 116:
					case 128:
					case 129:
					case 130:
					case 131:
					case 132:
					case 134:
					case 135:
					case 136: {
						codec = value;
						break;
					}
					}
					break;
				}
				case 42: {
					data = input.readBytes();
					break;
				}
				case 50: {
					// mime read here as the empty string is stored, but writeTo then omits it,
					// matching the default.
					mime = input.readString();
					break;
				}
				case 56: {
					duration = input.readUInt32();
					break;
				}
				}
			}
		}


	}

	/**
	 * Carries a 64-bit sequence, an unsigned code and a retry count that is written only when
	 * non-zero.
	 */
	public final static class Ack extends com.google.protobuf.nano.MessageNano {

		private static volatile Ack[] cachedArray;

		public long seq;
		public int code;
		public int retry;

		public static Ack[] emptyArray() {
			if (cachedArray == null) {
				synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
					if (cachedArray == null) {
						cachedArray = new Ack[0];
					}
				}
			}
			return cachedArray;
		}

		public Ack() {
			clear();
		}

		public Ack clear() {
			seq = 0L;
			code = 0;
			retry = 0;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
			output.writeInt64(1, seq);
			output.writeUInt32(2, code);
			// writeTo and computeSerializedSize share this test and must change together.
			if (retry != 0) {
				output.writeUInt32(3, retry);
			}
			super.writeTo(output);
		}

		@Override
		protected int computeSerializedSize() {
			// Example: seq 5, code 0 and retry 0 give 2 + 2 = 4 bytes; setting retry to 2 adds 2
			// more.
			int size = super.computeSerializedSize();
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, seq);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(2, code);
			if (retry != 0) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(3, retry);
			}
			return size;
		}

		public Ack mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
				throws IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
				case 0:
					return this;
				default: {
					if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
						return this;
					}
					break;
				}
				case 8: {
					seq = input.readInt64();
					break;
				}
				case 16: {
					code = input.readUInt32();
					break;
				}
				case 24: {
					retry = input.readUInt32();
					break;
				}
				}
			}
		}


	}

	/**
	 * Holds group identity fields, repeated Member entries and repeated 64-bit admin ids, then a
	 * run of fields most of which are omitted at zero or empty. mergeFrom accepts admin ids either
	 * one per tag or packed, while writeTo always emits them one per tag.
	 */
	public static final class GroupInfo extends com.google.protobuf.nano.MessageNano {

		private static volatile GroupInfo[] cachedArray;

		public long groupId;
		public int groupType;
		public String groupName;
		public String announcement;
		public long groupCreateTime;
		public int role;
		public int memberCount;
		public Member[] members;
		public long[] adminIds;
		public int maxMembers;
		public String description;
		public long expireTime;
		public int muteFlag;
		public int groupLevel;
		public int score;
		public int rank;
		public int points;

		public static GroupInfo[] emptyArray() {
			if (cachedArray == null) {
				synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
					if (cachedArray == null) {
						cachedArray = new GroupInfo[0];
					}
				}
			}
			return cachedArray;
		}

		public GroupInfo() {
			clear();
		}

		public GroupInfo clear() {
			groupId = 0L;
			groupType = 0;
			groupName = "";
			announcement = "";
			groupCreateTime = 0L;
			// role starts at 1, one of the two values mergeFrom stores for it.
			role = 1;
			memberCount = 0;
			// Repeated fields start as shared empty arrays. mergeFrom never writes into them but
			// always allocates a new, larger array, so parsing never changes the shared instance.
			members = Member.emptyArray();
			adminIds = com.google.protobuf.nano.WireFormatNano.EMPTY_LONG_ARRAY;
			maxMembers = 0;
			description = "";
			expireTime = 0L;
			muteFlag = 0;
			groupLevel = 0;
			score = 0;
			rank = 0;
			points = 0;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
			output.writeInt64(1, groupId);
			output.writeUInt32(2, groupType);
			output.writeString(3, groupName);
			output.writeString(4, announcement);
			output.writeInt64(5, groupCreateTime);
			output.writeInt32(6, role);
			output.writeUInt32(7, memberCount);
			// Null entries are skipped both here and in computeSerializedSize(), keeping the written bytes and the
			// computed size in step.
			if (members != null && members.length > 0) {
				for (int i = 0; i < members.length; i++) {
					Member element = members[i];
					if (element != null) {
						output.writeMessage(8, element);
					}
				}
			}
			// Each id gets its own tag 72 (field 9, varint) instead of one packed block; the size
			// method counts one tag byte per id to match.
			if (adminIds != null && adminIds.length > 0) {
				for (int i = 0; i < adminIds.length; i++) {
					output.writeInt64(9, adminIds[i]);
				}
			}
			// From here on, most fields are left out at zero or empty. The same tests appear in
			// computeSerializedSize() and must change together.
			if (maxMembers != 0) {
				output.writeUInt32(10, maxMembers);
			}
			if (!description.equals("")) {
				output.writeString(11, description);
			}
			if (expireTime != 0L) {
				output.writeInt64(12, expireTime);
			}
			if (muteFlag != 0) {
				output.writeUInt32(13, muteFlag);
			}
			// groupLevel is written even when zero, unlike its neighbours, and computeSerializedSize() counts it
			// unconditionally too.
			output.writeUInt32(14, groupLevel);
			if (score != 0) {
				output.writeInt32(15, score);
			}
			if (rank != 0) {
				output.writeInt32(16, rank);
			}
			if (points != 0) {
				output.writeInt32(17, points);
			}
			super.writeTo(output);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, groupId);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(2, groupType);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(3, groupName);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(4, announcement);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(5, groupCreateTime);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(6, role);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(7, memberCount);
			if (members != null && members.length > 0) {
				for (int i = 0; i < members.length; i++) {
					Member element = members[i];
					if (element != null) {
						size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(8, element);
					}
				}
			}
			if (adminIds != null && adminIds.length > 0) {
				// Size of the unpacked ids: varint bytes for each value plus one tag byte per id.
				// Example: ids 5 and 300 give 1 + 2 data bytes and 2 tag bytes, 5 in all; a
				// negative id alone takes 10 data bytes.
				int dataSize = 0;
				for (int i = 0; i < adminIds.length; i++) {
					dataSize += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64SizeNoTag(adminIds[i]);
				}
				size += dataSize;
				// The 1 is the width of tag 72. Field numbers above 15 produce tags of 128 or
				// more, which take two bytes.
				size += 1 * adminIds.length;
			}
			if (maxMembers != 0) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(10, maxMembers);
			}
			if (!description.equals("")) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(11, description);
			}
			if (expireTime != 0L) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(12, expireTime);
			}
			if (muteFlag != 0) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(13, muteFlag);
			}
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(14, groupLevel);
			if (score != 0) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(15, score);
			}
			if (rank != 0) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(16, rank);
			}
			if (points != 0) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(17, points);
			}
			return size;
		}

		public GroupInfo mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
				throws IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
				case 0:
					return this;
				default: {
					if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
						return this;
					}
					break;
				}
				case 8: {
					groupId = input.readInt64();
					break;
				}
				case 16: {
					groupType = input.readUInt32();
					break;
				}
				case 26: {
					groupName = input.readString();
					break;
				}
				case 34: {
					announcement = input.readString();
					break;
				}
				case 40: {
					groupCreateTime = input.readInt64();
					break;
				}
				case 48: {
					// Only 1 or 2 is stored; another number is consumed and role stays as it was.
					int value = input.readInt32();
					switch (value) {
					case 1:
					case 2: {
						role = value;
						break;
					}
					}
					break;
				}
				case 56: {
					// memberCount is read as sent and is not compared with the number of members
					// parsed.
					memberCount = input.readUInt32();
					break;
				}
				case 66: {
					// getRepeatedFieldArrayLength looks ahead to count how many tag-66 entries
					// follow back to back, then restores the position. Existing members are kept
					// and the new ones appended: with 2 already held and 3 on the wire, newArray
					// has 5 slots, slots 0 and 1 are copied, and slots 2 to 4 are parsed.
					int arrayLength = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(input, 66);
					int i = members == null ? 0 : members.length;
					Member[] newArray = new Member[i + arrayLength];
					if (i != 0) {
						System.arraycopy(members, 0, newArray, 0, i);
					}
					// Every element but the last is followed by a readTag that consumes the next
					// element's tag 66. The last element stops before its following tag so the
					// outer loop reads that one.
					for (; i < newArray.length - 1; i++) {
						newArray[i] = new Member();
						input.readMessage(newArray[i]);
						input.readTag();
					}
					newArray[i] = new Member();
					input.readMessage(newArray[i]);
					members = newArray;
					break;
				}
				case 72: {
					// Same look-ahead and append as members, for ids sent one per tag 72.
					int arrayLength = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(input, 72);
					int i = adminIds == null ? 0 : adminIds.length;
					long[] newArray = new long[i + arrayLength];
					if (i != 0) {
						System.arraycopy(adminIds, 0, newArray, 0, i);
					}
					for (; i < newArray.length - 1; i++) {
						newArray[i] = input.readInt64();
						input.readTag();
					}
					newArray[i] = input.readInt64();
					adminIds = newArray;
					break;
				}
				case 74: {
					// Packed encoding: count the values first, then rewind and read them
					int limit = input.pushLimit(input.readRawVarint32());
					int arrayLength = 0;
					int startPos = input.getPosition();
					// Counting pass. Example: a 4-byte run holding 1, 2 and 300 yields arrayLength
					// 3 before rewindToPosition returns to startPos for the real read.
					while (input.getBytesUntilLimit() > 0) {
						input.readInt64();
						arrayLength++;
					}
					input.rewindToPosition(startPos);
					int i = adminIds == null ? 0 : adminIds.length;
					long[] newArray = new long[i + arrayLength];
					if (i != 0) {
						System.arraycopy(adminIds, 0, newArray, 0, i);
					}
					for (; i < newArray.length; i++) {
						newArray[i] = input.readInt64();
					}
					adminIds = newArray;
					// popLimit restores the limit saved by pushLimit; without it the outer loop
					// would stop at the end of this packed run.
					input.popLimit(limit);
					break;
				}
				case 80: {
					maxMembers = input.readUInt32();
					break;
				}
				case 90: {
					description = input.readString();
					break;
				}
				case 96: {
					expireTime = input.readInt64();
					break;
				}
				case 104: {
					muteFlag = input.readUInt32();
					break;
				}
				case 112: {
					groupLevel = input.readUInt32();
					break;
				}
				case 120: {
					score = input.readInt32();
					break;
				}
				case 128: {
					// Tags 128 and 136 are fields 16 and 17 with wire type 0. They take two bytes
					// on the wire, but readTag returns the whole number, so they match here like
					// any single-byte tag.
					rank = input.readInt32();
					break;
				}
				case 136: {
					points = input.readInt32();
					break;
				}
				}
			}
		}


	}

	/**
	 * Holds a member id and nickname, always written, and a remark, alias, join type and
	 * permission, each written only when non-empty or non-zero. GroupInfo nests these under field
	 * 8.
	 */
	public static final class Member extends com.google.protobuf.nano.MessageNano {

		private static volatile Member[] cachedArray;

		public long memberId;
		public String nickname;
		public String remark;
		public String alias;
		public int joinType;
		public int permission;

		public static Member[] emptyArray() {
			if (cachedArray == null) {
				synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
					if (cachedArray == null) {
						cachedArray = new Member[0];
					}
				}
			}
			return cachedArray;
		}

		public Member() {
			clear();
		}

		public Member clear() {
			memberId = 0L;
			nickname = "";
			remark = "";
			alias = "";
			joinType = 0;
			permission = 0;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
			output.writeInt64(1, memberId);
			output.writeString(2, nickname);
			// Example: id 7 and nickname "Al" with nothing else give 6 bytes, 2 for the id and 4
			// for the string (tag, length, two bytes).
			if (!remark.equals("")) {
				output.writeString(3, remark);
			}
			if (!alias.equals("")) {
				output.writeString(4, alias);
			}
			if (joinType != 0) {
				output.writeUInt32(5, joinType);
			}
			if (permission != 0) {
				// permission is a signed int32, so a negative value is sign-extended and takes 10
				// varint bytes plus its tag.
				output.writeInt32(6, permission);
			}
			super.writeTo(output);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, memberId);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(2, nickname);
			if (!remark.equals("")) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(3, remark);
			}
			if (!alias.equals("")) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(4, alias);
			}
			if (joinType != 0) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(5, joinType);
			}
			if (permission != 0) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(6, permission);
			}
			return size;
		}

		public Member mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
				throws IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
				case 0:
					return this;
				default: {
					if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
						return this;
					}
					break;
				}
				case 8: {
					memberId = input.readInt64();
					break;
				}
				case 18: {
					nickname = input.readString();
					break;
				}
				case 26: {
					remark = input.readString();
					break;
				}
				case 34: {
					alias = input.readString();
					break;
				}
				case 40: {
					joinType = input.readUInt32();
					break;
				}
				case 48: {
					permission = input.readInt32();
					break;
				}
				}
			}
		}


	}

	/**
	 * Combines strings and counters with a nested UserInfo owner, repeated Attachment items and a
	 * single Attachment cover. Unlike most classes here it has no emptyArray().
	 */
	public static final class ConversationInfo extends com.google.protobuf.nano.MessageNano {

		public long createTime;
		public String userId;
		public String nickname;
		public String avatarUrl;
		public int type;
		public UserInfo owner;
		public Attachment[] attachments;
		public String title;
		public String content;
		public String extra;
		public String location;
		public String remark;
		public int status;
		public int level;
		public Attachment cover;
		public int flags;
		public String signature;

		public ConversationInfo() {
			clear();
		}

		public ConversationInfo clear() {
			createTime = 0L;
			userId = "";
			nickname = "";
			avatarUrl = "";
			type = 0;
			// owner and cover default to null rather than empty instances. writeTo and
			// computeSerializedSize test them for null, and mergeFrom creates them the first time
			// their tag appears.
			owner = null;
			attachments = Attachment.emptyArray();
			title = "";
			content = "";
			extra = "";
			location = "";
			remark = "";
			status = 0;
			level = 0;
			cover = null;
			flags = 0;
			signature = "";
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
			output.writeInt64(1, createTime);
			output.writeString(2, userId);
			output.writeString(3, nickname);
			output.writeString(4, avatarUrl);
			output.writeUInt32(5, type);
			// owner and cover are written only when set, and computeSerializedSize() checks the same.
			if (owner != null) {
				output.writeMessage(6, owner);
			}
			// Null entries are skipped here and in computeSerializedSize alike, so bytes and size
			// stay in step.
			if (attachments != null && attachments.length > 0) {
				for (int i = 0; i < attachments.length; i++) {
					Attachment element = attachments[i];
					if (element != null) {
						output.writeMessage(7, element);
					}
				}
			}
			output.writeString(8, title);
			output.writeString(9, content);
			output.writeString(10, extra);
			output.writeString(11, location);
			output.writeString(12, remark);
			output.writeUInt32(13, status);
			if (level != 0) {
				output.writeUInt32(14, level);
			}
			if (cover != null) {
				output.writeMessage(15, cover);
			}
			if (flags != 0) {
				output.writeUInt32(16, flags);
			}
			if (!signature.equals("")) {
				output.writeString(17, signature);
			}
			super.writeTo(output);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, createTime);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(2, userId);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(3, nickname);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(4, avatarUrl);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(5, type);
			if (owner != null) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(6, owner);
			}
			if (attachments != null && attachments.length > 0) {
				for (int i = 0; i < attachments.length; i++) {
					Attachment element = attachments[i];
					if (element != null) {
						size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(7, element);
					}
				}
			}
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(8, title);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(9, content);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(10, extra);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(11, location);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(12, remark);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(13, status);
			if (level != 0) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(14, level);
			}
			if (cover != null) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(15, cover);
			}
			if (flags != 0) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(16, flags);
			}
			if (!signature.equals("")) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(17, signature);
			}
			return size;
		}

		public ConversationInfo mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
				throws IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
				case 0:
					return this;
				default: {
					if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
						return this;
					}
					break;
				}
				case 8: {
					createTime = input.readInt64();
					break;
				}
				case 18: {
					userId = input.readString();
					break;
				}
				case 26: {
					nickname = input.readString();
					break;
				}
				case 34: {
					avatarUrl = input.readString();
					break;
				}
				case 40: {
					type = input.readUInt32();
					break;
				}
				case 50: {
					// An existing owner is parsed into in place, so a second field-6 occurrence
					// merges into the first instead of replacing it. readMessage reads the length
					// prefix and limits the nested parse to that many bytes.
					if (owner == null) {
						owner = new UserInfo();
					}
					input.readMessage(owner);
					break;
				}
				case 58: {
					// Appends the parsed attachments to any already held, using the same
					// look-ahead count and tag consumption as GroupInfo.members.
					int arrayLength = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(input, 58);
					int i = attachments == null ? 0 : attachments.length;
					Attachment[] newArray = new Attachment[i + arrayLength];
					if (i != 0) {
						System.arraycopy(attachments, 0, newArray, 0, i);
					}
					for (; i < newArray.length - 1; i++) {
						newArray[i] = new Attachment();
						input.readMessage(newArray[i]);
						input.readTag();
					}
					newArray[i] = new Attachment();
					input.readMessage(newArray[i]);
					attachments = newArray;
					break;
				}
				case 66: {
					title = input.readString();
					break;
				}
				case 74: {
					content = input.readString();
					break;
				}
				case 82: {
					extra = input.readString();
					break;
				}
				case 90: {
					location = input.readString();
					break;
				}
				case 98: {
					remark = input.readString();
					break;
				}
				case 104: {
					status = input.readUInt32();
					break;
				}
				case 112: {
					level = input.readUInt32();
					break;
				}
				case 122: {
					// Tag 122 is field 15, length-delimited (15 << 3 | 2). cover merges into an
					// existing instance just as owner does.
					if (cover == null) {
						cover = new Attachment();
					}
					input.readMessage(cover);
					break;
				}
				case 128: {
					flags = input.readUInt32();
					break;
				}
				case 138: {
					// Tag 138 is field 17, length-delimited; at two bytes it is one of the wider
					// tags in this message.
					signature = input.readString();
					break;
				}
				}
			}
		}


	}

	/**
	 * Pairs a 64-bit id with a string, both always written. ConversationInfo uses it for both
	 * attachments and cover.
	 */
	public final static class Attachment extends com.google.protobuf.nano.MessageNano {

		private static volatile Attachment[] cachedArray;

		public long id;
		public String url;

		public static Attachment[] emptyArray() {
			if (cachedArray == null) {
				synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
					if (cachedArray == null) {
						cachedArray = new Attachment[0];
					}
				}
			}
			return cachedArray;
		}

		public Attachment() {
			clear();
		}

		public Attachment clear() {
			id = 0L;
			url = "";
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
			output.writeInt64(1, id);
			output.writeString(2, url);
			super.writeTo(output);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, id);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(2, url);
			return size;
		}

		public Attachment mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
				throws IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
				case 0:
					return this;
				default: {
					if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
						return this;
					}
					break;
				}
				case 8: {
					id = input.readInt64();
					break;
				}
				case 18: {
					url = input.readString();
					break;
				}
				}
			}
		}

	}

	/**
	 * Holds a 64-bit id, two strings, two signed ints and a repeated int field. ConversationInfo
	 * nests it as owner.
	 */
	public final static class UserInfo extends com.google.protobuf.nano.MessageNano {

		public long uid;
		public String name;
		public String avatar;
		public int gender;
		public int age;
		public int[] tags;

		public UserInfo() {
			clear();
		}

		public UserInfo clear() {
			uid = 0L;
			name = "";
			avatar = "";
			gender = 0;
			age = 0;
			tags = com.google.protobuf.nano.WireFormatNano.EMPTY_INT_ARRAY;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
			output.writeInt64(1, uid);
			output.writeString(2, name);
			output.writeString(3, avatar);
			output.writeInt32(4, gender);
			output.writeInt32(5, age);
			// Each tag value is written under its own tag 48 (field 6, varint), not packed.
			if (tags != null && tags.length > 0) {
				for (int i = 0; i < tags.length; i++) {
					output.writeInt32(6, tags[i]);
				}
			}
			super.writeTo(output);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, uid);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(2, name);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(3, avatar);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(4, gender);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(5, age);
			if (tags != null && tags.length > 0) {
				// Example: tags 3 and -1 give 1 + 10 data bytes, since a negative int32 is
				// sign-extended to ten varint bytes, plus one tag byte each, 13 in all.
				int dataSize = 0;
				for (int i = 0; i < tags.length; i++) {
					dataSize += com.google.protobuf.nano.CodedOutputByteBufferNano
							.computeInt32SizeNoTag(tags[i]);
				}
				size += dataSize;
				size += 1 * tags.length;
			}
			return size;
		}

		public UserInfo mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
				throws IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
				case 0:
					return this;
				default: {
					if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
						return this;
					}
					break;
				}
				case 8: {
					uid = input.readInt64();
					break;
				}
				case 18: {
					name = input.readString();
					break;
				}
				case 26: {
					avatar = input.readString();
					break;
				}
				case 32: {
					gender = input.readInt32();
					break;
				}
				case 40: {
					age = input.readInt32();
					break;
				}
				case 48: {
					// Appends the unpacked values to the existing array; every value but the last
					// is followed by a readTag that consumes the next tag 48.
					int arrayLength = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(input, 48);
					int i = tags == null ? 0 : tags.length;
					int[] newArray = new int[i + arrayLength];
					if (i != 0) {
						System.arraycopy(tags, 0, newArray, 0, i);
					}
					for (; i < newArray.length - 1; i++) {
						newArray[i] = input.readInt32();
						input.readTag();
					}
					newArray[i] = input.readInt32();
					tags = newArray;
					break;
				}
				case 50: {
					// Packed encoding: count the values first, then rewind and read them
					int limit = input.pushLimit(input.readRawVarint32());
					int arrayLength = 0;
					int startPos = input.getPosition();
					while (input.getBytesUntilLimit() > 0) {
						input.readInt32();
						arrayLength++;
					}
					// Both passes use readInt32, so the counting pass and the filling pass consume
					// identical bytes and arrayLength matches the values read.
					input.rewindToPosition(startPos);
					int i = tags == null ? 0 : tags.length;
					int[] newArray = new int[i + arrayLength];
					if (i != 0) {
						System.arraycopy(tags, 0, newArray, 0, i);
					}
					for (; i < newArray.length; i++) {
						newArray[i] = input.readInt32();
					}
					tags = newArray;
					input.popLimit(limit);
					break;
				}
				}
			}
		}

	}

	/**
	 * Wraps one repeated 64-bit id field. It is written unpacked under tag 8 and accepted either
	 * unpacked (tag 8) or packed (tag 10).
	 */
	public final static class IdList extends com.google.protobuf.nano.MessageNano {

		private static volatile IdList[] cachedArray;

		public long[] ids;

		public static IdList[] emptyArray() {
			if (cachedArray == null) {
				synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
					if (cachedArray == null) {
						cachedArray = new IdList[0];
					}
				}
			}
			return cachedArray;
		}

		public IdList() {
			clear();
		}

		public IdList clear() {
			ids = com.google.protobuf.nano.WireFormatNano.EMPTY_LONG_ARRAY;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
			if (ids != null && ids.length > 0) {
				for (int i = 0; i < ids.length; i++) {
					output.writeInt64(1, ids[i]);
				}
			}
			super.writeTo(output);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			// A null or empty ids array adds nothing, so an empty IdList has size 0 and writeTo
			// emits no bytes.
			if (ids != null && ids.length > 0) {
				int dataSize = 0;
				for (int i = 0; i < ids.length; i++) {
					dataSize += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64SizeNoTag(ids[i]);
				}
				size += dataSize;
				size += 1 * ids.length;
			}
			return size;
		}

		public IdList mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
				throws IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
				case 0:
					return this;
				default: {
					if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
						return this;
					}
					break;
				}
				case 8: {
					// Counts the back-to-back tag-8 entries, copies the ids already held, then
					// reads the new ones after them.
					int arrayLength = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(input, 8);
					int i = ids == null ? 0 : ids.length;
					long[] newArray = new long[i + arrayLength];
					if (i != 0) {
						System.arraycopy(ids, 0, newArray, 0, i);
					}
					for (; i < newArray.length - 1; i++) {
						newArray[i] = input.readInt64();
						input.readTag();
					}
					newArray[i] = input.readInt64();
					ids = newArray;
					break;
				}
				case 10: {
					// Packed encoding: count the values first, then rewind and read them
					int limit = input.pushLimit(input.readRawVarint32());
					int arrayLength = 0;
					int startPos = input.getPosition();
					while (input.getBytesUntilLimit() > 0) {
						input.readInt64();
						arrayLength++;
					}
					input.rewindToPosition(startPos);
					int i = ids == null ? 0 : ids.length;
					long[] newArray = new long[i + arrayLength];
					if (i != 0) {
						System.arraycopy(ids, 0, newArray, 0, i);
					}
					// The final loop runs to the full length, with no trailing readTag, because
					// packed values carry no tags of their own.
					for (; i < newArray.length; i++) {
						newArray[i] = input.readInt64();
					}
					ids = newArray;
					input.popLimit(limit);
					break;
				}
				}
			}
		}

	}
}
