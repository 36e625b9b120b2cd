package com.fenvilin.letalk.protobuf;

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
 * Message types in protobuf wire form. Each tag in a mergeFrom switch is fieldNumber * 8 +
 * wireType. For example, 162 = 20 * 8 + 2 is length-delimited field 20, and 8 = 1 * 8 + 0 is
 * varint field 1.
 */
public interface LetalkDeliveryMessages {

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
}
