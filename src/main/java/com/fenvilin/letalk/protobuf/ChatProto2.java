/*
 * Defines the message types of a chat wire protocol as nested classes of one interface, each
 * extending MessageNano with public fields that callers set directly. Encoding goes through the
 * nano runtime, which asks computeSerializedSize() for the byte count and then calls
 * writeTo(output) to emit the fields. Decoding runs through mergeFrom, usually reached from a
 * static parseFrom that starts from a new instance. Each constructor calls clear(), which sets
 * every field to its default and marks the cached size as out of date, so a new instance is ready
 * to encode. ConversationList and MessageBatch embed repeated messages from ChatProto, and their
 * mergeFrom appends to the stored array instead of overwriting it.
 */
package com.fenvilin.letalk.protobuf;

import java.io.IOException;
import java.util.Arrays;

/**
 * Each class here pairs three methods. writeTo(output) passes fields to output in ascending field-number
 * order. computeSerializedSize() adds one CodedOutputByteBufferNano term per field passed. mergeFrom switches on tags of the form field << 3
 * | wire type; for example, 8 is field 1 with wire type 0 and 26 is field 3 with wire type 2.
 */
public interface ChatProto2 {

    /**
     * Carries two int64 ids and three strings under field numbers 1, 2, 3, 5 and 6. Field 4 is
     * neither written nor matched in mergeFrom, so a field-4 entry in the input falls to the
     * default branch and is handed to WireFormatNano.parseUnknownField.
     */
    final class AuthToken extends com.google.protobuf.nano.MessageNano {
        public long ownerId;
        public long targetId;
        public String token;
        public String name;
        public String text;

        public AuthToken() {
            // Calling clear() gives the string fields "" instead of Java's null default.
            // writeTo(output) and computeSerializedSize() call equals on name and text, so those
            // two must stay non-null whenever this message is encoded.
            clear();
        }

        public AuthToken clear() {
            // The ids are written with writeInt64, so a negative value costs ten varint bytes plus
            // the tag byte. For example, ownerId -1 takes 11 bytes on the wire, while ownerId 0
            // takes 2.
            this.ownerId = 0;
            this.targetId = 0;
            this.token = "";
            this.name = "";
            this.text = "";
            // Setting cachedSize to -1 marks any size computed earlier as out of date, so the next
            // size query runs computeSerializedSize() again instead of reusing a figure that was
            // based on the old field values.
            this.cachedSize = -1;
            return this;
        }

        /**
         * ownerId, targetId and token are passed to output even when 0 or empty, while name and
         * text are skipped when empty. super.writeTo(output) runs last, after this class's fields.
         */
        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
            // With every field at its default, the three unconditional fields still produce bytes:
            // tag 8 and 0, tag 16 and 0, and tag 26 with a zero length. That is six bytes in all,
            // so a receiver sees field 3 present even when token is empty.
            output.writeInt64(1, this.ownerId);
            output.writeInt64(2, this.targetId);
            output.writeString(3, this.token);
            if (!this.name.equals("")) {
                output.writeString(5, this.name);
            }
            if (!this.text.equals("")) {
                output.writeString(6, this.text);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // This mirrors writeTo(output): there is one term for each field it passes, under the same
            // tests. Add or drop a field in both methods together.
            int baseSize = super.computeSerializedSize();
            // Worked example: ownerId 5 and targetId 7 each need one tag byte and one value byte,
            // giving 2 + 2. A token of "ab" needs a tag, a length and two bytes, giving 4. So size
            // is baseSize + 8 before name and text are looked at.
            int size = ((baseSize + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, this.ownerId)) + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(2, this.targetId)) + com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(3, this.token);
            if (!this.name.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(5, this.name);
            }
            // The early return when text is empty matches the skip in writeTo(output). With name
            // "x" and an empty text, the figure above grows by 3 (tag, length and one byte) and is
            // returned here.
            if (this.text.equals("")) {
                return size;
            }
            return size + com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(6, this.text);
        }


