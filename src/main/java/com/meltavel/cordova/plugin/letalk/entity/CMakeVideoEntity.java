/*
 * Carries a short video's fileId and media type, which are filled from JSON through the
 * SerializedName keys and passed between Android components as a Parcelable. writeToParcel and the
 * private Parcel constructor must keep the same field order, and outside code reaches that
 * constructor only through CREATOR.
 */
package com.meltavel.cordova.plugin.letalk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Description:  文件短视频
 */
public class CMakeVideoEntity implements Parcelable {

    @SerializedName(value = "fileId")
    public String fileId;

    /**
     * The JSON key is type, not mediaType.
     */
    @SerializedName(value = "type")
    public String mediaType;

    /**
     * Reads fileId before mediaType, in the order writeToParcel writes them; a null string comes
     * back as null.
     */
    private CMakeVideoEntity(Parcel in) {
        fileId = in.readString();
        mediaType = in.readString();
    }

    public static final Parcelable.Creator<CMakeVideoEntity> CREATOR = new Parcelable.Creator<CMakeVideoEntity>() {
        // 将Parcel对象反序列化为CMakeVideoEntity
        @Override
        public CMakeVideoEntity createFromParcel(Parcel in) {
            return new CMakeVideoEntity(in);
        }

        @Override
        public CMakeVideoEntity[] newArray(int size) {
            return new CMakeVideoEntity[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(fileId);
        out.writeString(mediaType);
    }
}
