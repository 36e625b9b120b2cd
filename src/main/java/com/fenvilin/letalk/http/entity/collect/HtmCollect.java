/*
 * Carries a collected web link as three public strings with Gson names, and flattens them to a
 * Parcel and back through CREATOR.
 */
package com.fenvilin.letalk.http.entity.collect;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A collected web link: its title, picture and address.
 */
public class HtmCollect extends BaseCollect implements Parcelable {

    @SerializedName("title")
    public String title;
    @SerializedName("imageUrl")
    public String imageUrl;
    @SerializedName("url")
    public String url;

    /**
     * Leaves all three fields null.
     */
    public HtmCollect() {
    }

    /**
     * Reads in the same order writeToParcel writes, title then imageUrl then url; changing one
     * order without the other swaps the fields.
     */
    protected HtmCollect(Parcel in) {
        title = in.readString();
        imageUrl = in.readString();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(imageUrl);
        parcel.writeString(url);
    }

    public static final Parcelable.Creator<HtmCollect> CREATOR = new Parcelable.Creator<HtmCollect>() {
        @Override
        public HtmCollect createFromParcel(Parcel in) {
            return new HtmCollect(in);
        }

        @Override
        public HtmCollect[] newArray(int size) {
            return new HtmCollect[size];
        }
    };
}
