/*
 * Holds the payment details returned as JSON (the amount, two address strings, and the order
 * number and id) and parcels them for passing between Android components.
 */
package com.fenvilin.letalk.http.entity.pay;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 说明：支付详情
 */

public class PayDetail implements Parcelable {

    /**
     * The JSON key payAmount lands in this double named price, so code reading the amount must use
     * price.
     */
    @SerializedName("payAmount")
    public double price;

    @SerializedName("viewOrderAddress")
    public String viewOrderAddress;

    @SerializedName("toBuyAddress")
    public String toBuyAddress;

    @SerializedName("orderNum")
    public String orderNum;

    @SerializedName("orderId")
    public String orderId;

    /**
     * Reads the double amount first and then the four strings in the order writeToParcel writes
     * them. A change to the order on one side must be made on the other too, or the strings land
     * in the wrong fields.
     */
    protected PayDetail(Parcel in) {
        price = in.readDouble();
        viewOrderAddress = in.readString();
        toBuyAddress = in.readString();
        orderNum = in.readString();
        orderId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(price);
        dest.writeString(viewOrderAddress);
        dest.writeString(toBuyAddress);
        dest.writeString(orderNum);
        dest.writeString(orderId);
    }

    public static final Parcelable.Creator<PayDetail> CREATOR = new Parcelable.Creator<PayDetail>() {
        @Override
        public PayDetail createFromParcel(Parcel in) {
            return new PayDetail(in);
        }

        @Override
        public PayDetail[] newArray(int size) {
            return new PayDetail[size];
        }
    };
}
