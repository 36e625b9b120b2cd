/*
 * Defines the chat protocol's messages as protobuf nano classes, each with public fields that it
 * writes to and reads from the protobuf wire format. Most classes follow one pattern. The
 * constructor calls clear() to set defaults, and writeTo() emits fields in ascending field-number
 * order. computeSerializedSize() predicts exactly how many bytes writeTo() will emit, and
 * mergeFrom() reads tags until the input ends, overwriting scalar fields and appending to repeated
 * ones. ChatMessage and SessionInfo nest a ChatProto.ConversationInfo header, and SessionInfo also
 * nests KeyValue elements. Several classes add a static parseFrom that builds a fresh instance and
 * merges the input into it.
 */
package com.fenvilin.letalk.protobuf;

import java.io.IOException;
import java.util.Arrays;

/**
 * Holds the messages as nested types. Interface members are implicitly public and static, so
 * callers write ChatProtos.Name and need no enclosing instance.
 */
public interface ChatProtos {

  /**
   * Holds one unsigned varint in field 1. It is built either through the static parseFrom below or
   * by merging into an existing instance.
   */
  final class TimeStamp extends com.google.protobuf.nano.MessageNano {
    /**
     * Goes on the wire as an unsigned 32-bit varint, so a negative Java int is encoded as a large
     * unsigned value that takes five bytes.
     */
    public int timeOffset;


    public TimeStamp() {
      clear();
    }
    /**
     * Resets the field and sets cachedSize to -1. That marks the cached byte count as stale, so
     * the next size query recomputes it instead of reusing a figure from before the reset.
     */
    public TimeStamp clear() {
      timeOffset = 0;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                        throws IOException {
      // Written unconditionally, so even 0 costs two bytes: one for tag 8 and one for the value.
      output.writeUInt32(1, timeOffset);
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      // Must apply exactly the same conditions as writeTo(), field by field. Any mismatch makes the
      // computed size differ from the bytes actually written.
      int size = super.computeSerializedSize();
      size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(1, timeOffset);
      return size;
    }

    public TimeStamp mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws IOException {
      while (true) {
        int tag = input.readTag();
        // A tag is the field number shifted left three bits plus the wire type, so 8 is field 1 as
        // a varint. readTag returns 0 when the input is exhausted, which ends the loop.
        switch (tag) {
          case 0:
            return this;
          case 8: {
            // If field 1 appears more than once, each occurrence overwrites the last, so the final
            // value in the input wins.
            timeOffset = input.readUInt32();
            break;
          }
          default: {
            // Fields this class does not know are skipped and not kept. parseUnknownField returns
            // false on an end-group tag, which ends this message early.
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
        }
      }
    }

    /**
     * Starts from a cleared instance, so any field missing from the stream keeps the default that
     * clear() set.
     */
    public static TimeStamp parseFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
      TimeStamp that = new TimeStamp();
      that.mergeFrom(input);
      return that;
    }
  }


  /**
   * Carries three varint fields and an optional byte payload in field 20. The payload's tag needs
   * two bytes because field numbers above 15 do not fit in a one-byte tag.
   */
  final class RecordEntry extends com.google.protobuf.nano.MessageNano {
    public int kind;
    public int status;
    /**
     * Encoded as a signed int64 varint, so a negative value takes ten bytes on the wire.
     */
    public long timestamp;
    /**
     * Defaults to a zero-length array, which is the state in which writeTo leaves field 20 out.
     */
    public byte[] payload;


