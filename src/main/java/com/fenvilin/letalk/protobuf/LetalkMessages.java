/*
 * Defines protobuf nano message classes that turn their public fields into protobuf wire bytes and
 * read such bytes back. Each class follows the same cycle: reset() sets defaults, writeTo writes
 * fields in field-number order, and computeSerializedSize adds up the same bytes. mergeFrom reads
 * tags one at a time, dispatches on the full tag value, overwrites scalar fields and appends to
 * repeated ones. ItemPage and ItemPageReply share one field layout, and so do
 * ConversationSyncReply and ConversationSyncBody. ConversationSnapshot uses fields 1 to 4 and 20
 * of the sync layout. Repeated fields hold ItemRef messages or int64 ids, and ids are read in both
 * unpacked and packed form.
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
 * protobuf 消息结构。
 */
public interface LetalkMessages extends LetalkBundleMessages, LetalkAccountMessages, LetalkRecordMessages, LetalkChatMessages, LetalkBatchMessages, LetalkDeliveryMessages, LetalkSyncMessages {

    /**
     * Holds two int64 times, two int32 values, a string and an unsigned 32-bit code. Only
     * startTime and endTime are written unconditionally, so a default TimeRange still serializes
     * to two fields of two bytes each.
     */
    final class TimeRange extends MessageNano {
        public long startTime;
        public long endTime;
        public int count;
        public int flags;
        public String name;
        public int code;


        public TimeRange() {
            // Every field starts at the reset() default. The strings start as "" rather than null,
            // which the equals("") checks in writeTo(CodedOutputByteBufferNano) and computeSerializedSize() depend on.
            reset();
        }

