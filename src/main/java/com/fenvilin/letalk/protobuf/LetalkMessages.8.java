package com.fenvilin.letalk.protobuf;

import com.google.a.a.a_2;
import com.google.a.a.b_2;
import com.google.a.a.c_2;
import com.google.a.a.d_2;
import com.google.a.a.e_2;
import com.google.a.a.g_2;

import java.io.IOException;
import java.util.Arrays;

/**
 * Groups the message classes of this file. Each writes, sizes and reads its fields by protobuf tag
 * number, and its a(b_2) and c() must test the same conditions, or the computed size will not
 * match the bytes written.
 */
public interface LetalkMessages {

	/**
	 * Holds three numeric fields. Field 1 is always emitted, and fields 2 and 3 only when nonzero,
	 * so a zero kind or flags reads back the same as an absent one.
	 */
	final class Item extends e_2 {

        public long id;

        public int kind;

        public int flags;

        /**
         * volatile lets the double-checked locking below publish the array fully to other threads.
         * Every caller gets the same zero-length instance.
         */
        private static volatile Item[] _emptyArray;

        public static Item[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (c_2.c) {
                    if (_emptyArray == null) {
                        _emptyArray = new Item[0];
                    }
                }
            }
            return _emptyArray;
        }

        public Item() {
            clear();
        }

        /**
         * Restores the defaults and returns this for chaining. The constructor relies on it, so a
         * default changed here also changes new instances.
         */
        public Item clear() {
            id = 0L;
            kind = 0;
            flags = 0;
            a = -1;
            return this;
        }

        @Override
        public void a(b_2 output)
                throws IOException {
            // Field 1 is written even when zero, and c() counts it unconditionally to match.
            output.a(1, id);
            if (kind != 0) {
                output.a(2, kind);
            }
            if (flags != 0) {
                output.a(3, flags);
            }
            super.a(output);
        }

        @Override
        protected int c() {
            int size = super.c();
            size += b_2.b(1, id);
            if (kind != 0) {
                size += b_2.c(2, kind);
            }
            if (flags != 0) {
                size += b_2.c(3, flags);
            }
            return size;
        }

