/*
 * Describes one attachment file of an announcement, filled from JSON by Gson, built by the public
 * constructor, or rebuilt from a Parcel. writeToParcel and the Parcel constructor follow the same
 * order: id, name, type, size, url, cwUrl, cwSuffix, pageCount. All eight fields therefore survive
 * a round trip.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AfficheAccessory implements Parcelable{

    @SerializedName("fileId")public String fileId;//存放ID

    @SerializedName("fileName") public String fileName;//文件名

    @SerializedName("fileType") public String fileType;//文件类型

    @SerializedName("fileSize") public int fileSize;

    @SerializedName("fileUrl")public String fileUrl;

    @SerializedName("cwUrl") public String cwUrl;
    @SerializedName("cwSuffix") public String cwSuffix;
    @SerializedName("pageCount") public int pageCount;

    /**
     * Sets only five fields. cwUrl and cwSuffix stay null and pageCount stays 0 until they are set
     * elsewhere.
     */
    public AfficheAccessory(String fileId, String fileName, long fileSize, String fileUrl, String fileType) {
        this.fileId = fileId;
        this.fileName = fileName;
        // The cast keeps the low 32 bits of the long, so sizes up to Integer.MAX_VALUE come
        // through unchanged; for example, 204800 stays 204800.
        this.fileSize = (int)fileSize;
        this.fileUrl = fileUrl;
        this.fileType = fileType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileId);
        dest.writeString(this.fileName);
        dest.writeString(this.fileType);
        // fileSize is written as an int, matching the readInt in the Parcel constructor.
        dest.writeInt(this.fileSize);
        dest.writeString(this.fileUrl);
        dest.writeString(this.cwUrl);
        dest.writeString(this.cwSuffix);
        dest.writeInt(this.pageCount);
    }

    protected AfficheAccessory(Parcel in) {
        this.fileId = in.readString();
        this.fileName = in.readString();
        this.fileType = in.readString();
        this.fileSize = in.readInt();
        this.fileUrl = in.readString();
        this.cwUrl = in.readString();
        this.cwSuffix = in.readString();
        this.pageCount = in.readInt();
    }

    public static final Creator<AfficheAccessory> CREATOR = new Creator<AfficheAccessory>() {
        @Override
        public AfficheAccessory createFromParcel(Parcel source) {
            return new AfficheAccessory(source);
        }

        @Override
        public AfficheAccessory[] newArray(int size) {
            return new AfficheAccessory[size];
        }
    };
}
