package com.fenvilin.letalk.protobuf;

import com.google.a.a.a_2;
import com.google.a.a.b_2;
import com.google.a.a.d_2;
import com.google.a.a.e_2;
import com.google.a.a.g_2;

import java.io.IOException;

/**
 * Each nested class writes its fields in a(b_2), sizes them in c() and reads them in readFields,
 * and the three must agree on field numbers, on which fields are skipped at their default, and on
 * which write, size and read calls each field uses. A read tag is the field number times 8 plus a
 * wire type: 8 is field 1 with type 0, 18 is field 2 with type 2, 120 is field 15 and 128 is field
 * 16.
 */
public interface LetalkMessages {

    /**
     * Repeated long field 1. a(b_2) writes one tag per element, but readFields accepts both the
     * per-element form (tag 8) and the packed form (tag 10 = 1 × 8 + 2). Both forms append to
     * whatever values already holds.
     */
    final class PackedLongs extends com.google.a.a.e_2 {
        public long[] values;

        @Override
        public e_2 a(a_2 input) throws IOException {
            return readFields(input);
        }

        public PackedLongs() {
            reset();
        }

        public PackedLongs reset() {
            values = g_2.b;
            a = -1;
            return this;
        }

        @Override
        public void a(b_2 output) throws IOException {
            // A null or empty array writes nothing for field 1, so either one reads back the same
            // way.
            if (values != null && values.length > 0) {
                for (int i = 0; i < values.length; i++) {
                    output.a(1, values[i]);
                }
            }
            super.a(output);
        }

