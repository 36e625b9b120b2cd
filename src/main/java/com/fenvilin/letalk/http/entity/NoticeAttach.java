package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Attachment record that can be passed either as a Parcelable or through Java serialization. Both
 * paths carry the same four fields.
 */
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
     * Read order is name, size (a long), fileType, fileUrl, and it must match writeToParcel.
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
}
