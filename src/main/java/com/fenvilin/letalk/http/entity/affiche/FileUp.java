/*
 * Holds a file's name, URL and size under the JSON names fileName, fileUrl and fileSize. The
 * fields are filled through setters, and the class passes between components as a Parcelable.
 */
package com.fenvilin.letalk.http.entity.affiche;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FileUp implements Parcelable {

    @SerializedName("fileName")
    private String fileName;

    @SerializedName("fileUrl")
    private String fileUrl;

    @SerializedName("fileSize")
    private long fileSize;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Leaves every field at null or 0 until the setters run.
     */
    public FileUp() {
    }

    /**
     * Public, unlike the other Parcel constructors here; it reads the fields in writeToParcel's
     * order, and the size travels as a full long.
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
