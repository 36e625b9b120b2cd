/*
 * Goods share item that Gson fills or that CREATOR rebuilds from a parcel. Unlike the course
 * variant, it writes type into the parcel as the last int, so the value survives a round trip. The
 * class has no no-argument constructor, so a Gson-built instance keeps type 0 unless the JSON has
 * a "type" key.
 */
package com.fenvilin.letalk.http.entity.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GoodsShare extends Share implements Parcelable {

    @SerializedName("id")
    public long id;
    @SerializedName("name")
    public String name;
    @SerializedName("img")
    public String img;
    @SerializedName("price")
    public double price;
    @SerializedName("buyNum")
    public int buyNum;
    @SerializedName("url")
    public String url;
    @SerializedName("extra")
    public String extra;
    /**
     * Read straight from JSON as an int and carried through the parcel as the eighth value.
     */
    @SerializedName("wkLink")
    public int wkLink;

    /**
     * Reads in exactly the order writeToParcel writes. The type field is the last value in the parcel.
     */
    private GoodsShare(Parcel in) {
        id = in.readLong();
        name = in.readString();
        img = in.readString();
        price = in.readDouble();
        buyNum = in.readInt();
        url = in.readString();
        extra = in.readString();
        wkLink = in.readInt();
        type = in.readInt();
    }

    /**
     * Returns the stored field, which after unparceling holds whatever writeToParcel wrote last.
     */
    @Override
    public int getType() {
        return type;
    }

    /**
     * Android rebuilds instances only through CREATOR, because the Parcel constructor is private.
     */
    public static final Creator<GoodsShare> CREATOR = new Creator<GoodsShare>() {
        @Override
        public GoodsShare createFromParcel(Parcel in) {
            return new GoodsShare(in);
        }

        @Override
        public GoodsShare[] newArray(int size) {
            return new GoodsShare[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order is long, string, string, double, int, string, string, int, int. It must mirror the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(img);
        dest.writeDouble(price);
        dest.writeInt(buyNum);
        dest.writeString(url);
        dest.writeString(extra);
        dest.writeInt(wkLink);
        dest.writeInt(type);
    }
}