        /**
         * Sets cachedSize to -1, which makes the next size request on the MessageNano base
         * recompute the size instead of using a stale one. It returns this so calls can be
         * chained. Call it before reusing an instance with mergeFrom, because mergeFrom only
         * overwrites the fields it finds in the input.
         */
        public TimeRange reset() {
            this.startTime = 0;
            this.endTime = 0;
            this.count = 0;
            this.flags = 0;
            this.name = "";
            this.code = 0;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Fields 1 and 2 are written even when zero. Each condition in this method must match
            // the one in computeSerializedSize(), or the computed size and the bytes written disagree.
            output.writeInt64(1, startTime);
            output.writeInt64(2, endTime);
            // Int32 encoding sign-extends negative values, so a negative count takes ten bytes on
            // the wire, while 1 takes one.
            if (count != 0) {
                output.writeInt32(3, count);
            }
            if (flags != 0) {
                output.writeInt32(4, flags);
            }
            // name must be non-null here, because equals is called on it directly. Both reset()
            // and readString leave it non-null.
            if (!name.equals("")) {
                output.writeString(5, name);
            }
            if (code != 0) {
                // code is written with output.writeUInt32 and sized with CodedOutputByteBufferNano.computeUInt32Size, while count and flags use
                // output.writeInt32 and CodedOutputByteBufferNano.computeInt32Size. The pair used for a field in computeSerializedSize() must follow the one used
                // here.
                output.writeUInt32(6, code);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // The size starts from super.computeSerializedSize() and adds each field under the same condition that
            // writeTo(CodedOutputByteBufferNano) uses to write it.
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt64Size(1, startTime);
            size += CodedOutputByteBufferNano.computeInt64Size(2, endTime);
            if (count != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, count);
            }
            if (flags != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, flags);
            }
            if (!name.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, name);
            }
            if (code != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(6, code);
            }
            return size;
        }

        /**
         * Each case value is the field number shifted left by three, plus the wire type. For
         * example, 8 is field 1 as a varint, 42 is field 5 as a length-delimited value, and 48 is
         * field 6 as a varint. When a field appears twice in the input, the later value wins.
         */
        public TimeRange mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    // readTag returns 0 at the end of the buffer or at the current pushed limit,
                    // which is how a nested or whole-buffer parse stops.
                    case 0: return this;
                    case 8: startTime = input.readInt64(); break;
                    case 16: endTime = input.readInt64(); break;
                    case 24: count = input.readInt32(); break;
                    case 32: flags = input.readInt32(); break;
                    case 42: name = input.readString(); break;
                    case 48: code = input.readUInt32(); break;
                    default:
                        // A false result from WireFormatNano.parseUnknownField ends the merge and returns what has been read
                        // so far. A true result carries on with the next tag.
                        if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                        break;
                }
            }
        }

        /**
         * Reads until the input reports tag 0. A malformed varint or a truncated buffer surfaces
         * as the IOException thrown by the input reader.
         */
        public static TimeRange parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new TimeRange().mergeFrom(input);
        }
    }

    /**
     * Carries a time window, a repeated ItemRef list under field 3, an unsigned total and a title.
     * Its field numbers and types match ItemPageReply, so bytes written by one parse into the
     * other.
     */
    final class ItemPage extends MessageNano {
        public long startTime;
        public long endTime;
        public ItemRef[] items;
        public int total;
        public String title;


        public ItemPage() {
            reset();
        }

        public ItemPage reset() {
            this.startTime = 0;
            this.endTime = 0;
            // items starts as the shared empty ItemRef array. The merge code always allocates a
            // new array before adding to it, so that shared array is never written to.
            this.items = ItemRef.emptyArray();
            this.total = 0;
            this.title = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, startTime);
            output.writeInt64(2, endTime);
            // Null elements are neither written nor counted in computeSerializedSize(), so after a round trip the
            // array holds no nulls.
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    ItemRef item = items[i];
                    if (item != null) output.writeMessage(3, item);
                }
            }
            // total is sent as an unsigned 32-bit varint. A negative int therefore takes five
            // bytes, where Int32 encoding would take ten.
            if (total != 0) {
                output.writeUInt32(4, total);
            }
            if (!title.equals("")) {
                output.writeString(5, title);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt64Size(1, startTime);
            size += CodedOutputByteBufferNano.computeInt64Size(2, endTime);
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    ItemRef item = items[i];
                    if (item != null) size += CodedOutputByteBufferNano.computeMessageSize(3, item);
                }
            }
            if (total != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(4, total);
            }
            if (!title.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, title);
            }
            return size;
        }

        /**
         * Field 3 records accumulate across calls and are not replaced. Merging two inputs that
         * each hold two items leaves four items.
         */
        public ItemPage mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: return this;
                    case 8: startTime = input.readInt64(); break;
                    case 16: endTime = input.readInt64(); break;
                    // getRepeatedFieldArrayLength counts how many records with tag 26 follow one
                    // another, then rewinds, so the array can be sized once per run. For example,
                    // with two existing items and three consecutive records, newArray has length
                    // 5, and reading starts at index 2.
                    case 26: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                        int i = this.items == null ? 0 : this.items.length;
                        ItemRef[] newArray = new ItemRef[i + arrayLength];
                        if (i != 0) System.arraycopy(this.items, 0, newArray, 0, i);
                        // Each pass reads one message and then consumes the tag of the next record
                        // in the run. The counting step guarantees that this next tag is another
                        // 26.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new ItemRef();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // The last record of the run is read outside the loop and its following
                        // tag is not consumed, so the outer readTag sees whatever field comes
                        // next. A run of one record skips the loop entirely.
                        newArray[i] = new ItemRef();
                        input.readMessage(newArray[i]);
                        this.items = newArray;
                        break;
                    }
                    case 32: total = input.readUInt32(); break;
                    case 42: title = input.readString(); break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                        break;
                }
            }
        }

        /**
         * Builds a fresh ItemPage, so no earlier items can leak into the result.
         */
        public static ItemPage parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new ItemPage().mergeFrom(input);
        }
    }

    /**
     * Carries an id, title and update time, repeated ItemRef entries, repeated int64 ids, an
     * unsigned status and level, two strings and a raw payload under field 20. Its layout matches
     * ConversationSyncBody field for field.
     */
    final class ConversationSyncReply extends MessageNano {
        public long id;
        public String title;
        public long updateTime;
        public ItemRef[] entries;
        public long[] ids;
        public int status;
        public String summary;
        public int level;
        public String url;
        public byte[] payload;


        public ConversationSyncReply() {
            reset();
        }

        public ConversationSyncReply reset() {
            this.id = 0;
            this.title = "";
            this.updateTime = 0;
            this.entries = ItemRef.emptyArray();
            // ids starts as the shared empty long array. Merges replace the array and never write
            // into it.
            this.ids = WireFormatNano.EMPTY_LONG_ARRAY;
            this.status = 0;
            this.summary = "";
            this.level = 0;
            this.url = "";
            this.payload = WireFormatNano.EMPTY_BYTES;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, id);
            // title is always written, even when empty, and must be non-null, since writeString
            // encodes it directly.
            output.writeString(2, title);
            output.writeInt64(3, updateTime);
            if (entries != null && entries.length > 0) {
                for (int i = 0; i < entries.length; i++) {
                    ItemRef entry = entries[i];
                    if (entry != null) output.writeMessage(4, entry);
                }
            }
            // ids are written one tag per element, in unpacked form, even though mergeFrom also
            // accepts the packed form.
            if (ids != null && ids.length > 0) {
                for (int i = 0; i < ids.length; i++) {
                    output.writeInt64(5, ids[i]);
                }
            }
            // status is written even when zero, unlike level, and computeSerializedSize() counts it the same way.
            output.writeUInt32(6, status);
            if (!summary.equals("")) {
                output.writeString(7, summary);
            }
            if (level != 0) {
                output.writeUInt32(8, level);
            }
            if (!url.equals("")) {
                output.writeString(9, url);
            }
            // payload is compared by content with WireFormatNano.EMPTY_BYTES, which reset() assigns, so a fresh message
            // leaves field 20 out.
            if (!java.util.Arrays.equals(payload, WireFormatNano.EMPTY_BYTES)) {
                // Field 20 has tag 162, which is too large for one byte, so its tag takes two
                // varint bytes. computeBytesSize accounts for this.
                output.writeBytes(20, payload);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt64Size(1, id);
            size += CodedOutputByteBufferNano.computeStringSize(2, title);
            size += CodedOutputByteBufferNano.computeInt64Size(3, updateTime);
            if (entries != null && entries.length > 0) {
                for (int i = 0; i < entries.length; i++) {
                    ItemRef entry = entries[i];
                    if (entry != null) size += CodedOutputByteBufferNano.computeMessageSize(4, entry);
                }
            }
            // The size of each id is its varint length without a tag. For example, ids {1, 300}
            // give a dataSize of 1 + 2 = 3, and two one-byte tags bring the total to 5.
            if (ids != null && ids.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < ids.length; i++) {
                    dataSize += CodedOutputByteBufferNano.computeInt64SizeNoTag(ids[i]);
                }
                size += dataSize;
                // Each element adds exactly one byte for its tag, because tag 40 is below 128 and
                // fits in a single varint byte.
                size += ids.length * 1;
            }
            size += CodedOutputByteBufferNano.computeUInt32Size(6, status);
            if (!summary.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, summary);
            }
            if (level != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(8, level);
            }
            if (!url.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(9, url);
            }
            if (!java.util.Arrays.equals(payload, WireFormatNano.EMPTY_BYTES)) {
                size += CodedOutputByteBufferNano.computeBytesSize(20, payload);
            }
            return size;
        }

        /**
         * Field 5 arrives as tag 40 when unpacked and as tag 42 when packed. Both branches append
         * to the same ids array, so mixed forms in one input keep their order of arrival.
         */
        public ConversationSyncReply mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: return this;
                    case 8: id = input.readInt64(); break;
                    case 18: title = input.readString(); break;
                    case 24: updateTime = input.readInt64(); break;
                    case 34: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                        int i = this.entries == null ? 0 : this.entries.length;
                        ItemRef[] newArray = new ItemRef[i + arrayLength];
                        if (i != 0) System.arraycopy(this.entries, 0, newArray, 0, i);
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new ItemRef();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new ItemRef();
                        input.readMessage(newArray[i]);
                        this.entries = newArray;
                        break;
                    }
                    // This follows the same run-counting pattern as the repeated message fields,
                    // with readInt64 reading each value in place of a nested message.
                    case 40: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 40);
                        int i = this.ids == null ? 0 : this.ids.length;
                        long[] newArray = new long[i + arrayLength];
                        if (i != 0) System.arraycopy(this.ids, 0, newArray, 0, i);
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readInt64();
                            input.readTag();
                        }
                        newArray[i] = input.readInt64();
                        this.ids = newArray;
                        break;
                    }
                    // The packed length prefix becomes a pushed limit, which means readInt64 and
                    // getBytesUntilLimit see only this field's bytes. For example, a four-byte
                    // packed body holding 1, 2 and 300 counts three elements.
                    case 42: {
                        // packed 编码的 ids：先数出元素个数，再回退读取
                        int limit = input.pushLimit(input.readRawVarint32());
                        int arrayLength = 0;
                        int startPos = input.getPosition();
                        while (input.getBytesUntilLimit() > 0) {
                            input.readInt64();
                            arrayLength++;
                        }
                        // The counting pass has already consumed the bytes, so the reader returns
                        // to startPos and reads the same values again, this time into an array of
                        // the exact size.
                        input.rewindToPosition(startPos);
                        int i = this.ids == null ? 0 : this.ids.length;
                        long[] newArray = new long[i + arrayLength];
                        if (i != 0) System.arraycopy(this.ids, 0, newArray, 0, i);
                        for (; i < newArray.length; i++) {
                            newArray[i] = input.readInt64();
                        }
                        this.ids = newArray;
                        // Restores the limit that was in force before this field. Without it,
                        // later fields would be read against the packed field's limit and parsing
                        // would stop early.
                        input.popLimit(limit);
                        break;
                    }
                    case 48: status = input.readUInt32(); break;
                    case 58: summary = input.readString(); break;
                    case 64: level = input.readUInt32(); break;
                    case 74: url = input.readString(); break;
                    // Tag 162 is field 20 with the length-delimited wire type. readBytes replaces
                    // any earlier payload instead of appending to it.
                    case 162: payload = input.readBytes(); break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                        break;
                }
            }
        }

        /**
         * Builds a new message and fills it from bytes. Failures surface as InvalidProtocolBufferNanoException.
         */
        public static ConversationSyncReply parseFrom(byte[] bytes) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ConversationSyncReply(), bytes);
        }
    }

    /**
     * Uses fields 1 to 4 and 20 with the same numbers and types as the sync messages, so their
     * bytes can be merged into this class. Callers fill it through mergeFrom on an instance.
     */
    final class ConversationSnapshot extends MessageNano {
        public long id;
        public String title;
        public long updateTime;
        public ItemRef[] entries;
        public byte[] payload;


        public ConversationSnapshot() {
            reset();
        }

        public ConversationSnapshot reset() {
            this.id = 0;
            this.title = "";
            this.updateTime = 0;
            // entries starts as ItemRef.emptyArray(), so the first merge copies nothing before
            // appending.
            this.entries = ItemRef.emptyArray();
            this.payload = WireFormatNano.EMPTY_BYTES;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, id);
            output.writeString(2, title);
            output.writeInt64(3, updateTime);
            // As in the other classes, null entries are skipped here and in computeSerializedSize().
            if (entries != null && entries.length > 0) {
                for (int i = 0; i < entries.length; i++) {
                    ItemRef entry = entries[i];
                    if (entry != null) output.writeMessage(4, entry);
                }
            }
            // An empty payload is left out, so a snapshot with no payload ends after its entries.
            if (!java.util.Arrays.equals(payload, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(20, payload);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt64Size(1, id);
            size += CodedOutputByteBufferNano.computeStringSize(2, title);
            size += CodedOutputByteBufferNano.computeInt64Size(3, updateTime);
            if (entries != null && entries.length > 0) {
                for (int i = 0; i < entries.length; i++) {
                    ItemRef entry = entries[i];
                    if (entry != null) size += CodedOutputByteBufferNano.computeMessageSize(4, entry);
                }
            }
            if (!java.util.Arrays.equals(payload, WireFormatNano.EMPTY_BYTES)) {
                size += CodedOutputByteBufferNano.computeBytesSize(20, payload);
            }
            return size;
        }

        /**
         * Tags for fields 5 to 9 of the sync layout have no case here. They go to
         * parseUnknownField, which skips them and keeps reading, so only the shared fields are
         * filled.
         */
        public ConversationSnapshot mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: return this;
                    case 8: id = input.readInt64(); break;
                    case 18: title = input.readString(); break;
                    case 24: updateTime = input.readInt64(); break;
                    case 34: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                        int i = this.entries == null ? 0 : this.entries.length;
                        ItemRef[] newArray = new ItemRef[i + arrayLength];
                        if (i != 0) System.arraycopy(this.entries, 0, newArray, 0, i);
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new ItemRef();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new ItemRef();
                        input.readMessage(newArray[i]);
                        this.entries = newArray;
                        break;
                    }
                    case 162: payload = input.readBytes(); break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                        break;
                }
            }
        }
    }

    /**
     * Has the same fields, numbers and encodings as ItemPage, including the unconditional time
     * fields and the unsigned total.
     */
    final class ItemPageReply extends MessageNano {
        public long startTime;
        public long endTime;
        public ItemRef[] items;
        public int total;
        public String title;


        public ItemPageReply() {
            reset();
        }

        public ItemPageReply reset() {
            this.startTime = 0;
            this.endTime = 0;
            this.items = ItemRef.emptyArray();
            this.total = 0;
            this.title = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, startTime);
            output.writeInt64(2, endTime);
            // Null items are skipped both when writing and when sizing, which keeps computeSerializedSize() equal to
            // the bytes written.
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    ItemRef item = items[i];
                    if (item != null) output.writeMessage(3, item);
                }
            }
            // total is written only when non-zero, so a reader of the bytes sees 0 in both cases.
            if (total != 0) {
                output.writeUInt32(4, total);
            }
            if (!title.equals("")) {
                output.writeString(5, title);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt64Size(1, startTime);
            size += CodedOutputByteBufferNano.computeInt64Size(2, endTime);
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    ItemRef item = items[i];
                    if (item != null) size += CodedOutputByteBufferNano.computeMessageSize(3, item);
                }
            }
            if (total != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(4, total);
            }
            if (!title.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, title);
            }
            return size;
        }

        /**
         * As in ItemPage, field 3 items are appended to any items already present. Call reset()
         * first to parse into a clean instance.
         */
        public ItemPageReply mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: return this;
                    case 8: startTime = input.readInt64(); break;
                    case 16: endTime = input.readInt64(); break;
                    case 26: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                        int i = this.items == null ? 0 : this.items.length;
                        ItemRef[] newArray = new ItemRef[i + arrayLength];
                        if (i != 0) System.arraycopy(this.items, 0, newArray, 0, i);
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new ItemRef();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new ItemRef();
                        input.readMessage(newArray[i]);
                        this.items = newArray;
                        break;
                    }
                    case 32: total = input.readUInt32(); break;
                    case 42: title = input.readString(); break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                        break;
                }
            }
        }

        /**
         * Wraps a fresh instance around mergeFrom. It reads until the input reports tag 0.
         */
        public static ItemPageReply parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new ItemPageReply().mergeFrom(input);
        }
    }

    /**
     * Mirrors ConversationSyncReply field for field, so bytes written by either class parse into
     * the other with every field kept.
     */
    final class ConversationSyncBody extends MessageNano {
        public long id;
        public String title;
        public long updateTime;
        public ItemRef[] entries;
        public long[] ids;
        public int status;
        public String summary;
        public int level;
        public String url;
        public byte[] payload;


        public ConversationSyncBody() {
            reset();
        }

        public ConversationSyncBody reset() {
            this.id = 0;
            this.title = "";
            this.updateTime = 0;
            this.entries = ItemRef.emptyArray();
            this.ids = WireFormatNano.EMPTY_LONG_ARRAY;
            this.status = 0;
            this.summary = "";
            this.level = 0;
            this.url = "";
            this.payload = WireFormatNano.EMPTY_BYTES;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, id);
            output.writeString(2, title);
            output.writeInt64(3, updateTime);
            if (entries != null && entries.length > 0) {
                for (int i = 0; i < entries.length; i++) {
                    ItemRef entry = entries[i];
                    if (entry != null) output.writeMessage(4, entry);
                }
            }
            // Every id is written unpacked under tag 40, one tag byte each, which is what computeSerializedSize()
            // assumes.
            if (ids != null && ids.length > 0) {
                for (int i = 0; i < ids.length; i++) {
                    output.writeInt64(5, ids[i]);
                }
            }
            // status is always written, so even a zero status costs two bytes: one for the tag and
            // one for the value.
            output.writeUInt32(6, status);
            if (!summary.equals("")) {
                output.writeString(7, summary);
            }
            if (level != 0) {
                output.writeUInt32(8, level);
            }
            if (!url.equals("")) {
                output.writeString(9, url);
            }
            if (!java.util.Arrays.equals(payload, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(20, payload);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt64Size(1, id);
            size += CodedOutputByteBufferNano.computeStringSize(2, title);
            size += CodedOutputByteBufferNano.computeInt64Size(3, updateTime);
            if (entries != null && entries.length > 0) {
                for (int i = 0; i < entries.length; i++) {
                    ItemRef entry = entries[i];
                    if (entry != null) size += CodedOutputByteBufferNano.computeMessageSize(4, entry);
                }
            }
            // The one-byte-per-tag term matches the unpacked tag 40 used by writeTo. A packed
            // encoding would need a length prefix and a single tag instead.
            if (ids != null && ids.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < ids.length; i++) {
                    dataSize += CodedOutputByteBufferNano.computeInt64SizeNoTag(ids[i]);
                }
                size += dataSize;
                size += ids.length * 1;
            }
            size += CodedOutputByteBufferNano.computeUInt32Size(6, status);
            if (!summary.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, summary);
            }
            if (level != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(8, level);
            }
            if (!url.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(9, url);
            }
            if (!java.util.Arrays.equals(payload, WireFormatNano.EMPTY_BYTES)) {
                size += CodedOutputByteBufferNano.computeBytesSize(20, payload);
            }
            return size;
        }

        /**
         * Accepts ids in unpacked form (tag 40) and packed form (tag 42). Entries and ids are
         * appended, while scalar, string and payload fields take the last value read.
         */
        public ConversationSyncBody mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: return this;
                    case 8: id = input.readInt64(); break;
                    case 18: title = input.readString(); break;
                    case 24: updateTime = input.readInt64(); break;
                    case 34: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                        int i = this.entries == null ? 0 : this.entries.length;
                        ItemRef[] newArray = new ItemRef[i + arrayLength];
                        if (i != 0) System.arraycopy(this.entries, 0, newArray, 0, i);
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new ItemRef();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new ItemRef();
                        input.readMessage(newArray[i]);
                        this.entries = newArray;
                        break;
                    }
                    // The counting step rewinds after counting, so each readTag inside the loop
                    // consumes the next tag-40 record of the same run.
                    case 40: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 40);
                        int i = this.ids == null ? 0 : this.ids.length;
                        long[] newArray = new long[i + arrayLength];
                        if (i != 0) System.arraycopy(this.ids, 0, newArray, 0, i);
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readInt64();
                            input.readTag();
                        }
                        newArray[i] = input.readInt64();
                        this.ids = newArray;
                        break;
                    }
                    // A packed ids field is read within its own pushed limit, and the original
                    // limit is restored at the end of the branch.
                    case 42: {
                        // packed 编码的 ids：先数出元素个数，再回退读取
                        int limit = input.pushLimit(input.readRawVarint32());
                        int arrayLength = 0;
                        int startPos = input.getPosition();
                        while (input.getBytesUntilLimit() > 0) {
                            input.readInt64();
                            arrayLength++;
                        }
                        // Returning to the start of the packed body lets the second pass fill the
                        // array that the first pass sized.
                        input.rewindToPosition(startPos);
                        int i = this.ids == null ? 0 : this.ids.length;
                        long[] newArray = new long[i + arrayLength];
                        if (i != 0) System.arraycopy(this.ids, 0, newArray, 0, i);
                        for (; i < newArray.length; i++) {
                            newArray[i] = input.readInt64();
                        }
                        this.ids = newArray;
                        input.popLimit(limit);
                        break;
                    }
                    case 48: status = input.readUInt32(); break;
                    case 58: summary = input.readString(); break;
                    case 64: level = input.readUInt32(); break;
                    case 74: url = input.readString(); break;
                    case 162: payload = input.readBytes(); break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                        break;
                }
            }
        }

        /**
         * The whole byte array is one message. Trailing bytes are read as further fields, not as a
         * second message.
         */
        public static ConversationSyncBody parseFrom(byte[] bytes) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ConversationSyncBody(), bytes);
        }
    }
}
