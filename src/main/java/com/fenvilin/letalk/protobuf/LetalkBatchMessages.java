package com.fenvilin.letalk.protobuf;

import com.fenvilin.letalk.protobuf.ChatProto.IdList;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

/**
 * 即时通讯的消息定义（protobuf nano 消息类型）。
 */
public interface LetalkBatchMessages extends LetalkDeliveryMessages {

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
}
