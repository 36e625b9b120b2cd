/*
 * Holds one video message's thumbnail and video data, filled from JSON through the SerializedName
 * keys and passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor handle the six fields in the same order, and CREATOR rebuilds instances through that
 * constructor.
 */
package com.fenvilin.letalk.http.entity.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 说明：单视频消息实体
 */

public class VideoMessageEntity implements Parcelable, Serializable {
    /**
     * Also Serializable. Every field is a String or a primitive, so Java serialization needs
     * nothing extra.
     */
    @SerializedName("imageUrl")
    public String imageUrl;
    @SerializedName("imageWidth")
    public int imageWidth;
    @SerializedName("imageHeight")
    public int imageHeight;
    @SerializedName("videoUrl")
    public String videoUrl;
    @SerializedName("videoDuration")
    public int videoDuration;
    /**
     * Unlike the other numbers this is a long, so it pairs writeLong with readLong.
     */
    @SerializedName("videoSize")
    public long videoSize;

    /**
     * Read order is image URL, image width and height, video URL, duration, then size. It must
     * match writeToParcel.
     */
    protected VideoMessageEntity(Parcel in) {
        imageUrl = in.readString();
        imageWidth = in.readInt();
        imageHeight = in.readInt();
        videoUrl = in.readString();
        videoDuration = in.readInt();
        videoSize = in.readLong();
    }

    /**
     * Leaves every field at its default, null strings and zero numbers, for callers or Gson to
     * fill.
     */
    public VideoMessageEntity() {
    }

    @Override
    public int describeContents() {
        // Zero, as no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null string is allowed, since writeString records it and readString returns null.
        dest.writeString(imageUrl);
        dest.writeInt(imageWidth);
        dest.writeInt(imageHeight);
        dest.writeString(videoUrl);
        dest.writeInt(videoDuration);
        dest.writeLong(videoSize);
    }

    public static final Creator<VideoMessageEntity> CREATOR = new Creator<VideoMessageEntity>() {
        @Override
        public VideoMessageEntity createFromParcel(Parcel in) {
            return new VideoMessageEntity(in);
        }

        @Override
        public VideoMessageEntity[] newArray(int size) {
            return new VideoMessageEntity[size];
        }
    };
}
