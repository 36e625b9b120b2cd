/*
 * Course share item that Gson fills from JSON and that Android can move as a Parcelable. Each
 * constructor sets type to CourseType, because the parcel does not carry that field.
 */
package com.fenvilin.letalk.http.entity.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CourseShare extends Share implements Parcelable {

    @SerializedName("id")
    public long id;
    @SerializedName("name")
    public String name;
    @SerializedName("num")
    public int num;
    @SerializedName("img")
    public String img;
    @SerializedName("price")
    public double price;
    @SerializedName("extra")
    public String extra;

    @SerializedName("url")
    public String url;


    /**
     * Gson can run this constructor before it fills the fields, so a "type" key in the JSON
     * replaces CourseType.
     */
    public CourseShare() {
        type = Share.CourseType;
    }

    /**
     * The arguments follow the same field order as the parcel layout.
     */
    public CourseShare(long id, String name, int num, String img, double price, String extra, String url) {
        this.id = id;
        this.name = name;
        this.num = num;
        this.img = img;
        this.price = price;
        this.extra = extra;
        this.url = url;
        type = CourseType;
    }

    /**
     * Field order must match writeToParcel exactly. The type field is not written to the parcel,
     * so it is preset to CourseType here.
     */
    protected CourseShare(Parcel in) {
        type = CourseType;
        id = in.readLong();
        name = in.readString();
        num = in.readInt();
        img = in.readString();
        price = in.readDouble();
        extra = in.readString();
        url = in.readString();
    }

    public static final Creator<CourseShare> CREATOR = new Creator<CourseShare>() {
        @Override
        public CourseShare createFromParcel(Parcel in) {
            return new CourseShare(in);
        }

        @Override
        public CourseShare[] newArray(int size) {
            return new CourseShare[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes seven values in the order long, string, int, string, double, string, string. If any
     * position changes, the Parcel constructor must change the same way, or every later read comes
     * back misaligned.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(num);
        dest.writeString(img);
        dest.writeDouble(price);
        dest.writeString(extra);
        dest.writeString(url);
    }

    /**
     * Returns the stored field rather than the constant, so the result is whatever the constructor
     * or Gson last left there.
     */
    @Override
    public int getType() {
        return type;
    }
}