    public RecordEntry() {
      clear();
    }
    public RecordEntry clear() {
      kind = 0;
      status = 0;
      timestamp = 0L;
      payload = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                        throws IOException {
      output.writeUInt32(1, kind);
      output.writeUInt32(2, status);
      output.writeInt64(3, timestamp);
      // Arrays.equals compares contents, so any zero-length array counts as empty and is skipped,
      // not only the shared library constant.
      if (!Arrays.equals(payload, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
        // Field 20 with wire type 2 gives tag 162, which takes two varint bytes; a length prefix
        // and then the bytes follow.
        output.writeBytes(20, payload);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(1, kind);
      size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(2, status);
      size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(3, timestamp);
      // Uses the same test as writeTo. computeBytesSize counts the two-byte tag, the length prefix
      // and the data, so a 3-byte payload adds 2 + 1 + 3 = 6.
      if (!Arrays.equals(payload, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(20, payload);
      }
      return size;
    }

    public RecordEntry mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws IOException {
      while (true) {
        int tag = input.readTag();
        // Tags 8, 16 and 24 are fields 1 to 3 as varints; 162 is field 20 as a length-delimited
        // value.
        switch (tag) {
          case 0:
            return this;
          case 8: {
            kind = input.readUInt32();
            break;
          }
          case 16: {
            status = input.readUInt32();
            break;
          }
          case 24: {
            // Decoded with readInt64, the counterpart of the writeInt64 that writeTo uses for
            // field 3.
            timestamp = input.readInt64();
            break;
          }
          case 162: {
            // A later occurrence of field 20 replaces the earlier payload rather than appending to
            // it.
            payload = input.readBytes();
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
     * Builds a cleared instance and merges until the input ends or an end-group tag is met.
     */
    public static RecordEntry parseFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
      RecordEntry that = new RecordEntry();
      that.mergeFrom(input);
      return that;
    }
  }


  /**
   * Holds three repeated int64 fields, an always-written mode, an optional total and optional
   * data. The repeated fields are written in unpacked form, but mergeFrom accepts both unpacked
   * and packed forms.
   */
  final class PacketList extends com.google.protobuf.nano.MessageNano {
    /**
     * ids, offsets and sizes all start as the library's zero-length long array. mergeFrom grows
     * them by allocating a larger array and copying, never by writing into the existing one.
     */
    public long ids[];
    public long offsets[];
    public long sizes[];
    /**
     * Written even when 0, so field 4 is present in every encoding.
     */
    public int mode;
    /**
     * Written only when non-zero, so a parsed 0 cannot be told apart from an absent field.
     */
    public long total;
    public byte[] data;


    public PacketList() {
      clear();
    }
    public PacketList clear() {
      ids = com.google.protobuf.nano.WireFormatNano.EMPTY_LONG_ARRAY;
      offsets = com.google.protobuf.nano.WireFormatNano.EMPTY_LONG_ARRAY;
      sizes = com.google.protobuf.nano.WireFormatNano.EMPTY_LONG_ARRAY;
      mode = 0;
      total = 0L;
      data = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                        throws IOException {
      // An empty or null array writes nothing for the field, and computeSerializedSize() adds nothing for it.
      if (ids != null && ids.length > 0) {
        // Each element gets its own tag 8, which is the unpacked encoding; three ids cost three
        // tag bytes plus their varints.
        for (int i = 0; i < ids.length; i++) {
          output.writeInt64(1, ids[i]);
        }
      }
      if (offsets != null && offsets.length > 0) {
        for (int i = 0; i < offsets.length; i++) {
          output.writeInt64(2, offsets[i]);
        }
      }
      if (sizes != null && sizes.length > 0) {
        for (int i = 0; i < sizes.length; i++) {
          output.writeInt64(3, sizes[i]);
        }
      }
      // Unlike total, mode is written even at 0.
      output.writeUInt32(4, mode);
      if (total != 0L) {
        output.writeInt64(5, total);
      }
      if (!Arrays.equals(data, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
        output.writeBytes(20, data);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // Adds each value's varint size without its tag, then one tag byte per element. For example,
      // ids {1, 300} cost 1 + 2 value bytes plus 2 tag bytes, which is 5.
      if (ids != null && ids.length > 0) {
        int dataSize = 0;
        for (int i = 0; i < ids.length; i++) {
          dataSize += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64SizeNoTag(ids[i]);
        }
        size += dataSize;
        // The multiplier 1 is the size of the tag. It holds only while tags 8, 16 and 24 each fit
        // in one byte; a field number above 15 would need 2 here to keep the count matching
        // writeTo.
        size += ids.length * 1;
      }
      if (offsets != null && offsets.length > 0) {
        int dataSize = 0;
        for (int i = 0; i < offsets.length; i++) {
          dataSize += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64SizeNoTag(offsets[i]);
        }
        size += dataSize;
        size += offsets.length * 1;
      }
      if (sizes != null && sizes.length > 0) {
        int dataSize = 0;
        for (int i = 0; i < sizes.length; i++) {
          dataSize += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64SizeNoTag(sizes[i]);
        }
        size += dataSize;
        size += sizes.length * 1;
      }
      size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(4, mode);
      if (total != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(5, total);
      }
      if (!Arrays.equals(data, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(20, data);
      }
      return size;
    }

    public PacketList mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 8: {
            // getRepeatedFieldArrayLength counts how many consecutive entries carry tag 8,
            // starting with the one just read. It then leaves the input at the first value, so the
            // whole run is read into a single allocation.
            int arrayLength = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(input, 8);
            // Elements from an earlier merge are kept, and the new run is appended after them.
            int i = ids == null ? 0 : ids.length;
            long[] newArray = new long[i + arrayLength];
            if (i != 0) {
              System.arraycopy(ids, 0, newArray, 0, i);
            }
            // Reads every element but the last, consuming the next tag after each one, which the
            // count guarantees is another 8. The last value is read below without touching the tag
            // after it, so the outer readTag still sees that tag. Example: with 2 existing ids and
            // a run of 3, newArray has 5 slots; this loop fills slots 2 and 3 and the line below
            // fills slot 4.
            for (; i < newArray.length - 1; i++) {
              newArray[i] = input.readInt64();
              input.readTag();
            }

            newArray[i] = input.readInt64();
            ids = newArray;
            break;
          }
          case 10: {
            // packed form: count the values first, then rewind and read them
            int limit = input.pushLimit(input.readRawVarint32());
            int pos = input.getPosition();
            int arrayLength = 0;
            // getBytesUntilLimit reaches 0 once every byte of the run has been consumed. For
            // example, a 4-byte run holding 1, 300 and 5 counts three values.
            for (; input.getBytesUntilLimit() > 0; arrayLength++) {
              input.readInt64();
            }

            // pos was saved just after pushLimit, so rewinding to it lets the second pass decode
            // the same values into the sized array.
            input.rewindToPosition(pos);
            int i = ids == null ? 0 : ids.length;
            long[] newArray = new long[i + arrayLength];
            if (i != 0) {
              System.arraycopy(ids, 0, newArray, 0, i);
            }
            // Unlike the unpacked case, no tags sit between the values, so this loop reads every
            // slot including the last.
            for (; i < newArray.length; i++) {
              newArray[i] = input.readInt64();
            }

            ids = newArray;
            // This pairs with the call whose result was saved in limit on the case's first line.
            // It must stay after the second read pass.
            input.popLimit(limit);
            break;
          }
          case 16: {
            // Same unpacked handling as tag 8, applied to field 2 and appending to offsets.
            int arrayLength = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(input, 16);
            int i = offsets == null ? 0 : offsets.length;
            long[] newArray = new long[i + arrayLength];
            if (i != 0) {
              System.arraycopy(offsets, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = input.readInt64();
              input.readTag();
            }

            newArray[i] = input.readInt64();
            offsets = newArray;
            break;
          }
          case 18: {
            // Packed form of field 2. It mirrors tag 10, and its popLimit likewise has to follow
            // the second read pass.
            int limit = input.pushLimit(input.readRawVarint32());
            int pos = input.getPosition();
            int arrayLength = 0;
            for (; input.getBytesUntilLimit() > 0; arrayLength++) {
              input.readInt64();
            }

            input.rewindToPosition(pos);
            int i = offsets == null ? 0 : offsets.length;
            long[] newArray = new long[i + arrayLength];
            if (i != 0) {
              System.arraycopy(offsets, 0, newArray, 0, i);
            }
            for (; i < newArray.length; i++) {
              newArray[i] = input.readInt64();
            }

            offsets = newArray;
            input.popLimit(limit);
            break;
          }
          case 24: {
            // Same unpacked handling as tag 8, applied to field 3 and appending to sizes.
            int arrayLength = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(input, 24);
            int i = sizes == null ? 0 : sizes.length;
            long[] newArray = new long[i + arrayLength];
            if (i != 0) {
              System.arraycopy(sizes, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = input.readInt64();
              input.readTag();
            }

            newArray[i] = input.readInt64();
            sizes = newArray;
            break;
          }
          case 26: {
            // Packed form of field 3, with the same count, rewind and reread steps as tag 10.
            int limit = input.pushLimit(input.readRawVarint32());
            int pos = input.getPosition();
            int arrayLength = 0;
            for (; input.getBytesUntilLimit() > 0; arrayLength++) {
              input.readInt64();
            }

            input.rewindToPosition(pos);
            int i = sizes == null ? 0 : sizes.length;
            long[] newArray = new long[i + arrayLength];
            if (i != 0) {
              System.arraycopy(sizes, 0, newArray, 0, i);
            }
            for (; i < newArray.length; i++) {
              newArray[i] = input.readInt64();
            }

            sizes = newArray;
            input.popLimit(limit);
            break;
          }
          case 32: {
            mode = input.readUInt32();
            break;
          }
          case 40: {
            total = input.readInt64();
            break;
          }
          case 162: {
            // Field 20 as bytes; a later occurrence replaces data rather than appending to it.
            data = input.readBytes();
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
     * Parses a whole byte array into a fresh instance. MessageNano.mergeFrom wraps the array and
     * reports malformed input as InvalidProtocolBufferNanoException.
     */
    public static PacketList parseFrom(byte[] data)
            throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new PacketList(), data);
    }

  }

  /**
   * Carries an int64 id, two unsigned user fields, an optional time and optional content. msgId
   * and fromUser are always written; the others are written only when they differ from their zero
   * defaults.
   */
  final class SyncData extends com.google.protobuf.nano.MessageNano {
    public long msgId;
    public int fromUser;
    public int toUser;
    public long createTime;
    public byte[] content;


    public SyncData() {
      clear();
    }
    public SyncData clear() {
      msgId = 0L;
      fromUser = 0;
      toUser = 0;
      createTime = 0L;
      content = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                        throws IOException {
      output.writeInt64(1, msgId);
      output.writeUInt32(2, fromUser);
      // toUser and createTime are left out at 0, so after parsing they read the same as absent;
      // msgId and fromUser are present on the wire even at 0.
      if (toUser != 0) {
        output.writeUInt32(3, toUser);
      }
      if (createTime != 0L) {
        output.writeInt64(4, createTime);
      }
      if (!Arrays.equals(content, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
        output.writeBytes(20, content);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, msgId);
      size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(2, fromUser);
      if (toUser != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(3, toUser);
      }
      if (createTime != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(4, createTime);
      }
      if (!Arrays.equals(content, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(20, content);
      }
      return size;
    }

    public SyncData mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          // Tags 8, 16, 24 and 32 are fields 1 to 4 as varints, and each repeat overwrites the
          // value before it.
          case 8: {
            msgId = input.readInt64();
            break;
          }
          case 16: {
            fromUser = input.readUInt32();
            break;
          }
          case 24: {
            toUser = input.readUInt32();
            break;
          }
          case 32: {
            createTime = input.readInt64();
            break;
          }
          case 162: {
            content = input.readBytes();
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
     * Merges into a cleared instance, so fields missing from the input keep the defaults from
     * clear().
     */
    public static SyncData parseFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
      SyncData that = new SyncData();
      that.mergeFrom(input);
      return that;
    }
  }


  /**
   * Describes a file with an id, a name, an enum-checked type, a size, a chunk count and an
   * optional hash. fileType defaults to 1 rather than 0, and the write test in writeTo follows
   * that default.
   */
  final class FileInfo extends com.google.protobuf.nano.MessageNano {
    public long fileId;
    public String fileName;
    /**
     * mergeFrom accepts only 1, 2, 17, 18 and 33; any other value leaves the field unchanged.
     */
    public int fileType;
    /**
     * Sent as an unsigned 32-bit varint, so a negative int occupies five bytes on the wire.
     */
    public int fileSize;
    public byte[] hash;
    public int chunkCount;


    public FileInfo() {
      clear();
    }
    public FileInfo clear() {
      fileId = 0L;
      fileName = "";
      // The default of 1 pairs with the fileType != 1 test in writeTo, so a cleared FileInfo
      // writes no field 3.
      fileType = 1;
      fileSize = 0;
      hash = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
      chunkCount = 0;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                        throws IOException {
      output.writeInt64(1, fileId);
      // fileName is always written; an empty name still costs one tag byte and one zero length
      // byte.
      output.writeString(2, fileName);
      if (fileType != 1) {
        output.writeInt32(3, fileType);
      }
      if (fileSize != 0) {
        output.writeUInt32(4, fileSize);
      }
      // chunkCount is field 5 and is written before hash, field 20, which keeps ascending field
      // order even though hash is declared first.
      if (chunkCount != 0) {
        output.writeUInt32(5, chunkCount);
      }
      if (!Arrays.equals(hash, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
        output.writeBytes(20, hash);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      // The conditions here mirror writeTo() one for one, including the fileType != 1 test.
      int size = super.computeSerializedSize();
      size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, fileId);
      size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(2, fileName);
      if (fileType != 1) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(3, fileType);
      }
      if (fileSize != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(4, fileSize);
      }
      if (chunkCount != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(5, chunkCount);
      }
      if (!Arrays.equals(hash, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(20, hash);
      }
      return size;
    }

    public FileInfo mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 8: {
            fileId = input.readInt64();
            break;
          }
          case 18: {
            fileName = input.readString();
            break;
          }
          case 24: {
            // A value outside the accepted set is read and then dropped, so fileType keeps what it
            // held before, for example the default 1 after clear().
            int value = input.readInt32();
            switch (value) {
              case 1:
              case 2:
              case 17:
              case 18:
              case 33: {
                fileType = value;
                break;
              }
            }
            break;
          }
          case 32: {
            fileSize = input.readUInt32();
            break;
          }
          case 40: {
            chunkCount = input.readUInt32();
            break;
          }
          case 162: {
            hash = input.readBytes();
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
  }

  /**
   * Pairs an optional int64 sequence with an optional body. An AckMessage at its defaults writes
   * zero bytes.
   */
  final class AckMessage extends com.google.protobuf.nano.MessageNano {
    public long seq;
    public byte[] body;


    public AckMessage() {
      clear();
    }
    public AckMessage clear() {
      seq = 0L;
      body = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                        throws IOException {
      // seq is skipped at 0, so after parsing a zero sequence cannot be told apart from a missing
      // one.
      if (seq != 0L) {
        output.writeInt64(1, seq);
      }
      if (!Arrays.equals(body, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
        output.writeBytes(20, body);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (seq != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, seq);
      }
      if (!Arrays.equals(body, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(20, body);
      }
      return size;
    }

    public AckMessage mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          // Tag 8 is field 1 as a varint and tag 162 is field 20 as bytes.
          case 8: {
            seq = input.readInt64();
            break;
          }
          case 162: {
            body = input.readBytes();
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
  }

  /**
   * Describes a client device: two always-written strings, two enum-checked ints, optional version
   * and channel strings, and a flag written only when true.
   */
  final class DeviceInfo extends com.google.protobuf.nano.MessageNano {
    public String deviceId;
    public String model;
    /**
     * mergeFrom keeps only the values 1, 2 and 3.
     */
    public int platform;
    /**
     * mergeFrom keeps only the values 1, 2, 17, 18 and 33.
     */
    public int networkType;
    public String osVersion;
    public String appVersion;
    public String channel;
    public boolean debug;


    public DeviceInfo(){
      clear();
    }

    public DeviceInfo clear() {
      deviceId = "";
      model = "";
      // platform and networkType default to 1 but, unlike FileInfo's fileType, are written even at
      // that default.
      platform = 1;
      networkType = 1;
      osVersion = "";
      appVersion = "";
      channel = "";
      debug = false;
      cachedSize = -1;
      return this;
    }
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                        throws IOException {
      output.writeString(1, deviceId);
      output.writeString(2, model);
      // Fields 3 and 4 use writeInt32, which sign-extends negatives to 64 bits, so a negative
      // value would take ten bytes.
      output.writeInt32(3, platform);
      output.writeInt32(4, networkType);
      // Calling equals on a null field throws here and in computeSerializedSize(). String fields must hold "" rather
      // than null before writing.
      if (!osVersion.equals("")) {
        output.writeString(5, osVersion);
      }
      if (!appVersion.equals("")) {
        output.writeString(6, appVersion);
      }
      if (!channel.equals("")) {
        output.writeString(7, channel);
      }
      // Written only when true, costing two bytes: tag 64 and the value 1.
      if (debug != false) {
        output.writeBool(8, debug);
      }
      super.writeTo(output);
    }
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(1, deviceId);
      size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(2, model);
      size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(3, platform);
      size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(4, networkType);
      if (!osVersion.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(5, osVersion);
      }
      if (!appVersion.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(6, appVersion);
      }
      if (!channel.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(7, channel);
      }
      if (debug != false) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBoolSize(8, debug);
      }
      return size;
    }
    public DeviceInfo mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 10: {
            deviceId = input.readString();
            break;
          }
          case 18: {
            model = input.readString();
            break;
          }
          // Values outside 1 to 3 are read and discarded, leaving platform as it was.
          case 24: {
            int value = input.readInt32();
            switch (value) {
              case 1:
              case 2:
              case 3: {
                platform = value;
                break;
              }
            }
            break;
          }
          // Only 1, 2, 17, 18 and 33 are kept; any other networkType value is discarded.
          case 32: {
            int value = input.readInt32();
            switch (value) {
              case 1:
              case 2:
              case 17:
              case 18:
              case 33: {
                networkType = value;
                break;
              }
            }
            break;
          }
          case 42: {
            osVersion = input.readString();
            break;
          }
          case 50: {
            appVersion = input.readString();
            break;
          }
          case 58: {
            channel = input.readString();
            break;
          }
          // Tag 64 is field 8 as a varint, and readBool treats any non-zero varint as true.
          case 64: {
            debug = input.readBool();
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
  }

  /**
   * Identifies a block by id and index, with an optional length and an optional checksum in field
   * 20.
   */
  final class ChunkData extends com.google.protobuf.nano.MessageNano {
    public long blockId;
    public int index;
    public long length;
    public byte[] checksum;


    public ChunkData() {
      clear();
    }
    public ChunkData clear() {
      blockId = 0L;
      index = 0;
      length = 0L;
      checksum = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                        throws IOException {
      output.writeInt64(1, blockId);
      output.writeUInt32(2, index);
      // length is skipped at 0, while blockId and index are written even at 0, so only length
      // reads back as absent when it is zero.
      if (length != 0L) {
        output.writeInt64(3, length);
      }
      if (!Arrays.equals(checksum, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
        output.writeBytes(20, checksum);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(1, blockId);
      size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(2, index);
      if (length != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(3, length);
      }
      if (!Arrays.equals(checksum, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSize(20, checksum);
      }
      return size;
    }

    public ChunkData mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 8: {
            blockId = input.readInt64();
            break;
          }
          case 16: {
            index = input.readUInt32();
            break;
          }
          // Tag 24 is field 3, decoded with readInt64 to match the writeInt64 in writeTo.
          case 24: {
            length = input.readInt64();
            break;
          }
          case 162: {
            checksum = input.readBytes();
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
  }

  /**
   * Holds a code, an enum-checked level, a retry count and an optional message. The message uses
   * field 5, and this class has no field 4.
   */
  final class ErrorInfo extends com.google.protobuf.nano.MessageNano {
    public int code;
    public int level;
    public int retryCount;
    public String message;


    public ErrorInfo() {
      clear();
    }

    public ErrorInfo clear() {
      code = 0;
      // Defaults to 1, yet writeTo writes level even at that value.
      level = 1;
      retryCount = 0;
      message = "";
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                        throws IOException {
      output.writeUInt32(1, code);
      // Unlike ChatMessage.level, which is skipped at 1, this level is always written.
      output.writeInt32(2, level);
      if (retryCount != 0) {
        output.writeUInt32(3, retryCount);
      }
      // message goes out as field 5, tag 42.
      if (!message.equals("")) {
        output.writeString(5, message);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(1, code);
      size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(2, level);
      if (retryCount != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(3, retryCount);
      }
      if (!message.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(5, message);
      }
      return size;
    }

    public ErrorInfo mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 8: {
            code = input.readUInt32();
            break;
          }
          case 16: {
            int value = input.readInt32();
            // Only levels 1 to 5 are kept; any other value is discarded and level stays unchanged.
            switch (value) {
              case 1:
              case 2:
              case 3:
              case 4:
              case 5: {
                level = value;
                break;
              }
            }
            break;
          }
          case 24: {
            retryCount = input.readUInt32();
            break;
          }
          case 42: {
            message = input.readString();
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
     * Merges into a cleared instance, so a missing level stays at its default of 1.
     */
    public static ErrorInfo parseFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
      ErrorInfo that = new ErrorInfo();
      that.mergeFrom(input);
      return that;
    }
  }

  /**
   * Has no fields. It defines no writeTo or computeSerializedSize, so it inherits the base
   * versions, which write nothing; mergeFrom consumes the input and keeps nothing.
   */
  final class EmptyMessage extends com.google.protobuf.nano.MessageNano {


    public EmptyMessage() {
      clear();
    }

    public EmptyMessage clear() {
      cachedSize = -1;
      return this;
    }

    public EmptyMessage mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            // Every tag is skipped; parsing stops at the end of the input or at an end-group tag.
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
   * Carries a chat message: an optional nested header, a sequence and type, optional strings, an
   * enum-checked level and a repeated receivers list. receivers is written unpacked but parsed in
   * either packed or unpacked form.
   */
  final class ChatMessage extends com.google.protobuf.nano.MessageNano {
    /**
     * Null means absent: writeTo skips it, and mergeFrom creates it when tag 10 first appears.
     */
    public ChatProto.ConversationInfo header;
    public int sequence;
    /**
     * mergeFrom keeps only 0 to 7 and 11 to 14.
     */
    public int msgType;
    public String text;
    /**
     * Defaults to 1 and is written only when different; mergeFrom keeps only 1, 2 and 3.
     */
    public int level;
    public int priority;
    /**
     * Repeated unsigned values; each merge appends to the existing array.
     */
    public int[] receivers;
    public int flags;
    public String title;
    public String content;
    public String extra;
    public String url;


    public ChatMessage() {
      clear();
    }

    public ChatMessage clear() {
      // Drops the header reference instead of clearing the nested message, so a header object held
      // elsewhere is left untouched.
      header = null;
      sequence = 0;
      msgType = 0;
      text = "";
      level = 1;
      priority = 0;
      receivers = com.google.protobuf.nano.WireFormatNano.EMPTY_INT_ARRAY;
      flags = 0;
      title = "";
      content = "";
      extra = "";
      url = "";
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                        throws IOException {
      if (header != null) {
        // writeMessage writes tag 10, the header's length and then its bytes, with the length
        // taken from the header's own size computation.
        output.writeMessage(1, header);
      }
      output.writeUInt32(2, sequence);
      // Always written. Every value mergeFrom accepts is below 128, so each fits in one byte.
      output.writeInt32(3, msgType);
      if (!text.equals("")) {
        output.writeString(4, text);
      }
      if (level != 1) {
        output.writeInt32(5, level);
      }
      if (priority != 0) {
        output.writeUInt32(6, priority);
      }
      if (receivers != null && receivers.length > 0) {
        // Unpacked encoding: tag 56 precedes each value. For example, receivers {5, 200} become
        // 56, 5, 56 and then the two-byte varint for 200.
        for (int i = 0; i < receivers.length; i++) {
          output.writeUInt32(7, receivers[i]);
        }
      }
      if (flags != 0) {
        output.writeUInt32(8, flags);
      }
      if (!title.equals("")) {
        output.writeString(9, title);
      }
      if (!content.equals("")) {
        output.writeString(10, content);
      }
      if (!extra.equals("")) {
        output.writeString(11, extra);
      }
      // url is field 20 with tag 162, a two-byte tag, while every other string field here has a
      // one-byte tag.
      if (!url.equals("")) {
        output.writeString(20, url);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (header != null) {
        // computeMessageSize counts the tag, the length prefix and the header's serialized size,
        // which it computes on the header.
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(1, header);
      }
      size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(2, sequence);
      size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(3, msgType);
      if (!text.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(4, text);
      }
      if (level != 1) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(5, level);
      }
      if (priority != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(6, priority);
      }
      if (receivers != null && receivers.length > 0) {
        int dataSize = 0;
        for (int i = 0; i < receivers.length; i++) {
          dataSize += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32SizeNoTag(receivers[i]);
        }
        size += dataSize;
        // One tag byte per receiver, since tag 56 fits in a single byte.
        size += receivers.length * 1;
      }
      if (flags != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(8, flags);
      }
      if (!title.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(9, title);
      }
      if (!content.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(10, content);
      }
      if (!extra.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(11, extra);
      }
      if (!url.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(20, url);
      }
      return size;
    }

    public ChatMessage mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 10: {
            // A second header occurrence merges into the existing header rather than replacing it.
            if (header == null) {
              header = new ChatProto.ConversationInfo();
            }
            input.readMessage(header);
            break;
          }
          case 16: {
            sequence = input.readUInt32();
            break;
          }
          case 24: {
            // Values outside 0 to 7 and 11 to 14 are read and discarded, and msgType keeps its
            // prior value.
            int value = input.readInt32();
            switch (value) {
              case 0:
              case 1:
              case 2:
              case 3:
              case 4:
              case 5:
              case 6:
              case 7:
              case 11:
              case 12:
              case 13:
              case 14: {
                msgType = value;
                break;
              }
            }
            break;
          }
          case 34: {
            text = input.readString();
            break;
          }
          case 40: {
            int value = input.readInt32();
            switch (value) {
              case 1:
              case 2:
              case 3: {
                level = value;
                break;
              }
            }
            break;
          }
          case 48: {
            priority = input.readUInt32();
            break;
          }
          case 56: {
            // Same unpacked run handling as in PacketList: count the consecutive tag 56 entries,
            // append them after the existing receivers, and consume every following tag except the
            // one after the last value.
            int arrayLength = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(input, 56);
            int i = receivers == null ? 0 : receivers.length;
            int[] newArray = new int[i + arrayLength];
            if (i != 0) {
              System.arraycopy(receivers, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = input.readUInt32();
              input.readTag();
            }

            newArray[i] = input.readUInt32();
            receivers = newArray;
            break;
          }
          case 58: {
            // packed form: count the values first, then rewind and read them
            int limit = input.pushLimit(input.readRawVarint32());
            int pos = input.getPosition();
            int arrayLength = 0;
            for (; input.getBytesUntilLimit() > 0; arrayLength++) {
              input.readUInt32();
            }

            input.rewindToPosition(pos);
            int i = receivers == null ? 0 : receivers.length;
            int[] newArray = new int[i + arrayLength];
            if (i != 0) {
              System.arraycopy(receivers, 0, newArray, 0, i);
            }
            for (; i < newArray.length; i++) {
              newArray[i] = input.readUInt32();
            }

            receivers = newArray;
            // Restores the enclosing limit saved in limit, so the fields after the packed run are
            // read under the outer bounds again.
            input.popLimit(limit);
            break;
          }
          case 64: {
            flags = input.readUInt32();
            break;
          }
          case 74: {
            title = input.readString();
            break;
          }
          case 82: {
            content = input.readString();
            break;
          }
          case 90: {
            extra = input.readString();
            break;
          }
          case 162: {
            // Tag 162 is field 20 as a length-delimited string, read into url.
            url = input.readString();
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

    public static ChatMessage parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new ChatMessage(), data);
    }
  }

  /**
   * Pairs an unsigned value with a label, both always written. It is the element type of
   * SessionInfo.items.
   */
  final class KeyValue extends com.google.protobuf.nano.MessageNano {
    /**
     * volatile lets the unlocked first check in emptyArray see the array only once it is fully
     * built; the second check under the lock stops two threads from each creating one.
     */
    private static volatile KeyValue[] cachedEmptyArray;
    public int value;
    public String label;


    // Lazily creates the shared empty array.
    public static KeyValue[] emptyArray() {
      if (cachedEmptyArray == null) {
        synchronized(com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (cachedEmptyArray == null) {
            cachedEmptyArray = new KeyValue[0];
          }
        }
      }
      return cachedEmptyArray;
    }

    public KeyValue() {
      clear();
    }

    public KeyValue clear() {
      value = 0;
      label = "";
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws IOException {
      output.writeUInt32(1, value);
      // label is written even when empty, costing one tag byte and one zero length byte.
      output.writeString(2, label);
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(1, value);
      size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(2, label);
      return size;
    }

    public KeyValue mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 8: {
            value = input.readUInt32();
            break;
          }
          case 18: {
            label = input.readString();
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
  }


  /**
   * Describes a session with an optional nested header, numeric type fields, optional strings and
   * a repeated KeyValue list. Fields 20 to 22 take two-byte tags.
   */
  final class SessionInfo extends com.google.protobuf.nano.MessageNano {
    public ChatProto.ConversationInfo header;
    public int type;
    public int subType;
    public int code;
    public String name;
    public String description;
    /**
     * Starts as KeyValue.emptyArray(); each merge appends newly built KeyValue objects.
     */
    public KeyValue[] items;
    public int count;
    public String url;
    public String path;
    /**
     * Shares its name with the local wire tag in mergeFrom, where this.tag is needed to reach the
     * field.
     */
    public String tag;
    public int flags;
    /**
     * computeSerializedSize declares a local named size, so inside that method this field is
     * reached as this.size.
     */
    public int size;
    public String extra;


    public SessionInfo() {
      clear();
    }

    public SessionInfo clear() {
      header = null;
      type = 0;
      subType = 0;
      code = 0;
      name = "";
      description = "";
      // Length 0 means writeTo and computeSerializedSize add nothing for field 7.
      items = KeyValue.emptyArray();
      count = 0;
      url = "";
      path = "";
      tag = "";
      flags = 0;
      size = 0;
      extra = "";
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                        throws IOException {
      if (header != null) {
        output.writeMessage(1, header);
      }
      output.writeUInt32(2, type);
      output.writeInt32(3, subType);
      output.writeUInt32(4, code);
      if (!name.equals("")) {
        output.writeString(5, name);
      }
      if (!description.equals("")) {
        output.writeString(6, description);
      }
      // Null slots are skipped here and in computeSerializedSize(), so fewer elements than items.length may be
      // written.
      if (items != null && items.length > 0) {
        for (int i = 0; i < items.length; i++) {
          KeyValue element = items[i];
          if (element != null) {
            // Each element is written as tag 58, a length prefix and the element's own bytes.
            output.writeMessage(7, element);
          }
        }
      }
      if (count != 0) {
        output.writeUInt32(8, count);
      }
      if (!url.equals("")) {
        output.writeString(9, url);
      }
      if (!path.equals("")) {
        output.writeString(10, path);
      }
      if (!tag.equals("")) {
        output.writeString(11, tag);
      }
      if (flags != 0) {
        // flags is field 20 as a varint; its tag, 160, takes two bytes.
        output.writeUInt32(20, flags);
      }
      if (size != 0) {
        // size is written through the same variant as subType, and computeSerializedSize() sizes it the same way; keep
        // the two in step.
        output.writeInt32(21, size);
      }
      if (!extra.equals("")) {
        output.writeString(22, extra);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      // This local shadows the size field, so every size += below adds to the running total, and
      // the field is read as this.size.
      int size = super.computeSerializedSize();
      if (header != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(1, header);
      }
      size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(2, type);
      size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(3, subType);
      size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(4, code);
      if (!name.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(5, name);
      }
      if (!description.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(6, description);
      }
      if (items != null && items.length > 0) {
        for (int i = 0; i < items.length; i++) {
          KeyValue element = items[i];
          if (element != null) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(7, element);
          }
        }
      }
      if (count != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(8, count);
      }
      if (!url.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(9, url);
      }
      if (!path.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(10, path);
      }
      if (!tag.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(11, tag);
      }
      if (flags != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(20, flags);
      }
      if (this.size != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(21, this.size);
      }
      if (!extra.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(22, extra);
      }
      return size;
    }

    public SessionInfo mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 10: {
            if (header == null) {
              header = new ChatProto.ConversationInfo();
            }
            input.readMessage(header);
            break;
          }
          case 16: {
            type = input.readUInt32();
            break;
          }
          case 24: {
            // Same accepted set as ChatMessage.msgType, 0 to 7 and 11 to 14; other values are
            // dropped.
            int value = input.readInt32();
            switch (value) {
              case 0:
              case 1:
              case 2:
              case 3:
              case 4:
              case 5:
              case 6:
              case 7:
              case 11:
              case 12:
              case 13:
              case 14: {
                subType = value;
                break;
              }
            }
            break;
          }
          case 32: {
            code = input.readUInt32();
            break;
          }
          case 42: {
            name = input.readString();
            break;
          }
          case 50: {
            description = input.readString();
            break;
          }
          case 58: {
            // Counts the consecutive tag 58 entries, each a length-delimited KeyValue; every
            // parsed element is a new KeyValue appended after the existing items.
            int arrayLength = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(input, 58);
            int i = items == null ? 0 : items.length;
            KeyValue[] newArray = new KeyValue[i + arrayLength];
            if (i != 0) {
              System.arraycopy(items, 0, newArray, 0, i);
            }
            // readMessage reads the length prefix and merges one element. readTag then consumes
            // the next 58 so the following element can be read; this is skipped after the last
            // element.
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new KeyValue();
              input.readMessage(newArray[i]);
              input.readTag();
            }

            newArray[i] = new KeyValue();
            input.readMessage(newArray[i]);
            items = newArray;
            break;
          }
          case 64: {
            count = input.readUInt32();
            break;
          }
          case 74: {
            url = input.readString();
            break;
          }
          case 82: {
            path = input.readString();
            break;
          }
          case 90: {
            // this.tag targets the field; the bare tag in this method is the local holding the
            // wire tag.
            this.tag = input.readString();
            break;
          }
          // Tags 160, 168 and 178 are fields 20, 21 and 22, with wire types 0, 0 and 2.
          case 160: {
            flags = input.readUInt32();
            break;
          }
          case 168: {
            // Read with readInt32, matching the writeInt32 in writeTo. No range check applies
            // here, unlike subType.
            size = input.readInt32();
            break;
          }
          case 178: {
            extra = input.readString();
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
     * Parses a whole byte array into a fresh instance and reports malformed input as
     * InvalidProtocolBufferNanoException.
     */
    public static SessionInfo parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new SessionInfo(), data);
    }
  }


  /**
   * Carries login details. version, account, platform and password are always written; the other
   * fields are written only when set.
   */
  final class LoginRequest extends com.google.protobuf.nano.MessageNano {
    public int version;
    public String account;
    /**
     * mergeFrom keeps only 1, 2, 17, 18 and 33, a different set from DeviceInfo.platform's 1 to 3.
     */
    public int platform;
    public String password;
    public String deviceName;
    public String osVersion;
    public String token;
    public boolean autoLogin;
    public int clientType;


    public LoginRequest() {
      clear();
    }

    public LoginRequest clear() {
      version = 0;
      account = "";
      platform = 1;
      password = "";
      deviceName = "";
      osVersion = "";
      token = "";
      autoLogin = false;
      clientType = 0;
      cachedSize = -1;
      return this;
    }

  @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                        throws IOException {
      output.writeInt32(1, version);
      output.writeString(2, account);
      output.writeInt32(3, platform);
      // password is written even when empty, as field 4 with a one-byte tag.
      output.writeString(4, password);
      if (!deviceName.equals("")) {
        output.writeString(5, deviceName);
      }
      if (!osVersion.equals("")) {
        output.writeString(6, osVersion);
      }
      if (!token.equals("")) {
        output.writeString(7, token);
      }
      // Written only when true, so false and absent read back the same.
      if (autoLogin != false) {
        output.writeBool(8, autoLogin);
      }
      if (clientType != 0) {
        // clientType is field 20 as a varint; its tag, 160, takes two bytes.
        output.writeUInt32(20, clientType);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(1, version);
      size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(2, account);
      size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(3, platform);
      size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(4, password);
      if (!deviceName.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(5, deviceName);
      }
      if (!osVersion.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(6, osVersion);
      }
      if (!token.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(7, token);
      }
      if (autoLogin != false) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBoolSize(8, autoLogin);
      }
      if (clientType != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt32Size(20, clientType);
      }
      return size;
    }

    public LoginRequest mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 8: {
            version = input.readInt32();
            break;
          }
          case 18: {
            account = input.readString();
            break;
          }
          case 24: {
            // A platform value outside the accepted set is read and discarded, so platform keeps
            // its prior value, 1 after clear().
            int value = input.readInt32();
            switch (value) {
              case 1:
              case 2:
              case 17:
              case 18:
              case 33: {
                platform = value;
                break;
              }
            }
            break;
          }
          case 34: {
            password = input.readString();
            break;
          }
          case 42: {
            deviceName = input.readString();
            break;
          }
          case 50: {
            osVersion = input.readString();
            break;
          }
          case 58: {
            token = input.readString();
            break;
          }
          case 64: {
            autoLogin = input.readBool();
            break;
          }
          // Tag 160 decodes field 20 into clientType.
          case 160: {
            clientType = input.readUInt32();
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
  }
}
