/*
 * Holds one banner of the find page configuration: an image URL and the link it opens, read by
 * Gson from the img and url keys. It is carried between components as a Parcelable. There is no
 * public constructor, so instances come from Gson parsing or from CREATOR.
 */
package com.fenvilin.letalk.http.entity.find;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * @Description : 发现_配置Banner
 */
public class FindBanner implements Parcelable {

    @SerializedName(value = "img")
    private String imageUrl;
    @SerializedName(value = "url")
    private String linkUrl;

    /**
     * Reads the two strings in the order writeToParcel writes them, image first and link second. A
     * string written as null comes back as null.
     */
    private FindBanner(Parcel in) {
        imageUrl = in.readString();
        linkUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(linkUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FindBanner> CREATOR = new Creator<FindBanner>() {
        @Override
        public FindBanner createFromParcel(Parcel in) {
            return new FindBanner(in);
        }

        @Override
        public FindBanner[] newArray(int size) {
            return new FindBanner[size];
        }
    };

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    @Override
    public String toString() {
        return "FindBanner{" +
                "mImageUrl='" + imageUrl + '\'' +
                ", mLinkUrl='" + linkUrl + '\'' +
                '}';
    }
}
