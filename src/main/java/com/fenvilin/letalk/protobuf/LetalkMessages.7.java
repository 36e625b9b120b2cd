package com.fenvilin.letalk.protobuf;

import com.fenvilin.letalk.protobuf.CommonMessages.Member;

import java.io.IOException;
import java.util.Arrays;

/**
 * Message types in protobuf wire form. Each tag in a mergeFrom switch is fieldNumber * 8 +
 * wireType. For example, 162 = 20 * 8 + 2 is length-delimited field 20, and 8 = 1 * 8 + 0 is
 * varint field 1.
 */
public interface LetalkMessages {

    /**
     * Holds fields 1 to 10 plus field 20. recipientIds (field 5) and attachments (field 7) are
     * repeated and grow on each read; every other field keeps the last value read.
     */
    public static final class ChatMessage3 extends com.google.a.a.e_2 {
        public long messageId;
        public int msgType;
        public long sendTime;
        public String content;
        public long[] recipientIds;
        public int flags;
        public ChatProto[] attachments;
        public int priority;
        public int ttl;
        public String senderName;
        public byte[] payload;

        @Override
        public com.google.a.a.e_2 a(com.google.a.a.a_2 input) throws IOException {
            return mergeFrom(input);
        }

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
            recipientIds = com.google.a.a.g_2.b;
            flags = 0;
            attachments = ChatProto.emptyArray();
            priority = 0;
            ttl = 0;
            senderName = "";
            payload = com.google.a.a.g_2.h;
            a = -1;
            return this;
        }

        /**
         * Must stay in step with c(). Any condition that decides whether a field is written has to
         * be repeated there, or the computed size will not match the bytes produced.
         */
        @Override
        public void a(com.google.a.a.b_2 output) throws IOException {
            // messageId, msgType, content and flags are written even when they hold their
            // defaults. sendTime, priority, ttl, senderName and payload are skipped in that case.
            output.a(1, messageId);
            output.b(2, msgType);
            if (sendTime != 0L) {
                output.a(3, sendTime);
            }
            output.a(4, content);
            // Writes one tagged value per id rather than the packed form, and c() counts one tag
            // byte per element to match.
            if (recipientIds != null && recipientIds.length > 0) {
                for (int i = 0; i < recipientIds.length; i++) {
                    output.a(5, recipientIds[i]);
                }
            }
            output.b(6, flags);
            if (attachments != null && attachments.length > 0) {
                for (int i = 0; i < attachments.length; i++) {
                    ChatProto element = attachments[i];
                    // Null slots are skipped here and in c() alike, so an array with gaps still
                    // sizes correctly.
                    if (element != null) {
                        output.a(7, element);
                    }
                }
            }
            if (priority != 0) {
                output.a(8, priority);
            }
            if (ttl != 0) {
                output.a(9, ttl);
            }
            if (!senderName.equals("")) {
                output.a(10, senderName);
            }
            // Compared by content, so a different array holding the same bytes as the default from
            // clear() is also left out.
            if (!Arrays.equals(payload, com.google.a.a.g_2.h)) {
                output.a(20, payload);
            }
            // Base-class output follows all declared fields.
            super.a(output);
        }

