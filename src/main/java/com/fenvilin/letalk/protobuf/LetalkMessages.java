package com.fenvilin.letalk.protobuf;

import com.fenvilin.letalk.protobuf.ChatProto.IdList;
import com.fenvilin.letalk.protobuf.ChatProto.Member;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

/**
 * protobuf 消息结构。
 */
public interface LetalkMessages {

    /**
     * Six fields with numbers 1 to 6. Only startTime and endTime are always written; the others go
     * on the wire only when they differ from the values reset() assigns.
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
            if (count != 0) {
                output.writeInt32(3, count);
            }
            if (flags != 0) {
                output.writeInt32(4, flags);
            }
            // name must not be null here. An empty name is left out entirely, so it parses back as
            // the "" that reset() gives.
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
         * Scalar fields take the last value seen for their tag. Merging into an object that
         * already holds data keeps any field the input does not mention.
         */
        public TimeRange mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // A tag is the field number shifted left by three, plus the wire type. For
                // example, 8 = 1 << 3 | 0 is field 1 as a varint, and 42 = 5 << 3 | 2 is field 5,
                // length-delimited.
                int tag = input.readTag();
                switch (tag) {
                    // Tag 0 ends the loop, since no field has number 0.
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

        public static TimeRange parseFrom(CodedInputByteBufferNano input) throws IOException {
            // A new object means the merge starts from reset() defaults.
            return new TimeRange().mergeFrom(input);
        }
    }

