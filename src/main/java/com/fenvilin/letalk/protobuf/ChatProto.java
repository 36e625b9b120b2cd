package com.fenvilin.letalk.protobuf;

import java.io.IOException;

public interface ChatProto {

	/**
	 * Seven fields numbered 1 to 7 in declaration order. mergeFrom matches tag = field number * 8
	 * + wire type; for example, payload is field 5, length-delimited, so (5 << 3) | 2 = 42.
	 */
	public static final class Envelope extends com.google.a.a.e_2 {

		private static volatile Envelope[] cachedArray;

		public int version;
		public int channel;
		public int sequence;
		public int flags;
		public byte[] payload;
		public int encoding;
		public long sendTime;

		/**
		 * The volatile field and the second null check under the lock mean racing threads create
		 * at most one array. It has no elements, so every caller can share it.
		 */
		public static Envelope[] emptyArray() {
			// Lazily initializes the empty array
			if (cachedArray == null) {
				synchronized (com.google.a.a.c_2.c) {
					if (cachedArray == null) {
						cachedArray = new Envelope[0];
					}
				}
			}
			return cachedArray;
		}

		public Envelope() {
			clear();
		}

		public Envelope clear() {
			version = 0;
			// Default 1 is one of the two values mergeFrom accepts for channel, so a cleared
			// instance holds a value the reader would keep.
			channel = 1;
			sequence = 0;
			flags = 0;
			payload = com.google.a.a.g_2.h;
			encoding = 0;
			sendTime = 0;
			a = -1;
			return this;
		}

		@Override
		public void a(com.google.a.a.b_2 output) throws IOException {
			output.b(1, version);
			output.a(2, channel);
			output.b(3, sequence);
			output.b(4, flags);
			output.a(5, payload);
			output.a(6, encoding);
			output.a(7, sendTime);
			super.a(output);
		}

		@Override
		protected int c() {
			int size = super.c();
			size += com.google.a.a.b_2.d(1, version);
			size += com.google.a.a.b_2.c(2, channel);
			size += com.google.a.a.b_2.d(3, sequence);
			size += com.google.a.a.b_2.d(4, flags);
			size += com.google.a.a.b_2.b(5, payload);
			size += com.google.a.a.b_2.c(6, encoding);
			size += com.google.a.a.b_2.b(7, sendTime);
			return size;
		}

		/**
		 * Fields absent from the input keep their current values, since nothing here calls
		 * clear(). Call clear() first to reuse an instance for a new message.
		 */
		public Envelope mergeFrom(com.google.a.a.a_2 input)
				throws IOException {
			while (true) {
				int tag = input.a();
				switch (tag) {
				// Tag 0 ends the loop. Unknown tags go to the shared handler, and a false result
				// from it ends the loop the same way.
				case 0:
					return this;
				default: {
					if (!com.google.a.a.g_2.a(input, tag)) {
						return this;
					}
					break;
				}
				case 8: {
					version = input.h();
					break;
				}
				case 16: {
					int value = input.d();
					// Only 1 and 2 are kept. Any other value is read and dropped, leaving channel
					// as it was.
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
					sequence = input.h();
					break;
				}
				case 32: {
					flags = input.h();
					break;
				}
				case 42: {
					payload = input.g();
					break;
				}
				case 48: {
					int value = input.d();
					// Values outside this list are read and discarded, so encoding keeps its
					// previous value, which after clear() is 0.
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
					sendTime = input.c();
					break;
				}
				}
			}
		}

		@Override
		public com.google.a.a.e_2 a(com.google.a.a.a_2 input) throws IOException {
			return mergeFrom(input);
		}

	}

	/**
	 * Nine fields, all read as varints in steps of 8 (tags 8 to 72) except cursor, which is
	 * length-delimited: (6 << 3) | 2 = 50.
	 */
	public static final class SyncState extends com.google.a.a.e_2 {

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
				synchronized (com.google.a.a.c_2.c) {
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
			// Default 1 is one of the two values mergeFrom accepts for direction.
			direction = 1;
			scope = 0;
			offset = 0;
			limit = 0;
			cursor = com.google.a.a.g_2.h;
			syncFlag = 0;
			lastTime = 0L;
			count = 0;
			a = -1;
			return this;
		}

		@Override
		public void a(com.google.a.a.b_2 output) throws IOException {
			output.a(1, syncId);
			output.a(2, direction);
			output.a(3, scope);
			output.b(4, offset);
			output.b(5, limit);
			output.a(6, cursor);
			output.a(7, syncFlag);
			output.a(8, lastTime);
			// count is written only when non-zero, and c() applies the same test; every other
			// field here is written even at zero.
			if (count != 0) {
				output.b(9, count);
			}
			super.a(output);
		}