        @Override
        protected int c() {
            int i;
            int size = super.c();
            if (values != null && values.length > 0) {
                int dataSize = 0;
                for (long element : values) {
                    dataSize += b_2.b(element);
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
         * the same input, stay in front of the new ones. The loop stops on tag 0, or when g_2.a
         * returns false for an unknown tag.
         */
        public PackedLongs readFields(a_2 input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        // unpacked repeated values, one tag per element
                        int arraySize = g_2.b(input, 8);
                        // The old values are copied to the front, and arraySize new slots follow
                        // them. With 2 existing values and arraySize 3, the new array has length
                        // 5.
                        long[] newArray = new long[((values == null ? 0 : values.length) + arraySize)];
                        if (values != null) {
                            System.arraycopy(values, 0, newArray, 0, values.length);
                        }
                        int i = values == null ? 0 : values.length;
                        // Every value except the last is followed by a call to input.a() before
                        // the next value is read. In the example, slots 2 and 3 are filled here
                        // and slot 4 after the loop.
                        while (i < newArray.length - 1) {
                            newArray[i] = input.c();
                            input.a();
                            i++;
                        }
                        // The last value is read without that extra call. The outer loop's next
                        // input.a() then supplies the following tag, so no tag is skipped.
                        newArray[i] = input.c();
                        values = newArray;
                        continue;
                    case 10:
                        // packed values: count them first, then rewind and read
                        int length = input.c(input.i());
                        // The position is saved so the counting pass can be undone at
                        // input.e(pos), and the fill pass then reads the same bytes again.
                        int pos = input.o();
                        int arraySize2 = 0;
                        while (input.m() > 0) {
                            input.c();
                            arraySize2++;
                        }
                        input.e(pos);
                        long[] newArray2 = new long[((values == null ? 0 : values.length) + arraySize2)];
                        if (values != null) {
                            System.arraycopy(values, 0, newArray2, 0, values.length);
                        }
                        int i2 = values == null ? 0 : values.length;
                        // This fills exactly the number of slots counted above. The count and the
                        // fill must see the same bytes, or the array ends up short or overfull.
                        while (i2 < newArray2.length) {
                            newArray2[i2] = input.c();
                            i2++;
                        }
                        values = newArray2;
                        // This call takes the value returned before the counting pass. It must run
                        // once for each packed block, after the values are read.
                        input.d(length);
                        continue;
                    default:
                        // Unknown tags go to g_2.a. A false result ends parsing and keeps what was
                        // read so far.
                        if (!g_2.a(input, tag)) {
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
    final class ItemInfo extends com.google.a.a.e_2 {
        public int code;
        public String name;
        public int kind;
        public long size;
        public int level;
        public long offset;

        @Override
        public e_2 a(a_2 input) throws IOException {
            return readFields(input);
        }

        public ItemInfo() {
            reset();
        }

        public ItemInfo reset() {
            code = 0;
            // Strings start as "" rather than null because a(b_2) and c() call equals on them. A
            // null here throws NullPointerException when writing or sizing.
            name = "";
            kind = 0;
            size = 0;
            level = 0;
            offset = 0;
            a = -1;
            return this;
        }

        @Override
        public void a(b_2 output) throws IOException {
            output.b(1, code);
            if (!name.equals("")) {
                output.a(2, name);
            }
            if (kind != 0) {
                output.b(3, kind);
            }
            if (size != 0) {
                output.a(4, size);
            }
            if (level != 0) {
                output.b(15, level);
            }
            if (offset != 0) {
                output.a(16, offset);
            }
            super.a(output);
        }

        @Override
        protected int c() {
            int i;
            // The local variable size hides the size field, so below the field has to be reached
            // as this.size.
            int size = super.c() + b_2.d(1, code);
            if (!name.equals("")) {
                size += b_2.b(2, name);
            }
            if (kind != 0) {
                size += b_2.d(3, kind);
            }
            // This is the field and not the running total. Dropping "this." would test the total,
            // which is never 0 here.
            if (this.size != 0) {
                size += b_2.b(4, this.size);
            }
            if (level != 0) {
                size += b_2.d(15, level);
            }
            if (offset != 0) {
                i = size + b_2.b(16, offset);
            } else {
                i = size;
            }
            return i;
        }

        /**
         * Fields are not reset before reading. A field missing from the input keeps its current
         * value, and if a tag occurs twice, the last value wins.
         */
        public ItemInfo readFields(a_2 input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        code = input.h();
                        continue;
                    case 18:
                        name = input.f();
                        continue;
                    case 24:
                        kind = input.h();
                        continue;
                    case 32:
                        size = input.c();
                        continue;
                    case 120:
                        level = input.h();
                        continue;
                    case 128:
                        offset = input.c();
                        continue;
                    default:
                        if (!g_2.a(input, tag)) {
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
        public static ItemInfo parseFrom(byte[] data) throws d_2 {
            return e_2.a(new ItemInfo(), data);
        }
    }

    final class Quota extends com.google.a.a.e_2 {
        public int id;
        public long timestamp;
        public int count;
        public long expiry;

        @Override
        public e_2 a(a_2 input) throws IOException {
            return readFields(input);
        }

        public Quota() {
            reset();
        }

        public Quota reset() {
            id = 0;
            timestamp = 0L;
            count = 0;
            expiry = 0L;
            a = -1;
            return this;
        }

        @Override
        public void a(b_2 output) throws IOException {
            // id and timestamp are written even when they are 0. Only count and expiry are left
            // out at 0.
            output.b(1, id);
            output.a(2, timestamp);
            if (count != 0) {
                output.b(15, count);
            }
            if (expiry != 0) {
                output.a(16, expiry);
            }
            super.a(output);
        }

        @Override
        protected int c() {
            int i;
            // This must include the same always-written fields as a(b_2): id and timestamp, with
            // no check for zero.
            int size = super.c() + b_2.d(1, id) + b_2.b(2, timestamp);
            if (count != 0) {
                size += b_2.d(15, count);
            }
            if (expiry != 0) {
                i = size + b_2.b(16, expiry);
            } else {
                i = size;
            }
            return i;
        }

        public Quota readFields(a_2 input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        id = input.h();
                        continue;
                    case 16:
                        timestamp = input.c();
                        continue;
                    case 120:
                        count = input.h();
                        continue;
                    case 128:
                        expiry = input.c();
                        continue;
                    default:
                        if (!g_2.a(input, tag)) {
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
    final class Notice extends com.google.a.a.e_2 {
        public int id;
        public String title;
        public int state;
        public int rank;
        public long score;

        @Override
        public e_2 a(a_2 input) throws IOException {
            return readFields(input);
        }

        public Notice() {
            reset();
        }

        public Notice reset() {
            id = 0;
            title = "";
            state = 0;
            rank = 0;
            score = 0L;
            a = -1;
            return this;
        }

        @Override
        public void a(b_2 output) throws IOException {
            output.b(1, id);
            if (!title.equals("")) {
                output.a(2, title);
            }
            if (state != 0) {
                output.b(3, state);
            }
            if (rank != 0) {
                output.b(15, rank);
            }
            if (score != 0) {
                output.a(16, score);
            }
            super.a(output);
        }

        @Override
        protected int c() {
            int i;
            int size = super.c() + b_2.d(1, id);
            if (!title.equals("")) {
                size += b_2.b(2, title);
            }
            if (state != 0) {
                size += b_2.d(3, state);
            }
            if (rank != 0) {
                size += b_2.d(15, rank);
            }
            if (score != 0) {
                i = size + b_2.b(16, score);
            } else {
                i = size;
            }
            return i;
        }

        public Notice readFields(a_2 input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        id = input.h();
                        continue;
                    case 18:
                        title = input.f();
                        continue;
                    case 24:
                        state = input.h();
                        continue;
                    case 120:
                        rank = input.h();
                        continue;
                    case 128:
                        score = input.c();
                        continue;
                    default:
                        if (!g_2.a(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static Notice parseFrom(byte[] data) throws d_2 {
            return e_2.a(new Notice(), data);
        }
    }

    /**
     * Unlike ItemInfo and Notice, userId and nickname are both written unconditionally. An empty
     * nickname is still sent.
     */
    final class TransferInfo extends com.google.a.a.e_2 {
        public long userId;
        public String nickname;
        public long sequence;
        public int status;
        public int flags;
        public long total;

        @Override
        public e_2 a(a_2 input) throws IOException {
            return readFields(input);
        }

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
            a = -1;
            return this;
        }

        @Override
        public void a(b_2 output) throws IOException {
            output.a(1, userId);
            // nickname must not be null. It is written without the check the other string fields
            // use.
            output.a(2, nickname);
            if (sequence != 0) {
                output.a(3, sequence);
            }
            if (status != 0) {
                // status uses a different write call, size call (b_2.c) and read call (input.d)
                // from the other int fields. All three must be changed together.
                output.a(4, status);
            }
            if (flags != 0) {
                output.b(15, flags);
            }
            if (total != 0) {
                output.a(16, total);
            }
            super.a(output);
        }

        @Override
        protected int c() {
            int i;
            // The two unconditional fields are counted here without checks, matching the first two
            // writes in a(b_2).
            int size = super.c() + b_2.b(1, userId) + b_2.b(2, nickname);
            if (sequence != 0) {
                size += b_2.b(3, sequence);
            }
            if (status != 0) {
                size += b_2.c(4, status);
            }
            if (flags != 0) {
                size += b_2.d(15, flags);
            }
            if (total != 0) {
                i = size + b_2.b(16, total);
            } else {
                i = size;
            }
            return i;
        }

        public TransferInfo readFields(a_2 input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        userId = input.c();
                        continue;
                    case 18:
                        nickname = input.f();
                        continue;
                    case 24:
                        sequence = input.c();
                        continue;
                    case 32:
                        // The read call must stay paired with the write used for status in a(b_2).
                        status = input.d();
                        continue;
                    case 120:
                        flags = input.h();
                        continue;
                    case 128:
                        total = input.c();
                        continue;
                    default:
                        if (!g_2.a(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Field 3 is not used. A tag 24 arriving here goes to g_2.a like any other unknown tag.
     */
    final class Contact extends com.google.a.a.e_2 {
        public int id;
        public String label;
        public int mode;
        public long amount;

        @Override
        public e_2 a(a_2 input) throws IOException {
            return readFields(input);
        }

        public Contact() {
            reset();
        }

        public Contact reset() {
            id = 0;
            label = "";
            mode = 0;
            amount = 0L;
            a = -1;
            return this;
        }

        @Override
        public void a(b_2 output) throws IOException {
            output.b(1, id);
            if (!label.equals("")) {
                output.a(2, label);
            }
            if (mode != 0) {
                output.b(15, mode);
            }
            if (amount != 0) {
                output.a(16, amount);
            }
            super.a(output);
        }

        @Override
        protected int c() {
            int i;
            int size = super.c() + b_2.d(1, id);
            if (!label.equals("")) {
                size += b_2.b(2, label);
            }
            if (mode != 0) {
                size += b_2.d(15, mode);
            }
            if (amount != 0) {
                i = size + b_2.b(16, amount);
            } else {
                i = size;
            }
            return i;
        }

        public Contact readFields(a_2 input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        id = input.h();
                        continue;
                    case 18:
                        label = input.f();
                        continue;
                    case 120:
                        mode = input.h();
                        continue;
                    case 128:
                        amount = input.c();
                        continue;
                    default:
                        if (!g_2.a(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static Contact parseFrom(byte[] data) throws d_2 {
            return e_2.a(new Contact(), data);
        }
    }

    /**
     * userId and name are always written. level and balance are left out when they are 0.
     */
    final class Profile extends com.google.a.a.e_2 {
        public long userId;
        public String name;
        public int level;
        public long balance;

        @Override
        public e_2 a(a_2 input) throws IOException {
            return readFields(input);
        }

        public Profile() {
            reset();
        }

        public Profile reset() {
            userId = 0L;
            name = "";
            level = 0;
            balance = 0L;
            a = -1;
            return this;
        }

        @Override
        public void a(b_2 output) throws IOException {
            output.a(1, userId);
            // name must not be null. It is written without the check the other string fields use.
            output.a(2, name);
            if (level != 0) {
                output.b(15, level);
            }
            if (balance != 0) {
                output.a(16, balance);
            }
            super.a(output);
        }

        @Override
        protected int c() {
            int i;
            int size = super.c() + b_2.b(1, userId) + b_2.b(2, name);
            if (level != 0) {
                size += b_2.d(15, level);
            }
            if (balance != 0) {
                i = size + b_2.b(16, balance);
            } else {
                i = size;
            }
            return i;
        }

        public Profile readFields(a_2 input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        userId = input.c();
                        continue;
                    case 18:
                        name = input.f();
                        continue;
                    case 120:
                        level = input.h();
                        continue;
                    case 128:
                        balance = input.c();
                        continue;
                    default:
                        if (!g_2.a(input, tag)) {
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
    final class Session extends com.google.a.a.e_2 {
        public int type;
        public String title;
        public long time;
        public String url;
        public String icon;
        public int count;
        public long size;

        @Override
        public e_2 a(a_2 input) throws IOException {
            return readFields(input);
        }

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
            a = -1;
            return this;
        }

        @Override
        public void a(b_2 output) throws IOException {
            output.b(1, type);
            if (!title.equals("")) {
                output.a(2, title);
            }
            if (time != 0) {
                output.a(3, time);
            }
            if (!url.equals("")) {
                output.a(4, url);
            }
            if (!icon.equals("")) {
                output.a(5, icon);
            }
            if (count != 0) {
                output.b(15, count);
            }
            if (size != 0) {
                output.a(16, size);
            }
            super.a(output);
        }

        @Override
        protected int c() {
            int i;
            // The local variable size hides the size field again, so the final check and write
            // refer to this.size.
            int size = super.c() + b_2.d(1, type);
            if (!title.equals("")) {
                size += b_2.b(2, title);
            }
            if (time != 0) {
                size += b_2.b(3, time);
            }
            if (!url.equals("")) {
                size += b_2.b(4, url);
            }
            if (!icon.equals("")) {
                size += b_2.b(5, icon);
            }
            if (count != 0) {
                size += b_2.d(15, count);
            }
            // This is the field and not the running total. Without "this." the check would test
            // the total.
            if (this.size != 0) {
                i = size + b_2.b(16, this.size);
            } else {
                i = size;
            }
            return i;
        }

        public Session readFields(a_2 input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        type = input.h();
                        continue;
                    case 18:
                        title = input.f();
                        continue;
                    case 24:
                        time = input.c();
                        continue;
                    case 34:
                        url = input.f();
                        continue;
                    case 42:
                        icon = input.f();
                        continue;
                    case 120:
                        count = input.h();
                        continue;
                    case 128:
                        size = input.c();
                        continue;
                    default:
                        if (!g_2.a(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static Session parseFrom(byte[] data) throws d_2 {
            return e_2.a(new Session(), data);
        }
    }

    final class Ping extends com.google.a.a.e_2 {
        public long id;
        public int kind;
        public long time;

        @Override
        public e_2 a(a_2 input) throws IOException {
            return readFields(input);
        }

        public Ping() {
            reset();
        }

        public Ping reset() {
            id = 0L;
            kind = 0;
            time = 0L;
            a = -1;
            return this;
        }

        @Override
        public void a(b_2 output) throws IOException {
            output.a(1, id);
            if (kind != 0) {
                output.b(15, kind);
            }
            if (time != 0) {
                output.a(16, time);
            }
            super.a(output);
        }

        @Override
        protected int c() {
            int i;
            int size = super.c() + b_2.b(1, id);
            if (kind != 0) {
                size += b_2.d(15, kind);
            }
            if (time != 0) {
                i = size + b_2.b(16, time);
            } else {
                i = size;
            }
            return i;
        }

        public Ping readFields(a_2 input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        id = input.c();
                        continue;
                    case 120:
                        kind = input.h();
                        continue;
                    case 128:
                        time = input.c();
                        continue;
                    default:
                        if (!g_2.a(input, tag)) {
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
    final class LoginRequest extends com.google.a.a.e_2 {
        public long userId;
        public String token;
        public long expireTime;
        public int code;

        @Override
        public e_2 a(a_2 input) throws IOException {
            return readFields(input);
        }

        public LoginRequest() {
            reset();
        }

        public LoginRequest reset() {
            userId = 0L;
            token = "";
            expireTime = 0L;
            code = 0;
            a = -1;
            return this;
        }

        @Override
        public void a(b_2 output) throws IOException {
            output.a(1, userId);
            output.a(2, token);
            // This is a long write on field 15, matching the long read at tag 120 below.
            if (expireTime != 0) {
                output.a(15, expireTime);
            }
            // This is an int write on field 16, matching the int read at tag 128 below.
            if (code != 0) {
                output.b(16, code);
            }
            super.a(output);
        }

        @Override
        protected int c() {
            int i;
            // userId and token are counted unconditionally, matching their unconditional writes.
            // token must not be null.
            int size = super.c() + b_2.b(1, userId) + b_2.b(2, token);
            if (expireTime != 0) {
                size += b_2.b(15, expireTime);
            }
            if (code != 0) {
                i = size + b_2.d(16, code);
            } else {
                i = size;
            }
            return i;
        }

        public LoginRequest readFields(a_2 input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        userId = input.c();
                        continue;
                    case 18:
                        token = input.f();
                        continue;
                    case 120:
                        expireTime = input.c();
                        continue;
                    case 128:
                        code = input.h();
                        continue;
                    default:
                        if (!g_2.a(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * This reads directly from a stream into a new instance. It stops on tag 0, or when g_2.a
         * returns false, and leaves that input positioned there.
         */
        public static LoginRequest parseFrom(a_2 input) throws IOException {
            return new LoginRequest().readFields(input);
        }
    }

    /**
     * Same layout as Contact. groupType is always written, and name, memberCount and createTime
     * only when they are not default.
     */
    final class GroupInfo2 extends com.google.a.a.e_2 {
        public int groupType;
        public String name;
        public int memberCount;
        public long createTime;

        @Override
        public e_2 a(a_2 input) throws IOException {
            return readFields(input);
        }

        public GroupInfo2() {
            reset();
        }

        public GroupInfo2 reset() {
            groupType = 0;
            name = "";
            memberCount = 0;
            createTime = 0L;
            a = -1;
            return this;
        }

        @Override
        public void a(b_2 output) throws IOException {
            output.b(1, groupType);
            if (!name.equals("")) {
                output.a(2, name);
            }
            if (memberCount != 0) {
                output.b(15, memberCount);
            }
            if (createTime != 0) {
                output.a(16, createTime);
            }
            super.a(output);
        }

        @Override
        protected int c() {
            int i;
            int size = super.c() + b_2.d(1, groupType);
            if (!name.equals("")) {
                size += b_2.b(2, name);
            }
            if (memberCount != 0) {
                size += b_2.d(15, memberCount);
            }
            if (createTime != 0) {
                i = size + b_2.b(16, createTime);
            } else {
                i = size;
            }
            return i;
        }

        public GroupInfo2 readFields(a_2 input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        groupType = input.h();
                        continue;
                    case 18:
                        name = input.f();
                        continue;
                    case 120:
                        memberCount = input.h();
                        continue;
                    case 128:
                        createTime = input.c();
                        continue;
                    default:
                        if (!g_2.a(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * This starts from a new instance, so fields absent from data keep their reset defaults.
         */
        public static GroupInfo2 parseFrom(byte[] data) throws d_2 {
            return e_2.a(new GroupInfo2(), data);
        }
    }
}
