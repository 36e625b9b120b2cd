package com.fenvilin.letalk.protobuf;

import com.fenvilin.letalk.protobuf.ChatProto.IdList;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

public interface LetalkChatMessages extends LetalkBatchMessages {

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
}
