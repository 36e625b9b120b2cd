/*
 * Holds message classes for a protocol-buffer wire format built on the nano runtime. Each class
 * keeps its fields as public members, writes them with writeTo(), counts the bytes that will
 * produce with computeSerializedSize(), and rebuilds them with mergeFrom(). A constructor calls
 * clear() to set defaults, and many writers skip a field while it still holds its default, so
 * those defaults decide what reaches the wire. Parsing loops over tags until tag 0 or a field
 * parseUnknownField cannot skip, and repeated fields are appended to what the object already
 * holds. Classes nest: Wrapper holds a Detail, Detail holds Article items and a LongList, and
 * Article holds an Index of Term and a PeerList of Peer. The static parseFrom helpers start from a
 * fresh instance, so only direct mergeFrom calls on a reused object accumulate.
 */
package com.fenvilin.letalk.protobuf;

import java.io.IOException;
import java.util.Arrays;

/**
 * 协议消息的内嵌类集合。
 */
public interface ProtoMessages {

    /**
     * Profile puts kind and name in fields 1 and 2 and the rest in fields 15 to 19. The tag for
     * status (field 15) still fits in one byte, while rank, createdAt, updatedAt and avatar
     * (fields 16 to 19) take two-byte tags, for example 128 for rank and 154 for avatar.
     */
    public final static class Profile extends com.google.protobuf.nano.MessageNano {

        /**
         * kind has no zero guard in writeTo(), so even a cleared Profile serializes to 2 bytes:
         * tag 8 followed by the one-byte varint 0.
         */
        public int kind;
        /**
         * name must be non-null when writing or sizing, because both methods call name.equals("").
         * The empty string stands for absent, so it costs nothing on the wire.
         */
        public String name;

        /**
         * status holds 1 or 2 after any parse, since mergeFrom drops other wire values. A caller
         * can still assign other numbers directly, and writeTo() then sends them under field 15.
         */
        public int status;
        /**
         * rank is read and written as an unsigned 32-bit varint, so a negative int here is still
         * sent, as a 5-byte unsigned value.
         */
        public int rank;

        /**
         * createdAt is skipped at zero. A negative value is encoded as a full 10-byte varint, so
         * with its two-byte tag it costs 12 bytes.
         */
        public long createdAt;

        /**
         * updatedAt follows the same rules as createdAt, under field 18 with tag 144.
         */
        public long updatedAt;

        /**
         * avatar goes out as length-delimited field 19: a two-byte tag, a varint length, then the
         * bytes. A 3-byte avatar costs 2 + 1 + 3 = 6 bytes.
         */
        public byte[] avatar;

        /**
         * The constructor runs clear() so a new Profile starts from the wire defaults (status 1,
         * empty name and avatar) rather than null, which the name.equals("") check in writeTo()
         * needs.
         */
        public Profile() {
            clear();
        }

        /**
         * Resets every field to the value that writeTo() treats as absent, except kind, which writeTo() writes
         * unconditionally. Returns this so calls can be chained.
         */
        public Profile clear() {
            kind = 0;
            // name starts as "" rather than null so the equals checks in writeTo() and
            // computeSerializedSize() can run on a cleared message.
            name = "";
            // status defaults to 1, not 0. This must match the status != 1 guard in writeTo() and computeSerializedSize(),
            // and the value mergeFrom keeps when field 15 is missing; change all three together.
            status = 1;
            // rank, createdAt and updatedAt reset to 0, the value writeTo() skips, so none of
            // fields 16 to 18 appear after clear().
            rank = 0;
            createdAt = 0;
            updatedAt = 0;
            // avatar starts as the same array that writeTo() and computeSerializedSize() compare against, so a cleared
            // Profile writes no field 19.
            avatar = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            // Setting cachedSize to -1 marks the cached size as stale, so the next
            // getSerializedSize() call recomputes it from the cleared fields instead of reporting
            // the size from before the reset.
            cachedSize = -1;
            // Returning this lets a caller reuse an instance, as in
            // profile.clear().mergeFrom(input), which resets first and then parses.
            return this;
        }

        /**
         * Emits fields in ascending number (1, 2, then 15 to 19) and skips each one that holds its
         * cleared value, except kind. computeSerializedSize() must make the same choices, because
         * a parent's writeMessage uses that size as the length prefix.
         */
        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // kind is sent as an unsigned varint: kind 300 takes tag 8 plus two value bytes, three
            // in all.
            output.writeUInt32(1, kind);
            if (!name.equals("")) {
                // writeString writes tag 18, the UTF-8 byte length as a varint, then the bytes, so
                // "ab" becomes 4 bytes.
                output.writeString(2, name);
            }

            // Example: status 2 is written as tag 120 and the value 2, two bytes in total. status
            // 1 writes nothing, and a reader gets 1 back from its own clear().
            if (status != 1) {
                output.writeInt32(15, status);
            }
            // rank 0 is omitted; rank 5 costs three bytes, two for tag 128 and one for the value.
            if (rank != 0) {
                output.writeUInt32(16, rank);
            }
            if (createdAt != 0) {
                output.writeInt64(17, createdAt);
            }
            if (updatedAt != 0) {
                output.writeInt64(18, updatedAt);
            }
            // Arrays.equals compares contents. Any array equal in content to WireFormatNano.EMPTY_BYTES is skipped too,
            // not only that exact instance.
            if (!Arrays.equals(avatar, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                // writeBytes emits tag 154, the array length and then the array contents.
                output.writeBytes(19, avatar);
            }
            // Called after the declared fields, so whatever super.writeTo writes comes last in the
            // output.
            super.writeTo(output);
        }

        /**
         * Adds up the bytes writeTo() would produce. Example: kind 3 and name "ab" with everything
         * else cleared give 2 bytes for kind plus 4 for name, 6 bytes from the fields.
         */
        @Override
        protected int computeSerializedSize() {
            // The count starts from the superclass's own contribution, so whatever super.writeTo()
            // appends is included in the total.
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeUInt32Size(1, kind);
            if (!name.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(2, name);
            }
            // The status guard here must match the one in writeTo(). Counting status 1 would make
            // the total one field larger than the bytes actually written.
            if (status != 1) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt32Size(15, status);
            }
            if (rank != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeUInt32Size(16, rank);
            }
            if (createdAt != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt64Size(17, createdAt);
            }
            if (updatedAt != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt64Size(18, updatedAt);
            }
            // Arrays.equals here matches the check in writeTo(), so an avatar of zero length,
            // shared or not, is counted as absent in both places.
            if (!Arrays.equals(avatar, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeBytesSize(19, avatar);
            }
            return size;
        }



