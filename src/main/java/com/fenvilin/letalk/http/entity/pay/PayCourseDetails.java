/*
 * Holds course sale data passed from a web page into native screens: Gson fills the public fields
 * from JSON, and the Parcelable methods copy all eleven fields through a Parcel so the object can
 * travel in an Intent or Bundle.
 */
package com.fenvilin.letalk.http.entity.pay;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A course a web page offers for sale; subtitle and createTime name the buyer (user or child) chosen.
 */
public class PayCourseDetails implements Parcelable {

    @SerializedName("courseId")
    public long courseId;
    @SerializedName("courseName")
    public String courseName;
    @SerializedName("courseDesc")
    public String courseDesc;
    @SerializedName("img")
    public String img;
    @SerializedName("url")
    public String url;
    @SerializedName("count")
    public int count;
    @SerializedName("price")
    public double price;
    @SerializedName("originalPrice")
    public double originalPrice;
    @SerializedName("title")
    public String title;
    @SerializedName("subtitle")
    public String subtitle;
    /**
     * A long, read and written with readLong and writeLong so the full 64-bit value survives the
     * Parcel.
     */
    @SerializedName("createTime")
    public long createTime;

    /**
     * Mirrors writeToParcel field for field (a long, four strings, an int, two doubles, two
     * strings, a long); a type or order mismatch here misreads every following field rather than
     * failing.
     */
    protected PayCourseDetails(Parcel in) {
        courseId = in.readLong();
        courseName = in.readString();
        courseDesc = in.readString();
        img = in.readString();
        url = in.readString();
        count = in.readInt();
        price = in.readDouble();
        originalPrice = in.readDouble();
        title = in.readString();
        subtitle = in.readString();
        createTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(courseId);
        dest.writeString(courseName);
        dest.writeString(courseDesc);
        dest.writeString(img);
        dest.writeString(url);
        dest.writeInt(count);
        dest.writeDouble(price);
        dest.writeDouble(originalPrice);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeLong(createTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel; newArray only allocates, leaving
     * every slot null.
     */
    public static final Creator<PayCourseDetails> CREATOR = new Creator<PayCourseDetails>() {
        @Override
        public PayCourseDetails createFromParcel(Parcel in) {
            return new PayCourseDetails(in);
        }

        @Override
        public PayCourseDetails[] newArray(int size) {
            return new PayCourseDetails[size];
        }
    };
}
