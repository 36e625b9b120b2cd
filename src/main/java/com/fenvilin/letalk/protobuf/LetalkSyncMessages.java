/*
 * Defines four nano-protobuf message classes as members of one interface: two batch messages
 * pairing a sequence number with a repeated list of nested messages, a sync message that adds a
 * cursor and a repeated list of int64 keys, and a small ack message. Each class follows the same
 * cycle. The constructor calls clear() to set defaults, and writeTo() and computeSerializedSize()
 * visit the fields in the same order under the same presence checks. mergeFrom() reads tags until
 * end of input and dispatches on the combined field number and wire type. Repeated fields are
 * appended to on merge rather than replaced, so parsing into a fresh instance yields just the
 * input's contents.
 */
package com.fenvilin.letalk.protobuf;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

/**
 * The message types are nested classes of this interface, which makes them implicitly public and
 * static, so callers refer to them as LetalkSyncMessages.BatchA and so on.
 */
public interface LetalkSyncMessages extends LetalkBundleMessages {

    /**
     * seq is always written. entries is repeated field 2, and data is field 20, written only when
     * it differs from the default set by clear().
     */
    final class BatchA extends MessageNano {

        /**
         * Field 1, tag 8, which has no zero check in writeTo. A default BatchA therefore still
         * serializes to two bytes: the tag 8 and a varint 0.
         */
        public long seq;
        /**
         * Field 2, tag 18. It starts as the shared empty array from clear(), and mergeFrom grows
         * it by copying into a new, larger array.
         */
        public ChatProto.GroupInfo[] entries;
        /**
         * Field 20, tag 162 (20 × 8 + wire type 2). An empty array means absent.
         */
        public byte[] data;

        public BatchA() {
            clear();
        }


