/*
 * Describes a chat rule by id, with start and end values kept as strings, and passes it as a
 * Parcelable. equals and hashCode use the id alone.
 */
package com.fenvilin.letalk.DB.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.a.a.c_2;

public class ChatRuleDesc implements Parcelable {

    public ChatRuleDesc() {}

    /**
     * @param id  聊天规则　id
     * @param start 聊天开始时间
     * @param end   聊天结束时间
     */
    public ChatRuleDesc(long id, String start, String end) {
        this.id = id;
        this.start = start;
        this.end = end;
    }


    @c_2(a = "ruleId")
    public long id;

    @c_2(a = "start")
    public String start;

    @c_2(a = "end")
    public String end;

    /**
     * The parcel order is start, end, then id. It matches writeToParcel but not the public
     * constructor's argument order, so both parcel methods must change together.
     */
    protected ChatRuleDesc(Parcel in) {
        this.start = in.readString();
        this.end = in.readString();
        this.id = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.start);
        dest.writeString(this.end);
        dest.writeLong(this.id);
    }

    public static final Creator<ChatRuleDesc> CREATOR = new Creator<ChatRuleDesc>() {
        @Override
        public ChatRuleDesc createFromParcel(Parcel source) {
            return new ChatRuleDesc(source);
        }

        @Override
        public ChatRuleDesc[] newArray(int size) {
            return new ChatRuleDesc[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ChatRuleDesc chatRuleDesc = (ChatRuleDesc) o;

        // start and end are ignored, so two rules with the same id but different times are equal.
        if (id != chatRuleDesc.id)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR-ing its two halves; for id = 2^32 + 3, the high
        // half 1 XOR the low half 3 gives 2.
        return (int) (id ^ (id >>> 32));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

}