        /**
         * Reads tags until it sees 0 or until WireFormatNano.parseUnknownField returns false. Only fields whose tag is seen
         * are assigned, so merging into a used instance keeps its other values; call clear() first
         * for a fresh result. A later occurrence of the same tag overwrites the earlier one.
         */
        public AuthToken mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // readTag() gives 0 once the input is used up, and the case 0 branch turns that
                // into the normal end of parsing with this instance returned.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.ownerId = input.readInt64();
                        break;
                    case 16:
                        this.targetId = input.readInt64();
                        break;
                    case 26:
                        // readString() decodes a length-prefixed UTF-8 run. A field-3 entry
                        // replaces token even when the string it carries is empty.
                        this.token = input.readString();
                        break;
                    // Tags 42 and 50 are fields 5 and 6, both with wire type 2. Tag 34, which
                    // would be field 4, has no case here.
                    case 42:
                        this.name = input.readString();
                        break;
                    case 50:
                        this.text = input.readString();
                        break;
                    default:
                        // Any tag not listed is handed to WireFormatNano.parseUnknownField. When that returns false the parse
                        // stops and keeps the fields already read.
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Starts from a new instance, so the result holds only what the input supplies plus the
         * defaults from clear(). An IOException raised while reading reaches the caller, and no
         * partial object is returned.
         */
        public static AuthToken parseFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            return new AuthToken().mergeFrom(input);
        }
    }

    /**
     * Seven fields: type (1, int32), ownerId (2), targetId (3), content (4), name (5), text (6)
     * and attachment (15). Field 15 is length-delimited, so its tag is 15 << 3 | 2 = 122, which is
     * below 128 and therefore takes one byte on the wire.
     */
    final class ChatMessage extends com.google.protobuf.nano.MessageNano {
        public int type;
        public long ownerId;
        public long targetId;
        public String content;
        public String name;
        public String text;
        public byte[] attachment;

        public ChatMessage() {
            clear();
        }

        public ChatMessage clear() {
            this.type = 0;
            this.ownerId = 0;
            this.targetId = 0;
            this.content = "";
            this.name = "";
            this.text = "";
            // attachment starts as WireFormatNano.EMPTY_BYTES rather than null. The Arrays.equals
            // tests in writeTo(output) and computeSerializedSize() then see an empty array and
            // skip field 15 on a cleared message.
            this.attachment = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
            // type, ownerId, targetId and content are emitted even at 0 or "", while name, text
            // and attachment are emitted only when non-empty. computeSerializedSize() follows the
            // same split field by field.
            output.writeInt32(1, this.type);
            output.writeInt64(2, this.ownerId);
            output.writeInt64(3, this.targetId);
            output.writeString(4, this.content);
            if (!this.name.equals("")) {
                output.writeString(5, this.name);
            }
            if (!this.text.equals("")) {
                output.writeString(6, this.text);
            }
            // attachment is compared by content with Arrays.equals, so any array equal to WireFormatNano.EMPTY_BYTES is
            // skipped, not only the same instance.
            if (!Arrays.equals(this.attachment, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                // For a three-byte attachment this writes tag 122, a one-byte length of 3 and the
                // three bytes, five bytes in all. That is the same figure computeBytesSize(15,
                // attachment) returns.
                output.writeBytes(15, this.attachment);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // type uses CodedOutputByteBufferNano.computeInt32Size while ownerId and targetId use CodedOutputByteBufferNano.computeInt64Size. Keep each field's size call
            // paired with its output call in writeTo(output) and its read call in mergeFrom.
            int size = (((super.computeSerializedSize() + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(1, this.type)) + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(2, this.ownerId)) + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(3, this.targetId)) + com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(4, this.content);
            if (!this.name.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(5, this.name);
            }
            if (!this.text.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(6, this.text);
            }
            // Worked example: with type 1, both ids 0 and content "", the four unconditional terms
            // give 2 + 2 + 2 + 2 = 8 bytes plus super's share. With name, text and attachment all
            // empty, this branch returns that figure unchanged.
            if (Arrays.equals(this.attachment, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                return size;
            }
            return size + com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(15, this.attachment);
        }


        /**
         * Fields that never appear in the input keep whatever this instance held before, so a
         * reused ChatMessage needs clear() before parsing. If the same tag appears twice, the
         * later value wins.
         */
        public ChatMessage mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        // type accepts any int32 value without a range check, unlike ReadState and
                        // SessionState, whose type keeps only 1 or 2.
                        this.type = input.readInt32();
                        break;
                    case 16:
                        this.ownerId = input.readInt64();
                        break;
                    case 24:
                        this.targetId = input.readInt64();
                        break;
                    case 34:
                        this.content = input.readString();
                        break;
                    case 42:
                        this.name = input.readString();
                        break;
                    case 50:
                        this.text = input.readString();
                        break;
                    case 122:
                        // A new field-15 entry replaces the attachment reference. An earlier entry
                        // with the same tag is dropped, not concatenated.
                        this.attachment = input.readBytes();
                        break;
                    default:
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Goes through MessageNano.mergeFrom(message, bytes), which wraps the array in an input.
         * It declares InvalidProtocolBufferNanoException, whereas the parseFrom overloads in this
         * interface that take a CodedInputByteBufferNano declare the broader IOException.
         */
        public static ChatMessage parseFrom(byte[] data) throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
            return com.google.protobuf.nano.MessageNano.mergeFrom(new ChatMessage(), data);
        }
    }

    /**
     * Uses the same field names as ChatMessage but different numbers: ownerId is 1, targetId 2,
     * type 3, name 4 and text 5, and there is no content field. The same bytes therefore decode
     * differently in the two classes; tag 34, for example, fills name here but content in
     * ChatMessage.
     */
    final class ContactEntry extends com.google.protobuf.nano.MessageNano {
        public long ownerId;
        public long targetId;
        public int type;
        public String name;
        public String text;
        public byte[] attachment;

        public ContactEntry() {
            clear();
        }

        public ContactEntry clear() {
            this.ownerId = 0;
            this.targetId = 0;
            this.type = 0;
            this.name = "";
            this.text = "";
            this.attachment = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, this.ownerId);
            output.writeInt64(2, this.targetId);
            // type goes out third, after both int64 ids, which keeps the writes in ascending
            // field-number order.
            output.writeInt32(3, this.type);
            if (!this.name.equals("")) {
                output.writeString(4, this.name);
            }
            if (!this.text.equals("")) {
                output.writeString(5, this.text);
            }
            if (!Arrays.equals(this.attachment, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(15, this.attachment);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Worked example: ownerId 1, targetId 2 and type 0 give 2 + 2 + 2 = 6. A name of "ab"
            // then adds 4, and an empty text adds nothing.
            int size = ((super.computeSerializedSize() + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, this.ownerId)) + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(2, this.targetId)) + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(3, this.type);
            if (!this.name.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(4, this.name);
            }
            if (!this.text.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(5, this.text);
            }
            if (Arrays.equals(this.attachment, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                return size;
            }
            return size + com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(15, this.attachment);
        }


        public ContactEntry mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.ownerId = input.readInt64();
                        break;
                    case 16:
                        this.targetId = input.readInt64();
                        break;
                    case 24:
                        this.type = input.readInt32();
                        break;
                    case 34:
                        this.name = input.readString();
                        break;
                    // Tag 42 fills text here, whereas in ChatMessage and AuthToken the same tag
                    // fills name.
                    case 42:
                        this.text = input.readString();
                        break;
                    case 122:
                        this.attachment = input.readBytes();
                        break;
                    default:
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Holds ownerId (1, int64), a repeated list of ChatProto.SyncState messages (2), code (3,
     * uint32) and attachment (20). Field 20 with wire type 2 has tag 162, which is above 127 and
     * so takes two varint bytes; computeBytesSize(20, ...) counts both.
     */
    final class ConversationList extends com.google.protobuf.nano.MessageNano {
        public long ownerId;
        /**
         * Defaults to SyncState.emptyArray() and may hold null slots. writeTo(output) and
         * computeSerializedSize() step over those slots, so fewer field-2 entries can be emitted
         * than the array has elements.
         */
        public com.fenvilin.letalk.protobuf.ChatProto.SyncState[] syncStates;
        public int code;
        public byte[] attachment;

        public ConversationList() {
            clear();
        }

        public ConversationList clear() {
            this.ownerId = 0;
            this.syncStates = com.fenvilin.letalk.protobuf.ChatProto.SyncState.emptyArray();
            this.code = 0;
            this.attachment = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, this.ownerId);
            // A null or empty array writes no field-2 entries at all. A receiver parsing such
            // bytes keeps the default array from clear().
            if (this.syncStates != null && this.syncStates.length > 0) {
                int i = 0;
                while (i < this.syncStates.length) {
                    com.fenvilin.letalk.protobuf.ChatProto.SyncState syncState = this.syncStates[i];
                    if (syncState != null) {
                        // writeMessage emits tag 18, the nested message's size as a varint and
                        // then the nested bytes, once for each non-null element, in array order.
                        output.writeMessage(2, syncState);
                    }
                    i++;
                }
            }
            // code is left out when it is 0, so a receiver starting from clear() defaults reads
            // back 0 either way.
            if (this.code != 0) {
                output.writeUInt32(3, this.code);
            }
            if (!Arrays.equals(this.attachment, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(20, this.attachment);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // ownerId is counted at any value, like the writeInt64(1, ...) call, so a cleared list
            // costs 2 bytes before the repeated field is counted.
            int size = super.computeSerializedSize() + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, this.ownerId);
            // This must skip exactly the null entries that writeTo(output) skips, or the two methods
            // disagree.
            if (this.syncStates != null && this.syncStates.length > 0) {
                int i = 0;
                while (i < this.syncStates.length) {
                    com.fenvilin.letalk.protobuf.ChatProto.SyncState syncState = this.syncStates[i];
                    if (syncState != null) {
                        // computeMessageSize counts the tag, the length prefix and the nested
                        // size. For example, a SyncState of 10 bytes adds 1 + 1 + 10 = 12.
                        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(2, syncState);
                    }
                    i++;
                }
            }
            if (this.code != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(3, this.code);
            }
            if (Arrays.equals(this.attachment, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                return size;
            }
            return size + com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(20, this.attachment);
        }


        public ConversationList mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.ownerId = input.readInt64();
                        break;
                    case 18:
                        // Append every consecutive entry with this tag to the existing array
                        int arrayLength = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                        // Worked example: with 2 entries already held and 3 consecutive field-2
                        // entries ahead, arrayLength is 3 and length starts at 2, so the new array
                        // has 5 slots. The loop below fills slots 2 and 3, each followed by
                        // readTag(), and slot 4 is filled after the loop.
                        int length = this.syncStates == null ? 0 : this.syncStates.length;
                        com.fenvilin.letalk.protobuf.ChatProto.SyncState[] syncStateArr = new com.fenvilin.letalk.protobuf.ChatProto.SyncState[(arrayLength + length)];
                        if (length != 0) {
                            // Earlier entries are copied to the front, so a later run of field 2
                            // that is separated by other fields extends the list rather than
                            // replacing it.
                            System.arraycopy(this.syncStates, 0, syncStateArr, 0, length);
                        }
                        // The loop stops one element short, so no input.readTag() call follows the last
                        // element. The tag after that element is then read at the top of the outer
                        // loop. An extra call here would step past that tag and lose the field
                        // behind it.
                        while (length < syncStateArr.length - 1) {
                            syncStateArr[length] = new com.fenvilin.letalk.protobuf.ChatProto.SyncState();
                            // readMessage reads the length-prefixed nested bytes into a fresh
                            // SyncState, so no entry shares state with an element of the old
                            // array.
                            input.readMessage(syncStateArr[length]);
                            // The count from getRepeatedFieldArrayLength covers only consecutive
                            // field-2 entries, so the tag consumed here is the 18 that opens the
                            // next counted entry, and readMessage starts at its payload.
                            input.readTag();
                            length++;
                        }
                        syncStateArr[length] = new com.fenvilin.letalk.protobuf.ChatProto.SyncState();
                        input.readMessage(syncStateArr[length]);
                        // The field is replaced only after every entry of the run has been read,
                        // so if readMessage throws partway, syncStates still holds the array it
                        // had before this run.
                        this.syncStates = syncStateArr;
                        break;
                    case 24:
                        // readUInt32 stores the raw 32 bits in an int, so a value above 2147483647
                        // appears negative in Java; writeUInt32 sends it back as the same unsigned
                        // value.
                        this.code = input.readUInt32();
                        break;
                    case 162:
                        // Tag 162 is field 20 with wire type 2. A second field-20 entry replaces
                        // the first.
                        this.attachment = input.readBytes();
                        break;
                    default:
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Reads from a caller-supplied CodedInputByteBufferNano into a new instance, so the
         * repeated field starts from the empty default and holds only the entries found in this
         * input.
         */
        public static ConversationList parseFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            return new ConversationList().mergeFrom(input);
        }
    }

    /**
     * Carries ownerId (1), targetId (2), content (3), name (4), text (5) and attachment (15).
     * content is emitted even when empty, while name, text and attachment are emitted only when
     * non-empty.
     */
    final class DeviceInfo extends com.google.protobuf.nano.MessageNano {
        public long ownerId;
        public long targetId;
        public String content;
        public String name;
        public String text;
        public byte[] attachment;

        public DeviceInfo() {
            clear();
        }

        public DeviceInfo clear() {
            this.ownerId = 0;
            this.targetId = 0;
            this.content = "";
            this.name = "";
            this.text = "";
            this.attachment = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, this.ownerId);
            output.writeInt64(2, this.targetId);
            output.writeString(3, this.content);
            if (!this.name.equals("")) {
                output.writeString(4, this.name);
            }
            if (!this.text.equals("")) {
                output.writeString(5, this.text);
            }
            if (!Arrays.equals(this.attachment, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(15, this.attachment);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Worked example: ownerId 1, targetId 2 and content "hi" give 2 + 2 + 4 = 8. Adding
            // name "x" makes 11, and an empty text and attachment leave it there.
            int size = ((super.computeSerializedSize() + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, this.ownerId)) + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(2, this.targetId)) + com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(3, this.content);
            if (!this.name.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(4, this.name);
            }
            if (!this.text.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(5, this.text);
            }
            if (Arrays.equals(this.attachment, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                return size;
            }
            return size + com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(15, this.attachment);
        }


        public DeviceInfo mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.ownerId = input.readInt64();
                        break;
                    case 16:
                        this.targetId = input.readInt64();
                        break;
                    // Tags 26, 34 and 42 are fields 3, 4 and 5, each with wire type 2. The same
                    // numbers in ContactEntry map to different fields, since there name is 4 and
                    // text is 5 with no content.
                    case 26:
                        this.content = input.readString();
                        break;
                    case 34:
                        this.name = input.readString();
                        break;
                    case 42:
                        this.text = input.readString();
                        break;
                    case 122:
                        this.attachment = input.readBytes();
                        break;
                    default:
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Field numbers are 1 type, 2 ownerId, 3 targetId and 15 attachment. The first three are
     * always passed; attachment is passed only when it differs from WireFormatNano.EMPTY_BYTES.
     */
    final class FileChunk extends com.google.protobuf.nano.MessageNano {
        public int type;
        public long ownerId;
        public long targetId;
        public byte[] attachment;

        public FileChunk() {
            clear();
        }

        public FileChunk clear() {
            this.type = 0;
            this.ownerId = 0;
            this.targetId = 0;
            this.attachment = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
            // A cleared FileChunk still encodes as 6 bytes, three fields of one tag byte and one
            // zero byte each, because none of the first three fields is conditional.
            output.writeInt32(1, this.type);
            output.writeInt64(2, this.ownerId);
            output.writeInt64(3, this.targetId);
            if (!Arrays.equals(this.attachment, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(15, this.attachment);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Worked example: type 1 gives 2; ownerId 300 needs the two varint bytes 0xAC 0x02
            // plus its tag, giving 3; targetId 0 gives 2. So size is 7 plus super's share before
            // attachment is considered.
            int size = ((super.computeSerializedSize() + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(1, this.type)) + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(2, this.ownerId)) + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(3, this.targetId);
            if (Arrays.equals(this.attachment, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                return size;
            }
            return size + com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(15, this.attachment);
        }


        public FileChunk mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        // readInt32 accepts any value here. A negative type arrives as a ten-byte
                        // varint and is narrowed back to the same int.
                        this.type = input.readInt32();
                        break;
                    case 16:
                        this.ownerId = input.readInt64();
                        break;
                    case 24:
                        this.targetId = input.readInt64();
                        break;
                    case 122:
                        this.attachment = input.readBytes();
                        break;
                    default:
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Decodes a complete byte array into a new FileChunk through MessageNano.mergeFrom.
         * Malformed data surfaces as InvalidProtocolBufferNanoException.
         */
        public static FileChunk parseFrom(byte[] data) throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
            return com.google.protobuf.nano.MessageNano.mergeFrom(new FileChunk(), data);
        }
    }

    /**
     * Nine fields, 1 to 8 and 15. code, ownerId, targetId and type are emitted at any value, while
     * status, name, text, flags and attachment are emitted only when non-zero or non-empty.
     */
    final class GroupInfo extends com.google.protobuf.nano.MessageNano {
        public int code;
        public long ownerId;
        public long targetId;
        public int type;
        public int status;
        public String name;
        public String text;
        public int flags;
        public byte[] attachment;

        public GroupInfo() {
            clear();
        }

        public GroupInfo clear() {
            this.code = 0;
            this.ownerId = 0;
            this.targetId = 0;
            this.type = 0;
            this.status = 0;
            this.name = "";
            this.text = "";
            this.flags = 0;
            this.attachment = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
            // code, status and flags go through output.writeUInt32, CodedOutputByteBufferNano.computeUInt32Size and input.readUInt32, while type goes
            // through output.writeInt32, CodedOutputByteBufferNano.computeInt32Size and input.readInt32. Keep these pairings when moving a field between
            // the groups.
            output.writeUInt32(1, this.code);
            output.writeInt64(2, this.ownerId);
            output.writeInt64(3, this.targetId);
            output.writeInt32(4, this.type);
            // status is skipped at 0. A decoder that starts from clear() defaults gets 0 back, so
            // the two ends agree on the value.
            if (this.status != 0) {
                output.writeUInt32(5, this.status);
            }
            if (!this.name.equals("")) {
                output.writeString(6, this.name);
            }
            if (!this.text.equals("")) {
                output.writeString(7, this.text);
            }
            if (this.flags != 0) {
                output.writeUInt32(8, this.flags);
            }
            if (!Arrays.equals(this.attachment, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(15, this.attachment);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Worked example: with code, ownerId and targetId all 0, size is baseSize + 6, and
            // total adds 2 for type 0, giving 8. A status of 3 then adds 2 more, and a flags value
            // of 200 adds 3, because 200 needs two varint bytes.
            int size = ((super.computeSerializedSize() + com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(1, this.code)) + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(2, this.ownerId)) + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(3, this.targetId);
            int total = size + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(4, this.type);
            if (this.status != 0) {
                total += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(5, this.status);
            }
            if (!this.name.equals("")) {
                total += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(6, this.name);
            }
            if (!this.text.equals("")) {
                total += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(7, this.text);
            }
            if (this.flags != 0) {
                total += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(8, this.flags);
            }
            if (Arrays.equals(this.attachment, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                return total;
            }
            return total + com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(15, this.attachment);
        }


        public GroupInfo mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.code = input.readUInt32();
                        break;
                    case 16:
                        this.ownerId = input.readInt64();
                        break;
                    case 24:
                        this.targetId = input.readInt64();
                        break;
                    // Tags 32, 40 and 64 are fields 4, 5 and 8 with wire type 0, and 58 below is
                    // field 7 with wire type 2.
                    case 32:
                        this.type = input.readInt32();
                        break;
                    case 40:
                        this.status = input.readUInt32();
                        break;
                    case 50:
                        this.name = input.readString();
                        break;
                    case 58:
                        this.text = input.readString();
                        break;
                    case 64:
                        this.flags = input.readUInt32();
                        break;
                    case 122:
                        this.attachment = input.readBytes();
                        break;
                    default:
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Builds a new GroupInfo from a complete byte array, so fields absent from the bytes keep
         * the defaults from clear(), which are 0, "" and WireFormatNano.EMPTY_BYTES.
         */
        public static GroupInfo parseFrom(byte[] data) throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
            return com.google.protobuf.nano.MessageNano.mergeFrom(new GroupInfo(), data);
        }
    }

    /**
     * This class has only ownerId (field 1) and targetId (field 2). Both are always passed, so computeSerializedSize()
     * is super.computeSerializedSize() plus those two terms with no conditions.
     */
    final class Heartbeat extends com.google.protobuf.nano.MessageNano {
        public long ownerId;
        public long targetId;

        public Heartbeat() {
            clear();
        }

        public Heartbeat clear() {
            this.ownerId = 0;
            this.targetId = 0;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
            // Since neither id has a zero test, the smallest encoding of this message is 4 bytes:
            // tag 8, value 0, tag 16, value 0.
            output.writeInt64(1, this.ownerId);
            output.writeInt64(2, this.targetId);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Worked example: ownerId 1 and targetId 1000 give 2 + 3, since 1000 needs two varint
            // bytes, so 5 plus super's share.
            return (super.computeSerializedSize() + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, this.ownerId)) + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(2, this.targetId);
        }


        public Heartbeat mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.ownerId = input.readInt64();
                        break;
                    case 16:
                        this.targetId = input.readInt64();
                        break;
                    default:
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Reads from an existing CodedInputByteBufferNano rather than a byte array, so where the
         * message starts and ends in that input is up to the caller.
         */
        public static Heartbeat parseFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            return new Heartbeat().mergeFrom(input);
        }
    }

    /**
     * Fields are ownerId (1), targetId (2), content (3) and attachment (15). Only attachment is
     * conditional, so content is emitted even when it is empty.
     */
    final class MediaInfo extends com.google.protobuf.nano.MessageNano {
        public long ownerId;
        public long targetId;
        public String content;
        public byte[] attachment;

        public MediaInfo() {
            clear();
        }

        public MediaInfo clear() {
            this.ownerId = 0;
            this.targetId = 0;
            this.content = "";
            this.attachment = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, this.ownerId);
            output.writeInt64(2, this.targetId);
            output.writeString(3, this.content);
            if (!Arrays.equals(this.attachment, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(15, this.attachment);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Worked example: both ids 0 and content "abc" give 2 + 2 + 5 = 9, since the string
            // costs a tag, a length and three bytes.
            int size = ((super.computeSerializedSize() + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, this.ownerId)) + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(2, this.targetId)) + com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(3, this.content);
            if (Arrays.equals(this.attachment, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                return size;
            }
            return size + com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(15, this.attachment);
        }


        public MediaInfo mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.ownerId = input.readInt64();
                        break;
                    case 16:
                        this.targetId = input.readInt64();
                        break;
                    case 26:
                        this.content = input.readString();
                        break;
                    case 122:
                        this.attachment = input.readBytes();
                        break;
                    default:
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Holds only two ids and an attachment, under fields 1, 2 and 15. With an empty attachment the
     * message encodes to the two id fields alone.
     */
    final class MessageAck extends com.google.protobuf.nano.MessageNano {
        public long ownerId;
        public long targetId;
        public byte[] attachment;

        public MessageAck() {
            clear();
        }

        public MessageAck clear() {
            this.ownerId = 0;
            this.targetId = 0;
            this.attachment = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, this.ownerId);
            output.writeInt64(2, this.targetId);
            if (!Arrays.equals(this.attachment, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(15, this.attachment);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Worked example: ids 7 and 8 with a four-byte attachment give 2 + 2 + 6 = 10, the
            // attachment costing tag 122, one length byte and four bytes of data.
            int size = (super.computeSerializedSize() + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, this.ownerId)) + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(2, this.targetId);
            if (Arrays.equals(this.attachment, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                return size;
            }
            return size + com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(15, this.attachment);
        }


        public MessageAck mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.ownerId = input.readInt64();
                        break;
                    case 16:
                        this.targetId = input.readInt64();
                        break;
                    case 122:
                        this.attachment = input.readBytes();
                        break;
                    default:
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Holds ownerId (1), code (2, uint32), repeated ChatProto.Notice messages (3) and attachment
     * (20). Unlike ConversationList, code is emitted even when it is 0.
     */
    final class MessageBatch extends com.google.protobuf.nano.MessageNano {
        public long ownerId;
        public int code;
        /**
         * Defaults to Notice.emptyArray(). Null slots are allowed and are not encoded.
         */
        public com.fenvilin.letalk.protobuf.ChatProto.Notice[] notices;
        public byte[] attachment;

        public MessageBatch() {
            clear();
        }

        public MessageBatch clear() {
            this.ownerId = 0;
            this.code = 0;
            this.notices = com.fenvilin.letalk.protobuf.ChatProto.Notice.emptyArray();
            this.attachment = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, this.ownerId);
            // code is written with writeUInt32 and no zero test, so a cleared batch still carries
            // field 2 with value 0.
            output.writeUInt32(2, this.code);
            // Null elements are skipped, and computeSerializedSize() skips the same ones.
            if (this.notices != null && this.notices.length > 0) {
                int i = 0;
                while (i < this.notices.length) {
                    com.fenvilin.letalk.protobuf.ChatProto.Notice notice = this.notices[i];
                    if (notice != null) {
                        output.writeMessage(3, notice);
                    }
                    i++;
                }
            }
            if (!Arrays.equals(this.attachment, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(20, this.attachment);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Worked example: ownerId 0 and code 0 give 4. Two notices of 5 and 130 bytes add 1 +
            // 1 + 5 and 1 + 2 + 130, because a length of 130 needs two varint bytes, so the total
            // is 144.
            int size = (super.computeSerializedSize() + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, this.ownerId)) + com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(2, this.code);
            if (this.notices != null && this.notices.length > 0) {
                int i = 0;
                while (i < this.notices.length) {
                    com.fenvilin.letalk.protobuf.ChatProto.Notice notice = this.notices[i];
                    if (notice != null) {
                        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(3, notice);
                    }
                    i++;
                }
            }
            if (Arrays.equals(this.attachment, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                return size;
            }
            return size + com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(20, this.attachment);
        }


        public MessageBatch mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.ownerId = input.readInt64();
                        break;
                    case 16:
                        this.code = input.readUInt32();
                        break;
                    case 26:
                        // Append every consecutive entry with this tag to the existing array
                        int arrayLength = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                        // As in ConversationList, existing notices stay at the front and the
                        // consecutive field-3 run is read into the slots after them, one
                        // readMessage for each counted entry.
                        int length = this.notices == null ? 0 : this.notices.length;
                        com.fenvilin.letalk.protobuf.ChatProto.Notice[] noticeArr = new com.fenvilin.letalk.protobuf.ChatProto.Notice[(arrayLength + length)];
                        if (length != 0) {
                            System.arraycopy(this.notices, 0, noticeArr, 0, length);
                        }
                        while (length < noticeArr.length - 1) {
                            noticeArr[length] = new com.fenvilin.letalk.protobuf.ChatProto.Notice();
                            input.readMessage(noticeArr[length]);
                            // Consumes the tag 26 that opens the next counted entry, so the
                            // following readMessage starts at that entry's length prefix.
                            input.readTag();
                            length++;
                        }
                        noticeArr[length] = new com.fenvilin.letalk.protobuf.ChatProto.Notice();
                        input.readMessage(noticeArr[length]);
                        // notices is replaced only after the whole run has been read, so an
                        // exception inside readMessage leaves the earlier array in place.
                        this.notices = noticeArr;
                        break;
                    case 162:
                        this.attachment = input.readBytes();
                        break;
                    default:
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Parses into a new instance, so the notices array holds only entries read from this
         * input, with none carried over from an earlier message.
         */
        public static MessageBatch parseFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            return new MessageBatch().mergeFrom(input);
        }
    }

    /**
     * Holds ownerId (1), code (2) and attachment (20). The first two are emitted at any value, and
     * attachment uses the two-byte tag 162.
     */
    final class MessageStatus extends com.google.protobuf.nano.MessageNano {
        public long ownerId;
        public int code;
        public byte[] attachment;

        public MessageStatus() {
            clear();
        }

        public MessageStatus clear() {
            this.ownerId = 0;
            this.code = 0;
            this.attachment = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, this.ownerId);
            output.writeUInt32(2, this.code);
            if (!Arrays.equals(this.attachment, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(20, this.attachment);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Worked example: ownerId 0 and code 0 give 4. A two-byte attachment adds 5, being two
            // bytes for tag 162, one for the length and two of data, so the total is 9.
            int size = (super.computeSerializedSize() + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, this.ownerId)) + com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(2, this.code);
            if (Arrays.equals(this.attachment, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                return size;
            }
            return size + com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(20, this.attachment);
        }


        public MessageStatus mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.ownerId = input.readInt64();
                        break;
                    case 16:
                        this.code = input.readUInt32();
                        break;
                    case 162:
                        this.attachment = input.readBytes();
                        break;
                    default:
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Holds ownerId (1), an enum-like type (2), targetId (3) and attachment (20). type defaults to
     * 1, and mergeFrom accepts only 1 or 2 for it.
     */
    final class ReadState extends com.google.protobuf.nano.MessageNano {
        public long ownerId;
        public int type;
        public long targetId;
        public byte[] attachment;

        public ReadState() {
            clear();
        }

        public ReadState clear() {
            this.ownerId = 0;
            // type starts at 1, not 0, and writeTo(output) emits it unconditionally, so a cleared
            // ReadState encodes field 2 with value 1.
            this.type = 1;
            this.targetId = 0;
            this.attachment = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, this.ownerId);
            output.writeInt32(2, this.type);
            output.writeInt64(3, this.targetId);
            if (!Arrays.equals(this.attachment, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(20, this.attachment);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Worked example at the defaults: ownerId 0, type 1 and targetId 0 give 2 + 2 + 2 = 6
            // bytes plus super's share.
            int size = ((super.computeSerializedSize() + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, this.ownerId)) + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(2, this.type)) + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(3, this.targetId);
            if (Arrays.equals(this.attachment, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                return size;
            }
            return size + com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(20, this.attachment);
        }


        public ReadState mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.ownerId = input.readInt64();
                        break;
                    case 16:
                        // Unknown enum values are ignored
                        int value = input.readInt32();
                        // A value such as 0 or 3 is read and dropped, so type keeps what it held
                        // before, which is 1 after clear(). The bytes are still consumed, so
                        // parsing carries on with the next tag.
                        switch (value) {
                            case 1:
                            case 2:
                                this.type = value;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 24:
                        this.targetId = input.readInt64();
                        break;
                    case 162:
                        this.attachment = input.readBytes();
                        break;
                    default:
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Holds ownerId (1), code (2, uint32), type (3, limited to 1 or 2 on input), targetId (4) and
     * attachment (20). Field numbers are shifted by one against ReadState because code sits at 2,
     * so tag 16 means code here but type there.
     */
    final class SessionState extends com.google.protobuf.nano.MessageNano {
        public long ownerId;
        public int code;
        public int type;
        public long targetId;
        public byte[] attachment;

        public SessionState() {
            clear();
        }

        public SessionState clear() {
            this.ownerId = 0;
            this.code = 0;
            // As in ReadState, type defaults to 1, and mergeFrom keeps it within 1 and 2 whenever
            // it comes from input.
            this.type = 1;
            this.targetId = 0;
            this.attachment = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, this.ownerId);
            // All four scalar fields are emitted at any value. A cleared SessionState therefore
            // writes ownerId 0, code 0, type 1 and targetId 0, which is 8 bytes.
            output.writeUInt32(2, this.code);
            output.writeInt32(3, this.type);
            output.writeInt64(4, this.targetId);
            if (!Arrays.equals(this.attachment, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(20, this.attachment);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = (((super.computeSerializedSize() + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, this.ownerId)) + com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(2, this.code)) + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(3, this.type)) + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(4, this.targetId);
            if (Arrays.equals(this.attachment, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                return size;
            }
            return size + com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(20, this.attachment);
        }


        public SessionState mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.ownerId = input.readInt64();
                        break;
                    case 16:
                        this.code = input.readUInt32();
                        break;
                    case 24:
                        // Unknown enum values are ignored
                        int value = input.readInt32();
                        // The same filter as in ReadState applies: only 1 and 2 replace type, and
                        // any other number is read and discarded.
                        switch (value) {
                            case 1:
                            case 2:
                                this.type = value;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 32:
                        this.targetId = input.readInt64();
                        break;
                    case 162:
                        this.attachment = input.readBytes();
                        break;
                    default:
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Wraps mergeFrom on a new instance, so a stream that never carries field 3 yields type 1
         * from clear().
         */
        public static SessionState parseFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            return new SessionState().mergeFrom(input);
        }
    }

    /**
     * Uses the same field layout as MessageStatus: ownerId (1), code (2, uint32) and attachment
     * (20), with attachment the only conditional field.
     */
    final class SettingsRecord extends com.google.protobuf.nano.MessageNano {
        public long ownerId;
        public int code;
        public byte[] attachment;

        public SettingsRecord() {
            clear();
        }

        public SettingsRecord clear() {
            this.ownerId = 0;
            this.code = 0;
            this.attachment = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, this.ownerId);
            output.writeUInt32(2, this.code);
            if (!Arrays.equals(this.attachment, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(20, this.attachment);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = (super.computeSerializedSize() + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, this.ownerId)) + com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(2, this.code);
            if (Arrays.equals(this.attachment, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                return size;
            }
            return size + com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(20, this.attachment);
        }


        public SettingsRecord mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.ownerId = input.readInt64();
                        break;
                    case 16:
                        this.code = input.readUInt32();
                        break;
                    case 162:
                        this.attachment = input.readBytes();
                        break;
                    default:
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Fields are type (1), ownerId (2), targetId (3), content (4) and attachment (15), which is
     * the ChatMessage numbering without name and text. When ChatMessage bytes are parsed here, its
     * fields 5 and 6 reach parseUnknownField.
     */
    final class SyncMessage extends com.google.protobuf.nano.MessageNano {
        public int type;
        public long ownerId;
        public long targetId;
        public String content;
        public byte[] attachment;

        public SyncMessage() {
            clear();
        }

        public SyncMessage clear() {
            this.type = 0;
            this.ownerId = 0;
            this.targetId = 0;
            this.content = "";
            this.attachment = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
            output.writeInt32(1, this.type);
            output.writeInt64(2, this.ownerId);
            output.writeInt64(3, this.targetId);
            output.writeString(4, this.content);
            if (!Arrays.equals(this.attachment, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(15, this.attachment);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = ((super.computeSerializedSize() + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(1, this.type)) + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(2, this.ownerId)) + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(3, this.targetId);
            // content is counted at any value, matching writeString(4, content) in
            // writeTo(output), so an empty content still adds 2.
            int total = size + com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(4, this.content);
            if (Arrays.equals(this.attachment, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                return total;
            }
            return total + com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(15, this.attachment);
        }


        public SyncMessage mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.type = input.readInt32();
                        break;
                    case 16:
                        this.ownerId = input.readInt64();
                        break;
                    case 24:
                        this.targetId = input.readInt64();
                        break;
                    case 34:
                        this.content = input.readString();
                        break;
                    case 122:
                        this.attachment = input.readBytes();
                        break;
                    default:
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Decodes a complete byte array into a new SyncMessage. Tags other than 8, 16, 24, 34 and
         * 122 are handed to parseUnknownField.
         */
        public static SyncMessage parseFrom(byte[] data) throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
            return com.google.protobuf.nano.MessageNano.mergeFrom(new SyncMessage(), data);
        }
    }

    /**
     * Holds ownerId (1), targetId (2), type (3, int32), status (5, uint32) and text (6); number 4
     * is not used. status is skipped at 0 and text when empty.
     */
    final class UserInfo extends com.google.protobuf.nano.MessageNano {
        public long ownerId;
        public long targetId;
        public int type;
        public int status;
        public String text;

        public UserInfo() {
            clear();
        }

        public UserInfo clear() {
            this.ownerId = 0;
            this.targetId = 0;
            this.type = 0;
            this.status = 0;
            this.text = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, this.ownerId);
            output.writeInt64(2, this.targetId);
            output.writeInt32(3, this.type);
            if (this.status != 0) {
                output.writeUInt32(5, this.status);
            }
            if (!this.text.equals("")) {
                output.writeString(6, this.text);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Worked example: ownerId 1, targetId 1 and type 2 give 6. A status of 1 adds 2 and a
            // text of "ok" adds 4, so the total is 12.
            int size = ((super.computeSerializedSize() + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, this.ownerId)) + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(2, this.targetId)) + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(3, this.type);
            if (this.status != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(5, this.status);
            }
            if (this.text.equals("")) {
                return size;
            }
            return size + com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(6, this.text);
        }


        public UserInfo mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.ownerId = input.readInt64();
                        break;
                    case 16:
                        this.targetId = input.readInt64();
                        break;
                    case 24:
                        this.type = input.readInt32();
                        break;
                    // Tag 40 is field 5 and tag 50 is field 6. Field 4 has no case, so a field-4
                    // entry is passed to parseUnknownField.
                    case 40:
                        this.status = input.readUInt32();
                        break;
                    case 50:
                        this.text = input.readString();
                        break;
                    default:
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Builds a new UserInfo from the given input, so status and text stay at 0 and "" unless
         * their tags appear.
         */
        public static UserInfo parseFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            return new UserInfo().mergeFrom(input);
        }
    }
}
