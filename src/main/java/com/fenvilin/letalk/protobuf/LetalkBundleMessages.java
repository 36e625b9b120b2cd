/*
 * Defines nine protobuf nano message classes as nested types of one interface. Each class keeps a
 * record's values in public fields, restores their defaults with reset(), and moves them to and
 * from the wire format. A caller fills the fields and serializes through the MessageNano base
 * class, which sizes the output with computeSerializedSize() and then fills it with
 * writeTo(output). Parsing runs mergeFrom over a CodedInputByteBufferNano, either directly or
 * through the static parseFrom on five of the classes. Four classes nest a PackedLongs message and
 * MessageBundle nests an ItemRef array, so their mergeFrom methods hand each nested record to that
 * type's own reader through input.readMessage.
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
 * Every message here follows one pattern. The constructor calls reset(), writeTo(output) writes the
 * fields, computeSerializedSize() sums sizes for exactly the fields writeTo(output) writes under the same conditions, and
 * mergeFrom reads tags until it gets 0 or the default branch stops it. A change to what writeTo(output)
 * writes needs the same change in computeSerializedSize(), or the two disagree.
 */
public interface LetalkBundleMessages extends LetalkAccountMessages, LetalkBatchMessages {

    /**
     * Tags in mergeFrom are the field number times 8 plus the wire type. For example, 8 = 1*8+0,
     * 18 = 2*8+2, 34 = 4*8+2 and 162 = 20*8+2.
     */
    public static final class MessageBundle extends com.google.protobuf.nano.MessageNano {

        /**
         * Field 1, a varint int64. A negative timestamp is sign-extended on the wire, so it costs
         * ten value bytes plus its one-byte tag.
         */
        public long timestamp;

        /**
         * Field 2. With an empty title the field still costs two bytes: tag 18 and a zero length.
         */
        public String title;

        /**
         * Field 3, tag 24 in mergeFrom. It is written as a varint whatever its value, so 0 costs
         * two bytes.
         */
        public long count;

        /**
         * Field 4. reset() assigns ItemRef.emptyArray() rather than null, so the append branch in
         * mergeFrom normally starts copying from length 0. The null check there covers a caller
         * who assigned null directly.
         */
        public ItemRef[] items;

        /**
         * Field 20. It is compared by content against WireFormatNano.EMPTY_BYTES both when writing
         * and when sizing, so a zero-length payload is never sent.
         */
        public byte[] payload;

        /**
         * Delegates to reset() so a new instance starts with every field at its default and
         * cachedSize at -1, the same state as a reused instance after reset().
         */
        public MessageBundle() {
            reset();
        }

        /**
         * Returns this so calls can chain, for example a reused instance reset just before
         * mergeFrom. Setting cachedSize to -1 drops any size the base class stored from an earlier
         * getSerializedSize() call, so the next size request recomputes it.
         */
        public MessageBundle reset() {
            timestamp = 0L;
            title = "";
            count = 0L;
            items = ItemRef.emptyArray();
            payload = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        /**
         * Writes in ascending field-number order: 1, 2, 3, then one record per non-null item as
         * field 4, then field 20. The bytes written must add up to exactly
         * computeSerializedSize(), because the base class sizes its output array from that figure
         * before calling this method.
         */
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
            // The base writeTo runs last, so anything it emits comes after field 20.
            super.writeTo(output);
        }

        /**
         * With the reset values and no items or payload, fields 1 to 3 each cost two bytes: a
         * one-byte tag plus a one-byte value or zero length. That gives 6 on top of the base class
         * total.
         */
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
            // For a 3-byte payload this adds 2 tag bytes, because tag 162 needs two varint bytes,
            // then 1 length byte and the 3 data bytes, 6 in all.
            if (!java.util.Arrays.equals(this.payload, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(20, this.payload);
            }
            return size;
        }


