package com.fenvilin.letalk.protobuf;

import com.google.a.a.a_2;
import com.google.a.a.b_2;
import com.google.a.a.d_2;
import com.google.a.a.e_2;
import com.google.a.a.g_2;

import java.io.IOException;
import java.util.Arrays;

/**
 * protobuf 消息类。
 */
public interface LetalkMessages {

    final class ChatMessage extends e_2 {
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
            extraValue = 0; extraData = g_2.h; a = -1; return this;
        }

        /**
         * Fields 1 to 4 are always written, even at their reset value. Fields 15 and 16 are
         * written only when they differ from what reset() sets.
         */
        public void a(b_2 output) throws IOException {
            output.a(1, seq);
            // Unlike MessageRecord, this writes content even when it is empty.
            output.a(2, content);
            output.a(3, timestamp);
            output.b(4, type);
            if (extraValue != 0)
                output.a(15, extraValue);
            if (!Arrays.equals(extraData, g_2.h))
                output.a(16, extraData);
            super.a(output);
        }

        /**
         * Must use the same field numbers and the same conditions as a(b_2) above, or the computed
         * size will not match what is written.
         */
        protected int c() {
            int size = super.c();
            size += b_2.b(1, seq);
            size += b_2.b(2, content);
            size += b_2.b(3, timestamp);
            size += b_2.d(4, type);
            if (extraValue != 0)
                size += b_2.b(15, extraValue);
            if (!Arrays.equals(extraData, g_2.h))
                size += b_2.b(16, extraData);
            return size;
        }

        public ChatMessage() { reset(); }

