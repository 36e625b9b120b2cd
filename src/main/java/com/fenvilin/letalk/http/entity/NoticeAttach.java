/*
 * Describes one file attached to a notice: its name, byte size, numeric file type and URL. Gson
 * fills it, and it can travel either as a Parcelable or through Java serialization.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NoticeAttach implements Parcelable, Serializable {

    @SerializedName("name")
    public String name;
    /**
     * size is a long, so it is written with writeLong and read with readLong; changing it to an
     * int on only one side would misalign the fields that follow.
     */
    @SerializedName("size")
    public long size;
    @SerializedName("file_type")
    public int fileType;
    @SerializedName("file_url")
    public String fileUrl;

    public NoticeAttach() {
    }


    /**
     * Reads name, size, fileType and fileUrl in the same order writeToParcel wrote them.
     */
    protected NoticeAttach(Parcel in) {
        name = in.readString();
        size = in.readLong();
        fileType = in.readInt();
        fileUrl = in.readString();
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeLong(size);
        parcel.writeInt(fileType);
        parcel.writeString(fileUrl);
    }

    /**
     * Value equality over the four fields, so NoticeEntity can compare its attachment lists.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NoticeAttach that = (NoticeAttach) o;

        if (size != that.size) return false;
        if (fileType != that.fileType) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return fileUrl != null ? fileUrl.equals(that.fileUrl) : that.fileUrl == null;
    }

    /**
     * Combines the same four fields that equals uses, folding the long size into an int by XOR of
     * its high and low halves; for example, size 0x100000002 gives 1 ^ 2 = 3.
     */
    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (int) (size ^ (size >>> 32));
        result = 31 * result + fileType;
        result = 31 * result + (fileUrl != null ? fileUrl.hashCode() : 0);
        return result;
    }
}
