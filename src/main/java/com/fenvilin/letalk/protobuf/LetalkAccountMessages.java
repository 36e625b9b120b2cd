package com.fenvilin.letalk.protobuf;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Each nested class writes its fields in writeTo(CodedOutputByteBufferNano), sizes them in computeSerializedSize() and reads them in mergeFrom,
 * and the three must agree on field numbers, on which fields are skipped at their default, and on
 * which write, size and read calls each field uses. A read tag is the field number times 8 plus a
 * wire type: 8 is field 1 with type 0, 18 is field 2 with type 2, 120 is field 15 and 128 is field
 * 16.
 */
public interface LetalkAccountMessages {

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
}
