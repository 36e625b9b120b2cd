/*
 * Shares a goods item. Gson fills id, name, img, price, buyNum, url, extra and wkLink, and both
 * constructors set the share type inherited from BaseShare to 40962. getType reports that type
 * field, and the Parcel carries only the eight goods fields.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Share goods entity
 *
 */
public class GoodsShare extends BaseShare implements Parcelable {
    @SerializedName(value = "id")
    public long goodsId;
    @SerializedName(value = "name")
    public String name;
    @SerializedName(value = "img")
    public String image;
    @SerializedName(value = "price")
    public double price;
    @SerializedName(value = "buyNum")
    public int buyNum;
    @SerializedName(value = "url")
    public String url;
    @SerializedName(value = "extra")
    public String extra;
    @SerializedName(value = "wkLink")
    public int wkLink;

    public GoodsShare() {
        // getType returns this field, so a new GoodsShare reports 40962.
        type = 40962;
    }

    /**
     * Reads goodsId, name, image, price, buyNum, url, extra, wkLink in writeToParcel's order. type
     * is not parcelled, so it is given 40962 here.
     */
    protected GoodsShare(Parcel in) {
        this.type = 40962;
        goodsId = in.readLong();
        name = in.readString();
        image = in.readString();
        price = in.readDouble();
        buyNum = in.readInt();
        url = in.readString();
        extra = in.readString();
        wkLink = in.readInt();
    }

    public static final Creator<GoodsShare> CREATOR = new Creator<GoodsShare>() {
        @Override
        public GoodsShare createFromParcel(Parcel in) {
            return parseEntity(in);
        }

        @Override
        public GoodsShare[] newArray(int size) {
            return newEntityArray(size);
        }

        public GoodsShare parseEntity(Parcel in) {
            return new GoodsShare(in);
        }

        public GoodsShare[] newEntityArray(int size) {
            return new GoodsShare[size];
        }
    };

    @Override
    public int getType() {
        // Reads the inherited field instead of returning a constant, so it reflects whatever value
        // type holds when called.
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order long, string, string, double, int, string, string, int must match the Parcel
        // constructor exactly.
        dest.writeLong(goodsId);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeDouble(price);
        dest.writeInt(buyNum);
        dest.writeString(url);
        dest.writeString(extra);
        dest.writeInt(wkLink);
    }
}
