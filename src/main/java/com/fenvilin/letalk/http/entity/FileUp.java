/*
 * Describes an uploaded file by name, URL and size. Gson fills it from the matching keys, or the
 * setters do, and it passes between Android components as a Parcel.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FileUp implements Parcelable {
    @SerializedName("fileName")
    private String fileName;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    @SerializedName("fileUrl")
    private String fileUrl;

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @SerializedName("fileSize")
    private long fileSize;

    public FileUp() {
    }

    /**
     * Reads the name, then the URL, then the size, which is the order writeToParcel writes them.
     * Changing one order without the other mixes up the fields. The constructor is public, so
     * callers may build one from a Parcel directly as well as through CREATOR.
     */
    public FileUp(Parcel in) {
        fileName = in.readString();
        fileUrl = in.readString();
        fileSize = in.readLong();
    }

    public static final Creator<FileUp> CREATOR = new Creator<FileUp>() {
        @Override
        public FileUp createFromParcel(Parcel in) {
            return new FileUp(in);
        }

        @Override
        public FileUp[] newArray(int size) {
            return new FileUp[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(fileUrl);
        dest.writeLong(fileSize);
    }
}