        /**
         * Reads into this instance without clearing it first, so any field absent from the input
         * keeps its current value. Call reset() before merging into a reused object if the result
         * must reflect only the new bytes. Malformed input surfaces as an IOException from the
         * read calls.
         */
        public MessageBundle mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
            // Each pass reads one tag and dispatches on it. Scalar fields are overwritten, so when
            // a tag repeats, the last value wins.
            while (true) {
                // readTag returns 0 when the buffer or the current pushed limit is used up. That
                // is also how a nested call made through input.readMessage stops at the end of its
                // sub-record.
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
                    // A case matches field number and wire type together. A field-1 value arriving
                    // with another wire type, for example as tag 9, falls to the default branch
                    // instead of this one.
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
                        // getRepeatedFieldArrayLength counts the consecutive records tagged 34,
                        // starting with the one whose tag was just read, and then rewinds the
                        // input. arrayLength is therefore at least 1, and the reads below consume
                        // exactly those records.
                        int arrayLength = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                        // The old length becomes the first index to fill, which is what puts the
                        // new elements after the existing ones.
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
                            // Each slot gets a fresh ItemRef, so no parsed element shares state
                            // with an element from an earlier merge.
                            newArray[i] = new ItemRef();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new ItemRef();
                        input.readMessage(newArray[i]);
                        // items is assigned only after every element has been read. If a
                        // readMessage call throws, the previous array stays in place.
                        this.items = newArray;
                        break;
                    }
                    // Field 20 with wire type 2. Because 162 is above 127, its varint tag takes
                    // two bytes.
                    case 162: {
                        // A later field-20 record replaces payload as a whole; it is not appended
                        // to the earlier bytes.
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

        /**
         * Field 1, written with writeUInt32 and read with readUInt32. A negative int therefore
         * travels as its unsigned 32-bit pattern and comes back as the same int.
         */
        public int kind;

        /**
         * Field 2, always written; an empty label costs two bytes.
         */
        public String label;

        /**
         * Field 3, a varint int64 written even when 0.
         */
        public long total;

        /**
         * Field 4. mergeFrom never writes into the current array; it builds a larger one and
         * assigns it. The shared empty array set by reset() is therefore never modified.
         */
        public long[] values;

        /**
         * Field 20, written only when its content differs from WireFormatNano.EMPTY_BYTES.
         */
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

        /**
         * Writes fields 1 to 3, then each value under its own tag 32, then field 20, then whatever
         * the base class adds.
         */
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


        /**
         * Accepts both wire forms of field 4. Input from a writer that packs the values and input
         * from writeTo(output), which sends one tag per value, end up in the same values array.
         */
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
                        // Here the count covers consecutive tag-32 records. Each one holds a
                        // single varint, so arrayLength is the number of values to read before the
                        // next different tag.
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
                        // readRawVarint32 gives the byte length of the run. pushLimit confines the
                        // reads below to that many bytes and returns the previous limit, which
                        // popLimit restores afterwards.
                        int limit = input.pushLimit(input.readRawVarint32());
                        int arrayLength = 0;
                        int startPos = input.getPosition();
                        // getBytesUntilLimit drops as each readInt64 consumes a varint. For a
                        // 3-byte run holding 5 and 300, the loop runs twice and leaves arrayLength
                        // at 2.
                        while (input.getBytesUntilLimit() > 0) {
                            input.readInt64();
                            arrayLength++;
                        }
                        // Going back to startPos lets the fill loop read the same bytes a second
                        // time, now into the array.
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
                        // As with payload in MessageBundle, a repeated field-20 record replaces
                        // extra rather than extending it.
                        this.extra = input.readBytes();
                        break;
                    }
                }
            }
        }

        public static CounterList parseFrom(byte[] data)
                throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
            // MessageNano.mergeFrom wraps data in a new input, runs mergeFrom on the fresh
            // CounterList and then checks that the last tag read was 0. A parse that stops through
            // the default branch's false result therefore fails with
            // InvalidProtocolBufferNanoException instead of returning a partial message.
            return com.google.protobuf.nano.MessageNano.mergeFrom(new CounterList(), data);
        }
    }

    /**
     * version is always written, and blob only when its content differs from the reset constant.
     */
    public static final class BlobRecord extends com.google.protobuf.nano.MessageNano {

        /**
         * Field 1, tag 8, written whatever its value.
         */
        public long version;

        /**
         * Field 20, tag 162 in mergeFrom.
         */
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

        /**
         * Writes version and then, when blob is not empty, field 20. A reset record therefore
         * serializes to two bytes before anything the base class adds.
         */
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
            // With version 1 and a 4-byte blob the total is 2 for field 1 plus 2 tag bytes, 1
            // length byte and 4 data bytes for field 20: 9 beyond the base class total.
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, this.version);
            if (!java.util.Arrays.equals(this.blob, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(20, this.blob);
            }
            return size;
        }


        /**
         * Recognizes only tags 8 and 162. Every other well-formed field is skipped by
         * parseUnknownField and its value is not kept.
         */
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

        /**
         * Field 1, a uint32 written even when 0.
         */
        public int kind;

        public String label;

        /**
         * Fields 3 and 4 are both varint int64, tags 24 and 32 in mergeFrom, and both are written
         * even when 0.
         */
        public long createdAt;

        public long updatedAt;

        /**
         * Field 5, tag 40. It is omitted on write when 0, so 0 and absent cannot be told apart
         * after reading.
         */
        public int memberCount;

        /**
         * Field 6, a nested PackedLongs. It is null after reset() and is created only when
         * mergeFrom meets a field-6 record.
         */
        public PackedLongs owner;

        /**
         * Field 7, tag 58. It is always written, even empty, unlike topic in ChannelInfo.
         */
        public String description;

        /**
         * Field 8, tag 64, omitted when 0.
         */
        public int flags;

        /**
         * Field 20, omitted when its content equals WireFormatNano.EMPTY_BYTES.
         */
        public byte[] avatar;

        public GroupInfo() {
            reset();
        }

        /**
         * Sets owner to null rather than clearing the PackedLongs in place, so an instance that a
         * caller still holds is left unchanged.
         */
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

        /**
         * Writes fields 1 to 8 in order, skipping 5, 6 and 8 when they hold their defaults, then
         * field 20.
         */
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
                // The nested message goes out with its own length prefix, and computeMessageSize
                // below counts that prefix the same way.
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
            // A reset GroupInfo sizes to 10: two bytes each for kind, label, createdAt, updatedAt
            // and description, with the optional fields skipped.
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


        /**
         * Tags 8, 24, 32, 40 and 64 carry varints; 18, 50, 58 and 162 are length-delimited.
         */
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
                        // readMessage reads a length, pushes it as a limit and runs the nested
                        // mergeFrom inside it. owner's reader sees tag 0 at the end of its record,
                        // and control then returns to this loop.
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
            // Parses into a new instance, so nothing from an earlier record carries over. A stop
            // through the default branch ends in InvalidProtocolBufferNanoException, as in
            // CounterList.parseFrom.
            return com.google.protobuf.nano.MessageNano.mergeFrom(new GroupInfo(), data);
        }
    }

    /**
     * Unlike the other messages here, this one has no field 20, and parseFrom reads from CodedInputByteBufferNano
     * rather than a byte array.
     */
    public static final class ChatRecord extends com.google.protobuf.nano.MessageNano {

        /**
         * Field 1, tag 8.
         */
        public long recordId;

        public String name;

        /**
         * Fields 3 and 4, tags 24 and 32, both uint32 and written even when 0.
         */
        public int status;

        public int level;

        /**
         * Field 5, tag 40, a varint int64.
         */
        public long createdAt;

        /**
         * Field 6, written only when set and reused across repeated field-6 records during one
         * merge.
         */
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

        /**
         * Writes the five scalar fields unconditionally and owner only when it is not null. A
         * reset record is therefore ten bytes before the base class contribution.
         */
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


        /**
         * Every case except 50 overwrites its field, so a repeated scalar tag keeps the last value
         * read.
         */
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
            // No check of the last tag follows, unlike the byte-array parseFrom methods. A stop
            // through the default branch therefore returns the partial record without an
            // exception.
            return new ChatRecord().mergeFrom(input);
        }
    }

    /**
     * Writes fields 1 to 5 always, sender only when set and encoding only when nonzero. It has no
     * field 20, so tag 162 would fall to parseUnknownField.
     */
    public static final class MessageEntry extends com.google.protobuf.nano.MessageNano {

        /**
         * Field 1, tag 8.
         */
        public long messageId;

        /**
         * Field 2, tag 16, a varint int64.
         */
        public long sequence;

        /**
         * Fields 3 and 4, tags 24 and 32, uint32 and always written.
         */
        public int type;

        public int subtype;

        /**
         * Field 5, tag 42. It is always written, so an empty text costs two bytes.
         */
        public String text;

        /**
         * Field 6, a nested PackedLongs that is null after reset().
         */
        public PackedLongs sender;

        /**
         * Field 7. mergeFrom changes it only to one of the codes listed there, but a caller can
         * assign any int and writeTo(output) will send it.
         */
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


        /**
         * Tags 8, 16, 24, 32 and 56 carry varints; 42 and 50 are length-delimited.
         */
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
                        // A negative value written by writeInt32 arrives as ten bytes, and
                        // readInt32 still yields the original int. The switch below then drops it,
                        // since no negative code is listed.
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
            // Returns the entry once readTag yields 0, or earlier if parseUnknownField returns
            // false, with no check of the last tag.
            return new MessageEntry().mergeFrom(input);
        }
    }

    /**
     * fromId, toId and nickname are always written; extra is written only when its content differs
     * from the reset constant.
     */
    public static final class UserProfile extends com.google.protobuf.nano.MessageNano {

        /**
         * Field 1, tag 8, written even when 0.
         */
        public long fromId;

        /**
         * Field 2, tag 16, written even when 0.
         */
        public long toId;

        /**
         * Field 3, tag 26, written even when empty.
         */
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

        /**
         * Writes fields 1 to 3 and then field 20 only when extra has content.
         */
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
            // With fromId 1, toId 2 and nickname "ab" this adds 2 + 2 + 4 = 8, the string costing
            // a tag, a length byte and two data bytes.
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, this.fromId);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(2, this.toId);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(3, this.nickname);
            if (!java.util.Arrays.equals(this.extra, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(20, this.extra);
            }
            return size;
        }


        /**
         * Only tags 8, 16, 26 and 162 are kept; other well-formed fields are skipped.
         */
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

    /**
     * Shares fields 1 to 6 with GroupInfo's layout, but memberCount is always written here. Fields
     * 7 to 9 hold level, topic and visibility, and field 20 holds extra.
     */
    public static final class ChannelInfo extends com.google.protobuf.nano.MessageNano {

        public int kind;

        public String label;

        public long createdAt;

        public long updatedAt;

        /**
         * Field 5, tag 40, written even when 0.
         */
        public int memberCount;

        /**
         * Field 6, created by mergeFrom on the first field-6 record and reused for later ones.
         */
        public PackedLongs owner;

        /**
         * Field 7, tag 56, omitted when 0.
         */
        public int level;

        /**
         * Field 8, tag 66. An empty topic is not written, so after parsing it stays "", the value
         * reset() gives it.
         */
        public String topic;

        /**
         * Field 9, tag 72. Only the listed codes are accepted when reading, and it is written with
         * writeInt32.
         */
        public int visibility;

        public byte[] extra;

        public ChannelInfo() {
            reset();
        }

        /**
         * Gives topic the value "" rather than null. writeTo(output) and computeSerializedSize()
         * call topic.equals, so they rely on it being set.
         */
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

        /**
         * Writes fields 1 to 5 always, then 6 to 9 and 20 only when each differs from its reset
         * value.
         */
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
            // A reset ChannelInfo sizes to 10, from fields 1 to 5 at two bytes each.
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


        /**
         * Tags 8, 24, 32, 40, 56 and 72 carry varints; 18, 50, 66 and 162 are length-delimited.
         */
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
                        // As with encoding in MessageEntry, a value outside the list, such as 7,
                        // is read and dropped, and visibility keeps what it held.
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
            // Starts from a new ChannelInfo. An early stop through the default branch raises
            // InvalidProtocolBufferNanoException rather than returning the partial message.
            return com.google.protobuf.nano.MessageNano.mergeFrom(new ChannelInfo(), data);
        }
    }

    public static final class ReadReceipt2 extends com.google.protobuf.nano.MessageNano {

        /**
         * Field 1, tag 8.
         */
        public long messageId;

        /**
         * Field 2, tag 16, a varint int64 written even when 0.
         */
        public long readAt;

        /**
         * Field 3, tag 24, uint32 and always written.
         */
        public int reader;

        /**
         * Field 4, tag 34. It is omitted when empty and must not be null, because writeTo(output)
         * and computeSerializedSize() call note.equals.
         */
        public String note;

        /**
         * Field 20, omitted when its content equals WireFormatNano.EMPTY_BYTES.
         */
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

        /**
         * Writes fields 1 to 3 always, then note and extra only when they have content.
         */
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
            // A reset ReadReceipt2 sizes to 6, two bytes each for fields 1 to 3. A note "hi" would
            // add 4 more: tag, length and two bytes.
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


        /**
         * Only tags 8, 16, 24, 34 and 162 are kept; other well-formed fields are skipped. There is
         * no static parseFrom here, so callers run mergeFrom on an instance.
         */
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
}
