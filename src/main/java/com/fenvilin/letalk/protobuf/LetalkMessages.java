package com.fenvilin.letalk.protobuf;

import com.google.a.a.a_2;
import com.google.a.a.b_2;
import com.google.a.a.d_2;
import com.google.a.a.e_2;
import com.google.a.a.g_2;

import java.io.IOException;

/**
 * protobuf 消息结构。
 */
public interface LetalkMessages {

    /**
     * Six fields with numbers 1 to 6. Only startTime and endTime are always written; the others go
     * on the wire only when they differ from the values reset() assigns.
     */
    final class TimeRange extends e_2 {
        public long startTime;
        public long endTime;
        public int count;
        public int flags;
        public String name;
        public int code;

        @Override
        public e_2 a(a_2 input) throws IOException {
            return mergeFrom(input);
        }

        public TimeRange() {
            // Every field starts at the reset() default. The strings start as "" rather than null,
            // which the equals("") checks in a(b_2) and c() depend on.
            reset();
        }

        public TimeRange reset() {
            this.startTime = 0;
            this.endTime = 0;
            this.count = 0;
            this.flags = 0;
            this.name = "";
            this.code = 0;
            this.a = -1;
            return this;
        }

        @Override
        public void a(b_2 output) throws IOException {
            // Fields 1 and 2 are written even when zero. Each condition in this method must match
            // the one in c(), or the computed size and the bytes written disagree.
            output.a(1, startTime);
            output.a(2, endTime);
            if (count != 0) {
                output.a(3, count);
            }
            if (flags != 0) {
                output.a(4, flags);
            }
            // name must not be null here. An empty name is left out entirely, so it parses back as
            // the "" that reset() gives.
            if (!name.equals("")) {
                output.a(5, name);
            }
            if (code != 0) {
                // code is written with output.b and sized with b_2.d, while count and flags use
                // output.a and b_2.c. The pair used for a field in c() must follow the one used
                // here.
                output.b(6, code);
            }
            super.a(output);
        }

        @Override
        protected int c() {
            // The size starts from super.c() and adds each field under the same condition that
            // a(b_2) uses to write it.
            int size = super.c();
            size += b_2.b(1, startTime);
            size += b_2.b(2, endTime);
            if (count != 0) {
                size += b_2.c(3, count);
            }
            if (flags != 0) {
                size += b_2.c(4, flags);
            }
            if (!name.equals("")) {
                size += b_2.b(5, name);
            }
            if (code != 0) {
                size += b_2.d(6, code);
            }
            return size;
        }

        /**
         * Scalar fields take the last value seen for their tag. Merging into an object that
         * already holds data keeps any field the input does not mention.
         */
        public TimeRange mergeFrom(a_2 input) throws IOException {
            while (true) {
                // A tag is the field number shifted left by three, plus the wire type. For
                // example, 8 = 1 << 3 | 0 is field 1 as a varint, and 42 = 5 << 3 | 2 is field 5,
                // length-delimited.
                int tag = input.a();
                switch (tag) {
                    // Tag 0 ends the loop, since no field has number 0.
                    case 0: return this;
                    case 8: startTime = input.c(); break;
                    case 16: endTime = input.c(); break;
                    case 24: count = input.d(); break;
                    case 32: flags = input.d(); break;
                    case 42: name = input.f(); break;
                    case 48: code = input.h(); break;
                    default:
                        // A false result from g_2.a ends the merge and returns what has been read
                        // so far. A true result carries on with the next tag.
                        if (!g_2.a(input, tag)) return this;
                        break;
                }
            }
        }

        public static TimeRange parseFrom(a_2 input) throws IOException {
            // A new object means the merge starts from reset() defaults.
            return new TimeRange().mergeFrom(input);
        }
    }

    /**
     * Same field numbers and tags as ItemPageReply, so bytes written by one parse as the other.
     */
    final class ItemPage extends e_2 {
        public long startTime;
        public long endTime;
        public Attachment[] items;
        public int total;
        public String title;