        /**
         * Reads into this instance without resetting it. Fields absent from the input keep their
         * current values, and when a scalar field appears twice the later value wins.
         */
        public ChatMessage mergeFrom(a_2 input) throws IOException {
            // Each case value is the field number shifted left by 3 plus the wire type. 8 is field
            // 1 as a varint, 18 is field 2 length-delimited, 120 is 15<<3|0 and 130 is 16<<3|2.
            // Tag 0 ends the loop. Any other tag goes to g_2.a, and the loop stops when that
            // returns false.
            openTag: while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0: break openTag;
                    case 8:   seq        = input.c(); break;
                    case 18:  content    = input.f(); break;
                    case 24:  timestamp  = input.c(); break;
                    case 32:  type       = input.h(); break;
                    case 120: extraValue = input.c(); break;
                    case 130: extraData  = input.g(); break;
                    default: if (!g_2.a(input, tag)) break openTag;
                }
            }
            return this;
        }

        public e_2 a(a_2 input) throws IOException {
            return mergeFrom(input);
        }
    }

    final class MessageRecord extends e_2 {
        public int    ackCode;
        public String message;
        public long   msgId;
        public int    type;
        public long   extraValue;
        public byte[] extraData;

        public MessageRecord reset() {
            ackCode = 0; message = ""; msgId = 0; type = 0;
            extraValue = 0; extraData = g_2.h; a = -1; return this;
        }

        public void a(b_2 output) throws IOException {
            output.b(1, ackCode);
            // message.equals is called directly, so message must not be null. The constructor sets
            // it to the empty string through reset().
            if (!message.equals(""))
                output.a(2, message);
            output.a(3, msgId);
            output.b(4, type);
            if (extraValue != 0)
                output.a(15, extraValue);
            if (!Arrays.equals(extraData, g_2.h))
                output.a(16, extraData);
            super.a(output);
        }

        /**
         * The condition on message must stay the same as in a(b_2), or the size will count a
         * string that was never written.
         */
        protected int c() {
            int size = super.c();
            size += b_2.d(1, ackCode);
            if (!message.equals(""))
                size += b_2.b(2, message);
            size += b_2.b(3, msgId);
            size += b_2.d(4, type);
            if (extraValue != 0)
                size += b_2.b(15, extraValue);
            if (!Arrays.equals(extraData, g_2.h))
                size += b_2.b(16, extraData);
            return size;
        }

        public MessageRecord() { reset(); }

        public MessageRecord mergeFrom(a_2 input) throws IOException {
            openTag: while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0: break openTag;
                    case 8:   ackCode    = input.h(); break;
                    case 18:  message    = input.f(); break;
                    case 24:  msgId      = input.c(); break;
                    case 32:  type       = input.h(); break;
                    case 120: extraValue = input.c(); break;
                    case 130: extraData  = input.g(); break;
                    default: if (!g_2.a(input, tag)) break openTag;
                }
            }
            return this;
        }

        public e_2 a(a_2 input) throws IOException {
            return mergeFrom(input);
        }

        /**
         * Parses into a fresh instance through e_2.a from a byte array, unlike the parseFrom
         * methods that take an a_2.
         */
        public static MessageRecord parseFrom(byte[] data) throws d_2 {
            return e_2.a(new MessageRecord(), data);
        }
    }

    final class FileChunk2 extends e_2 {
        public int    chunkIndex;
        public long   offset;
        public long   totalSize;
        public byte[] chunkData;

        public FileChunk2 reset() {
            chunkIndex = 0; offset = 0; totalSize = 0;
            chunkData = g_2.h; a = -1; return this;
        }

        public void a(b_2 output) throws IOException {
            output.b(1, chunkIndex);
            output.a(2, offset);
            // A totalSize of 0 is never written. A fresh instance therefore reads back 0 whether
            // the field was 0 or absent.
            if (totalSize != 0)
                output.a(15, totalSize);
            if (!Arrays.equals(chunkData, g_2.h))
                output.a(16, chunkData);
            super.a(output);
        }

        protected int c() {
            int size = super.c();
            size += b_2.d(1, chunkIndex);
            size += b_2.b(2, offset);
            if (totalSize != 0)
                size += b_2.b(15, totalSize);
            if (!Arrays.equals(chunkData, g_2.h))
                size += b_2.b(16, chunkData);
            return size;
        }

        public FileChunk2() { reset(); }

        public FileChunk2 mergeFrom(a_2 input) throws IOException {
            openTag: while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0: break openTag;
                    // Here field 2 is a varint (tag 16 = 2<<3|0), not a length-delimited string as
                    // in the two classes above.
                    case 8:   chunkIndex = input.h();    break;
                    case 16: offset     = input.c();   break;
                    case 120: totalSize  = input.c();   break;
                    case 130: chunkData = input.g(); break;
                    default: if (!g_2.a(input, tag)) break openTag;
                }
            }
            return this;
        }

        public e_2 a(a_2 input) throws IOException {
            return mergeFrom(input);
        }
    }

    final class HeartbeatAck extends e_2 {
        public long serverTime;
        public int  seq;

        public HeartbeatAck reset() { serverTime = 0; seq = 0; a = -1; return this; }

        public void a(b_2 output) throws IOException {
            output.a(1, serverTime);
            output.b(2, seq);
            super.a(output);
        }

        protected int c() {
            int size = super.c();
            size += b_2.b(1, serverTime);
            size += b_2.d(2, seq);
            return size;
        }

        public HeartbeatAck() { reset(); }

        public HeartbeatAck mergeFrom(a_2 input) throws IOException {
            openTag: while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0: break openTag;
                    case 8:  serverTime = input.c();    break;
                    case 16: seq        = input.h(); break;
                    default: if (!g_2.a(input, tag)) break openTag;
                }
            }
            return this;
        }

        public e_2 a(a_2 input) throws IOException {
            return mergeFrom(input);
        }

        /**
         * Starts from a fresh instance, so fields not in the input stay at their reset values.
         */
        public static HeartbeatAck parseFrom(a_2 input) throws IOException {
            return new HeartbeatAck().mergeFrom(input);
        }
    }

    final class GroupMessage extends e_2 {
        public long   groupId;
        public long   fromUserId;
        public BaseMessages.IdList idList;
        public int    onlineState;
        public int    retryCount;
        public BaseMessages.IdList extraIdList;
        public String content;
        public long   seq;
        public byte[] extra;

        public GroupMessage reset() {
            groupId = 0; fromUserId = 0; idList = null; onlineState = 0;
            retryCount = 0; extraIdList = null; content = ""; seq = 0;
            extra = g_2.h; a = -1; return this;
        }

        /**
         * Only fields 1, 2 and 4 are always written. The others are left out when zero, empty or
         * null.
         */
        public void a(b_2 output) throws IOException {
            output.a(1, groupId);
            output.a(2, fromUserId);
            if (idList != null)
                output.a(3, idList);
            output.b(4, onlineState);
            if (retryCount != 0)
                output.b(5, retryCount);
            if (extraIdList != null)
                output.a(6, extraIdList);
            // content.equals is called directly, so content must not be null.
            if (!content.equals(""))
                output.a(7, content);
            if (seq != 0)
                output.a(8, seq);
            if (!Arrays.equals(extra, g_2.h))
                output.a(15, extra);
            super.a(output);
        }

        protected int c() {
            int size = super.c();
            size += b_2.b(1, groupId);
            size += b_2.b(2, fromUserId);
            if (idList != null)
                size += b_2.b(3, idList);
            size += b_2.d(4, onlineState);
            if (retryCount != 0)
                size += b_2.d(5, retryCount);
            if (extraIdList != null)
                size += b_2.b(6, extraIdList);
            if (!content.equals(""))
                size += b_2.b(7, content);
            if (seq != 0)
                size += b_2.b(8, seq);
            if (!Arrays.equals(extra, g_2.h))
                size += b_2.b(15, extra);
            return size;
        }

        public GroupMessage() { reset(); }

        public GroupMessage mergeFrom(a_2 input) throws IOException {
            openTag: while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0: break openTag;
                    case 8:   groupId     = input.c();    break;
                    case 16: fromUserId  = input.c();    break;
                    // An existing IdList is reused and passed to input.a. Repeated field 3 data
                    // therefore goes into the same object instead of a new one.
                    case 26:
                        if (idList == null) idList = new BaseMessages.IdList();
                        input.a(idList);
                        break;
                    case 32: onlineState = input.h(); break;
                    case 40: retryCount  = input.h(); break;
                    // Field 6 reuses an existing IdList in the same way as field 3.
                    case 50:
                        if (extraIdList == null) extraIdList = new BaseMessages.IdList();
                        input.a(extraIdList);
                        break;
                    case 58: content     = input.f(); break;
                    case 64: seq         = input.c();    break;
                    // Field 15 is bytes here (122 = 15<<3|2), while in ChatMessage it is a varint.
                    // Field numbers and wire types belong to each message separately.
                    case 122: extra      = input.g(); break;
                    default: if (!g_2.a(input, tag)) break openTag;
                }
            }
            return this;
        }

        public e_2 a(a_2 input) throws IOException {
            return mergeFrom(input);
        }

        public static GroupMessage parseFrom(byte[] data) throws d_2 {
            return e_2.a(new GroupMessage(), data);
        }
    }

    final class GroupNotice extends e_2 {
        public long groupId;
        public long noticeId;
        public BaseMessages.IdList announceFrom;
        public int  priority;
        public String content;

        public GroupNotice reset() {
            groupId = 0; noticeId = 0; announceFrom = null;
            priority = 0; content = ""; a = -1; return this;
        }

        public void a(b_2 output) throws IOException {
            output.a(1, groupId);
            output.a(2, noticeId);
            if (announceFrom != null)
                output.a(3, announceFrom);
            if (priority != 0)
                output.b(4, priority);
            if (!content.equals(""))
                output.a(5, content);
            super.a(output);
        }

        protected int c() {
            int size = super.c();
            size += b_2.b(1, groupId);
            size += b_2.b(2, noticeId);
            if (announceFrom != null)
                size += b_2.b(3, announceFrom);
            if (priority != 0)
                size += b_2.d(4, priority);
            if (!content.equals(""))
                size += b_2.b(5, content);
            return size;
        }

        public GroupNotice() { reset(); }

        public GroupNotice mergeFrom(a_2 input) throws IOException {
            openTag: while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0: break openTag;
                    case 8:  groupId    = input.c();    break;
                    case 16: noticeId   = input.c();    break;
                    // announceFrom is reused when already set, so repeated field 3 data merges
                    // into one object.
                    case 26:
                        if (announceFrom == null) announceFrom = new BaseMessages.IdList();
                        input.a(announceFrom);
                        break;
                    case 32: priority   = input.h(); break;
                    case 42: content    = input.f(); break;
                    default: if (!g_2.a(input, tag)) break openTag;
                }
            }
            return this;
        }

        public e_2 a(a_2 input) throws IOException {
            return mergeFrom(input);
        }

        /**
         * Starts from a fresh instance, so fields not in the input stay at their reset values.
         */
        public static GroupNotice parseFrom(a_2 input) throws IOException {
            return new GroupNotice().mergeFrom(input);
        }
    }

    final class MediaMessage extends e_2 {
        public long   msgId;
        public long   fromUserId;
        public int    mediaType;
        public int    duration;
        public BaseMessages.IdList recipients;
        public String title;
        public long   createdAt;
        public byte[] extra;

        public MediaMessage reset() {
            msgId = 0; fromUserId = 0; mediaType = 0;
            duration = 0; recipients = null; title = "";
            createdAt = 0; extra = g_2.h; a = -1; return this;
        }

        /**
         * Fields 1 to 3 are always written. The rest are left out at their reset values, and title
         * must not be null.
         */
        public void a(b_2 output) throws IOException {
            output.a(1, msgId);
            output.a(2, fromUserId);
            output.b(3, mediaType);
            if (duration != 0)
                output.b(4, duration);
            if (recipients != null)
                output.a(5, recipients);
            if (!title.equals(""))
                output.a(6, title);
            if (createdAt != 0)
                output.a(7, createdAt);
            if (!Arrays.equals(extra, g_2.h))
                output.a(15, extra);
            super.a(output);
        }

        protected int c() {
            int size = super.c();
            size += b_2.b(1, msgId);
            size += b_2.b(2, fromUserId);
            size += b_2.d(3, mediaType);
            if (duration != 0)
                size += b_2.d(4, duration);
            if (recipients != null)
                size += b_2.b(5, recipients);
            if (!title.equals(""))
                size += b_2.b(6, title);
            if (createdAt != 0)
                size += b_2.b(7, createdAt);
            if (!Arrays.equals(extra, g_2.h))
                size += b_2.b(15, extra);
            return size;
        }

        public MediaMessage() { reset(); }

        public MediaMessage mergeFrom(a_2 input) throws IOException {
            openTag: while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0: break openTag;
                    case 8:   msgId     = input.c();    break;
                    case 16: fromUserId = input.c();    break;
                    case 24: mediaType  = input.h(); break;
                    case 32: duration   = input.h(); break;
                    // An existing recipients list is reused, so repeated field 5 data merges into
                    // one object.
                    case 42:
                        if (recipients == null) recipients = new BaseMessages.IdList();
                        input.a(recipients);
                        break;
                    case 50: title      = input.f(); break;
                    case 56: createdAt  = input.c();    break;
                    case 122: extra     = input.g(); break;
                    default: if (!g_2.a(input, tag)) break openTag;
                }
            }
            return this;
        }

        public e_2 a(a_2 input) throws IOException {
            return mergeFrom(input);
        }

        public static MediaMessage parseFrom(byte[] data) throws d_2 {
            return e_2.a(new MediaMessage(), data);
        }
    }

    final class PushMessage extends e_2 {
        public Attachment payload;
        public long       pushId;
        public byte[]     extra;

        public PushMessage reset() {
            payload = null; pushId = 0; extra = g_2.h; a = -1; return this;
        }

        /**
         * payload is written only when non-null, while pushId is always written, even when it is
         * 0.
         */
        public void a(b_2 output) throws IOException {
            if (payload != null)
                output.a(1, payload);
            output.a(2, pushId);
            if (!Arrays.equals(extra, g_2.h))
                output.a(15, extra);
            super.a(output);
        }

        protected int c() {
            int size = super.c();
            if (payload != null)
                size += b_2.b(1, payload);
            size += b_2.b(2, pushId);
            if (!Arrays.equals(extra, g_2.h))
                size += b_2.b(15, extra);
            return size;
        }

        public PushMessage() { reset(); }

        public PushMessage mergeFrom(a_2 input) throws IOException {
            openTag: while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0: break openTag;
                    // Tag 10 is field 1 length-delimited. An existing payload is reused rather
                    // than replaced.
                    case 10:
                        if (payload == null) payload = new Attachment();
                        input.a(payload);
                        break;
                    case 16: pushId  = input.c();  break;
                    case 122: extra  = input.g(); break;
                    default: if (!g_2.a(input, tag)) break openTag;
                }
            }
            return this;
        }

        public e_2 a(a_2 input) throws IOException {
            return mergeFrom(input);
        }
    }

    final class ReadReceipt extends e_2 {
        public long   msgId;
        public long   readAt;
        public int    readerType;
        public String readerName;

        public ReadReceipt reset() {
            msgId = 0; readAt = 0; readerType = 0;
            readerName = ""; a = -1; return this;
        }

        public void a(b_2 output) throws IOException {
            output.a(1, msgId);
            output.a(2, readAt);
            if (readerType != 0)
                output.b(4, readerType);
            // readerName.equals is called directly, so readerName must not be null.
            if (!readerName.equals(""))
                output.a(5, readerName);
            super.a(output);
        }

        protected int c() {
            int size = super.c();
            size += b_2.b(1, msgId);
            size += b_2.b(2, readAt);
            if (readerType != 0)
                size += b_2.d(4, readerType);
            if (!readerName.equals(""))
                size += b_2.b(5, readerName);
            return size;
        }

        public ReadReceipt() { reset(); }

        public ReadReceipt mergeFrom(a_2 input) throws IOException {
            openTag: while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0: break openTag;
                    case 8:  msgId      = input.c();    break;
                    case 16: readAt     = input.c();    break;
                    case 32: readerType = input.h(); break;
                    case 42: readerName = input.f(); break;
                    default: if (!g_2.a(input, tag)) break openTag;
                }
            }
            return this;
        }

        public e_2 a(a_2 input) throws IOException {
            return mergeFrom(input);
        }

        /**
         * Starts from a fresh instance, so fields not in the input stay at their reset values.
         */
        public static ReadReceipt parseFrom(a_2 input) throws IOException {
            return new ReadReceipt().mergeFrom(input);
        }
    }

    final class BatchUpdate extends e_2 {
        public long  fromSeq;
        public long  toSeq;
        public Attachment[] updates;
        public byte[] signature;

        /**
         * reset() gives updates a non-null array. A null array set later is still accepted,
         * because both the writer and mergeFrom check for null.
         */
        public BatchUpdate reset() {
            fromSeq = 0; toSeq = 0;
            updates = Attachment.emptyArray(); signature = g_2.h; a = -1; return this;
        }

        public void a(b_2 output) throws IOException {
            output.a(1, fromSeq);
            output.a(2, toSeq);
            // Null entries are skipped, and each remaining entry is written as its own field 3.
            // c() must skip the same entries, or the computed size will not match the bytes
            // written.
            if (updates != null && updates.length > 0) {
                for (int i = 0; i < updates.length; i++) {
                    Attachment u = updates[i];
                    if (u != null)
                        output.a(3, u);
                }
            }
            if (!Arrays.equals(signature, g_2.h))
                output.a(15, signature);
            super.a(output);
        }

        protected int c() {
            int size = super.c();
            size += b_2.b(1, fromSeq);
            size += b_2.b(2, toSeq);
            if (updates != null && updates.length > 0) {
                for (int i = 0; i < updates.length; i++) {
                    Attachment u = updates[i];
                    if (u != null)
                        size += b_2.b(3, u);
                }
            }
            if (!Arrays.equals(signature, g_2.h))
                size += b_2.b(15, signature);
            return size;
        }

        public BatchUpdate() { reset(); }

        public BatchUpdate mergeFrom(a_2 input) throws IOException {
            openTag: while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0: break openTag;
                    case 8:   fromSeq    = input.c();    break;
                    case 16:  toSeq      = input.c();    break;
                    case 26: {
                        // 追加重复字段：保留已有元素，再依次读入新元素
                        int count = g_2.b(input, 26);
                        // i starts at the number of elements already held, so a later run of field
                        // 3 appends after them instead of replacing them. For example, with 2 held
                        // and count 3 the new array has 5 slots, and slots 2, 3 and 4 are filled.
                        int i = updates == null ? 0 : updates.length;
                        Attachment[] arr = new Attachment[count + i];
                        if (i != 0)
                            System.arraycopy(updates, 0, arr, 0, i);
                        // Every new element except the last is followed by an extra input.a()
                        // call. In the example, slots 2 and 3 are read here. This needs count to
                        // be at least 1, because one element is always read below.
                        for (; i < arr.length - 1; i++) {
                            arr[i] = new Attachment();
                            input.a(arr[i]);
                            input.a();
                        }
                        // The last element is read without that extra call, so the next input.a()
                        // is left to the loop at the top of mergeFrom.
                        arr[i] = new Attachment();
                        input.a(arr[i]);
                        updates = arr;
                        break;
                    }
                    case 122: signature  = input.g(); break;
                    default: if (!g_2.a(input, tag)) break openTag;
                }
            }
            return this;
        }

        public e_2 a(a_2 input) throws IOException {
            return mergeFrom(input);
        }
    }
}
