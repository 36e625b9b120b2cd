/*
 * Carries shareable course data (id, name, count, image, price, extra, link) as a BaseShare
 * subtype whose type is fixed at 40961, filled by Gson and passed as a Parcelable. Both
 * constructors set that type, because only the seven fields declared here go through the Parcel.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * @ desc 课程分享实体类
 */
public class CourseShare extends BaseShare implements Parcelable {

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
     * The no-arg constructor is also the one Gson uses, so objects built from JSON and objects
     * built by hand both report type 40961.
     */
    public CourseShare() {
        this.type = 40961;
    }

    /**
     * type is neither read here nor written by writeToParcel, so an unparcelled copy is given
     * 40961 here. The seven fields must stay in writeToParcel's order.
     */
    protected CourseShare(Parcel in) {
        this.type = 40961;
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
     * Returns the type field itself, so any value later assigned to type is reported instead of
     * 40961.
     */
    @Override
    public int getType() {
        return type;
    }
}