    /**
     * Same field numbers and tags as ItemPageReply, so bytes written by one parse as the other.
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

        public ItemPage mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: return this;
                    case 8: startTime = input.readInt64(); break;
                    case 16: endTime = input.readInt64(); break;
                    case 26: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                        // Existing items are copied forward and the new ones appended. Merging
                        // twice into one object therefore concatenates the lists.
                        int i = this.items == null ? 0 : this.items.length;
                        ItemRef[] newArray = new ItemRef[i + arrayLength];
                        if (i != 0) System.arraycopy(this.items, 0, newArray, 0, i);
                        // Every element but the last is followed by a call matching the one that
                        // yields tag in the outer loop. After the last element, that call is left
                        // to the outer loop, which then sees the next field.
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

        public static ItemPage parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new ItemPage().mergeFrom(input);
        }
    }

    /**
     * Same fields and tags as ConversationSyncBody. ConversationSnapshot uses the same numbers for
     * fields 1 to 4 and 20.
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
            // id, title and updateTime are always written, title even when empty, so title must
            // never be null.
            output.writeInt64(1, id);
            output.writeString(2, title);
            output.writeInt64(3, updateTime);
            if (entries != null && entries.length > 0) {
                for (int i = 0; i < entries.length; i++) {
                    ItemRef entry = entries[i];
                    if (entry != null) output.writeMessage(4, entry);
                }
            }
            // Each id gets its own tag 40 (field 5, varint). Nothing here writes the packed form,
            // even though mergeFrom accepts it.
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
            if (ids != null && ids.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < ids.length; i++) {
                    dataSize += CodedOutputByteBufferNano.computeInt64SizeNoTag(ids[i]);
                }
                size += dataSize;
                // This adds one tag byte per id, since each id carries its own tag 40, which is
                // below 128. With 3 ids, that is 3 bytes on top of the values. A field number
                // above 15 would make each tag two bytes, and this factor would have to change.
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
                        // Existing entries stay in front and the new ones are appended, in input
                        // order.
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
                    case 40: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 40);
                        // The ids read here are appended to any already present, including ids
                        // from an earlier packed block.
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
                    // Tag 42 is 5 << 3 | 2, field 5 in length-delimited form, meaning the packed
                    // ids. Its elements join the same array as the tag-40 form.
                    case 42: {
                        // packed 编码的 ids：先数出元素个数，再回退读取
                        int limit = input.pushLimit(input.readRawVarint32());
                        int arrayLength = 0;
                        int startPos = input.getPosition();
                        while (input.getBytesUntilLimit() > 0) {
                            input.readInt64();
                            arrayLength++;
                        }
                        // Rewinding to startPos lets the loop below read the same elements again,
                        // now into an array of the counted size.
                        input.rewindToPosition(startPos);
                        int i = this.ids == null ? 0 : this.ids.length;
                        long[] newArray = new long[i + arrayLength];
                        if (i != 0) System.arraycopy(this.ids, 0, newArray, 0, i);
                        // Unlike the tag-40 case, no call between elements is needed, because a
                        // packed block has no tag before each value.
                        for (; i < newArray.length; i++) {
                            newArray[i] = input.readInt64();
                        }
                        this.ids = newArray;
                        // The value kept in length at the start of the case is handed back here,
                        // after every element is read, so parsing resumes with the fields that
                        // follow the packed block.
                        input.popLimit(limit);
                        break;
                    }
                    case 48: status = input.readUInt32(); break;
                    case 58: summary = input.readString(); break;
                    case 64: level = input.readUInt32(); break;
                    case 74: url = input.readString(); break;
                    // 162 = 20 << 3 | 2, field 20, length-delimited. The tag needs two bytes since
                    // it exceeds 127.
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
     * Carries fields 1 to 4 and 20 with the same numbers and wire forms as the two
     * ConversationSync classes.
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

        public ConversationSnapshot mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: return this;
                    case 8: id = input.readInt64(); break;
                    case 18: title = input.readString(); break;
                    case 24: updateTime = input.readInt64(); break;
                    // Repeated entries are appended to the existing array, so parsing into a
                    // reused object accumulates them.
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
     * Identical in fields and tags to ItemPage, so the two can read each other's bytes.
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

        public static ItemPageReply parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new ItemPageReply().mergeFrom(input);
        }
    }

    /**
     * Same layout as ConversationSyncReply. Any change to tags or write conditions should be made
     * in both.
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
            if (ids != null && ids.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < ids.length; i++) {
                    dataSize += CodedOutputByteBufferNano.computeInt64SizeNoTag(ids[i]);
                }
                size += dataSize;
                // This adds one byte per id for its one-byte tag 40. For example, 4 ids cost 4 tag
                // bytes plus their varint sizes.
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
                    // Packed form of field 5 (tag 42). Its values append to the same ids array
                    // that tag 40 fills.
                    case 42: {
                        // packed 编码的 ids：先数出元素个数，再回退读取
                        int limit = input.pushLimit(input.readRawVarint32());
                        int arrayLength = 0;
                        int startPos = input.getPosition();
                        while (input.getBytesUntilLimit() > 0) {
                            input.readInt64();
                            arrayLength++;
                        }
                        // Returning to startPos lets the second pass read exactly the counted
                        // elements.
                        input.rewindToPosition(startPos);
                        int i = this.ids == null ? 0 : this.ids.length;
                        long[] newArray = new long[i + arrayLength];
                        if (i != 0) System.arraycopy(this.ids, 0, newArray, 0, i);
                        for (; i < newArray.length; i++) {
                            newArray[i] = input.readInt64();
                        }
                        this.ids = newArray;
                        // The limit taken at the start of this case is handed back only after
                        // every element is read. Handing it back earlier would let the element
                        // loop run past the packed block.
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
         * Starts from a new object, so entries and ids begin empty and hold only what bytes
         * contains.
         */
        public static ConversationSyncBody parseFrom(byte[] bytes) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ConversationSyncBody(), bytes);
        }
    }

    /**
     * Every message here follows one pattern. The constructor calls reset(), writeTo(output) writes the
     * fields, computeSerializedSize() sums sizes for exactly the fields writeTo(output) writes under the same conditions, and
     * mergeFrom reads tags until it gets 0 or the default branch stops it. A change to what writeTo(output)
     * writes needs the same change in computeSerializedSize(), or the two disagree.
     */

    /**
     * Tags in mergeFrom are the field number times 8 plus the wire type. For example, 8 = 1*8+0,
     * 18 = 2*8+2, 34 = 4*8+2 and 162 = 20*8+2.
     */
    public static final class MessageBundle extends com.google.protobuf.nano.MessageNano {

        public long timestamp;

        public String title;

        public long count;

        public ItemRef[] items;

        public byte[] payload;

        public MessageBundle() {
            reset();
        }

        public MessageBundle reset() {
            timestamp = 0L;
            title = "";
            count = 0L;
            items = ItemRef.emptyArray();
            payload = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws java.io.IOException {
            // Fields 1 to 3 are written even when they hold their reset values. Only items and
            // payload are ever left out.
            output.writeInt64(1, this.timestamp);
            output.writeString(2, this.title);
            output.writeInt64(3, this.count);
            // Null entries in items are skipped, so fewer field-4 records than items.length can be
            // written. computeSerializedSize() skips the same entries.
            if (this.items != null && this.items.length > 0) {
                for (int i = 0; i < this.items.length; i++) {
                    ItemRef element = this.items[i];
                    if (element != null) {
                        output.writeMessage(4, element);
                    }
                }
            }
            // Arrays.equals compares contents, so a payload with the same bytes as the reset
            // constant is not written either. After reset() no field 20 is written.
            if (!java.util.Arrays.equals(this.payload, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(20, this.payload);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Starts from super.computeSerializedSize(), so whatever the base class contributes is counted along with
            // the fields below.
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, this.timestamp);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(2, this.title);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(3, this.count);
            if (this.items != null && this.items.length > 0) {
                for (int i = 0; i < this.items.length; i++) {
                    ItemRef element = this.items[i];
                    if (element != null) {
                        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(4, element);
                    }
                }
            }
            if (!java.util.Arrays.equals(this.payload, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(20, this.payload);
            }
            return size;
        }


        public MessageBundle mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
            // Each pass reads one tag and dispatches on it. Scalar fields are overwritten, so when
            // a tag repeats, the last value wins.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    // A tag of 0 ends the loop and returns the message as filled so far.
                    case 0:
                        return this;
                    default: {
                        // Tags not listed here are handed to WireFormatNano.parseUnknownField. A false result stops parsing
                        // early and keeps the fields read up to that point.
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        this.timestamp = input.readInt64();
                        break;
                    }
                    case 18: {
                        this.title = input.readString();
                        break;
                    }
                    case 24: {
                        this.count = input.readInt64();
                        break;
                    }
                    // Repeated field 4: new elements are appended after those already in items, so
                    // merging twice accumulates rather than replaces.
                    case 34: {
                        int arrayLength = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                        int i = this.items == null ? 0 : this.items.length;
                        ItemRef[] newArray = new ItemRef[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.items, 0, newArray, 0, i);
                        }
                        // All but the last element are read here, each followed by input.readTag(), the
                        // same call the outer loop uses to get a tag. The last element is read
                        // after the loop without that call, so the outer loop's input.readTag() reads
                        // the tag that follows it. With 2 existing items and arrayLength 3,
                        // newArray has 5 slots: indices 2 and 3 are filled in the loop and index 4
                        // after it.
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
                    // Field 20 with wire type 2. Because 162 is above 127, its varint tag takes
                    // two bytes.
                    case 162: {
                        this.payload = input.readBytes();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Field 4 is a repeated long that mergeFrom accepts in two wire forms, tag 32 for one value
     * per tag and tag 34 for a run. Both forms append to values.
     */
    public static final class CounterList extends com.google.protobuf.nano.MessageNano {

        public int kind;

        public String label;

        public long total;

        public long[] values;

        public byte[] extra;

        public CounterList() {
            reset();
        }

        /**
         * Sets values and extra to shared constants, not null; extra then matches the comparison
         * in writeTo(output), so no field 20 is written.
         */
        public CounterList reset() {
            kind = 0;
            label = "";
            total = 0L;
            values = com.google.protobuf.nano.WireFormatNano.EMPTY_LONG_ARRAY;
            extra = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws java.io.IOException {
            output.writeUInt32(1, this.kind);
            output.writeString(2, this.label);
            output.writeInt64(3, this.total);
            // Each value is written as its own field-4 entry, never as one run, which is why computeSerializedSize()
            // counts a separate tag byte for every value.
            if (this.values != null && this.values.length > 0) {
                for (int i = 0; i < this.values.length; i++) {
                    output.writeInt64(4, this.values[i]);
                }
            }
            if (!java.util.Arrays.equals(this.extra, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(20, this.extra);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(1, this.kind);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(2, this.label);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(3, this.total);
            if (this.values != null && this.values.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < this.values.length; i++) {
                    // dataSize covers only the values; the tag bytes are added separately below.
                    dataSize += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64SizeNoTag(this.values[i]);
                }
                size += dataSize;
                // Adds one tag byte per value, because tag 32 is below 128 and fits in a single
                // varint byte. With values {5, 300, 7} this adds 3, on top of the value bytes
                // summed in dataSize.
                size += 1 * this.values.length;
            }
            if (!java.util.Arrays.equals(this.extra, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(20, this.extra);
            }
            return size;
        }


        public CounterList mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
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
                        this.kind = input.readUInt32();
                        break;
                    }
                    case 18: {
                        this.label = input.readString();
                        break;
                    }
                    case 24: {
                        this.total = input.readInt64();
                        break;
                    }
                    case 32: {
                        int arrayLength = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(input, 32);
                        int i = this.values == null ? 0 : this.values.length;
                        long[] newArray = new long[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.values, 0, newArray, 0, i);
                        }
                        // Same pattern as the items field of MessageBundle: earlier values are
                        // copied first, and the final value is read without the trailing input.readTag()
                        // call. With 1 existing value and arrayLength 2, index 1 is filled in the
                        // loop and index 2 after it.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readInt64();
                            input.readTag();
                        }
                        newArray[i] = input.readInt64();
                        this.values = newArray;
                        break;
                    }
                    // Field 4 in its length-delimited form, tag 34 = 4*8+2, holding a run of
                    // values. The first loop only counts the values in the run, so the array is
                    // sized once. input.rewindToPosition(startPos) is called before the second loop, which reads
                    // exactly that many values into the new array after any already in values.
                    case 34: {
                        int limit = input.pushLimit(input.readRawVarint32());
                        int arrayLength = 0;
                        int startPos = input.getPosition();
                        while (input.getBytesUntilLimit() > 0) {
                            input.readInt64();
                            arrayLength++;
                        }
                        input.rewindToPosition(startPos);
                        int i = this.values == null ? 0 : this.values.length;
                        long[] newArray = new long[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.values, 0, newArray, 0, i);
                        }
                        // No input.readTag() call sits between values here, unlike the tag-32 branch,
                        // since values inside one run carry no tags of their own.
                        for (; i < newArray.length; i++) {
                            newArray[i] = input.readInt64();
                        }
                        this.values = newArray;
                        // limit comes from the call made before the run was read and is passed
                        // back to input.readInt32 only after the fill loop; keep that order.
                        input.popLimit(limit);
                        break;
                    }
                    case 162: {
                        this.extra = input.readBytes();
                        break;
                    }
                }
            }
        }

        public static CounterList parseFrom(byte[] data)
                throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
            return com.google.protobuf.nano.MessageNano.mergeFrom(new CounterList(), data);
        }
    }

    /**
     * version is always written, and blob only when its content differs from the reset constant.
     */
    public static final class BlobRecord extends com.google.protobuf.nano.MessageNano {

        public long version;

        public byte[] blob;

        public BlobRecord() {
            reset();
        }

        /**
         * Sets blob to the same constant that writeTo(output) compares against, so a fresh record writes
         * only field 1.
         */
        public BlobRecord reset() {
            version = 0L;
            blob = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws java.io.IOException {
            output.writeInt64(1, this.version);
            if (!java.util.Arrays.equals(this.blob, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(20, this.blob);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, this.version);
            if (!java.util.Arrays.equals(this.blob, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(20, this.blob);
            }
            return size;
        }


        public BlobRecord mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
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
                        this.version = input.readInt64();
                        break;
                    }
                    case 162: {
                        this.blob = input.readBytes();
                        break;
                    }
                }
            }
        }
    }

    /**
     * memberCount and flags are left out when 0, and owner when null. kind, label, both timestamps
     * and description are always written.
     */
    public static final class GroupInfo extends com.google.protobuf.nano.MessageNano {

        public int kind;

        public String label;

        public long createdAt;

        public long updatedAt;

        public int memberCount;

        public PackedLongs owner;

        public String description;

        public int flags;

        public byte[] avatar;

        public GroupInfo() {
            reset();
        }

        public GroupInfo reset() {
            kind = 0;
            label = "";
            createdAt = 0L;
            updatedAt = 0L;
            memberCount = 0;
            owner = null;
            description = "";
            flags = 0;
            avatar = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws java.io.IOException {
            output.writeUInt32(1, this.kind);
            output.writeString(2, this.label);
            output.writeInt64(3, this.createdAt);
            output.writeInt64(4, this.updatedAt);
            // Left out when 0, whereas ChannelInfo writes its memberCount unconditionally. Either
            // way a reader ends with 0 after reset() when the field is missing.
            if (this.memberCount != 0) {
                output.writeUInt32(5, this.memberCount);
            }
            if (this.owner != null) {
                output.writeMessage(6, this.owner);
            }
            output.writeString(7, this.description);
            if (this.flags != 0) {
                output.writeUInt32(8, this.flags);
            }
            if (!java.util.Arrays.equals(this.avatar, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(20, this.avatar);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(1, this.kind);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(2, this.label);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(3, this.createdAt);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(4, this.updatedAt);
            if (this.memberCount != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(5, this.memberCount);
            }
            if (this.owner != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(6, this.owner);
            }
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(7, this.description);
            if (this.flags != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(8, this.flags);
            }
            if (!java.util.Arrays.equals(this.avatar, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(20, this.avatar);
            }
            return size;
        }


        public GroupInfo mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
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
                        this.kind = input.readUInt32();
                        break;
                    }
                    case 18: {
                        this.label = input.readString();
                        break;
                    }
                    case 24: {
                        this.createdAt = input.readInt64();
                        break;
                    }
                    case 32: {
                        this.updatedAt = input.readInt64();
                        break;
                    }
                    case 40: {
                        this.memberCount = input.readUInt32();
                        break;
                    }
                    // An existing owner is reused rather than replaced, so a second field-6 entry
                    // is read into the same instance. reset() sets owner to null, so the first
                    // entry creates it.
                    case 50: {
                        if (this.owner == null) {
                            this.owner = new PackedLongs();
                        }
                        input.readMessage(this.owner);
                        break;
                    }
                    case 58: {
                        this.description = input.readString();
                        break;
                    }
                    case 64: {
                        this.flags = input.readUInt32();
                        break;
                    }
                    case 162: {
                        this.avatar = input.readBytes();
                        break;
                    }
                }
            }
        }

        public static GroupInfo parseFrom(byte[] data)
                throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
            return com.google.protobuf.nano.MessageNano.mergeFrom(new GroupInfo(), data);
        }
    }

    /**
     * Unlike the other messages here, this one has no field 20, and parseFrom reads from CodedInputByteBufferNano
     * rather than a byte array.
     */
    public static final class ChatRecord extends com.google.protobuf.nano.MessageNano {

        public long recordId;

        public String name;

        public int status;

        public int level;

        public long createdAt;

        public PackedLongs owner;

        public ChatRecord() {
            reset();
        }

        public ChatRecord reset() {
            recordId = 0L;
            name = "";
            status = 0;
            level = 0;
            createdAt = 0L;
            owner = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws java.io.IOException {
            output.writeInt64(1, this.recordId);
            output.writeString(2, this.name);
            output.writeUInt32(3, this.status);
            output.writeUInt32(4, this.level);
            output.writeInt64(5, this.createdAt);
            if (this.owner != null) {
                output.writeMessage(6, this.owner);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, this.recordId);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(2, this.name);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(3, this.status);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(4, this.level);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(5, this.createdAt);
            if (this.owner != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(6, this.owner);
            }
            return size;
        }


        public ChatRecord mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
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
                        this.recordId = input.readInt64();
                        break;
                    }
                    case 18: {
                        this.name = input.readString();
                        break;
                    }
                    case 24: {
                        this.status = input.readUInt32();
                        break;
                    }
                    case 32: {
                        this.level = input.readUInt32();
                        break;
                    }
                    case 40: {
                        this.createdAt = input.readInt64();
                        break;
                    }
                    case 50: {
                        if (this.owner == null) {
                            this.owner = new PackedLongs();
                        }
                        input.readMessage(this.owner);
                        break;
                    }
                }
            }
        }

        /**
         * Starts from a new record, so no earlier state carries over, and reads until tag 0 or
         * until the default branch stops.
         */
        public static ChatRecord parseFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new ChatRecord().mergeFrom(input);
        }
    }

    public static final class MessageEntry extends com.google.protobuf.nano.MessageNano {

        public long messageId;

        public long sequence;

        public int type;

        public int subtype;

        public String text;

        public PackedLongs sender;

        public int encoding;

        public MessageEntry() {
            reset();
        }

        public MessageEntry reset() {
            messageId = 0L;
            sequence = 0L;
            type = 0;
            subtype = 0;
            text = "";
            sender = null;
            encoding = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws java.io.IOException {
            output.writeInt64(1, this.messageId);
            output.writeInt64(2, this.sequence);
            output.writeUInt32(3, this.type);
            output.writeUInt32(4, this.subtype);
            output.writeString(5, this.text);
            if (this.sender != null) {
                output.writeMessage(6, this.sender);
            }
            // Written only when nonzero, through output.writeInt32 and sized with CodedOutputByteBufferNano.computeInt32Size, unlike the other
            // int fields, which use output.writeUInt32 and CodedOutputByteBufferNano.computeUInt32Size. The pair at 668 must stay matched to this
            // call.
            if (this.encoding != 0) {
                output.writeInt32(7, this.encoding);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, this.messageId);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(2, this.sequence);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(3, this.type);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(4, this.subtype);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(5, this.text);
            if (this.sender != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(6, this.sender);
            }
            if (this.encoding != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(7, this.encoding);
            }
            return size;
        }


        public MessageEntry mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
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
                        this.messageId = input.readInt64();
                        break;
                    }
                    case 16: {
                        this.sequence = input.readInt64();
                        break;
                    }
                    case 24: {
                        this.type = input.readUInt32();
                        break;
                    }
                    case 32: {
                        this.subtype = input.readUInt32();
                        break;
                    }
                    case 42: {
                        this.text = input.readString();
                        break;
                    }
                    // Same reuse rule as owner in GroupInfo: a repeated field-6 entry goes into
                    // the existing sender.
                    case 50: {
                        if (this.sender == null) {
                            this.sender = new PackedLongs();
                        }
                        input.readMessage(this.sender);
                        break;
                    }
                    // Only the values listed are stored. Any other value is read and dropped,
                    // which leaves encoding as it was, 0 after reset(). A value such as 10 or 100
                    // is therefore ignored.
                    case 56: {
                        int value = input.readInt32();
                        switch (value) {
                            default:
                                break;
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
                                this.encoding = value;
                                break;
                            }
                        }
                        break;
                    }
                }
            }
        }

        /**
         * Starts from a new entry each time; encoding stays 0 unless a listed value is read.
         */
        public static MessageEntry parseFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new MessageEntry().mergeFrom(input);
        }
    }

    /**
     * fromId, toId and nickname are always written; extra is written only when its content differs
     * from the reset constant.
     */
    public static final class UserProfile extends com.google.protobuf.nano.MessageNano {

        public long fromId;

        public long toId;

        public String nickname;

        public byte[] extra;

        public UserProfile() {
            reset();
        }

        public UserProfile reset() {
            fromId = 0L;
            toId = 0L;
            nickname = "";
            extra = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws java.io.IOException {
            output.writeInt64(1, this.fromId);
            output.writeInt64(2, this.toId);
            output.writeString(3, this.nickname);
            if (!java.util.Arrays.equals(this.extra, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(20, this.extra);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, this.fromId);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(2, this.toId);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(3, this.nickname);
            if (!java.util.Arrays.equals(this.extra, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(20, this.extra);
            }
            return size;
        }


        public UserProfile mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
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
                        this.fromId = input.readInt64();
                        break;
                    }
                    case 16: {
                        this.toId = input.readInt64();
                        break;
                    }
                    case 26: {
                        this.nickname = input.readString();
                        break;
                    }
                    case 162: {
                        this.extra = input.readBytes();
                        break;
                    }
                }
            }
        }
    }

    public static final class ChannelInfo extends com.google.protobuf.nano.MessageNano {

        public int kind;

        public String label;

        public long createdAt;

        public long updatedAt;

        public int memberCount;

        public PackedLongs owner;

        public int level;

        public String topic;

        public int visibility;

        public byte[] extra;

        public ChannelInfo() {
            reset();
        }

        public ChannelInfo reset() {
            kind = 0;
            label = "";
            createdAt = 0L;
            updatedAt = 0L;
            memberCount = 0;
            owner = null;
            level = 0;
            topic = "";
            visibility = 0;
            extra = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws java.io.IOException {
            output.writeUInt32(1, this.kind);
            output.writeString(2, this.label);
            output.writeInt64(3, this.createdAt);
            output.writeInt64(4, this.updatedAt);
            output.writeUInt32(5, this.memberCount);
            if (this.owner != null) {
                output.writeMessage(6, this.owner);
            }
            if (this.level != 0) {
                output.writeUInt32(7, this.level);
            }
            // An empty topic is not written, and computeSerializedSize() skips it under the same test at 942.
            if (!this.topic.equals("")) {
                output.writeString(8, this.topic);
            }
            // Written only when nonzero, through output.writeInt32 and sized with CodedOutputByteBufferNano.computeInt32Size at 946. Change both
            // together.
            if (this.visibility != 0) {
                output.writeInt32(9, this.visibility);
            }
            if (!java.util.Arrays.equals(this.extra, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(20, this.extra);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(1, this.kind);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(2, this.label);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(3, this.createdAt);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(4, this.updatedAt);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(5, this.memberCount);
            if (this.owner != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(6, this.owner);
            }
            if (this.level != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(7, this.level);
            }
            if (!this.topic.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(8, this.topic);
            }
            if (this.visibility != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(9, this.visibility);
            }
            if (!java.util.Arrays.equals(this.extra, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(20, this.extra);
            }
            return size;
        }


        public ChannelInfo mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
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
                        this.kind = input.readUInt32();
                        break;
                    }
                    case 18: {
                        this.label = input.readString();
                        break;
                    }
                    case 24: {
                        this.createdAt = input.readInt64();
                        break;
                    }
                    case 32: {
                        this.updatedAt = input.readInt64();
                        break;
                    }
                    case 40: {
                        this.memberCount = input.readUInt32();
                        break;
                    }
                    case 50: {
                        if (this.owner == null) {
                            this.owner = new PackedLongs();
                        }
                        input.readMessage(this.owner);
                        break;
                    }
                    case 56: {
                        this.level = input.readUInt32();
                        break;
                    }
                    case 66: {
                        this.topic = input.readString();
                        break;
                    }
                    // The accepted values are the same list as for MessageEntry.encoding. An
                    // unlisted value is dropped and visibility keeps its previous value.
                    case 72: {
                        int value = input.readInt32();
                        switch (value) {
                            default:
                                break;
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
                                this.visibility = value;
                                break;
                            }
                        }
                        break;
                    }
                    case 162: {
                        this.extra = input.readBytes();
                        break;
                    }
                }
            }
        }

        public static ChannelInfo parseFrom(byte[] data)
                throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
            return com.google.protobuf.nano.MessageNano.mergeFrom(new ChannelInfo(), data);
        }
    }

    public static final class ReadReceipt2 extends com.google.protobuf.nano.MessageNano {

        public long messageId;

        public long readAt;

        public int reader;

        public String note;

        public byte[] extra;

        public ReadReceipt2() {
            reset();
        }

        public ReadReceipt2 reset() {
            messageId = 0L;
            readAt = 0L;
            reader = 0;
            note = "";
            extra = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws java.io.IOException {
            output.writeInt64(1, this.messageId);
            output.writeInt64(2, this.readAt);
            output.writeUInt32(3, this.reader);
            // An empty note is not written, matching the test in computeSerializedSize().
            if (!this.note.equals("")) {
                output.writeString(4, this.note);
            }
            if (!java.util.Arrays.equals(this.extra, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(20, this.extra);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, this.messageId);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(2, this.readAt);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(3, this.reader);
            if (!this.note.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(4, this.note);
            }
            if (!java.util.Arrays.equals(this.extra, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(20, this.extra);
            }
            return size;
        }


        public ReadReceipt2 mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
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
                        this.messageId = input.readInt64();
                        break;
                    }
                    case 16: {
                        this.readAt = input.readInt64();
                        break;
                    }
                    case 24: {
                        this.reader = input.readUInt32();
                        break;
                    }
                    case 34: {
                        this.note = input.readString();
                        break;
                    }
                    case 162: {
                        this.extra = input.readBytes();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Each nested class writes its fields in writeTo(CodedOutputByteBufferNano), sizes them in computeSerializedSize() and reads them in mergeFrom,
     * and the three must agree on field numbers, on which fields are skipped at their default, and on
     * which write, size and read calls each field uses. A read tag is the field number times 8 plus a
     * wire type: 8 is field 1 with type 0, 18 is field 2 with type 2, 120 is field 15 and 128 is field
     * 16.
     */

    /**
     * Repeated long field 1. writeTo(CodedOutputByteBufferNano) writes one tag per element, but mergeFrom accepts both the
     * per-element form (tag 8) and the packed form (tag 10 = 1 × 8 + 2). Both forms append to
     * whatever values already holds.
     */
    final class PackedLongs extends com.google.protobuf.nano.MessageNano {
        public long[] values;

        public PackedLongs() {
            reset();
        }

        public PackedLongs reset() {
            values = WireFormatNano.EMPTY_LONG_ARRAY;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // A null or empty array writes nothing for field 1, so either one reads back the same
            // way.
            if (values != null && values.length > 0) {
                for (int i = 0; i < values.length; i++) {
                    output.writeInt64(1, values[i]);
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int i;
            int size = super.computeSerializedSize();
            if (values != null && values.length > 0) {
                int dataSize = 0;
                for (long element : values) {
                    dataSize += CodedOutputByteBufferNano.computeInt64SizeNoTag(element);
                }
                int size2 = size + dataSize;
                // Each element is written with its own field-1 tag, and tag 8 fits in one byte, so
                // one extra byte is counted per element. For example, elements that size to 1 and
                // 2 bytes give 3 + 2 = 5 bytes.
                int dataCount = values.length;
                i = size2 + (dataCount * 1);
            } else {
                i = size;
            }
            return i;
        }

        /**
         * This does not clear values first. Values from earlier calls, and from earlier blocks in
         * the same input, stay in front of the new ones. The loop stops on tag 0, or when WireFormatNano.parseUnknownField
         * returns false for an unknown tag.
         */
        public PackedLongs mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        // unpacked repeated values, one tag per element
                        int arraySize = WireFormatNano.getRepeatedFieldArrayLength(input, 8);
                        // The old values are copied to the front, and arraySize new slots follow
                        // them. With 2 existing values and arraySize 3, the new array has length
                        // 5.
                        long[] newArray = new long[((values == null ? 0 : values.length) + arraySize)];
                        if (values != null) {
                            System.arraycopy(values, 0, newArray, 0, values.length);
                        }
                        int i = values == null ? 0 : values.length;
                        // Every value except the last is followed by a call to input.readTag() before
                        // the next value is read. In the example, slots 2 and 3 are filled here
                        // and slot 4 after the loop.
                        while (i < newArray.length - 1) {
                            newArray[i] = input.readInt64();
                            input.readTag();
                            i++;
                        }
                        // The last value is read without that extra call. The outer loop's next
                        // input.readTag() then supplies the following tag, so no tag is skipped.
                        newArray[i] = input.readInt64();
                        values = newArray;
                        continue;
                    case 10:
                        // packed values: count them first, then rewind and read
                        int limit = input.pushLimit(input.readRawVarint32());
                        // The position is saved so the counting pass can be undone at
                        // input.rewindToPosition(pos), and the fill pass then reads the same bytes again.
                        int pos = input.getPosition();
                        int arraySize2 = 0;
                        while (input.getBytesUntilLimit() > 0) {
                            input.readInt64();
                            arraySize2++;
                        }
                        input.rewindToPosition(pos);
                        long[] newArray2 = new long[((values == null ? 0 : values.length) + arraySize2)];
                        if (values != null) {
                            System.arraycopy(values, 0, newArray2, 0, values.length);
                        }
                        int i2 = values == null ? 0 : values.length;
                        // This fills exactly the number of slots counted above. The count and the
                        // fill must see the same bytes, or the array ends up short or overfull.
                        while (i2 < newArray2.length) {
                            newArray2[i2] = input.readInt64();
                            i2++;
                        }
                        values = newArray2;
                        // This call takes the value returned before the counting pass. It must run
                        // once for each packed block, after the values are read.
                        input.popLimit(limit);
                        continue;
                    default:
                        // Unknown tags go to WireFormatNano.parseUnknownField. A false result ends parsing and keeps what was
                        // read so far.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Field 1 (code) is always written, even when it is 0. The other fields are written only when
     * they differ from their reset value, and a field that was not sent reads back as that
     * default.
     */
    final class ItemInfo extends com.google.protobuf.nano.MessageNano {
        public int code;
        public String name;
        public int kind;
        public long size;
        public int level;
        public long offset;

        public ItemInfo() {
            reset();
        }

        public ItemInfo reset() {
            code = 0;
            // Strings start as "" rather than null because writeTo(CodedOutputByteBufferNano) and computeSerializedSize() call equals on them. A
            // null here throws NullPointerException when writing or sizing.
            name = "";
            kind = 0;
            size = 0;
            level = 0;
            offset = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeUInt32(1, code);
            if (!name.equals("")) {
                output.writeString(2, name);
            }
            if (kind != 0) {
                output.writeUInt32(3, kind);
            }
            if (size != 0) {
                output.writeInt64(4, size);
            }
            if (level != 0) {
                output.writeUInt32(15, level);
            }
            if (offset != 0) {
                output.writeInt64(16, offset);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int i;
            // The local variable size hides the size field, so below the field has to be reached
            // as this.size.
            int size = super.computeSerializedSize() + CodedOutputByteBufferNano.computeUInt32Size(1, code);
            if (!name.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, name);
            }
            if (kind != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(3, kind);
            }
            // This is the field and not the running total. Dropping "this." would test the total,
            // which is never 0 here.
            if (this.size != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(4, this.size);
            }
            if (level != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(15, level);
            }
            if (offset != 0) {
                i = size + CodedOutputByteBufferNano.computeInt64Size(16, offset);
            } else {
                i = size;
            }
            return i;
        }

        /**
         * Fields are not reset before reading. A field missing from the input keeps its current
         * value, and if a tag occurs twice, the last value wins.
         */
        public ItemInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        code = input.readUInt32();
                        continue;
                    case 18:
                        name = input.readString();
                        continue;
                    case 24:
                        kind = input.readUInt32();
                        continue;
                    case 32:
                        size = input.readInt64();
                        continue;
                    case 120:
                        level = input.readUInt32();
                        continue;
                    case 128:
                        offset = input.readInt64();
                        continue;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * This starts from a new instance, so fields not present in data keep their reset
         * defaults.
         */
        public static ItemInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ItemInfo(), data);
        }
    }

    final class Quota extends com.google.protobuf.nano.MessageNano {
        public int id;
        public long timestamp;
        public int count;
        public long expiry;

        public Quota() {
            reset();
        }

        public Quota reset() {
            id = 0;
            timestamp = 0L;
            count = 0;
            expiry = 0L;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // id and timestamp are written even when they are 0. Only count and expiry are left
            // out at 0.
            output.writeUInt32(1, id);
            output.writeInt64(2, timestamp);
            if (count != 0) {
                output.writeUInt32(15, count);
            }
            if (expiry != 0) {
                output.writeInt64(16, expiry);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int i;
            // This must include the same always-written fields as writeTo(CodedOutputByteBufferNano): id and timestamp, with
            // no check for zero.
            int size = super.computeSerializedSize() + CodedOutputByteBufferNano.computeUInt32Size(1, id) + CodedOutputByteBufferNano.computeInt64Size(2, timestamp);
            if (count != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(15, count);
            }
            if (expiry != 0) {
                i = size + CodedOutputByteBufferNano.computeInt64Size(16, expiry);
            } else {
                i = size;
            }
            return i;
        }

        public Quota mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        id = input.readUInt32();
                        continue;
                    case 16:
                        timestamp = input.readInt64();
                        continue;
                    case 120:
                        count = input.readUInt32();
                        continue;
                    case 128:
                        expiry = input.readInt64();
                        continue;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Same layout as ItemInfo without field 4. Field 1 is always written, and fields 2, 3, 15 and
     * 16 only when they are not default.
     */
    final class Notice extends com.google.protobuf.nano.MessageNano {
        public int id;
        public String title;
        public int state;
        public int rank;
        public long score;

        public Notice() {
            reset();
        }

        public Notice reset() {
            id = 0;
            title = "";
            state = 0;
            rank = 0;
            score = 0L;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeUInt32(1, id);
            if (!title.equals("")) {
                output.writeString(2, title);
            }
            if (state != 0) {
                output.writeUInt32(3, state);
            }
            if (rank != 0) {
                output.writeUInt32(15, rank);
            }
            if (score != 0) {
                output.writeInt64(16, score);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int i;
            int size = super.computeSerializedSize() + CodedOutputByteBufferNano.computeUInt32Size(1, id);
            if (!title.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, title);
            }
            if (state != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(3, state);
            }
            if (rank != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(15, rank);
            }
            if (score != 0) {
                i = size + CodedOutputByteBufferNano.computeInt64Size(16, score);
            } else {
                i = size;
            }
            return i;
        }

        public Notice mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        id = input.readUInt32();
                        continue;
                    case 18:
                        title = input.readString();
                        continue;
                    case 24:
                        state = input.readUInt32();
                        continue;
                    case 120:
                        rank = input.readUInt32();
                        continue;
                    case 128:
                        score = input.readInt64();
                        continue;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static Notice parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Notice(), data);
        }
    }

    /**
     * Unlike ItemInfo and Notice, userId and nickname are both written unconditionally. An empty
     * nickname is still sent.
     */
    final class TransferInfo extends com.google.protobuf.nano.MessageNano {
        public long userId;
        public String nickname;
        public long sequence;
        public int status;
        public int flags;
        public long total;

        public TransferInfo() {
            reset();
        }

        public TransferInfo reset() {
            userId = 0L;
            nickname = "";
            sequence = 0L;
            status = 0;
            flags = 0;
            total = 0L;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, userId);
            // nickname must not be null. It is written without the check the other string fields
            // use.
            output.writeString(2, nickname);
            if (sequence != 0) {
                output.writeInt64(3, sequence);
            }
            if (status != 0) {
                // status uses a different write call, size call (CodedOutputByteBufferNano.computeInt32Size) and read call (input.readInt32)
                // from the other int fields. All three must be changed together.
                output.writeInt32(4, status);
            }
            if (flags != 0) {
                output.writeUInt32(15, flags);
            }
            if (total != 0) {
                output.writeInt64(16, total);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int i;
            // The two unconditional fields are counted here without checks, matching the first two
            // writes in writeTo(CodedOutputByteBufferNano).
            int size = super.computeSerializedSize() + CodedOutputByteBufferNano.computeInt64Size(1, userId) + CodedOutputByteBufferNano.computeStringSize(2, nickname);
            if (sequence != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(3, sequence);
            }
            if (status != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, status);
            }
            if (flags != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(15, flags);
            }
            if (total != 0) {
                i = size + CodedOutputByteBufferNano.computeInt64Size(16, total);
            } else {
                i = size;
            }
            return i;
        }

        public TransferInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        userId = input.readInt64();
                        continue;
                    case 18:
                        nickname = input.readString();
                        continue;
                    case 24:
                        sequence = input.readInt64();
                        continue;
                    case 32:
                        // The read call must stay paired with the write used for status in writeTo(CodedOutputByteBufferNano).
                        status = input.readInt32();
                        continue;
                    case 120:
                        flags = input.readUInt32();
                        continue;
                    case 128:
                        total = input.readInt64();
                        continue;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Field 3 is not used. A tag 24 arriving here goes to WireFormatNano.parseUnknownField like any other unknown tag.
     */
    final class Contact extends com.google.protobuf.nano.MessageNano {
        public int id;
        public String label;
        public int mode;
        public long amount;

        public Contact() {
            reset();
        }

        public Contact reset() {
            id = 0;
            label = "";
            mode = 0;
            amount = 0L;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeUInt32(1, id);
            if (!label.equals("")) {
                output.writeString(2, label);
            }
            if (mode != 0) {
                output.writeUInt32(15, mode);
            }
            if (amount != 0) {
                output.writeInt64(16, amount);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int i;
            int size = super.computeSerializedSize() + CodedOutputByteBufferNano.computeUInt32Size(1, id);
            if (!label.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, label);
            }
            if (mode != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(15, mode);
            }
            if (amount != 0) {
                i = size + CodedOutputByteBufferNano.computeInt64Size(16, amount);
            } else {
                i = size;
            }
            return i;
        }

        public Contact mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        id = input.readUInt32();
                        continue;
                    case 18:
                        label = input.readString();
                        continue;
                    case 120:
                        mode = input.readUInt32();
                        continue;
                    case 128:
                        amount = input.readInt64();
                        continue;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static Contact parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Contact(), data);
        }
    }

    /**
     * userId and name are always written. level and balance are left out when they are 0.
     */
    final class Profile extends com.google.protobuf.nano.MessageNano {
        public long userId;
        public String name;
        public int level;
        public long balance;

        public Profile() {
            reset();
        }

        public Profile reset() {
            userId = 0L;
            name = "";
            level = 0;
            balance = 0L;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, userId);
            // name must not be null. It is written without the check the other string fields use.
            output.writeString(2, name);
            if (level != 0) {
                output.writeUInt32(15, level);
            }
            if (balance != 0) {
                output.writeInt64(16, balance);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int i;
            int size = super.computeSerializedSize() + CodedOutputByteBufferNano.computeInt64Size(1, userId) + CodedOutputByteBufferNano.computeStringSize(2, name);
            if (level != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(15, level);
            }
            if (balance != 0) {
                i = size + CodedOutputByteBufferNano.computeInt64Size(16, balance);
            } else {
                i = size;
            }
            return i;
        }

        public Profile mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        userId = input.readInt64();
                        continue;
                    case 18:
                        name = input.readString();
                        continue;
                    case 120:
                        level = input.readUInt32();
                        continue;
                    case 128:
                        balance = input.readInt64();
                        continue;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Fields 2 through 5 are written only when they are not default, so a Session with only type
     * set writes only field 1.
     */
    final class Session extends com.google.protobuf.nano.MessageNano {
        public int type;
        public String title;
        public long time;
        public String url;
        public String icon;
        public int count;
        public long size;

        public Session() {
            reset();
        }

        public Session reset() {
            type = 0;
            title = "";
            time = 0L;
            url = "";
            icon = "";
            count = 0;
            size = 0L;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeUInt32(1, type);
            if (!title.equals("")) {
                output.writeString(2, title);
            }
            if (time != 0) {
                output.writeInt64(3, time);
            }
            if (!url.equals("")) {
                output.writeString(4, url);
            }
            if (!icon.equals("")) {
                output.writeString(5, icon);
            }
            if (count != 0) {
                output.writeUInt32(15, count);
            }
            if (size != 0) {
                output.writeInt64(16, size);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int i;
            // The local variable size hides the size field again, so the final check and write
            // refer to this.size.
            int size = super.computeSerializedSize() + CodedOutputByteBufferNano.computeUInt32Size(1, type);
            if (!title.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, title);
            }
            if (time != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(3, time);
            }
            if (!url.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, url);
            }
            if (!icon.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, icon);
            }
            if (count != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(15, count);
            }
            // This is the field and not the running total. Without "this." the check would test
            // the total.
            if (this.size != 0) {
                i = size + CodedOutputByteBufferNano.computeInt64Size(16, this.size);
            } else {
                i = size;
            }
            return i;
        }

        public Session mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        type = input.readUInt32();
                        continue;
                    case 18:
                        title = input.readString();
                        continue;
                    case 24:
                        time = input.readInt64();
                        continue;
                    case 34:
                        url = input.readString();
                        continue;
                    case 42:
                        icon = input.readString();
                        continue;
                    case 120:
                        count = input.readUInt32();
                        continue;
                    case 128:
                        size = input.readInt64();
                        continue;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static Session parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Session(), data);
        }
    }

    final class Ping extends com.google.protobuf.nano.MessageNano {
        public long id;
        public int kind;
        public long time;

        public Ping() {
            reset();
        }

        public Ping reset() {
            id = 0L;
            kind = 0;
            time = 0L;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, id);
            if (kind != 0) {
                output.writeUInt32(15, kind);
            }
            if (time != 0) {
                output.writeInt64(16, time);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int i;
            int size = super.computeSerializedSize() + CodedOutputByteBufferNano.computeInt64Size(1, id);
            if (kind != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(15, kind);
            }
            if (time != 0) {
                i = size + CodedOutputByteBufferNano.computeInt64Size(16, time);
            } else {
                i = size;
            }
            return i;
        }

        public Ping mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        id = input.readInt64();
                        continue;
                    case 120:
                        kind = input.readUInt32();
                        continue;
                    case 128:
                        time = input.readInt64();
                        continue;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * The two high fields are the reverse of the other classes: field 15 is the long expireTime
     * and field 16 is the int code. Writing, sizing and reading must keep that pairing.
     */
    final class LoginRequest extends com.google.protobuf.nano.MessageNano {
        public long userId;
        public String token;
        public long expireTime;
        public int code;

        public LoginRequest() {
            reset();
        }

        public LoginRequest reset() {
            userId = 0L;
            token = "";
            expireTime = 0L;
            code = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, userId);
            output.writeString(2, token);
            // This is a long write on field 15, matching the long read at tag 120 below.
            if (expireTime != 0) {
                output.writeInt64(15, expireTime);
            }
            // This is an int write on field 16, matching the int read at tag 128 below.
            if (code != 0) {
                output.writeUInt32(16, code);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int i;
            // userId and token are counted unconditionally, matching their unconditional writes.
            // token must not be null.
            int size = super.computeSerializedSize() + CodedOutputByteBufferNano.computeInt64Size(1, userId) + CodedOutputByteBufferNano.computeStringSize(2, token);
            if (expireTime != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(15, expireTime);
            }
            if (code != 0) {
                i = size + CodedOutputByteBufferNano.computeUInt32Size(16, code);
            } else {
                i = size;
            }
            return i;
        }

        public LoginRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        userId = input.readInt64();
                        continue;
                    case 18:
                        token = input.readString();
                        continue;
                    case 120:
                        expireTime = input.readInt64();
                        continue;
                    case 128:
                        code = input.readUInt32();
                        continue;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * This reads directly from a stream into a new instance. It stops on tag 0, or when WireFormatNano.parseUnknownField
         * returns false, and leaves that input positioned there.
         */
        public static LoginRequest parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new LoginRequest().mergeFrom(input);
        }
    }

    /**
     * Same layout as Contact. groupType is always written, and name, memberCount and createTime
     * only when they are not default.
     */
    final class GroupInfo2 extends com.google.protobuf.nano.MessageNano {
        public int groupType;
        public String name;
        public int memberCount;
        public long createTime;

        public GroupInfo2() {
            reset();
        }

        public GroupInfo2 reset() {
            groupType = 0;
            name = "";
            memberCount = 0;
            createTime = 0L;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeUInt32(1, groupType);
            if (!name.equals("")) {
                output.writeString(2, name);
            }
            if (memberCount != 0) {
                output.writeUInt32(15, memberCount);
            }
            if (createTime != 0) {
                output.writeInt64(16, createTime);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int i;
            int size = super.computeSerializedSize() + CodedOutputByteBufferNano.computeUInt32Size(1, groupType);
            if (!name.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, name);
            }
            if (memberCount != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(15, memberCount);
            }
            if (createTime != 0) {
                i = size + CodedOutputByteBufferNano.computeInt64Size(16, createTime);
            } else {
                i = size;
            }
            return i;
        }

        public GroupInfo2 mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        groupType = input.readUInt32();
                        continue;
                    case 18:
                        name = input.readString();
                        continue;
                    case 120:
                        memberCount = input.readUInt32();
                        continue;
                    case 128:
                        createTime = input.readInt64();
                        continue;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * This starts from a new instance, so fields absent from data keep their reset defaults.
         */
        public static GroupInfo2 parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new GroupInfo2(), data);
        }
    }

    /**
     * Classes nested in an interface are implicitly public and static, so each message is created
     * without an outer instance.
     */

    /**
     * Field 15 is the highest number whose tag fits in one byte (15 << 3 = 120). Field 16 already
     * needs two bytes, since its tag is 128.
     */
    final class TimeSample extends MessageNano {
        public long timestamp;
        public String label;
        public int priority;
        public long offset;

        public TimeSample() {
            clear();
        }

        public TimeSample clear() {
            timestamp = 0;
            label = "";
            priority = 0;
            offset = 0;
            // Resetting cachedSize to -1 marks any stored size as stale, so the next size query
            // recomputes it after the reset.
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // timestamp and label are written even at their defaults, while priority and offset
            // are left out when zero. A reader gets zero for an omitted field either way.
            output.writeInt64(1, timestamp);
            output.writeString(2, label);
            if (priority != 0) {
                output.writeUInt32(15, priority);
            }
            if (offset != 0) {
                output.writeInt64(16, offset);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Every term here must match a write in writeTo, including the zero checks. Otherwise
            // the computed length differs from the bytes actually written.
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt64Size(1, timestamp);
            size += CodedOutputByteBufferNano.computeStringSize(2, label);
            if (priority != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(15, priority);
            }
            if (offset != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(16, offset);
            }
            return size;
        }

        @Override
        public TimeSample mergeFrom(CodedInputByteBufferNano input) throws IOException {
            // Each tag is (field number << 3) | wire type. Tag 8 is field 1 as a varint and 18 is
            // field 2 length-delimited. Tags 120 and 128 are fields 15 and 16 as varints.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    // Tag 0 marks the end of the input, so parsing stops when the message bytes
                    // run out.
                    case 0:
                        return this;
                    case 8:
                        timestamp = input.readInt64();
                        break;
                    case 18:
                        label = input.readString();
                        break;
                    case 120:
                        priority = input.readUInt32();
                        break;
                    case 128:
                        offset = input.readInt64();
                        break;
                    default:
                        // Unknown fields are skipped and not kept. A false return stops parsing
                        // this message at that tag.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    final class Span extends MessageNano {
        public long startTime;
        public long endTime;
        public int count;
        public String title;

        public Span() {
            clear();
        }

        public Span clear() {
            startTime = 0;
            endTime = 0;
            count = 0;
            title = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Every Span field is written unconditionally, so even a default Span encodes all four
            // tags.
            output.writeInt64(1, startTime);
            output.writeInt64(2, endTime);
            output.writeUInt32(3, count);
            output.writeString(4, title);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt64Size(1, startTime);
            size += CodedOutputByteBufferNano.computeInt64Size(2, endTime);
            size += CodedOutputByteBufferNano.computeUInt32Size(3, count);
            size += CodedOutputByteBufferNano.computeStringSize(4, title);
            return size;
        }

        @Override
        public Span mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        startTime = input.readInt64();
                        break;
                    case 16:
                        endTime = input.readInt64();
                        break;
                    case 24:
                        count = input.readUInt32();
                        break;
                    case 34:
                        title = input.readString();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Reads into a fresh instance, so fields missing from the input keep their cleared
         * defaults.
         */
        public static Span parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new Span().mergeFrom(input);
        }
    }

    /**
     * Wide record with strings, bytes and multiple arrays.
     */
    final class ExtendedRecord extends MessageNano {
        public int kind;
        public String heading;
        public long size;
        public int flags;
        public ContentRef detail;
        public String url;
        public byte[] payload;
        public long ttl;
        public long[] ids;
        public long version;
        public int[] codes;
        public String[] tags;
        public long[] stamps;

        public ExtendedRecord() {
            clear();
        }

        public ExtendedRecord clear() {
            kind = 0;
            heading = "";
            size = 0;
            flags = 0;
            detail = null;
            url = "";
            payload = WireFormatNano.EMPTY_BYTES;
            ttl = 0;
            ids = WireFormatNano.EMPTY_LONG_ARRAY;
            version = 0;
            codes = WireFormatNano.EMPTY_INT_ARRAY;
            tags = WireFormatNano.EMPTY_STRING_ARRAY;
            stamps = WireFormatNano.EMPTY_LONG_ARRAY;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeUInt32(1, kind);
            // heading and url must not be null here. clear sets them to "", and an empty string is
            // left out of the output.
            if (!heading.equals("")) {
                output.writeString(2, heading);
            }
            output.writeInt64(3, size);
            output.writeUInt32(4, flags);
            if (detail != null) {
                output.writeMessage(5, detail);
            }
            if (!url.equals("")) {
                output.writeString(6, url);
            }
            if (!Arrays.equals(payload, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(15, payload);
            }
            if (ttl != 0) {
                output.writeInt64(16, ttl);
            }
            // Repeated scalars are written unpacked, one tag per element. The reader also accepts
            // the packed form.
            if (ids != null && ids.length > 0) {
                for (int i = 0; i < ids.length; i++) {
                    output.writeInt64(17, ids[i]);
                }
            }
            if (version != 0) {
                output.writeInt64(18, version);
            }
            if (codes != null && codes.length > 0) {
                for (int i = 0; i < codes.length; i++) {
                    output.writeUInt32(19, codes[i]);
                }
            }
            if (tags != null && tags.length > 0) {
                for (int i = 0; i < tags.length; i++) {
                    String s = tags[i];
                    // Null entries in tags are skipped without error, and computeSerializedSize
                    // skips them the same way.
                    if (s != null) {
                        output.writeString(20, s);
                    }
                }
            }
            if (stamps != null && stamps.length > 0) {
                for (int i = 0; i < stamps.length; i++) {
                    output.writeInt64(21, stamps[i]);
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeUInt32Size(1, kind);
            if (!heading.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, heading);
            }
            // this.size is needed here because the local variable size hides the field.
            size += CodedOutputByteBufferNano.computeInt64Size(3, this.size);
            size += CodedOutputByteBufferNano.computeUInt32Size(4, flags);
            if (detail != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(5, detail);
            }
            if (!url.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, url);
            }
            if (!Arrays.equals(payload, WireFormatNano.EMPTY_BYTES)) {
                size += CodedOutputByteBufferNano.computeBytesSize(15, payload);
            }
            if (ttl != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(16, ttl);
            }
            if (ids != null && ids.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < ids.length; i++) {
                    dataSize += CodedOutputByteBufferNano.computeInt64SizeNoTag(ids[i]);
                }
                size += dataSize;
                // Each element carries its own tag. Field 17 with wire type 0 gives tag 136, which
                // needs two varint bytes, hence 2 per element. Example: three ids each below 128
                // take 3 data bytes plus 6 tag bytes.
                size += ids.length * 2;
            }
            if (version != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(18, version);
            }
            if (codes != null && codes.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < codes.length; i++) {
                    dataSize += CodedOutputByteBufferNano.computeUInt32SizeNoTag(codes[i]);
                }
                size += dataSize;
                // Field 19 gives tag 152, so each code also costs a two-byte tag.
                size += codes.length * 2;
            }
            if (tags != null && tags.length > 0) {
                int dataSize = 0;
                int count = 0;
                for (int i = 0; i < tags.length; i++) {
                    String s = tags[i];
                    if (s != null) {
                        count++;
                        dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(s);
                    }
                }
                size += dataSize;
                // Only non-null entries are counted, matching the skip in writeTo. Field 20 gives
                // tag 162, which is two bytes per entry.
                size += count * 2;
            }
            if (stamps != null && stamps.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < stamps.length; i++) {
                    dataSize += CodedOutputByteBufferNano.computeInt64SizeNoTag(stamps[i]);
                }
                size += dataSize;
                // Field 21 gives tag 168, so each stamp costs a two-byte tag.
                size += stamps.length * 2;
            }
            return size;
        }

        @Override
        public ExtendedRecord mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        kind = input.readUInt32();
                        break;
                    case 18:
                        heading = input.readString();
                        break;
                    case 24:
                        size = input.readInt64();
                        break;
                    case 32:
                        flags = input.readUInt32();
                        break;
                    case 42:
                        // A repeated occurrence of field 5 merges into the existing detail rather
                        // than replacing it.
                        if (detail == null) {
                            detail = new ContentRef();
                        }
                        input.readMessage(detail);
                        break;
                    case 50:
                        url = input.readString();
                        break;
                    case 122:
                        payload = input.readBytes();
                        break;
                    case 128:
                        ttl = input.readInt64();
                        break;
                    case 136: {
                        // Counts the run of consecutive field-17 entries that start here. New
                        // values go after any ids already present, so merging two inputs joins
                        // them. Example: two existing ids plus a run of three give an array of
                        // five. This local size hides the field of the same name.
                        int size = WireFormatNano.getRepeatedFieldArrayLength(input, 136);
                        int i = ids == null ? 0 : ids.length;
                        long[] array = new long[i + size];
                        if (i != 0) {
                            System.arraycopy(ids, 0, array, 0, i);
                        }
                        // Every element but the last is followed by the tag of the next one, which
                        // is consumed here. The last element is read without taking the tag after
                        // it, so the outer loop reads that tag next.
                        while (i < array.length - 1) {
                            array[i] = input.readInt64();
                            input.readTag();
                            i++;
                        }
                        array[i] = input.readInt64();
                        ids = array;
                        break;
                    }
                    // Tag 138 is field 17 with wire type 2, the packed encoding. Both 136 and 138
                    // fill ids, so a reader accepts either form. Packed values are appended after
                    // any ids already present.
                    case 138: {
                        // packed form: count the values, rewind, then read them
                        int limit = input.pushLimit(input.readRawVarint32());
                        int start = input.getPosition();
                        int packedLen = 0;
                        while (input.getBytesUntilLimit() > 0) {
                            input.readInt64();
                            packedLen++;
                        }
                        input.rewindToPosition(start);
                        int i = ids == null ? 0 : ids.length;
                        long[] array = new long[i + packedLen];
                        if (i != 0) {
                            System.arraycopy(ids, 0, array, 0, i);
                        }
                        while (i < array.length) {
                            array[i] = input.readInt64();
                            i++;
                        }
                        ids = array;
                        input.popLimit(limit);
                        break;
                    }
                    case 144:
                        version = input.readInt64();
                        break;
                    // Tag 152 (field 19, varint) and tag 154 (the packed form) both append to
                    // codes.
                    case 152: {
                        int size = WireFormatNano.getRepeatedFieldArrayLength(input, 152);
                        int i = codes == null ? 0 : codes.length;
                        int[] array = new int[i + size];
                        if (i != 0) {
                            System.arraycopy(codes, 0, array, 0, i);
                        }
                        while (i < array.length - 1) {
                            array[i] = input.readUInt32();
                            input.readTag();
                            i++;
                        }
                        array[i] = input.readUInt32();
                        codes = array;
                        break;
                    }
                    case 154: {
                        // packed form: count the values, rewind, then read them
                        int limit = input.pushLimit(input.readRawVarint32());
                        int start = input.getPosition();
                        int packedLen = 0;
                        while (input.getBytesUntilLimit() > 0) {
                            input.readUInt32();
                            packedLen++;
                        }
                        input.rewindToPosition(start);
                        int i = codes == null ? 0 : codes.length;
                        int[] array = new int[i + packedLen];
                        if (i != 0) {
                            System.arraycopy(codes, 0, array, 0, i);
                        }
                        while (i < array.length) {
                            array[i] = input.readUInt32();
                            i++;
                        }
                        codes = array;
                        input.popLimit(limit);
                        break;
                    }
                    // Strings have no packed encoding, so tag 162 is the only form that fills
                    // tags. Entries are appended after any already present.
                    case 162: {
                        int size = WireFormatNano.getRepeatedFieldArrayLength(input, 162);
                        int i = tags == null ? 0 : tags.length;
                        String[] array = new String[i + size];
                        if (i != 0) {
                            System.arraycopy(tags, 0, array, 0, i);
                        }
                        while (i < array.length - 1) {
                            array[i] = input.readString();
                            input.readTag();
                            i++;
                        }
                        array[i] = input.readString();
                        tags = array;
                        break;
                    }
                    // Tag 168 (field 21, varint) and tag 170 (the packed form) both append to
                    // stamps.
                    case 168: {
                        int size = WireFormatNano.getRepeatedFieldArrayLength(input, 168);
                        int i = stamps == null ? 0 : stamps.length;
                        long[] array = new long[i + size];
                        if (i != 0) {
                            System.arraycopy(stamps, 0, array, 0, i);
                        }
                        while (i < array.length - 1) {
                            array[i] = input.readInt64();
                            input.readTag();
                            i++;
                        }
                        array[i] = input.readInt64();
                        stamps = array;
                        break;
                    }
                    case 170: {
                        // packed form: count the values, rewind, then read them
                        int limit = input.pushLimit(input.readRawVarint32());
                        int start = input.getPosition();
                        int packedLen = 0;
                        while (input.getBytesUntilLimit() > 0) {
                            input.readInt64();
                            packedLen++;
                        }
                        input.rewindToPosition(start);
                        int i = stamps == null ? 0 : stamps.length;
                        long[] array = new long[i + packedLen];
                        if (i != 0) {
                            System.arraycopy(stamps, 0, array, 0, i);
                        }
                        while (i < array.length) {
                            array[i] = input.readInt64();
                            i++;
                        }
                        stamps = array;
                        input.popLimit(limit);
                        break;
                    }
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static ExtendedRecord parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            // Fields absent from data keep the defaults set by clear. Bytes that do not form a
            // valid encoding raise InvalidProtocolBufferNanoException.
            return MessageNano.mergeFrom(new ExtendedRecord(), data);
        }
    }

    final class ThumbList extends MessageNano {
        public long id;
        public String caption;
        public ItemRef[] items;
        public long modifiedTime;
        public int format;
        public byte[] data;

        public ThumbList() {
            clear();
        }

        public ThumbList clear() {
            id = 0;
            caption = "";
            items = ItemRef.emptyArray();
            modifiedTime = 0;
            format = 0;
            data = WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, id);
            output.writeString(2, caption);
            // Null entries in items are skipped, and computeSerializedSize skips them the same
            // way.
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    ItemRef m = items[i];
                    if (m != null) {
                        output.writeMessage(3, m);
                    }
                }
            }
            output.writeInt64(4, modifiedTime);
            if (format != 0) {
                output.writeInt32(5, format);
            }
            if (!Arrays.equals(data, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(15, data);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt64Size(1, id);
            size += CodedOutputByteBufferNano.computeStringSize(2, caption);
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    ItemRef m = items[i];
                    if (m != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(3, m);
                    }
                }
            }
            size += CodedOutputByteBufferNano.computeInt64Size(4, modifiedTime);
            // format is left out when zero, matching the check in writeTo.
            if (format != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(5, format);
            }
            if (!Arrays.equals(data, WireFormatNano.EMPTY_BYTES)) {
                size += CodedOutputByteBufferNano.computeBytesSize(15, data);
            }
            return size;
        }

        @Override
        public ThumbList mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        id = input.readInt64();
                        break;
                    case 18:
                        caption = input.readString();
                        break;
                    case 26: {
                        // Tag 26 is field 3 length-delimited. Each element is parsed into a new
                        // ItemRef, and items already present are kept in front of the new ones.
                        int size = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                        int i = items == null ? 0 : items.length;
                        ItemRef[] array = new ItemRef[i + size];
                        if (i != 0) {
                            System.arraycopy(items, 0, array, 0, i);
                        }
                        while (i < array.length - 1) {
                            array[i] = new ItemRef();
                            input.readMessage(array[i]);
                            // Consumes the tag of the next element in the run. The last element is
                            // read after the loop without taking a tag.
                            input.readTag();
                            i++;
                        }
                        array[i] = new ItemRef();
                        input.readMessage(array[i]);
                        items = array;
                        break;
                    }
                    case 32:
                        modifiedTime = input.readInt64();
                        break;
                    case 40:
                        format = input.readInt32();
                        break;
                    case 122:
                        data = input.readBytes();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    final class Ack2 extends MessageNano {
        public long id;
        public int code;

        public Ack2() {
            clear();
        }

        public Ack2 clear() {
            id = 0;
            code = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Both Ack2 fields are written even when zero.
            output.writeInt64(1, id);
            output.writeUInt32(2, code);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt64Size(1, id);
            size += CodedOutputByteBufferNano.computeUInt32Size(2, code);
            return size;
        }

        @Override
        public Ack2 mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        id = input.readInt64();
                        break;
                    case 16:
                        code = input.readUInt32();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Reads into a fresh instance, so an absent field stays zero.
         */
        public static Ack2 parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new Ack2().mergeFrom(input);
        }
    }

    final class Record extends MessageNano {
        public long id;
        public String name;
        public long created;
        public int kind;
        public byte[] body;
        public long parentId;
        public long[] childIds;
        public long updated;
        public int state;
        public String note;

        public Record() {
            clear();
        }

        public Record clear() {
            id = 0;
            name = "";
            created = 0;
            kind = 0;
            body = WireFormatNano.EMPTY_BYTES;
            parentId = 0;
            childIds = WireFormatNano.EMPTY_LONG_ARRAY;
            updated = 0;
            state = 0;
            note = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, id);
            // name and note must not be null here. clear sets them to "", and an empty string is
            // left out.
            if (!name.equals("")) {
                output.writeString(2, name);
            }
            output.writeInt64(3, created);
            output.writeUInt32(4, kind);
            if (!Arrays.equals(body, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(15, body);
            }
            if (parentId != 0) {
                output.writeInt64(16, parentId);
            }
            if (childIds != null && childIds.length > 0) {
                for (int i = 0; i < childIds.length; i++) {
                    output.writeInt64(17, childIds[i]);
                }
            }
            if (updated != 0) {
                output.writeInt64(18, updated);
            }
            if (state != 0) {
                output.writeUInt32(19, state);
            }
            if (!note.equals("")) {
                output.writeString(20, note);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt64Size(1, id);
            if (!name.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, name);
            }
            size += CodedOutputByteBufferNano.computeInt64Size(3, created);
            size += CodedOutputByteBufferNano.computeUInt32Size(4, kind);
            if (!Arrays.equals(body, WireFormatNano.EMPTY_BYTES)) {
                size += CodedOutputByteBufferNano.computeBytesSize(15, body);
            }
            if (parentId != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(16, parentId);
            }
            if (childIds != null && childIds.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < childIds.length; i++) {
                    dataSize += CodedOutputByteBufferNano.computeInt64SizeNoTag(childIds[i]);
                }
                size += dataSize;
                // Field 17 gives tag 136, which is two varint bytes per child id.
                size += childIds.length * 2;
            }
            if (updated != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(18, updated);
            }
            if (state != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(19, state);
            }
            if (!note.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(20, note);
            }
            return size;
        }

        @Override
        public Record mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        id = input.readInt64();
                        break;
                    case 18:
                        name = input.readString();
                        break;
                    case 24:
                        created = input.readInt64();
                        break;
                    case 32:
                        kind = input.readUInt32();
                        break;
                    case 122:
                        body = input.readBytes();
                        break;
                    case 128:
                        parentId = input.readInt64();
                        break;
                    // Tags 136 and 138 (unpacked and packed field 17) both append to childIds.
                    // Values already present are kept in front.
                    case 136: {
                        int size = WireFormatNano.getRepeatedFieldArrayLength(input, 136);
                        int i = childIds == null ? 0 : childIds.length;
                        long[] array = new long[i + size];
                        if (i != 0) {
                            System.arraycopy(childIds, 0, array, 0, i);
                        }
                        while (i < array.length - 1) {
                            array[i] = input.readInt64();
                            input.readTag();
                            i++;
                        }
                        array[i] = input.readInt64();
                        childIds = array;
                        break;
                    }
                    case 138: {
                        // packed form: count the values, rewind, then read them
                        int limit = input.pushLimit(input.readRawVarint32());
                        int start = input.getPosition();
                        int packedLen = 0;
                        while (input.getBytesUntilLimit() > 0) {
                            input.readInt64();
                            packedLen++;
                        }
                        input.rewindToPosition(start);
                        int i = childIds == null ? 0 : childIds.length;
                        long[] array = new long[i + packedLen];
                        if (i != 0) {
                            System.arraycopy(childIds, 0, array, 0, i);
                        }
                        while (i < array.length) {
                            array[i] = input.readInt64();
                            i++;
                        }
                        childIds = array;
                        input.popLimit(limit);
                        break;
                    }
                    case 144:
                        updated = input.readInt64();
                        break;
                    case 152:
                        state = input.readUInt32();
                        break;
                    case 162:
                        note = input.readString();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Fields absent from data keep the defaults set by clear. Bytes that do not form a valid
         * encoding raise InvalidProtocolBufferNanoException.
         */
        public static Record parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Record(), data);
        }
    }

    /**
     * protobuf 消息类。
     */

    final class ChatMessage extends MessageNano {
        public long   seq;
        public String content;
        public long   timestamp;
        public int    type;
        public long   extraValue;
        public byte[] extraData;

        /**
         * The constructor calls this, so the String and byte[] fields start non-null. The writer
         * leaves out fields 15 and 16 when they still hold these values.
         */
        public ChatMessage reset() {
            seq = 0; content = ""; timestamp = 0; type = 0;
            extraValue = 0; extraData = WireFormatNano.EMPTY_BYTES; cachedSize = -1; return this;
        }

        /**
         * Fields 1 to 4 are always written, even at their reset value. Fields 15 and 16 are
         * written only when they differ from what reset() sets.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, seq);
            // Unlike MessageRecord, this writes content even when it is empty.
            output.writeString(2, content);
            output.writeInt64(3, timestamp);
            output.writeUInt32(4, type);
            if (extraValue != 0)
                output.writeInt64(15, extraValue);
            if (!Arrays.equals(extraData, WireFormatNano.EMPTY_BYTES))
                output.writeBytes(16, extraData);
            super.writeTo(output);
        }

        /**
         * Must use the same field numbers and the same conditions as writeTo(CodedOutputByteBufferNano) above, or the computed
         * size will not match what is written.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt64Size(1, seq);
            size += CodedOutputByteBufferNano.computeStringSize(2, content);
            size += CodedOutputByteBufferNano.computeInt64Size(3, timestamp);
            size += CodedOutputByteBufferNano.computeUInt32Size(4, type);
            if (extraValue != 0)
                size += CodedOutputByteBufferNano.computeInt64Size(15, extraValue);
            if (!Arrays.equals(extraData, WireFormatNano.EMPTY_BYTES))
                size += CodedOutputByteBufferNano.computeBytesSize(16, extraData);
            return size;
        }

        public ChatMessage() { reset(); }

        /**
         * Reads into this instance without resetting it. Fields absent from the input keep their
         * current values, and when a scalar field appears twice the later value wins.
         */
        public ChatMessage mergeFrom(CodedInputByteBufferNano input) throws IOException {
            // Each case value is the field number shifted left by 3 plus the wire type. 8 is field
            // 1 as a varint, 18 is field 2 length-delimited, 120 is 15<<3|0 and 130 is 16<<3|2.
            // Tag 0 ends the loop. Any other tag goes to WireFormatNano.parseUnknownField, and the loop stops when that
            // returns false.
            openTag: while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: break openTag;
                    case 8:   seq        = input.readInt64(); break;
                    case 18:  content    = input.readString(); break;
                    case 24:  timestamp  = input.readInt64(); break;
                    case 32:  type       = input.readUInt32(); break;
                    case 120: extraValue = input.readInt64(); break;
                    case 130: extraData  = input.readBytes(); break;
                    default: if (!WireFormatNano.parseUnknownField(input, tag)) break openTag;
                }
            }
            return this;
        }

    }

    final class MessageRecord extends MessageNano {
        public int    ackCode;
        public String message;
        public long   msgId;
        public int    type;
        public long   extraValue;
        public byte[] extraData;

        public MessageRecord reset() {
            ackCode = 0; message = ""; msgId = 0; type = 0;
            extraValue = 0; extraData = WireFormatNano.EMPTY_BYTES; cachedSize = -1; return this;
        }

        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeUInt32(1, ackCode);
            // message.equals is called directly, so message must not be null. The constructor sets
            // it to the empty string through reset().
            if (!message.equals(""))
                output.writeString(2, message);
            output.writeInt64(3, msgId);
            output.writeUInt32(4, type);
            if (extraValue != 0)
                output.writeInt64(15, extraValue);
            if (!Arrays.equals(extraData, WireFormatNano.EMPTY_BYTES))
                output.writeBytes(16, extraData);
            super.writeTo(output);
        }

        /**
         * The condition on message must stay the same as in writeTo(CodedOutputByteBufferNano), or the size will count a
         * string that was never written.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeUInt32Size(1, ackCode);
            if (!message.equals(""))
                size += CodedOutputByteBufferNano.computeStringSize(2, message);
            size += CodedOutputByteBufferNano.computeInt64Size(3, msgId);
            size += CodedOutputByteBufferNano.computeUInt32Size(4, type);
            if (extraValue != 0)
                size += CodedOutputByteBufferNano.computeInt64Size(15, extraValue);
            if (!Arrays.equals(extraData, WireFormatNano.EMPTY_BYTES))
                size += CodedOutputByteBufferNano.computeBytesSize(16, extraData);
            return size;
        }

        public MessageRecord() { reset(); }

        public MessageRecord mergeFrom(CodedInputByteBufferNano input) throws IOException {
            openTag: while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: break openTag;
                    case 8:   ackCode    = input.readUInt32(); break;
                    case 18:  message    = input.readString(); break;
                    case 24:  msgId      = input.readInt64(); break;
                    case 32:  type       = input.readUInt32(); break;
                    case 120: extraValue = input.readInt64(); break;
                    case 130: extraData  = input.readBytes(); break;
                    default: if (!WireFormatNano.parseUnknownField(input, tag)) break openTag;
                }
            }
            return this;
        }


        /**
         * Parses into a fresh instance through MessageNano.mergeFrom from a byte array, unlike the parseFrom
         * methods that take an CodedInputByteBufferNano.
         */
        public static MessageRecord parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new MessageRecord(), data);
        }
    }

    final class FileChunk2 extends MessageNano {
        public int    chunkIndex;
        public long   offset;
        public long   totalSize;
        public byte[] chunkData;

        public FileChunk2 reset() {
            chunkIndex = 0; offset = 0; totalSize = 0;
            chunkData = WireFormatNano.EMPTY_BYTES; cachedSize = -1; return this;
        }

        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeUInt32(1, chunkIndex);
            output.writeInt64(2, offset);
            // A totalSize of 0 is never written. A fresh instance therefore reads back 0 whether
            // the field was 0 or absent.
            if (totalSize != 0)
                output.writeInt64(15, totalSize);
            if (!Arrays.equals(chunkData, WireFormatNano.EMPTY_BYTES))
                output.writeBytes(16, chunkData);
            super.writeTo(output);
        }

        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeUInt32Size(1, chunkIndex);
            size += CodedOutputByteBufferNano.computeInt64Size(2, offset);
            if (totalSize != 0)
                size += CodedOutputByteBufferNano.computeInt64Size(15, totalSize);
            if (!Arrays.equals(chunkData, WireFormatNano.EMPTY_BYTES))
                size += CodedOutputByteBufferNano.computeBytesSize(16, chunkData);
            return size;
        }

        public FileChunk2() { reset(); }

        public FileChunk2 mergeFrom(CodedInputByteBufferNano input) throws IOException {
            openTag: while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: break openTag;
                    // Here field 2 is a varint (tag 16 = 2<<3|0), not a length-delimited string as
                    // in the two classes above.
                    case 8:   chunkIndex = input.readUInt32();    break;
                    case 16: offset     = input.readInt64();   break;
                    case 120: totalSize  = input.readInt64();   break;
                    case 130: chunkData = input.readBytes(); break;
                    default: if (!WireFormatNano.parseUnknownField(input, tag)) break openTag;
                }
            }
            return this;
        }

    }

    final class HeartbeatAck extends MessageNano {
        public long serverTime;
        public int  seq;

        public HeartbeatAck reset() { serverTime = 0; seq = 0; cachedSize = -1; return this; }

        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, serverTime);
            output.writeUInt32(2, seq);
            super.writeTo(output);
        }

        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt64Size(1, serverTime);
            size += CodedOutputByteBufferNano.computeUInt32Size(2, seq);
            return size;
        }

        public HeartbeatAck() { reset(); }

        public HeartbeatAck mergeFrom(CodedInputByteBufferNano input) throws IOException {
            openTag: while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: break openTag;
                    case 8:  serverTime = input.readInt64();    break;
                    case 16: seq        = input.readUInt32(); break;
                    default: if (!WireFormatNano.parseUnknownField(input, tag)) break openTag;
                }
            }
            return this;
        }


        /**
         * Starts from a fresh instance, so fields not in the input stay at their reset values.
         */
        public static HeartbeatAck parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new HeartbeatAck().mergeFrom(input);
        }
    }

    final class GroupMessage extends MessageNano {
        public long   groupId;
        public long   fromUserId;
        public ChatProto.IdList idList;
        public int    onlineState;
        public int    retryCount;
        public ChatProto.IdList extraIdList;
        public String content;
        public long   seq;
        public byte[] extra;

        public GroupMessage reset() {
            groupId = 0; fromUserId = 0; idList = null; onlineState = 0;
            retryCount = 0; extraIdList = null; content = ""; seq = 0;
            extra = WireFormatNano.EMPTY_BYTES; cachedSize = -1; return this;
        }

        /**
         * Only fields 1, 2 and 4 are always written. The others are left out when zero, empty or
         * null.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, groupId);
            output.writeInt64(2, fromUserId);
            if (idList != null)
                output.writeMessage(3, idList);
            output.writeUInt32(4, onlineState);
            if (retryCount != 0)
                output.writeUInt32(5, retryCount);
            if (extraIdList != null)
                output.writeMessage(6, extraIdList);
            // content.equals is called directly, so content must not be null.
            if (!content.equals(""))
                output.writeString(7, content);
            if (seq != 0)
                output.writeInt64(8, seq);
            if (!Arrays.equals(extra, WireFormatNano.EMPTY_BYTES))
                output.writeBytes(15, extra);
            super.writeTo(output);
        }

        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt64Size(1, groupId);
            size += CodedOutputByteBufferNano.computeInt64Size(2, fromUserId);
            if (idList != null)
                size += CodedOutputByteBufferNano.computeMessageSize(3, idList);
            size += CodedOutputByteBufferNano.computeUInt32Size(4, onlineState);
            if (retryCount != 0)
                size += CodedOutputByteBufferNano.computeUInt32Size(5, retryCount);
            if (extraIdList != null)
                size += CodedOutputByteBufferNano.computeMessageSize(6, extraIdList);
            if (!content.equals(""))
                size += CodedOutputByteBufferNano.computeStringSize(7, content);
            if (seq != 0)
                size += CodedOutputByteBufferNano.computeInt64Size(8, seq);
            if (!Arrays.equals(extra, WireFormatNano.EMPTY_BYTES))
                size += CodedOutputByteBufferNano.computeBytesSize(15, extra);
            return size;
        }

        public GroupMessage() { reset(); }

        public GroupMessage mergeFrom(CodedInputByteBufferNano input) throws IOException {
            openTag: while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: break openTag;
                    case 8:   groupId     = input.readInt64();    break;
                    case 16: fromUserId  = input.readInt64();    break;
                    // An existing IdList is reused and passed to input.readMessage. Repeated field 3 data
                    // therefore goes into the same object instead of a new one.
                    case 26:
                        if (idList == null) idList = new ChatProto.IdList();
                        input.readMessage(idList);
                        break;
                    case 32: onlineState = input.readUInt32(); break;
                    case 40: retryCount  = input.readUInt32(); break;
                    // Field 6 reuses an existing IdList in the same way as field 3.
                    case 50:
                        if (extraIdList == null) extraIdList = new ChatProto.IdList();
                        input.readMessage(extraIdList);
                        break;
                    case 58: content     = input.readString(); break;
                    case 64: seq         = input.readInt64();    break;
                    // Field 15 is bytes here (122 = 15<<3|2), while in ChatMessage it is a varint.
                    // Field numbers and wire types belong to each message separately.
                    case 122: extra      = input.readBytes(); break;
                    default: if (!WireFormatNano.parseUnknownField(input, tag)) break openTag;
                }
            }
            return this;
        }


        public static GroupMessage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new GroupMessage(), data);
        }
    }

    final class GroupNotice extends MessageNano {
        public long groupId;
        public long noticeId;
        public ChatProto.IdList announceFrom;
        public int  priority;
        public String content;

        public GroupNotice reset() {
            groupId = 0; noticeId = 0; announceFrom = null;
            priority = 0; content = ""; cachedSize = -1; return this;
        }

        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, groupId);
            output.writeInt64(2, noticeId);
            if (announceFrom != null)
                output.writeMessage(3, announceFrom);
            if (priority != 0)
                output.writeUInt32(4, priority);
            if (!content.equals(""))
                output.writeString(5, content);
            super.writeTo(output);
        }

        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt64Size(1, groupId);
            size += CodedOutputByteBufferNano.computeInt64Size(2, noticeId);
            if (announceFrom != null)
                size += CodedOutputByteBufferNano.computeMessageSize(3, announceFrom);
            if (priority != 0)
                size += CodedOutputByteBufferNano.computeUInt32Size(4, priority);
            if (!content.equals(""))
                size += CodedOutputByteBufferNano.computeStringSize(5, content);
            return size;
        }

        public GroupNotice() { reset(); }

        public GroupNotice mergeFrom(CodedInputByteBufferNano input) throws IOException {
            openTag: while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: break openTag;
                    case 8:  groupId    = input.readInt64();    break;
                    case 16: noticeId   = input.readInt64();    break;
                    // announceFrom is reused when already set, so repeated field 3 data merges
                    // into one object.
                    case 26:
                        if (announceFrom == null) announceFrom = new ChatProto.IdList();
                        input.readMessage(announceFrom);
                        break;
                    case 32: priority   = input.readUInt32(); break;
                    case 42: content    = input.readString(); break;
                    default: if (!WireFormatNano.parseUnknownField(input, tag)) break openTag;
                }
            }
            return this;
        }


        /**
         * Starts from a fresh instance, so fields not in the input stay at their reset values.
         */
        public static GroupNotice parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new GroupNotice().mergeFrom(input);
        }
    }

    final class MediaMessage extends MessageNano {
        public long   msgId;
        public long   fromUserId;
        public int    mediaType;
        public int    duration;
        public ChatProto.IdList recipients;
        public String title;
        public long   createdAt;
        public byte[] extra;

        public MediaMessage reset() {
            msgId = 0; fromUserId = 0; mediaType = 0;
            duration = 0; recipients = null; title = "";
            createdAt = 0; extra = WireFormatNano.EMPTY_BYTES; cachedSize = -1; return this;
        }

        /**
         * Fields 1 to 3 are always written. The rest are left out at their reset values, and title
         * must not be null.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, msgId);
            output.writeInt64(2, fromUserId);
            output.writeUInt32(3, mediaType);
            if (duration != 0)
                output.writeUInt32(4, duration);
            if (recipients != null)
                output.writeMessage(5, recipients);
            if (!title.equals(""))
                output.writeString(6, title);
            if (createdAt != 0)
                output.writeInt64(7, createdAt);
            if (!Arrays.equals(extra, WireFormatNano.EMPTY_BYTES))
                output.writeBytes(15, extra);
            super.writeTo(output);
        }

        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt64Size(1, msgId);
            size += CodedOutputByteBufferNano.computeInt64Size(2, fromUserId);
            size += CodedOutputByteBufferNano.computeUInt32Size(3, mediaType);
            if (duration != 0)
                size += CodedOutputByteBufferNano.computeUInt32Size(4, duration);
            if (recipients != null)
                size += CodedOutputByteBufferNano.computeMessageSize(5, recipients);
            if (!title.equals(""))
                size += CodedOutputByteBufferNano.computeStringSize(6, title);
            if (createdAt != 0)
                size += CodedOutputByteBufferNano.computeInt64Size(7, createdAt);
            if (!Arrays.equals(extra, WireFormatNano.EMPTY_BYTES))
                size += CodedOutputByteBufferNano.computeBytesSize(15, extra);
            return size;
        }

        public MediaMessage() { reset(); }

        public MediaMessage mergeFrom(CodedInputByteBufferNano input) throws IOException {
            openTag: while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: break openTag;
                    case 8:   msgId     = input.readInt64();    break;
                    case 16: fromUserId = input.readInt64();    break;
                    case 24: mediaType  = input.readUInt32(); break;
                    case 32: duration   = input.readUInt32(); break;
                    // An existing recipients list is reused, so repeated field 5 data merges into
                    // one object.
                    case 42:
                        if (recipients == null) recipients = new ChatProto.IdList();
                        input.readMessage(recipients);
                        break;
                    case 50: title      = input.readString(); break;
                    case 56: createdAt  = input.readInt64();    break;
                    case 122: extra     = input.readBytes(); break;
                    default: if (!WireFormatNano.parseUnknownField(input, tag)) break openTag;
                }
            }
            return this;
        }


        public static MediaMessage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new MediaMessage(), data);
        }
    }

    final class PushMessage extends MessageNano {
        public ItemRef payload;
        public long       pushId;
        public byte[]     extra;

        public PushMessage reset() {
            payload = null; pushId = 0; extra = WireFormatNano.EMPTY_BYTES; cachedSize = -1; return this;
        }

        /**
         * payload is written only when non-null, while pushId is always written, even when it is
         * 0.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (payload != null)
                output.writeMessage(1, payload);
            output.writeInt64(2, pushId);
            if (!Arrays.equals(extra, WireFormatNano.EMPTY_BYTES))
                output.writeBytes(15, extra);
            super.writeTo(output);
        }

        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (payload != null)
                size += CodedOutputByteBufferNano.computeMessageSize(1, payload);
            size += CodedOutputByteBufferNano.computeInt64Size(2, pushId);
            if (!Arrays.equals(extra, WireFormatNano.EMPTY_BYTES))
                size += CodedOutputByteBufferNano.computeBytesSize(15, extra);
            return size;
        }

        public PushMessage() { reset(); }

        public PushMessage mergeFrom(CodedInputByteBufferNano input) throws IOException {
            openTag: while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: break openTag;
                    // Tag 10 is field 1 length-delimited. An existing payload is reused rather
                    // than replaced.
                    case 10:
                        if (payload == null) payload = new ItemRef();
                        input.readMessage(payload);
                        break;
                    case 16: pushId  = input.readInt64();  break;
                    case 122: extra  = input.readBytes(); break;
                    default: if (!WireFormatNano.parseUnknownField(input, tag)) break openTag;
                }
            }
            return this;
        }

    }

    final class ReadReceipt extends MessageNano {
        public long   msgId;
        public long   readAt;
        public int    readerType;
        public String readerName;

        public ReadReceipt reset() {
            msgId = 0; readAt = 0; readerType = 0;
            readerName = ""; cachedSize = -1; return this;
        }

        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, msgId);
            output.writeInt64(2, readAt);
            if (readerType != 0)
                output.writeUInt32(4, readerType);
            // readerName.equals is called directly, so readerName must not be null.
            if (!readerName.equals(""))
                output.writeString(5, readerName);
            super.writeTo(output);
        }

        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt64Size(1, msgId);
            size += CodedOutputByteBufferNano.computeInt64Size(2, readAt);
            if (readerType != 0)
                size += CodedOutputByteBufferNano.computeUInt32Size(4, readerType);
            if (!readerName.equals(""))
                size += CodedOutputByteBufferNano.computeStringSize(5, readerName);
            return size;
        }

        public ReadReceipt() { reset(); }

        public ReadReceipt mergeFrom(CodedInputByteBufferNano input) throws IOException {
            openTag: while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: break openTag;
                    case 8:  msgId      = input.readInt64();    break;
                    case 16: readAt     = input.readInt64();    break;
                    case 32: readerType = input.readUInt32(); break;
                    case 42: readerName = input.readString(); break;
                    default: if (!WireFormatNano.parseUnknownField(input, tag)) break openTag;
                }
            }
            return this;
        }


        /**
         * Starts from a fresh instance, so fields not in the input stay at their reset values.
         */
        public static ReadReceipt parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new ReadReceipt().mergeFrom(input);
        }
    }

    final class BatchUpdate extends MessageNano {
        public long  fromSeq;
        public long  toSeq;
        public ItemRef[] updates;
        public byte[] signature;

        /**
         * reset() gives updates a non-null array. A null array set later is still accepted,
         * because both the writer and mergeFrom check for null.
         */
        public BatchUpdate reset() {
            fromSeq = 0; toSeq = 0;
            updates = ItemRef.emptyArray(); signature = WireFormatNano.EMPTY_BYTES; cachedSize = -1; return this;
        }

        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, fromSeq);
            output.writeInt64(2, toSeq);
            // Null entries are skipped, and each remaining entry is written as its own field 3.
            // computeSerializedSize() must skip the same entries, or the computed size will not match the bytes
            // written.
            if (updates != null && updates.length > 0) {
                for (int i = 0; i < updates.length; i++) {
                    ItemRef u = updates[i];
                    if (u != null)
                        output.writeMessage(3, u);
                }
            }
            if (!Arrays.equals(signature, WireFormatNano.EMPTY_BYTES))
                output.writeBytes(15, signature);
            super.writeTo(output);
        }

        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt64Size(1, fromSeq);
            size += CodedOutputByteBufferNano.computeInt64Size(2, toSeq);
            if (updates != null && updates.length > 0) {
                for (int i = 0; i < updates.length; i++) {
                    ItemRef u = updates[i];
                    if (u != null)
                        size += CodedOutputByteBufferNano.computeMessageSize(3, u);
                }
            }
            if (!Arrays.equals(signature, WireFormatNano.EMPTY_BYTES))
                size += CodedOutputByteBufferNano.computeBytesSize(15, signature);
            return size;
        }

        public BatchUpdate() { reset(); }

        public BatchUpdate mergeFrom(CodedInputByteBufferNano input) throws IOException {
            openTag: while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: break openTag;
                    case 8:   fromSeq    = input.readInt64();    break;
                    case 16:  toSeq      = input.readInt64();    break;
                    case 26: {
                        // 追加重复字段：保留已有元素，再依次读入新元素
                        int count = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                        // i starts at the number of elements already held, so a later run of field
                        // 3 appends after them instead of replacing them. For example, with 2 held
                        // and count 3 the new array has 5 slots, and slots 2, 3 and 4 are filled.
                        int i = updates == null ? 0 : updates.length;
                        ItemRef[] arr = new ItemRef[count + i];
                        if (i != 0)
                            System.arraycopy(updates, 0, arr, 0, i);
                        // Every new element except the last is followed by an extra input.readTag()
                        // call. In the example, slots 2 and 3 are read here. This needs count to
                        // be at least 1, because one element is always read below.
                        for (; i < arr.length - 1; i++) {
                            arr[i] = new ItemRef();
                            input.readMessage(arr[i]);
                            input.readTag();
                        }
                        // The last element is read without that extra call, so the next input.readTag()
                        // is left to the loop at the top of mergeFrom.
                        arr[i] = new ItemRef();
                        input.readMessage(arr[i]);
                        updates = arr;
                        break;
                    }
                    case 122: signature  = input.readBytes(); break;
                    default: if (!WireFormatNano.parseUnknownField(input, tag)) break openTag;
                }
            }
            return this;
        }

    }

    /**
     * 即时通讯的消息定义（protobuf nano 消息类型）。
     */

    /**
     * 消息批次，包含若干 BatchItem。
     */
    final class MessageBatch extends MessageNano {

        /**
         * 批次数据版本号。
         */
        public int version;

        /**
         * 批次时间戳。
         */
        public long timestamp;

        /**
         * 批次中的消息数量。
         */
        public int size;

        /**
         * 消息项列表。
         */
        public BatchItem[] items;

        /**
         * 批次校验数据（为空时不写出）。
         */
        public byte[] checksum;

        public MessageBatch() { clear(); }

        public MessageBatch clear() {
            version = 0;
            timestamp = 0L;
            size = 0;
            items = BatchItem.emptyArray();
            checksum = WireFormatNano.EMPTY_BYTES;
            // A cachedSize of -1 means the serialized size has not been computed yet. Resetting it
            // here keeps a size from before the reset from being reused. The values set here are
            // also what a parse leaves in place for any field absent from the input.
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // No zero check guards version, timestamp and size, so they are passed to the writer
            // whatever their value. The optional fields further down are skipped when empty.
            output.writeUInt32(1, version);
            output.writeInt64(2, timestamp);
            output.writeUInt32(3, size);
            // Null entries in items are skipped, so the number of item entries written can be
            // smaller than items.length.
            if (items != null && items.length > 0) {
                for (BatchItem item : items) {
                    if (item != null) {
                        output.writeMessage(4, item);
                    }
                }
            }
            // A zero-length checksum is not written, so after a round trip an empty checksum and
            // an absent one both read back as EMPTY_BYTES. Field 15 goes out as tag 122, which is
            // (15 << 3) | 2.
            if (!Arrays.equals(checksum, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(15, checksum);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // The total starts from super.computeSerializedSize, which matches the super.writeTo
            // call at the end of writeTo. Each field below must use the size helper that matches
            // its writer in writeTo, with the same skip condition. The cached result sets the
            // length prefix when this message is nested in another, so a mismatch corrupts the
            // enclosing message.
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeUInt32Size(1, version);
            size += CodedOutputByteBufferNano.computeInt64Size(2, timestamp);
            // The local variable size shadows the field here. this.size is what picks the batch's
            // own count; dropping "this." would feed the running byte total into the calculation
            // instead. Nothing in this class keeps the field equal to items.length.
            size += CodedOutputByteBufferNano.computeUInt32Size(3, this.size);
            if (items != null && items.length > 0) {
                for (BatchItem item : items) {
                    if (item != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(4, item);
                    }
                }
            }
            if (!Arrays.equals(checksum, WireFormatNano.EMPTY_BYTES)) {
                size += CodedOutputByteBufferNano.computeBytesSize(15, checksum);
            }
            return size;
        }

        @Override
        public MessageBatch mergeFrom(CodedInputByteBufferNano input) throws IOException {
            // Fields are matched by tag, not by position, so they may arrive in any order. A
            // scalar or string seen twice keeps the last value. readTag returning 0 marks the end
            // of the input or its current limit and ends the loop.
            int tag = input.readTag();
            while (tag != 0) {
                switch (tag) {
                    default: {
                        // parseUnknownField skips a field this class does not list and returns
                        // false on an end-group tag, which stops parsing with the fields read so
                        // far. Skipped fields are not kept, so writing the message back drops
                        // them.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8:
                        version = input.readUInt32();
                        break;
                    case 16:
                        timestamp = input.readInt64();
                        break;
                    case 24:
                        size = input.readUInt32();
                        break;
                    case 34: {
                        // Field 4 arrives as tag 34, which is (4 << 3) | 2, a length-delimited
                        // entry. The library counts the run of back-to-back tag-34 entries
                        // starting here and then rewinds, so arrayLength is at least 1 and covers
                        // only that run. A later, separate run of field 4 comes back through this
                        // case and is appended.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                        // Merging appends rather than replaces. With 2 items already held and a
                        // run of 3, the new array has 5 slots: slots 0-1 keep the old references
                        // and slots 2-4 are filled from the input.
                        int i = items == null ? 0 : items.length;
                        BatchItem[] newItems = new BatchItem[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(items, 0, newItems, 0, i);
                        }
                        // Every item but the last is followed by readTag, which consumes the next
                        // tag-34 that the count already saw. The last item is read without it, so
                        // the outer loop's readTag sees whatever follows the run. Reading one more
                        // tag here would swallow the next field's tag.
                        while (i < newItems.length - 1) {
                            newItems[i] = new BatchItem();
                            input.readMessage(newItems[i]);
                            input.readTag();
                            i++;
                        }
                        // The loop leaves i at newItems.length - 1, so this fills the final slot.
                        // Because arrayLength is at least 1, that slot always exists.
                        newItems[i] = new BatchItem();
                        input.readMessage(newItems[i]);
                        items = newItems;
                        break;
                    }
                    case 122:
                        checksum = input.readBytes();
                        break;
                }
                tag = input.readTag();
            }
            return this;
        }

        /**
         * Parses into a fresh instance through MessageNano.mergeFrom. Malformed or truncated bytes
         * surface as InvalidProtocolBufferNanoException.
         */
        public static MessageBatch parseFrom(byte[] bytes) throws InvalidProtocolBufferNanoException {
            return mergeFrom(new MessageBatch(), bytes);
        }
    }

    /**
     * 消息单元。
     */
    final class ItemRef extends MessageNano {

        /**
         * volatile lets the double-checked setup below publish the array to other threads. Every
         * caller gets the same zero-length instance, which holds no elements to change.
         */
        private static volatile ItemRef[] cache;
        public static ItemRef[] emptyArray() {
            if (cache == null) {
                // The lock is the library's shared LAZY_INIT_LOCK, so this can wait on other
                // message classes doing the same one-time setup.
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (cache == null) {
                        cache = new ItemRef[0];
                    }
                }
            }
            return cache;
        }

        /**
         * 消息 ID。
         */
        public long msgId;

        /**
         * 消息内容体。
         */
        public String body;

        /**
         * 消息类型。
         */
        public int type;

        /**
         * 标记位。
         */
        public int flag;

        public ItemRef() { clear(); }

        public ItemRef clear() {
            msgId = 0L;
            body = "";
            type = 0;
            flag = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, msgId);
            // body is written even when empty, while type and flag are left out when zero. On
            // read, an absent type or flag stays 0 from clear, so zero and absent cannot be told
            // apart.
            output.writeString(2, body);
            if (type != 0) {
                output.writeInt32(3, type);
            }
            if (flag != 0) {
                output.writeInt32(4, flag);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt64Size(1, msgId);
            size += CodedOutputByteBufferNano.computeStringSize(2, body);
            if (type != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, type);
            }
            if (flag != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, flag);
            }
            return size;
        }

        @Override
        public ItemRef mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag = input.readTag();
            while (tag != 0) {
                switch (tag) {
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8:
                        // Tag 8 is (1 << 3) | 0, field 1 as a varint. Tags 24 and 32 below are
                        // fields 3 and 4 the same way.
                        msgId = input.readInt64();
                        break;
                    case 18:
                        body = input.readString();
                        break;
                    case 24:
                        type = input.readInt32();
                        break;
                    case 32:
                        flag = input.readInt32();
                        break;
                }
                tag = input.readTag();
            }
            return this;
        }
    }

    /**
     * 内容引用结构，包含若干 ItemRef。
     */
    final class ContentRef extends MessageNano {

        public ItemRef[] items;

        public ContentRef() { clear(); }

        public ContentRef clear() {
            // A fresh ContentRef holds the shared empty array rather than null. Merging appends by
            // allocating a new array and never writes into the shared one.
            items = ItemRef.emptyArray();
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (items != null && items.length > 0) {
                for (ItemRef item : items) {
                    if (item != null) {
                        output.writeMessage(1, item);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (items != null && items.length > 0) {
                for (ItemRef item : items) {
                    if (item != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(1, item);
                    }
                }
            }
            return size;
        }

        @Override
        public ContentRef mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag = input.readTag();
            while (tag != 0) {
                switch (tag) {
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        // Same scheme as MessageBatch items. Tag 10 is (1 << 3) | 2, so a run of
                        // field-1 entries is counted, appended after any items already held, and
                        // the last one is read without consuming the following tag.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        int i = items == null ? 0 : items.length;
                        ItemRef[] newItems = new ItemRef[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(items, 0, newItems, 0, i);
                        }
                        while (i < newItems.length - 1) {
                            newItems[i] = new ItemRef();
                            input.readMessage(newItems[i]);
                            input.readTag();
                            i++;
                        }
                        newItems[i] = new ItemRef();
                        input.readMessage(newItems[i]);
                        items = newItems;
                        break;
                    }
                }
                tag = input.readTag();
            }
            return this;
        }
    }

    /**
     * 会话信息结构。
     */
    final class SessionInfo extends MessageNano {

        /**
         * 会话 ID。
         */
        public long chatId;

        /**
         * 用户 ID。
         */
        public long userId;

        /**
         * 会话状态。
         */
        public int status;

        /**
         * 会话文本（为空时不写出）。
         */
        public String text;

        /**
         * 相关联的消息内容引用。
         */
        public ContentRef messageList;

        public SessionInfo() { clear(); }

        public SessionInfo clear() {
            chatId = 0L;
            userId = 0L;
            status = 0;
            text = "";
            messageList = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, chatId);
            output.writeInt64(2, userId);
            output.writeUInt32(3, status);
            // text must not be null, because equals is called on it directly. An empty text is
            // left out of the output, matching the skip in computeSerializedSize.
            if (!text.equals("")) {
                output.writeString(4, text);
            }
            if (messageList != null) {
                output.writeMessage(5, messageList);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt64Size(1, chatId);
            size += CodedOutputByteBufferNano.computeInt64Size(2, userId);
            size += CodedOutputByteBufferNano.computeUInt32Size(3, status);
            if (!text.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, text);
            }
            if (messageList != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(5, messageList);
            }
            return size;
        }

        @Override
        public SessionInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag = input.readTag();
            while (tag != 0) {
                switch (tag) {
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8:
                        chatId = input.readInt64();
                        break;
                    case 16:
                        userId = input.readInt64();
                        break;
                    case 24:
                        status = input.readUInt32();
                        break;
                    case 34:
                        text = input.readString();
                        break;
                    case 42:
                        // A second field-5 entry merges into the existing ContentRef instead of
                        // replacing it, so its items are appended to those already read. Tag 42 is
                        // (5 << 3) | 2.
                        if (messageList == null) {
                            messageList = new ContentRef();
                        }
                        input.readMessage(messageList);
                        break;
                }
                tag = input.readTag();
            }
            return this;
        }

        /**
         * Reads until readTag returns 0, that is, to the end of the input or its current limit.
         * The input must therefore be bounded to exactly one SessionInfo, or later data is folded
         * into it.
         */
        public static SessionInfo parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new SessionInfo().mergeFrom(input);
        }
    }

    /**
     * 用户信息结构。
     */
    final class UserInfo extends MessageNano {

        /**
         * 用户 ID。
         */
        public long userId;

        /**
         * 群组 ID。
         */
        public long groupId;

        /**
         * 用户昵称。
         */
        public String nickname;

        /**
         * 性别。
         */
        public int gender;

        /**
         * 用户头像。
         */
        public String avatar;

        public UserInfo() { clear(); }

        public UserInfo clear() {
            userId = 0L;
            groupId = 0L;
            nickname = "";
            gender = 0;
            avatar = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, userId);
            output.writeInt64(2, groupId);
            // nickname is always written, even when empty. gender and avatar are written only when
            // nonzero or non-empty, and must be read back as 0 or "" when absent.
            output.writeString(3, nickname);
            if (gender != 0) {
                output.writeUInt32(4, gender);
            }
            if (!avatar.equals("")) {
                output.writeString(5, avatar);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt64Size(1, userId);
            size += CodedOutputByteBufferNano.computeInt64Size(2, groupId);
            size += CodedOutputByteBufferNano.computeStringSize(3, nickname);
            if (gender != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(4, gender);
            }
            if (!avatar.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, avatar);
            }
            return size;
        }

        @Override
        public UserInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag = input.readTag();
            while (tag != 0) {
                switch (tag) {
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8:
                        userId = input.readInt64();
                        break;
                    case 16:
                        groupId = input.readInt64();
                        break;
                    case 26:
                        nickname = input.readString();
                        break;
                    case 32:
                        gender = input.readUInt32();
                        break;
                    case 42:
                        avatar = input.readString();
                        break;
                }
                tag = input.readTag();
            }
            return this;
        }

        /**
         * Like SessionInfo.parseFrom, this consumes the input up to its end or current limit.
         */
        public static UserInfo parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new UserInfo().mergeFrom(input);
        }
    }

    /**
     * 联系人信息结构。
     */
    final class ContactInfo extends MessageNano {

        /**
         * 发起方用户 ID。
         */
        public long fromId;

        /**
         * 接收方用户 ID。
         */
        public long toId;

        /**
         * 联系人手机号。
         */
        public String phone;

        /**
         * 联系人备注名称。
         */
        public String contactRemark;

        /**
         * 附加数据。
         */
        public byte[] attachment;

        public ContactInfo() { clear(); }

        public ContactInfo clear() {
            fromId = 0L;
            toId = 0L;
            phone = "";
            contactRemark = "";
            attachment = WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, fromId);
            output.writeInt64(2, toId);
            // phone is always written. contactRemark and attachment are left out when empty, and
            // attachment uses field 15, tag 122.
            output.writeString(3, phone);
            if (!contactRemark.equals("")) {
                output.writeString(4, contactRemark);
            }
            if (!Arrays.equals(attachment, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(15, attachment);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt64Size(1, fromId);
            size += CodedOutputByteBufferNano.computeInt64Size(2, toId);
            size += CodedOutputByteBufferNano.computeStringSize(3, phone);
            if (!contactRemark.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, contactRemark);
            }
            if (!Arrays.equals(attachment, WireFormatNano.EMPTY_BYTES)) {
                size += CodedOutputByteBufferNano.computeBytesSize(15, attachment);
            }
            return size;
        }

        @Override
        public ContactInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag = input.readTag();
            while (tag != 0) {
                switch (tag) {
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8:
                        fromId = input.readInt64();
                        break;
                    case 16:
                        toId = input.readInt64();
                        break;
                    case 26:
                        phone = input.readString();
                        break;
                    case 34:
                        contactRemark = input.readString();
                        break;
                    case 122:
                        attachment = input.readBytes();
                        break;
                }
                tag = input.readTag();
            }
            return this;
        }
    }

    /**
     * 聊天记录结构。
     */
    final class ChatRecord2 extends MessageNano {

        /**
         * 版本号。
         */
        public int version;

        /**
         * 时间戳。
         */
        public long time;

        /**
         * 会话 ID。
         */
        public long sessionId;

        /**
         * 聊天标题。
         */
        public String chatTitle;

        /**
         * 头部信息。
         */
        public IdList header;

        /**
         * 消息总数。
         */
        public int count;

        /**
         * 备注信息。
         */
        public String remark;

        /**
         * 额外数据。
         */
        public byte[] extraData;

        public ChatRecord2() { clear(); }

        public ChatRecord2 clear() {
            version = 0;
            time = 0L;
            sessionId = 0L;
            chatTitle = "";
            header = null;
            count = 0;
            remark = "";
            extraData = WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeUInt32(1, version);
            output.writeInt64(2, time);
            output.writeInt64(3, sessionId);
            output.writeString(4, chatTitle);
            // header is optional and written only when set. count is skipped when zero, so a
            // reader sees 0 for both "zero" and "absent".
            if (header != null) {
                output.writeMessage(5, header);
            }
            if (count != 0) {
                output.writeUInt32(6, count);
            }
            if (!remark.equals("")) {
                output.writeString(7, remark);
            }
            if (!Arrays.equals(extraData, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(15, extraData);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeUInt32Size(1, version);
            size += CodedOutputByteBufferNano.computeInt64Size(2, time);
            size += CodedOutputByteBufferNano.computeInt64Size(3, sessionId);
            size += CodedOutputByteBufferNano.computeStringSize(4, chatTitle);
            if (header != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(5, header);
            }
            if (count != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(6, count);
            }
            if (!remark.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, remark);
            }
            if (!Arrays.equals(extraData, WireFormatNano.EMPTY_BYTES)) {
                size += CodedOutputByteBufferNano.computeBytesSize(15, extraData);
            }
            return size;
        }

        @Override
        public ChatRecord2 mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag = input.readTag();
            while (tag != 0) {
                switch (tag) {
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8:
                        version = input.readUInt32();
                        break;
                    case 16:
                        time = input.readInt64();
                        break;
                    case 24:
                        sessionId = input.readInt64();
                        break;
                    case 34:
                        chatTitle = input.readString();
                        break;
                    case 42:
                        // A repeated field-5 entry merges into the IdList already held rather than
                        // starting a new one.
                        if (header == null) {
                            header = new IdList();
                        }
                        input.readMessage(header);
                        break;
                    case 48:
                        count = input.readUInt32();
                        break;
                    case 58:
                        remark = input.readString();
                        break;
                    case 122:
                        extraData = input.readBytes();
                        break;
                }
                tag = input.readTag();
            }
            return this;
        }

        /**
         * Parses into a fresh instance; bad or truncated bytes raise
         * InvalidProtocolBufferNanoException.
         */
        public static ChatRecord2 parseFrom(byte[] bytes) throws InvalidProtocolBufferNanoException {
            return mergeFrom(new ChatRecord2(), bytes);
        }
    }

    /**
     * 消息状态结构。
     */
    final class MessageStatus extends MessageNano {

        /**
         * 开始时间。
         */
        public long startTime;

        /**
         * 结束时间。
         */
        public long endTime;

        /**
         * 消息数量。
         */
        public int count;

        /**
         * 标签。
         */
        public String label;

        public MessageStatus() { clear(); }

        public MessageStatus clear() {
            startTime = 0L;
            endTime = 0L;
            count = 0;
            label = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Every writer here is called unconditionally, including for an empty label.
            // computeSerializedSize below adds all four fields to match.
            output.writeInt64(1, startTime);
            output.writeInt64(2, endTime);
            output.writeUInt32(3, count);
            output.writeString(4, label);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt64Size(1, startTime);
            size += CodedOutputByteBufferNano.computeInt64Size(2, endTime);
            size += CodedOutputByteBufferNano.computeUInt32Size(3, count);
            size += CodedOutputByteBufferNano.computeStringSize(4, label);
            return size;
        }

        @Override
        public MessageStatus mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag = input.readTag();
            while (tag != 0) {
                switch (tag) {
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8:
                        startTime = input.readInt64();
                        break;
                    case 16:
                        endTime = input.readInt64();
                        break;
                    case 24:
                        count = input.readUInt32();
                        break;
                    case 34:
                        label = input.readString();
                        break;
                }
                tag = input.readTag();
            }
            return this;
        }

        /**
         * Consumes the input up to its end or current limit, so the caller must bound it to one
         * message.
         */
        public static MessageStatus parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new MessageStatus().mergeFrom(input);
        }
    }

    /**
     * 扩展消息结构。
     */
    final class ChatMessage2 extends MessageNano {

        /**
         * 消息类型代码。
         */
        public int code;

        /**
         * 标记位。
         */
        public int flags;

        /**
         * 创建时间戳。
         */
        public long createdAt;

        /**
         * 更新时间戳。
         */
        public long updatedAt;

        /**
         * 过期时间戳。
         */
        public long expireAt;

        /**
         * 消息标题。
         */
        public String title;

        /**
         * 额外的 ID 列表。
         */
        public IdList extra;

        /**
         * 消息摘要。
         */
        public String summary;

        /**
         * 消息负载数据。
         */
        public byte[] payload;

        public ChatMessage2() { clear(); }

        public ChatMessage2 clear() {
            code = 0;
            flags = 0;
            createdAt = 0L;
            updatedAt = 0L;
            expireAt = 0L;
            title = "";
            extra = null;
            summary = "";
            payload = WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // code and the three timestamps are passed to the writer whatever their value. flags,
            // title, extra, summary and payload are skipped when zero, empty or null, and
            // computeSerializedSize mirrors each of these conditions.
            output.writeUInt32(1, code);
            if (flags != 0) {
                output.writeUInt32(2, flags);
            }
            output.writeInt64(3, createdAt);
            output.writeInt64(4, updatedAt);
            output.writeInt64(5, expireAt);
            if (!title.equals("")) {
                output.writeString(6, title);
            }
            if (extra != null) {
                output.writeMessage(7, extra);
            }
            if (!summary.equals("")) {
                output.writeString(8, summary);
            }
            if (!Arrays.equals(payload, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(15, payload);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeUInt32Size(1, code);
            if (flags != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(2, flags);
            }
            size += CodedOutputByteBufferNano.computeInt64Size(3, createdAt);
            size += CodedOutputByteBufferNano.computeInt64Size(4, updatedAt);
            size += CodedOutputByteBufferNano.computeInt64Size(5, expireAt);
            if (!title.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, title);
            }
            if (extra != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(7, extra);
            }
            if (!summary.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(8, summary);
            }
            if (!Arrays.equals(payload, WireFormatNano.EMPTY_BYTES)) {
                size += CodedOutputByteBufferNano.computeBytesSize(15, payload);
            }
            return size;
        }

        @Override
        public ChatMessage2 mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag = input.readTag();
            while (tag != 0) {
                switch (tag) {
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8:
                        code = input.readUInt32();
                        break;
                    case 16:
                        flags = input.readUInt32();
                        break;
                    case 24:
                        createdAt = input.readInt64();
                        break;
                    case 32:
                        updatedAt = input.readInt64();
                        break;
                    case 40:
                        expireAt = input.readInt64();
                        break;
                    case 50:
                        title = input.readString();
                        break;
                    case 58:
                        // Tag 58 is (7 << 3) | 2. A second entry merges into the IdList already
                        // held rather than replacing it.
                        if (extra == null) {
                            extra = new IdList();
                        }
                        input.readMessage(extra);
                        break;
                    case 66:
                        summary = input.readString();
                        break;
                    case 122:
                        payload = input.readBytes();
                        break;
                }
                tag = input.readTag();
            }
            return this;
        }

        /**
         * Parses into a fresh instance; malformed input raises InvalidProtocolBufferNanoException.
         */
        public static ChatMessage2 parseFrom(byte[] bytes) throws InvalidProtocolBufferNanoException {
            return mergeFrom(new ChatMessage2(), bytes);
        }
    }

    /**
     * 群组消息结构。
     */
    final class GroupMessage2 extends MessageNano {

        /**
         * 消息 ID。
         */
        public long id;

        /**
         * 关联的消息项引用。
         */
        public ItemRef item;

        /**
         * 消息序列号。
         */
        public long seq;

        /**
         * 消息类型。
         */
        public int kind;

        /**
         * 消息数据。
         */
        public byte[] data;

        public GroupMessage2() { clear(); }

        public GroupMessage2 clear() {
            id = 0L;
            item = null;
            seq = 0L;
            kind = 0;
            data = WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, id);
            // Writes follow ascending field numbers, so item (2) goes between id (1) and seq (3).
            // Parsing does not depend on this order, since fields are matched by tag.
            if (item != null) {
                output.writeMessage(2, item);
            }
            output.writeInt64(3, seq);
            if (kind != 0) {
                output.writeInt32(4, kind);
            }
            if (!Arrays.equals(data, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(15, data);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt64Size(1, id);
            if (item != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, item);
            }
            size += CodedOutputByteBufferNano.computeInt64Size(3, seq);
            if (kind != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, kind);
            }
            if (!Arrays.equals(data, WireFormatNano.EMPTY_BYTES)) {
                size += CodedOutputByteBufferNano.computeBytesSize(15, data);
            }
            return size;
        }

        @Override
        public GroupMessage2 mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag = input.readTag();
            while (tag != 0) {
                switch (tag) {
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8:
                        id = input.readInt64();
                        break;
                    case 18:
                        // Tag 18 is (2 << 3) | 2. An existing ItemRef is reused, so a second entry
                        // merges into it: its scalars overwrite and its body is replaced.
                        if (item == null) {
                            item = new ItemRef();
                        }
                        input.readMessage(item);
                        break;
                    case 24:
                        seq = input.readInt64();
                        break;
                    case 32:
                        kind = input.readInt32();
                        break;
                    case 122:
                        data = input.readBytes();
                        break;
                }
                tag = input.readTag();
            }
            return this;
        }
    }

    /**
     * Message types in protobuf wire form. Each tag in a mergeFrom switch is fieldNumber * 8 +
     * wireType. For example, 162 = 20 * 8 + 2 is length-delimited field 20, and 8 = 1 * 8 + 0 is
     * varint field 1.
     */

    /**
     * Holds fields 1 to 10 plus field 20. recipientIds (field 5) and attachments (field 7) are
     * repeated and grow on each read; every other field keeps the last value read.
     */
    public static final class ChatMessage3 extends com.google.protobuf.nano.MessageNano {
        public long messageId;
        public int msgType;
        public long sendTime;
        public String content;
        public long[] recipientIds;
        public int flags;
        public ChatProto.Attachment[] attachments;
        public int priority;
        public int ttl;
        public String senderName;
        public byte[] payload;


        public ChatMessage3() {
            clear();
        }

        /**
         * Resets every field to its default and returns this so calls can be chained. The
         * constructor relies on it for the initial state.
         */
        public ChatMessage3 clear() {
            messageId = 0L;
            msgType = 0;
            sendTime = 0L;
            content = "";
            recipientIds = com.google.protobuf.nano.WireFormatNano.EMPTY_LONG_ARRAY;
            flags = 0;
            attachments = ChatProto.Attachment.emptyArray();
            priority = 0;
            ttl = 0;
            senderName = "";
            payload = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        /**
         * Must stay in step with computeSerializedSize(). Any condition that decides whether a field is written has to
         * be repeated there, or the computed size will not match the bytes produced.
         */
        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
            // messageId, msgType, content and flags are written even when they hold their
            // defaults. sendTime, priority, ttl, senderName and payload are skipped in that case.
            output.writeInt64(1, messageId);
            output.writeUInt32(2, msgType);
            if (sendTime != 0L) {
                output.writeInt64(3, sendTime);
            }
            output.writeString(4, content);
            // Writes one tagged value per id rather than the packed form, and computeSerializedSize() counts one tag
            // byte per element to match.
            if (recipientIds != null && recipientIds.length > 0) {
                for (int i = 0; i < recipientIds.length; i++) {
                    output.writeInt64(5, recipientIds[i]);
                }
            }
            output.writeUInt32(6, flags);
            if (attachments != null && attachments.length > 0) {
                for (int i = 0; i < attachments.length; i++) {
                    ChatProto.Attachment element = attachments[i];
                    // Null slots are skipped here and in computeSerializedSize() alike, so an array with gaps still
                    // sizes correctly.
                    if (element != null) {
                        output.writeMessage(7, element);
                    }
                }
            }
            if (priority != 0) {
                output.writeInt32(8, priority);
            }
            if (ttl != 0) {
                output.writeInt32(9, ttl);
            }
            if (!senderName.equals("")) {
                output.writeString(10, senderName);
            }
            // Compared by content, so a different array holding the same bytes as the default from
            // clear() is also left out.
            if (!Arrays.equals(payload, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(20, payload);
            }
            // Base-class output follows all declared fields.
            super.writeTo(output);
        }

        /**
         * Returns the byte count of what writeTo() writes, starting from the base class's share.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, messageId);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(2, msgType);
            if (sendTime != 0L) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(3, sendTime);
            }
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(4, content);
            if (recipientIds != null && recipientIds.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < recipientIds.length; i++) {
                    dataSize += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64SizeNoTag(recipientIds[i]);
                }
                // Tag 40 fits in one byte, so each element costs its value bytes plus 1. Three ids
                // of one value byte each add 3 + 3 = 6.
                size += dataSize + 1 * recipientIds.length;
            }
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(6, flags);
            if (attachments != null && attachments.length > 0) {
                for (int i = 0; i < attachments.length; i++) {
                    ChatProto.Attachment element = attachments[i];
                    if (element != null) {
                        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(7, element);
                    }
                }
            }
            if (priority != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(8, priority);
            }
            if (ttl != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(9, ttl);
            }
            if (!senderName.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(10, senderName);
            }
            if (!Arrays.equals(payload, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(20, payload);
            }
            return size;
        }

        /**
         * Reads tags until tag 0, or until the default branch stops. Repeated fields are appended
         * to, not replaced, so merging into a message that was not cleared keeps the earlier
         * entries. Call clear() first for a fresh read.
         */
        public ChatMessage3 mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        messageId = input.readInt64();
                        break;
                    case 16:
                        msgType = input.readUInt32();
                        break;
                    case 24:
                        sendTime = input.readInt64();
                        break;
                    case 34:
                        content = input.readString();
                        break;
                    // Unpacked field 5 (wire type 0). arrayLength new entries are appended after
                    // the existing ones.
                    case 40: {
                        int arrayLength = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(input, 40);
                        int i = recipientIds == null ? 0 : recipientIds.length;
                        long[] newArray = new long[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(recipientIds, 0, newArray, 0, i);
                        }
                        // The next tag is read only between entries. After the last entry, the
                        // following tag is left for the read at the top of the loop.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readInt64();
                            input.readTag();
                        }
                        newArray[i] = input.readInt64();
                        recipientIds = newArray;
                        break;
                    }
                    // Packed field 5 (tag 42 = 5 * 8 + 2). The same ids arrive in one
                    // length-delimited block, so both forms must be accepted, and both append to
                    // recipientIds.
                    case 42: {
                        int limit = input.pushLimit(input.readRawVarint32());
                        int pos = input.getPosition();
                        int arrayLength = 0;
                        // This pass only counts the values so the array is grown once. pos is kept
                        // so the values can be read again into the new slots below.
                        while (input.getBytesUntilLimit() > 0) {
                            input.readInt64();
                            arrayLength++;
                        }
                        input.rewindToPosition(pos);
                        int i = recipientIds == null ? 0 : recipientIds.length;
                        long[] newArray = new long[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(recipientIds, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length; i++) {
                            newArray[i] = input.readInt64();
                        }
                        recipientIds = newArray;
                        input.popLimit(limit);
                        break;
                    }
                    case 48:
                        flags = input.readUInt32();
                        break;
                    // Each attachment is a nested message. A new ChatProto is created per entry,
                    // so existing attachments stay and the new ones are appended.
                    case 58: {
                        int arrayLength = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(input, 58);
                        int i = attachments == null ? 0 : attachments.length;
                        ChatProto.Attachment[] newArray = new ChatProto.Attachment[i
                                + arrayLength];
                        if (i != 0) {
                            System.arraycopy(attachments, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new ChatProto.Attachment();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new ChatProto.Attachment();
                        input.readMessage(newArray[i]);
                        attachments = newArray;
                        break;
                    }
                    case 64:
                        priority = input.readInt32();
                        break;
                    case 72:
                        ttl = input.readInt32();
                        break;
                    case 82:
                        senderName = input.readString();
                        break;
                    // Field 20, length-delimited: 20 * 8 + 2 = 162.
                    case 162:
                        payload = input.readBytes();
                        break;
                    // Tags not listed go to the helper. When it returns false, parsing ends and
                    // the fields read so far are kept.
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        /**
         * Parses into a fresh instance, so no earlier state is merged in.
         */
        public static ChatMessage3 parseFrom(byte[] input)
                throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
            return com.google.protobuf.nano.MessageNano.mergeFrom(
                    new ChatMessage3(), input);
        }
    }

    /**
     * Holds fields 1 to 3 plus optional field 20. ReadAck and DeliveryAck use the same layout and
     * tags.
     */
    public static final class ReadAck extends com.google.protobuf.nano.MessageNano {
        public long messageId;
        public long userId;
        public int readState;
        public byte[] extra;


        public ReadAck() {
            clear();
        }

        public ReadAck clear() {
            messageId = 0L;
            userId = 0L;
            readState = 0;
            extra = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
            // messageId, userId and readState are written even when zero.
            output.writeInt64(1, messageId);
            output.writeInt64(2, userId);
            output.writeUInt32(3, readState);
            // extra is written only when its contents differ from the default set in clear().
            if (!Arrays.equals(extra, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(20, extra);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, messageId);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(2, userId);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(3, readState);
            if (!Arrays.equals(extra, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(20, extra);
            }
            return size;
        }

        public ReadAck mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        messageId = input.readInt64();
                        break;
                    case 16:
                        userId = input.readInt64();
                        break;
                    case 24:
                        readState = input.readUInt32();
                        break;
                    case 162:
                        extra = input.readBytes();
                        break;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same wire layout as ReadAck, with deliveryState at field 3.
     */
    public static final class DeliveryAck extends com.google.protobuf.nano.MessageNano {
        public long messageId;
        public long userId;
        public int deliveryState;
        public byte[] extra;


        public DeliveryAck() {
            clear();
        }

        public DeliveryAck clear() {
            messageId = 0L;
            userId = 0L;
            deliveryState = 0;
            extra = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, messageId);
            output.writeInt64(2, userId);
            output.writeUInt32(3, deliveryState);
            if (!Arrays.equals(extra, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(20, extra);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, messageId);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(2, userId);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(3, deliveryState);
            if (!Arrays.equals(extra, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(20, extra);
            }
            return size;
        }

        public DeliveryAck mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        messageId = input.readInt64();
                        break;
                    case 16:
                        userId = input.readInt64();
                        break;
                    case 24:
                        deliveryState = input.readUInt32();
                        break;
                    case 162:
                        extra = input.readBytes();
                        break;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        public static DeliveryAck parseFrom(byte[] input)
                throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
            return com.google.protobuf.nano.MessageNano.mergeFrom(
                    new DeliveryAck(), input);
        }
    }

    /**
     * Fields 1 to 4 are always written. data is field 15 (tag 122 = 15 * 8 + 2) and is written
     * only when it differs from the default.
     */
    public static final class FileChunk extends com.google.protobuf.nano.MessageNano {
        public long fileId;
        public long offset;
        public long length;
        public String fileName;
        public byte[] data;


        public FileChunk() {
            clear();
        }

        public FileChunk clear() {
            fileId = 0L;
            offset = 0L;
            length = 0L;
            fileName = "";
            data = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, fileId);
            output.writeInt64(2, offset);
            output.writeInt64(3, length);
            output.writeString(4, fileName);
            // The matching check in computeSerializedSize() must keep the same condition.
            if (!Arrays.equals(data, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(15, data);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, fileId);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(2, offset);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(3, length);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(4, fileName);
            if (!Arrays.equals(data, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(15, data);
            }
            return size;
        }

        public FileChunk mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        fileId = input.readInt64();
                        break;
                    case 16:
                        offset = input.readInt64();
                        break;
                    case 24:
                        length = input.readInt64();
                        break;
                    case 34:
                        fileName = input.readString();
                        break;
                    case 122:
                        data = input.readBytes();
                        break;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Every field except signature is written even when zero or at its default.
     */
    public static final class SessionInfo2 extends com.google.protobuf.nano.MessageNano {
        public int status;
        public long startTime;
        public long endTime;
        public long duration;
        public String token;
        public byte[] signature;


        public SessionInfo2() {
            clear();
        }

        public SessionInfo2 clear() {
            status = 0;
            startTime = 0L;
            endTime = 0L;
            duration = 0L;
            token = "";
            signature = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
            output.writeInt32(1, status);
            output.writeInt64(2, startTime);
            output.writeInt64(3, endTime);
            output.writeInt64(4, duration);
            output.writeString(5, token);
            // signature uses field 15, read back under tag 122.
            if (!Arrays.equals(signature, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(15, signature);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(1, status);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(2, startTime);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(3, endTime);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(4, duration);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(5, token);
            if (!Arrays.equals(signature, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(15, signature);
            }
            return size;
        }

        public SessionInfo2 mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        status = input.readInt32();
                        break;
                    case 16:
                        startTime = input.readInt64();
                        break;
                    case 24:
                        endTime = input.readInt64();
                        break;
                    case 32:
                        duration = input.readInt64();
                        break;
                    case 42:
                        token = input.readString();
                        break;
                    case 122:
                        signature = input.readBytes();
                        break;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        public static SessionInfo2 parseFrom(byte[] input)
                throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
            return com.google.protobuf.nano.MessageNano.mergeFrom(
                    new SessionInfo2(), input);
        }
    }

    /**
     * Nested item whose three fields are always written.
     */
    public static final class BatchItem extends com.google.protobuf.nano.MessageNano {
        private static volatile BatchItem[] emptyArrayCache;
        public long keyId;
        public long valueId;
        public String label;


        /**
         * A zero-length array has no elements to change, so one instance is shared by all callers.
         */
        public static BatchItem[] emptyArray() {
            if (emptyArrayCache == null) {
                synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    // Checked again under the lock so that two threads which both passed the first
                    // check create only one array. The volatile field makes the stored array
                    // visible to the check outside the lock.
                    if (emptyArrayCache == null) {
                        emptyArrayCache = new BatchItem[0];
                    }
                }
            }
            return emptyArrayCache;
        }

        public BatchItem() {
            clear();
        }

        public BatchItem clear() {
            keyId = 0L;
            valueId = 0L;
            label = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, keyId);
            output.writeInt64(2, valueId);
            output.writeString(3, label);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, keyId);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(2, valueId);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(3, label);
            return size;
        }

        public BatchItem mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        keyId = input.readInt64();
                        break;
                    case 16:
                        valueId = input.readInt64();
                        break;
                    case 26:
                        label = input.readString();
                        break;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * batchType (field 2) defaults to 1, not 0, and only values 1 to 4 are accepted when reading.
     * messageIds, entries and items append on each read.
     */
    public static final class MessageBatch2 extends com.google.protobuf.nano.MessageNano {
        public long batchId;
        public int batchType;
        public long createdAt;
        public long[] messageIds;
        public Member[] entries;
        public ChatProto.Attachment[] items;


        public MessageBatch2() {
            clear();
        }

        public MessageBatch2 clear() {
            batchId = 0L;
            // Starts at 1 because mergeFrom ignores 0, so a cleared batch already holds a value
            // the reader accepts.
            batchType = 1;
            createdAt = 0L;
            messageIds = com.google.protobuf.nano.WireFormatNano.EMPTY_LONG_ARRAY;
            entries = Member.emptyArray();
            items = ChatProto.Attachment.emptyArray();
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, batchId);
            output.writeInt32(2, batchType);
            output.writeInt64(3, createdAt);
            // One tagged value per id, matched by the one-byte-per-element count in computeSerializedSize().
            if (messageIds != null && messageIds.length > 0) {
                for (int i = 0; i < messageIds.length; i++) {
                    output.writeInt64(4, messageIds[i]);
                }
            }
            if (entries != null && entries.length > 0) {
                for (int i = 0; i < entries.length; i++) {
                    Member element = entries[i];
                    if (element != null) {
                        output.writeMessage(5, element);
                    }
                }
            }
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    ChatProto.Attachment element = items[i];
                    if (element != null) {
                        output.writeMessage(6, element);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, batchId);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(2, batchType);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(3, createdAt);
            if (messageIds != null && messageIds.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < messageIds.length; i++) {
                    dataSize += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64SizeNoTag(messageIds[i]);
                }
                // Tag 32 fits in one byte. Two ids of two value bytes each add 4 + 2 = 6.
                size += dataSize + 1 * messageIds.length;
            }
            if (entries != null && entries.length > 0) {
                for (int i = 0; i < entries.length; i++) {
                    Member element = entries[i];
                    if (element != null) {
                        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(5, element);
                    }
                }
            }
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    ChatProto.Attachment element = items[i];
                    if (element != null) {
                        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(6, element);
                    }
                }
            }
            return size;
        }

        public MessageBatch2 mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        batchId = input.readInt64();
                        break;
                    case 16: {
                        int value = input.readInt32();
                        // Values outside 1 to 4 are dropped, and batchType keeps whatever it held
                        // before, which is 1 after clear().
                        switch (value) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                batchType = value;
                                break;
                        }
                        break;
                    }
                    case 24:
                        createdAt = input.readInt64();
                        break;
                    // Unpacked field 4. Tag 34 below is the packed form of the same field, and
                    // both append to messageIds.
                    case 32: {
                        int arrayLength = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(input, 32);
                        int i = messageIds == null ? 0 : messageIds.length;
                        long[] newArray = new long[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(messageIds, 0, newArray, 0, i);
                        }
                        // The next tag is read only between entries, so the tag after the last one
                        // is left for the outer loop.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readInt64();
                            input.readTag();
                        }
                        newArray[i] = input.readInt64();
                        messageIds = newArray;
                        break;
                    }
                    case 34: {
                        int limit = input.pushLimit(input.readRawVarint32());
                        int pos = input.getPosition();
                        int arrayLength = 0;
                        // Counts the packed values first so the array is grown once before they
                        // are read again from pos.
                        while (input.getBytesUntilLimit() > 0) {
                            input.readInt64();
                            arrayLength++;
                        }
                        input.rewindToPosition(pos);
                        int i = messageIds == null ? 0 : messageIds.length;
                        long[] newArray = new long[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(messageIds, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length; i++) {
                            newArray[i] = input.readInt64();
                        }
                        messageIds = newArray;
                        input.popLimit(limit);
                        break;
                    }
                    // Members (field 5) and ChatProto items (field 6) are appended as new nested
                    // messages, one per entry.
                    case 42: {
                        int arrayLength = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(input, 42);
                        int i = entries == null ? 0 : entries.length;
                        Member[] newArray = new Member[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(entries, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Member();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Member();
                        input.readMessage(newArray[i]);
                        entries = newArray;
                        break;
                    }
                    case 50: {
                        int arrayLength = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(input, 50);
                        int i = items == null ? 0 : items.length;
                        ChatProto.Attachment[] newArray = new ChatProto.Attachment[i
                                + arrayLength];
                        if (i != 0) {
                            System.arraycopy(items, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new ChatProto.Attachment();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new ChatProto.Attachment();
                        input.readMessage(newArray[i]);
                        items = newArray;
                        break;
                    }
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        /**
         * Merges into a new instance, so the result holds only what this stream carries.
         */
        public static MessageBatch2 parseFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            return new MessageBatch2().mergeFrom(input);
        }
    }

    /**
     * timestamp and sequence are always written. payload (field 15) is written only when it
     * differs from the default.
     */
    public static final class TimedPayload extends com.google.protobuf.nano.MessageNano {
        public long timestamp;
        public int sequence;
        public byte[] payload;


        public TimedPayload() {
            clear();
        }

        public TimedPayload clear() {
            timestamp = 0L;
            sequence = 0;
            payload = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, timestamp);
            output.writeUInt32(2, sequence);
            if (!Arrays.equals(payload, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(15, payload);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, timestamp);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(2, sequence);
            if (!Arrays.equals(payload, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(15, payload);
            }
            return size;
        }

        public TimedPayload mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        timestamp = input.readInt64();
                        break;
                    case 16:
                        // Field 2 arrives under tag 16 = 2 * 8 + 0.
                        sequence = input.readUInt32();
                        break;
                    case 122:
                        payload = input.readBytes();
                        break;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Groups the message classes of this file. Each writes, sizes and reads its fields by protobuf tag
     * number, and its writeTo(CodedOutputByteBufferNano) and computeSerializedSize() must test the same conditions, or the computed size will not
     * match the bytes written.
     */

	/**
	 * Holds three numeric fields. Field 1 is always emitted, and fields 2 and 3 only when nonzero,
	 * so a zero kind or flags reads back the same as an absent one.
	 */
	final class Item extends MessageNano {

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
                synchronized (InternalNano.LAZY_INIT_LOCK) {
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
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // Field 1 is written even when zero, and computeSerializedSize() counts it unconditionally to match.
            output.writeInt64(1, id);
            if (kind != 0) {
                output.writeInt32(2, kind);
            }
            if (flags != 0) {
                output.writeInt32(3, flags);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt64Size(1, id);
            if (kind != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, kind);
            }
            if (flags != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, flags);
            }
            return size;
        }

        /**
         * Reads until a tag of 0, or until the check in the default branch returns false. It does
         * not clear first: scalars are overwritten and repeated fields are appended to. A tag is
         * the field number times 8 plus the wire type, so 8, 16 and 24 are fields 1, 2 and 3 as
         * varints.
         */
        public Item mergeFrom(CodedInputByteBufferNano input)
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
                        id = input.readInt64();
                        break;
                    }
                    case 16: {
                        kind = input.readInt32();
                        break;
                    }
                    case 24: {
                        flags = input.readInt32();
                        break;
                    }
                }
            }
        }


    }

	/**
	 * Fields 1 to 4 are always written, even when zero or empty. The other fields are written only
	 * when they differ from what clear() sets.
	 */
	final class SessionInfo3 extends MessageNano {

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
            ids = WireFormatNano.EMPTY_LONG_ARRAY;
            index = 0;
            total = 0;
            offset = 0;
            limit = 0;
            items = Item.emptyArray();
            extra = "";
            payload = WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            output.writeInt64(1, timestamp);
            output.writeInt32(2, type);
            output.writeString(3, title);
            output.writeString(4, summary);
            // Each id goes out under its own tag for field 5 rather than packed, and the size code
            // below assumes this.
            if (ids != null && ids.length > 0) {
                for (int i = 0; i < ids.length; i++) {
                    output.writeInt64(5, ids[i]);
                }
            }
            if (index != 0) {
                output.writeInt32(6, index);
            }
            if (total != 0) {
                output.writeInt32(7, total);
            }
            if (offset != 0) {
                output.writeInt32(8, offset);
            }
            if (limit != 0) {
                output.writeInt32(9, limit);
            }
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    Item element = items[i];
                    // Null slots are skipped here and in computeSerializedSize(), so a hole in items is written as
                    // nothing and does not survive a round trip.
                    if (element != null) {
                        output.writeMessage(10, element);
                    }
                }
            }
            // extra must not be null when writing or sizing, because equals is called on it. An
            // empty extra is not written.
            if (!extra.equals("")) {
                output.writeString(11, extra);
            }
            // Compared by content with the value clear() assigns, so a payload equal to that
            // default is omitted.
            if (!Arrays.equals(payload, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(20, payload);
            }

            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt64Size(1, timestamp);
            size += CodedOutputByteBufferNano.computeInt32Size(2, type);
            size += CodedOutputByteBufferNano.computeStringSize(3, title);
            size += CodedOutputByteBufferNano.computeStringSize(4, summary);

            if (ids != null && ids.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < ids.length; i++) {
                    dataSize += CodedOutputByteBufferNano.computeInt64SizeNoTag(ids[i]);
                }
                size += dataSize;
                // Adds one tag byte per id, because tag 40 (field 5, wire type 0) fits in one
                // byte. For example, three ids of 1, 2 and 5 bytes count 8 + 3 = 11.
                size += 1 * ids.length;
            }

            if (index != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(6, index);
            }
            if (total != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(7, total);
            }
            if (offset != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(8, offset);
            }
            if (limit != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(9, limit);
            }

            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    Item element = items[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(10, element);
                    }
                }
            }
            if (!extra.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(11, extra);
            }
            if (!Arrays.equals(payload, WireFormatNano.EMPTY_BYTES)) {
                size += CodedOutputByteBufferNano.computeBytesSize(20, payload);
            }
            return size;
        }

        public SessionInfo3 mergeFrom(CodedInputByteBufferNano input)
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
                        timestamp = input.readInt64();
                        break;
                    }
                    case 16: {
                        // Unknown type values are ignored
                        int value = input.readInt32();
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
                        title = input.readString();
                        break;
                    }
                    case 34: {
                        summary = input.readString();
                        break;
                    }
                    // Tag 40 is field 5 unpacked, and tag 42 below is the same field packed. Both
                    // append to ids, so a stream mixing the two keeps the values in arrival order.
                    case 40: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 40);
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
                            newArray[i] = input.readInt64();
                            input.readTag();
                        }
                        newArray[i] = input.readInt64();
                        ids = newArray;
                        break;
                    }
                    case 42: {
                        // Packed encoding: count the values first, then read them
                        int limit = input.pushLimit(input.readRawVarint32());
                        int pos = input.getPosition();
                        int arrayLength = 0;
                        while (input.getBytesUntilLimit() > 0) {
                            input.readInt64();
                            arrayLength++;
                        }
                        // The second pass must read exactly as many values as the first counted,
                        // because the array was sized from that count.
                        input.rewindToPosition(pos);
                        int i = ids == null ? 0 : ids.length;
                        long[] newArray = new long[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(ids, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length; i++) {
                            newArray[i] = input.readInt64();
                        }
                        ids = newArray;
                        input.popLimit(limit);
                        break;
                    }
                    case 48: {
                        index = input.readInt32();
                        break;
                    }
                    case 56: {
                        total = input.readInt32();
                        break;
                    }
                    case 64: {
                        offset = input.readInt32();
                        break;
                    }
                    case 72: {
                        limit = input.readInt32();
                        break;
                    }
                    // Tag 82 is field 10 with wire type 2 (10 * 8 + 2). Each element is a fresh
                    // Item filled in place and appended after any existing items.
                    case 82: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 82);
                        int i = items == null ? 0 : items.length;
                        Item[] newArray = new Item[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(items, 0, newArray, 0, i);
                        }
                        // The same call as at the head of mergeFrom is made between items, but not
                        // after the last one, so the outer loop still sees the following tag.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Item();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Item();
                        input.readMessage(newArray[i]);
                        items = newArray;
                        break;
                    }
                    case 90: {
                        extra = input.readString();
                        break;
                    }
                    // Tag 162 is field 20 with wire type 2 (20 * 8 + 2). It takes two bytes,
                    // unlike the tags below 128, and each occurrence replaces payload rather than
                    // appending.
                    case 162: {
                        payload = input.readBytes();
                        break;
                    }
                }
            }
        }

    }

    /**
     * seq is always written. entries is repeated field 2, and data is field 20, written only when
     * it differs from the default set by clear().
     */
    final class BatchA extends MessageNano {

        public long seq;
        public ChatProto.GroupInfo[] entries;
        public byte[] data;

        public BatchA() {
            clear();
        }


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
            if (!Arrays.equals(data, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(20, data);
            }

            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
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

        public BatchA mergeFrom(CodedInputByteBufferNano input)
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
                    // Tag 18 is field 2 with wire type 2. New entries are appended after existing
                    // ones, and the last is read without the trailing call so the outer loop gets
                    // the next tag.
                    case 18: {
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
        public ChatProto.Ack[] records;
        public byte[] data;

        public BatchB() {
            clear();
        }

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
            keys = WireFormatNano.EMPTY_LONG_ARRAY;
            data = WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            output.writeInt64(1, seq);
            if (records != null && records.length > 0) {
                for (int i = 0; i < records.length; i++) {
                    ChatProto.Ack element = records[i];
                    if (element != null) {
                        output.writeMessage(2, element);
                    }
                }
            }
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
            if (!Arrays.equals(data, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(20, data);
            }

            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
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
                    case 24: {
                        cursor = input.readInt64();
                        break;
                    }
                    // Tag 32 is field 4 unpacked, and tag 34 below is the same field packed. Both
                    // append to keys in arrival order.
                    case 32: {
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
                        while (input.getBytesUntilLimit() > 0) {
                            input.readInt64();
                            arrayLength++;
                        }
                        input.rewindToPosition(pos);
                        int i = keys == null ? 0 : keys.length;
                        long[] newArray = new long[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(keys, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length; i++) {
                            newArray[i] = input.readInt64();
                        }
                        keys = newArray;
                        input.popLimit(limit);
                        break;
                    }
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

        public long seq;
        public long offset;
        public byte[] data;

        public Ack() {
            clear();
        }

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
                    case 162: {
                        data = input.readBytes();
                        break;
                    }
                }
            }
        }

    }
}