        /**
         * Reads until a tag of 0, or until the check in the default branch returns false. It does
         * not clear first: scalars are overwritten and repeated fields are appended to. A tag is
         * the field number times 8 plus the wire type, so 8, 16 and 24 are fields 1, 2 and 3 as
         * varints.
         */
        public Item mergeFrom(a_2 input)
                throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!g_2.a(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        id = input.c();
                        break;
                    }
                    case 16: {
                        kind = input.d();
                        break;
                    }
                    case 24: {
                        flags = input.d();
                        break;
                    }
                }
            }
        }

        @Override
        public e_2 a(a_2 input) throws IOException {
            return mergeFrom(input);
        }

    }

	/**
	 * Fields 1 to 4 are always written, even when zero or empty. The other fields are written only
	 * when they differ from what clear() sets.
	 */
	final class SessionInfo3 extends e_2 {

        public long timestamp;
        public int type;
        public String title;
        public String summary;
        public long[] ids;
        public int index;
        public int total;
        public int offset;
        public int limit;
        public Item[] items;
        public String extra;
        public byte[] payload;

        public SessionInfo3() {
            clear();
        }

        public SessionInfo3 clear() {
            timestamp = 0L;
            // type starts at 2, one of the only two values mergeFrom will store in it.
            type = 2;
            title = "";
            summary = "";
            ids = g_2.b;
            index = 0;
            total = 0;
            offset = 0;
            limit = 0;
            items = Item.emptyArray();
            extra = "";
            payload = g_2.h;
            a = -1;
            return this;
        }

        @Override
        public void a(b_2 output)
                throws IOException {
            output.a(1, timestamp);
            output.a(2, type);
            output.a(3, title);
            output.a(4, summary);
            // Each id goes out under its own tag for field 5 rather than packed, and the size code
            // below assumes this.
            if (ids != null && ids.length > 0) {
                for (int i = 0; i < ids.length; i++) {
                    output.a(5, ids[i]);
                }
            }
            if (index != 0) {
                output.a(6, index);
            }
            if (total != 0) {
                output.a(7, total);
            }
            if (offset != 0) {
                output.a(8, offset);
            }
            if (limit != 0) {
                output.a(9, limit);
            }
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    Item element = items[i];
                    // Null slots are skipped here and in c(), so a hole in items is written as
                    // nothing and does not survive a round trip.
                    if (element != null) {
                        output.a(10, element);
                    }
                }
            }
            // extra must not be null when writing or sizing, because equals is called on it. An
            // empty extra is not written.
            if (!extra.equals("")) {
                output.a(11, extra);
            }
            // Compared by content with the value clear() assigns, so a payload equal to that
            // default is omitted.
            if (!Arrays.equals(payload, g_2.h)) {
                output.a(20, payload);
            }

            super.a(output);
        }

        @Override
        protected int c() {
            int size = super.c();
            size += b_2.b(1, timestamp);
            size += b_2.c(2, type);
            size += b_2.b(3, title);
            size += b_2.b(4, summary);

            if (ids != null && ids.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < ids.length; i++) {
                    dataSize += b_2.b(ids[i]);
                }
                size += dataSize;
                // Adds one tag byte per id, because tag 40 (field 5, wire type 0) fits in one
                // byte. For example, three ids of 1, 2 and 5 bytes count 8 + 3 = 11.
                size += 1 * ids.length;
            }

            if (index != 0) {
                size += b_2.c(6, index);
            }
            if (total != 0) {
                size += b_2.c(7, total);
            }
            if (offset != 0) {
                size += b_2.c(8, offset);
            }
            if (limit != 0) {
                size += b_2.c(9, limit);
            }

            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    Item element = items[i];
                    if (element != null) {
                        size += b_2.b(10, element);
                    }
                }
            }
            if (!extra.equals("")) {
                size += b_2.b(11, extra);
            }
            if (!Arrays.equals(payload, g_2.h)) {
                size += b_2.b(20, payload);
            }
            return size;
        }

        public SessionInfo3 mergeFrom(a_2 input)
                throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!g_2.a(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        timestamp = input.c();
                        break;
                    }
                    case 16: {
                        // Unknown type values are ignored
                        int value = input.d();
                        // A value other than 1 or 2 leaves type as it was: 2 after clear(), or
                        // whatever an earlier tag 16 stored.
                        switch (value) {
                            case 1:
                            case 2: {
                                type = value;
                                break;
                            }
                        }
                        break;
                    }
                    case 26: {
                        title = input.f();
                        break;
                    }
                    case 34: {
                        summary = input.f();
                        break;
                    }
                    // Tag 40 is field 5 unpacked, and tag 42 below is the same field packed. Both
                    // append to ids, so a stream mixing the two keeps the values in arrival order.
                    case 40: {
                        int arrayLength = g_2.b(input, 40);
                        int i = ids == null ? 0 : ids.length;
                        // Earlier ids are copied in first, so repeated tags and repeated merges
                        // accumulate rather than replace.
                        long[] newArray = new long[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(ids, 0, newArray, 0, i);
                        }
                        // Between elements, the call that reads a tag at the head of mergeFrom is
                        // made here. It is skipped after the last element, leaving the next tag
                        // for the outer loop.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.c();
                            input.a();
                        }
                        newArray[i] = input.c();
                        ids = newArray;
                        break;
                    }
                    case 42: {
                        // Packed encoding: count the values first, then read them
                        int length = input.c(input.i());
                        int pos = input.o();
                        int arrayLength = 0;
                        while (input.m() > 0) {
                            input.c();
                            arrayLength++;
                        }
                        // The second pass must read exactly as many values as the first counted,
                        // because the array was sized from that count.
                        input.e(pos);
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
                    case 48: {
                        index = input.d();
                        break;
                    }
                    case 56: {
                        total = input.d();
                        break;
                    }
                    case 64: {
                        offset = input.d();
                        break;
                    }
                    case 72: {
                        limit = input.d();
                        break;
                    }
                    // Tag 82 is field 10 with wire type 2 (10 * 8 + 2). Each element is a fresh
                    // Item filled in place and appended after any existing items.
                    case 82: {
                        int arrayLength = g_2.b(input, 82);
                        int i = items == null ? 0 : items.length;
                        Item[] newArray = new Item[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(items, 0, newArray, 0, i);
                        }
                        // The same call as at the head of mergeFrom is made between items, but not
                        // after the last one, so the outer loop still sees the following tag.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Item();
                            input.a(newArray[i]);
                            input.a();
                        }
                        newArray[i] = new Item();
                        input.a(newArray[i]);
                        items = newArray;
                        break;
                    }
                    case 90: {
                        extra = input.f();
                        break;
                    }
                    // Tag 162 is field 20 with wire type 2 (20 * 8 + 2). It takes two bytes,
                    // unlike the tags below 128, and each occurrence replaces payload rather than
                    // appending.
                    case 162: {
                        payload = input.g();
                        break;
                    }
                }
            }
        }

        @Override
        public e_2 a(a_2 input) throws IOException {
            return mergeFrom(input);
        }
    }

    /**
     * seq is always written. entries is repeated field 2, and data is field 20, written only when
     * it differs from the default set by clear().
     */
    final class BatchA extends e_2 {

        public long seq;
        public ChatProto.GroupInfo[] entries;
        public byte[] data;

        public BatchA() {
            clear();
        }


        public BatchA clear() {
            seq = 0L;
            entries = ChatProto.GroupInfo.emptyArray();
            data = g_2.h;
            a = -1;
            return this;
        }

        @Override
        public void a(b_2 output)
                throws IOException {
            output.a(1, seq);
            // Null entries are skipped here and in c() alike, keeping the written bytes and the
            // computed size equal.
            if (entries != null && entries.length > 0) {
                for (int i = 0; i < entries.length; i++) {
                    ChatProto.GroupInfo element = entries[i];
                    if (element != null) {
                        output.a(2, element);
                    }
                }
            }
            if (!Arrays.equals(data, g_2.h)) {
                output.a(20, data);
            }

            super.a(output);
        }

        @Override
        protected int c() {
            int size = super.c();
            size += b_2.b(1, seq);

            if (entries != null && entries.length > 0) {
                for (int i = 0; i < entries.length; i++) {
                    ChatProto.GroupInfo element = entries[i];
                    if (element != null) {
                        size += b_2.b(2, element);
                    }
                }
            }

            if (!Arrays.equals(data, g_2.h)) {
                size += b_2.b(20, data);
            }
            return size;
        }

        public BatchA mergeFrom(a_2 input)
                throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!g_2.a(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        seq = input.c();
                        break;
                    }
                    // Tag 18 is field 2 with wire type 2. New entries are appended after existing
                    // ones, and the last is read without the trailing call so the outer loop gets
                    // the next tag.
                    case 18: {
                        int arrayLength = g_2.b(input, 18);
                        int i = entries == null ? 0 : entries.length;
                        ChatProto.GroupInfo[] newArray = new ChatProto.GroupInfo[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(entries, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new ChatProto.GroupInfo();
                            input.a(newArray[i]);
                            input.a();
                        }
                        newArray[i] = new ChatProto.GroupInfo();
                        input.a(newArray[i]);
                        entries = newArray;
                        break;
                    }
                    case 162: {
                        data = input.g();
                        break;
                    }
                }
            }
        }

        @Override
        public e_2 a(a_2 input) throws IOException {
            return mergeFrom(input);
        }

        /**
         * Starts from a freshly constructed BatchA, so the result never carries data from an
         * earlier message.
         */
        public static BatchA parseFrom(byte[] data) throws d_2 {
            return e_2.a(new BatchA(), data);
        }
    }

    /**
     * Same layout as BatchA, but records holds ChatProto.Ack, not the Ack class declared in this
     * file.
     */
    final class BatchB extends e_2 {

        public long seq;
        public ChatProto.Ack[] records;
        public byte[] data;

        public BatchB() {
            clear();
        }

        public BatchB clear() {
            seq = 0L;
            records = ChatProto.Ack.emptyArray();
            data = g_2.h;
            a = -1;
            return this;
        }

        @Override
        public void a(b_2 output)
                throws IOException {
            output.a(1, seq);
            if (records != null && records.length > 0) {
                for (int i = 0; i < records.length; i++) {
                    ChatProto.Ack element = records[i];
                    if (element != null) {
                        output.a(2, element);
                    }
                }
            }
            if (!Arrays.equals(data, g_2.h)) {
                output.a(20, data);
            }

            super.a(output);
        }

        @Override
        protected int c() {
            int size = super.c();
            size += b_2.b(1, seq);

            if (records != null && records.length > 0) {
                for (int i = 0; i < records.length; i++) {
                    ChatProto.Ack element = records[i];
                    if (element != null) {
                        size += b_2.b(2, element);
                    }
                }
            }

            if (!Arrays.equals(data, g_2.h)) {
                size += b_2.b(20, data);
            }
            return size;
        }

        public BatchB mergeFrom(a_2 input)
                throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!g_2.a(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        seq = input.c();
                        break;
                    }
                    case 18: {
                        int arrayLength = g_2.b(input, 18);
                        int i = records == null ? 0 : records.length;
                        ChatProto.Ack[] newArray = new ChatProto.Ack[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(records, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new ChatProto.Ack();
                            input.a(newArray[i]);
                            input.a();
                        }
                        newArray[i] = new ChatProto.Ack();
                        input.a(newArray[i]);
                        records = newArray;
                        break;
                    }
                    case 162: {
                        data = input.g();
                        break;
                    }
                }
            }
        }

        @Override
        public e_2 a(a_2 input) throws IOException {
            return mergeFrom(input);
        }
    }

    /**
     * records is repeated field 2 and keys is repeated field 4. cursor, field 3, is written only
     * when nonzero, so a zero cursor reads back the same as an absent one.
     */
    final class Sync extends e_2 {

        public long seq;
        public ChatProto.Ack[] records;
        public long cursor;
        public long[] keys;
        public byte[] data;

        public Sync() {
            clear();
        }

        public Sync clear() {
            seq = 0L;
            records = ChatProto.Ack.emptyArray();
            cursor = 0L;
            keys = g_2.b;
            data = g_2.h;
            a = -1;
            return this;
        }

        @Override
        public void a(b_2 output)
                throws IOException {
            output.a(1, seq);
            if (records != null && records.length > 0) {
                for (int i = 0; i < records.length; i++) {
                    ChatProto.Ack element = records[i];
                    if (element != null) {
                        output.a(2, element);
                    }
                }
            }
            if (cursor != 0L) {
                output.a(3, cursor);
            }
            if (keys != null && keys.length > 0) {
                for (int i = 0; i < keys.length; i++) {
                    // Each key goes out unpacked under tag 32, although mergeFrom also accepts the
                    // packed tag 34 for the same field.
                    output.a(4, keys[i]);
                }
            }
            if (!Arrays.equals(data, g_2.h)) {
                output.a(20, data);
            }

            super.a(output);
        }

        @Override
        protected int c() {
            int size = super.c();
            size += b_2.b(1, seq);

            if (records != null && records.length > 0) {
                for (int i = 0; i < records.length; i++) {
                    ChatProto.Ack element = records[i];
                    if (element != null) {
                        size += b_2.b(2, element);
                    }
                }
            }

            if (cursor != 0L) {
                size += b_2.b(3, cursor);
            }

            if (keys != null && keys.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < keys.length; i++) {
                    dataSize += b_2.b(keys[i]);
                }
                size += dataSize;
                // Tag 32 also fits in one byte, so each key adds one byte on top of its value.
                size += 1 * keys.length;
            }

            if (!Arrays.equals(data, g_2.h)) {
                size += b_2.b(20, data);
            }
            return size;
        }

        public Sync mergeFrom(a_2 input)
                throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!g_2.a(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        seq = input.c();
                        break;
                    }
                    case 18: {
                        int arrayLength = g_2.b(input, 18);
                        int i = records == null ? 0 : records.length;
                        ChatProto.Ack[] newArray = new ChatProto.Ack[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(records, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new ChatProto.Ack();
                            input.a(newArray[i]);
                            input.a();
                        }
                        newArray[i] = new ChatProto.Ack();
                        input.a(newArray[i]);
                        records = newArray;
                        break;
                    }
                    case 24: {
                        cursor = input.c();
                        break;
                    }
                    // Tag 32 is field 4 unpacked, and tag 34 below is the same field packed. Both
                    // append to keys in arrival order.
                    case 32: {
                        int arrayLength = g_2.b(input, 32);
                        int i = keys == null ? 0 : keys.length;
                        long[] newArray = new long[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(keys, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.c();
                            input.a();
                        }
                        newArray[i] = input.c();
                        keys = newArray;
                        break;
                    }
                    case 34: {
                        // Packed encoding: count the values first, then read them
                        int length = input.c(input.i());
                        int pos = input.o();
                        int arrayLength = 0;
                        while (input.m() > 0) {
                            input.c();
                            arrayLength++;
                        }
                        input.e(pos);
                        int i = keys == null ? 0 : keys.length;
                        long[] newArray = new long[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(keys, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length; i++) {
                            newArray[i] = input.c();
                        }
                        keys = newArray;
                        input.d(length);
                        break;
                    }
                    case 162: {
                        data = input.g();
                        break;
                    }
                }
            }
        }

        @Override
        public e_2 a(a_2 input) throws IOException {
            return mergeFrom(input);
        }

        /**
         * Starts from a freshly constructed Sync, so keys and records hold only what this input
         * contains.
         */
        public static Sync parseFrom(byte[] data) throws d_2 {
            return e_2.a(new Sync(), data);
        }
    }

	/**
	 * Distinct from ChatProto.Ack, which BatchB and Sync use. seq is always written, offset only
	 * when nonzero, and data only when it differs from the default.
	 */
	final class Ack extends e_2 {

        public long seq;
        public long offset;
        public byte[] data;

        public Ack() {
            clear();
        }

        public Ack clear() {
            seq = 0L;
            offset = 0L;
            data = g_2.h;
            a = -1;
            return this;
        }

        @Override
        public void a(b_2 output)
                throws IOException {
            output.a(1, seq);
            if (offset != 0L) {
                output.a(2, offset);
            }
            if (!Arrays.equals(data, g_2.h)) {
                output.a(20, data);
            }

            super.a(output);
        }

        @Override
        protected int c() {
            int size = super.c();
            size += b_2.b(1, seq);

            if (offset != 0L) {
                size += b_2.b(2, offset);
            }

            if (!Arrays.equals(data, g_2.h)) {
                size += b_2.b(20, data);
            }
            return size;
        }

        public Ack mergeFrom(a_2 input)
                throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!g_2.a(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        seq = input.c();
                        break;
                    }
                    // Tag 16 is field 2 as a varint, and it overwrites any earlier offset.
                    case 16:{
                        offset = input.c();
                        break;
                    }
                    case 162: {
                        data = input.g();
                        break;
                    }
                }
            }
        }

        @Override
        public e_2 a(a_2 input) throws IOException {
            return mergeFrom(input);
        }
    }
}