        /**
         * Resets all three fields to their defaults and returns this so calls can be chained. A
         * cachedSize of -1 marks the stored size as stale, so the next size query recomputes it.
         */
        public BatchA clear() {
            seq = 0L;
            entries = ChatProto.GroupInfo.emptyArray();
            data = WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // Because seq has no zero check, unlike data, it is emitted on every write.
            output.writeInt64(1, seq);
            // Null entries are skipped here and in computeSerializedSize() alike, keeping the written bytes and the
            // computed size equal.
            if (entries != null && entries.length > 0) {
                for (int i = 0; i < entries.length; i++) {
                    ChatProto.GroupInfo element = entries[i];
                    if (element != null) {
                        output.writeMessage(2, element);
                    }
                }
            }
            // This compares contents, not identity, so any zero-length array is treated as absent
            // and skipped, not only the shared EMPTY_BYTES instance.
            if (!Arrays.equals(data, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(20, data);
            }

            // Appends whatever the base class writes. computeSerializedSize counts the same bytes
            // by starting from the base class's size.
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Mirrors writeTo field by field. A presence check changed in one method must be
            // changed in the other, or the length prefix written for this message when it is
            // nested would not match the bytes that follow.
            int size = super.computeSerializedSize();
            // For seq 300 this adds 3 bytes: one tag byte and a two-byte varint. A negative seq
            // takes ten varint bytes.
            size += CodedOutputByteBufferNano.computeInt64Size(1, seq);

            if (entries != null && entries.length > 0) {
                for (int i = 0; i < entries.length; i++) {
                    ChatProto.GroupInfo element = entries[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(2, element);
                    }
                }
            }

            if (!Arrays.equals(data, WireFormatNano.EMPTY_BYTES)) {
                size += CodedOutputByteBufferNano.computeBytesSize(20, data);
            }
            return size;
        }

        /**
         * Merges into the current state rather than resetting it. Scalars are overwritten by the
         * last occurrence and entries is appended to, so call clear() before reusing an instance
         * for another message.
         */
        public BatchA mergeFrom(CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    // readTag returns 0 at the end of the input, which ends the merge.
                    case 0:
                        return this;
                    // Fields not listed here are skipped. A false result from parseUnknownField,
                    // returned for an end-group tag, also stops the merge.
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tag 8 is field 1 as a varint. A repeated occurrence replaces the earlier
                    // value.
                    case 8: {
                        seq = input.readInt64();
                        break;
                    }
                    // Tag 18 is field 2 with wire type 2. New entries are appended after existing
                    // ones, and the last is read without the trailing call so the outer loop gets
                    // the next tag.
                    case 18: {
                        // Counts the run of consecutive tag-18 records starting here without
                        // consuming them, so the array is sized once. Example: with one existing
                        // entry and three consecutive records, the new array has length 4, the
                        // loop fills indices 1 and 2, and index 3 is read after the loop.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                        int i = entries == null ? 0 : entries.length;
                        ChatProto.GroupInfo[] newArray = new ChatProto.GroupInfo[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(entries, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new ChatProto.GroupInfo();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new ChatProto.GroupInfo();
                        input.readMessage(newArray[i]);
                        entries = newArray;
                        break;
                    }
                    // Tag 162 is field 20 with wire type 2. A later occurrence replaces the
                    // earlier bytes rather than concatenating them.
                    case 162: {
                        data = input.readBytes();
                        break;
                    }
                }
            }
        }


        /**
         * Starts from a freshly constructed BatchA, so the result never carries data from an
         * earlier message.
         */
        public static BatchA parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new BatchA(), data);
        }
    }

    /**
     * Same layout as BatchA, but records holds ChatProto.Ack, not the Ack class declared in this
     * file.
     */
    final class BatchB extends MessageNano {

        public long seq;
        /**
         * Field 2, tag 18, holding nested ChatProto.Ack messages. It starts as ChatProto.Ack's
         * empty array.
         */
        public ChatProto.Ack[] records;
        public byte[] data;

        public BatchB() {
            clear();
        }

        /**
         * Uses the same defaults as BatchA.clear(), with records taking ChatProto.Ack's empty
         * array. Resetting cachedSize forces a fresh size count after the reset.
         */
        public BatchB clear() {
            seq = 0L;
            records = ChatProto.Ack.emptyArray();
            data = WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            output.writeInt64(1, seq);
            // Null slots in records are skipped here and in computeSerializedSize alike, so the
            // counted size matches the bytes written.
            if (records != null && records.length > 0) {
                for (int i = 0; i < records.length; i++) {
                    ChatProto.Ack element = records[i];
                    if (element != null) {
                        output.writeMessage(2, element);
                    }
                }
            }
            if (!Arrays.equals(data, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(20, data);
            }

            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Counts the same fields under the same conditions as writeTo. A default BatchB comes
            // to 2 bytes, from seq alone.
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt64Size(1, seq);

            if (records != null && records.length > 0) {
                for (int i = 0; i < records.length; i++) {
                    ChatProto.Ack element = records[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(2, element);
                    }
                }
            }

            if (!Arrays.equals(data, WireFormatNano.EMPTY_BYTES)) {
                size += CodedOutputByteBufferNano.computeBytesSize(20, data);
            }
            return size;
        }

        /**
         * Uses the same tag handling as BatchA.mergeFrom. Merging two inputs into one instance
         * places the second input's records after the first's, and seq and data take the second
         * input's values when present.
         */
        public BatchB mergeFrom(CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        seq = input.readInt64();
                        break;
                    }
                    case 18: {
                        // Sizes the new array from the current records plus the run of tag-18
                        // records ahead. Every record but the last is followed by readTag to step
                        // past the next record's tag.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                        int i = records == null ? 0 : records.length;
                        ChatProto.Ack[] newArray = new ChatProto.Ack[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(records, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new ChatProto.Ack();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new ChatProto.Ack();
                        input.readMessage(newArray[i]);
                        records = newArray;
                        break;
                    }
                    case 162: {
                        data = input.readBytes();
                        break;
                    }
                }
            }
        }

    }

    /**
     * records is repeated field 2 and keys is repeated field 4. cursor, field 3, is written only
     * when nonzero, so a zero cursor reads back the same as an absent one.
     */
    final class Sync extends MessageNano {

        public long seq;
        public ChatProto.Ack[] records;
        /**
         * Field 3, tag 24. Zero is the default and is not written.
         */
        public long cursor;
        /**
         * Field 4. It is written as one tagged varint per key, and read in either unpacked or
         * packed form.
         */
        public long[] keys;
        public byte[] data;

        public Sync() {
            clear();
        }

        /**
         * Resets all five fields, with keys set to the shared empty long array. cachedSize of -1
         * makes the next size query recount.
         */
        public Sync clear() {
            seq = 0L;
            records = ChatProto.Ack.emptyArray();
            cursor = 0L;
            keys = WireFormatNano.EMPTY_LONG_ARRAY;
            data = WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // seq is written unconditionally, so a default Sync still produces the two bytes for
            // field 1.
            output.writeInt64(1, seq);
            if (records != null && records.length > 0) {
                for (int i = 0; i < records.length; i++) {
                    ChatProto.Ack element = records[i];
                    if (element != null) {
                        output.writeMessage(2, element);
                    }
                }
            }
            // A zero cursor is left out, so the reader keeps its default of zero.
            if (cursor != 0L) {
                output.writeInt64(3, cursor);
            }
            if (keys != null && keys.length > 0) {
                for (int i = 0; i < keys.length; i++) {
                    // Each key goes out unpacked under tag 32, although mergeFrom also accepts the
                    // packed tag 34 for the same field.
                    output.writeInt64(4, keys[i]);
                }
            }
            // Written last among the fields, after keys. The written order follows field numbers.
            if (!Arrays.equals(data, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(20, data);
            }

            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Must count exactly what writeTo emits, including one tag per key rather than a
            // packed length prefix.
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt64Size(1, seq);

            if (records != null && records.length > 0) {
                for (int i = 0; i < records.length; i++) {
                    ChatProto.Ack element = records[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(2, element);
                    }
                }
            }

            if (cursor != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(3, cursor);
            }

            // Example: keys {5, -1} add 1 + 10 value bytes plus 2 tag bytes, 13 bytes in all.
            if (keys != null && keys.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < keys.length; i++) {
                    dataSize += CodedOutputByteBufferNano.computeInt64SizeNoTag(keys[i]);
                }
                size += dataSize;
                // Tag 32 also fits in one byte, so each key adds one byte on top of its value.
                size += 1 * keys.length;
            }

            if (!Arrays.equals(data, WireFormatNano.EMPTY_BYTES)) {
                size += CodedOutputByteBufferNano.computeBytesSize(20, data);
            }
            return size;
        }

        /**
         * Records and keys are appended to across merges. seq, cursor and data take the last value
         * seen.
         */
        public Sync mergeFrom(CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        seq = input.readInt64();
                        break;
                    }
                    case 18: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                        int i = records == null ? 0 : records.length;
                        ChatProto.Ack[] newArray = new ChatProto.Ack[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(records, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new ChatProto.Ack();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new ChatProto.Ack();
                        input.readMessage(newArray[i]);
                        records = newArray;
                        break;
                    }
                    // Tag 24 is field 3 as a varint. The last occurrence wins.
                    case 24: {
                        cursor = input.readInt64();
                        break;
                    }
                    // Tag 32 is field 4 unpacked, and tag 34 below is the same field packed. Both
                    // append to keys in arrival order.
                    case 32: {
                        // Counts the run of consecutive tag-32 values so that a run of unpacked
                        // keys becomes one array allocation. All but the last value are followed
                        // by readTag, and the loop below leaves the final value for after it.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 32);
                        int i = keys == null ? 0 : keys.length;
                        long[] newArray = new long[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(keys, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readInt64();
                            input.readTag();
                        }
                        newArray[i] = input.readInt64();
                        keys = newArray;
                        break;
                    }
                    case 34: {
                        // Packed encoding: count the values first, then read them
                        int limit = input.pushLimit(input.readRawVarint32());
                        int pos = input.getPosition();
                        int arrayLength = 0;
                        // Example: a payload of bytes 01 96 01 holds the varints 1 and 150, so
                        // arrayLength becomes 2.
                        while (input.getBytesUntilLimit() > 0) {
                            input.readInt64();
                            arrayLength++;
                        }
                        // Rewinds to the start of the payload so the second pass reads the same
                        // values into the array sized by the first pass.
                        input.rewindToPosition(pos);
                        int i = keys == null ? 0 : keys.length;
                        long[] newArray = new long[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(keys, 0, newArray, 0, i);
                        }
                        // There is no readTag here, because packed values sit back to back with no
                        // tags between them.
                        for (; i < newArray.length; i++) {
                            newArray[i] = input.readInt64();
                        }
                        keys = newArray;
                        input.popLimit(limit);
                        break;
                    }
                    // Tag 162 is field 20 with wire type 2. It replaces any earlier bytes.
                    case 162: {
                        data = input.readBytes();
                        break;
                    }
                }
            }
        }


        /**
         * Starts from a freshly constructed Sync, so keys and records hold only what this input
         * contains.
         */
        public static Sync parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Sync(), data);
        }
    }

	/**
	 * Distinct from ChatProto.Ack, which BatchB and Sync use. seq is always written, offset only
	 * when nonzero, and data only when it differs from the default.
	 */
	final class Ack extends MessageNano {

        /**
         * Field 1, tag 8, written even when zero.
         */
        public long seq;
        /**
         * Field 2, tag 16. Zero is treated as absent and not written.
         */
        public long offset;
        /**
         * Field 20, tag 162. An empty array is the default and is not written.
         */
        public byte[] data;

        public Ack() {
            clear();
        }

        /**
         * Resets seq, offset and data, and marks the cached size stale so it is recounted.
         */
        public Ack clear() {
            seq = 0L;
            offset = 0L;
            data = WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // For seq 1, offset 0 and empty data, the whole message is two bytes: tag 8 and a
            // one-byte varint.
            output.writeInt64(1, seq);
            if (offset != 0L) {
                output.writeInt64(2, offset);
            }
            if (!Arrays.equals(data, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(20, data);
            }

            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Counts the same fields under the same conditions as writeTo. An offset of 200 adds 3
            // bytes: one tag byte and a two-byte varint.
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt64Size(1, seq);

            if (offset != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(2, offset);
            }

            if (!Arrays.equals(data, WireFormatNano.EMPTY_BYTES)) {
                size += CodedOutputByteBufferNano.computeBytesSize(20, data);
            }
            return size;
        }

        /**
         * Ack has no repeated fields, so merging only overwrites seq, offset and data with the
         * last values seen. Unknown tags are skipped.
         */
        public Ack mergeFrom(CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        seq = input.readInt64();
                        break;
                    }
                    // Tag 16 is field 2 as a varint, and it overwrites any earlier offset.
                    case 16:{
                        offset = input.readInt64();
                        break;
                    }
                    // Tag 162 is field 20 with wire type 2. A later occurrence replaces the
                    // earlier bytes.
                    case 162: {
                        data = input.readBytes();
                        break;
                    }
                }
            }
        }

    }
}