        /**
         * Returns the byte count of what a() writes, starting from the base class's share.
         */
        @Override
        protected int c() {
            int size = super.c();
            size += com.google.a.a.b_2.b(1, messageId);
            size += com.google.a.a.b_2.d(2, msgType);
            if (sendTime != 0L) {
                size += com.google.a.a.b_2.b(3, sendTime);
            }
            size += com.google.a.a.b_2.b(4, content);
            if (recipientIds != null && recipientIds.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < recipientIds.length; i++) {
                    dataSize += com.google.a.a.b_2.b(recipientIds[i]);
                }
                // Tag 40 fits in one byte, so each element costs its value bytes plus 1. Three ids
                // of one value byte each add 3 + 3 = 6.
                size += dataSize + 1 * recipientIds.length;
            }
            size += com.google.a.a.b_2.d(6, flags);
            if (attachments != null && attachments.length > 0) {
                for (int i = 0; i < attachments.length; i++) {
                    ChatProto element = attachments[i];
                    if (element != null) {
                        size += com.google.a.a.b_2.b(7, element);
                    }
                }
            }
            if (priority != 0) {
                size += com.google.a.a.b_2.c(8, priority);
            }
            if (ttl != 0) {
                size += com.google.a.a.b_2.c(9, ttl);
            }
            if (!senderName.equals("")) {
                size += com.google.a.a.b_2.b(10, senderName);
            }
            if (!Arrays.equals(payload, com.google.a.a.g_2.h)) {
                size += com.google.a.a.b_2.b(20, payload);
            }
            return size;
        }

        /**
         * Reads tags until tag 0, or until the default branch stops. Repeated fields are appended
         * to, not replaced, so merging into a message that was not cleared keeps the earlier
         * entries. Call clear() first for a fresh read.
         */
        public ChatMessage3 mergeFrom(com.google.a.a.a_2 input)
                throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        messageId = input.c();
                        break;
                    case 16:
                        msgType = input.h();
                        break;
                    case 24:
                        sendTime = input.c();
                        break;
                    case 34:
                        content = input.f();
                        break;
                    // Unpacked field 5 (wire type 0). arrayLength new entries are appended after
                    // the existing ones.
                    case 40: {
                        int arrayLength = com.google.a.a.g_2.b(input, 40);
                        int i = recipientIds == null ? 0 : recipientIds.length;
                        long[] newArray = new long[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(recipientIds, 0, newArray, 0, i);
                        }
                        // The next tag is read only between entries. After the last entry, the
                        // following tag is left for the read at the top of the loop.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.c();
                            input.a();
                        }
                        newArray[i] = input.c();
                        recipientIds = newArray;
                        break;
                    }
                    // Packed field 5 (tag 42 = 5 * 8 + 2). The same ids arrive in one
                    // length-delimited block, so both forms must be accepted, and both append to
                    // recipientIds.
                    case 42: {
                        int length = input.c(input.i());
                        int pos = input.o();
                        int arrayLength = 0;
                        // This pass only counts the values so the array is grown once. pos is kept
                        // so the values can be read again into the new slots below.
                        while (input.m() > 0) {
                            input.c();
                            arrayLength++;
                        }
                        input.e(pos);
                        int i = recipientIds == null ? 0 : recipientIds.length;
                        long[] newArray = new long[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(recipientIds, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length; i++) {
                            newArray[i] = input.c();
                        }
                        recipientIds = newArray;
                        input.d(length);
                        break;
                    }
                    case 48:
                        flags = input.h();
                        break;
                    // Each attachment is a nested message. A new ChatProto is created per entry,
                    // so existing attachments stay and the new ones are appended.
                    case 58: {
                        int arrayLength = com.google.a.a.g_2.b(input, 58);
                        int i = attachments == null ? 0 : attachments.length;
                        ChatProto[] newArray = new ChatProto[i
                                + arrayLength];
                        if (i != 0) {
                            System.arraycopy(attachments, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new ChatProto();
                            input.a(newArray[i]);
                            input.a();
                        }
                        newArray[i] = new ChatProto();
                        input.a(newArray[i]);
                        attachments = newArray;
                        break;
                    }
                    case 64:
                        priority = input.d();
                        break;
                    case 72:
                        ttl = input.d();
                        break;
                    case 82:
                        senderName = input.f();
                        break;
                    // Field 20, length-delimited: 20 * 8 + 2 = 162.
                    case 162:
                        payload = input.g();
                        break;
                    // Tags not listed go to the helper. When it returns false, parsing ends and
                    // the fields read so far are kept.
                    default: {
                        if (!com.google.a.a.g_2.a(input, tag)) {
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
                throws com.google.a.a.d_2 {
            return com.google.a.a.e_2.a(
                    new ChatMessage3(), input);
        }
    }

    /**
     * Holds fields 1 to 3 plus optional field 20. ReadAck and DeliveryAck use the same layout and
     * tags.
     */
    public static final class ReadAck extends com.google.a.a.e_2 {
        public long messageId;
        public long userId;
        public int readState;
        public byte[] extra;

        @Override
        public com.google.a.a.e_2 a(com.google.a.a.a_2 input) throws IOException {
            return mergeFrom(input);
        }

        public ReadAck() {
            clear();
        }

        public ReadAck clear() {
            messageId = 0L;
            userId = 0L;
            readState = 0;
            extra = com.google.a.a.g_2.h;
            a = -1;
            return this;
        }

        @Override
        public void a(com.google.a.a.b_2 output) throws IOException {
            // messageId, userId and readState are written even when zero.
            output.a(1, messageId);
            output.a(2, userId);
            output.b(3, readState);
            // extra is written only when its contents differ from the default set in clear().
            if (!Arrays.equals(extra, com.google.a.a.g_2.h)) {
                output.a(20, extra);
            }
            super.a(output);
        }

        @Override
        protected int c() {
            int size = super.c();
            size += com.google.a.a.b_2.b(1, messageId);
            size += com.google.a.a.b_2.b(2, userId);
            size += com.google.a.a.b_2.d(3, readState);
            if (!Arrays.equals(extra, com.google.a.a.g_2.h)) {
                size += com.google.a.a.b_2.b(20, extra);
            }
            return size;
        }

        public ReadAck mergeFrom(com.google.a.a.a_2 input)
                throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        messageId = input.c();
                        break;
                    case 16:
                        userId = input.c();
                        break;
                    case 24:
                        readState = input.h();
                        break;
                    case 162:
                        extra = input.g();
                        break;
                    default: {
                        if (!com.google.a.a.g_2.a(input, tag)) {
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
    public static final class DeliveryAck extends com.google.a.a.e_2 {
        public long messageId;
        public long userId;
        public int deliveryState;
        public byte[] extra;

        @Override
        public com.google.a.a.e_2 a(com.google.a.a.a_2 input) throws IOException {
            return mergeFrom(input);
        }

        public DeliveryAck() {
            clear();
        }

        public DeliveryAck clear() {
            messageId = 0L;
            userId = 0L;
            deliveryState = 0;
            extra = com.google.a.a.g_2.h;
            a = -1;
            return this;
        }

        @Override
        public void a(com.google.a.a.b_2 output) throws IOException {
            output.a(1, messageId);
            output.a(2, userId);
            output.b(3, deliveryState);
            if (!Arrays.equals(extra, com.google.a.a.g_2.h)) {
                output.a(20, extra);
            }
            super.a(output);
        }

        @Override
        protected int c() {
            int size = super.c();
            size += com.google.a.a.b_2.b(1, messageId);
            size += com.google.a.a.b_2.b(2, userId);
            size += com.google.a.a.b_2.d(3, deliveryState);
            if (!Arrays.equals(extra, com.google.a.a.g_2.h)) {
                size += com.google.a.a.b_2.b(20, extra);
            }
            return size;
        }

        public DeliveryAck mergeFrom(com.google.a.a.a_2 input)
                throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        messageId = input.c();
                        break;
                    case 16:
                        userId = input.c();
                        break;
                    case 24:
                        deliveryState = input.h();
                        break;
                    case 162:
                        extra = input.g();
                        break;
                    default: {
                        if (!com.google.a.a.g_2.a(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        public static DeliveryAck parseFrom(byte[] input)
                throws com.google.a.a.d_2 {
            return com.google.a.a.e_2.a(
                    new DeliveryAck(), input);
        }
    }

    /**
     * Fields 1 to 4 are always written. data is field 15 (tag 122 = 15 * 8 + 2) and is written
     * only when it differs from the default.
     */
    public static final class FileChunk extends com.google.a.a.e_2 {
        public long fileId;
        public long offset;
        public long length;
        public String fileName;
        public byte[] data;

        @Override
        public com.google.a.a.e_2 a(com.google.a.a.a_2 input) throws IOException {
            return mergeFrom(input);
        }

        public FileChunk() {
            clear();
        }

        public FileChunk clear() {
            fileId = 0L;
            offset = 0L;
            length = 0L;
            fileName = "";
            data = com.google.a.a.g_2.h;
            a = -1;
            return this;
        }

        @Override
        public void a(com.google.a.a.b_2 output) throws IOException {
            output.a(1, fileId);
            output.a(2, offset);
            output.a(3, length);
            output.a(4, fileName);
            // The matching check in c() must keep the same condition.
            if (!Arrays.equals(data, com.google.a.a.g_2.h)) {
                output.a(15, data);
            }
            super.a(output);
        }

        @Override
        protected int c() {
            int size = super.c();
            size += com.google.a.a.b_2.b(1, fileId);
            size += com.google.a.a.b_2.b(2, offset);
            size += com.google.a.a.b_2.b(3, length);
            size += com.google.a.a.b_2.b(4, fileName);
            if (!Arrays.equals(data, com.google.a.a.g_2.h)) {
                size += com.google.a.a.b_2.b(15, data);
            }
            return size;
        }

        public FileChunk mergeFrom(com.google.a.a.a_2 input)
                throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        fileId = input.c();
                        break;
                    case 16:
                        offset = input.c();
                        break;
                    case 24:
                        length = input.c();
                        break;
                    case 34:
                        fileName = input.f();
                        break;
                    case 122:
                        data = input.g();
                        break;
                    default: {
                        if (!com.google.a.a.g_2.a(input, tag)) {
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
    public static final class SessionInfo2 extends com.google.a.a.e_2 {
        public int status;
        public long startTime;
        public long endTime;
        public long duration;
        public String token;
        public byte[] signature;

        @Override
        public com.google.a.a.e_2 a(com.google.a.a.a_2 input) throws IOException {
            return mergeFrom(input);
        }

        public SessionInfo2() {
            clear();
        }

        public SessionInfo2 clear() {
            status = 0;
            startTime = 0L;
            endTime = 0L;
            duration = 0L;
            token = "";
            signature = com.google.a.a.g_2.h;
            a = -1;
            return this;
        }

        @Override
        public void a(com.google.a.a.b_2 output) throws IOException {
            output.a(1, status);
            output.a(2, startTime);
            output.a(3, endTime);
            output.a(4, duration);
            output.a(5, token);
            // signature uses field 15, read back under tag 122.
            if (!Arrays.equals(signature, com.google.a.a.g_2.h)) {
                output.a(15, signature);
            }
            super.a(output);
        }

        @Override
        protected int c() {
            int size = super.c();
            size += com.google.a.a.b_2.c(1, status);
            size += com.google.a.a.b_2.b(2, startTime);
            size += com.google.a.a.b_2.b(3, endTime);
            size += com.google.a.a.b_2.b(4, duration);
            size += com.google.a.a.b_2.b(5, token);
            if (!Arrays.equals(signature, com.google.a.a.g_2.h)) {
                size += com.google.a.a.b_2.b(15, signature);
            }
            return size;
        }

        public SessionInfo2 mergeFrom(com.google.a.a.a_2 input)
                throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        status = input.d();
                        break;
                    case 16:
                        startTime = input.c();
                        break;
                    case 24:
                        endTime = input.c();
                        break;
                    case 32:
                        duration = input.c();
                        break;
                    case 42:
                        token = input.f();
                        break;
                    case 122:
                        signature = input.g();
                        break;
                    default: {
                        if (!com.google.a.a.g_2.a(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        public static SessionInfo2 parseFrom(byte[] input)
                throws com.google.a.a.d_2 {
            return com.google.a.a.e_2.a(
                    new SessionInfo2(), input);
        }
    }

    /**
     * Nested item whose three fields are always written.
     */
    public static final class BatchItem extends com.google.a.a.e_2 {
        private static volatile BatchItem[] emptyArrayCache;
        public long keyId;
        public long valueId;
        public String label;

        @Override
        public com.google.a.a.e_2 a(com.google.a.a.a_2 input) throws IOException {
            return mergeFrom(input);
        }

        /**
         * A zero-length array has no elements to change, so one instance is shared by all callers.
         */
        public static BatchItem[] emptyArray() {
            if (emptyArrayCache == null) {
                synchronized (com.google.a.a.c_2.c) {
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
            a = -1;
            return this;
        }

        @Override
        public void a(com.google.a.a.b_2 output) throws IOException {
            output.a(1, keyId);
            output.a(2, valueId);
            output.a(3, label);
            super.a(output);
        }

        @Override
        protected int c() {
            int size = super.c();
            size += com.google.a.a.b_2.b(1, keyId);
            size += com.google.a.a.b_2.b(2, valueId);
            size += com.google.a.a.b_2.b(3, label);
            return size;
        }

        public BatchItem mergeFrom(com.google.a.a.a_2 input)
                throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        keyId = input.c();
                        break;
                    case 16:
                        valueId = input.c();
                        break;
                    case 26:
                        label = input.f();
                        break;
                    default: {
                        if (!com.google.a.a.g_2.a(input, tag)) {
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
    public static final class MessageBatch2 extends com.google.a.a.e_2 {
        public long batchId;
        public int batchType;
        public long createdAt;
        public long[] messageIds;
        public Member[] entries;
        public ChatProto[] items;

        @Override
        public com.google.a.a.e_2 a(com.google.a.a.a_2 input) throws IOException {
            return mergeFrom(input);
        }

        public MessageBatch2() {
            clear();
        }

        public MessageBatch2 clear() {
            batchId = 0L;
            // Starts at 1 because mergeFrom ignores 0, so a cleared batch already holds a value
            // the reader accepts.
            batchType = 1;
            createdAt = 0L;
            messageIds = com.google.a.a.g_2.b;
            entries = Member.emptyArray();
            items = ChatProto.emptyArray();
            a = -1;
            return this;
        }

        @Override
        public void a(com.google.a.a.b_2 output) throws IOException {
            output.a(1, batchId);
            output.a(2, batchType);
            output.a(3, createdAt);
            // One tagged value per id, matched by the one-byte-per-element count in c().
            if (messageIds != null && messageIds.length > 0) {
                for (int i = 0; i < messageIds.length; i++) {
                    output.a(4, messageIds[i]);
                }
            }
            if (entries != null && entries.length > 0) {
                for (int i = 0; i < entries.length; i++) {
                    Member element = entries[i];
                    if (element != null) {
                        output.a(5, element);
                    }
                }
            }
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    ChatProto element = items[i];
                    if (element != null) {
                        output.a(6, element);
                    }
                }
            }
            super.a(output);
        }

        @Override
        protected int c() {
            int size = super.c();
            size += com.google.a.a.b_2.b(1, batchId);
            size += com.google.a.a.b_2.c(2, batchType);
            size += com.google.a.a.b_2.b(3, createdAt);
            if (messageIds != null && messageIds.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < messageIds.length; i++) {
                    dataSize += com.google.a.a.b_2.b(messageIds[i]);
                }
                // Tag 32 fits in one byte. Two ids of two value bytes each add 4 + 2 = 6.
                size += dataSize + 1 * messageIds.length;
            }
            if (entries != null && entries.length > 0) {
                for (int i = 0; i < entries.length; i++) {
                    Member element = entries[i];
                    if (element != null) {
                        size += com.google.a.a.b_2.b(5, element);
                    }
                }
            }
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    ChatProto element = items[i];
                    if (element != null) {
                        size += com.google.a.a.b_2.b(6, element);
                    }
                }
            }
            return size;
        }

        public MessageBatch2 mergeFrom(com.google.a.a.a_2 input)
                throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        batchId = input.c();
                        break;
                    case 16: {
                        int value = input.d();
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
                        createdAt = input.c();
                        break;
                    // Unpacked field 4. Tag 34 below is the packed form of the same field, and
                    // both append to messageIds.
                    case 32: {
                        int arrayLength = com.google.a.a.g_2.b(input, 32);
                        int i = messageIds == null ? 0 : messageIds.length;
                        long[] newArray = new long[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(messageIds, 0, newArray, 0, i);
                        }
                        // The next tag is read only between entries, so the tag after the last one
                        // is left for the outer loop.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.c();
                            input.a();
                        }
                        newArray[i] = input.c();
                        messageIds = newArray;
                        break;
                    }
                    case 34: {
                        int length = input.c(input.i());
                        int pos = input.o();
                        int arrayLength = 0;
                        // Counts the packed values first so the array is grown once before they
                        // are read again from pos.
                        while (input.m() > 0) {
                            input.c();
                            arrayLength++;
                        }
                        input.e(pos);
                        int i = messageIds == null ? 0 : messageIds.length;
                        long[] newArray = new long[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(messageIds, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length; i++) {
                            newArray[i] = input.c();
                        }
                        messageIds = newArray;
                        input.d(length);
                        break;
                    }
                    // Members (field 5) and ChatProto items (field 6) are appended as new nested
                    // messages, one per entry.
                    case 42: {
                        int arrayLength = com.google.a.a.g_2.b(input, 42);
                        int i = entries == null ? 0 : entries.length;
                        Member[] newArray = new Member[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(entries, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Member();
                            input.a(newArray[i]);
                            input.a();
                        }
                        newArray[i] = new Member();
                        input.a(newArray[i]);
                        entries = newArray;
                        break;
                    }
                    case 50: {
                        int arrayLength = com.google.a.a.g_2.b(input, 50);
                        int i = items == null ? 0 : items.length;
                        ChatProto[] newArray = new ChatProto[i
                                + arrayLength];
                        if (i != 0) {
                            System.arraycopy(items, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new ChatProto();
                            input.a(newArray[i]);
                            input.a();
                        }
                        newArray[i] = new ChatProto();
                        input.a(newArray[i]);
                        items = newArray;
                        break;
                    }
                    default: {
                        if (!com.google.a.a.g_2.a(input, tag)) {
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
                com.google.a.a.a_2 input)
                throws IOException {
            return new MessageBatch2().mergeFrom(input);
        }
    }

    /**
     * timestamp and sequence are always written. payload (field 15) is written only when it
     * differs from the default.
     */
    public static final class TimedPayload extends com.google.a.a.e_2 {
        public long timestamp;
        public int sequence;
        public byte[] payload;

        @Override
        public com.google.a.a.e_2 a(com.google.a.a.a_2 input) throws IOException {
            return mergeFrom(input);
        }

        public TimedPayload() {
            clear();
        }

        public TimedPayload clear() {
            timestamp = 0L;
            sequence = 0;
            payload = com.google.a.a.g_2.h;
            a = -1;
            return this;
        }

        @Override
        public void a(com.google.a.a.b_2 output) throws IOException {
            output.a(1, timestamp);
            output.b(2, sequence);
            if (!Arrays.equals(payload, com.google.a.a.g_2.h)) {
                output.a(15, payload);
            }
            super.a(output);
        }

        @Override
        protected int c() {
            int size = super.c();
            size += com.google.a.a.b_2.b(1, timestamp);
            size += com.google.a.a.b_2.d(2, sequence);
            if (!Arrays.equals(payload, com.google.a.a.g_2.h)) {
                size += com.google.a.a.b_2.b(15, payload);
            }
            return size;
        }

        public TimedPayload mergeFrom(com.google.a.a.a_2 input)
                throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        timestamp = input.c();
                        break;
                    case 16:
                        // Field 2 arrives under tag 16 = 2 * 8 + 0.
                        sequence = input.h();
                        break;
                    case 122:
                        payload = input.g();
                        break;
                    default: {
                        if (!com.google.a.a.g_2.a(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }
    }
}
