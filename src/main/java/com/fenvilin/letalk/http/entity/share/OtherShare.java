/*
 * Holds the fields of a non-specific share item, with Gson mapping each JSON key to the field of
 * the same name, and lets Android pass it between components as a Parcelable. writeToParcel
 * flattens the fields and CREATOR rebuilds them through the Parcel constructor, so the two must
 * keep the same field order.
 */
package com.fenvilin.letalk.http.entity.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OtherShare extends Share implements Parcelable {

    @SerializedName("id")
    public long id;
    @SerializedName("name")
    public String name;
    @SerializedName("describe")
    public String describe;
    @SerializedName("img")
    public String img;
    @SerializedName("url")
    public String url;
    @SerializedName("extra")
    public String extra;

    public OtherShare() {
        // Both constructors assign type, which getType returns.
        type = OtherType;
    }

    /**
     * type is neither written to nor read from the parcel. A copy rebuilt here sets it to
     * OtherType, as the no-arg constructor does.
     */
    protected OtherShare(Parcel in) {
        type = OtherType;
        // Reads in the exact order writeToParcel writes: id, name, describe, img, url, extra;
        // swapping any two would hand later fields the wrong values.
        id = in.readLong();
        name = in.readString();
        describe = in.readString();
        img = in.readString();
        url = in.readString();
        extra = in.readString();
    }


    @Override
    public int getType() {
        return type;
    }

    /**
     * Android calls this to rebuild instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<OtherShare> CREATOR = new Parcelable.Creator<OtherShare>() {
        @Override
        public OtherShare createFromParcel(Parcel in) {
            return new OtherShare(in);
        }

        @Override
        public OtherShare[] newArray(int size) {
            return new OtherShare[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because only a long and strings are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeString(name);
        parcel.writeString(describe);
        parcel.writeString(img);
        parcel.writeString(url);
        parcel.writeString(extra);
    }
}
