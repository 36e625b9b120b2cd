/*
 * Describes one announcement attachment read from JSON: file id, name, type, size and URL, plus
 * the cwUrl and cwSuffix fields and a page count. It passes between components as a Parcelable.
 */
package com.fenvilin.letalk.http.entity.affiche;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AfficheAccessory implements Parcelable {

    @SerializedName("fileId")
    public String fileId;
    @SerializedName("fileName")
    public String fileName;
    @SerializedName("fileType")
    public String fileType;
    @SerializedName("fileSize")
    public int fileSize;
    @SerializedName("fileUrl")
    public String fileUrl;
    @SerializedName("cwUrl")
    public String cwUrl;
    @SerializedName("cwSuffix")
    public String cwSuffix;
    @SerializedName("pageCount")
    public int pageCount;

    /**
     * Sets only the five file fields; cwUrl, cwSuffix and pageCount keep their defaults of null
     * and 0. The long size is narrowed to int, so values above Integer.MAX_VALUE keep only their
     * low 32 bits and can turn negative.
     */
    public AfficheAccessory(String fileId, String fileName, long fileSize, String fileUrl, String fileType) {
        this.fileId = fileId;
        this.fileName = fileName;
        this.fileSize = (int) fileSize;
        this.fileUrl = fileUrl;
        this.fileType = fileType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match writeToParcel one for one, because a Parcel carries values
     * without names.
     */
    protected AfficheAccessory(Parcel in) {
        fileId = in.readString();
        fileName = in.readString();
        fileType = in.readString();
        fileSize = in.readInt();
        fileUrl = in.readString();
        cwUrl = in.readString();
        cwSuffix = in.readString();
        pageCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileId);
        dest.writeString(fileName);
        dest.writeString(fileType);
        dest.writeInt(fileSize);
        dest.writeString(fileUrl);
        dest.writeString(cwUrl);
        dest.writeString(cwSuffix);
        dest.writeInt(pageCount);
    }

    public static final Creator<AfficheAccessory> CREATOR = new Creator<AfficheAccessory>() {
        @Override
        public AfficheAccessory createFromParcel(Parcel in) {
            return new AfficheAccessory(in);
        }

        @Override
        public AfficheAccessory[] newArray(int size) {
            return new AfficheAccessory[size];
        }
    };

}