		@Override
		protected int c() {
			int size = super.c();
			size += com.google.a.a.b_2.b(1, syncId);
			size += com.google.a.a.b_2.c(2, direction);
			size += com.google.a.a.b_2.c(3, scope);
			size += com.google.a.a.b_2.d(4, offset);
			size += com.google.a.a.b_2.d(5, limit);
			size += com.google.a.a.b_2.b(6, cursor);
			size += com.google.a.a.b_2.c(7, syncFlag);
			size += com.google.a.a.b_2.b(8, lastTime);
			if (count != 0) {
				size += com.google.a.a.b_2.d(9, count);
			}
			return size;
		}

		public SyncState mergeFrom(com.google.a.a.a_2 input)
				throws IOException {
			while (true) {
				int tag = input.a();
				switch (tag) {
				case 0:
					return this;
				default: {
					if (!com.google.a.a.g_2.a(input, tag)) {
						return this;
					}
					break;
				}
				case 8: {
					syncId = input.c();
					break;
				}
				case 16: {
					int value = input.d();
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
					int value = input.d();
					// scope keeps only 0 or 1. Other values leave it unchanged.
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
					offset = input.h();
					break;
				}
				case 40: {
					limit = input.h();
					break;
				}
				case 50: {
					cursor = input.g();
					break;
				}
				case 56: {
					int value = input.d();
					// Same accepted list as Envelope.encoding. Values outside it leave syncFlag
					// unchanged.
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
					lastTime = input.c();
					break;
				}
				case 72: {
					count = input.h();
					break;
				}
				}
			}
		}

		@Override
		public com.google.a.a.e_2 a(com.google.a.a.a_2 input) throws IOException {
			return mergeFrom(input);
		}

	}

	/**
	 * All six fields are written on every call, even when zero or empty.
	 */
	public static final class Notice extends com.google.a.a.e_2 {

		private static volatile Notice[] cachedArray;

		public long noticeId;
		public String title;
		public int noticeType;
		public int priority;
		public String link;
		public int readFlag;