        @Override
        public e_2 a(a_2 input) throws IOException {
            return mergeFrom(input);
        }

        public ItemPage() {
            reset();
        }

        public ItemPage reset() {
            this.startTime = 0;
            this.endTime = 0;
            this.items = Attachment.emptyArray();
            this.total = 0;
            this.title = "";
            this.a = -1;
            return this;
        }

        @Override
        public void a(b_2 output) throws IOException {
            output.a(1, startTime);
            output.a(2, endTime);
            // Null elements are neither written nor counted in c(), so after a round trip the
            // array holds no nulls.
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    Attachment item = items[i];
                    if (item != null) output.a(3, item);
                }
            }
            if (total != 0) {
                output.b(4, total);
            }
            if (!title.equals("")) {
                output.a(5, title);
            }
            super.a(output);
        }

        @Override
        protected int c() {
            int size = super.c();
            size += b_2.b(1, startTime);
            size += b_2.b(2, endTime);
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    Attachment item = items[i];
                    if (item != null) size += b_2.b(3, item);
                }
            }
            if (total != 0) {
                size += b_2.d(4, total);
            }
            if (!title.equals("")) {
                size += b_2.b(5, title);
            }
            return size;
        }

        public ItemPage mergeFrom(a_2 input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0: return this;
                    case 8: startTime = input.c(); break;
                    case 16: endTime = input.c(); break;
                    case 26: {
                        int arrayLength = g_2.b(input, 26);
                        // Existing items are copied forward and the new ones appended. Merging
                        // twice into one object therefore concatenates the lists.
                        int i = this.items == null ? 0 : this.items.length;
                        Attachment[] newArray = new Attachment[i + arrayLength];
                        if (i != 0) System.arraycopy(this.items, 0, newArray, 0, i);
                        // Every element but the last is followed by a call matching the one that
                        // yields tag in the outer loop. After the last element, that call is left
                        // to the outer loop, which then sees the next field.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Attachment();
                            input.a(newArray[i]);
                            input.a();
                        }
                        newArray[i] = new Attachment();
                        input.a(newArray[i]);
                        this.items = newArray;
                        break;
                    }
                    case 32: total = input.h(); break;
                    case 42: title = input.f(); break;
                    default:
                        if (!g_2.a(input, tag)) return this;
                        break;
                }
            }
        }

        public static ItemPage parseFrom(a_2 input) throws IOException {
            return new ItemPage().mergeFrom(input);
        }
    }

    /**
     * Same fields and tags as ConversationSyncBody. ConversationSnapshot uses the same numbers for
     * fields 1 to 4 and 20.
     */
    final class ConversationSyncReply extends e_2 {
        public long id;
        public String title;
        public long updateTime;
        public Attachment[] entries;
        public long[] ids;
        public int status;
        public String summary;
        public int level;
        public String url;
        public byte[] payload;

        @Override
        public e_2 a(a_2 input) throws IOException {
            return mergeFrom(input);
        }

        public ConversationSyncReply() {
            reset();
        }

        public ConversationSyncReply reset() {
            this.id = 0;
            this.title = "";
            this.updateTime = 0;
            this.entries = Attachment.emptyArray();
            this.ids = g_2.b;
            this.status = 0;
            this.summary = "";
            this.level = 0;
            this.url = "";
            this.payload = g_2.h;
            this.a = -1;
            return this;
        }

        @Override
        public void a(b_2 output) throws IOException {
            // id, title and updateTime are always written, title even when empty, so title must
            // never be null.
            output.a(1, id);
            output.a(2, title);
            output.a(3, updateTime);
            if (entries != null && entries.length > 0) {
                for (int i = 0; i < entries.length; i++) {
                    Attachment entry = entries[i];
                    if (entry != null) output.a(4, entry);
                }
            }
            // Each id gets its own tag 40 (field 5, varint). Nothing here writes the packed form,
            // even though mergeFrom accepts it.
            if (ids != null && ids.length > 0) {
                for (int i = 0; i < ids.length; i++) {
                    output.a(5, ids[i]);
                }
            }
            // status is written even when zero, unlike level, and c() counts it the same way.
            output.b(6, status);
            if (!summary.equals("")) {
                output.a(7, summary);
            }
            if (level != 0) {
                output.b(8, level);
            }
            if (!url.equals("")) {
                output.a(9, url);
            }
            // payload is compared by content with g_2.h, which reset() assigns, so a fresh message
            // leaves field 20 out.
            if (!java.util.Arrays.equals(payload, g_2.h)) {
                output.a(20, payload);
            }
            super.a(output);
        }

        @Override
        protected int c() {
            int size = super.c();
            size += b_2.b(1, id);
            size += b_2.b(2, title);
            size += b_2.b(3, updateTime);
            if (entries != null && entries.length > 0) {
                for (int i = 0; i < entries.length; i++) {
                    Attachment entry = entries[i];
                    if (entry != null) size += b_2.b(4, entry);
                }
            }
            if (ids != null && ids.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < ids.length; i++) {
                    dataSize += b_2.b(ids[i]);
                }
                size += dataSize;
                // This adds one tag byte per id, since each id carries its own tag 40, which is
                // below 128. With 3 ids, that is 3 bytes on top of the values. A field number
                // above 15 would make each tag two bytes, and this factor would have to change.
                size += ids.length * 1;
            }
            size += b_2.d(6, status);
            if (!summary.equals("")) {
                size += b_2.b(7, summary);
            }
            if (level != 0) {
                size += b_2.d(8, level);
            }
            if (!url.equals("")) {
                size += b_2.b(9, url);
            }
            if (!java.util.Arrays.equals(payload, g_2.h)) {
                size += b_2.b(20, payload);
            }
            return size;
        }

        public ConversationSyncReply mergeFrom(a_2 input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0: return this;
                    case 8: id = input.c(); break;
                    case 18: title = input.f(); break;
                    case 24: updateTime = input.c(); break;
                    case 34: {
                        int arrayLength = g_2.b(input, 34);
                        // Existing entries stay in front and the new ones are appended, in input
                        // order.
                        int i = this.entries == null ? 0 : this.entries.length;
                        Attachment[] newArray = new Attachment[i + arrayLength];
                        if (i != 0) System.arraycopy(this.entries, 0, newArray, 0, i);
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Attachment();
                            input.a(newArray[i]);
                            input.a();
                        }
                        newArray[i] = new Attachment();
                        input.a(newArray[i]);
                        this.entries = newArray;
                        break;
                    }
                    case 40: {
                        int arrayLength = g_2.b(input, 40);
                        // The ids read here are appended to any already present, including ids
                        // from an earlier packed block.
                        int i = this.ids == null ? 0 : this.ids.length;
                        long[] newArray = new long[i + arrayLength];
                        if (i != 0) System.arraycopy(this.ids, 0, newArray, 0, i);
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.c();
                            input.a();
                        }
                        newArray[i] = input.c();
                        this.ids = newArray;
                        break;
                    }
                    // Tag 42 is 5 << 3 | 2, field 5 in length-delimited form, meaning the packed
                    // ids. Its elements join the same array as the tag-40 form.
                    case 42: {
                        // packed 编码的 ids：先数出元素个数，再回退读取
                        int length = input.c(input.i());
                        int arrayLength = 0;
                        int startPos = input.o();
                        while (input.m() > 0) {
                            input.c();
                            arrayLength++;
                        }
                        // Rewinding to startPos lets the loop below read the same elements again,
                        // now into an array of the counted size.
                        input.e(startPos);
                        int i = this.ids == null ? 0 : this.ids.length;
                        long[] newArray = new long[i + arrayLength];
                        if (i != 0) System.arraycopy(this.ids, 0, newArray, 0, i);
                        // Unlike the tag-40 case, no call between elements is needed, because a
                        // packed block has no tag before each value.
                        for (; i < newArray.length; i++) {
                            newArray[i] = input.c();
                        }
                        this.ids = newArray;
                        // The value kept in length at the start of the case is handed back here,
                        // after every element is read, so parsing resumes with the fields that
                        // follow the packed block.
                        input.d(length);
                        break;
                    }
                    case 48: status = input.h(); break;
                    case 58: summary = input.f(); break;
                    case 64: level = input.h(); break;
                    case 74: url = input.f(); break;
                    // 162 = 20 << 3 | 2, field 20, length-delimited. The tag needs two bytes since
                    // it exceeds 127.
                    case 162: payload = input.g(); break;
                    default:
                        if (!g_2.a(input, tag)) return this;
                        break;
                }
            }
        }

        /**
         * Builds a new message and fills it from bytes. Failures surface as d_2.
         */
        public static ConversationSyncReply parseFrom(byte[] bytes) throws d_2 {
            return e_2.a(new ConversationSyncReply(), bytes);
        }
    }

    /**
     * Carries fields 1 to 4 and 20 with the same numbers and wire forms as the two
     * ConversationSync classes.
     */
    final class ConversationSnapshot extends e_2 {
        public long id;
        public String title;
        public long updateTime;
        public Attachment[] entries;
        public byte[] payload;

        @Override
        public e_2 a(a_2 input) throws IOException {
            return mergeFrom(input);
        }

        public ConversationSnapshot() {
            reset();
        }

        public ConversationSnapshot reset() {
            this.id = 0;
            this.title = "";
            this.updateTime = 0;
            // entries starts as Attachment.emptyArray(), so the first merge copies nothing before
            // appending.
            this.entries = Attachment.emptyArray();
            this.payload = g_2.h;
            this.a = -1;
            return this;
        }

        @Override
        public void a(b_2 output) throws IOException {
            output.a(1, id);
            output.a(2, title);
            output.a(3, updateTime);
            // As in the other classes, null entries are skipped here and in c().
            if (entries != null && entries.length > 0) {
                for (int i = 0; i < entries.length; i++) {
                    Attachment entry = entries[i];
                    if (entry != null) output.a(4, entry);
                }
            }
            if (!java.util.Arrays.equals(payload, g_2.h)) {
                output.a(20, payload);
            }
            super.a(output);
        }

        @Override
        protected int c() {
            int size = super.c();
            size += b_2.b(1, id);
            size += b_2.b(2, title);
            size += b_2.b(3, updateTime);
            if (entries != null && entries.length > 0) {
                for (int i = 0; i < entries.length; i++) {
                    Attachment entry = entries[i];
                    if (entry != null) size += b_2.b(4, entry);
                }
            }
            if (!java.util.Arrays.equals(payload, g_2.h)) {
                size += b_2.b(20, payload);
            }
            return size;
        }

        public ConversationSnapshot mergeFrom(a_2 input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0: return this;
                    case 8: id = input.c(); break;
                    case 18: title = input.f(); break;
                    case 24: updateTime = input.c(); break;
                    // Repeated entries are appended to the existing array, so parsing into a
                    // reused object accumulates them.
                    case 34: {
                        int arrayLength = g_2.b(input, 34);
                        int i = this.entries == null ? 0 : this.entries.length;
                        Attachment[] newArray = new Attachment[i + arrayLength];
                        if (i != 0) System.arraycopy(this.entries, 0, newArray, 0, i);
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Attachment();
                            input.a(newArray[i]);
                            input.a();
                        }
                        newArray[i] = new Attachment();
                        input.a(newArray[i]);
                        this.entries = newArray;
                        break;
                    }
                    case 162: payload = input.g(); break;
                    default:
                        if (!g_2.a(input, tag)) return this;
                        break;
                }
            }
        }
    }

    /**
     * Identical in fields and tags to ItemPage, so the two can read each other's bytes.
     */
    final class ItemPageReply extends e_2 {
        public long startTime;
        public long endTime;
        public Attachment[] items;
        public int total;
        public String title;

        @Override
        public e_2 a(a_2 input) throws IOException {
            return mergeFrom(input);
        }

        public ItemPageReply() {
            reset();
        }

        public ItemPageReply reset() {
            this.startTime = 0;
            this.endTime = 0;
            this.items = Attachment.emptyArray();
            this.total = 0;
            this.title = "";
            this.a = -1;
            return this;
        }

        @Override
        public void a(b_2 output) throws IOException {
            output.a(1, startTime);
            output.a(2, endTime);
            // Null items are skipped both when writing and when sizing, which keeps c() equal to
            // the bytes written.
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    Attachment item = items[i];
                    if (item != null) output.a(3, item);
                }
            }
            if (total != 0) {
                output.b(4, total);
            }
            if (!title.equals("")) {
                output.a(5, title);
            }
            super.a(output);
        }

        @Override
        protected int c() {
            int size = super.c();
            size += b_2.b(1, startTime);
            size += b_2.b(2, endTime);
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    Attachment item = items[i];
                    if (item != null) size += b_2.b(3, item);
                }
            }
            if (total != 0) {
                size += b_2.d(4, total);
            }
            if (!title.equals("")) {
                size += b_2.b(5, title);
            }
            return size;
        }

        public ItemPageReply mergeFrom(a_2 input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0: return this;
                    case 8: startTime = input.c(); break;
                    case 16: endTime = input.c(); break;
                    case 26: {
                        int arrayLength = g_2.b(input, 26);
                        int i = this.items == null ? 0 : this.items.length;
                        Attachment[] newArray = new Attachment[i + arrayLength];
                        if (i != 0) System.arraycopy(this.items, 0, newArray, 0, i);
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Attachment();
                            input.a(newArray[i]);
                            input.a();
                        }
                        newArray[i] = new Attachment();
                        input.a(newArray[i]);
                        this.items = newArray;
                        break;
                    }
                    case 32: total = input.h(); break;
                    case 42: title = input.f(); break;
                    default:
                        if (!g_2.a(input, tag)) return this;
                        break;
                }
            }
        }

        public static ItemPageReply parseFrom(a_2 input) throws IOException {
            return new ItemPageReply().mergeFrom(input);
        }
    }

    /**
     * Same layout as ConversationSyncReply. Any change to tags or write conditions should be made
     * in both.
     */
    final class ConversationSyncBody extends e_2 {
        public long id;
        public String title;
        public long updateTime;
        public Attachment[] entries;
        public long[] ids;
        public int status;
        public String summary;
        public int level;
        public String url;
        public byte[] payload;

        @Override
        public e_2 a(a_2 input) throws IOException {
            return mergeFrom(input);
        }

        public ConversationSyncBody() {
            reset();
        }

        public ConversationSyncBody reset() {
            this.id = 0;
            this.title = "";
            this.updateTime = 0;
            this.entries = Attachment.emptyArray();
            this.ids = g_2.b;
            this.status = 0;
            this.summary = "";
            this.level = 0;
            this.url = "";
            this.payload = g_2.h;
            this.a = -1;
            return this;
        }

        @Override
        public void a(b_2 output) throws IOException {
            output.a(1, id);
            output.a(2, title);
            output.a(3, updateTime);
            if (entries != null && entries.length > 0) {
                for (int i = 0; i < entries.length; i++) {
                    Attachment entry = entries[i];
                    if (entry != null) output.a(4, entry);
                }
            }
            // Every id is written unpacked under tag 40, one tag byte each, which is what c()
            // assumes.
            if (ids != null && ids.length > 0) {
                for (int i = 0; i < ids.length; i++) {
                    output.a(5, ids[i]);
                }
            }
            output.b(6, status);
            if (!summary.equals("")) {
                output.a(7, summary);
            }
            if (level != 0) {
                output.b(8, level);
            }
            if (!url.equals("")) {
                output.a(9, url);
            }
            if (!java.util.Arrays.equals(payload, g_2.h)) {
                output.a(20, payload);
            }
            super.a(output);
        }

        @Override
        protected int c() {
            int size = super.c();
            size += b_2.b(1, id);
            size += b_2.b(2, title);
            size += b_2.b(3, updateTime);
            if (entries != null && entries.length > 0) {
                for (int i = 0; i < entries.length; i++) {
                    Attachment entry = entries[i];
                    if (entry != null) size += b_2.b(4, entry);
                }
            }
            if (ids != null && ids.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < ids.length; i++) {
                    dataSize += b_2.b(ids[i]);
                }
                size += dataSize;
                // This adds one byte per id for its one-byte tag 40. For example, 4 ids cost 4 tag
                // bytes plus their varint sizes.
                size += ids.length * 1;
            }
            size += b_2.d(6, status);
            if (!summary.equals("")) {
                size += b_2.b(7, summary);
            }
            if (level != 0) {
                size += b_2.d(8, level);
            }
            if (!url.equals("")) {
                size += b_2.b(9, url);
            }
            if (!java.util.Arrays.equals(payload, g_2.h)) {
                size += b_2.b(20, payload);
            }
            return size;
        }

        public ConversationSyncBody mergeFrom(a_2 input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0: return this;
                    case 8: id = input.c(); break;
                    case 18: title = input.f(); break;
                    case 24: updateTime = input.c(); break;
                    case 34: {
                        int arrayLength = g_2.b(input, 34);
                        int i = this.entries == null ? 0 : this.entries.length;
                        Attachment[] newArray = new Attachment[i + arrayLength];
                        if (i != 0) System.arraycopy(this.entries, 0, newArray, 0, i);
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Attachment();
                            input.a(newArray[i]);
                            input.a();
                        }
                        newArray[i] = new Attachment();
                        input.a(newArray[i]);
                        this.entries = newArray;
                        break;
                    }
                    case 40: {
                        int arrayLength = g_2.b(input, 40);
                        int i = this.ids == null ? 0 : this.ids.length;
                        long[] newArray = new long[i + arrayLength];
                        if (i != 0) System.arraycopy(this.ids, 0, newArray, 0, i);
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.c();
                            input.a();
                        }
                        newArray[i] = input.c();
                        this.ids = newArray;
                        break;
                    }
                    // Packed form of field 5 (tag 42). Its values append to the same ids array
                    // that tag 40 fills.
                    case 42: {
                        // packed 编码的 ids：先数出元素个数，再回退读取
                        int limit = input.c(input.i());
                        int arrayLength = 0;
                        int startPos = input.o();
                        while (input.m() > 0) {
                            input.c();
                            arrayLength++;
                        }
                        // Returning to startPos lets the second pass read exactly the counted
                        // elements.
                        input.e(startPos);
                        int i = this.ids == null ? 0 : this.ids.length;
                        long[] newArray = new long[i + arrayLength];
                        if (i != 0) System.arraycopy(this.ids, 0, newArray, 0, i);
                        for (; i < newArray.length; i++) {
                            newArray[i] = input.c();
                        }
                        this.ids = newArray;
                        // The limit taken at the start of this case is handed back only after
                        // every element is read. Handing it back earlier would let the element
                        // loop run past the packed block.
                        input.d(limit);
                        break;
                    }
                    case 48: status = input.h(); break;
                    case 58: summary = input.f(); break;
                    case 64: level = input.h(); break;
                    case 74: url = input.f(); break;
                    case 162: payload = input.g(); break;
                    default:
                        if (!g_2.a(input, tag)) return this;
                        break;
                }
            }
        }

        /**
         * Starts from a new object, so entries and ids begin empty and hold only what bytes
         * contains.
         */
        public static ConversationSyncBody parseFrom(byte[] bytes) throws d_2 {
            return e_2.a(new ConversationSyncBody(), bytes);
        }
    }

}
