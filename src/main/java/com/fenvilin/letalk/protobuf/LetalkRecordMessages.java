package com.fenvilin.letalk.protobuf;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

/**
 * Classes nested in an interface are implicitly public and static, so each message is created
 * without an outer instance.
 */
public interface LetalkRecordMessages extends LetalkBatchMessages {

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
}