        /**
         * Reads tag after tag and updates only the fields that appear. Calling it on an object
         * that already holds values therefore merges: absent fields keep their current contents
         * and present ones overwrite them.
         */
        public Profile mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
                // readTag returns 0 when the input, or the current nested-message limit, is
                // exhausted, and case 0 then ends the loop.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Any tag not listed below lands here. The default label is written first, but
                    // Java matches case labels regardless of their order in the switch. When the
                    // WireFormatNano.parseUnknownField call returns false, parsing stops and this is returned as it stands.
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tag 8 is field 1 with wire type 0 (1 << 3 = 8). A second occurrence simply
                    // overwrites kind.
                    case 8: {
                        kind = input.readUInt32();
                        break;
                    }
                    // Tag 18 is field 2 with wire type 2 (2 << 3 | 2). The string is decoded from
                    // UTF-8.
                    case 18: {
                        name = input.readString();
                        break;
                    }
                    // Tag 120 is field 15 with wire type 0 (15 << 3 = 120). It must stay paired
                    // with the field number 15 used in writeTo().
                    case 120: {
                        int value = input.readInt32();
                        // Only 1 and 2 reach status. Any other value, such as 3 or 0, is read and
                        // dropped, leaving status at its previous value, which is 1 on a fresh
                        // Profile.
                        switch (value) {
                            case 1:
                            case 2:
                                status = value;
                                break;
                        }
                        break;
                    }
                    // Tag 128 is field 16 as a varint (16 << 3), and on the wire it takes two
                    // bytes.
                    case 128: {
                        rank = input.readUInt32();
                        break;
                    }
                    // Tag 136 is field 17 as a varint (17 << 3).
                    case 136: {
                        createdAt = input.readInt64();
                        break;
                    }
                    // Tag 144 is field 18 as a varint (18 << 3).
                    case 144: {
                        updatedAt = input.readInt64();
                        break;
                    }
                    // Tag 154 is field 19 length-delimited (19 << 3 | 2). The array read replaces
                    // avatar rather than being appended to it.
                    case 154: {
                        avatar = input.readBytes();
                        break;
                    }
                }
            }
        }


        /**
         * Starts from a new, cleared Profile, so the result holds only what the bytes carry plus
         * the defaults. MessageNano.mergeFrom wraps the array and reports malformed input as
         * InvalidProtocolBufferNanoException.
         */
        public static Profile parseFrom(byte[] data)
                throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
            return com.google.protobuf.nano.MessageNano
                    .mergeFrom(new Profile(), data);
        }
    }

    /**
     * Chunk pairs an int64 offset in field 1 with a byte payload in field 20. These are the same
     * field numbers and types as Block, so bytes written by one parse in the other.
     */
    public final static class Chunk extends com.google.protobuf.nano.MessageNano {

        /**
         * offset is written even at 0, so a cleared Chunk serializes to 2 bytes.
         */
        public long offset;

        /**
         * data travels as field 20, whose tag 162 takes two bytes on the wire.
         */
        public byte[] data;

        /**
         * The constructor resets through clear(), so data starts as the empty byte array rather
         * than null.
         */
        public Chunk() {
            clear();
        }

        public Chunk clear() {
            offset = 0;
            // data starts as the array that writeTo() compares against, so a cleared Chunk writes only
            // field 1.
            data = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            // cachedSize -1 forces the next size query to recompute from the reset fields.
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
            // Example: offset 1000 takes tag 8 plus a two-byte varint, 3 bytes. A negative offset
            // takes 1 + 10 bytes.
            output.writeInt64(1, offset);
            // For 5 bytes of data the field costs 2 tag bytes, 1 length byte and the 5 bytes, 8 in
            // all.
            if (!java.util.Arrays.equals(data, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(20, data);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Must stay in step with writeTo(): offset is always counted, and data only when writeTo() would
            // write it.
            int size = super.computeSerializedSize();
            // offset is counted unconditionally, just as writeTo() writes it.
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, offset);
            if (!Arrays.equals(data, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeBytesSize(20, data);
            }
            return size;
        }


        /**
         * Only fields 1 and 20 are recognised. Any other field on the wire is passed to
         * parseUnknownField and skipped.
         */
        public Chunk mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                        // Tag 8 is field 1 as a varint; later occurrences overwrite earlier ones.
                        offset = input.readInt64();
                        break;
                    }
                    // Tag 162 is field 20 length-delimited (20 << 3 | 2). The bytes read replace
                    // data.
                    case 162: {
                        data = input.readBytes();
                        break;
                    }
                }
            }
        }



    }

    /**
     * Bundle2 carries a version (field 1), a count (field 2), repeated ChatProto.Envelope messages
     * (field 3) and a byte payload (field 20).
     */
    public final static class Bundle2 extends com.google.protobuf.nano.MessageNano {

        public long version;

        /**
         * Nothing in this class ties count to slots.length. writeTo() sends whatever value has
         * been assigned, and mergeFrom sets it only from field 2.
         */
        public int count;

        /**
         * slots may contain null entries, which writeTo() and computeSerializedSize() pass over.
         * Parsing appends new elements after any that are already present.
         */
        public ChatProto.Envelope[] slots;

        /**
         * payload uses field 20, so its tag needs two bytes.
         */
        public byte[] payload;

        /**
         * Construction goes through clear(), so slots starts as a zero-length array and payload as
         * the empty byte array.
         */
        public Bundle2() {
            clear();
        }

        public Bundle2 clear() {
            version = 0;
            count = 0;
            // emptyArray() hands out a zero-length array. Parsing allocates a fresh array before
            // filling it, so this default is not written into.
            slots = ChatProto.Envelope.emptyArray();
            payload = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // version and count are written unconditionally, so a cleared Bundle2 serializes to 4
            // bytes: two one-byte tags and two zero values.
            output.writeInt64(1, version);
            output.writeUInt32(2, count);
            // Each non-null element becomes its own field-3 record with tag 26, and the elements
            // keep their array order.
            if (slots != null && slots.length > 0) {
                for (int i = 0; i < slots.length; i++) {
                    ChatProto.Envelope element = slots[i];
                    if (element != null) {
                        // writeMessage writes tag 26, the element's serialized size as a varint,
                        // and then the element's fields.
                        output.writeMessage(3, element);
                    }
                }
            }
            // payload is omitted when it holds no bytes. Otherwise it costs 2 tag bytes, a length
            // varint and the bytes.
            if (!java.util.Arrays.equals(payload, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(20, payload);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Example: a cleared Bundle2 sizes to 4 bytes from its own fields, matching the 4
            // bytes writeTo() produces.
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(1, version);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeUInt32Size(2, count);
            // Uses the same null checks as writeTo(), so skipped elements are not counted either.
            if (slots != null && slots.length > 0) {
                for (int i = 0; i < slots.length; i++) {
                    ChatProto.Envelope element = slots[i];
                    if (element != null) {
                        size += com.google.protobuf.nano.CodedOutputByteBufferNano
                                .computeMessageSize(3, element);
                    }
                }
            }
            if (!java.util.Arrays.equals(payload, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeBytesSize(20, payload);
            }
            return size;
        }


        /**
         * Scalar fields overwrite on each occurrence, while slots grows: records under field 3 are
         * appended after whatever the array already holds.
         */
        public Bundle2 mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                        version = input.readInt64();
                        break;
                    }
                    case 16: {
                        count = input.readUInt32();
                        break;
                    }
                    // Tag 26 is field 3 length-delimited. getRepeatedFieldArrayLength counts the
                    // current record plus the field-3 records that follow it back to back, then
                    // moves the read position back, so arrayLength is at least 1.
                    case 26: {
                        int arrayLength = com.google.protobuf.nano.WireFormatNano
                                .getRepeatedFieldArrayLength(input, 26);
                        // i starts at the number of elements already present, so new elements go
                        // after them.
                        int i = slots == null ? 0 : slots.length;
                        // Example: 2 existing slots and a run of 3 records give a new array of 5.
                        ChatProto.Envelope[] newArray = new ChatProto.Envelope[i + arrayLength];
                        if (i != 0) {
                            // Existing elements are copied over by reference; they are not
                            // re-read.
                            System.arraycopy(slots, 0, newArray, 0, i);
                        }
                        // Reads all but the last record. Each readTag consumes the field-3 tag
                        // that the counting step saw ahead. In the example, indexes 2 and 3 are
                        // filled by this loop.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new ChatProto.Envelope();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // The last record is read without a following readTag, so the outer loop's
                        // readTag sees the next field. In the example this is index 4.
                        newArray[i] = new ChatProto.Envelope();
                        input.readMessage(newArray[i]);
                        // slots is replaced only after every record in the run has been read, so
                        // an exception part way through leaves the old array in place.
                        slots = newArray;
                        break;
                    }
                    case 162: {
                        // Tag 162 is field 20 length-delimited; the new bytes replace payload.
                        payload = input.readBytes();
                        break;
                    }
                }
            }
        }



        /**
         * Parses into a new Bundle2, so nothing carries over from earlier messages. Reading stops
         * at the end of input or at a field parseUnknownField cannot skip.
         */
        public static Bundle2 parseFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            return new Bundle2()
                    .mergeFrom(input);
        }
    }

    /**
     * Option holds mode (field 1, limited to 1 or 2 on read), index (2), from (3), to (15) and
     * extra bytes (16).
     */
    public final static class Option extends com.google.protobuf.nano.MessageNano {

        /**
         * mode starts at 1 after clear(), and parsing only ever stores 1 or 2.
         */
        public int mode;

        public int index;

        /**
         * from is an int64 sent even at zero.
         */
        public long from;

        /**
         * to is sent only when nonzero, under field 15, whose one-byte tag is 120.
         */
        public long to;

        /**
         * extra uses field 16 with tag 130, which takes two bytes.
         */
        public byte[] extra;

        public Option() {
            clear();
        }

        public Option clear() {
            // mode defaults to 1. Unlike Profile.status, writeTo() writes it with no guard, so 1 still
            // appears on the wire.
            mode = 1;
            // index, from and to reset to 0. index and from are still written at 0, while to is
            // skipped.
            index = 0;
            from = 0;
            to = 0;
            // extra resets to the empty byte array, which writeTo() treats as absent.
            extra = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // mode, index and from are unconditional, so a cleared Option serializes to 6 bytes:
            // mode 1, index 0 and from 0, each a one-byte tag and a one-byte value.
            output.writeInt32(1, mode);
            output.writeUInt32(2, index);
            output.writeInt64(3, from);
            // Example: to 5 adds two bytes, tag 120 and the value 5.
            if (to != 0) {
                output.writeInt64(15, to);
            }
            // A 4-byte extra adds 2 tag bytes, 1 length byte and 4 data bytes, 7 in all.
            if (!Arrays.equals(extra, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(16, extra);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Must match writeTo() field by field: the first three are counted unconditionally, and to
            // and extra only under the same guards.
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt32Size(1, mode);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeUInt32Size(2, index);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(3, from);
            if (to != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt64Size(15, to);
            }
            if (!Arrays.equals(extra, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeBytesSize(16, extra);
            }
            return size;
        }


        /**
         * Fields present overwrite current values and fields absent keep them, so a reused Option
         * needs clear() first.
         */
        public Option mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                        // Only 1 and 2 are accepted for mode. Reading 0 or 3 leaves mode as it
                        // was.
                        int value = input.readInt32();
                        switch (value) {
                            case 1:
                            case 2:
                                mode = value;
                                break;
                        }
                        break;
                    }
                    case 16: {
                        // Tag 16 is field 2 as a varint, read as unsigned.
                        index = input.readUInt32();
                        break;
                    }
                    case 24: {
                        // Tag 24 is field 3 as a varint.
                        from = input.readInt64();
                        break;
                    }
                    // Tag 120 is field 15 with wire type 0 (15 << 3 = 120), matching the field
                    // number used for to in writeTo().
                    case 120: {
                        to = input.readInt64();
                        break;
                    }
                    case 130: {
                        // Tag 130 is field 16 length-delimited (16 << 3 | 2); the bytes read
                        // replace extra.
                        extra = input.readBytes();
                        break;
                    }
                }
            }
        }



    }

    /**
     * Setting holds level (field 1, 1 or 2 on read), first (2), count (3), start (4) and end (15).
     */
    public final static class Setting extends com.google.protobuf.nano.MessageNano {

        /**
         * level is written on every call, including at its default of 1.
         */
        public int level;

        public long first;

        /**
         * count is sent as an unsigned varint, so a negative int here costs five value bytes.
         */
        public int count;

        public long start;

        /**
         * end is the only field skipped at zero.
         */
        public long end;

        public Setting() {
            clear();
        }

        public Setting clear() {
            // level defaults to 1, the lower of the two values mergeFrom accepts.
            level = 1;
            first = 0;
            count = 0;
            start = 0;
            end = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // The first four fields are unconditional: a cleared Setting writes 8 bytes, a
            // one-byte tag and a one-byte value for each.
            output.writeInt32(1, level);
            output.writeInt64(2, first);
            output.writeUInt32(3, count);
            output.writeInt64(4, start);
            // end uses field 15 with the one-byte tag 120, so end 5 adds 2 bytes.
            if (end != 0) {
                output.writeInt64(15, end);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Mirrors writeTo(): four unconditional fields, plus end when it is nonzero.
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt32Size(1, level);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(2, first);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeUInt32Size(3, count);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(4, start);
            if (end != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt64Size(15, end);
            }
            return size;
        }


        /**
         * Absent fields keep current values, present ones overwrite, and a level other than 1 or 2
         * is dropped.
         */
        public Setting mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                        // Values other than 1 and 2 are discarded, leaving level unchanged.
                        int value = input.readInt32();
                        switch (value) {
                            case 1:
                            case 2:
                                level = value;
                                break;
                        }
                        break;
                    }
                    case 16: {
                        // Tag 16 is field 2 as a varint.
                        first = input.readInt64();
                        break;
                    }
                    case 24: {
                        // Tag 24 is field 3, read as unsigned.
                        count = input.readUInt32();
                        break;
                    }
                    case 32: {
                        // Tag 32 is field 4 as a varint.
                        start = input.readInt64();
                        break;
                    }
                    case 120: {
                        // Tag 120 is field 15 as a varint, matching the field number writeTo()
                        // uses for end.
                        end = input.readInt64();
                        break;
                    }
                }
            }
        }



        /**
         * Starts from a cleared Setting, so level is 1 unless the input carries an accepted value.
         */
        public static Setting parseFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            return new Setting()
                    .mergeFrom(input);
        }
    }

    /**
     * Metrics sends four fields unconditionally: startTime (1), endTime (2), count (3) and mode
     * (4). mode is limited to 1 or 2 when read. Usage has the same numbers and types.
     */
    public final static class Metrics extends com.google.protobuf.nano.MessageNano {

        public long startTime;

        public long endTime;

        /**
         * count travels as an unsigned 32-bit varint.
         */
        public int count;

        /**
         * mode starts at 1 and is written even then.
         */
        public int mode;

        public Metrics() {
            clear();
        }

        public Metrics clear() {
            startTime = 0;
            endTime = 0;
            count = 0;
            // mode resets to 1, which mergeFrom also accepts, so a cleared Metrics round-trips
            // unchanged.
            mode = 1;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // A cleared Metrics writes 8 bytes. A startTime of -1 would instead cost 11 bytes for
            // field 1: a one-byte tag and a ten-byte varint.
            output.writeInt64(1, startTime);
            output.writeInt64(2, endTime);
            output.writeUInt32(3, count);
            output.writeInt32(4, mode);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Every field is counted without a condition, matching writeTo().
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(1, startTime);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(2, endTime);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeUInt32Size(3, count);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt32Size(4, mode);
            return size;
        }


        /**
         * Overwrites fields as they appear; mode keeps its value unless the wire carries 1 or 2.
         */
        public Metrics mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                        // Tag 8 is field 1 as a varint.
                        startTime = input.readInt64();
                        break;
                    }
                    case 16: {
                        // Tag 16 is field 2 as a varint.
                        endTime = input.readInt64();
                        break;
                    }
                    case 24: {
                        // Tag 24 is field 3, read as unsigned.
                        count = input.readUInt32();
                        break;
                    }
                    case 32: {
                        // Tag 32 is field 4. Values other than 1 or 2 are read and then dropped.
                        int value = input.readInt32();
                        switch (value) {
                            case 1:
                            case 2:
                                mode = value;
                                break;
                        }
                        break;
                    }
                }
            }
        }



        /**
         * Parses into a fresh Metrics, so mode is 1 unless the input sets an accepted value.
         */
        public static Metrics parseFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            return new Metrics()
                    .mergeFrom(input);
        }
    }

    /**
     * Usage uses the same four fields, numbers and wire types as Metrics, so bytes written by
     * either are read field for field by the other's mergeFrom.
     */
    public final static class Usage extends com.google.protobuf.nano.MessageNano {

        public long startTime;

        public long endTime;

        public int count;

        /**
         * mode starts at 1, and parsing keeps it to 1 or 2.
         */
        public int mode;

        public Usage() {
            clear();
        }

        public Usage clear() {
            startTime = 0;
            endTime = 0;
            count = 0;
            // mode resets to 1 rather than 0, so a cleared Usage writes mode 1.
            mode = 1;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // The unconditional writes make a cleared Usage 8 bytes long.
            output.writeInt64(1, startTime);
            output.writeInt64(2, endTime);
            output.writeUInt32(3, count);
            output.writeInt32(4, mode);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Counts the same four fields that writeTo() writes, all without a condition.
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(1, startTime);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(2, endTime);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeUInt32Size(3, count);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt32Size(4, mode);
            return size;
        }


        /**
         * Fields present overwrite current values; unknown fields are skipped.
         */
        public Usage mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                        startTime = input.readInt64();
                        break;
                    }
                    case 16: {
                        endTime = input.readInt64();
                        break;
                    }
                    case 24: {
                        count = input.readUInt32();
                        break;
                    }
                    case 32: {
                        // Tag 32 is field 4; only 1 and 2 are stored.
                        int value = input.readInt32();
                        switch (value) {
                            case 1:
                            case 2:
                                mode = value;
                                break;
                        }
                        break;
                    }
                }
            }
        }



    }

    /**
     * Report holds version (1), kind (2, 1 or 2 on read), timestamp (3), status (4), repeated
     * ChatProto.MediaFile entries (5) and payload bytes (20).
     */
    public final static class Report extends com.google.protobuf.nano.MessageNano {

        public long version;

        public int kind;

        public long timestamp;

        /**
         * status here is read without any filter, unlike kind.
         */
        public int status;

        /**
         * peers may hold nulls, which writing skips. Parsing appends to existing entries.
         */
        public ChatProto.MediaFile[] peers;

        /**
         * payload uses field 20 with its two-byte tag 162.
         */
        public byte[] payload;

        public Report() {
            clear();
        }

        public Report clear() {
            version = 0;
            // kind defaults to 1.
            kind = 1;
            timestamp = 0;
            status = 0;
            // peers starts as the zero-length array from ChatProto.MediaFile.emptyArray(). Parsing
            // allocates a new array before filling it.
            peers = ChatProto.MediaFile.emptyArray();
            payload = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // Fields 1 to 4 are unconditional, so a cleared Report serializes to 8 bytes.
            output.writeInt64(1, version);
            output.writeInt32(2, kind);
            output.writeInt64(3, timestamp);
            output.writeUInt32(4, status);
            // Each non-null peer becomes its own field-5 record with tag 42.
            if (peers != null && peers.length > 0) {
                for (int i = 0; i < peers.length; i++) {
                    ChatProto.MediaFile element = peers[i];
                    if (element != null) {
                        output.writeMessage(5, element);
                    }
                }
            }
            // payload is omitted when it holds no bytes.
            if (!java.util.Arrays.equals(payload, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(20, payload);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Mirrors writeTo(), including the null element checks for peers and the guard on payload.
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(1, version);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt32Size(2, kind);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(3, timestamp);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeUInt32Size(4, status);
            if (peers != null && peers.length > 0) {
                for (int i = 0; i < peers.length; i++) {
                    ChatProto.MediaFile element = peers[i];
                    if (element != null) {
                        size += com.google.protobuf.nano.CodedOutputByteBufferNano
                                .computeMessageSize(5, element);
                    }
                }
            }
            if (!java.util.Arrays.equals(payload, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeBytesSize(20, payload);
            }
            return size;
        }


        /**
         * Scalars overwrite and peers accumulates across field-5 runs. kind changes only for wire
         * values 1 or 2.
         */
        public Report mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                        version = input.readInt64();
                        break;
                    }
                    case 16: {
                        // Any value other than 1 or 2 is dropped, leaving kind as it was.
                        int value = input.readInt32();
                        switch (value) {
                            case 1:
                            case 2:
                                kind = value;
                                break;
                        }
                        break;
                    }
                    case 24: {
                        timestamp = input.readInt64();
                        break;
                    }
                    case 32: {
                        // Tag 32 is field 4, read as unsigned with no range check.
                        status = input.readUInt32();
                        break;
                    }
                    // Tag 42 is field 5 length-delimited. The run of consecutive field-5 records
                    // is counted first, then read into a grown array; for example, 1 existing peer
                    // and a run of 2 give 3 entries.
                    case 42: {
                        int arrayLength = com.google.protobuf.nano.WireFormatNano
                                .getRepeatedFieldArrayLength(input, 42);
                        int i = peers == null ? 0 : peers.length;
                        ChatProto.MediaFile[] newArray = new ChatProto.MediaFile[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(peers, 0, newArray, 0, i);
                        }
                        // Every record but the last is followed by readTag, which consumes the
                        // next field-5 tag counted ahead.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new ChatProto.MediaFile();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // The last record in the run leaves the following tag for the outer loop.
                        newArray[i] = new ChatProto.MediaFile();
                        input.readMessage(newArray[i]);
                        peers = newArray;
                        break;
                    }
                    case 162: {
                        // Tag 162 is field 20; the bytes read replace payload.
                        payload = input.readBytes();
                        break;
                    }
                }
            }
        }



        /**
         * Parses into a fresh Report, so peers holds only the records in this input.
         */
        public static Report parseFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            return new Report()
                    .mergeFrom(input);
        }
    }

    /**
     * Status holds version (1), kind (2, 1 or 2 on read), timestamp (3), code (4), subCode (5) and
     * payload bytes (20).
     */
    public final static class Status extends com.google.protobuf.nano.MessageNano {

        public long version;

        public int kind;

        public long timestamp;

        /**
         * code and subCode are unsigned varints with no range check on read.
         */
        public int code;

        public int subCode;

        public byte[] payload;

        public Status() {
            clear();
        }

        public Status clear() {
            version = 0;
            // kind defaults to 1.
            kind = 1;
            timestamp = 0;
            code = 0;
            subCode = 0;
            // payload resets to the empty byte array that writeTo() skips.
            payload = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // Fields 1 to 5 are unconditional, so a cleared Status serializes to 10 bytes, two per
            // field.
            output.writeInt64(1, version);
            output.writeInt32(2, kind);
            output.writeInt64(3, timestamp);
            output.writeUInt32(4, code);
            output.writeUInt32(5, subCode);
            // A 3-byte payload adds 2 tag bytes, 1 length byte and 3 data bytes.
            if (!java.util.Arrays.equals(payload, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(20, payload);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Mirrors writeTo(): fields 1 to 5 are counted unconditionally, payload under the same
            // guard.
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(1, version);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt32Size(2, kind);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(3, timestamp);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeUInt32Size(4, code);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeUInt32Size(5, subCode);
            if (!Arrays.equals(payload, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeBytesSize(20, payload);
            }
            return size;
        }



        /**
         * Present fields overwrite current values; kind changes only for 1 or 2.
         */
        public Status mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                        version = input.readInt64();
                        break;
                    }
                    case 16: {
                        // Values other than 1 and 2 are read and dropped.
                        int value = input.readInt32();
                        switch (value) {
                            case 1:
                            case 2:
                                kind = value;
                                break;
                        }
                        break;
                    }
                    case 24: {
                        timestamp = input.readInt64();
                        break;
                    }
                    case 32: {
                        // Tag 32 is field 4, read as unsigned.
                        code = input.readUInt32();
                        break;
                    }
                    case 40: {
                        // Tag 40 is field 5, read as unsigned.
                        subCode = input.readUInt32();
                        break;
                    }
                    case 162: {
                        // Tag 162 is field 20; the bytes replace payload.
                        payload = input.readBytes();
                        break;
                    }
                }
            }
        }



    }

    /**
     * Device holds timestamp (1), sessionId (2), platform (3), version (4), category (5), token
     * (6), model (7), osVersion (19), extra (20) and flags (21). Fields 1 to 6 are written
     * unconditionally and the rest only when set.
     */
    public final static class Device extends com.google.protobuf.nano.MessageNano {

        public long timestamp;

        public long sessionId;

        /**
         * platform and version are unsigned 32-bit varints, read without a range check.
         */
        public int platform;

        public int version;

        /**
         * category is written as a signed int32, but mergeFrom stores only the values listed in
         * its switch.
         */
        public int category;

        /**
         * token is field 6 and is written even when empty, as a tag and a zero length.
         */
        public byte[] token;

        /**
         * model and osVersion must be non-null when writing, because both methods call equals("")
         * on them.
         */
        public String model;

        /**
         * osVersion sits in field 19, so its tag 154 takes two bytes.
         */
        public String osVersion;

        /**
         * extra is field 20 with tag 162, skipped when it holds no bytes.
         */
        public byte[] extra;

        /**
         * flags is field 21 with tag 168, skipped at zero.
         */
        public long flags;

        public Device() {
            clear();
        }

        public Device clear() {
            timestamp = 0;
            sessionId = 0;
            // platform, version and category reset to 0. Category 0 is among the values mergeFrom
            // accepts.
            platform = 0;
            version = 0;
            category = 0;
            // token starts as the same default array used for extra. Unlike extra, writeTo() still
            // writes it.
            token = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            model = "";
            osVersion = "";
            extra = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            flags = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // Size of a cleared Device: five scalar fields at 2 bytes each, plus token as a tag
            // and a zero length (2 bytes), for 12 bytes in total.
            output.writeInt64(1, timestamp);
            output.writeInt64(2, sessionId);
            output.writeUInt32(3, platform);
            output.writeUInt32(4, version);
            // A negative category would cost a one-byte tag and ten value bytes. The parse filter
            // only admits the non-negative listed values.
            output.writeInt32(5, category);
            // writeBytes emits tag 50, the length and the bytes, which is 2 bytes for an empty
            // token.
            output.writeBytes(6, token);
            if (!model.equals("")) {
                output.writeString(7, model);
            }
            if (!osVersion.equals("")) {
                // Tag 154 is written as two bytes because field 19 is above 15.
                output.writeString(19, osVersion);
            }
            if (!java.util.Arrays.equals(extra, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(20, extra);
            }
            if (flags != 0) {
                // flags uses the two-byte tag 168, so flags 1 adds 3 bytes.
                output.writeInt64(21, flags);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Mirrors writeTo(): fields 1 to 6 are counted unconditionally, including token, and the
            // rest under the same guards.
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(1, timestamp);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(2, sessionId);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeUInt32Size(3, platform);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeUInt32Size(4, version);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt32Size(5, category);
            // token is counted unconditionally, matching its unconditional write.
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeBytesSize(6, token);
            if (!model.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(7, model);
            }
            if (!osVersion.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(19, osVersion);
            }
            if (!Arrays.equals(extra, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeBytesSize(20, extra);
            }
            if (flags != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt64Size(21, flags);
            }
            return size;
        }


        /**
         * Present fields overwrite current values; category changes only for a listed value.
         */
        public Device mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                        // Tag 8 is field 1 as a varint.
                        timestamp = input.readInt64();
                        break;
                    }
                    case 16: {
                        // Tag 16 is field 2 as a varint.
                        sessionId = input.readInt64();
                        break;
                    }
                    case 24: {
                        // Tag 24 is field 3, read as unsigned.
                        platform = input.readUInt32();
                        break;
                    }
                    case 32: {
                        // Tag 32 is field 4, read as unsigned.
                        version = input.readUInt32();
                        break;
                    }
                    case 40: {
                        // Tag 40 is field 5. The value is stored only when it matches a case
                        // below. Any other value, such as 7 or 100, is read and dropped, leaving
                        // category unchanged.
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
                            case 136:
                                category = value;
                                break;
                        }
                        break;
                    }
                    case 50: {
                        // Tag 50 is field 6 length-delimited (6 << 3 | 2).
                        token = input.readBytes();
                        break;
                    }
                    case 58: {
                        // Tag 58 is field 7 length-delimited.
                        model = input.readString();
                        break;
                    }
                    case 154: {
                        // Tag 154 is field 19 length-delimited.
                        osVersion = input.readString();
                        break;
                    }
                    case 162: {
                        // Tag 162 is field 20; the bytes replace extra.
                        extra = input.readBytes();
                        break;
                    }
                    case 168: {
                        // Tag 168 is field 21 as a varint (21 << 3).
                        flags = input.readInt64();
                        break;
                    }
                }
            }
        }



        /**
         * Parses into a fresh Device, so category is 0 unless the input carries a listed value.
         */
        public static Device parseFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            return new Device()
                    .mergeFrom(input);
        }
    }

    /**
     * Event holds kind (1), timestamp (2), userId (3), source (4), result (5, 1 or 2 on read),
     * code (6) and message (7). The first five are written unconditionally.
     */
    public final static class Event extends com.google.protobuf.nano.MessageNano {

        public int kind;

        public long timestamp;

        public long userId;

        public int source;

        /**
         * result defaults to 1 and is written even then.
         */
        public int result;

        /**
         * code is an unsigned varint, sent only when nonzero.
         */
        public int code;

        /**
         * message must be non-null when writing, since both methods call message.equals("").
         */
        public String message;

        public Event() {
            clear();
        }

        public Event clear() {
            kind = 0;
            timestamp = 0;
            userId = 0;
            source = 0;
            // result resets to 1, a value mergeFrom also accepts, so a cleared Event round-trips
            // unchanged.
            result = 1;
            code = 0;
            message = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // A cleared Event writes 10 bytes: a one-byte tag and a one-byte value for each of
            // fields 1 to 5.
            output.writeUInt32(1, kind);
            output.writeInt64(2, timestamp);
            output.writeInt64(3, userId);
            output.writeUInt32(4, source);
            output.writeInt32(5, result);
            // code 0 is omitted; code 200 adds a tag byte and a two-byte varint.
            if (code != 0) {
                output.writeUInt32(6, code);
            }
            if (!message.equals("")) {
                // writeString adds tag 58, the UTF-8 length and the bytes.
                output.writeString(7, message);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Mirrors writeTo(): five unconditional fields, plus code and message under the same guards.
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeUInt32Size(1, kind);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(2, timestamp);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(3, userId);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeUInt32Size(4, source);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt32Size(5, result);
            if (code != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeUInt32Size(6, code);
            }
            if (!message.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(7, message);
            }
            return size;
        }


        /**
         * Present fields overwrite current values; result changes only for 1 or 2.
         */
        public Event mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                        kind = input.readUInt32();
                        break;
                    }
                    case 16: {
                        timestamp = input.readInt64();
                        break;
                    }
                    case 24: {
                        userId = input.readInt64();
                        break;
                    }
                    case 32: {
                        source = input.readUInt32();
                        break;
                    }
                    case 40: {
                        // Values other than 1 and 2 are dropped, leaving result unchanged.
                        int value = input.readInt32();
                        switch (value) {
                            case 1:
                            case 2:
                                result = value;
                                break;
                        }
                        break;
                    }
                    case 48: {
                        // Tag 48 is field 6, read as unsigned.
                        code = input.readUInt32();
                        break;
                    }
                    case 58: {
                        // Tag 58 is field 7 length-delimited.
                        message = input.readString();
                        break;
                    }
                }
            }
        }



        /**
         * Parses a byte array into a fresh Event. Malformed input is reported as
         * InvalidProtocolBufferNanoException.
         */
        public static Event parseFrom(byte[] data)
                throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
            return com.google.protobuf.nano.MessageNano
                    .mergeFrom(new Event(), data);
        }
    }


    /**
     * LongList message: one repeated field 1 of longs. writeTo() writes one tag per value, while
     * mergeFrom accepts that form and the packed form under tag 10.
     */
    public final static class LongList extends com.google.protobuf.nano.MessageNano {

        /**
         * values is written with one tag per element, and on parse it grows by appending,
         * whichever of the two encodings the input uses.
         */
        public long[] values;

        public LongList() {
            clear();
        }

        public LongList clear() {
            // Starts from the shared WireFormatNano.getRepeatedFieldArrayLength array. Parsing always replaces values with a new array
            // and never writes into it.
            values = com.google.protobuf.nano.WireFormatNano.EMPTY_LONG_ARRAY;
            // cachedSize -1 makes the next size query recount values.
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // Example: values {1, 300} write tag 8 and 1, then tag 8 and the two-byte varint for
            // 300, 5 bytes in all.
            if (values != null && values.length > 0) {
                for (int i = 0; i < values.length; i++) {
                    long element = values[i];
                    output.writeInt64(1, element);
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Must agree with writeTo(), which writes a tag per value, not a single length prefix.
            int size = super.computeSerializedSize();
            if (values != null && values.length > 0) {
                // dataSize sums the value bytes only; the tags are added separately below.
                int dataSize = 0;
                dataSize = 0;
                for (int i = 0; i < values.length; i++) {
                    long element = values[i];
                    dataSize += com.google.protobuf.nano.CodedOutputByteBufferNano
                            .computeInt64SizeNoTag(element);
                }
                size += dataSize;
                // One tag byte per value, since field 1 with wire type 0 encodes as the single
                // byte 8. In the example, 3 value bytes plus 2 tag bytes give 5.
                size += 1 * values.length;
            }
            return size;
        }


        /**
         * LongList has no scalar fields. Each run of field-1 values, packed or not, is appended to
         * values, so reading two messages into one object concatenates their lists.
         */
        public LongList mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                        // Tag 8 is field 1 as a varint. The run of consecutive tag-8 values (at
                        // least one) is counted and read into an array grown by that amount.
                        int arrayLength = com.google.protobuf.nano.WireFormatNano
                                .getRepeatedFieldArrayLength(input, 8);
                        int i = values == null ? 0 : values.length;
                        long[] newArray = new long[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(values, 0, newArray, 0, i);
                        }
                        // Each value but the last is followed by readTag, consuming the next tag 8
                        // that the count saw.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readInt64();
                            input.readTag();
                        }
                        // The last value leaves the next tag for the outer loop's readTag.
                        newArray[i] = input.readInt64();
                        values = newArray;
                        break;
                    }
                    // Tag 10 is field 1 with wire type 2: a varint byte length followed by the
                    // values back to back, with no tags.
                    case 10: {
                        // 打包编码：先数出元素个数，再回到起点读取
                        int limit = input.pushLimit(input
                                .readRawVarint32());
                        // The limit pushed just above stops the counting loop at the end of the
                        // packed bytes. For example, a length of 3 covering the varints for 1 and
                        // 300 gives valuesLength 2.
                        int valuesLength = 0;
                        // pos marks the first value so the fill pass can start from the same byte.
                        int pos = input.getPosition();
                        while (input.getBytesUntilLimit() > 0) {
                            input.readInt64();
                            valuesLength++;
                        }
                        // Rewinding is needed because the counting pass consumed the values;
                        // without it the fill pass would read past them.
                        input.rewindToPosition(pos);
                        {
                            int i = values == null ? 0 : values.length;
                            long[] newArray = new long[i + valuesLength];
                            if (i != 0) {
                                System.arraycopy(values, 0, newArray, 0, i);
                            }
                            // This loop runs exactly valuesLength times, so it reads the same
                            // values the count found and stops at the limit.
                            for (; i < newArray.length; i++) {
                                newArray[i] = input.readInt64();
                            }
                            values = newArray;
                        }
                        // Must follow both passes. It takes the limit saved before counting
                        // began.
                        input.popLimit(limit);
                        break;
                    }
                }
            }
        }



    }

    /**
     * Sequence holds version (1), kind (2, 1 or 2 on read), timestamp (3), repeated unsigned codes
     * (4) and payload (20). codes is written one tag per value and read in either the one-tag or
     * the packed form.
     */
    public final static class Sequence extends com.google.protobuf.nano.MessageNano {

        public long version;

        public int kind;

        public long timestamp;

        /**
         * codes grows on parse by appending to whatever it holds.
         */
        public int[] codes;

        public byte[] payload;

        public Sequence() {
            clear();
        }

        public Sequence clear() {
            version = 0;
            // kind defaults to 1.
            kind = 1;
            timestamp = 0;
            // Starts from the shared WireFormatNano.parseUnknownField array. Parsing replaces codes and never writes into it.
            codes = com.google.protobuf.nano.WireFormatNano.EMPTY_INT_ARRAY;
            // payload resets to the empty byte array that writeTo() skips.
            payload = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // Fields 1 to 3 are unconditional, so a cleared Sequence writes 6 bytes.
            output.writeInt64(1, version);
            output.writeInt32(2, kind);
            output.writeInt64(3, timestamp);
            // Each code becomes tag 32 followed by its unsigned varint.
            if (codes != null && codes.length > 0) {
                for (int i = 0; i < codes.length; i++) {
                    int element = codes[i];
                    output.writeUInt32(4, element);
                }
            }
            if (!java.util.Arrays.equals(payload, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(20, payload);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Counts the same bytes writeTo() writes. Example: codes {5, 200} add value bytes 1 +
            // 2 and two tag bytes, 5 in all.
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(1, version);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt32Size(2, kind);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(3, timestamp);
            if (codes != null && codes.length > 0) {
                int dataSize = 0;
                dataSize = 0;
                for (int i = 0; i < codes.length; i++) {
                    int element = codes[i];
                    dataSize += com.google.protobuf.nano.CodedOutputByteBufferNano
                            .computeUInt32SizeNoTag(element);
                }
                size += dataSize;
                // One tag byte per code, because field 4 with wire type 0 encodes as the single
                // byte 32.
                size += 1 * codes.length;
            }
            if (!java.util.Arrays.equals(payload, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeBytesSize(20, payload);
            }
            return size;
        }


        /**
         * Scalars overwrite; codes accumulates across runs of field 4 in either encoding.
         */
        public Sequence mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                        version = input.readInt64();
                        break;
                    }
                    case 16: {
                        // Values other than 1 and 2 are read and dropped, leaving kind as it was.
                        int value = input.readInt32();
                        switch (value) {
                            case 1:
                            case 2:
                                kind = value;
                                break;
                        }
                        break;
                    }
                    case 24: {
                        timestamp = input.readInt64();
                        break;
                    }
                    case 32: {
                        // Tag 32 is field 4 as a varint. Consecutive tag-32 values are counted and
                        // read into an array grown by that many.
                        int arrayLength = com.google.protobuf.nano.WireFormatNano
                                .getRepeatedFieldArrayLength(input, 32);
                        int i = codes == null ? 0 : codes.length;
                        int[] newArray = new int[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(codes, 0, newArray, 0, i);
                        }
                        // Every value except the last is followed by readTag, which consumes the
                        // next tag 32.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readUInt32();
                            input.readTag();
                        }
                        // The last value leaves the next tag for the outer loop.
                        newArray[i] = input.readUInt32();
                        codes = newArray;
                        break;
                    }
                    // Tag 34 is field 4 with wire type 2, the packed form: a byte length, then the
                    // varints without tags.
                    case 34: {
                        // 打包编码：先数出元素个数，再回到起点读取
                        int limit = input.pushLimit(input
                                .readRawVarint32());
                        // The pushed limit bounds this count at the packed bytes. A length of 2
                        // holding the values 5 and 6 gives codesLength 2.
                        int codesLength = 0;
                        // pos records where the values start so the fill pass can reread them.
                        int pos = input.getPosition();
                        while (input.getBytesUntilLimit() > 0) {
                            input.readUInt32();
                            codesLength++;
                        }
                        // Rewinding undoes the counting pass, so the fill loop below reads the
                        // same bytes again.
                        input.rewindToPosition(pos);
                        {
                            int i = codes == null ? 0 : codes.length;
                            int[] newArray = new int[i + codesLength];
                            if (i != 0) {
                                System.arraycopy(codes, 0, newArray, 0, i);
                            }
                            // Runs codesLength times, reading the values in wire order after any
                            // already present.
                            for (; i < newArray.length; i++) {
                                newArray[i] = input.readUInt32();
                            }
                            codes = newArray;
                        }
                        // Runs after both passes, using the limit saved before counting.
                        input.popLimit(limit);
                        break;
                    }
                    case 162: {
                        // Tag 162 is field 20; the bytes replace payload.
                        payload = input.readBytes();
                        break;
                    }
                }
            }
        }



    }

    /**
     * ContactInfo holds kind, strings such as nickname and phone, dates, small unsigned numbers, a
     * nested StringList in field 12 and more strings in fields 13 to 31. writeTo() sends each
     * field only when it differs from its cleared value.
     */
    public final static class ContactInfo extends com.google.protobuf.nano.MessageNano {

        /**
         * emptyCache is created on first use by emptyArray(); volatile makes the assignment
         * visible to other threads once it is set.
         */
        private static volatile ContactInfo[] emptyCache;

        public int kind;

        /**
         * The string fields must be non-null when writing, because writeTo() and
         * computeSerializedSize() call equals("") on each.
         */
        public String nickname;

        public String phone;

        public String email;

        /**
         * birthday, createdAt and updatedAt are int64 values, omitted at zero.
         */
        public long birthday;

        public long createdAt;

        public long updatedAt;

        /**
         * gender, age, level and vip are unsigned varints, omitted at zero and read without range
         * checks.
         */
        public int gender;

        public int age;

        public int level;

        public int vip;

        /**
         * tags is a nested StringList, written as a length-delimited message under field 12.
         */
        public StringList tags;

        public String address;

        /**
         * region is an unsigned varint in field 14, omitted at zero.
         */
        public int region;

        public String company;

        public String title;

        public String avatarUrl;

        public String signature;

        public String city;

        public String province;

        public String website;

        public String remark;

        /**
         * The constructor resets through clear(), so the strings start as "" and tags as null.
         */
        public ContactInfo() {
            clear();
        }

        /**
         * Double-checked locking: the unlocked check skips the lock once the array exists, and the
         * second check inside the lock stops two threads from each creating one. Later calls
         * return the same instance.
         */
        public static ContactInfo[] emptyArray() {
            if (emptyCache == null) {
                synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    if (emptyCache == null) {
                        emptyCache = new ContactInfo[0];
                    }
                }
            }
            return emptyCache;
        }

        public ContactInfo clear() {
            kind = 0;
            nickname = "";
            phone = "";
            email = "";
            birthday = 0;
            createdAt = 0;
            updatedAt = 0;
            gender = 0;
            age = 0;
            level = 0;
            vip = 0;
            // tags stays null until field 12 is read. writeTo() and computeSerializedSize() write nothing for it while it is
            // null.
            tags = null;
            address = "";
            region = 0;
            company = "";
            title = "";
            avatarUrl = "";
            signature = "";
            city = "";
            province = "";
            website = "";
            remark = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // Unlike Profile, kind here is guarded, so a cleared ContactInfo contributes no bytes
            // of its own.
            if (kind != 0) {
                output.writeUInt32(1, kind);
            }
            if (!nickname.equals("")) {
                // Example: nickname "ab" writes tag 18, length 2 and the two bytes, 4 in all.
                output.writeString(2, nickname);
            }
            if (!phone.equals("")) {
                output.writeString(3, phone);
            }
            if (!email.equals("")) {
                output.writeString(4, email);
            }
            if (birthday != 0) {
                output.writeInt64(5, birthday);
            }
            if (createdAt != 0) {
                output.writeInt64(6, createdAt);
            }
            if (updatedAt != 0) {
                output.writeInt64(7, updatedAt);
            }
            if (gender != 0) {
                output.writeUInt32(8, gender);
            }
            if (age != 0) {
                output.writeUInt32(9, age);
            }
            if (level != 0) {
                output.writeUInt32(10, level);
            }
            if (vip != 0) {
                output.writeUInt32(11, vip);
            }
            // A non-null tags is written even with no values, as tag 98 and a zero length, 2
            // bytes.
            if (tags != null) {
                output.writeMessage(12, tags);
            }
            if (!address.equals("")) {
                output.writeString(13, address);
            }
            if (region != 0) {
                output.writeUInt32(14, region);
            }
            if (!company.equals("")) {
                // company is field 15, the last field here whose string tag (122) fits in one
                // byte.
                output.writeString(15, company);
            }
            if (!title.equals("")) {
                // From title onward the fields are numbered 20 and up, so each tag takes two
                // bytes; title's is 162.
                output.writeString(20, title);
            }
            if (!avatarUrl.equals("")) {
                output.writeString(21, avatarUrl);
            }
            if (!signature.equals("")) {
                output.writeString(22, signature);
            }
            if (!city.equals("")) {
                output.writeString(23, city);
            }
            if (!province.equals("")) {
                output.writeString(24, province);
            }
            if (!website.equals("")) {
                // website and remark use fields 30 and 31, tags 242 and 250, two bytes each.
                output.writeString(30, website);
            }
            if (!remark.equals("")) {
                output.writeString(31, remark);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Mirrors writeTo(): each field here has the same number and guard as its write. A mismatch
            // would make the two methods disagree for that field.
            int size = super.computeSerializedSize();
            if (kind != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeUInt32Size(1, kind);
            }
            if (!nickname.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(2, nickname);
            }
            if (!phone.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(3, phone);
            }
            if (!email.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(4, email);
            }
            if (birthday != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt64Size(5, birthday);
            }
            if (createdAt != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt64Size(6, createdAt);
            }
            if (updatedAt != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt64Size(7, updatedAt);
            }
            if (gender != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeUInt32Size(8, gender);
            }
            if (age != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeUInt32Size(9, age);
            }
            if (level != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeUInt32Size(10, level);
            }
            if (vip != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeUInt32Size(11, vip);
            }
            if (tags != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(12, tags);
            }
            if (!address.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(13, address);
            }
            if (region != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeUInt32Size(14, region);
            }
            if (!company.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(15, company);
            }
            if (!title.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(20, title);
            }
            if (!avatarUrl.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(21, avatarUrl);
            }
            if (!signature.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(22, signature);
            }
            if (!city.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(23, city);
            }
            if (!province.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(24, province);
            }
            if (!website.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(30, website);
            }
            if (!remark.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(31, remark);
            }
            return size;
        }


        /**
         * Present fields overwrite current values. Field 12 merges into any existing tags rather
         * than replacing it.
         */
        public ContactInfo mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                        // Tag 8 is field 1, read as unsigned.
                        kind = input.readUInt32();
                        break;
                    }
                    case 18: {
                        // Tag 18 is field 2 length-delimited.
                        nickname = input.readString();
                        break;
                    }
                    case 26: {
                        phone = input.readString();
                        break;
                    }
                    case 34: {
                        email = input.readString();
                        break;
                    }
                    case 40: {
                        // Tag 40 is field 5 as a varint.
                        birthday = input.readInt64();
                        break;
                    }
                    case 48: {
                        createdAt = input.readInt64();
                        break;
                    }
                    case 56: {
                        updatedAt = input.readInt64();
                        break;
                    }
                    case 64: {
                        // Tag 64 is field 8, read as unsigned.
                        gender = input.readUInt32();
                        break;
                    }
                    case 72: {
                        age = input.readUInt32();
                        break;
                    }
                    case 80: {
                        level = input.readUInt32();
                        break;
                    }
                    case 88: {
                        vip = input.readUInt32();
                        break;
                    }
                    case 98: {
                        // A second field-12 record is merged into the same StringList, so its
                        // values are appended to the earlier ones.
                        if (tags == null) {
                            tags = new StringList();
                        }
                        // readMessage reads the length, limits reading to that many bytes and runs
                        // the nested mergeFrom inside that limit.
                        input.readMessage(tags);
                        break;
                    }
                    case 106: {
                        // Tag 106 is field 13 length-delimited.
                        address = input.readString();
                        break;
                    }
                    case 112: {
                        // Tag 112 is field 14 as a varint.
                        region = input.readUInt32();
                        break;
                    }
                    case 122: {
                        // Tag 122 is field 15 length-delimited.
                        company = input.readString();
                        break;
                    }
                    case 162: {
                        // Tag 162 is field 20 length-delimited, read here as a string rather than
                        // bytes.
                        title = input.readString();
                        break;
                    }
                    case 170: {
                        avatarUrl = input.readString();
                        break;
                    }
                    case 178: {
                        signature = input.readString();
                        break;
                    }
                    case 186: {
                        city = input.readString();
                        break;
                    }
                    case 194: {
                        province = input.readString();
                        break;
                    }
                    case 242: {
                        // Tag 242 is field 30 length-delimited.
                        website = input.readString();
                        break;
                    }
                    case 250: {
                        // Tag 250 is field 31 length-delimited.
                        remark = input.readString();
                        break;
                    }
                }
            }
        }



    }

    /**
     * Index holds repeated Term messages in field 1 and nothing else. Article uses it for
     * attachments.
     */
    public final static class Index extends com.google.protobuf.nano.MessageNano {

        /**
         * terms may contain nulls, which writing skips. Parsing appends after existing entries.
         */
        public Term[] terms;

        public Index() {
            clear();
        }

        public Index clear() {
            // Starts from the zero-length Term array; parsing allocates a new array rather than
            // filling this one.
            terms = Term.emptyArray();
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // Null elements are skipped, so they are neither written nor counted in computeSerializedSize().
            if (terms != null && terms.length > 0) {
                for (int i = 0; i < terms.length; i++) {
                    Term element = terms[i];
                    if (element != null) {
                        output.writeMessage(1, element);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Each non-null term adds its message size: tag 10, a length varint and the term's own
            // bytes. A cleared Term adds 1 + 1 + 8 = 10.
            int size = super.computeSerializedSize();
            if (terms != null && terms.length > 0) {
                for (int i = 0; i < terms.length; i++) {
                    Term element = terms[i];
                    if (element != null) {
                        size += com.google.protobuf.nano.CodedOutputByteBufferNano
                                .computeMessageSize(1, element);
                    }
                }
            }
            return size;
        }


        /**
         * Each run of field-1 records appends to terms.
         */
        public Index mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                    case 10: {
                        // Tag 10 is field 1 length-delimited. Consecutive records are counted (at
                        // least one) and read into an array grown by that count.
                        int arrayLength = com.google.protobuf.nano.WireFormatNano
                                .getRepeatedFieldArrayLength(input, 10);
                        int i = terms == null ? 0 : terms.length;
                        Term[] newArray = new Term[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(terms, 0, newArray, 0, i);
                        }
                        // Every record but the last is followed by readTag to consume the next tag
                        // 10.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Term();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // The last record leaves the following tag for the outer loop.
                        newArray[i] = new Term();
                        input.readMessage(newArray[i]);
                        terms = newArray;
                        break;
                    }
                }
            }
        }



    }

    /**
     * Term holds word (1), frequency (2), pinyin (3) and meaning (4), all written unconditionally.
     */
    public final static class Term extends com.google.protobuf.nano.MessageNano {

        /**
         * emptyCache holds the zero-length array that emptyArray() creates on first use.
         */
        private static volatile Term[] emptyCache;

        /**
         * word, pinyin and meaning are written even when empty, each costing at least a tag and a
         * zero length.
         */
        public String word;

        public long frequency;

        public String pinyin;

        public String meaning;

        public Term() {
            clear();
        }

        /**
         * Double-checked locking on LAZY_INIT_LOCK creates the zero-length array once; later calls
         * return the same instance.
         */
        public static Term[] emptyArray() {
            if (emptyCache == null) {
                synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    if (emptyCache == null) {
                        emptyCache = new Term[0];
                    }
                }
            }
            return emptyCache;
        }

        public Term clear() {
            word = "";
            frequency = 0;
            pinyin = "";
            meaning = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // A cleared Term writes 8 bytes: three empty strings at 2 bytes each and frequency 0
            // at 2 bytes.
            output.writeString(1, word);
            output.writeInt64(2, frequency);
            output.writeString(3, pinyin);
            output.writeString(4, meaning);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Counts all four fields unconditionally, matching writeTo().
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeStringSize(1, word);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(2, frequency);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeStringSize(3, pinyin);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeStringSize(4, meaning);
            return size;
        }


        /**
         * Present fields overwrite current values; no field accumulates.
         */
        public Term mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                    case 10: {
                        // Tag 10 is field 1 length-delimited.
                        word = input.readString();
                        break;
                    }
                    case 16: {
                        // Tag 16 is field 2 as a varint.
                        frequency = input.readInt64();
                        break;
                    }
                    case 26: {
                        // Tag 26 is field 3 length-delimited.
                        pinyin = input.readString();
                        break;
                    }
                    case 34: {
                        // Tag 34 is field 4 length-delimited.
                        meaning = input.readString();
                        break;
                    }
                }
            }
        }



    }

    /**
     * Article holds 24 fields. title, summary, author, publishTime, updateTime and viewCount
     * (fields 1 to 6) are written unconditionally. The rest, including the nested Index in field
     * 17 and PeerList in field 18, are written only when set.
     */
    public final static class Article extends com.google.protobuf.nano.MessageNano {

        /**
         * emptyCache backs emptyArray(), which Detail uses as the default for its items.
         */
        private static volatile Article[] emptyCache;

        public String title;

        public String summary;

        public String author;

        public long publishTime;

        public long updateTime;

        /**
         * viewCount is an unsigned varint, written even at zero.
         */
        public int viewCount;

        /**
         * status is an unsigned varint in field 7, omitted at zero and read without a range check.
         */
        public int status;

        public long sortOrder;

        public String link;

        public long fileSize;

        public String thumbnail;

        public long duration;

        public String mimeType;

        public long bitrate;

        public String codec;

        public long channelId;

        /**
         * attachments is a nested Index in field 17; null means absent.
         */
        public Index attachments;

        /**
         * sections is a nested PeerList in field 18; null means absent.
         */
        public PeerList sections;

        public long expireAt;

        public String category;

        public int priority;

        /**
         * The field tag shares its name with the local int tag in mergeFrom, which is why that
         * method assigns it through this.tag.
         */
        public String tag;

        public String keywords;

        public String description;

        public Article() {
            clear();
        }

        /**
         * Double-checked locking creates the zero-length array once; later calls return the same
         * instance.
         */
        public static Article[] emptyArray() {
            if (emptyCache == null) {
                synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    if (emptyCache == null) {
                        emptyCache = new Article[0];
                    }
                }
            }
            return emptyCache;
        }

        public Article clear() {
            title = "";
            summary = "";
            author = "";
            publishTime = 0;
            updateTime = 0;
            viewCount = 0;
            status = 0;
            sortOrder = 0;
            link = "";
            fileSize = 0;
            thumbnail = "";
            duration = 0;
            mimeType = "";
            bitrate = 0;
            codec = "";
            channelId = 0;
            // The nested messages reset to null, so a cleared Article writes neither field 17 nor
            // field 18.
            attachments = null;
            sections = null;
            expireAt = 0;
            category = "";
            priority = 0;
            tag = "";
            keywords = "";
            description = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // A cleared Article writes 12 bytes: three empty strings at 2 bytes each and three
            // zero numbers at 2 bytes each.
            output.writeString(1, title);
            output.writeString(2, summary);
            output.writeString(3, author);
            output.writeInt64(4, publishTime);
            output.writeInt64(5, updateTime);
            output.writeUInt32(6, viewCount);
            // status 0 is omitted; status 3 adds two bytes, tag 56 and the value.
            if (status != 0) {
                output.writeUInt32(7, status);
            }
            if (sortOrder != 0) {
                output.writeInt64(8, sortOrder);
            }
            if (!link.equals("")) {
                output.writeString(9, link);
            }
            if (fileSize != 0) {
                output.writeInt64(10, fileSize);
            }
            if (!thumbnail.equals("")) {
                output.writeString(11, thumbnail);
            }
            if (duration != 0) {
                output.writeInt64(12, duration);
            }
            if (!mimeType.equals("")) {
                output.writeString(13, mimeType);
            }
            if (bitrate != 0) {
                output.writeInt64(14, bitrate);
            }
            if (!codec.equals("")) {
                output.writeString(15, codec);
            }
            if (channelId != 0) {
                output.writeInt64(16, channelId);
            }
            if (attachments != null) {
                // A non-null attachments is written even when it holds no terms, as tag 138 and a
                // zero length, 2 bytes.
                output.writeMessage(17, attachments);
            }
            if (sections != null) {
                // sections follows the same rule under field 18, with tag 146.
                output.writeMessage(18, sections);
            }
            if (expireAt != 0) {
                // From expireAt onward the fields are numbered 19 and up, so each tag takes two
                // bytes.
                output.writeInt64(19, expireAt);
            }
            if (!category.equals("")) {
                output.writeString(20, category);
            }
            if (priority != 0) {
                output.writeUInt32(21, priority);
            }
            if (!tag.equals("")) {
                output.writeString(22, tag);
            }
            if (!keywords.equals("")) {
                output.writeString(23, keywords);
            }
            if (!description.equals("")) {
                output.writeString(24, description);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Mirrors writeTo(): fields 1 to 6 are counted unconditionally, and the rest under the same
            // guards.
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeStringSize(1, title);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeStringSize(2, summary);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeStringSize(3, author);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(4, publishTime);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(5, updateTime);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeUInt32Size(6, viewCount);
            if (status != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeUInt32Size(7, status);
            }
            if (sortOrder != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt64Size(8, sortOrder);
            }
            if (!link.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(9, link);
            }
            if (fileSize != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt64Size(10, fileSize);
            }
            if (!thumbnail.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(11, thumbnail);
            }
            if (duration != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt64Size(12, duration);
            }
            if (!mimeType.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(13, mimeType);
            }
            if (bitrate != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt64Size(14, bitrate);
            }
            if (!codec.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(15, codec);
            }
            if (channelId != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt64Size(16, channelId);
            }
            if (attachments != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(17, attachments);
            }
            if (sections != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(18, sections);
            }
            if (expireAt != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt64Size(19, expireAt);
            }
            if (!category.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(20, category);
            }
            if (priority != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeUInt32Size(21, priority);
            }
            if (!tag.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(22, tag);
            }
            if (!keywords.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(23, keywords);
            }
            if (!description.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(24, description);
            }
            return size;
        }


        /**
         * Present scalar fields overwrite. Fields 17 and 18 merge into existing nested objects, so
         * their repeated entries accumulate.
         */
        public Article mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                    case 10: {
                        // Tag 10 is field 1 length-delimited.
                        title = input.readString();
                        break;
                    }
                    case 18: {
                        summary = input.readString();
                        break;
                    }
                    case 26: {
                        author = input.readString();
                        break;
                    }
                    case 32: {
                        // Tag 32 is field 4 as a varint.
                        publishTime = input.readInt64();
                        break;
                    }
                    case 40: {
                        updateTime = input.readInt64();
                        break;
                    }
                    case 48: {
                        // Tag 48 is field 6, read as unsigned.
                        viewCount = input.readUInt32();
                        break;
                    }
                    case 56: {
                        status = input.readUInt32();
                        break;
                    }
                    case 64: {
                        sortOrder = input.readInt64();
                        break;
                    }
                    case 74: {
                        link = input.readString();
                        break;
                    }
                    case 80: {
                        fileSize = input.readInt64();
                        break;
                    }
                    case 90: {
                        thumbnail = input.readString();
                        break;
                    }
                    case 96: {
                        duration = input.readInt64();
                        break;
                    }
                    case 106: {
                        mimeType = input.readString();
                        break;
                    }
                    case 112: {
                        bitrate = input.readInt64();
                        break;
                    }
                    case 122: {
                        codec = input.readString();
                        break;
                    }
                    case 128: {
                        // Tag 128 is field 16 as a varint, with a two-byte tag.
                        channelId = input.readInt64();
                        break;
                    }
                    case 138: {
                        // Tag 138 is field 17 length-delimited. An existing Index is reused, so a
                        // second field-17 record appends its terms to the first.
                        if (attachments == null) {
                            attachments = new Index();
                        }
                        input.readMessage(attachments);
                        break;
                    }
                    case 146: {
                        // Tag 146 is field 18; an existing PeerList is reused in the same way.
                        if (sections == null) {
                            sections = new PeerList();
                        }
                        input.readMessage(sections);
                        break;
                    }
                    case 152: {
                        // Tag 152 is field 19 as a varint.
                        expireAt = input.readInt64();
                        break;
                    }
                    case 162: {
                        // Tag 162 is field 20 length-delimited, here the category string.
                        category = input.readString();
                        break;
                    }
                    case 168: {
                        // Tag 168 is field 21, read as unsigned.
                        priority = input.readUInt32();
                        break;
                    }
                    case 178: {
                        // this.tag names the String field. A bare tag would refer to the int local
                        // that holds the current wire tag, and the assignment would not compile.
                        this.tag = input.readString();
                        break;
                    }
                    case 186: {
                        // Tag 186 is field 23 length-delimited.
                        keywords = input.readString();
                        break;
                    }
                    case 194: {
                        // Tag 194 is field 24 length-delimited.
                        description = input.readString();
                        break;
                    }
                }
            }
        }



    }

    /**
     * PeerList holds repeated Peer messages in field 1. Article carries it in field 18.
     */
    public final static class PeerList extends com.google.protobuf.nano.MessageNano {

        /**
         * peers may contain nulls, which writing skips. Parsing appends.
         */
        public Peer[] peers;

        public PeerList() {
            clear();
        }

        public PeerList clear() {
            // Starts from the zero-length Peer array; parsing builds a new array.
            peers = Peer.emptyArray();
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // Null elements are skipped, so they are neither written nor counted in computeSerializedSize().
            if (peers != null && peers.length > 0) {
                for (int i = 0; i < peers.length; i++) {
                    Peer element = peers[i];
                    if (element != null) {
                        output.writeMessage(1, element);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Each non-null peer adds tag 10, a length varint and its own size. A cleared Peer
            // adds 1 + 1 + 8 = 10.
            int size = super.computeSerializedSize();
            if (peers != null && peers.length > 0) {
                for (int i = 0; i < peers.length; i++) {
                    Peer element = peers[i];
                    if (element != null) {
                        size += com.google.protobuf.nano.CodedOutputByteBufferNano
                                .computeMessageSize(1, element);
                    }
                }
            }
            return size;
        }


        /**
         * Each run of field-1 records appends to peers.
         */
        public PeerList mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                    case 10: {
                        // Tag 10 is field 1 length-delimited. The run of consecutive records is
                        // counted and read into an array grown by that count.
                        int arrayLength = com.google.protobuf.nano.WireFormatNano
                                .getRepeatedFieldArrayLength(input, 10);
                        int i = peers == null ? 0 : peers.length;
                        Peer[] newArray = new Peer[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(peers, 0, newArray, 0, i);
                        }
                        // Every record but the last is followed by readTag, consuming the next tag
                        // 10.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Peer();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // The last record leaves the following tag for the outer loop.
                        newArray[i] = new Peer();
                        input.readMessage(newArray[i]);
                        peers = newArray;
                        break;
                    }
                }
            }
        }



    }

    /**
     * Peer holds uid (1), name (2), score (3) and note (4), all written unconditionally.
     */
    public final static class Peer extends com.google.protobuf.nano.MessageNano {

        /**
         * emptyCache holds the zero-length array that emptyArray() creates once.
         */
        private static volatile Peer[] emptyCache;

        public long uid;

        /**
         * name and note are written even when empty, each as a tag and a zero length.
         */
        public String name;

        public long score;

        public String note;

        public Peer() {
            clear();
        }

        /**
         * Double-checked locking creates the array once and returns the same instance afterwards.
         */
        public static Peer[] emptyArray() {
            if (emptyCache == null) {
                synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    if (emptyCache == null) {
                        emptyCache = new Peer[0];
                    }
                }
            }
            return emptyCache;
        }

        public Peer clear() {
            uid = 0;
            name = "";
            score = 0;
            note = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // A cleared Peer writes 8 bytes, two per field. A negative uid costs 11 bytes for
            // field 1 alone.
            output.writeInt64(1, uid);
            output.writeString(2, name);
            output.writeInt64(3, score);
            output.writeString(4, note);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(1, uid);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeStringSize(2, name);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(3, score);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeStringSize(4, note);
            return size;
        }


        /**
         * Present fields overwrite current values.
         */
        public Peer mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                        // Tag 8 is field 1 as a varint.
                        uid = input.readInt64();
                        break;
                    }
                    case 18: {
                        // Tag 18 is field 2 length-delimited.
                        name = input.readString();
                        break;
                    }
                    case 24: {
                        // Tag 24 is field 3 as a varint.
                        score = input.readInt64();
                        break;
                    }
                    case 34: {
                        // Tag 34 is field 4 length-delimited.
                        note = input.readString();
                        break;
                    }
                }
            }
        }



    }

    /**
     * PeerRecord holds version (1), kind (2, 1 or 2 on read), timestamp (3), repeated
     * ChatProto.MediaFile entries (4) and payload (20). Unlike Report it has no status and puts
     * the entries in field 4.
     */
    public final static class PeerRecord extends com.google.protobuf.nano.MessageNano {

        public long version;

        public int kind;

        public long timestamp;

        /**
         * peers may contain nulls, which writing skips. Parsing appends.
         */
        public ChatProto.MediaFile[] peers;

        public byte[] payload;

        public PeerRecord() {
            clear();
        }

        public PeerRecord clear() {
            version = 0;
            // kind defaults to 1.
            kind = 1;
            timestamp = 0;
            // Starts from the zero-length array from ChatProto.MediaFile.emptyArray(); parsing
            // allocates a new array.
            peers = ChatProto.MediaFile.emptyArray();
            payload = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // Fields 1 to 3 are unconditional, so a cleared PeerRecord writes 6 bytes.
            output.writeInt64(1, version);
            output.writeInt32(2, kind);
            output.writeInt64(3, timestamp);
            // Null elements in peers are skipped, and computeSerializedSize() skips them the same way.
            if (peers != null && peers.length > 0) {
                for (int i = 0; i < peers.length; i++) {
                    ChatProto.MediaFile element = peers[i];
                    if (element != null) {
                        // Each non-null element is written under tag 34 with its length prefix.
                        output.writeMessage(4, element);
                    }
                }
            }
            // payload is omitted when it holds no bytes.
            if (!java.util.Arrays.equals(payload, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(20, payload);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(1, version);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt32Size(2, kind);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(3, timestamp);
            if (peers != null && peers.length > 0) {
                for (int i = 0; i < peers.length; i++) {
                    ChatProto.MediaFile element = peers[i];
                    if (element != null) {
                        size += com.google.protobuf.nano.CodedOutputByteBufferNano
                                .computeMessageSize(4, element);
                    }
                }
            }
            if (!java.util.Arrays.equals(payload, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeBytesSize(20, payload);
            }
            return size;
        }


        /**
         * Scalars overwrite; peers accumulates across runs of field 4.
         */
        public PeerRecord mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                        version = input.readInt64();
                        break;
                    }
                    case 16: {
                        // Values other than 1 and 2 are dropped, leaving kind unchanged.
                        int value = input.readInt32();
                        switch (value) {
                            case 1:
                            case 2:
                                kind = value;
                                break;
                        }
                        break;
                    }
                    case 24: {
                        timestamp = input.readInt64();
                        break;
                    }
                    case 34: {
                        // Tag 34 is field 4 length-delimited. The run of consecutive records is
                        // counted first; for example, 0 existing entries and a run of 3 give an
                        // array of 3.
                        int arrayLength = com.google.protobuf.nano.WireFormatNano
                                .getRepeatedFieldArrayLength(input, 34);
                        int i = peers == null ? 0 : peers.length;
                        ChatProto.MediaFile[] newArray = new ChatProto.MediaFile[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(peers, 0, newArray, 0, i);
                        }
                        // Every record but the last is followed by readTag, consuming the next tag
                        // 34.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new ChatProto.MediaFile();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // The last record leaves the following tag for the outer loop.
                        newArray[i] = new ChatProto.MediaFile();
                        input.readMessage(newArray[i]);
                        peers = newArray;
                        break;
                    }
                    case 162: {
                        // Tag 162 is field 20; the bytes replace payload.
                        payload = input.readBytes();
                        break;
                    }
                }
            }
        }



        /**
         * Parses a byte array into a fresh PeerRecord. Malformed input is reported as
         * InvalidProtocolBufferNanoException.
         */
        public static PeerRecord parseFrom(
                byte[] data)
                throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
            return com.google.protobuf.nano.MessageNano
                    .mergeFrom(new PeerRecord(), data);
        }

        /**
         * Parses from an open stream into a fresh PeerRecord, reading until tag 0 or a field that
         * cannot be skipped.
         */
        public static PeerRecord parseFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            return new PeerRecord()
                    .mergeFrom(input);
        }
    }

    /**
     * Marker2 holds kind (1), payload (15) and deadline (16), the same numbers Envelope uses for
     * its last three fields.
     */
    public final static class Marker2 extends com.google.protobuf.nano.MessageNano {

        /**
         * kind is written even at zero.
         */
        public int kind;

        public byte[] payload;

        /**
         * deadline is field 16, omitted at zero.
         */
        public long deadline;

        public Marker2() {
            clear();
        }

        public Marker2 clear() {
            kind = 0;
            payload = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            deadline = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // A cleared Marker2 writes only kind, 2 bytes.
            output.writeUInt32(1, kind);
            // payload is field 15, so its tag 122 still fits in one byte; 3 payload bytes add 1 +
            // 1 + 3 = 5.
            if (!java.util.Arrays.equals(payload, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(15, payload);
            }
            // deadline uses field 16, so its tag 128 takes two bytes.
            if (deadline != 0) {
                output.writeInt64(16, deadline);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeUInt32Size(1, kind);
            if (!java.util.Arrays.equals(payload, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeBytesSize(15, payload);
            }
            if (deadline != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt64Size(16, deadline);
            }
            return size;
        }


        /**
         * Present fields overwrite current values.
         */
        public Marker2 mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                        kind = input.readUInt32();
                        break;
                    }
                    case 122: {
                        // Tag 122 is field 15 length-delimited (15 << 3 | 2).
                        payload = input.readBytes();
                        break;
                    }
                    case 128: {
                        // Tag 128 is field 16 as a varint.
                        deadline = input.readInt64();
                        break;
                    }
                }
            }
        }



    }

    /**
     * Detail holds repeated Article messages in field 1 and an optional LongList in field 2.
     * Wrapper carries it in field 1.
     */
    public final static class Detail extends com.google.protobuf.nano.MessageNano {

        /**
         * items may contain nulls, which writing skips. Parsing appends.
         */
        public Article[] items;

        /**
         * idList is null until field 2 is read, and null means absent on write.
         */
        public LongList idList;

        public Detail() {
            clear();
        }

        public Detail clear() {
            // Starts from Article.emptyArray(), a zero-length array; parsing allocates a new
            // array.
            items = Article.emptyArray();
            idList = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // Each non-null article is written under tag 10 with its own length prefix.
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    Article element = items[i];
                    if (element != null) {
                        output.writeMessage(1, element);
                    }
                }
            }
            if (idList != null) {
                // A non-null idList is written even with no values, as tag 18 and a zero length.
                output.writeMessage(2, idList);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    Article element = items[i];
                    if (element != null) {
                        size += com.google.protobuf.nano.CodedOutputByteBufferNano
                                .computeMessageSize(1, element);
                    }
                }
            }
            if (idList != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(2, idList);
            }
            return size;
        }


        /**
         * items accumulates across runs of field 1, and field 2 merges into any existing idList.
         */
        public Detail mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                    case 10: {
                        // Tag 10 is field 1 length-delimited; the run is counted and read into a
                        // grown array.
                        int arrayLength = com.google.protobuf.nano.WireFormatNano
                                .getRepeatedFieldArrayLength(input, 10);
                        int i = items == null ? 0 : items.length;
                        Article[] newArray = new Article[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(items, 0, newArray, 0, i);
                        }
                        // Every record but the last is followed by readTag, consuming the next tag
                        // 10.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Article();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // The last record leaves the following tag for the outer loop.
                        newArray[i] = new Article();
                        input.readMessage(newArray[i]);
                        items = newArray;
                        break;
                    }
                    case 18: {
                        // Tag 18 is field 2. An existing LongList is reused, so a second record
                        // appends its values.
                        if (idList == null) {
                            idList = new LongList();
                        }
                        input.readMessage(idList);
                        break;
                    }
                }
            }
        }



    }

    /**
     * Pair2 holds name (1), first (2) and second (3). It shares field numbers with Triple but
     * omits second when it is zero.
     */
    public final static class Pair2 extends com.google.protobuf.nano.MessageNano {

        /**
         * emptyCache backs emptyArray(), the default for ZoneGroup.zones.
         */
        private static volatile Pair2[] emptyCache;

        /**
         * name must be non-null when writing and is sent even when empty.
         */
        public String name;

        public int first;

        public int second;

        public Pair2() {
            clear();
        }

        /**
         * Double-checked locking creates the zero-length array once.
         */
        public static Pair2[] emptyArray() {
            if (emptyCache == null) {
                synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    if (emptyCache == null) {
                        emptyCache = new Pair2[0];
                    }
                }
            }
            return emptyCache;
        }

        public Pair2 clear() {
            name = "";
            first = 0;
            second = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // A cleared Pair2 writes 4 bytes: name as a tag and a zero length, and first as a tag
            // and zero.
            output.writeString(1, name);
            output.writeUInt32(2, first);
            // second 0 is omitted; second 7 adds two bytes.
            if (second != 0) {
                output.writeUInt32(3, second);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Mirrors writeTo(), including the guard on second.
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeStringSize(1, name);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeUInt32Size(2, first);
            if (second != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeUInt32Size(3, second);
            }
            return size;
        }


        /**
         * Present fields overwrite current values.
         */
        public Pair2 mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                    case 10: {
                        // Tag 10 is field 1 length-delimited.
                        name = input.readString();
                        break;
                    }
                    case 16: {
                        // Tag 16 is field 2, read as unsigned.
                        first = input.readUInt32();
                        break;
                    }
                    case 24: {
                        // Tag 24 is field 3, read as unsigned.
                        second = input.readUInt32();
                        break;
                    }
                }
            }
        }



    }

    /**
     * ZoneGroup holds a version (field 1) and repeated Pair2 messages (field 2).
     */
    public final static class ZoneGroup extends com.google.protobuf.nano.MessageNano {

        public long version;

        /**
         * zones may contain nulls, which writing skips. Parsing appends.
         */
        public Pair2[] zones;

        public ZoneGroup() {
            clear();
        }

        public ZoneGroup clear() {
            version = 0;
            // Starts from Pair2.emptyArray(); parsing allocates a new array.
            zones = Pair2.emptyArray();
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // version is unconditional, so a cleared ZoneGroup writes 2 bytes.
            output.writeInt64(1, version);
            // Null zones are skipped, so they are neither written nor counted in computeSerializedSize().
            if (zones != null && zones.length > 0) {
                for (int i = 0; i < zones.length; i++) {
                    Pair2 element = zones[i];
                    if (element != null) {
                        output.writeMessage(2, element);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Example: version 0 and one cleared Pair2 give 2 + (1 + 1 + 4) = 8 bytes.
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(1, version);
            if (zones != null && zones.length > 0) {
                for (int i = 0; i < zones.length; i++) {
                    Pair2 element = zones[i];
                    if (element != null) {
                        size += com.google.protobuf.nano.CodedOutputByteBufferNano
                                .computeMessageSize(2, element);
                    }
                }
            }
            return size;
        }


        /**
         * version overwrites; zones accumulates across runs of field 2.
         */
        public ZoneGroup mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                        version = input.readInt64();
                        break;
                    }
                    case 18: {
                        // Tag 18 is field 2 length-delimited. The run is counted (at least one)
                        // and read into a grown array.
                        int arrayLength = com.google.protobuf.nano.WireFormatNano
                                .getRepeatedFieldArrayLength(input, 18);
                        int i = zones == null ? 0 : zones.length;
                        Pair2[] newArray = new Pair2[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(zones, 0, newArray, 0, i);
                        }
                        // Every record but the last is followed by readTag, consuming the next tag
                        // 18.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Pair2();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // The last record leaves the following tag for the outer loop.
                        newArray[i] = new Pair2();
                        input.readMessage(newArray[i]);
                        zones = newArray;
                        break;
                    }
                }
            }
        }



        /**
         * Parses into a fresh ZoneGroup, so zones holds only the input's records.
         */
        public static ZoneGroup parseFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            return new ZoneGroup()
                    .mergeFrom(input);
        }
    }

    /**
     * Envelope holds repeated Flags (field 1), kind (2), payload (15) and deadline (16).
     */
    public final static class Envelope extends com.google.protobuf.nano.MessageNano {

        /**
         * entries may contain nulls, which writing skips. Parsing appends.
         */
        public Flags[] entries;

        public int kind;

        public byte[] payload;

        public long deadline;

        public Envelope() {
            clear();
        }

        public Envelope clear() {
            // Starts from Flags.emptyArray(); parsing allocates a new array.
            entries = Flags.emptyArray();
            kind = 0;
            payload = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            deadline = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // Entries are written before kind, keeping the fields in ascending number.
            if (entries != null && entries.length > 0) {
                for (int i = 0; i < entries.length; i++) {
                    Flags element = entries[i];
                    if (element != null) {
                        output.writeMessage(1, element);
                    }
                }
            }
            // kind is unconditional, so a cleared Envelope writes 2 bytes.
            output.writeUInt32(2, kind);
            // payload uses field 15, whose tag 122 is one byte.
            if (!java.util.Arrays.equals(payload, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(15, payload);
            }
            // deadline uses field 16, whose tag 128 is two bytes.
            if (deadline != 0) {
                output.writeInt64(16, deadline);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Mirrors writeTo(): entries without their nulls, kind unconditionally, and payload and
            // deadline under the same guards.
            int size = super.computeSerializedSize();
            if (entries != null && entries.length > 0) {
                for (int i = 0; i < entries.length; i++) {
                    Flags element = entries[i];
                    if (element != null) {
                        size += com.google.protobuf.nano.CodedOutputByteBufferNano
                                .computeMessageSize(1, element);
                    }
                }
            }
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeUInt32Size(2, kind);
            if (!Arrays.equals(payload, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeBytesSize(15, payload);
            }
            if (deadline != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt64Size(16, deadline);
            }
            return size;
        }


        /**
         * entries accumulates across runs of field 1; the other fields overwrite.
         */
        public Envelope mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                    case 10: {
                        // Tag 10 is field 1 length-delimited; the run is counted and read into a
                        // grown array.
                        int arrayLength = com.google.protobuf.nano.WireFormatNano
                                .getRepeatedFieldArrayLength(input, 10);
                        int i = entries == null ? 0 : entries.length;
                        Flags[] newArray = new Flags[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(entries, 0, newArray, 0, i);
                        }
                        // Every record but the last is followed by readTag, consuming the next tag
                        // 10.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Flags();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // The last record leaves the following tag for the outer loop.
                        newArray[i] = new Flags();
                        input.readMessage(newArray[i]);
                        entries = newArray;
                        break;
                    }
                    case 16: {
                        // Tag 16 is field 2, read as unsigned.
                        kind = input.readUInt32();
                        break;
                    }
                    case 122: {
                        // Tag 122 is field 15; the bytes replace payload.
                        payload = input.readBytes();
                        break;
                    }
                    case 128: {
                        // Tag 128 is field 16 as a varint.
                        deadline = input.readInt64();
                        break;
                    }
                }
            }
        }



        /**
         * Parses into a fresh Envelope, so entries holds only the input's records.
         */
        public static Envelope parseFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            return new Envelope()
                    .mergeFrom(input);
        }
    }

    /**
     * Flags holds time (1), mode (2, 1 or 2 on read) and repeated unsigned codes (3). codes is
     * written one tag per code and read in either the one-tag or the packed form.
     */
    public final static class Flags extends com.google.protobuf.nano.MessageNano {

        /**
         * emptyCache backs emptyArray(), the default for Envelope.entries.
         */
        private static volatile Flags[] emptyCache;

        public long time;

        /**
         * mode defaults to 1 and is written even then.
         */
        public int mode;

        /**
         * codes grows on parse by appending.
         */
        public int[] codes;

        public Flags() {
            clear();
        }

        /**
         * Double-checked locking creates the zero-length array once.
         */
        public static Flags[] emptyArray() {
            if (emptyCache == null) {
                synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    if (emptyCache == null) {
                        emptyCache = new Flags[0];
                    }
                }
            }
            return emptyCache;
        }

        public Flags clear() {
            time = 0;
            // mode resets to 1, a value mergeFrom also accepts.
            mode = 1;
            // codes starts as a shared empty int array; parsing allocates a new array before
            // filling it.
            codes = com.google.protobuf.nano.WireFormatNano.EMPTY_INT_ARRAY;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // A cleared Flags writes 4 bytes: time 0 and mode 1, each as a one-byte tag and a
            // one-byte value.
            output.writeInt64(1, time);
            output.writeInt32(2, mode);
            if (codes != null && codes.length > 0) {
                for (int i = 0; i < codes.length; i++) {
                    int element = codes[i];
                    // Each code is written as tag 24 followed by its unsigned varint.
                    output.writeUInt32(3, element);
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Example: codes {1, 2, 3} add three value bytes and three tag bytes, 6 in all.
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(1, time);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt32Size(2, mode);
            if (codes != null && codes.length > 0) {
                int dataSize = 0;
                dataSize = 0;
                for (int i = 0; i < codes.length; i++) {
                    int element = codes[i];
                    dataSize += com.google.protobuf.nano.CodedOutputByteBufferNano
                            .computeUInt32SizeNoTag(element);
                }
                size += dataSize;
                // One tag byte per code, because field 3 with wire type 0 encodes as the single
                // byte 24.
                size += 1 * codes.length;
            }
            return size;
        }


        /**
         * Scalars overwrite; codes accumulates across runs in either encoding.
         */
        public Flags mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                        time = input.readInt64();
                        break;
                    }
                    case 16: {
                        // Values other than 1 and 2 are dropped, leaving mode unchanged.
                        int value = input.readInt32();
                        switch (value) {
                            case 1:
                            case 2:
                                mode = value;
                                break;
                        }
                        break;
                    }
                    case 24: {
                        // Tag 24 is field 3 as a varint; the run of tag-24 values is counted and
                        // read into a grown array.
                        int arrayLength = com.google.protobuf.nano.WireFormatNano
                                .getRepeatedFieldArrayLength(input, 24);
                        int i = codes == null ? 0 : codes.length;
                        int[] newArray = new int[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(codes, 0, newArray, 0, i);
                        }
                        // Every value but the last is followed by readTag, consuming the next tag
                        // 24.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readUInt32();
                            input.readTag();
                        }
                        // The last value leaves the next tag for the outer loop.
                        newArray[i] = input.readUInt32();
                        codes = newArray;
                        break;
                    }
                    // Tag 26 is field 3 with wire type 2: a byte length, then the varints without
                    // tags.
                    case 26: {
                        // 打包编码：先数出元素个数，再回到起点读取
                        int limit = input.pushLimit(input
                                .readRawVarint32());
                        // The pushed limit bounds the counting loop at the packed bytes.
                        int codesLength = 0;
                        // pos marks the first value so the fill pass can start there again.
                        int pos = input.getPosition();
                        while (input.getBytesUntilLimit() > 0) {
                            input.readUInt32();
                            codesLength++;
                        }
                        // Rewinding undoes the counting pass, so the fill loop rereads the same
                        // values.
                        input.rewindToPosition(pos);
                        {
                            int i = codes == null ? 0 : codes.length;
                            int[] newArray = new int[i + codesLength];
                            if (i != 0) {
                                System.arraycopy(codes, 0, newArray, 0, i);
                            }
                            // Runs codesLength times, storing the values after any already
                            // present.
                            for (; i < newArray.length; i++) {
                                newArray[i] = input.readUInt32();
                            }
                            codes = newArray;
                        }
                        // Applied after both passes, with the limit saved before counting.
                        input.popLimit(limit);
                        break;
                    }
                }
            }
        }



    }

    /**
     * Wrapper holds a single optional Detail in field 1.
     */
    public final static class Wrapper extends com.google.protobuf.nano.MessageNano {

        /**
         * body is null until read; mergeFrom creates it on the first field-1 record.
         */
        public Detail body;

        public Wrapper() {
            clear();
        }

        public Wrapper clear() {
            // body is null until field 1 is read. writeTo() writes nothing for a null body.
            body = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // A non-null body is written even when empty, as tag 10 and a zero length, 2 bytes.
            if (body != null) {
                output.writeMessage(1, body);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // A null body adds nothing, so a cleared Wrapper sizes to the superclass's count
            // alone.
            int size = super.computeSerializedSize();
            if (body != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(1, body);
            }
            return size;
        }


        /**
         * A second field-1 record merges into the same Detail, appending its items.
         */
        public Wrapper mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                    case 10: {
                        // Tag 10 is field 1 length-delimited; an existing Detail is reused rather
                        // than replaced.
                        if (body == null) {
                            body = new Detail();
                        }
                        input.readMessage(body);
                        break;
                    }
                }
            }
        }



        /**
         * Parses into a fresh Wrapper, so body is null unless the input has field 1.
         */
        public static Wrapper parseFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            return new Wrapper()
                    .mergeFrom(input);
        }
    }

    /**
     * Roster message: the user id in field 1 (version) and repeated Notice entries in field 2.
     */
    public final static class Roster extends com.google.protobuf.nano.MessageNano {

        /**
         * version is field 1 and, unlike most version fields here, is omitted at zero.
         */
        public long version;

        /**
         * entries holds Notice messages for field 2. writeTo() and computeSerializedSize() iterate
         * it directly, so it must be non-null when serializing.
         */
        public Notice[] entries;

        public Roster() {
            clear();
        }

        public Roster clear() {
            // version resets to 0, which writeTo() skips.
            version = 0L;
            // Each clear() allocates its own zero-length array instead of sharing one.
            entries = new Notice[0];
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // A cleared Roster writes no bytes of its own: version 0 is skipped and entries is
            // empty.
            if (version != 0L) {
                output.writeInt64(1, version);
            }
            // Each non-null entry is written under tag 18 with its length prefix, in array order.
            for (Notice entry : entries) {
                if (entry != null) {
                    output.writeMessage(2, entry);
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Example: version 5 and one cleared Notice give 2 + (1 + 1 + 2) = 6 bytes.
            int size = super.computeSerializedSize();
            if (version != 0L) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, version);
            }
            for (Notice entry : entries) {
                if (entry != null) {
                    size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(2, entry);
                }
            }
            return size;
        }

        /**
         * Unlike the other repeated fields here, entries grows by one element per field-2 record
         * instead of counting a run first. With 3 records in a row, the array goes from length 0
         * to 1, 2 and then 3.
         */
        public Roster mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        // Tag 8 is field 1 as a varint; a later occurrence overwrites an earlier
                        // one.
                        version = input.readInt64();
                        break;
                    case 18: {
                        // Example: with 2 entries, grown has length 3 and its new slot is index 2.
                        Notice[] grown = java.util.Arrays.copyOf(entries, entries.length + 1);
                        grown[entries.length] = new Notice();
                        // entries is reassigned only after the new Notice has been read, so if
                        // readMessage throws, entries still holds the previous array.
                        input.readMessage(grown[entries.length]);
                        entries = grown;
                        break;
                    }
                    default:
                        // Fields other than 1 and 2 are skipped. The default label sits last here,
                        // which changes nothing about which tags it catches.
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Parses a byte array into a fresh Roster. Malformed input is reported as
         * InvalidProtocolBufferNanoException.
         */
        public static Roster parseFrom(byte[] data)
                throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
            return com.google.protobuf.nano.MessageNano.mergeFrom(new Roster(), data);
        }

        /**
         * Parses from an open stream into a fresh Roster.
         */
        public static Roster parseFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            return new Roster().mergeFrom(input);
        }
    }

    /**
     * StringList holds repeated strings in field 1. ContactInfo carries it as tags.
     */
    public final static class StringList extends com.google.protobuf.nano.MessageNano {

        /**
         * values may contain nulls, which writing and sizing skip. Parsing appends.
         */
        public String[] values;

        public StringList() {
            clear();
        }

        public StringList clear() {
            // Starts from the shared WireFormatNano.EMPTY_STRING_ARRAY array. Parsing replaces values and never writes into
            // it.
            values = com.google.protobuf.nano.WireFormatNano.EMPTY_STRING_ARRAY;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(
                com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            if (values != null && values.length > 0) {
                for (int i = 0; i < values.length; i++) {
                    String element = values[i];
                    // Null entries are skipped. computeSerializedSize() counts only non-null entries for the same
                    // reason.
                    if (element != null) {
                        // Each string is written under tag 10 with its UTF-8 length prefix.
                        output.writeString(1, element);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (values != null && values.length > 0) {
                int dataSize = 0;
                // Counts only the strings actually written, so the tag bytes match writeTo(). Example: 4
                // entries with 1 null add 3, not 4.
                int dataCount = 0;
                for (int i = 0; i < values.length; i++) {
                    String element = values[i];
                    if (element != null) {
                        dataCount++;
                        // computeStringSizeNoTag counts the length varint plus the UTF-8 bytes, so
                        // "ab" counts 3.
                        dataSize += com.google.protobuf.nano.CodedOutputByteBufferNano
                                .computeStringSizeNoTag(element);
                    }
                }
                size += dataSize;
                size += 1 * dataCount;
            }
            return size;
        }


        /**
         * Each run of field-1 records appends to values, so merging twice concatenates.
         */
        public StringList mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                    case 10: {
                        // Tag 10 is field 1 length-delimited. The run is counted (at least one)
                        // and read into a grown array.
                        int arrayLength = com.google.protobuf.nano.WireFormatNano
                                .getRepeatedFieldArrayLength(input, 10);
                        int i = values == null ? 0 : values.length;
                        String[] newArray = new String[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(values, 0, newArray, 0, i);
                        }
                        // Every string but the last is followed by readTag, consuming the next tag
                        // 10.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readString();
                            input.readTag();
                        }
                        // The last string leaves the next tag for the outer loop.
                        newArray[i] = input.readString();
                        values = newArray;
                        break;
                    }
                }
            }
        }



    }

    /**
     * ItemBatch message: version, then ChatProto.IdList entries under field 2, and payload in
     * field 20.
     */
    public final static class ItemBatch extends com.google.protobuf.nano.MessageNano {

        /**
         * version is field 1 and is written even at zero.
         */
        public long version;

        /**
         * lists may contain nulls, which writing skips. Parsing appends.
         */
        public ChatProto.IdList[] lists;

        /**
         * payload is field 20, omitted when it holds no bytes.
         */
        public byte[] payload;

        public ItemBatch() {
            clear();
        }

        public ItemBatch clear() {
            version = 0;
            // Starts from ChatProto.IdList.emptyArray(); parsing allocates a new array.
            lists = ChatProto.IdList.emptyArray();
            payload = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // A cleared ItemBatch writes 2 bytes: version's tag and zero.
            output.writeInt64(1, version);
            // Null lists are skipped, and computeSerializedSize() skips them the same way.
            if (lists != null && lists.length > 0) {
                for (int i = 0; i < lists.length; i++) {
                    ChatProto.IdList element = lists[i];
                    if (element != null) {
                        output.writeMessage(2, element);
                    }
                }
            }
            // A 4-byte payload adds 2 tag bytes, 1 length byte and 4 data bytes.
            if (!Arrays.equals(payload, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(20, payload);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(1, version);
            if (lists != null && lists.length > 0) {
                for (int i = 0; i < lists.length; i++) {
                    ChatProto.IdList element = lists[i];
                    if (element != null) {
                        size += com.google.protobuf.nano.CodedOutputByteBufferNano
                                .computeMessageSize(2, element);
                    }
                }
            }
            if (!Arrays.equals(payload, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeBytesSize(20, payload);
            }
            return size;
        }


        /**
         * version and payload overwrite; lists accumulates across runs of field 2.
         */
        public ItemBatch mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                        version = input.readInt64();
                        break;
                    }
                    case 18: {
                        // Tag 18 is field 2 length-delimited; the run is counted and read into a
                        // grown array.
                        int arrayLength = com.google.protobuf.nano.WireFormatNano
                                .getRepeatedFieldArrayLength(input, 18);
                        int i = lists == null ? 0 : lists.length;
                        ChatProto.IdList[] newArray = new ChatProto.IdList[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(lists, 0, newArray, 0, i);
                        }
                        // Every record but the last is followed by readTag, consuming the next tag
                        // 18.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new ChatProto.IdList();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // The last record leaves the following tag for the outer loop.
                        newArray[i] = new ChatProto.IdList();
                        input.readMessage(newArray[i]);
                        lists = newArray;
                        break;
                    }
                    case 162: {
                        // Tag 162 is field 20; the bytes replace payload.
                        payload = input.readBytes();
                        break;
                    }
                }
            }
        }



        /**
         * Parses into a fresh ItemBatch, so lists holds only the input's records.
         */
        public static ItemBatch parseFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            return new ItemBatch()
                    .mergeFrom(input);
        }
    }

    /**
     * Notice holds kind (1), text (2), time (3) and payload (10), and only kind is written
     * unconditionally. Roster carries Notice entries in field 2.
     */
    public final static class Notice extends com.google.protobuf.nano.MessageNano {

        public int kind;

        /**
         * text must be non-null when writing, since both methods call text.equals("").
         */
        public String text;

        public long time;

        /**
         * payload uses field 10, whose tag 82 is one byte.
         */
        public byte[] payload;

        public Notice() {
            clear();
        }

        public Notice clear() {
            kind = 0;
            text = "";
            time = 0;
            payload = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // A cleared Notice writes 2 bytes: kind's tag and zero.
            output.writeUInt32(1, kind);
            if (!text.equals("")) {
                output.writeString(2, text);
            }
            // time 0 is omitted; a negative time costs 11 bytes.
            if (time != 0) {
                output.writeInt64(3, time);
            }
            if (!Arrays.equals(payload, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                // A 3-byte payload adds 1 tag byte, 1 length byte and 3 data bytes.
                output.writeBytes(10, payload);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Mirrors writeTo(): kind is counted unconditionally, and the rest under the same guards.
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeUInt32Size(1, kind);
            if (!text.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(2, text);
            }
            if (time != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt64Size(3, time);
            }
            if (!Arrays.equals(payload, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeBytesSize(10, payload);
            }
            return size;
        }


        /**
         * Present fields overwrite current values.
         */
        public Notice mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                        // Tag 8 is field 1, read as unsigned.
                        kind = input.readUInt32();
                        break;
                    }
                    case 18: {
                        // Tag 18 is field 2 length-delimited.
                        text = input.readString();
                        break;
                    }
                    case 24: {
                        // Tag 24 is field 3 as a varint.
                        time = input.readInt64();
                        break;
                    }
                    case 82: {
                        // Tag 82 is field 10 length-delimited (10 << 3 | 2).
                        payload = input.readBytes();
                        break;
                    }
                }
            }
        }



        /**
         * Parses into a fresh Notice.
         */
        public static Notice parseFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            return new Notice()
                    .mergeFrom(input);
        }
    }

    /**
     * Span holds from (1), to (2), offset (3) and limit (4), all written unconditionally, plus
     * payload (10) when it holds bytes.
     */
    public final static class Span extends com.google.protobuf.nano.MessageNano {

        public long from;

        public long to;

        /**
         * offset and limit are unsigned varints, read without range checks.
         */
        public int offset;

        public int limit;

        public byte[] payload;

        public Span() {
            clear();
        }

        public Span clear() {
            from = 0;
            to = 0;
            offset = 0;
            limit = 0;
            payload = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // A cleared Span writes 8 bytes, two per field.
            output.writeInt64(1, from);
            output.writeInt64(2, to);
            output.writeUInt32(3, offset);
            output.writeUInt32(4, limit);
            // payload uses field 10, whose tag 82 is one byte.
            if (!Arrays.equals(payload, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(10, payload);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Mirrors writeTo(): four unconditional fields plus a guarded payload.
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(1, from);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(2, to);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeUInt32Size(3, offset);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeUInt32Size(4, limit);
            if (!Arrays.equals(payload, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeBytesSize(10, payload);
            }
            return size;
        }


        /**
         * Present fields overwrite current values.
         */
        public Span mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                        // Tag 8 is field 1 as a varint.
                        from = input.readInt64();
                        break;
                    }
                    case 16: {
                        // Tag 16 is field 2 as a varint.
                        to = input.readInt64();
                        break;
                    }
                    case 24: {
                        // Tag 24 is field 3, read as unsigned.
                        offset = input.readUInt32();
                        break;
                    }
                    case 32: {
                        // Tag 32 is field 4, read as unsigned.
                        limit = input.readUInt32();
                        break;
                    }
                    case 82: {
                        // Tag 82 is field 10; the bytes replace payload.
                        payload = input.readBytes();
                        break;
                    }
                }
            }
        }



    }

    /**
     * CounterSet holds id (1), kind (2) and repeated Counter messages (3).
     */
    public final static class CounterSet extends com.google.protobuf.nano.MessageNano {

        public long id;

        /**
         * kind is a signed int32 read without any filter, unlike the kind fields that accept only
         * 1 or 2.
         */
        public int kind;

        /**
         * counters may contain nulls, which writing skips. Parsing appends.
         */
        public Counter[] counters;

        public CounterSet() {
            clear();
        }

        public CounterSet clear() {
            id = 0;
            kind = 0;
            // Starts from Counter.emptyArray(); parsing allocates a new array.
            counters = Counter.emptyArray();
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // id is unconditional, so a cleared CounterSet writes 2 bytes.
            output.writeInt64(1, id);
            // kind 0 is omitted; a negative kind costs 11 bytes.
            if (kind != 0) {
                output.writeInt32(2, kind);
            }
            if (counters != null && counters.length > 0) {
                for (int i = 0; i < counters.length; i++) {
                    Counter element = counters[i];
                    if (element != null) {
                        // Each non-null counter is written under tag 26 with its length prefix.
                        output.writeMessage(3, element);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Mirrors writeTo(), including the guard on kind and the null checks on counters.
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(1, id);
            if (kind != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt32Size(2, kind);
            }
            if (counters != null && counters.length > 0) {
                for (int i = 0; i < counters.length; i++) {
                    Counter element = counters[i];
                    if (element != null) {
                        size += com.google.protobuf.nano.CodedOutputByteBufferNano
                                .computeMessageSize(3, element);
                    }
                }
            }
            return size;
        }


        /**
         * id and kind overwrite; counters accumulates across runs of field 3.
         */
        public CounterSet mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                    case 16: {
                        // Tag 16 is field 2; any int32 is stored.
                        kind = input.readInt32();
                        break;
                    }
                    case 26: {
                        // Tag 26 is field 3 length-delimited; the run is counted and read into a
                        // grown array.
                        int arrayLength = com.google.protobuf.nano.WireFormatNano
                                .getRepeatedFieldArrayLength(input, 26);
                        int i = counters == null ? 0 : counters.length;
                        Counter[] newArray = new Counter[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(counters, 0, newArray, 0, i);
                        }
                        // Every record but the last is followed by readTag, consuming the next tag
                        // 26.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Counter();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // The last record leaves the following tag for the outer loop.
                        newArray[i] = new Counter();
                        input.readMessage(newArray[i]);
                        counters = newArray;
                        break;
                    }
                }
            }
        }



        /**
         * Parses into a fresh CounterSet.
         */
        public static CounterSet parseFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            return new CounterSet()
                    .mergeFrom(input);
        }
    }

    /**
     * Counter holds id (1) and count (2), both written unconditionally.
     */
    public final static class Counter extends com.google.protobuf.nano.MessageNano {

        /**
         * emptyCache backs emptyArray(), the default for CounterSet.counters.
         */
        private static volatile Counter[] emptyCache;

        public long id;

        public int count;

        public Counter() {
            clear();
        }

        /**
         * Double-checked locking creates the zero-length array once.
         */
        public static Counter[] emptyArray() {
            if (emptyCache == null) {
                synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    if (emptyCache == null) {
                        emptyCache = new Counter[0];
                    }
                }
            }
            return emptyCache;
        }

        public Counter clear() {
            id = 0;
            count = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // A cleared Counter writes 4 bytes, so its message size inside CounterSet is 1 + 1 + 4
            // = 6.
            output.writeInt64(1, id);
            output.writeUInt32(2, count);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(1, id);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeUInt32Size(2, count);
            return size;
        }


        /**
         * Present fields overwrite current values.
         */
        public Counter mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                        // Tag 8 is field 1 as a varint.
                        id = input.readInt64();
                        break;
                    }
                    case 16: {
                        // Tag 16 is field 2, read as unsigned.
                        count = input.readUInt32();
                        break;
                    }
                }
            }
        }



    }

    /**
     * IdLists holds two repeated int64 lists, first in field 1 and second in field 2. Both are
     * written one tag per value and read in either the one-tag or the packed form.
     */
    public final static class IdLists extends com.google.protobuf.nano.MessageNano {

        /**
         * first and second grow on parse by appending.
         */
        public long[] first;

        public long[] second;

        public IdLists() {
            clear();
        }

        public IdLists clear() {
            // Both fields start from the same shared WireFormatNano.getRepeatedFieldArrayLength array. Parsing always builds new
            // arrays, so they never share parsed content.
            first = com.google.protobuf.nano.WireFormatNano.EMPTY_LONG_ARRAY;
            second = com.google.protobuf.nano.WireFormatNano.EMPTY_LONG_ARRAY;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // Each value of first is written under tag 8.
            if (first != null && first.length > 0) {
                for (int i = 0; i < first.length; i++) {
                    long element = first[i];
                    output.writeInt64(1, element);
                }
            }
            // Each value of second is written under tag 16.
            if (second != null && second.length > 0) {
                for (int i = 0; i < second.length; i++) {
                    long element = second[i];
                    output.writeInt64(2, element);
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Both lists add one tag byte per value, because tags 8 and 16 each fit in one byte.
            // Example: first {1} and second {300} give 2 + 3 = 5 bytes.
            int size = super.computeSerializedSize();
            if (first != null && first.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < first.length; i++) {
                    long element = first[i];
                    dataSize += com.google.protobuf.nano.CodedOutputByteBufferNano
                            .computeInt64SizeNoTag(element);
                }
                size += dataSize;
                size += 1 * first.length;
            }
            if (second != null && second.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < second.length; i++) {
                    long element = second[i];
                    dataSize += com.google.protobuf.nano.CodedOutputByteBufferNano
                            .computeInt64SizeNoTag(element);
                }
                size += dataSize;
                size += 1 * second.length;
            }
            return size;
        }


        /**
         * Each list accumulates across runs in either encoding, and the two lists are independent.
         */
        public IdLists mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                        // Tag 8 is field 1 as a varint; the run of tag-8 values is counted and
                        // read into a grown array.
                        int arrayLength = com.google.protobuf.nano.WireFormatNano
                                .getRepeatedFieldArrayLength(input, 8);
                        int i = first == null ? 0 : first.length;
                        long[] newArray = new long[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(first, 0, newArray, 0, i);
                        }
                        // Every value but the last is followed by readTag, consuming the next tag
                        // 8.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readInt64();
                            input.readTag();
                        }
                        newArray[i] = input.readInt64();
                        first = newArray;
                        break;
                    }
                    // Tag 10 is field 1 packed: a byte length, then the varints without tags.
                    case 10: {
                        // 打包编码：先数出元素个数，再回到起点读取
                        int limit = input.pushLimit(input
                                .readRawVarint32());
                        // pos marks the first packed value so the fill pass can start there again.
                        int pos = input.getPosition();
                        int firstLength = 0;
                        // The pushed limit stops this count at the end of the packed bytes.
                        while (input.getBytesUntilLimit() > 0) {
                            input.readInt64();
                            firstLength++;
                        }
                        // Rewinding undoes the counting pass, so the fill loop rereads the same
                        // values.
                        input.rewindToPosition(pos);
                        {
                            int i = first == null ? 0 : first.length;
                            long[] newArray = new long[i + firstLength];
                            if (i != 0) {
                                System.arraycopy(first, 0, newArray, 0, i);
                            }
                            for (; i < newArray.length; i++) {
                                newArray[i] = input.readInt64();
                            }
                            first = newArray;
                        }
                        // Applied after both passes, with the limit saved before counting.
                        input.popLimit(limit);
                        break;
                    }
                    case 16: {
                        // Tag 16 is field 2 as a varint; the same count-then-fill steps apply to
                        // second.
                        int arrayLength = com.google.protobuf.nano.WireFormatNano
                                .getRepeatedFieldArrayLength(input, 16);
                        int i = second == null ? 0 : second.length;
                        long[] newArray = new long[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(second, 0, newArray, 0, i);
                        }
                        // Every value but the last is followed by readTag, consuming the next tag
                        // 16.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readInt64();
                            input.readTag();
                        }
                        newArray[i] = input.readInt64();
                        second = newArray;
                        break;
                    }
                    // Tag 18 is field 2 packed, handled like tag 10 but filling second.
                    case 18: {
                        // 打包编码：先数出元素个数，再回到起点读取
                        int limit = input.pushLimit(input
                                .readRawVarint32());
                        // pos marks the first packed value for the rewind below.
                        int pos = input.getPosition();
                        int secondLength = 0;
                        while (input.getBytesUntilLimit() > 0) {
                            input.readInt64();
                            secondLength++;
                        }
                        // Rewinding undoes the counting pass before the fill.
                        input.rewindToPosition(pos);
                        {
                            int i = second == null ? 0 : second.length;
                            long[] newArray = new long[i + secondLength];
                            if (i != 0) {
                                System.arraycopy(second, 0, newArray, 0, i);
                            }
                            for (; i < newArray.length; i++) {
                                newArray[i] = input.readInt64();
                            }
                            second = newArray;
                        }
                        // popLimit restores the limit saved before the packed bytes, so it must
                        // run after both passes.
                        input.popLimit(limit);
                        break;
                    }
                }
            }
        }



        /**
         * Parses into a fresh IdLists.
         */
        public static IdLists parseFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            return new IdLists()
                    .mergeFrom(input);
        }
    }

    /**
     * ContactList holds a version (field 1) and repeated ContactInfo messages (field 2).
     */
    public final static class ContactList extends com.google.protobuf.nano.MessageNano {

        public long version;

        /**
         * items may contain nulls, which writing skips. Parsing appends.
         */
        public ContactInfo[] items;

        public ContactList() {
            clear();
        }

        public ContactList clear() {
            version = 0;
            // Starts from ContactInfo.emptyArray(); parsing allocates a new array.
            items = ContactInfo.emptyArray();
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // version is unconditional, so a cleared ContactList writes 2 bytes.
            output.writeInt64(1, version);
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    ContactInfo element = items[i];
                    if (element != null) {
                        // A cleared ContactInfo element still costs 2 bytes here: tag 18 and a
                        // zero length.
                        output.writeMessage(2, element);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(1, version);
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    ContactInfo element = items[i];
                    if (element != null) {
                        size += com.google.protobuf.nano.CodedOutputByteBufferNano
                                .computeMessageSize(2, element);
                    }
                }
            }
            return size;
        }


        /**
         * version overwrites; items accumulates across runs of field 2.
         */
        public ContactList mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                        version = input.readInt64();
                        break;
                    }
                    case 18: {
                        // Tag 18 is field 2 length-delimited; the run is counted and read into a
                        // grown array.
                        int arrayLength = com.google.protobuf.nano.WireFormatNano
                                .getRepeatedFieldArrayLength(input, 18);
                        int i = items == null ? 0 : items.length;
                        ContactInfo[] newArray = new ContactInfo[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(items, 0, newArray, 0, i);
                        }
                        // Every record but the last is followed by readTag, consuming the next tag
                        // 18.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new ContactInfo();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // The last record leaves the following tag for the outer loop.
                        newArray[i] = new ContactInfo();
                        input.readMessage(newArray[i]);
                        items = newArray;
                        break;
                    }
                }
            }
        }



        /**
         * Parses into a fresh ContactList.
         */
        public static ContactList parseFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            return new ContactList()
                    .mergeFrom(input);
        }
    }

    /**
     * TripleGroup holds a version (field 1) and repeated Triple messages (field 2). This is the
     * same layout as ZoneGroup, with Triple in place of Pair2.
     */
    public final static class TripleGroup extends com.google.protobuf.nano.MessageNano {

        public long version;

        /**
         * items may contain nulls, which writing skips. Parsing appends.
         */
        public Triple[] items;

        public TripleGroup() {
            clear();
        }

        public TripleGroup clear() {
            version = 0;
            // Starts from Triple.emptyArray(); parsing allocates a new array.
            items = Triple.emptyArray();
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // version is unconditional, so a cleared TripleGroup writes 2 bytes.
            output.writeInt64(1, version);
            // Null items are skipped, and computeSerializedSize() skips them the same way.
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    Triple element = items[i];
                    if (element != null) {
                        output.writeMessage(2, element);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Example: version 0 and one cleared Triple give 2 + (1 + 1 + 6) = 10 bytes.
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt64Size(1, version);
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    Triple element = items[i];
                    if (element != null) {
                        size += com.google.protobuf.nano.CodedOutputByteBufferNano
                                .computeMessageSize(2, element);
                    }
                }
            }
            return size;
        }


        /**
         * version overwrites; items accumulates across runs of field 2.
         */
        public TripleGroup mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                        version = input.readInt64();
                        break;
                    }
                    case 18: {
                        // Tag 18 is field 2 length-delimited; the run is counted and read into a
                        // grown array.
                        int arrayLength = com.google.protobuf.nano.WireFormatNano
                                .getRepeatedFieldArrayLength(input, 18);
                        int i = items == null ? 0 : items.length;
                        Triple[] newArray = new Triple[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(items, 0, newArray, 0, i);
                        }
                        // Every record but the last is followed by readTag, consuming the next tag
                        // 18.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Triple();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // The last record leaves the following tag for the outer loop.
                        newArray[i] = new Triple();
                        input.readMessage(newArray[i]);
                        items = newArray;
                        break;
                    }
                }
            }
        }



        /**
         * Parses into a fresh TripleGroup.
         */
        public static TripleGroup parseFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            return new TripleGroup()
                    .mergeFrom(input);
        }
    }

    /**
     * Triple holds name (1), first (2) and second (3), all written unconditionally. Pair2 has the
     * same numbers but omits second at zero.
     */
    public final static class Triple extends com.google.protobuf.nano.MessageNano {

        /**
         * emptyCache backs emptyArray(), the default for TripleGroup.items.
         */
        private static volatile Triple[] emptyCache;

        /**
         * name must be non-null when writing and is sent even when empty.
         */
        public String name;

        public int first;

        public int second;

        public Triple() {
            clear();
        }

        /**
         * Double-checked locking creates the zero-length array once.
         */
        public static Triple[] emptyArray() {
            if (emptyCache == null) {
                synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    if (emptyCache == null) {
                        emptyCache = new Triple[0];
                    }
                }
            }
            return emptyCache;
        }

        public Triple clear() {
            name = "";
            first = 0;
            second = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws IOException {
            // A cleared Triple writes 6 bytes, two per field.
            output.writeString(1, name);
            output.writeUInt32(2, first);
            output.writeUInt32(3, second);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeStringSize(1, name);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeUInt32Size(2, first);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeUInt32Size(3, second);
            return size;
        }


        /**
         * Present fields overwrite current values.
         */
        public Triple mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                    case 10: {
                        // Tag 10 is field 1 length-delimited.
                        name = input.readString();
                        break;
                    }
                    case 16: {
                        // Tag 16 is field 2, read as unsigned.
                        first = input.readUInt32();
                        break;
                    }
                    case 24: {
                        // Tag 24 is field 3, read as unsigned.
                        second = input.readUInt32();
                        break;
                    }
                }
            }
        }



    }

    /**
     * Block holds an int64 offset (field 1) and bytes (field 20), the same layout as Chunk.
     */
    public final static class Block extends com.google.protobuf.nano.MessageNano {

        /**
         * offset is written even at zero, so a cleared Block writes 2 bytes.
         */
        public long offset;

        /**
         * data is field 20 with the two-byte tag 162, and it is omitted when it holds no bytes.
         */
        public byte[] data;

        public Block() {
            clear();
        }

        public Block clear() {
            offset = 0;
            // data resets to the empty byte array that writeTo() skips.
            data = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
            // Example: offset 1000 costs 3 bytes, a tag and a two-byte varint.
            output.writeInt64(1, offset);
            if (!Arrays.equals(data, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                // 5 bytes of data add 2 tag bytes, 1 length byte and the 5 bytes.
                output.writeBytes(20, data);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, offset);
            if (!Arrays.equals(data, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeBytesSize(20, data);
            }
            return size;
        }


        /**
         * Present fields overwrite current values; other fields are skipped.
         */
        public Block mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws IOException {
            for (; ; ) {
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
                        // Tag 8 is field 1 as a varint.
                        offset = input.readInt64();
                        break;
                    }
                    case 162: {
                        // Tag 162 is field 20 length-delimited; the bytes replace data.
                        data = input.readBytes();
                        break;
                    }
                }
            }
        }



    }

} // End of ProtoMessages