		public static Notice[] emptyArray() {
			if (cachedArray == null) {
				synchronized (com.google.a.a.c_2.c) {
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
			title = "";
			noticeType = 0;
			priority = 0;
			link = "";
			readFlag = 0;
			a = -1;
			return this;
		}

		@Override
		public void a(com.google.a.a.b_2 output) throws IOException {
			output.a(1, noticeId);
			output.a(2, title);
			output.b(3, noticeType);
			output.b(4, priority);
			output.a(5, link);
			output.b(6, readFlag);
			super.a(output);
		}

		@Override
		protected int c() {
			int size = super.c();
			size += com.google.a.a.b_2.b(1, noticeId);
			size += com.google.a.a.b_2.b(2, title);
			size += com.google.a.a.b_2.d(3, noticeType);
			size += com.google.a.a.b_2.d(4, priority);
			size += com.google.a.a.b_2.b(5, link);
			size += com.google.a.a.b_2.d(6, readFlag);
			return size;
		}

		public Notice mergeFrom(com.google.a.a.a_2 input)
				throws IOException {
			while (true) {
				int tag = input.a();
				switch (tag) {
				case 0:
					return this;
				default: {
					if (!com.google.a.a.g_2.a(input, tag)) {
						return this;
					}
					break;
				}
				case 8: {
					noticeId = input.c();
					break;
				}
				case 18: {
					title = input.f();
					break;
				}
				case 24: {
					noticeType = input.h();
					break;
				}
				case 32: {
					priority = input.h();
					break;
				}
				case 42: {
					link = input.f();
					break;
				}
				case 48: {
					readFlag = input.h();
					break;
				}
				}
			}
		}

		@Override
		public com.google.a.a.e_2 a(com.google.a.a.a_2 input) throws IOException {
			return mergeFrom(input);
		}

	}

	public static final class Heartbeat extends com.google.a.a.e_2 {

		private static volatile Heartbeat[] cachedArray;

		public long timestamp;
		public int mode;
		public int interval;

		public static Heartbeat[] emptyArray() {
			if (cachedArray == null) {
				synchronized (com.google.a.a.c_2.c) {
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
			// Default 1 is one of the two values mergeFrom accepts for mode.
			mode = 1;
			interval = 0;
			a = -1;
			return this;
		}

		@Override
		public void a(com.google.a.a.b_2 output) throws IOException {
			output.a(1, timestamp);
			output.a(2, mode);
			output.b(3, interval);
			super.a(output);
		}

		@Override
		protected int c() {
			int size = super.c();
			size += com.google.a.a.b_2.b(1, timestamp);
			size += com.google.a.a.b_2.c(2, mode);
			size += com.google.a.a.b_2.d(3, interval);
			return size;
		}

		public Heartbeat mergeFrom(com.google.a.a.a_2 input)
				throws IOException {
			while (true) {
				int tag = input.a();
				switch (tag) {
				case 0:
					return this;
				default: {
					if (!com.google.a.a.g_2.a(input, tag)) {
						return this;
					}
					break;
				}
				case 8: {
					timestamp = input.c();
					break;
				}
				case 16: {
					int value = input.d();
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
					interval = input.h();
					break;
				}
				}
			}
		}

		@Override
		public com.google.a.a.e_2 a(com.google.a.a.a_2 input) throws IOException {
			return mergeFrom(input);
		}

	}

	public static final class MediaFile extends com.google.a.a.e_2 {

		private static volatile MediaFile[] cachedArray;

		public int mediaType;
		public long size;
		public int width;
		public int codec;
		public byte[] data;
		public String mime;
		public int duration;

		public static MediaFile[] emptyArray() {
			if (cachedArray == null) {
				synchronized (com.google.a.a.c_2.c) {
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
			data = com.google.a.a.g_2.h;
			mime = "";
			duration = 0;
			a = -1;
			return this;
		}

		@Override
		public void a(com.google.a.a.b_2 output) throws IOException {
			output.b(1, mediaType);
			output.a(2, size);
			output.b(3, width);
			output.a(4, codec);
			output.a(5, data);
			// mime and duration are left out at their empty or zero value. c() uses the same two
			// tests and must change with these.
			if (!mime.equals("")) {
				output.a(6, mime);
			}
			if (duration != 0) {
				output.b(7, duration);
			}
			super.a(output);
		}

		@Override
		protected int c() {
			int size = super.c();
			size += com.google.a.a.b_2.d(1, mediaType);
			// The local size hides the field of the same name, so the field has to be read as
			// this.size here.
			size += com.google.a.a.b_2.b(2, this.size);
			size += com.google.a.a.b_2.d(3, width);
			size += com.google.a.a.b_2.c(4, codec);
			size += com.google.a.a.b_2.b(5, data);
			if (!mime.equals("")) {
				size += com.google.a.a.b_2.b(6, mime);
			}
			if (duration != 0) {
				size += com.google.a.a.b_2.d(7, duration);
			}
			return size;
		}

		public MediaFile mergeFrom(com.google.a.a.a_2 input)
				throws IOException {
			while (true) {
				int tag = input.a();
				switch (tag) {
				case 0:
					return this;
				default: {
					if (!com.google.a.a.g_2.a(input, tag)) {
						return this;
					}
					break;
				}
				case 8: {
					mediaType = input.h();
					break;
				}
				case 16: {
					size = input.c();
					break;
				}
				case 24: {
					width = input.h();
					break;
				}
				case 32: {
					// Same accepted list as Envelope.encoding. Other values leave codec unchanged.
					int value = input.d();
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
					data = input.g();
					break;
				}
				case 50: {
					mime = input.f();
					break;
				}
				case 56: {
					duration = input.h();
					break;
				}
				}
			}
		}

		@Override
		public com.google.a.a.e_2 a(com.google.a.a.a_2 input) throws IOException {
			return mergeFrom(input);
		}

	}

	public final static class Ack extends com.google.a.a.e_2 {

		private static volatile Ack[] cachedArray;

		public long seq;
		public int code;
		public int retry;

		public static Ack[] emptyArray() {
			if (cachedArray == null) {
				synchronized (com.google.a.a.c_2.c) {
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
			a = -1;
			return this;
		}

		@Override
		public void a(com.google.a.a.b_2 output) throws IOException {
			output.a(1, seq);
			output.b(2, code);
			// retry is omitted when zero. seq and code are always written.
			if (retry != 0) {
				output.b(3, retry);
			}
			super.a(output);
		}

		@Override
		protected int c() {
			int size = super.c();
			size += com.google.a.a.b_2.b(1, seq);
			size += com.google.a.a.b_2.d(2, code);
			if (retry != 0) {
				size += com.google.a.a.b_2.d(3, retry);
			}
			return size;
		}

		public Ack mergeFrom(com.google.a.a.a_2 input)
				throws IOException {
			while (true) {
				int tag = input.a();
				switch (tag) {
				case 0:
					return this;
				default: {
					if (!com.google.a.a.g_2.a(input, tag)) {
						return this;
					}
					break;
				}
				case 8: {
					seq = input.c();
					break;
				}
				case 16: {
					code = input.h();
					break;
				}
				case 24: {
					retry = input.h();
					break;
				}
				}
			}
		}

		@Override
		public com.google.a.a.e_2 a(com.google.a.a.a_2 input) throws IOException {
			return mergeFrom(input);
		}

	}

	public static final class GroupInfo extends com.google.a.a.e_2 {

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
				synchronized (com.google.a.a.c_2.c) {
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
			// Default 1 is one of the two values mergeFrom accepts for role.
			role = 1;
			memberCount = 0;
			members = Member.emptyArray();
			adminIds = com.google.a.a.g_2.b;
			maxMembers = 0;
			description = "";
			expireTime = 0L;
			muteFlag = 0;
			groupLevel = 0;
			score = 0;
			rank = 0;
			points = 0;
			a = -1;
			return this;
		}

		@Override
		public void a(com.google.a.a.b_2 output) throws IOException {
			output.a(1, groupId);
			output.b(2, groupType);
			output.a(3, groupName);
			output.a(4, announcement);
			output.a(5, groupCreateTime);
			output.a(6, role);
			output.b(7, memberCount);
			// Null entries are skipped both here and in c(), keeping the written bytes and the
			// computed size in step.
			if (members != null && members.length > 0) {
				for (int i = 0; i < members.length; i++) {
					Member element = members[i];
					if (element != null) {
						output.a(8, element);
					}
				}
			}
			if (adminIds != null && adminIds.length > 0) {
				for (int i = 0; i < adminIds.length; i++) {
					output.a(9, adminIds[i]);
				}
			}
			// From here on, most fields are left out at zero or empty. The same tests appear in
			// c() and must change together.
			if (maxMembers != 0) {
				output.b(10, maxMembers);
			}
			if (!description.equals("")) {
				output.a(11, description);
			}
			if (expireTime != 0L) {
				output.a(12, expireTime);
			}
			if (muteFlag != 0) {
				output.b(13, muteFlag);
			}
			// groupLevel is written even when zero, unlike its neighbours, and c() counts it
			// unconditionally too.
			output.b(14, groupLevel);
			if (score != 0) {
				output.a(15, score);
			}
			if (rank != 0) {
				output.a(16, rank);
			}
			if (points != 0) {
				output.a(17, points);
			}
			super.a(output);
		}

		@Override
		protected int c() {
			int size = super.c();
			size += com.google.a.a.b_2.b(1, groupId);
			size += com.google.a.a.b_2.d(2, groupType);
			size += com.google.a.a.b_2.b(3, groupName);
			size += com.google.a.a.b_2.b(4, announcement);
			size += com.google.a.a.b_2.b(5, groupCreateTime);
			size += com.google.a.a.b_2.c(6, role);
			size += com.google.a.a.b_2.d(7, memberCount);
			if (members != null && members.length > 0) {
				for (int i = 0; i < members.length; i++) {
					Member element = members[i];
					if (element != null) {
						size += com.google.a.a.b_2.b(8, element);
					}
				}
			}
			if (adminIds != null && adminIds.length > 0) {
				int dataSize = 0;
				for (int i = 0; i < adminIds.length; i++) {
					dataSize += com.google.a.a.b_2.b(adminIds[i]);
				}
				size += dataSize;
				// Each element carries its own tag. Field 9 as a varint gives (9 << 3) | 0 = 72,
				// which is below 128, so the tag takes one byte per element. For example, three
				// IDs add 3 bytes on top of their values.
				size += 1 * adminIds.length;
			}
			if (maxMembers != 0) {
				size += com.google.a.a.b_2.d(10, maxMembers);
			}
			if (!description.equals("")) {
				size += com.google.a.a.b_2.b(11, description);
			}
			if (expireTime != 0L) {
				size += com.google.a.a.b_2.b(12, expireTime);
			}
			if (muteFlag != 0) {
				size += com.google.a.a.b_2.d(13, muteFlag);
			}
			size += com.google.a.a.b_2.d(14, groupLevel);
			if (score != 0) {
				size += com.google.a.a.b_2.c(15, score);
			}
			if (rank != 0) {
				size += com.google.a.a.b_2.c(16, rank);
			}
			if (points != 0) {
				size += com.google.a.a.b_2.c(17, points);
			}
			return size;
		}

		public GroupInfo mergeFrom(com.google.a.a.a_2 input)
				throws IOException {
			while (true) {
				int tag = input.a();
				switch (tag) {
				case 0:
					return this;
				default: {
					if (!com.google.a.a.g_2.a(input, tag)) {
						return this;
					}
					break;
				}
				case 8: {
					groupId = input.c();
					break;
				}
				case 16: {
					groupType = input.h();
					break;
				}
				case 26: {
					groupName = input.f();
					break;
				}
				case 34: {
					announcement = input.f();
					break;
				}
				case 40: {
					groupCreateTime = input.c();
					break;
				}
				case 48: {
					int value = input.d();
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
					memberCount = input.h();
					break;
				}
				case 66: {
					// Field 8, length-delimited: (8 << 3) | 2 = 66, the same tag passed here.
					int arrayLength = com.google.a.a.g_2.b(input, 66);
					// Entries already in members are copied to the front of the new array, so each
					// run of tag 66 appends and never replaces earlier members.
					int i = members == null ? 0 : members.length;
					Member[] newArray = new Member[i + arrayLength];
					if (i != 0) {
						System.arraycopy(members, 0, newArray, 0, i);
					}
					// Every entry but the last is followed by the same call the outer loop uses to
					// fetch a tag. The last entry is read after the loop without that call, so the
					// tag following the run is left for the outer loop.
					for (; i < newArray.length - 1; i++) {
						newArray[i] = new Member();
						input.a(newArray[i]);
						input.a();
					}
					newArray[i] = new Member();
					input.a(newArray[i]);
					members = newArray;
					break;
				}
				// Field 9 arrives either one value per tag (9 << 3 = 72) or packed under tag 74.
				// Both paths append to adminIds after any existing IDs.
				case 72: {
					int arrayLength = com.google.a.a.g_2.b(input, 72);
					int i = adminIds == null ? 0 : adminIds.length;
					long[] newArray = new long[i + arrayLength];
					if (i != 0) {
						System.arraycopy(adminIds, 0, newArray, 0, i);
					}
					for (; i < newArray.length - 1; i++) {
						newArray[i] = input.c();
						input.a();
					}
					newArray[i] = input.c();
					adminIds = newArray;
					break;
				}
				case 74: {
					// Packed encoding: count the values first, then rewind and read them
					int length = input.c(input.i());
					int arrayLength = 0;
					int startPos = input.o();
					while (input.m() > 0) {
						input.c();
						arrayLength++;
					}
					input.e(startPos);
					int i = adminIds == null ? 0 : adminIds.length;
					// Sized from the counting pass, so the loop below reads exactly as many values
					// as that pass stepped over.
					long[] newArray = new long[i + arrayLength];
					if (i != 0) {
						System.arraycopy(adminIds, 0, newArray, 0, i);
					}
					for (; i < newArray.length; i++) {
						newArray[i] = input.c();
					}
					adminIds = newArray;
					input.d(length);
					break;
				}
				case 80: {
					maxMembers = input.h();
					break;
				}
				case 90: {
					description = input.f();
					break;
				}
				case 96: {
					expireTime = input.c();
					break;
				}
				case 104: {
					muteFlag = input.h();
					break;
				}
				case 112: {
					groupLevel = input.h();
					break;
				}
				case 120: {
					score = input.d();
					break;
				}
				// Field numbers 16 and 17 give tags 128 and 136. These do not fit in one byte on
				// the wire.
				case 128: {
					rank = input.d();
					break;
				}
				case 136: {
					points = input.d();
					break;
				}
				}
			}
		}

		@Override
		public com.google.a.a.e_2 a(com.google.a.a.a_2 input) throws IOException {
			return mergeFrom(input);
		}

	}

	public static final class Member extends com.google.a.a.e_2 {

		private static volatile Member[] cachedArray;

		public long memberId;
		public String nickname;
		public String remark;
		public String alias;
		public int joinType;
		public int permission;

		public static Member[] emptyArray() {
			if (cachedArray == null) {
				synchronized (com.google.a.a.c_2.c) {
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
			a = -1;
			return this;
		}

		@Override
		public void a(com.google.a.a.b_2 output) throws IOException {
			output.a(1, memberId);
			output.a(2, nickname);
			// remark, alias, joinType and permission are omitted at their empty or zero value.
			// memberId and nickname are always written.
			if (!remark.equals("")) {
				output.a(3, remark);
			}
			if (!alias.equals("")) {
				output.a(4, alias);
			}
			if (joinType != 0) {
				output.b(5, joinType);
			}
			if (permission != 0) {
				output.a(6, permission);
			}
			super.a(output);
		}

		@Override
		protected int c() {
			int size = super.c();
			size += com.google.a.a.b_2.b(1, memberId);
			size += com.google.a.a.b_2.b(2, nickname);
			if (!remark.equals("")) {
				size += com.google.a.a.b_2.b(3, remark);
			}
			if (!alias.equals("")) {
				size += com.google.a.a.b_2.b(4, alias);
			}
			if (joinType != 0) {
				size += com.google.a.a.b_2.d(5, joinType);
			}
			if (permission != 0) {
				size += com.google.a.a.b_2.c(6, permission);
			}
			return size;
		}

		public Member mergeFrom(com.google.a.a.a_2 input)
				throws IOException {
			while (true) {
				int tag = input.a();
				switch (tag) {
				case 0:
					return this;
				default: {
					if (!com.google.a.a.g_2.a(input, tag)) {
						return this;
					}
					break;
				}
				case 8: {
					memberId = input.c();
					break;
				}
				case 18: {
					nickname = input.f();
					break;
				}
				case 26: {
					remark = input.f();
					break;
				}
				case 34: {
					alias = input.f();
					break;
				}
				case 40: {
					joinType = input.h();
					break;
				}
				case 48: {
					permission = input.d();
					break;
				}
				}
			}
		}

		@Override
		public com.google.a.a.e_2 a(com.google.a.a.a_2 input) throws IOException {
			return mergeFrom(input);
		}

	}

	public static final class ConversationInfo extends com.google.a.a.e_2 {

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
			// owner and cover start as null rather than empty objects, so a cleared instance
			// writes neither.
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
			a = -1;
			return this;
		}

		@Override
		public void a(com.google.a.a.b_2 output) throws IOException {
			output.a(1, createTime);
			output.a(2, userId);
			output.a(3, nickname);
			output.a(4, avatarUrl);
			output.b(5, type);
			// owner and cover are written only when set, and c() checks the same.
			if (owner != null) {
				output.a(6, owner);
			}
			if (attachments != null && attachments.length > 0) {
				for (int i = 0; i < attachments.length; i++) {
					Attachment element = attachments[i];
					if (element != null) {
						output.a(7, element);
					}
				}
			}
			output.a(8, title);
			output.a(9, content);
			output.a(10, extra);
			output.a(11, location);
			output.a(12, remark);
			output.b(13, status);
			if (level != 0) {
				output.b(14, level);
			}
			if (cover != null) {
				output.a(15, cover);
			}
			if (flags != 0) {
				output.b(16, flags);
			}
			if (!signature.equals("")) {
				output.a(17, signature);
			}
			super.a(output);
		}

		@Override
		protected int c() {
			int size = super.c();
			size += com.google.a.a.b_2.b(1, createTime);
			size += com.google.a.a.b_2.b(2, userId);
			size += com.google.a.a.b_2.b(3, nickname);
			size += com.google.a.a.b_2.b(4, avatarUrl);
			size += com.google.a.a.b_2.d(5, type);
			if (owner != null) {
				size += com.google.a.a.b_2.b(6, owner);
			}
			if (attachments != null && attachments.length > 0) {
				for (int i = 0; i < attachments.length; i++) {
					Attachment element = attachments[i];
					if (element != null) {
						size += com.google.a.a.b_2.b(7, element);
					}
				}
			}
			size += com.google.a.a.b_2.b(8, title);
			size += com.google.a.a.b_2.b(9, content);
			size += com.google.a.a.b_2.b(10, extra);
			size += com.google.a.a.b_2.b(11, location);
			size += com.google.a.a.b_2.b(12, remark);
			size += com.google.a.a.b_2.d(13, status);
			if (level != 0) {
				size += com.google.a.a.b_2.d(14, level);
			}
			if (cover != null) {
				size += com.google.a.a.b_2.b(15, cover);
			}
			if (flags != 0) {
				size += com.google.a.a.b_2.d(16, flags);
			}
			if (!signature.equals("")) {
				size += com.google.a.a.b_2.b(17, signature);
			}
			return size;
		}

		public ConversationInfo mergeFrom(com.google.a.a.a_2 input)
				throws IOException {
			while (true) {
				int tag = input.a();
				switch (tag) {
				case 0:
					return this;
				default: {
					if (!com.google.a.a.g_2.a(input, tag)) {
						return this;
					}
					break;
				}
				case 8: {
					createTime = input.c();
					break;
				}
				case 18: {
					userId = input.f();
					break;
				}
				case 26: {
					nickname = input.f();
					break;
				}
				case 34: {
					avatarUrl = input.f();
					break;
				}
				case 40: {
					type = input.h();
					break;
				}
				case 50: {
					// Created on the first occurrence only. A later tag 50 is read into the same
					// object instead of replacing it.
					if (owner == null) {
						owner = new UserInfo();
					}
					input.a(owner);
					break;
				}
				case 58: {
					// Same append pattern as GroupInfo.members: earlier attachments are kept, and
					// the last entry is read without fetching the next tag.
					int arrayLength = com.google.a.a.g_2.b(input, 58);
					int i = attachments == null ? 0 : attachments.length;
					Attachment[] newArray = new Attachment[i + arrayLength];
					if (i != 0) {
						System.arraycopy(attachments, 0, newArray, 0, i);
					}
					for (; i < newArray.length - 1; i++) {
						newArray[i] = new Attachment();
						input.a(newArray[i]);
						input.a();
					}
					newArray[i] = new Attachment();
					input.a(newArray[i]);
					attachments = newArray;
					break;
				}
				case 66: {
					title = input.f();
					break;
				}
				case 74: {
					content = input.f();
					break;
				}
				case 82: {
					extra = input.f();
					break;
				}
				case 90: {
					location = input.f();
					break;
				}
				case 98: {
					remark = input.f();
					break;
				}
				case 104: {
					status = input.h();
					break;
				}
				case 112: {
					level = input.h();
					break;
				}
				case 122: {
					// As with owner, a repeated tag 122 is read into the existing cover object.
					if (cover == null) {
						cover = new Attachment();
					}
					input.a(cover);
					break;
				}
				case 128: {
					flags = input.h();
					break;
				}
				case 138: {
					signature = input.f();
					break;
				}
				}
			}
		}

		@Override
		public com.google.a.a.e_2 a(com.google.a.a.a_2 input) throws IOException {
			return mergeFrom(input);
		}

	}

	public final static class Attachment extends com.google.a.a.e_2 {

		private static volatile Attachment[] cachedArray;

		public long id;
		public String url;

		public static Attachment[] emptyArray() {
			if (cachedArray == null) {
				synchronized (com.google.a.a.c_2.c) {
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
			a = -1;
			return this;
		}

		@Override
		public void a(com.google.a.a.b_2 output) throws IOException {
			output.a(1, id);
			output.a(2, url);
			super.a(output);
		}

		@Override
		protected int c() {
			int size = super.c();
			size += com.google.a.a.b_2.b(1, id);
			size += com.google.a.a.b_2.b(2, url);
			return size;
		}

		public Attachment mergeFrom(com.google.a.a.a_2 input)
				throws IOException {
			while (true) {
				int tag = input.a();
				switch (tag) {
				case 0:
					return this;
				default: {
					if (!com.google.a.a.g_2.a(input, tag)) {
						return this;
					}
					break;
				}
				case 8: {
					id = input.c();
					break;
				}
				case 18: {
					url = input.f();
					break;
				}
				}
			}
		}

		@Override
		public com.google.a.a.e_2 a(com.google.a.a.a_2 input) throws IOException {
			return mergeFrom(input);
		}
	}

	public final static class UserInfo extends com.google.a.a.e_2 {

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
			tags = com.google.a.a.g_2.a;
			a = -1;
			return this;
		}

		@Override
		public void a(com.google.a.a.b_2 output) throws IOException {
			output.a(1, uid);
			output.a(2, name);
			output.a(3, avatar);
			output.a(4, gender);
			output.a(5, age);
			// Each value gets its own field-6 tag (48) on write. The packed form under tag 50 is
			// only read, never written.
			if (tags != null && tags.length > 0) {
				for (int i = 0; i < tags.length; i++) {
					output.a(6, tags[i]);
				}
			}
			super.a(output);
		}

		@Override
		protected int c() {
			int size = super.c();
			size += com.google.a.a.b_2.b(1, uid);
			size += com.google.a.a.b_2.b(2, name);
			size += com.google.a.a.b_2.b(3, avatar);
			size += com.google.a.a.b_2.c(4, gender);
			size += com.google.a.a.b_2.c(5, age);
			if (tags != null && tags.length > 0) {
				int dataSize = 0;
				for (int i = 0; i < tags.length; i++) {
					dataSize += com.google.a.a.b_2
							.c(tags[i]);
				}
				size += dataSize;
				// One tag byte per element, since 48 is below 128.
				size += 1 * tags.length;
			}
			return size;
		}

		public UserInfo mergeFrom(com.google.a.a.a_2 input)
				throws IOException {
			while (true) {
				int tag = input.a();
				switch (tag) {
				case 0:
					return this;
				default: {
					if (!com.google.a.a.g_2.a(input, tag)) {
						return this;
					}
					break;
				}
				case 8: {
					uid = input.c();
					break;
				}
				case 18: {
					name = input.f();
					break;
				}
				case 26: {
					avatar = input.f();
					break;
				}
				case 32: {
					gender = input.d();
					break;
				}
				case 40: {
					age = input.d();
					break;
				}
				case 48: {
					// Unpacked form is (6 << 3) | 0 = 48, and the packed form arrives under 50.
					// Both append to tags after any existing values.
					int arrayLength = com.google.a.a.g_2.b(input, 48);
					int i = tags == null ? 0 : tags.length;
					int[] newArray = new int[i + arrayLength];
					if (i != 0) {
						System.arraycopy(tags, 0, newArray, 0, i);
					}
					for (; i < newArray.length - 1; i++) {
						newArray[i] = input.d();
						input.a();
					}
					newArray[i] = input.d();
					tags = newArray;
					break;
				}
				case 50: {
					// Packed encoding: count the values first, then rewind and read them
					int length = input.c(input.i());
					int arrayLength = 0;
					int startPos = input.o();
					while (input.m() > 0) {
						input.d();
						arrayLength++;
					}
					input.e(startPos);
					int i = tags == null ? 0 : tags.length;
					int[] newArray = new int[i + arrayLength];
					if (i != 0) {
						System.arraycopy(tags, 0, newArray, 0, i);
					}
					for (; i < newArray.length; i++) {
						newArray[i] = input.d();
					}
					tags = newArray;
					input.d(length);
					break;
				}
				}
			}
		}

		@Override
		public com.google.a.a.e_2 a(com.google.a.a.a_2 input) throws IOException {
			return mergeFrom(input);
		}
	}

	/**
	 * A single repeated field 1. It is read either one value per tag (8) or packed ((1 << 3) | 2 =
	 * 10), and written one value per tag.
	 */
	public final static class IdList extends com.google.a.a.e_2 {

		public long[] ids;

		public IdList() {
			clear();
		}

		public IdList clear() {
			ids = com.google.a.a.g_2.b;
			a = -1;
			return this;
		}

		@Override
		public void a(com.google.a.a.b_2 output) throws IOException {
			if (ids != null && ids.length > 0) {
				for (int i = 0; i < ids.length; i++) {
					output.a(1, ids[i]);
				}
			}
			super.a(output);
		}

		@Override
		protected int c() {
			int size = super.c();
			if (ids != null && ids.length > 0) {
				int dataSize = 0;
				for (int i = 0; i < ids.length; i++) {
					dataSize += com.google.a.a.b_2.b(ids[i]);
				}
				size += dataSize;
				// Tag 8 fits in one byte, so each ID adds one byte besides its value.
				size += 1 * ids.length;
			}
			return size;
		}

		public IdList mergeFrom(com.google.a.a.a_2 input)
				throws IOException {
			while (true) {
				int tag = input.a();
				switch (tag) {
				case 0:
					return this;
				default: {
					if (!com.google.a.a.g_2.a(input, tag)) {
						return this;
					}
					break;
				}
				case 8: {
					// Existing IDs are copied first, so values from several tag-8 runs and packed
					// blocks accumulate in arrival order.
					int arrayLength = com.google.a.a.g_2.b(input, 8);
					int i = ids == null ? 0 : ids.length;
					long[] newArray = new long[i + arrayLength];
					if (i != 0) {
						System.arraycopy(ids, 0, newArray, 0, i);
					}
					for (; i < newArray.length - 1; i++) {
						newArray[i] = input.c();
						input.a();
					}
					newArray[i] = input.c();
					ids = newArray;
					break;
				}
				case 10: {
					// Packed encoding: count the values first, then rewind and read them
					int length = input.c(input.i());
					int arrayLength = 0;
					int startPos = input.o();
					while (input.m() > 0) {
						input.c();
						arrayLength++;
					}
					input.e(startPos);
					int i = ids == null ? 0 : ids.length;
					long[] newArray = new long[i + arrayLength];
					if (i != 0) {
						System.arraycopy(ids, 0, newArray, 0, i);
					}
					for (; i < newArray.length; i++) {
						newArray[i] = input.c();
					}
					ids = newArray;
					input.d(length);
					break;
				}
				}
			}
		}

		@Override
		public com.google.a.a.e_2 a(com.google.a.a.a_2 input) throws IOException {
			return mergeFrom(input);
		}
	}
}
