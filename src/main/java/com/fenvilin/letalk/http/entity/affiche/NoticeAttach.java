/*
 * Describes one notice attachment by name, size, file type code and URL, read from JSON under
 * snake_case names. It supports both Parcelable and Java Serializable, and it compares by value
 * across all four fields, with hashCode built from the same fields.
 */
package com.fenvilin.letalk.http.entity.affiche;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NoticeAttach implements Parcelable, Serializable {

    @SerializedName("name")
    public String name;

    @SerializedName("size")
    public long size;

    @SerializedName("file_type")
    public int fileType;

    @SerializedName("file_url")
    public String fileUrl;

    public NoticeAttach() {
    }

    /**
     * Sets all four fields; the no-argument constructor leaves them null or 0.
     */
    public NoticeAttach(String name, long size, int fileType, String fileUrl) {
        this.name = name;
        this.size = size;
        this.fileType = fileType;
        this.fileUrl = fileUrl;
    }

    /**
     * Field order must mirror writeToParcel: string, long, int, string.
     */
    protected NoticeAttach(Parcel in) {
        name = in.readString();
        size = in.readLong();
        fileType = in.readInt();
        fileUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeInt(fileType);
        dest.writeString(fileUrl);
    }

    public static final Creator<NoticeAttach> CREATOR = new Creator<NoticeAttach>() {
        @Override
        public NoticeAttach createFromParcel(Parcel in) {
            return new NoticeAttach(in);
        }

        @Override
        public NoticeAttach[] newArray(int size) {
            return new NoticeAttach[size];
        }
    };

    /**
     * Equality covers every field, with nulls equal to nulls, so a notice's attachment list
     * compares by value.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NoticeAttach attach = (NoticeAttach) o;

        return size == attach.size && fileType == attach.fileType &&
                (name != null ? name.equals(attach.name) :attach.name == null) &&
                (fileUrl != null ? fileUrl.equals(attach.fileUrl) :attach.fileUrl == null);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, combined with the usual 31 multiplier, with the long
        // size folded by XORing its halves. Equal attachments therefore always hash alike, and
        // null strings contribute 0.
        int result = name != null ? name.hashCode() :0;
        result = 31 * result + (int) (size ^ (size >>> 32));
        result = 31 * result + fileType;
        result = 31 * result + (fileUrl != null ? fileUrl.hashCode() :0);
        return result;
    }
}
